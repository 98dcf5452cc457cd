/*
 * Plays map 15 holding the key against the kind-22 double: it blocks the way, must use one of its
 * move states, and after its defeat and dialog the player walks on to map 19.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DoubleTest {
    @Test
    public void withTheKeyTheDoubleFightsAndItsDeathLetsThePlayerOnToMapNineteen() throws Exception {
        Play.toMainMenu();
        Play.playFrom(15, 13, true, true, 50, 0, Play.GEAR);
        Character p = GameWorld.player, twin = GameWorld.instance.enemies[0];
        assertEquals(22, twin.kind);
        Play.skipScript();
        assertEquals("met with dialog 19", 1, GameWorld.instance.scriptDone[13]);
        Play.walkTo(230);
        Play.frames(5);
        assertEquals("no way on while it lives", 7, GameScreen.currentState);

        boolean attacked = false;
        for (int i = 0; i < 300 && !attacked; i++) {
            // Any of the double's attack, walk or run states counts as choosing a move.
            attacked = twin.state == 10 || twin.state == 11 || twin.state == 12 || twin.state == 13
                    || twin.state == 21 || twin.state == 31;
            Play.frames(1);
        }
        assertTrue("it chooses its moves", attacked);
        Play.fight(twin, 600);
        Play.skipScript();
        assertEquals("dialog 20 after it falls", 1, GameWorld.instance.scriptDone[14]);
        // Holding '6' walks out through state 15 before play resumes on the next map.
        Play.hold('6');
        Play.waitState(15, 100);
        Play.release('6');
        Play.playUntil(7, 60);
        assertEquals(19, GameWorld.mapIndex);
    }
}
