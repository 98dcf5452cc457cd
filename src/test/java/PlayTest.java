import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
    @Test
    public void thePlayerWalksRunsJumpsCrouchesSlidesAttacksAndSpendsRageOnSkills() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        assertEquals(0, GameWorld.mapIndex);
        Play.skipScript();
        Character p = GameWorld.player;
        Play.waitPlayer(9, 20);
        // The ground y is kept so the jump checks can compare against it.
        int x = p.x, ground = p.y;
        Play.press('5');
        Play.waitPlayer(10, 3);
        Play.waitPlayer(9, 40);

        Play.hold('6');
        Play.waitPlayer(21, 3);
        Play.waitPlayer(31, 20);
        assertTrue(p.x > x + 60);
        assertTrue("the camera follows", TileMap.scrollX > 0);
        Play.press('5');
        Play.waitPlayer(32, 3);
        Play.release('6');
        Play.waitPlayer(9, 20);

        Play.press('2');
        Play.frames(3);
        assertTrue(p.y < ground - 30);
        Play.waitPlayer(9, 40);
        assertEquals(ground, p.y);
        x = p.x;
        Play.press('3');
        Play.waitPlayer(9, 40);
        assertTrue(p.x > x + 30);
        Play.press('2');
        Play.frames(2);
        // 5 pressed two frames into a jump gives the air attack, state 25.
        Play.press('5');
        Play.waitPlayer(25, 3);
        Play.waitPlayer(9, 40);

        Play.press('8');
        Play.waitPlayer(4, 3);
        x = p.x;
        Play.press('5');
        Play.waitPlayer(5, 3);
        Play.waitPlayer(4, 20);
        assertTrue(p.x > x + 30);
        Play.press('2');
        Play.waitPlayer(9, 3);

        assertEquals(p.maxRage, p.rage);
        Play.press('0');
        Play.waitPlayer(14, 3);
        assertEquals(0, p.rage);
        Play.waitPlayer(9, 80);
        // With rage at 0, 7 starts no skill.
        Play.press('7');
        Play.frames(2);
        assertEquals(9, p.state);
    }
}
