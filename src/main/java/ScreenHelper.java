import javax.microedition.lcdui.Graphics;

/**
 * The operator's pages: the first logo (state -3), the exit confirmation (70), the exit page
 * (71) and the more-games page (73). GameScreen.keyPressed handles the soft keys of 70, 71, 73.
 */
public final class ScreenHelper {
    /** Nothing to prepare: the pages use the game's own font and images. */
    static void setup(boolean flag) {
    }

    /** The logo (image 72), shown like the two splash screens that follow it. */
    static void drawLogo(Graphics g) {
        GameScreen.instance.drawSplash(g, -3);
    }

    static void handleLogoKey(int keyCode) {
        ImageManager.releaseImage(72);
        GameScreen.setState((byte) -2);
    }

    /** Left soft key cancels, right soft key goes on to the exit page. */
    static void drawExitConfirm(Graphics g) {
        drawPage(g, "是否退出游戏？", "否", "是");
    }

    /** Left soft key quits to more games, right soft key just quits. */
    static void drawExitPage(Graphics g) {
        drawPage(g, "是否访问更多游戏？", "是", "否");
    }

    /** Left soft key quits to more games, right soft key returns to the main menu. */
    static void drawMoreGames(Graphics g) {
        drawPage(g, "访问更多游戏将退出本游戏", "确定", "返回");
    }

    private static void drawPage(Graphics g, String text, String left, String right) {
        GameScreen.fillScreen(g, 0);
        DrawHelper.drawText((byte) 4, text, TileMap.scrollX + 120, TileMap.scrollY + 150,
                Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        GameScreen.instance.drawSoftKeys(left, right);
    }
}
