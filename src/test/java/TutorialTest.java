/*
 * Plays the tutorial from New Game, checking that GameScreen.tutorialStep rises after each taught
 * input from 0 up to 11, then that walking right reaches map 0. A loop whose index must equal the
 * step drives steps 0 to 3, and later steps wait for a player state before each press.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest {
    @Test
    public void newGameTeachesEachMoveInTurnThenTheSkillMenuWithoutSavingAndLeadsToMapZero() {
        Play.toMainMenu();
        Play.choose(0);
        Play.waitState(43, 20);
        assertEquals(25, GameWorld.mapIndex);
        int[] keys = {'5', '6', '2', '5'};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(i, GameScreen.tutorialStep);
            Play.press(keys[i]);
        }
        assertEquals(4, GameScreen.tutorialStep);
        Play.waitPlayer(9, 40);
        Play.hold('8');
        Play.press('5');
        // The step moves by two between the check of 4 and this one, across the hold of '8' and
        // the press of '5'.
        assertEquals(6, GameScreen.tutorialStep);
        Play.release('8');
        Play.waitPlayer(4, 20);
        Play.press('2');
        Play.waitPlayer(9, 20);
        Play.press('5');
        int[] skills = {'7', '9', '0'};
        for (int i = 0; i < skills.length; i++) {
            Play.waitPlayer(9, 60);
            assertEquals(7 + i, GameScreen.tutorialStep);
            Play.press(skills[i]);
        }
        assertEquals(10, GameScreen.tutorialStep);
        Play.waitPlayer(9, 60);
        // The slots are kept as text so that the later equality shows the save entry wrote
        // nothing.
        String slots = java.util.Arrays.deepToString(GameMenu.saveSlots);
        Play.menu(4);
        Play.frames(3);
        assertEquals("no saving in the tutorial", 23, GameScreen.currentState);
        assertEquals(4, GameMenu.menuCursors[0]);
        assertEquals(slots, java.util.Arrays.deepToString(GameMenu.saveSlots));
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(43, 3);
        Play.menu(3);
        Play.waitState(39, 3);
        Play.frames(10);
        Play.press('8');
        Play.press('7');
        assertEquals(11, GameMenu.bonusValues[GameMenu.hotkeys[0]]);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(43, 3);
        assertEquals(11, GameScreen.tutorialStep);
        Play.hold('6');
        Play.waitState(15, 60);
        Play.release('6');
        Play.waitState(7, 60);
        assertEquals(0, GameWorld.mapIndex);
        assertFalse(GameScreen.newGameStarted);
        // Menu entry 4 now reaches state 30, not the 23 it gave during the tutorial.
        Play.menu(4);
        Play.waitState(30, 3);
    }
}
