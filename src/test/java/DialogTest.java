/*
 * Loads the first slot and pages through its opening dialogs: '8', '5' and fire each advance one
 * line, fire past the last line returns to play, and '0' skips the rest at once.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DialogTest {
    @Test
    public void fiveEightOrFirePageThroughADialogsLinesAndZeroSkipsIt() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.waitState(10, 40);
        assertEquals(0, GameScreen.dialogIndex);
        assertEquals(0, GameScreen.lineIndex);
        Play.press('8');
        Play.frames(2);
        assertEquals(10, GameScreen.currentState);
        assertEquals("on to its second line", 1, GameScreen.lineIndex);
        Play.press(Play.FIRE);
        Play.frames(2);
        // The first dialog has two lines, so fire on the second ends it.
        assertEquals("past its last line", 7, GameScreen.currentState);
        Play.waitState(10, 60);
        assertEquals(1, GameScreen.dialogIndex);
        Play.press('5');
        Play.frames(2);
        assertEquals(1, GameScreen.lineIndex);
        Play.press('0');
        assertEquals("skipped", 7, GameScreen.currentState);
    }
}
