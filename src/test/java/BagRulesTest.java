/*
 * Drives the bag and equipment menus by key presses from the first save slot, checking bag order
 * through ids(), equip slots and the player's stats. It covers swapping armour, refusing an item
 * of the wrong kind in the weapon slot, dropping an item, and a full bag leaving a pickup on the
 * ground.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BagRulesTest {
    /**
     * Sized by countItems and read from column 0 of the leading slots, so it assumes counted items
     * sit at the front with no gaps.
     */
    private static byte[] ids() {
        byte[] ids = new byte[GameMenu.countItems(GameMenu.bagSlots)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = GameMenu.bagSlots[i][0];
        }
        return ids;
    }

    @Test
    public void equippingOverAnItemSwapsItBackDroppingShiftsTheBagAndTheWrongKindOrAFullBagIsRefused() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.skipScript();
        Play.pickUp(39, 0);
        Play.pickUp(35, 1);
        Play.pickUp(5, 0);
        Play.menu(1);
        Play.waitState(26, 3);
        Play.press('5');
        Play.press('8');
        Play.press('5');
        Play.waitState(26, 15);
        assertEquals(39, GameMenu.equipSlots[3][0]);
        // Armour 39 left the bag, which keeps 35 then 5 in pick-up order.
        assertArrayEquals(new byte[] {35, 5}, ids());
        Character p = GameWorld.player;
        // Taken before the swap so the next asserts can check that maxHp rises by exactly 60 and
        // luck is unchanged.
        int hp = p.maxHp, luck = p.luck;
        Play.press('5');
        Play.press('5');
        Play.waitState(26, 15);
        assertEquals(35, GameMenu.equipSlots[3][0]);
        assertArrayEquals("the old armour takes the new one's place", new byte[] {39, 5}, ids());
        assertEquals("a tier-1 armour adds the health its detail view shows", hp + 60, p.maxHp);
        assertEquals(luck, p.luck);

        Play.press(Play.SOFT_RIGHT);
        Play.menu(2);
        Play.waitState(25, 3);
        Play.press('8', 2);
        Play.press('5');
        Play.waitState(27, 3);
        Play.press('5');
        Play.press('6');
        Play.press('5');
        // The menu stays in state 27 and weapon slot column 2 stays 0.
        assertEquals("no armour or cap in the weapon slot", 27, GameScreen.currentState);
        assertEquals(0, GameMenu.equipSlots[2][2]);
        Play.press(Play.SOFT_RIGHT);

        Play.menu(1);
        Play.waitState(26, 3);
        Play.press('5');
        Play.press('8', 2);
        Play.press('5');
        Play.waitState(26, 15);
        assertArrayEquals("dropping the first shifts the rest up", new byte[] {5}, ids());
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(7, 3);

        // With item 5 still in the bag, length - 1 more pickups fill every slot; the next assert
        // expects that to be 40.
        for (int i = 1; i < GameMenu.bagSlots.length; i++) {
            Play.pickUp(40, 0);
        }
        assertEquals(40, GameMenu.countItems(GameMenu.bagSlots));
        Play.pickUp(41, 0);
        assertEquals("a full bag leaves it on the ground", 1, GameWorld.spawnQueue.size());
    }
}
