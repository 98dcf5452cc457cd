/*
 * On confirm state 70, the left soft key goes back to main menu state 2. The right soft key goes
 * on to page 71, whose left soft key quits with exitMode 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksFirstAndItsPageQuitsToMoreGamesWithTheLeftSoftKey() {
        Play.toMainMenu();
        Play.choose(5);
        Play.waitState(70, 3);
        Play.press(Play.SOFT_LEFT);
        Play.waitState(2, 3);
        Play.choose(5);
        Play.waitState(70, 3);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(71, 3);
        GameMIDlet midlet = GameMIDlet.instance;
        Play.pressToQuit(Play.SOFT_LEFT);
        assertFalse(midlet.running);
        assertEquals(1, GameMIDlet.exitMode);
    }
}
