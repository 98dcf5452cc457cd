import static org.junit.Assert.*;

import org.junit.Test;

public class PauseQuitTest {
    @Test
    public void quittingFromThePauseMenuThanksThePlayerThenEndsTheMidlet() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.skipScript();
        Play.press(Play.SOFT_LEFT);
        for (int i = 0; i < 3; i++) {
            Play.press('8');
        }
        GameMIDlet midlet = GameMIDlet.instance;
        Play.press('5');
        assertEquals("thanks", 21, GameScreen.currentState);
        Play.waitQuit(midlet);
        assertFalse(midlet.running);
    }
}
