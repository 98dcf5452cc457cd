/*
 * Loads the first save, walks to three x positions and presses '5' at each. At 130 and 450 that
 * opens dialogs 2 and 3 in state 10, while at 370 the screen stays in state 7 and the player
 * enters state 10.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VillagerTest {
    @Test
    public void fiveVillagersStandOnMapZeroAndFiveFacingOneOpensItsDialog() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.skipScript();
        assertEquals(5, GameWorld.objects.length);
        Play.walkTo(130);
        Play.press('5');
        assertEquals(10, GameScreen.currentState);
        assertEquals(2, GameScreen.dialogIndex);
        Play.press('0');
        Play.walkTo(370);
        Play.press('5');
        assertEquals("the fourth has nothing to say: 5 attacks", 10, GameWorld.player.state);
        assertEquals(7, GameScreen.currentState);
        Play.waitPlayer(9, 40);
        Play.walkTo(450);
        Play.press('5');
        assertEquals(10, GameScreen.currentState);
        assertEquals(3, GameScreen.dialogIndex);
    }
}
