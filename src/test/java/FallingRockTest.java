/*
 * On map 6 the player jumps up the ledge near x 50. Frames then run until the first falling rock's
 * fourth value reaches 2, and the rock must sit at the player's x and take 10 hp.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FallingRockTest {
    @Test
    public void onMapSixARockFallsWhereThePlayerStandsEveryWhileAndHurtsHim() throws Exception {
        Play.toMainMenu();
        Play.playFrom(6, 0, false, false, 1, 0);
        Character p = GameWorld.player;
        TileMap map = GameWorld.camera;
        int ground = p.y;
        Play.walkTo(50);
        Play.press('2');
        Play.waitPlayer(9, 40);
        assertTrue("up a ledge, out of the walkers' way", p.y < ground);
        int hp = p.hp;
        // hp is read again before each frame, so after the loop it holds the value from just
        // before the hit. The loop stops after 700 frames.
        for (int i = 0; i < 700 && (map.fallingRocks == null || map.fallingRocks[0][3] < 2); i++) {
            hp = p.hp;
            Play.frames(1);
        }
        assertEquals("it fell where the player stood", p.x, map.fallingRocks[0][0]);
        assertEquals(hp - 10, p.hp);
    }
}
