import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots GameMIDlet in MicroEmulator's headless host, once per test JVM, and plays it with key
 * presses sent through the host's display, as the phone's keypad would send them.
 */
final class Play {
    /** A top sword, a body armour, a helmet and boots: pairs {item id, tier} for playFrom. */
    static final int[] GEAR = {29, 0, 39, 0, 9, 1, 49, 2};
    /**
     * Key codes as the emulator's display takes them: negative for arrows, fire and soft keys.
     * Digits are sent as their characters.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean booted;

    /** Starts the game (only the first call does) and speeds the frame loop up. */
    static void boot() {
        // Only the first test boots the MIDlet. Later tests reuse the running one and reach their
        // start state by key.
        if (!booted) {
            booted = true;
            // The record stores are kept in memory, so saves written here last only for this JVM.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        }
        // 10 ms per frame instead of 80 speeds up every wait below.
        GameMIDlet.frameDelay = 10;
        frames(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    /**
     * Waits until the game has painted n more frames (at a quicker pace than the game's 80 ms,
     * which the game sets again after the player's death), then checks, between two paints, that the
     * last one got as far as painting its draw queue: a frame that threw leaves it full.
     */
    static void frames(int n) {
        // The game puts back 80 ms after the player's death, so it is set to 10 again.
        if (GameMIDlet.frameDelay == 80) {
            GameMIDlet.frameDelay = 10;
        }
        int start = GameScreen.animTick;
        // A game that stops painting fails after 20 seconds instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (GameScreen.animTick - start < n) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game stopped painting in state " + GameScreen.currentState);
            }
            sleep();
        }
        // nextIndex is read on the display thread, between two paints. A paint that finished has
        // left it 0.
        final int[] queued = {-1};
        Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                queued[0] = ImageManager.nextIndex;
            }
        });
        while (queued[0] < 0) {
            sleep();
        }
        if (queued[0] != 0) {
            throw new AssertionError("a frame threw before painting its queue, in state " + GameScreen.currentState);
        }
    }

    static void hold(int key) {
        display().keyPressed(key);
        // Two frames let the game see the key before the next call.
        frames(2);
    }

    static void release(int key) {
        display().keyReleased(key);
        frames(2);
    }

    static void press(int key) {
        hold(key);
        release(key);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Opens the in-game menu (right soft key) if it is not open, and chooses its entry. */
    static void menu(int entry) {
        // 23 is the in-game menu. Its entries are reached with 8 from the top.
        if (GameScreen.currentState != 23) {
            press(SOFT_RIGHT);
            waitState(23, 3);
        }
        press('8', entry);
        press('5');
    }

    /** Presses a key that should end the MIDlet, and waits for its frame loop to stop. */
    static void pressToQuit(int key) {
        GameMIDlet midlet = GameMIDlet.instance;
        // No frames are awaited after the key, since the loop may stop before it paints again and
        // frames would then fail.
        display().keyPressed(key);
        waitQuit(midlet);
    }

    static void waitQuit(GameMIDlet midlet) {
        // Gives up after about 2 s (1000 sleeps of 2 ms). Callers check running themselves.
        for (int i = 0; i < 1000 && midlet.running; i++) {
            sleep();
        }
    }

    /** In the main menu, moves right to the entry and chooses it with 5. */
    static void choose(int entry) {
        menuTo(entry);
        press('5');
    }

    static void menuTo(int entry) {
        // Only moves right. The menu wraps, so every entry is reached.
        while (GameScreen.menuIndex != entry) {
            press('6');
        }
    }

    /** Waits up to max frames for the given screen state; fails if it does not come. */
    static void waitState(int state, int max) {
        // A max of 0 just checks the state as it is now.
        for (int i = 0; i < max && GameScreen.currentState != state; i++) {
            frames(1);
        }
        if (GameScreen.currentState != state) {
            throw new AssertionError("state " + GameScreen.currentState + " instead of " + state + ", map "
                    + GameWorld.mapIndex + ", player at " + GameWorld.player.x + " with hp " + GameWorld.player.hp);
        }
    }

    /** Plays on, paging through dialogs with 0, until the screen state comes. */
    static void playUntil(int state, int max) {
        for (int i = 0; i < max && GameScreen.currentState != state; i++) {
            // State 10 is a dialog, and 0 skips it whole.
            if (GameScreen.currentState == 10) {
                press('0');
            } else {
                frames(1);
            }
        }
        waitState(state, 0);
    }

    /** Jumps straight up (2), landing after each jump, until the player stands at y or higher. */
    static void jumpUntil(int y, int tries) {
        // y shrinks upward. Each try waits for standing (state 9) before and after the jump.
        for (int i = 0; i < tries && GameWorld.player.y > y; i++) {
            waitPlayer(9, 60);
            press('2');
            waitPlayer(9, 60);
        }
    }

    /** Waits up to max frames for the player's state; fails if it does not come. */
    static void waitPlayer(int state, int max) {
        for (int i = 0; i < max && GameWorld.player.state != state; i++) {
            frames(1);
        }
        if (GameWorld.player.state != state) {
            throw new AssertionError("player state " + GameWorld.player.state + " instead of " + state);
        }
    }

    /** From the start, skips the logos and the story by key, as a player may, to the main menu. */
    static void toMainMenu() {
        boot();
        // Negative states are the logos and the story, each skipped with 0.
        while (GameScreen.currentState < 0) {
            press('0');
        }
        waitState(22, 40);
        frames(32);
        press('5');
        waitState(2, 60);
    }

    /** Waits for the map's cut-scene and plays on until it ends, skipping its dialogs with 0. */
    static void skipScript() {
        // The cut-scene may start a few frames after the map loads, so up to 10 frames are waited.
        for (int i = 0; i < 10 && !GameWorld.instance.scriptRunning; i++) {
            frames(1);
        }
        // Goes on while the script runs or a dialog is open, skipping each dialog with 0.
        for (int i = 0; i < 400 && (GameWorld.instance.scriptRunning || GameScreen.currentState == 10); i++) {
            if (GameScreen.currentState == 10) {
                press('0');
            } else {
                frames(1);
            }
        }
        waitState(7, 0);
    }

    /** Drops an item (or -1 an hp, -2 a rage refill) at the player's feet and picks it up with 5. */
    static void pickUp(int item, int tier) {
        GameWorld.instance.queueSpawn(GameWorld.player.x, GameWorld.player.y, item, tier);
        press('5');
    }

    /** From play, back to the main menu through the pause menu's last entry. */
    static void quitToMenu() {
        playUntil(7, 100);
        press(SOFT_LEFT);
        waitState(3, 3);
        // 8 four times reaches the fifth entry, which goes back to the main menu.
        press('8', 4);
        press('5');
        waitState(2, 3);
    }

    /** Runs right to the map's exit, breaking with 5 whatever rock stops the player. */
    static void runToExit() {
        runRight(new BooleanSupplier() {
            // Never done. runRight then stops when the map is left or after 1500 frames.
            public boolean getAsBoolean() {
                return false;
            }
        });
    }

    /** Runs right until done, or the map is left, breaking with 5 whatever rock stops him. */
    static void runRight(BooleanSupplier done) {
        Character p = GameWorld.player;
        hold('6');
        int last = p.x, still = 0;
        for (int i = 0; i < 1500 && GameScreen.currentState == 7 && !done.getAsBoolean(); i++) {
            frames(1);
            // Counts frames without moving. More than 8 in a row means something blocks him.
            still = p.x == last ? still + 1 : 0;
            last = p.x;
            if (still > 8) {
                release('6');
                press('5');
                // Waits until the blow is over (state 9) before running on.
                waitPlayer(9, 40);
                hold('6');
                still = 0;
            }
        }
        release('6');
    }

    /** From the main menu, loads save slot 0 (an empty slot starts a new game on map 0) into play. */
    static void loadFirstSlot() {
        choose(1);
        waitState(31, 5);
        press('5');
        // Play is state 7, or 44 when the saved map opens with the flight.
        for (int i = 0; i < 60 && GameScreen.currentState != 7 && GameScreen.currentState != 44; i++) {
            frames(1);
        }
    }

    /** Walks (keeps the direction key down) until the player's x passes the given x. */
    static void walkTo(int x) {
        // The direction is fixed at the start. The walk stops when x passes, or after 400 frames
        // even when blocked.
        int key = GameWorld.player.x < x ? '6' : '4';
        hold(key);
        for (int i = 0; i < 400 && (key == '6' ? GameWorld.player.x < x : GameWorld.player.x > x); i++) {
            frames(1);
        }
        release(key);
    }

    /**
     * Fights the enemy as a player would: pages through the dialogs its fight opens, walks up
     * to it, keeping clear of the map's exit at the right edge, turns to face it and attacks
     * with 5, until it is beaten.
     */
    static void fight(Character enemy, int max) {
        Character p = GameWorld.player;
        for (int i = 0; i < max && enemy.hp > 0; i++) {
            // Aims 30 px right of an enemy on his left, unless that point is within 60 px of the
            // right edge (24 px tiles). Otherwise it aims 30 px left of it. With 100 tiles (2400
            // px), an enemy at 2320 gives 2290.
            int side = enemy.x < p.x && enemy.x + 30 < TileMap.mapSize[0] * 24 - 60 ? 30 : -30;
            if (GameScreen.currentState == 10) {
                press('0');
            } else if (p.state != 9 || p.stopped) {
                frames(1);
            } else if (Math.abs(enemy.x - p.x) > 40 || p.x > TileMap.mapSize[0] * 24 - 60) {
                walkTo(enemy.x + side);
            } else if (p.flipped != enemy.x < p.x) {
                press(enemy.x < p.x ? '4' : '6');
            } else {
                press('5');
            }
        }
        if (enemy.hp > 0) {
            throw new AssertionError("the enemy outlasted the fight");
        }
    }

    /**
     * Writes save slot 0 as GameMenu.saveGame lays it out and loads it from the main menu: a
     * hero of the given level and experience at the start of the map, with the first
     * scenesDone scenes played, and gear as pairs {item id, tier}, each in the slot of its kind.
     */
    static void playFrom(int map, int scenesDone, boolean talked, boolean key, int level, int exp, int... gear)
            throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Seven header bytes, the last one the level.
        out.write(new byte[] {26, 12, 12, 12, 0, 0, (byte) level});
        // 19 scene flags, the first scenesDone of them set.
        for (int i = 0; i < 19; i++) {
            out.writeByte(i < scenesDone ? 1 : 0);
        }
        out.writeShort(0);
        out.writeInt(level);
        // 40 empty bag slots of 15 bytes each.
        out.write(new byte[40 * 15]);
        // Five equipment slots of 15 bytes. An item goes in slot id / 10, so 39 goes in slot 3.
        byte[][] equip = new byte[5][15];
        for (int i = 0; i < gear.length; i += 2) {
            // id, tier, 1, then zeros up to 15 bytes.
            equip[gear[i] / 10] = new byte[] {(byte) gear[i], (byte) gear[i + 1], 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        for (int i = 0; i < equip.length; i++) {
            out.write(equip[i]);
        }
        // Then the map, the experience, five zero ints, and the talked and key flags as ints.
        out.writeByte(map);
        out.writeInt(exp);
        for (int i = 0; i < 5; i++) {
            out.writeInt(0);
        }
        out.writeInt(talked ? 1 : 0);
        out.writeInt(key ? 1 : 0);
        byte[] data = bytes.toByteArray();
        // setRecord replaces record 1, which must already exist in the store.
        RecordStore store = RecordStore.openRecordStore("kbz", true);
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
        loadFirstSlot();
    }

    /** Covers the game with another screen, as an incoming call does; it stops painting. */
    static void hide() {
        // Another screen takes the display, as a call would. 100 ms lets the game stop painting.
        Display.getDisplay(GameMIDlet.instance).setCurrent(new Form("call"));
        pause(100);
    }

    static void hideAndShow() {
        hide();
        // Shows the game screen again, and two frames let it paint once more.
        Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.instance.screen);
        frames(2);
    }

    private static void sleep() {
        pause(2);
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
