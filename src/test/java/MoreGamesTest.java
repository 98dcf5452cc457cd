import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesGoesBackWithTheRightSoftKeyAndQuitsWithTheLeft() {
        Play.toMainMenu();
        Play.choose(2);
        Play.waitState(73, 3);
        // The right soft key returns to the main menu.
        Play.press(Play.SOFT_RIGHT);
        Play.waitState(2, 3);
        Play.choose(2);
        Play.waitState(73, 3);
        GameMIDlet midlet = GameMIDlet.instance;
        Play.pressToQuit(Play.SOFT_LEFT);
        assertFalse(midlet.running);
        // Quitting from more games leaves exit mode 0.
        assertEquals(0, GameMIDlet.exitMode);
    }
}
