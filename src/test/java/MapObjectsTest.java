import static org.junit.Assert.*;

import org.junit.Test;

public class MapObjectsTest {
    @Test
    public void spikesHurtTheGateBlocksUntilItsSwitchIsPressedPastTheRockAndLedgesCarryTheClimb() throws Exception {
        Play.toMainMenu();
        Play.playFrom(0, 1, false, false, 50, 0, Play.GEAR);
        Character p = GameWorld.player;
        TileMap map = GameWorld.camera;
        Play.fight(GameWorld.instance.enemies[0], 300);
        Play.fight(GameWorld.instance.enemies[1], 300);
        short[] spikes = map.spikes[0];
        // spikes[3] equal to 2 marks them up. The first loop waits them down and the second waits
        // them up again, so the third loop counts from the moment they rise.
        for (int i = 0; i < 60 && spikes[3] == 2; i++) {
            Play.frames(1);
        }
        for (int i = 0; i < 60 && spikes[3] != 2; i++) {
            Play.frames(1);
        }
        int up = GameScreen.animTick;
        for (int i = 0; i < 60 && spikes[3] == 2; i++) {
            Play.frames(1);
        }
        // A delta of 3 frames is allowed.
        assertEquals("the spikes stay up 20 frames", 20, GameScreen.animTick - up, 3);
        Play.walkTo(0);
        Play.frames(3);
        assertEquals(0, p.x);

        Play.walkTo(1460);
        int hp = p.hp;
        for (int i = 0; i < 60 && p.hp == hp; i++) {
            Play.frames(1);
        }
        assertEquals("the spikes take 20", hp - 20, p.hp);
        Play.waitPlayer(9, 20);
        Play.hold('6');
        Play.frames(30);
        Play.release('6');
        // 1554 - boxW - 1 is where the closed gate stops the player.
        assertEquals("the gate stops the player", 1554 - p.boxW - 1, p.x);

        Play.walkTo(1220);
        int ground = p.y;
        Play.jumpUntil(ground - 6 * 24, 3);
        assertEquals("three ledges up, on the switch's shelf", ground - 6 * 24, p.y);
        Play.hold('6');
        Play.frames(20);
        Play.release('6');
        assertEquals("the rock stops the player", 1341 - p.boxW - 1, p.x);
        // Up to six hits with 5 are made, each waiting for state 9 again.
        for (int i = 0; i < 6 && map.rocks[0][2] == 0; i++) {
            Play.press('5');
            Play.waitPlayer(9, 30);
        }
        Play.frames(3);
        assertEquals("the rock is broken", 2, map.rocks[0][2]);
        Play.hold('6');
        for (int i = 0; i < 40 && map.gates[0][4] == 0; i++) {
            Play.frames(1);
        }
        assertTrue("the switch is pressed", map.gates[0][4] > 0);
        // The largest scrollX is kept, so the pan is seen even after the camera has come back.
        int before = TileMap.scrollX, panned = 0;
        for (int i = 0; i < 200 && map.gates[0][4] != 4; i++) {
            Play.frames(1);
            panned = Math.max(panned, TileMap.scrollX);
        }
        assertEquals("the gate is open", 4, map.gates[0][4]);
        assertTrue("the camera panned toward the gate", panned > before + 60);
        assertTrue("and came back", TileMap.scrollX < panned);
        // Opening the gate does not end the map.
        assertFalse(GameWorld.instance.finished);
        Play.release('6');
        Play.walkTo(1420);
        Play.press('3');
        Play.waitPlayer(9, 60);
        // With the gate open, the player is past x 1554.
        assertTrue("jumped down past the open gate", p.x > 1554);
        Play.hold('6');
        Play.waitState(15, 200);
        Play.release('6');
        Play.waitState(7, 60);
        assertEquals(1, GameWorld.mapIndex);
    }
}
