import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the main menu, state 2: its six entries 0 to 5 wrap under left and right, and 5 chooses.
 * Help, from entry 3, shows its page in stateTimer; 4 and 6 toggle it between 0 and 1, and a soft
 * key goes back. Covering the screen enters state 50, and any key restores state and menuIndex.
 * The game boots once for the class. Each test moves with menuTo from wherever the last one left
 * menuIndex and ends back in state 2.
 */
public class MenuTest {
    @BeforeClass
    public static void start() {
        Play.toMainMenu();
    }

    @Test
    public void leftAndRightWrapThroughTheSixEntriesAndFiveChooses() {
        Play.menuTo(0);
        // Going left from 0 wraps to 5, and RIGHT from 5 wraps back to 0.
        Play.press('4');
        assertEquals(5, GameScreen.menuIndex);
        Play.press(Play.RIGHT);
        assertEquals(0, GameScreen.menuIndex);
        Play.press(Play.LEFT);
        // LEFT and 4 both step left: from 0 to 5, then to 4.
        Play.press('4');
        assertEquals(4, GameScreen.menuIndex);
        Play.press('5');
        Play.waitState(6, 3);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(2, 3);
    }

    @Test
    public void helpHasTwoPagesTurnedByFourAndSixAndASoftKeyGoesBack() {
        Play.choose(3);
        Play.waitState(5, 3);
        // Help opens on page 0.
        assertEquals(0, GameScreen.stateTimer);
        Play.press('6');
        assertEquals(1, GameScreen.stateTimer);
        Play.press('6');
        assertEquals(0, GameScreen.stateTimer);
        Play.press('4');
        assertEquals(1, GameScreen.stateTimer);
        Play.press(Play.SOFT_LEFT);
        Play.waitState(2, 3);
    }

    @Test
    public void hidingTheScreenPausesAndAnyKeyResumesWhereItWas() {
        Play.menuTo(2);
        Play.hideAndShow();
        // A max of 0 checks state 50 at once without waiting for a frame.
        Play.waitState(50, 0);
        Play.frames(5);
        Play.press('1');
        // The 1 key restores the menu state and its index.
        assertEquals(2, GameScreen.currentState);
        assertEquals(2, GameScreen.menuIndex);
    }
}
