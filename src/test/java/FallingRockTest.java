import static org.junit.Assert.*;

import org.junit.Test;

public class FallingRockTest {
    @Test
    public void onMapSixARockFallsOnThePlayerEveryWhile() throws Exception {
        Play.toMainMenu();
        Play.playFrom(6, 0, false, false);
        Character p = GameWorld.player;
        Play.waitPlayer(9, 20);
        int hp = p.hp;
        for (int i = 0; i < 700 && p.hp == hp; i++) {
            Play.frames(1);
        }
        assertEquals(hp - 10, p.hp);
        assertEquals(p.x, GameWorld.camera.pendingItems[0][0]);
    }
}
