/*
 * Plays map 0 with two enemies: the second must move on its own, the first must wind up facing the
 * player and strike him for attack minus defence, and killing it must give its 4 experience,
 * raising him to level 2 with 2 points to spend and full hp.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CombatTest {
    @Test
    public void enemiesPatrolTurnOnThePlayerAndHitHimThenDieGivingExperienceThatRaisesHisLevel() throws Exception {
        Play.toMainMenu();
        Play.playFrom(0, 1, false, false, 1, 14, 29, 0);
        Character p = GameWorld.player;
        Character guard = GameWorld.instance.enemies[0], walker = GameWorld.instance.enemies[1];
        int from = walker.x;
        Play.frames(20);
        assertTrue("the second one patrols", walker.x != from);

        Play.walkTo(640);
        int hp = p.hp;
        boolean windUp = false, facing = false;
        for (int i = 0; i < 200 && !(windUp && p.hp < hp); i++) {
            if (guard.state == 24) {
                windUp = true;
                // True when the guard is flipped exactly when its centre lies right of the
                // player's centre.
                facing = guard.flipped == guard.x + guard.boxW / 2 > p.x + p.boxW / 2;
            }
            Play.frames(1);
        }
        assertTrue(windUp);
        assertTrue("it turned to the player", facing);
        assertEquals("its attack less the player's defence", hp - (guard.strength - p.agility), p.hp);
        assertEquals(4, guard.exp);

        Play.fight(guard, 100);
        Play.frames(1);
        assertEquals(8, guard.state);
        // Starting from 14 experience, the guard's 4 reach level 2.
        assertEquals("14 + 4 experience made level 2", 2, p.level);
        // The walker may also die in the same fight, adding its 4.
        assertEquals("4 more if the walker fell to the same blows", walker.hp > 0 ? 0 : 4, p.exp);
        assertEquals(2, GameMenu.remainingPoints);
        assertEquals(p.maxHp, p.hp);
        assertEquals(18, p.state);
        Play.waitPlayer(9, 20);
        Play.frames(10);
        assertEquals("gone", 19, guard.state);
    }
}
