import static org.junit.Assert.*;

import org.junit.Test;

public class BossThreeTest {
    @Test
    public void theLastBossSwoopsDivesAndRestsAndAfterItTheHeroWalksOutTheCreditsRollAndTheMenuReturns() throws Exception {
        Play.toMainMenu();
        Play.playFrom(24, 17, true, true, 50, 0, Play.GEAR);
        Character p = GameWorld.player, boss = GameWorld.instance.enemies[0];
        assertEquals(19, boss.kind);
        int hp = p.hp;
        boolean swooped = false, dived = false;
        for (int i = 0; i < 400 && !(dived && p.hp < hp); i++) {
            swooped |= boss.state == 10;
            dived |= boss.state == 7;
            Play.frames(1);
        }
        assertTrue(swooped);
        assertTrue("its dive hurts", dived && p.hp < hp);
        Play.fight(boss, 1500);
        boolean walkedOut = false;
        for (int i = 0; i < 300 && GameScreen.currentState != 18; i++) {
            walkedOut |= p.stopped && p.state == 31;
            if (GameScreen.currentState == 10) {
                Play.press('0');
            } else {
                Play.frames(1);
            }
        }
        assertTrue("the hero walks out by himself", walkedOut);
        assertEquals("the credits", 18, GameScreen.currentState);
        assertEquals(1, GameWorld.instance.scriptDone[17]);
        Play.waitState(2, 120);
    }
}
