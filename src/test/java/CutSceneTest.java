/*
 * For each map in SCENES, starts play there, answers every dialog with '0' until the listed scene
 * is marked done, then checks play resumes with no script running on the expected map.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CutSceneTest {
    /**
     * {map, scenes played before it, last scene it plays}. Map 15 without the key knocks the
     * player out on to map 16, which plays scene 9.
     */
    static final int[][] SCENES = {{4, 1, 1}, {6, 2, 2}, {10, 3, 3}, {11, 4, 5}, {15, 6, 9}, {17, 10, 11},
        {18, 12, 12}, {19, 15, 15}, {24, 16, 16}};

    @Test
    public void eachMapsScenesPlayTheirDialogsAndGiveBackPlay() throws Exception {
        Play.toMainMenu();
        for (int i = 0; i < SCENES.length; i++) {
            int[] scene = SCENES[i];
            if (i > 0) {
                Play.quitToMenu();
            }
            // The third argument is true only for maps above 10.
            Play.playFrom(scene[0], scene[1], scene[0] > 10, false, 50, 0, Play.GEAR);
            int dialogs = 0;
            // Continues while the scene is not yet done or a dialog (state 10) is still open, up
            // to 600 steps.
            for (int j = 0; j < 600 && (GameWorld.instance.scriptDone[scene[2]] == 0 || GameScreen.currentState == 10); j++) {
                if (GameScreen.currentState == 10) {
                    dialogs++;
                    Play.press('0');
                } else {
                    Play.frames(1);
                }
            }
            assertEquals("scene " + scene[2] + " played", 1, GameWorld.instance.scriptDone[scene[2]]);
            assertTrue(dialogs > 0);
            Play.playUntil(7, 100);
            assertFalse(GameWorld.instance.scriptRunning);
            // Map 15 ends on map 16; any other map stays put.
            assertEquals("map 15 knocked the player on to 16", scene[0] == 15 ? 16 : scene[0], GameWorld.mapIndex);
        }
    }
}
