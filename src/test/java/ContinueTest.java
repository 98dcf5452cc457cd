/*
 * Kills the player on map 2's spikes twice: choosing yes restarts the map at full hp at x 10,
 * choosing no returns to main menu state 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
    private void dieOnTheSpikes() {
        // Walks to the spikes up to 40 times while play state 7 lasts.
        for (int i = 0; i < 40 && GameScreen.currentState == 7; i++) {
            Play.walkTo(252);
            Play.frames(20);
        }
        Play.waitState(20, 80);
    }

    @Test
    public void atZeroHpYesPlaysTheMapAgainAtFullHpAndNoGoesBackToTheMenu() throws Exception {
        Play.toMainMenu();
        Play.playFrom(2, 1, false, false, 1, 0);
        dieOnTheSpikes();
        // stateTimer holds the selected option, 0 for yes.
        assertEquals("是 is chosen first", 0, GameScreen.stateTimer);
        Play.press('5');
        Play.waitState(7, 60);
        assertEquals(2, GameWorld.mapIndex);
        assertEquals(GameWorld.player.maxHp, GameWorld.player.hp);
        assertEquals(10, GameWorld.player.x);
        dieOnTheSpikes();
        Play.press('8');
        assertEquals(1, GameScreen.stateTimer);
        Play.press('5');
        Play.waitState(2, 5);
    }
}
