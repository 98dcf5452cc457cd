import static org.junit.Assert.*;

import org.junit.Test;

public class PauseQuitTest {
    @Test
    public void quittingFromThePauseMenuThanksThePlayerThenEndsTheMidlet() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.skipScript();
        Play.press(Play.SOFT_LEFT);
        // The fourth entry quits. State 21 thanks the player before the MIDlet ends.
        Play.press('8', 3);
        GameMIDlet midlet = GameMIDlet.instance;
        Play.press('5');
        assertEquals("thanks", 21, GameScreen.currentState);
        Play.waitQuit(midlet);
        assertFalse(midlet.running);
    }
}
