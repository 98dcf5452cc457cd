import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Loads map 5 with 17 scenes done, at level 50 with full gear, and waits for flight state 44.
 * Holding 6 and 8 raises the ship's playerX and playerY, and 4 and 2 lower them. The ship must
 * then take one hit of 5. After up to 700 frames state 15 comes, and play goes on to map 6.
 */
public class FlightTest {
    @Test
    public void theShipSteersWithTwoFourSixEightTakesHitsAndAfterItsTimeTheRouteGoesOn() throws Exception {
        Play.toMainMenu();
        Play.playFrom(5, 17, false, false, 50, 0, Play.GEAR);
        Play.waitState(44, 20);
        GameScreen screen = GameScreen.instance;
        int x = screen.playerX, y = screen.playerY;
        Play.hold('6');
        Play.frames(5);
        Play.release('6');
        assertTrue(screen.playerX > x);
        Play.hold('8');
        Play.frames(5);
        Play.release('8');
        assertTrue(screen.playerY > y);
        x = screen.playerX;
        y = screen.playerY;
        Play.hold('4');
        Play.frames(3);
        Play.release('4');
        Play.hold('2');
        Play.frames(3);
        Play.release('2');
        assertTrue(screen.playerX < x);
        assertTrue(screen.playerY < y);
        int hp = GameWorld.player.hp;
        // The loop stops at the first change in hp, so the check below sees one hit alone.
        for (int i = 0; i < 200 && GameWorld.player.hp == hp; i++) {
            Play.frames(1);
        }
        assertEquals("a projectile takes 5", hp - 5, GameWorld.player.hp);
        Play.waitState(15, 700);
        Play.playUntil(7, 60);
        // playFrom was given talked false, and the route leads to map 6.
        assertEquals("on to map 6, not yet having talked on map 10", 6, GameWorld.mapIndex);
    }
}
