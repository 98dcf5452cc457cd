import static org.junit.Assert.*;

import org.junit.Test;

public class BossThreeTest {
    @Test
    public void theLastBossSwoopsDivesAndRestsAndItsDeathEndsTheGame() throws Exception {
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
        Play.playUntil(18, 200);
        assertEquals(1, GameWorld.instance.scriptDone[17]);
        Play.waitState(2, 120);
    }
}
