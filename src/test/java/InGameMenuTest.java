import static org.junit.Assert.*;

import org.junit.Test;

public class InGameMenuTest {
    @Test
    public void theMenuSpendsPointsShowsUsesAndDropsBagItemsEquipsSlotsAndBindsSkills() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.skipScript();
        Character p = GameWorld.player;
        Play.pickUp(20, 0);
        Play.pickUp(39, 1);
        Play.pickUp(5, 0);
        assertEquals(3, GameMenu.countItems(GameMenu.bagSlots));
        int attack = p.strength, defence = p.agility;

        Play.menu(0);
        Play.waitState(24, 3);
        Play.press('5');
        assertEquals("a point on strength", attack + 1, p.strength);
        assertEquals(0, GameMenu.remainingPoints);
        // With remainingPoints at 0, a second press changes nothing.
        Play.press('5');
        assertEquals("no point left to spend", attack + 1, p.strength);
        Play.press(Play.SOFT_RIGHT);

        Play.menu(1);
        Play.waitState(26, 3);
        Play.press('6');
        Play.press('5');
        Play.waitState(29, 3);
        Play.press('5');
        Play.waitState(28, 3);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(26, 3);
        Play.press('5');
        Play.press('8');
        Play.press('5');
        Play.waitState(26, 15);
        assertEquals(39, GameMenu.equipSlots[3][0]);
        // Equipping armour 39 raises agility by 100.
        assertEquals("the armour's defence", defence + 100, p.agility);
        Play.press('6');
        Play.press('5');
        Play.press('8');
        Play.press('5');
        Play.waitState(26, 15);
        // Only the sword is left in the bag.
        assertEquals("the cap is dropped", 1, GameMenu.countItems(GameMenu.bagSlots));
        Play.press(Play.SOFT_RIGHT);

        Play.menu(2);
        Play.waitState(25, 3);
        Play.press('8', 2);
        Play.press('5');
        Play.waitState(27, 3);
        Play.press('4');
        Play.press('5');
        Play.waitState(25, 15);
        assertEquals(20, GameMenu.equipSlots[2][0]);
        // Strength counts the spent point plus the sword's 20.
        assertEquals("the sword's strength", attack + 1 + 20, p.strength);
        assertEquals(0, GameMenu.countItems(GameMenu.bagSlots));
        Play.press(Play.SOFT_RIGHT);

        Play.menu(3);
        Play.waitState(39, 3);
        Play.press('6', 2);
        Play.press('7');
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(7, 3);
        Play.press('7');
        // Back in play, 7 puts the player in state 11, the third skill's state.
        assertEquals("7 now casts the third skill", 11, p.state);
    }
}
