/*
 * From main menu entry 5, the confirm state 70 leads with the right soft key to exit page 71,
 * whose right soft key stops the MIDlet with exitMode -1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitPageTest {
    @Test
    public void theExitPagesRightSoftKeyJustQuits() {
        Play.toMainMenu();
        Play.choose(5);
        Play.waitState(70, 3);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(71, 3);
        GameMIDlet midlet = GameMIDlet.instance;
        Play.pressToQuit(Play.SOFT_RIGHT);
        assertFalse(midlet.running);
        assertEquals(-1, GameMIDlet.exitMode);
    }
}
