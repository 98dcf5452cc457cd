import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows the GameScreen and drives it: all game logic runs inside
 * GameScreen.paint, so the frame loop only repaints, waits for the paint and sleeps out the
 * rest of frameDelay.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    /** milliseconds per frame */
    static int frameDelay = 80;
    /** 0: leaving from the more-games page, 1: from the exit page */
    static int exitMode = -1;
    static GameMIDlet instance;
    GameScreen screen;
    boolean running;

    protected void startApp() {
        if (screen == null) {
            instance = this;
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            running = true;
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            screen.repaint();
            screen.serviceRepaints();
            long rest = frameDelay - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static void setExitMode(int mode) {
        exitMode = mode;
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
