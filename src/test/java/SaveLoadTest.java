/*
 * Saves mid-game, then checks the slot list, a fresh start from a slot with no save, and loading
 * the save back. The three phases share static game and menu state, so each later one begins with
 * quitToMenu and openSlots, and the last must follow the first because it loads the save made
 * there.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class SaveLoadTest {
    private void openSlots() {
        Play.choose(1);
        Play.waitState(31, 5);
    }

    @Test
    public void aSaveShowsItsDateAndLevelLoadingItRestoresTheGameAndAnEmptySlotStartsANewOne() throws Exception {
        Play.toMainMenu();
        Play.playFrom(2, 3, true, false, 7, 40, 29, 0, 39, 1);
        Play.pickUp(5, 0);
        Play.menu(4);
        Play.waitState(30, 3);
        Play.press('8', 2);
        Play.press('5');
        // Calendar.MONTH counts from 0, so one is added to match the month the slot stores at
        // index 1; index 2 holds the day.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, GameMenu.saveSlots[2][1]);
        assertEquals(Calendar.getInstance().get(Calendar.DATE), GameMenu.saveSlots[2][2]);
        assertEquals("level 7", 7, GameMenu.saveSlots[2][6]);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(23, 3);
        Play.press(Play.SOFT_RIGHT);

        Play.quitToMenu();
        openSlots();
        assertEquals("the list shows the save", 7, GameMenu.saveSlots[2][6]);
        Play.press('8', 3);
        Play.press('5');
        Play.waitState(7, 60);
        assertEquals("an empty slot starts anew", 0, GameWorld.mapIndex);
        assertEquals(1, GameWorld.player.level);
        assertEquals(0, GameMenu.countItems(GameMenu.bagSlots));
        assertEquals(0, GameMenu.equipSlots[2][2]);
        Play.skipScript();

        Play.quitToMenu();
        openSlots();
        Play.press('8', 2);
        Play.press('5');
        Play.waitState(7, 60);
        Character p = GameWorld.player;
        assertEquals(2, GameWorld.mapIndex);
        assertEquals(7, p.level);
        assertEquals(40, p.exp);
        assertEquals(5, GameMenu.bagSlots[0][0]);
        assertEquals(29, GameMenu.equipSlots[2][0]);
        assertEquals(39, GameMenu.equipSlots[3][0]);
        // The level gives 10 + 8 * 7 = 66 and the sword adds 255, so 321 is expected.
        assertEquals("its sword counts", 10 + 8 * 7 + 255, p.strength);
        // Only the first four flags are compared: three set and the fourth clear.
        assertArrayEquals(new byte[] {1, 1, 1, 0}, new byte[] {GameWorld.instance.scriptDone[0], GameWorld.instance.scriptDone[1],
                GameWorld.instance.scriptDone[2], GameWorld.instance.scriptDone[3]});
        assertTrue(GameWorld.hasTalked);
    }
}
