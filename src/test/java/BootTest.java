/*
 * Boots the game, records each screen state once in first-seen order until main menu state 2 or
 * 400 frames, then checks that sequence and that names, dialogs, frames and save slots were
 * loaded.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class BootTest {
    @Test
    public void startRunsLogoSplashesLoadingStoryAndIntroIntoTheMainMenu() {
        Play.boot();
        Vector seen = new Vector();
        for (int i = 0; i < 400 && GameScreen.currentState != 2; i++) {
            // Boxed because Vector holds objects; contains compares by equals.
            Integer s = new Integer(GameScreen.currentState);
            if (!seen.contains(s)) {
                seen.addElement(s);
            }
            Play.frames(1);
        }
        assertEquals("[-3, -2, -1, 34, 22, 17]", seen.toString());
        assertEquals(2, GameScreen.currentState);
        assertEquals("头巾", GameMenu.itemNames[0]);
        assertTrue(GameScreen.instance.dialogTexts.length >= 24);
        assertEquals(40, ResourceLoader.roleFrames.length);
        assertEquals(0, GameMenu.saveSlots[3][1]);
    }
}
