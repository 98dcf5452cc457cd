import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void thePauseMenuResumesShowsHelpAndAboutAndGoesBackToTheMainMenu() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.skipScript();
        Play.press(Play.SOFT_LEFT);
        Play.waitState(3, 3);
        Play.press('5');
        Play.waitState(7, 3);
        Play.press(Play.SOFT_LEFT);
        Play.press('8');
        Play.press('5');
        Play.waitState(5, 3);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(3, 3);
        Play.press('8', 2);
        Play.press(Play.FIRE);
        Play.waitState(6, 3);
        Play.press(Play.SOFT_LEFT);
        Play.waitState(3, 3);
        // UP lands on 4, so the pause menu's index was 0 again after coming back from state 6.
        Play.press(Play.UP);
        assertEquals("wraps to its last entry", 4, GameScreen.menuIndex);
        Play.press('5');
        Play.waitState(2, 3);
    }
}
