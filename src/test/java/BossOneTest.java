/*
 * Plays map 4 against the kind-17 boss, checking that it blocks the way on, flies, casts, lands
 * and hurts the player, and that its death finishes task 0 and lets the player walk on to map 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BossOneTest {
    @Test
    public void theDemonAtTheVillageExitFliesCastsAndRestsAndOnlyItsDeathOpensTheWayOn() throws Exception {
        Play.toMainMenu();
        Play.playFrom(4, 2, false, false, 50, 0, Play.GEAR);
        Character p = GameWorld.player, boss = GameWorld.instance.enemies[0];
        assertEquals(17, boss.kind);
        Play.walkTo(230);
        Play.frames(5);
        assertEquals("no way on while it lives", 7, GameScreen.currentState);
        Play.walkTo(100);

        int hp = p.hp;
        boolean flew = false, cast = false, rested = false;
        // Stops once all three behaviours were seen and the player lost hp, or after 400 frames.
        for (int i = 0; i < 400 && !(flew && cast && rested && p.hp < hp); i++) {
            // Flying means state 21 with attackOffsetY at -94 or higher up.
            flew |= boss.state == 21 && boss.attackOffsetY <= -94;
            cast |= GameWorld.attackBoxes.size() > 0;
            rested |= boss.state == 42 && boss.attackOffsetY == 0;
            Play.frames(1);
        }
        assertTrue(flew);
        assertTrue("fireballs", cast);
        assertTrue("it lands to rest", rested);
        assertTrue("and hurts", p.hp < hp);

        Play.fight(boss, 600);
        // Keeps returning to play state 7 between frames until the boss reaches state 19.
        for (int i = 0; i < 200 && boss.state != 19; i++) {
            Play.playUntil(7, 20);
            Play.frames(1);
        }
        assertEquals(19, boss.state);
        assertEquals("its task is done", 4, TaskData.taskRows[0][0]);
        // Holding '6' walks out through state 15; state 44 then leads to map 5.
        Play.hold('6');
        Play.waitState(15, 60);
        Play.release('6');
        Play.waitState(44, 40);
        assertEquals(5, GameWorld.mapIndex);
    }
}
