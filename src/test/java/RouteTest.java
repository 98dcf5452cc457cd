import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class RouteTest {
    /**
     * {map, next map, and where a gate shuts the ground the x of the ladder up to its switch}:
     * spikes (2), rocks (3), the cases of checkStateAdvance (9, 14, 18, 10), a switch behind the
     * gate (6) and one beyond it (7). Map 10 leads back to the flight of map 5, so it comes last.
     */
    static final int[][] ROUTE = {{2, 3}, {3, 4}, {9, 10}, {14, 15}, {18, 15}, {6, 7, 1090}, {7, 8, 1450}, {10, 5}};

    @Test
    public void eachMapsExitFadesOutAndLoadsTheNextMapAsTheRouteSaysAndItsNameShows() throws Exception {
        Play.toMainMenu();
        for (int i = 0; i < ROUTE.length; i++) {
            int[] step = ROUTE[i];
            if (i > 0) {
                Play.quitToMenu();
            }
            Play.playFrom(step[0], 17, false, false, 50, 0, Play.GEAR);
            assertTrue("the name banner shows", GameScreen.instance.showMapName);
            if (step.length > 2) {
                final int ladder = step[2];
                Play.runRight(new BooleanSupplier() {
                    public boolean getAsBoolean() {
                        return GameWorld.player.x >= ladder;
                    }
                });
                Play.jumpUntil(GameWorld.camera.gates[0][3], 30);
                Play.runRight(new BooleanSupplier() {
                    public boolean getAsBoolean() {
                        return GameWorld.camera.gates[0][4] != 0;
                    }
                });
                for (int j = 0; j < 300 && GameWorld.camera.gates[0][4] != 4; j++) {
                    Play.frames(1);
                }
                assertEquals("map " + step[0] + "'s gate opens", 4, GameWorld.camera.gates[0][4]);
            }
            Play.runToExit();
            Play.waitState(15, 5);
            Play.waitState(step[1] == 5 ? 44 : 14, 40);
            assertEquals(step[1], GameWorld.mapIndex);
            assertEquals("map 10 is talked to", step[0] == 10, GameWorld.hasTalked);
            assertEquals("map 18 gives the key", step[0] == 18, GameWorld.hasKey);
        }
    }
}
