import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots GameMIDlet in MicroEmulator's headless host, once per test JVM, and plays it with key
 * presses sent through the host's display, as the phone's keypad would send them.
 */
final class Play {
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean booted;

    /** Starts the game (only the first call does) and speeds the frame loop up. */
    static void boot() {
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        }
        GameMIDlet.frameDelay = 10;
        frames(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    /** Waits until the game has painted n more frames. */
    static void frames(int n) {
        int start = GameScreen.animTick;
        long end = System.currentTimeMillis() + 20000;
        while (GameScreen.animTick - start < n) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game stopped painting in state " + GameScreen.currentState);
            }
            sleep();
        }
    }

    static void hold(int key) {
        display().keyPressed(key);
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

    /** Presses a key that should end the MIDlet, and waits for its frame loop to stop. */
    static void pressToQuit(int key) {
        GameMIDlet midlet = GameMIDlet.instance;
        display().keyPressed(key);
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
        while (GameScreen.menuIndex != entry) {
            press('6');
        }
    }

    /** Waits up to max frames for the given screen state; fails if it does not come. */
    static void waitState(int state, int max) {
        for (int i = 0; i < max && GameScreen.currentState != state; i++) {
            frames(1);
        }
        if (GameScreen.currentState != state) {
            throw new AssertionError("state " + GameScreen.currentState + " instead of " + state);
        }
    }

    /** From the start, skips the logos and the story by key, as a player may, to the main menu. */
    static void toMainMenu() {
        boot();
        while (GameScreen.currentState < 0) {
            press('0');
        }
        waitState(22, 40);
        frames(32);
        press('5');
        waitState(2, 60);
    }

    /** Covers the game with another screen, as an incoming call does; it stops painting. */
    static void hide() {
        Display.getDisplay(GameMIDlet.instance).setCurrent(new Form("call"));
        pause(100);
    }

    static void hideAndShow() {
        hide();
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
