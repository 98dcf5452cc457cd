import static org.junit.Assert.*;

import org.junit.Test;

public class LiftAndBoardTest {
    @Test
    public void aLiftCarriesThePlayerAndABoardGivesWayUnderHim() throws Exception {
        Play.toMainMenu();
        Play.playFrom(1, 0, false, false, 1, 0);
        assertEquals(1, GameWorld.mapIndex);
        Character p = GameWorld.player;
        TileMap map = GameWorld.camera;

        Play.walkTo(540);
        int ground = p.y;
        Play.jumpUntil(256 - 24, 5);
        assertEquals("standing on the board", 256 - 24, p.y);
        Play.waitPlayer(15, 40);
        assertTrue(map.boards[0][2] > 0);
        Play.waitPlayer(9, 40);
        assertEquals("the board fell and the player with it", ground - 7 * 24, p.y);

        Play.walkTo(610);
        Play.waitPlayer(9, 60);
        Play.walkTo(1440);
        // 748 - boxW - 1 is as far right as the player gets before the rock.
        assertEquals("a rock on the ground", 748 - p.boxW - 1, p.x);
        // Hits go on until the rock's third value leaves 0.
        while (map.rocks[0][2] == 0) {
            Play.press('5');
            Play.waitPlayer(9, 30);
        }
        Play.walkTo(1440);
        Play.jumpUntil(438 - 14, 10);
        assertEquals("standing on the lift", 438 - 14, p.y);
        int x = p.x, lift = map.platforms[0][0];
        Play.frames(5);
        // Over five frames the lift and the player move by the same x.
        assertEquals("carried along", map.platforms[0][0] - lift, p.x - x);
    }
}
