import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {
    @Test
    public void skillsCostRageAndPickupsRefillRageOrHpOrGoIntoTheBag() throws Exception {
        Play.toMainMenu();
        Play.playFrom(2, 1, false, false, 1, 0);
        Character p = GameWorld.player;
        Play.waitPlayer(9, 20);
        assertEquals(80, p.rage);
        Play.press('7');
        assertEquals(12, p.state);
        assertEquals(50, p.rage);
        Play.waitPlayer(9, 60);
        Play.press('9');
        assertEquals(13, p.state);
        assertEquals(20, p.rage);
        Play.waitPlayer(9, 60);
        Play.press('7');
        assertEquals("not enough rage", 9, p.state);
        Play.press('0');
        assertEquals("the full-rage skill needs full rage", 9, p.state);

        Play.pickUp(-2, 0);
        assertEquals(p.maxRage, p.rage);
        // The emptied spawn queue shows the refill was picked up.
        assertEquals(0, GameWorld.spawnQueue.size());
        Play.press('0');
        assertEquals(14, p.state);
        assertEquals(0, p.rage);
        Play.waitPlayer(9, 80);

        // Near x 250 something hurts the player; the wait ends at the first loss of hp.
        Play.walkTo(250);
        for (int i = 0; i < 60 && p.hp == p.maxHp; i++) {
            Play.frames(1);
        }
        Play.waitPlayer(9, 40);
        Play.walkTo(150);
        Play.waitPlayer(9, 40);
        assertTrue(p.hp < p.maxHp);
        Play.pickUp(-1, 0);
        assertEquals(p.maxHp, p.hp);

        Play.pickUp(20, 1);
        // The first bag slot holds {20, 1, 1}.
        assertArrayEquals(new byte[] {20, 1, 1}, new byte[] {GameMenu.bagSlots[0][0], GameMenu.bagSlots[0][1], GameMenu.bagSlots[0][2]});
    }
}
