/*
 * Runs the whole game on one full-screen Canvas as a state machine keyed by the byte currentState.
 * Each paint() call advances animTick and hands the frame to a routine for the current state. It
 * then draws everything queued in the ImageManager slots in layer order. keyPressed() switches on
 * the same state numbers to handle input. setState() is the normal way to change screens; it
 * zeroes stateTimer and menuIndex, which many screens reuse as frame counters, cursors or page
 * numbers. Startup, map changes (fade-out, loading, fade-in), dialog playback, the tutorial and a
 * side-scrolling flight section all chain through these states, with small helpers for wrapped
 * text, digits, panels, banners and a held-key bitmask.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton canvas: the constructor stores itself in instance and builds the shared GameWorld and
 * GameMenu, and nearly all state is static so static helpers such as setState, showMenu and
 * drawMenuItems can use it without a reference.
 */
public final class GameScreen extends Canvas {
    public static byte frameCounter = 0;

    /**
     * Logical screen size; the drawing code mostly repeats the literals 240 and 320 and their
     * halves 120 and 160 instead of naming these.
     */
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;

    protected static final Font smallFont = Font.getFont(0, 0, 8);

    /**
     * Directional, fire and soft-key codes as negative numbers; keyPressed, advanceTutorial and
     * keyToBit all match these exact values.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;

    /**
     * Digit, star and pound codes equal their character codes ('0' is 48), the same values as
     * Canvas.KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;

    /**
     * State ids for currentState. paint, keyPressed and every setState call use the bare numbers
     * rather than these names, so changing a value here means changing the matching case labels
     * and literals too; for example 7 is STATE_GAME, 15 STATE_FADE_OUT and 43 STATE_TUTORIAL.
     */
    protected static final byte STATE_LOGO = -3;
    protected static final byte STATE_SPLASH2 = -2;
    protected static final byte STATE_SPLASH1 = -1;
    protected static final byte STATE_SPLASH0 = 0;
    protected static final byte STATE_LOADING = 1;
    protected static final byte STATE_MAIN_MENU = 2;
    protected static final byte STATE_PAUSE_MENU = 3;
    protected static final byte STATE_SETTINGS = 4;
    protected static final byte STATE_HELP = 5;
    protected static final byte STATE_ABOUT = 6;
    protected static final byte STATE_GAME = 7;
    protected static final byte STATE_GAME_OVER_MENU = 8;
    protected static final byte STATE_INFO = 9;
    protected static final byte STATE_DIALOG = 10;
    protected static final byte STATE_FROZEN = 11;
    protected static final byte STATE_SCRIPT = 12;
    protected static final byte STATE_FADE_IN = 14;
    protected static final byte STATE_FADE_OUT = 15;
    protected static final byte STATE_RESTART = 16;
    protected static final byte STATE_INTRO = 17;
    protected static final byte STATE_ENDING = 18;
    protected static final byte STATE_LEVEL_CLEAR = 19;
    protected static final byte STATE_CONTINUE = 20;
    protected static final byte STATE_EXIT = 21;
    protected static final byte STATE_STORY = 22;
    protected static final byte STATE_STATUS = 23;
    protected static final byte STATE_ATTRIBUTES = 24;
    protected static final byte STATE_EQUIP = 25;
    protected static final byte STATE_BAG = 26;
    protected static final byte STATE_BAG_OVERLAY = 27;
    protected static final byte STATE_ITEM_DETAIL = 28;
    protected static final byte STATE_EQUIP_PANEL = 29;
    protected static final byte STATE_SAVE = 30;
    protected static final byte STATE_LOAD = 31;
    protected static final byte STATE_MENU_EXTRA = 32;
    protected static final byte STATE_MUSIC_PROMPT = 33;
    protected static final byte STATE_LOAD_RESOURCES = 34;
    protected static final byte STATE_TASKS = 35;
    protected static final byte STATE_TASK_TOGGLE = 36;
    protected static final byte STATE_SUBMENU = 37;
    protected static final byte STATE_OVERLAY = 38;
    protected static final byte STATE_SKILLS = 39;
    protected static final byte STATE_POPUP = 40;
    protected static final byte STATE_POPUP_EXTRA = 41;
    protected static final byte STATE_RADIAL_OPEN = 42;
    protected static final byte STATE_TUTORIAL = 43;
    protected static final byte STATE_FLIGHT = 44;
    protected static final byte STATE_BLANK = 45;
    protected static final byte STATE_EXIT_CONFIRM = 70;
    protected static final byte STATE_EXIT_PROMPT = 71;
    protected static final byte STATE_MORE_GAMES = 73;

    String[] itemCategories = {"属性", "装备", "物品", "任务", "存档"};
    String[] actionLabels = {"查看", "使用", "分解", "丢弃", "取消"};
    String[] tradeLabels = {"查看", "丢弃", "取消"};
    /**
     * Both start at the logo state -3. previousState is the return target for help, about,
     * settings, item detail, task toggle and the exit confirm, which all call
     * setState(previousState).
     */
    static byte currentState = -3;
    static byte previousState = -3;
    /**
     * Per-state counter that every setState zeroes. Animated screens use it as a frame count,
     * while the help, game-over, continue and task-toggle screens use it as their page or cursor.
     * Helpers called from a state's paint, such as drawMapName and drawScrollingBackground, read
     * and change this same value.
     */
    static int stateTimer = 0;
    /**
     * Cursor for the main and pause menus; because setState zeroes it, each menu opens on its
     * first entry.
     */
    static int menuIndex = 0;
    static boolean firstFrame = true;
    /**
     * Incremented once per paint; drives the arrow bobbing, the tutorial key blink and the
     * projectile spawn periods in flight.
     */
    public static int animTick = 0;
    public static boolean debugMode = false;
    public static boolean soundFlag = false;
    /**
     * Shared world and menu objects created in the constructor; static so that static helpers like
     * drawMenuItems can read gameData.pauseTimer.
     */
    static GameWorld gameData;
    static GameScreen instance;
    boolean isEmulator;
    static GameMenu menuManager;
    String[] mainMenuItems = {"新游戏", "读取存档", "更多游戏", "帮助", "关于", "退出"};
    /**
     * True from startNewGame until the tutorial's exit; while it is set, setState turns every
     * request for state 7 into 43 and the loading state hands off to 43.
     */
    static boolean newGameStarted = false;
    String[] pauseMenuItems = {"返回游戏", "返回菜单", "帮助", "关于", "退出"};
    protected static final byte STATE_PAUSED = 50;
    int menuX;
    int menuY;
    String[] currentDialog;
    int dialogPage;
    boolean endingFlag;
    static int extraTicks = 0;
    /**
     * Parallel jagged arrays filled by loadDialogs: record i holds one speaker byte and one text
     * for each of its lines. dialogIndex picks the record and lineIndex the line. The speaker byte
     * indexes speakerNames and is also passed to drawDialogIcon as the portrait id.
     */
    byte[][] dialogSpeakers;
    String[][] dialogTexts;
    /**
     * Indexed by the speaker byte of a dialog line; entry 0 gets no portrait because
     * drawDialogIcon returns at once for id 0.
     */
    public static final String[] speakerNames = {"(旁白)", "南宫诀", "天兵", "神秘人", "恶鬼", "小桃", "仙女", "梦魇", "鬼妖皇",
            "二郎神", "F3", "F4", "道童", "棋牌乐", "吴承恩", "镇长", "柳叶姑娘", "周猩猩", "神秘人", "居委会大妈", "饭店老板", "阿你爸爸",
            "布尔玛", "道长果子李", "人生果树", "观音", "玉帝", "王母", "嫦娥", "弥勒佛", "老张", "玉兔", "领头妖怪"};
    /**
     * Used as the character count per line when drawStory wraps its text.
     */
    static final int maxLines = 9;
    static final int visibleLines = 2;
    /**
     * First wrapped row shown in the dialog box; textScrolling is true while a 4-frame,
     * 5-px-per-frame slide to the next row runs.
     */
    static int textScrollRow;
    static byte dialogIndex;
    static byte lineIndex;
    boolean textScrolling;
    static final byte lineStep = 1;
    /**
     * dialogRequested is raised by keyPressed on the main menu and consumed by drawStartupScene on
     * the next paint, which acts on menuIndex and lowers it.
     */
    static boolean dialogDone;
    static boolean dialogRequested;
    byte tileSize;
    byte tileRows;
    byte scrollSpeed;
    int tilesAcross;
    int visibleColumns;
    int[] columnOffsets;
    int drawOffset;
    private static final String[] aboutLines = {"关于", "示例游戏", "工作室", "电话：00000000", "邮箱：support",
            "@mail.example"};
    /**
     * Page count that drawHelpPage recomputes on every draw; the help key handler reads it, so it
     * holds the right value only after the help screen has painted once.
     */
    private int helpPages;
    /**
     * Fifteen lines at eight per page make two help pages.
     */
    static final String[] helpTexts = {"按键控制", "数字1,3键斜跳", "中间键攻击", "数字5键攻击", "数字8键下蹲", "数字7,9键放技能",
            "0号键放必杀", "方向左,右键左右移动", "数字4,6键左右移动", "数字2键垂直跳跃", "空中按5键:空中攻击", "跑步时按5键:跑动攻击",
            "下蹲时按5键:滑铲", "在系统菜单可以选择", "装备和人物技能"};
    int selectedSlot;
    boolean bannerActive;
    boolean soundOn;
    /**
     * State interrupted by hideNotify; the paused flag keeps a second hideNotify from overwriting
     * it with the pause state 50.
     */
    byte savedState;
    boolean movedLeft;
    boolean movedRight;
    int lastKey;
    /**
     * -1 while no key is held; otherwise one of DIR_LEFT to DIR_DOWN, set by keys in the flight
     * state and reset by any key release. moveCursor reads it on every flight frame.
     */
    byte moveDirection;
    boolean paused;
    public static final byte DIR_LEFT = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_UP = 2;
    public static final byte DIR_DOWN = 3;
    int[] panelColors;
    public static final byte typeNone = 0;
    public static final byte typeNormal = 1;
    public static final byte typeOther = 2;
    public static final byte typeChest = 30;
    public static final byte typeTreasure = 30;
    public static final byte typeWind = 31;
    public static final byte typeLamp = 32;
    public static final byte typeKey = 33;
    public static final byte typeSun = 34;
    public static final byte typeGem = 35;
    public static final byte typeHeart = 36;
    public static final byte typeRain = 37;
    public static final byte typeCloud = 38;
    public static final byte typeAura = 39;
    public static final byte typeCharm = 40;
    public static final byte typeBell = 41;
    public static final byte typeSpear = 42;
    public static final byte typeAxe = 43;
    public static final byte typeHidden = 44;
    public static final byte typeHelm = 45;
    public static final byte typeBox = 46;
    public static final byte typeBow = 47;
    public static final byte typeOrb = 48;
    public static final byte typeGear = 49;
    public static final byte typeShield = 50;
    public static final byte typeSnow = 51;
    public static final byte typeLeaf = 52;
    public static final byte typeBoots = 53;
    public static final byte typeScroll = 54;
    public static final byte typeFruit = 55;
    public static final byte typeRing = 56;
    public static final byte typeBook = 57;
    public static final byte typeDust = 58;
    public static final byte typeSand = 59;
    public static final byte typeFlame = 60;
    public static final byte typeMud = 61;
    boolean titleVisible;
    /**
     * menuType is the state showMenu switches to once its popup expires; menuItems are the strings
     * the popup draws.
     */
    static byte menuType;
    static String[] menuItems;
    int detailIndex;
    int extraValue;
    byte[] sceneBytes;
    /**
     * Indexed by GameWorld.mapIndex when drawMapName shows its banner; the 25 names cover indices
     * 0 to 24.
     */
    static String[] mapNames = {"桃源村", "桃源村郊西部", "桃源村郊中部", "桃源村郊东部", "桃源村东口", "天界之路", "天界入口", "天界之门",
            "天界西部", "天界中部", "蟠桃园", "幻境入口", "幻境之地", "幻境深处", "幻境幽谷", "幻境出口", "幻之桃源", "幻之天界", "幻境深渊",
            "镇魂殿入口", "镇魂殿底层", "镇魂殿中部", "镇魂殿回廊", "镇魂殿上层", "镇魂殿之巅"};
    boolean showMapName;
    int extraTimer;
    short[][] clipData;
    short[][] frameData;
    /**
     * Bitmask of held keys, one bit per code as given by keyToBit.
     */
    static int keyBits;
    int extraCounter;
    /**
     * Runs from 0 to 11. advanceTutorial moves it from 0 to 10 on key presses. drawTutorial moves
     * it from 10 to 11 once the hotkey condition holds. Step 11 ends the tutorial when the player
     * walks off the right end.
     */
    static int tutorialStep;
    /**
     * Entry tutorialStep - 1 is shown for steps 1 to 9.
     */
    String[] tutorialHints;
    /**
     * Flight section state. backgroundX is the scroll offset of the repeating background. playerX
     * and playerY are the ship's position. inFlight tells the loading state to enter flight
     * instead of the fade-in.
     */
    int backgroundX;
    int playerX;
    int playerY;
    int flightMap;
    boolean inFlight;
    byte projectileFrame;
    /**
     * Each set is an array of {x, y} pairs; spawnProjectiles replaces a whole set on its own
     * period, dropping any projectile still in it.
     */
    int[][] projectilesA;
    int[][] projectilesB;
    int[][] projectilesC;
    /**
     * Name and description per task id, read by wrapTaskText; the completion status comes from
     * TaskData.taskRows instead.
     */
    String[][] taskInfo = {{"击退妖怪", "桃源村东口有妖怪拦路，击退它。"}};

    /**
     * Sets layout and flight defaults, switches the canvas to full screen and publishes this as
     * instance. It then creates the world and, from it, the menu, so the world must exist before
     * GameMenu is built.
     */
    public GameScreen() {
        // Menu origin follows the tile map's scroll; paint recomputes both values every frame.
        this.menuX = TileMap.scrollX + 32;
        this.menuY = TileMap.scrollY + 50;
        this.currentDialog = null;
        this.dialogPage = 0;
        this.tileSize = 8;
        this.tileRows = 1;
        this.scrollSpeed = 3;
        this.tilesAcross = 240 / this.tileSize;
        this.visibleColumns = 320 / this.tilesAcross + 1;
        this.columnOffsets = new int[this.visibleColumns];
        this.drawOffset = this.visibleColumns * this.tileRows + this.tilesAcross / 2 + 2;
        this.selectedSlot = 0;
        this.lastKey = 0;
        this.moveDirection = -1;
        this.panelColors = new int[]{0, 5998060, 33126, 10944521};
        this.titleVisible = true;
        this.clipData = null;
        this.frameData = null;
        this.tutorialHints = new String[]{"按4,6键左右移动", "按2键跳跃", "跳起后按5键攻击", "按8键下蹲", "蹲下后按五键滑铲", "按5键攻击", "按7键释放技能1",
                "按9键释放技能2", "按0键释放大招"};
        this.backgroundX = 0;
        this.playerX = 0;
        this.playerY = 0;
        this.flightMap = 0;
        this.inFlight = false;
        this.projectileFrame = 0;
        this.projectilesA = null;
        this.projectilesB = null;
        this.projectilesC = null;
        setFullScreenMode(true);
        instance = this;
        gameData = new GameWorld();
        menuManager = new GameMenu(gameData);
        this.isEmulator = false;
        if (System.getProperty("platform") == "null") {
            this.isEmulator = true;
        }
        ScreenHelper.setup(false);
        loadTextResource("num.txt");
    }

    /**
     * Central screen switch. It zeroes stateTimer and menuIndex so the next screen starts its
     * counter and cursor at 0. It records the outgoing state in previousState, except when leaving
     * the overlays 27, 29 or 38, so a screen opened from an overlay returns to the screen under
     * that overlay.
     */
    public static void setState(byte nextState) {
        stateTimer = 0;
        menuIndex = 0;
        if (currentState != 27 && currentState != 29 && currentState != 38) {
            previousState = currentState;
        }
        // During the tutorial any request for the game state becomes the tutorial state, so code
        // that resumes play after a fade, dialog or menu keeps the tutorial running.
        if (newGameStarted && nextState == 7) {
            nextState = 43;
        }
        currentState = nextState;
        // Entering the status screen, the main menu or the game resets every GameMenu cursor
        // except index 8, which keeps its position.
        if (nextState == 23 || nextState == 2 || nextState == 7) {
            for (int i = 0; i < GameMenu.menuCursors.length; i++) {
                if (i != 8) {
                    GameMenu.menuCursors[i] = 0;
                }
            }
        }
    }

    private void dialogTick() {
        DrawHelper.drawImage(82, TileMap.scrollX, TileMap.scrollY, 20, (byte) 0, 0);
    }

    /**
     * Main menu frame: draws image 82 and the label for menuIndex with bouncing arrows. When a key
     * press has raised dialogRequested, it runs the chosen entry here in paint rather than in
     * keyPressed.
     */
    public void drawStartupScene(Graphics g) {
        endingFlag = false;
        fillScreen(g, 0);
        // Row of sprite strip 69 for each of the six entries; menuIndex 0 to 5 picks one, so a
        // seventh menu entry also needs a row here.
        byte cursorPositionsX[] = {0, 1, 7, 2, 3, 5};
        dialogTick();
        drawActionButton(120, 305, cursorPositionsX[menuIndex], 10);
        if (dialogRequested) {
            switch (menuIndex) {
                case 0:
                    resetGameData();
                    startNewGame();
                    break;
                // Reads save slots 0 to 3 before the load screen opens so that screen can list
                // them.
                case 1:
                    menuManager.loadGame(0, false);
                    menuManager.loadGame(1, false);
                    menuManager.loadGame(2, false);
                    menuManager.loadGame(3, false);
                    setState((byte) 31);
                    break;
                case 2:
                    setState((byte) 73);
                    break;
                case 3:
                    setState((byte) 5);
                    break;
                case 4:
                    setState((byte) 6);
                    break;
                case 5:
                    setState((byte) 70);
                    break;
                default:
                    break;
            }
            // Lowering dialogRequested makes the chosen action run once per key press, not on
            // every following frame.
            menuIndex = 0;
            dialogRequested = false;
        }
    }

    /**
     * Draws plate image 67 and two arrows from image 2, the right one mirrored with transform 1,
     * each pushed outward by 0, 1, 2, 1, 0 px as animTick cycles. It then draws the 63×16 label
     * from row centerIndex of strip 69.
     */
    public void drawActionButton(int x, int y, int centerIndex, int alpha) {
        DrawHelper.drawImage(67, x, y - 3, 33, (byte) 0, alpha);
        byte offset1[] = {0, 1, 2, 1, 0};
        DrawHelper.drawRegion(2, (x - 36) - offset1[animTick % 5], y - 11, 0, 0, 13, 13, 40, (byte) 0, 20);
        DrawHelper.drawRegion(2, x + 36 + offset1[animTick % 5], y - 11, 0, 0, 13, 13, 36, (byte) 1, 20);
        DrawHelper.drawRegion(69, x, y - 10, 0, centerIndex * 16, 63, 16, 33, (byte) 0, alpha);
    }

    /**
     * Pause menu: five labels from strip 69 spaced 22 px apart, with arrows on both sides of the
     * menuIndex row. keyPressed for state 3 maps menuIndex 0 to 4 onto resume, help, about, the
     * thanks screen and the main menu.
     */
    private void drawMenuList(Graphics g, int x, int y) {
        DrawHelper.drawImage(4, x, y, 20, (byte) 0, 10);
        byte centerIndexs[] = {1, 2, 3, 5, 6};
        for (int i = 0; i < centerIndexs.length; i++) {
            DrawHelper.drawRegion(69, x + 44, (y + 8) + i * 22, 0, centerIndexs[i] * 16, 63, 16, 17, (byte) 0, 11);
        }

        DrawHelper.drawRegion(2, (x - 2), (y + 9) + menuIndex * 22, 0, 0, 13, 13, 20, (byte) 0, 11);
        DrawHelper.drawRegion(2, (x + 78), (y + 9) + menuIndex * 22, 0, 0, 13, 13, 20, (byte) 1, 11);
    }

    /**
     * Fills a 240×320 rectangle at the graphics origin with one colour.
     */
    public static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Credits start at y 320 and rise 5 px per frame. They are clamped at -20 so the block stops
     * there; frame 10 puts the first line at 270. Once the counter passes 100 the main menu opens.
     */
    private void scrollCredits() {
        stateTimer++;
        int startTextPositionY = 320 - (stateTimer * 5);
        if (startTextPositionY < (-20)) {
            startTextPositionY = -20;
        }
        if (stateTimer <= 100) {
            String credits[] = {"就这样南宫诀和小桃离开了镇魂殿，", "在仙女的帮助下，", "小桃重新获得了身躯，", "之后两人回到了桃源村.", "从此过上了幸福的生活……", "     ",
                    "     ", "     ", "     ", "     ", "     ", "     ", "恭喜通关"};
            for (int i = 0; i < credits.length; i++) {
                DrawHelper.drawText((byte) 4, credits[i], 120, startTextPositionY + i * 20, 33, 16777215, 0);
            }
            return;
        }
        setState((byte) 2);
    }

    /**
     * Shows this state's splash image for 19 frames, then fakes a KEY_0 press so keyPressed makes
     * the usual move: -2 goes to -1, and -1 goes to resource loading 34.
     */
    void drawSplash(Graphics g, int state) {
        fillScreen(g, 16777215);
        Image splashImages = null;
        switch (state) {
            case -3:
                splashImages = ImageManager.getImage(72);
                break;
            case -2:
                splashImages = ImageManager.getImage(107);
                break;
            case -1:
                fillScreen(g, 0);
                splashImages = ImageManager.getImage(19);
                break;
            default:
                break;
        }
        if (++stateTimer < 20) {
            g.drawImage(splashImages, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            keyPressed(KEY_0);
        }
    }

    /**
     * Frame driver. The per-state work queues sprites into the ImageManager slots, and
     * flushDrawQueue draws them by layer at the end. Anything a state draws straight through
     * Graphics, such as fillScreen or drawString, therefore lies under the queued sprites. The
     * dialog box is drawn after the flush so it covers the scene.
     */
    protected void paint(Graphics graphics) {
        animTick++;
        graphics.setFont(smallFont);
        this.menuX = TileMap.scrollX + 32;
        this.menuY = TileMap.scrollY + 50;
        switch (currentState) {
            case -3:
                ScreenHelper.drawLogo(graphics);
                break;

            case -2:
                drawSplash(graphics, -2);
                break;

            case -1:
                drawSplash(graphics, -1);
                break;

            case 0:
                drawSplash(graphics, 0);
                break;

            case 1:
                drawLoading(graphics);
                break;

            case 2:
                TileMap.setScroll(0, 0);
                // Set here as well as in setState because resuming from the pause screen writes
                // currentState without setState; help, about and exit confirm then still return to
                // the menu.
                previousState = 2;
                fillScreen(graphics, 0);
                drawStartupScene(graphics);
                // The menu rewinds firstFrame and dialogPage on every frame, so a game started
                // from here begins with fresh values.
                firstFrame = true;
                dialogPage = 0;
                break;

            case 3:
                previousState = 3;
                fillScreen(graphics, 0);
                drawMenuList(graphics, TileMap.scrollX + 120 - 44, this.menuY);
                break;

            case 4:
                fillScreen(graphics, 0);
                drawSettings(graphics, this.menuX, this.menuY);
                break;

            case 5:
                fillScreen(graphics, 0);
                drawHelpPage(graphics, this.menuX, this.menuY);
                break;

            case 6:
                fillScreen(graphics, 0);
                drawAboutScreen(graphics, this.menuX, this.menuY);
                break;

            case 7:
                // Same reason as the main menu: keeps previousState on the game for screens opened
                // from it after a resume.
                previousState = 7;
                gameData.update();
                gameData.render(graphics, true);
                // The map banner is held back while a world script runs.
                if (!gameData.scriptRunning) {
                    drawMapName(TileMap.scrollX, TileMap.scrollY, GameWorld.mapIndex);
                }
                break;

            case 10:
                // During a dialog only the player ticks; the world is rendered without update, so
                // enemies and scripts wait until endDialog returns to state 7.
                GameWorld.player.tick();
                gameData.render(graphics, true);
                break;

            case 11:
                gameData.render(graphics, false);
                break;

            case 12:
                gameData.update();
                gameData.render(graphics, true);
                break;

            case 14:
                gameData.update();
                // Until script 0 is marked done, the player is held in state 9 while the fade-in
                // plays.
                if (gameData.scriptDone[0] == 0) {
                    GameWorld.player.setState((byte) 9);
                }
                gameData.render(graphics, true);
                drawRadialClose(graphics);
                break;

            case 15:
                drawEnterGame(graphics);
                break;

            case 16:
                skipScene(graphics);
                break;

            case 17:
                drawIntroSequence(graphics);
                break;

            case 18:
                fillScreen(graphics, 0);
                scrollCredits();
                break;

            case 19:
                gameData.update();
                gameData.render(graphics, true);
                tickIntro();
                break;

            case 20:
                fillScreen(graphics, 0);
                drawContinuePrompt(graphics);
                break;

            case 21:
                fillScreen(graphics, 0);
                drawThanks(graphics);
                break;

            case 22:
                drawStory(graphics);
                break;

            case 23:
                fillScreen(graphics, 0);
                menuManager.drawStatusPanel(TileMap.scrollX + 120 - 44, this.menuY);
                drawSoftKeys("", "返回");
                break;

            case 24:
                fillScreen(graphics, 0);
                menuManager.drawStatusScreen(this.menuX, this.menuY);
                drawSoftKeys("", "返回");
                break;

            case 25:
                fillScreen(graphics, 0);
                menuManager.drawEquipScreen(this.menuX, this.menuY);
                drawSoftKeys("装备", "返回");
                break;

            case 26:
                fillScreen(graphics, 0);
                menuManager.drawBagPanel(this.menuX, this.menuY);
                drawSoftKeys("", "返回");
                break;

            case 27:
                menuManager.drawBagPanel(this.menuX, this.menuY);
                break;

            case 28:
                menuManager.drawItemDetail(this.menuX, this.menuY, detailIndex);
                break;

            case 29:
                menuManager.drawEquipPanel(this.menuX + 46, this.menuY + 40, true);
                break;

            case 30:
            case 31:
                fillScreen(graphics, 0);
                menuManager.drawSaveScreen(this.menuX, this.menuY, 100);
                drawSoftKeys(currentState == 30 ? "存档" : "读档", "返回");
                break;

            case 33:
                drawMusicPrompt(graphics);
                break;

            case 34:
                drawLoadRole(graphics);
                break;

            case 35: {
                fillScreen(graphics, 0);
                // The list starts at the first task whose status is not 4, the value wrapTaskText
                // shows as completed; if every task is completed it starts at 0.
                int startTaskId = 0;
                for (int i = 0; i < TaskData.taskRows.length; i++) {
                    if (TaskData.taskRows[i][0] != 4) {
                        startTaskId = i;
                        break;
                    }
                }
                menuManager.drawTaskList(this.menuX, this.menuY, startTaskId);
                drawSoftKeys("", "返回");
                break;
            }

            case 39:
                menuManager.drawSettings(this.menuX, this.menuY);
                // Paints black over everything outside the 176×204 area at the menu origin.
                drawBlackBars(this.menuX, this.menuY, 176, 204);
                drawSoftKeys("", "返回");
                break;

            case 40:
                drawMenuPopup(this.menuX, this.menuY + 50);
                break;

            case 42:
                drawRadialOpen(graphics);
                break;

            case 43:
                drawTutorial(graphics);
                break;

            case 44:
                graphics.translate(0, 0);
                // Flight frame: a dead player starts the fade-out. The banner and HUD draw at the
                // origin, and then the scrolling background advances the ship and the projectiles.
                // The player's cooldown drops by one each frame.
                if (GameWorld.player.hp <= 0) {
                    setState((byte) 15);
                }
                drawMapName(TileMap.scrollX, TileMap.scrollY, GameWorld.mapIndex);
                TileMap.setScroll(0, 0);
                gameData.drawHud(graphics, TileMap.scrollX, TileMap.scrollY);
                drawScrollingBackground(600, GameWorld.mapIndex);
                if (GameWorld.player.cooldown > 0) {
                    GameWorld.player.cooldown--;
                }
                break;

            case 45:
                fillScreen(graphics, 0);
                break;

            case 50:
                fillScreen(graphics, 0);
                // Pause screen; any key in state 50 resumes the saved state.
                DrawHelper.drawText((byte) 4, "暂   停", TileMap.scrollX + 120,
                        TileMap.scrollY + 160 - 10, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
                DrawHelper.drawText((byte) 4, "按任意键继续", TileMap.scrollX + 120,
                        TileMap.scrollY + 160 + 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
                break;

            case 70:
                ScreenHelper.drawExitConfirm(graphics);
                break;

            case 71:
                ScreenHelper.drawExitPage(graphics);
                break;

            case 73:
                ScreenHelper.drawMoreGames(graphics);
                break;

            default:
                break;
        }
        // Drawn after the state's own work so that all sprites queued this frame appear in layer
        // order.
        flushDrawQueue(graphics);
        if (currentState == 10) {
            drawDialogBox(graphics, 0, 0);
        }
    }

    /**
     * The cursor row is stateTimer: 0 sits beside the first answer at y 80, 1 beside the second at
     * y 100.
     */
    public void drawContinuePrompt(Graphics graphics) {
        int centerCamera = 120 + TileMap.scrollX;
        int centerCamera1 = 50 + TileMap.scrollY;

        ImageManager.drawText(graphics, "是否继续游戏", centerCamera, centerCamera1, 17, 16777215);
        ImageManager.drawText(graphics, "是", 120 + TileMap.scrollX, 80 + TileMap.scrollY, 17, 16777215);
        ImageManager.drawText(graphics, "否", 120 + TileMap.scrollX, 100 + TileMap.scrollY, 17, 16777215);
        DrawHelper.drawImage(2, 50 + TileMap.scrollX, 80 + 20 * stateTimer + TileMap.scrollY, 20, (byte) 1, 10);
    }

    /**
     * Level-clear step: a player in state 9 or 21 is put in state 21 with flipped false on every
     * frame. On frame 20 the fade-out starts, and it then loads gameData.nextMap.
     */
    public void tickIntro() {
        if ((GameWorld.player.state == 21) || (GameWorld.player.state == 9)) {
            GameWorld.player.flipped = false;
            GameWorld.player.setState((byte) 21);
        }
        if (++stateTimer == 20) {
            System.out.println("pass");
            setState((byte) 15);
        }
    }

    /**
     * The restart state forwards to the game state on its first frame.
     */
    private void skipScene(Graphics graphics) {
        setState((byte) 7);
    }

    /**
     * Shows the ending or opening text, wrapped at 9 characters, moving up 4 px per frame from y
     * 310. The black band over y 290 to 320 is drawn after the text, so each line shows only once
     * it rises above 290. After 100 frames the intro sequence 17 runs; keyPressed can skip once 30
     * frames have passed.
     */
    public void drawStory(Graphics graphics) {
        fillScreen(graphics, 0);
        graphics.setColor(16771679);
        String storyText;
        if (endingFlag) {
            storyText = "红颜如月有圆缺，君名逍遥莫悲切，昨日总总心深种，他夜梦里现芳踪.";
        } else {
            storyText = "蚩尤被打败以后，世界又恢复了平静。就这样过去了两年，由于小桃的离去，桃源村失去了支撑的力量，地形也因此发生了巨大的变化。在这两年中诀是在悲痛中度过的，但是他从来没有放弃希望，因为直觉告诉他小桃还没有死……";
        }
        Vector storyLines = wrapText(storyText, maxLines);
        int storyPositionY = 310 - stateTimer * 4;
        for (int i = 0; i < storyLines.size(); i++) {
            graphics.drawString((String) storyLines.elementAt(i), 120, storyPositionY + (i * 20),
                    Graphics.TOP | Graphics.HCENTER);
        }
        stateTimer++;
        if (stateTimer > 100) {
            setState((byte) 17);
        }
        graphics.setColor(0);
        graphics.fillRect(0, 290, 240, 30);
    }

    /**
     * The left label is anchored at the bottom-left and the right one at the bottom-right, 5 px in
     * from the sides and 1 px above the bottom edge, both shifted by the scroll. Passing the
     * literal "" skips that side.
     */
    public void drawSoftKeys(String left, String right) {
        if (left != "") {
            DrawHelper.drawText((byte) 4, left, TileMap.scrollX + 5, TileMap.scrollY + 320 - 1, 36, 16771679, 50);
        }
        if (right != "") {
            DrawHelper.drawText((byte) 4, right, TileMap.scrollX + 240 - 5, TileMap.scrollY + 320 - 1, 40, 16771679, 50);
        }
    }

    /**
     * Loading for a map change. It hands stateTimer (0 to 10) to gameData.handleCommand each frame
     * so the world can load in steps, and fills the bar by stateTimer*301/9 px, full at 9. On
     * frame 11 it picks the next state: the tutorial for a new game, flight when inFlight is set,
     * otherwise the fade-in 14.
     */
    public void drawLoading(Graphics graphics) {
        fillScreen(graphics, 0);
        gameData.handleCommand(stateTimer);
        if (gameData.scriptDone[0] == 0) {
            GameWorld.player.setState((byte) 9);
        }
        int barX = TileMap.scrollX + 120 - 32;
        DrawHelper.drawRegion(66, barX, 320 + TileMap.scrollY - 301, 66, 0, 65, 301, 20, (byte) 0, 20);
        int fillX = TileMap.scrollX + 120 - 32;
        DrawHelper.drawRegion(66, fillX, 320 + TileMap.scrollY - 301, 0, 0, 65, stateTimer * 301 / 9, 20, (byte) 0, 20);
        if (++stateTimer >= 11) {
            showMapName = true;
            if (newGameStarted) {
                setState((byte) 43);
            } else {
                // The flight section needs a clean sprite cache and fresh projectile sets. The
                // player starts at (15,160), and flightMap keeps the map that was loaded.
                if (inFlight) {
                    ImageManager.releaseAllImages();
                    this.projectileFrame = 0;
                    this.projectilesA = null;
                    this.projectilesB = null;
                    this.projectilesC = null;
                    this.playerX = 15;
                    this.playerY = 160;
                    this.flightMap = GameWorld.mapIndex;
                    setState((byte) 44);
                    return;
                }
                setState((byte) 14);
            }
            backgroundMusic();
        }
    }

    /**
     * direction 0 to 3 picks a base rectangle from rows 4 to 6 through keyMap; directions 0 and 2
     * share row 4. buttonType 0 to 3 picks the overlay from rows 0 to 3, drawn 22 px higher (21 px
     * when direction is above 0) with a small x shift per type. Each row holds {srcX, srcY, w, h}
     * in image 66.
     */
    public void drawDirectionButton(int x, int y, int direction, int buttonType) {
        final byte keyMap[] = {0, 1, 0, 2};
        final byte buttonData[][] =
                {
                        {0, 0, 23, 24},
                        {23, 5, 19, 19},
                        {42, 8, 23, 16},
                        {65, 3, 20, 21},
                        {0, 24, 28, 25},
                        {28, 25, 28, 24},
                        {56, 25, 28, 24},
                };
        DrawHelper.drawRegionBytes(66, x, y, buttonData[4
                + keyMap[direction]], 36, (byte) 0, 50);
        switch (buttonType) {
            case 0:
                DrawHelper.drawRegionBytes(66, (x + (direction == 1 ? 2 : 2)), (y - 22)
                        + (direction > 0 ? 1 : 0), buttonData[buttonType], 36, (byte) 0, 50);
                break;
            case 1:
                DrawHelper.drawRegionBytes(66, (x + (direction == 1 ? 5 : 5)),
                        (y - 22) + (direction > 0 ? 1 : 0), buttonData[1], 36, (byte) 0, 50);
                break;
            case 2:
                DrawHelper.drawRegionBytes(66, (x + (direction == 1 ? 3 : 3)),
                        (y - 22) + (direction > 0 ? 1 : 0), buttonData[2], 36, (byte) 0, 50);
                break;
            case 3:
                DrawHelper.drawRegionBytes(66, x + 4, (y - 22) + (direction > 0 ? 1 : 0),
                        buttonData[3], 36, (byte) 0, 50);
                break;
            default:
                break;
        }
    }

    public void drawIcon(Graphics graphics, int posX, int posY) {
        DrawHelper.drawImage(14, posX, posY, 36, (byte) 0, 50);
    }

    public void updateLayout(int x, int y, int letterWidth, int w) {
    }

    /**
     * Reads /dat/dialog.dat: a short record count, then for each record a count byte decoded by
     * DrawHelper.readCount, then for each line a speaker byte, a short byte length and that many
     * UTF-8 bytes. Any exception is logged. A missing resource leaves both arrays null; a failure
     * part way leaves the records after it null.
     */
    public void loadDialogs() {
        InputStream is =
                getClass().getResourceAsStream("/dat/dialog.dat");
        DataInputStream dis = new DataInputStream(is);
        dialogSpeakers = null;
        dialogTexts = null;
        try {
            short nRecords = dis.readShort();
            dialogSpeakers = new byte[nRecords][];
            dialogTexts = (new String[nRecords][]);
            int i = 0;
            do {
                if (i >= nRecords) {
                    dis.close();
                    break;
                }
                byte lines[] =
                        new byte[DrawHelper.readCount(dis.readByte())];
                dialogSpeakers[i] = lines;
                String texts[] = new String[lines.length];
                dialogTexts[i] = texts;
                for (int j = 0; j < lines.length; j++) {
                    lines[j] = dis.readByte();
                    byte buf[] = new byte[dis.readShort()];
                    dis.readFully(buf);
                    texts[j] = new String(buf, "UTF-8");
                }
                i++;
            } while (true);
        } catch (Exception exception) {
            System.out.println("readDialog");
            exception.printStackTrace();
        }
    }

    /**
     * Cuts text into pieces of maxChars characters, with the last piece holding the rest; it
     * counts characters, not pixels. A 20-character string at 9 gives pieces of 9, 9 and 2, and an
     * empty string gives an empty Vector. maxChars must be positive for the text to get shorter
     * each pass.
     */
    public static Vector wrapText(String text, int maxChars) {
        Vector vector = new Vector();
        while (!text.equals("")) {
            if (text.length() > maxChars) {
                vector.addElement(text.substring(0, maxChars));
                text = text.substring(maxChars);
            } else {
                vector.addElement(text);
                text = "";
            }
        }
        return vector;
    }

    /**
     * Task taskId for the task screen: its name, then the description and the status under their
     * headings, each wrapped at width characters.
     */
    public Vector wrapTaskText(int taskId, int width) {
        Vector lines = wrapText(taskInfo[taskId][0], width);
        lines.addElement("任务描述:");
        Vector text = wrapText(taskInfo[taskId][1], width);
        for (int i = 0; i < text.size(); i++) {
            lines.addElement(text.elementAt(i));
        }
        lines.addElement("任务完成情况:");
        // Status 4 reads as completed, the same test the task screen uses to skip finished tasks.
        lines.addElement(TaskData.taskRows[taskId][0] == 4 ? "已完成" : "未完成");
        return lines;
    }

    /**
     * Speaker id 0 draws nothing, and id 1 draws rectangle 0 of image 108 at x, y. Other ids reach
     * the default branch and draw nothing. icons holds {srcX, srcY, w, h} per id, starting at id
     * 1.
     */
    public void drawDialogIcon(Graphics graphics, int x, int y, int iconId) {
        if (iconId == 0) {
            return;
        }
        final int icons[][] = {
                {
                        0, 8, 59, 69
                },
                {
                        68, 6, 57, 71
                },
                {
                        128, 0, 75, 77
                },
                {
                        0, 79, 57, 75
                },
                {
                        61, 87, 71, 67
                },
                {
                        137, 92, 76, 62
                }
        };
        switch (iconId) {
            case 1:
                ImageManager.drawImageRegion(graphics, 108, x, y, icons[iconId - 1][0], icons[iconId - 1][1], icons[iconId - 1][2], icons[iconId - 1][3], 36, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Draws a bar from image 14 centred at x+120, 176*percentage/8 px wide, with a 6-px end piece
     * at each side. percentage counts eighths: 8 gives 176 px, and 4 gives 88 px with the ends at
     * ±44.
     */
    public void drawSlider(Graphics g, int percentage, int x, int y) {
        ImageManager.drawImageRegion(g, 14, (x + 120), y, 6, 0, (176 * percentage) / 8, 54, 33, 0);
        ImageManager.drawImageRegion(g, 14, (x + 120) - (176 * percentage) / 16, y, 0, 0, 6, 54, 40, 0);
        ImageManager.drawImageRegion(g, 14, (x + 120) + (176 * percentage) / 16, y, 234, 0, 6, 54, 36, 0);
    }

    /**
     * Draws the speaker portrait and the dialog box for line lineIndex of record dialogIndex, then
     * the text rows starting at textScrollRow. It also advances the dialog: a key press starts a
     * slide, and when the slide finishes it moves to the next row, the next line or, past the
     * record's last line, endDialog. Called by paint after the draw queue has been flushed.
     */
    public void drawDialogBox(Graphics graphics, int x, int y) {
        drawDialogIcon(graphics, x, (y + 320) - 59, dialogSpeakers[dialogIndex][lineIndex]);
        graphics.drawImage(ImageManager.getImage(14), x, (y + 320), 36);
        graphics.setColor(16771679);
        graphics.setFont(smallFont);
        // The speaker name, a colon and the line are wrapped at 10 characters; the box shows two
        // rows of the result.
        Vector dialogLines = wrapText(speakerNames[dialogSpeakers[dialogIndex][lineIndex]] + ":" + dialogTexts[dialogIndex][lineIndex], 10);
        int numLines = dialogLines.size();
        // While sliding, three rows are drawn in a 40-px clip and pushed up 5 px per frame, so
        // after 4 frames the third row sits where the second was.
        if (textScrolling) {
            graphics.setClip(x, (y + 320) - 47, 240, 40);
            for (int i = textScrollRow; i < (textScrollRow + 2) + 1; i++) {
                if (i <= numLines - 1) {
                    graphics.drawString((String) dialogLines.elementAt(i), x + 20, ((y + 320) - 46) + ((i - textScrollRow) * 20) - (stateTimer * 5), 20);
                }
            }

            // An exhausted line finishes before any slide: on the record's last line the dialog
            // ends, otherwise the next line starts at its first row.
            if (lineIndex >= dialogTexts[dialogIndex].length - 1) {
                if (textScrollRow + 1 > numLines - 1) {
                    endDialog();
                    textScrolling = false;
                    return;
                }
            } else if (textScrollRow + 1 >= numLines) {
                lineIndex++;
                textScrollRow = 0;
                stateTimer = 0;
                textScrolling = false;
                return;
            }
            // After 4 frames (20 px, one row) the slide stops and textScrollRow moves on one row,
            // or the line or dialog ends as above. With 3 wrapped rows, two presses bring rows 1
            // and 2 to the top, and the third press finishes the line.
            stateTimer++;
            if (stateTimer >= 4) {
                textScrolling = false;
                if (lineIndex >= dialogTexts[dialogIndex].length - 1) {
                    if (textScrollRow + 1 > numLines - 1) {
                        endDialog();
                        textScrolling = false;
                        stateTimer = 0;
                        return;
                    } else {
                        textScrollRow++;
                    }
                } else if (textScrollRow + 1 >= numLines) {
                    lineIndex++;
                    textScrollRow = 0;
                    stateTimer = 0;
                    textScrolling = false;
                    return;
                } else {
                    textScrollRow++;
                }
                textScrolling = false;
            }
        } else {
            // At rest, rows textScrollRow and textScrollRow+1 are drawn 20 px apart.
            for (int i = textScrollRow; i < textScrollRow + 2; i++) {
                if (i <= numLines - 1) {
                    graphics.drawString((String) dialogLines.elementAt(i), x + 20, ((y + 320) - 46) + ((i - textScrollRow) * 20), 20);
                }
            }
        }
    }

    /**
     * Every record returns to the game state. Record 4 also clears player.stopped and record 8
     * unlocks the camera. If the world reports finished, the script state 12 follows at once,
     * which makes 7 its previousState.
     */
    public void endDialog() {
        switch (dialogIndex) {
            case 4:
                GameWorld.player.stopped = false;
                setState((byte) 7);
                break;

            case 8:
                setState((byte) 7);
                GameWorld.camera.cameraLocked = false;
                break;

            case 11:
                setState((byte) 7);
                break;

            case 13:
                setState((byte) 7);
                break;

            case 17:
                setState((byte) 7);
                break;

            default:
                setState((byte) 7);
                break;
        }
        GameScreen.dialogDone = false;
        if (gameData.finished) {
            setState((byte) 12);
        }
    }

    /**
     * Fade-out, 11 frames of radial sweep. It then branches: a dead player goes to the continue
     * prompt, nextMap 99 or -1 goes to the credits, and anything else loads that map through the
     * loading state.
     */
    private void drawEnterGame(Graphics g) {
        int totalDuration = 10;
        if (stateTimer <= totalDuration) {
            // Frames 0 to 10 grow the sweep from 0 to 360 degrees; see drawRadialSweep.
            drawRadialSweep(stateTimer, totalDuration, TileMap.scrollX - 200 + 120, TileMap.scrollY - 200 + 160, false);
        } else {
            // The scroll is reset first, so the continue prompt, credits or loading screen start
            // from the origin.
            TileMap.setScroll(0, 0);
            if (GameWorld.player.hp <= 0) {
                // Images are released before the continue prompt; choosing to continue reloads
                // through state 1 with hp and rage refilled.
                ImageManager.releaseAllImages();
                System.out.println("in");
                setState((byte) 20);
                return;
            }
            if (gameData.nextMap == 99) {
                setState((byte) 18);
            } else if (gameData.nextMap == -1) {
                ImageManager.releaseAllImages();
                setState((byte) 18);
            } else {
                // Loading starts with the new mapIndex. Clearing inFlight sends it to the fade-in
                // unless something sets inFlight again before loading ends.
                setState((byte) 1);
                GameWorld.mapIndex = gameData.nextMap;
                inFlight = false;
            }
        }
        stateTimer++;
        columnOffsets[0]++;
        for (int i = 0; i < columnOffsets.length - 1; i++) {
            if (columnOffsets[i] > tileRows) {
                columnOffsets[i + 1]++;
            }
        }
    }

    /**
     * Fade-in after loading: the sweep shrinks from 360 to 0 degrees over frames 0 to 10, then the
     * game state starts with firstFrame cleared.
     */
    private void drawRadialClose(Graphics g) {
        int totalDuration = 10;
        if (stateTimer <= totalDuration) {
            drawRadialSweep(stateTimer, totalDuration, TileMap.scrollX - 200 + 120, TileMap.scrollY - 200 + 160, true);
        } else {
            setState((byte) 7);
            firstFrame = false;
        }
        stateTimer++;
    }

    /**
     * Draws shape type 2 as a 400×400 square centred on the screen centre, with start 90 and an
     * extent of (total - current) * (360 / total). With total 10 each step is 36 degrees. Without
     * reverse current is flipped first, so frame 3 gives 108 and the shape grows; with reverse
     * frame 3 gives 252 and it shrinks.
     */
    public void drawRadialSweep(int current, int total, int x, int y, boolean reverse) {
        if (!reverse) {
            current = total - current;
        }
        DrawHelper.drawShape((byte) 2, TileMap.scrollX - 200 + 120, TileMap.scrollY - 200 + 160, 400, 400, 90,
                (total - current) * (360 / total), true, 20, 0, 3000);
    }

    /**
     * Four shapes starting at 0, 90, 180 and 270 degrees each grow 9 degrees per frame, so at
     * frame 10 each spans 90 and together they cover 360. On frame 11 the game resumes with the
     * world script restarted at step 2.
     */
    public void drawRadialOpen(Graphics graphics) {
        if (stateTimer < 11) {
            for (int i = 0; i < 4; i++) {
                DrawHelper.drawShape((byte) 2, TileMap.scrollX - 200 + 120, TileMap.scrollY - 200 + 160, 400, 400,
                        90 * i, stateTimer * 9, true, 20, 0, 3000);
            }
        } else {
            setState((byte) 7);
            gameData.scriptRunning = true;
            gameData.scriptStep = 2;
            gameData.scriptTimer = 0;
        }
        stateTimer++;
    }

    /**
     * About lines every 20 px, centred on x+88.
     */
    private void drawAboutScreen(Graphics graphics, int x, int posY) {
        fillScreen(graphics, 0);
        graphics.setFont(smallFont);
        for (int i = 0; i < aboutLines.length; i++) {
            System.out.println("" + aboutLines[0]);
            DrawHelper.drawText((byte) 4, aboutLines[i], x + 88, posY + 10 + i * 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        }
        drawSoftKeys("", "返回");
    }

    /**
     * Reads /dat/<resourceName> in 2048-byte chunks into a byte buffer and decodes it as UTF-8. A
     * missing resource prints "null" and returns "". The debug prints take substrings up to index
     * 4, so shorter text throws there; the catch logs it, and the text already decoded is still
     * returned.
     */
    static String loadTextResource(String resourceName) {
        String s_ = "";
        ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
        DataOutputStream dataoutput = new DataOutputStream(byteoutput);
        byte buffer[] = new byte[2048];
        try {
            InputStream isr = "".getClass().getResourceAsStream("/dat/" + resourceName);
            if (isr != null) {
                int readlen;
                while ((readlen = isr.read(buffer)) > 0) {
                    dataoutput.write(buffer, 0, readlen);
                }
                buffer = byteoutput.toByteArray();
                s_ = new String(buffer, "UTF-8");
                System.out.println("strReturn:" + s_ + "  " + s_.length());
                System.out.println("bbb:" + s_.substring(0, 1));
                System.out.println("bbb:" + s_.substring(1, 2));
                System.out.println("bbb:" + s_.substring(1, 4));
                isr.close();
            } else {
                System.out.println("null");
            }
            dataoutput.close();
            byteoutput.close();
        } catch (Exception ex) {
            System.out.println("txt load error:" + resourceName);
            ex.printStackTrace();
        }
        return s_;
    }

    /**
     * Splits content at each occurrence of seperator, drops a '\r' just before it, trims each
     * piece and skips empty ones. Scanning starts at index 1, so the first character never appears
     * in the output. Each new search starts one character past the match, which treats seperator
     * as one character long. For "xa\r\nb\n\nc" with "\n" it returns a, b and c.
     */
    public static String[] splitLines(String content, String seperator) {
        Vector results = new Vector();
        int oldIndex = 1;
        boolean ok = false;
        do {
            if (ok) {
                break;
            }
            int index = content.indexOf(seperator, oldIndex);
            if (index == -1) {
                index = content.length();
                ok = true;
            }
            int cutIndex = index;
            if ((index > 0) && (content.charAt(index - 1) == '\r')) {
                cutIndex--;
            }
            String result = (content.substring(oldIndex, cutIndex)).trim();
            if (!"".equals(result)) {
                results.addElement(result);
            }

            oldIndex = index + 1;
        } while (true);
        String strings[] = new String[results.size()];
        results.copyInto(strings);
        return strings;
    }

    private void drawHelpPage(Graphics graphics, int x, int posY) {
        final int maxItemsPerPage = 8;
        helpPages = ((helpTexts.length - 1) / maxItemsPerPage) + 1;
        if ((stateTimer >= helpPages) || (stateTimer < 0)) {
            // Pulls the page back into range; with 2 pages, -1 becomes 1 and 2 becomes 0.
            stateTimer = (stateTimer + helpPages) % helpPages;
        }
        int start = stateTimer * maxItemsPerPage;
        fillScreen(graphics, 0);
        DrawHelper.drawText((byte) 4, "游戏帮助", 121 + TileMap.scrollX, 30 + TileMap.scrollY, 17, 16777215, 111);
        for (int i = 0; ((i < maxItemsPerPage) && ((start + i) < helpTexts.length)); i++) {
            DrawHelper.drawText((byte) 4, helpTexts[start + i],
                    TileMap.scrollX + 120, (55 + (i * 20)) + TileMap.scrollY, 17, 16777215, 111);
        }
        if (stateTimer != 0) {
            DrawHelper.drawText((byte) 4, "<<",
                    119 + TileMap.scrollX, 305 + TileMap.scrollY, 40, 16748544, 111);
        }
        if (stateTimer != (helpPages - 1)) {
            DrawHelper.drawText((byte) 4, ">>",
                    121 + TileMap.scrollX, 305 + TileMap.scrollY, 36, 16748544, 111);
        }
        drawSoftKeys("", "返回");
    }

    /**
     * Shows the thanks text, and after 30 frames calls GameMIDlet.quit.
     */
    private void drawThanks(Graphics g) {
        TileMap.setScroll(0, 0);
        String[] arrayStr = {"感谢使用"};
        g.setFont(smallFont);
        for (int i = 0; i < arrayStr.length; i++) {
            DrawHelper.drawText((byte) 4, arrayStr[i], 120, 40 + (i * 20), Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        }
        if (++stateTimer > 30) {
            GameMIDlet.quit();
        }
    }

    /**
     * Shows the sound setting from soundOn; fire, 5 or the left soft key in state 4 flips it.
     */
    private void drawSettings(Graphics graphics, int x, int y) {
        fillScreen(graphics, 0);
        DrawHelper.drawText((byte) 4, "游戏设置", 89 + x, 30 + y, 17, 16777215, 1);
        DrawHelper.drawText((byte) 4, "声音  " + (soundOn ? "开" : "关"), 88 + x,
                90 + y, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        drawSoftKeys("", "返回");
    }

    /**
     * Any negative index becomes maxItems - 1 and anything past the end becomes 0, so it suits
     * cursors that move one step: wrapIndex(-1, 5) is 4 and wrapIndex(5, 5) is 0.
     */
    public int wrapIndex(int index, int maxItems) {
        int wrappedIndex = (byte) index;
        if (index < 0) {
            wrappedIndex = maxItems - 1;
        }
        if (index > maxItems - 1) {
            wrappedIndex = 0;
        }
        return wrappedIndex;
    }

    public void backgroundMusic() {
        if (!soundOn) {
            return;
        }
    }

    /**
     * Input dispatch on currentState. In state 7 the key first goes to gameData.handleAction and
     * then, through the switch, to the tutorial check and the player. Menu screens move their
     * cursor with wraparound and act on fire, 5 or the left soft key; most submenus go back on the
     * right soft key.
     */
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        if (currentState == 7) {
            gameData.handleAction(keyCode);
        }
        switch (currentState) {
            case -3:
                ScreenHelper.handleLogoKey(keyCode);
                break;

            case -2:
                // Each splash key frees its own image before moving on, whether the press is real
                // or faked by drawSplash.
                ImageManager.releaseImage(107);
                setState((byte) -1);
                break;

            case -1:
                ImageManager.releaseImage(19);
                setState((byte) 34);
                break;

            case 0:
                setState((byte) 2);
                break;

            case 2:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Only flags the choice; drawStartupScene acts on it during the next
                        // paint.
                        if (!dialogRequested) {
                            dialogRequested = true;
                        }
                        break;
                    case KEY_RIGHT:
                    case KEY_6:
                        movedRight = true;
                        // Right and left cycle through the six entries: right from 5 goes to 0,
                        // left from 0 goes to 5.
                        if (menuIndex < mainMenuItems.length - 1) {
                            menuIndex++;
                        } else {
                            menuIndex = 0;
                        }
                        break;
                    case KEY_LEFT:
                    case KEY_4:
                        movedLeft = true;
                        if (menuIndex > 0) {
                            menuIndex--;
                        } else {
                            menuIndex = mainMenuItems.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 3:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState((byte) 7);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        switch (menuIndex) {
                            case 0:
                                setState((byte) 7);
                                break;
                            case 1:
                                setState((byte) 5);
                                break;
                            case 2:
                                setState((byte) 6);
                                break;
                            case 3:
                                setState((byte) 21);
                                break;
                            case 4:
                                // Images are released before the main menu opens.
                                ImageManager.releaseAllImages();
                                setState((byte) 2);
                                break;
                            default:
                                break;
                        }
                        menuIndex = 0;
                        break;
                    case KEY_DOWN:
                    case KEY_8:
                        // Down and up wrap over the five pause entries.
                        if (menuIndex < pauseMenuItems.length - 1) {
                            menuIndex++;
                        } else {
                            menuIndex = 0;
                        }
                        break;
                    case KEY_UP:
                    case KEY_2:
                        if (menuIndex > 0) {
                            menuIndex--;
                        } else {
                            menuIndex = pauseMenuItems.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 4:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(previousState);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        soundOn = !soundOn;
                        if (soundOn) {
                            backgroundMusic();
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 5:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                        stateTimer = 0;
                        setState(previousState);
                        break;
                    case KEY_RIGHT:
                    case KEY_6:
                        // Right and left turn the help page with wraparound between 0 and
                        // helpPages - 1.
                        if (stateTimer < helpPages - 1) {
                            stateTimer++;
                        } else {
                            stateTimer = 0;
                        }
                        break;
                    case KEY_LEFT:
                    case KEY_4:
                        if (stateTimer > 0) {
                            stateTimer--;
                        } else {
                            stateTimer = helpPages - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 6:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                break;

            case 7:
            case 43:
                // Game and tutorial share the player's input. advanceTutorial runs first so it
                // checks the player state from before this key reaches the player.
                advanceTutorial(keyCode);
                GameWorld.player.onKeyPressed(keyCode);
                break;

            case 8:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        // stateTimer is the cursor over three options: 0 reloads through state 1,
                        // 1 opens the main menu, 2 the thanks screen; up and down wrap.
                        switch (stateTimer) {
                            case 0:
                                setState((byte) 1);
                                break;
                            case 1:
                                setState((byte) 2);
                                break;
                            case 2:
                                setState((byte) 21);
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                        if (stateTimer + 1 >= 3) {
                            stateTimer = 0;
                        } else {
                            stateTimer = stateTimer + 1;
                        }
                        break;
                    case KEY_UP:
                        if (stateTimer - 1 <= -1) {
                            stateTimer = 2;
                        } else {
                            stateTimer = stateTimer - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 9:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                        setState((byte) 7);
                        break;
                    default:
                        break;
                }
                break;

            case 10:
                switch (keyCode) {
                    case KEY_FIRE:
                    case KEY_DOWN:
                    case KEY_5:
                    case KEY_8:
                        // A press starts the 4-frame slide only when none is running, so presses
                        // during a slide are ignored.
                        if (!textScrolling) {
                            textScrolling = true;
                            stateTimer = 0;
                        }
                        break;
                    // 0 skips the rest of the dialog at once.
                    case KEY_0:
                        endDialog();
                        textScrolling = false;
                        stateTimer = 0;
                        break;
                    default:
                        break;
                }
                break;

            case 20:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Continue prompt: 0 reloads with hp and rage refilled, 1 returns to the
                        // main menu; images are released either way.
                        ImageManager.releaseAllImages();
                        switch (stateTimer) {
                            case 0:
                                setState((byte) 1);
                                GameWorld.player.hp = GameWorld.player.maxHp;
                                GameWorld.player.rage = GameWorld.player.maxRage;
                                break;
                            case 1:
                                setState((byte) 2);
                                break;
                            default:
                                break;
                        }
                        stateTimer = 0;
                        break;
                    case KEY_DOWN:
                    case KEY_8:
                        if (stateTimer < 1) {
                            stateTimer++;
                        } else {
                            stateTimer = 0;
                        }
                        break;
                    case KEY_UP:
                    case KEY_2:
                        if (stateTimer > 0) {
                            stateTimer--;
                        } else {
                            stateTimer = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 22:
                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Skipping the story needs more than 30 frames on screen.
                        if (stateTimer > 30) {
                            if (endingFlag) {
                                setState((byte) 18);
                                currentDialog = null;
                            } else {
                                currentDialog = null;
                                setState((byte) 17);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 23:
                menuManager.handleStatusKey(keyCode);
                break;

            case 24:
                menuManager.handleAttributeKey(keyCode);
                break;

            case 25:
                menuManager.handleItemKey(keyCode);
                break;

            case 26:
                menuManager.handleBagKey(keyCode);
                break;

            case 27:
                menuManager.handleBagKey(keyCode);
                break;

            case 28:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                break;

            case 29:
                menuManager.handleEquipKey(keyCode);
                break;

            case 30:
            case 31:
                menuManager.handleSaveKey(keyCode);
                break;

            case 33:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState((byte) 34);
                        // The music answer sets soundOn and in both cases moves on to resource
                        // loading.
                        soundOn = false;
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        soundOn = true;
                        setState((byte) 34);
                        break;
                    default:
                        break;
                }
                break;

            case 35:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState((byte) 23);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        setState((byte) 36);
                        break;
                    default:
                        break;
                }
                break;

            case 36:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(previousState);
                        break;
                    case KEY_RIGHT:
                    case KEY_LEFT:
                    case KEY_4:
                    case KEY_6:
                        // Toggles the cursor between 0 and 1.
                        stateTimer ^= 1;
                        break;
                    default:
                        break;
                }
                break;

            case 39:
                menuManager.handleHotkeyKey(keyCode);
                break;

            case 44:
                // Flight: the key also goes to the world, then arrows or 4, 6, 8 and 2 set
                // moveDirection, which holds until any key is released.
                gameData.handleAction(keyCode);
                switch (keyCode) {
                    case KEY_RIGHT:
                    case KEY_6:
                        moveDirection = 1;
                        break;
                    case KEY_LEFT:
                    case KEY_4:
                        moveDirection = 0;
                        break;
                    case KEY_DOWN:
                    case KEY_8:
                        moveDirection = 3;
                        break;
                    case KEY_UP:
                    case KEY_2:
                        moveDirection = 2;
                        break;
                    default:
                        break;
                }
                break;

            case 45:
                setState((byte) 7);
                break;

            case 50:
                backgroundMusic();
                // Resume writes currentState directly, not through setState, so stateTimer,
                // menuIndex and previousState keep their values from before the pause.
                currentState = savedState;
                paused = false;
                break;

            case 70:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState((byte) 71);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                break;

            case 71:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        GameMIDlet.quit();
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // The left choice sets exit mode 1 before quitting; the right soft key
                        // quits without setting a mode.
                        GameMIDlet.setExitMode(1);
                        GameMIDlet.quit();
                        break;
                    default:
                        break;
                }
                break;

            case 73:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState((byte) 2);
                        break;
                    case KEY_SOFT_LEFT:
                        GameMIDlet.setExitMode(0);
                        GameMIDlet.quit();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Any release stops flight movement, passes the key to the player in states 7 and 43, and
     * clears its bit in keyBits.
     */
    public void keyReleased(int keyCode) {
        moveDirection = -1;
        if (currentState == 7 || currentState == 43) {
            GameWorld.player.onKeyReleased(keyCode);
            lastKey = 0;
        }
        clearKeyBit(keyCode);
    }

    public void drawTitleLogo(Graphics g, int x, int y, int clipX, int clipY) {
        DrawHelper.drawRegion(14, x, y, 0, 0, 177, 47, 20, (byte) 0, 100);
    }

    /**
     * Sorts the slots queued this frame by layer, draws them in that order and empties the queue,
     * so each paint starts with no slots queued.
     */
    private void flushDrawQueue(Graphics graphics) {
        sortDrawQueue();
        for (int i = 0; i < ImageManager.nextIndex; i++) {
            ImageManager.drawSlot(graphics, ImageManager.slotFlags[i]);
        }
        ImageManager.nextIndex = 0;
    }

    // insertion sort of the queued draw slots by their layer
    private void sortDrawQueue() {
        for (int i = 1; i < ImageManager.nextIndex; i++) {
            // Only a slot that is out of order moves: earlier slots shift up until one with a
            // layer no higher is found, so equal layers keep their queue order. Layers 20, 0, 10
            // end up as 0, 10, 20.
            if (ImageManager.slotAlign[ImageManager.slotFlags[i]] < ImageManager.slotAlign[ImageManager.slotFlags[i - 1]]) {
                int temp = ImageManager.slotFlags[i];
                int sortIndex = i - 1;
                do {
                    ImageManager.slotFlags[sortIndex + 1] = ImageManager.slotFlags[sortIndex];
                } while (--sortIndex >= 0 && ImageManager.slotAlign[temp] < ImageManager.slotAlign[ImageManager.slotFlags[sortIndex]]);
                ImageManager.slotFlags[sortIndex + 1] = temp;
            }
        }
    }

    public void showNotify() {
    }

    /**
     * When the canvas is hidden the current state is saved once and the pause screen shown; a
     * second hide while paused keeps the first saved state.
     */
    public void hideNotify() {
        if (!paused) {
            savedState = currentState;
        }
        paused = true;
        currentState = 50;
    }

    public void drawSmallSprite(int x, int y) {
        DrawHelper.drawImage(3, x, y, 20, (byte) 0, 1);
    }

    /**
     * Draws concentric rectangles. When drawBackground is set, a box 2 px outside and a shape 1 px
     * outside come first. Then three more follow at the given size, 1 px inset and 2 px inset,
     * each with its own colour. style is passed as the last argument of every call.
     */
    public static void drawPanelFrame(int x, int y, int width, int height, int style, boolean drawBackground) {
        if (drawBackground) {
            DrawHelper.drawBox((byte) 1, x - 2, y - 2, width + 4, height + 4,
                    true, 20, 0, style);
            DrawHelper.drawShape((byte) 0, x - 1, y - 1, width + 2, height + 2, 4, 4,
                    true, 20, 5765631, style);
        }
        DrawHelper.drawShape((byte) 0, x, y, width, height, 4, 4, true, 20, 10820132, style);
        DrawHelper.drawShape((byte) 0, x + 1, y + 1, width - 2, height - 2, 4, 4,
                true, 20, 16772191, style);
        DrawHelper.drawBox((byte) 1, x + 2, y + 2, width - 4, height - 4,
                true, 20, 16744448, style);
    }

    public void findResourceFromTile(int tileX, int tileY, int layer) {
    }

    // draws "numerator/denominator" with the digit strip image
    public static void drawFrame(int numerator, int denominator, int x, int y, int digitWidth, int digitHeight, int layer, int anchor) {
        // With digitWidth 7 and numerator 35 the digits sit at x and x+8. The glyph from column 10
        // of strip 76 goes at x+16, and the denominator starts at x+24.
        int digitCount = drawDigits(76, numerator, x, y, digitWidth, 1, anchor, layer, digitHeight, 0);
        DrawHelper.drawRegion(76, x + digitWidth * digitCount + 2, y, digitWidth * 10, 0,
                digitWidth, digitHeight, anchor, (byte) 0, layer);
        drawDigits(76, denominator, x + digitWidth * (digitCount + 1) + 3, y,
                digitWidth, 1, anchor, layer, digitHeight, 0);
    }

    /**
     * Finds the label's row in strip 71 by comparing it to tabLabels with ==, which matches when
     * the caller passes the same literal; an unmatched label uses row 0. The 61-px frame is
     * centred in a 176-px width, at x+57.
     */
    public void drawMenuTab(int x, int y, boolean selected, String label) {
        String tabLabels[] = {"属性", "背包", "装备", "任务", "技能", "菜单", "合成"};
        int newindex = 0;
        for (int i = 0; i < tabLabels.length; i++) {
            if (label == tabLabels[i]) {
                newindex = i;
                break;
            }
        }

        int width = 61;

        drawPanelFrame(x + (176 - width) / 2, y, width, 21, 10, false);
        DrawHelper.drawRegion(71, x + 63, y + 4, 0, 13 * newindex,
                49, 13, 20, (byte) 0, 20);
    }

    /**
     * Stores the items and the follow-up state, then opens the popup state 40.
     */
    public static void showMenu(String options[], byte action) {
        menuType = action;
        menuItems = options;
        setState((byte) 40);
    }

    /**
     * The popup stays until stateTimer passes 10, that is for 11 frames, then switches to the
     * state given to showMenu.
     */
    public void drawMenuPopup(int x, int posY) {
        drawMenuItems(x, posY, 176, 25 * menuItems.length + 1, menuItems, 20);
        if (++stateTimer > 10) {
            setState(menuType);
        }
    }

    /**
     * Nothing is drawn while gameData.pauseTimer is positive. The box is 25 px per item plus 1,
     * built from three boxes, the last inset 2 px at top and bottom. Each label is drawn twice, a
     * dark copy 1 px right and down under the coloured one.
     */
    public static void drawMenuItems(int posX, int posY, int width, int height, String[] items, int layer) {
        if (gameData.pauseTimer > 0) {
            return;
        }
        int menuHeight = 25 * items.length + 1;
        DrawHelper.drawBox((byte) 1, posX, posY, width, menuHeight, true, 20, 0, layer);
        DrawHelper.drawBox((byte) 1, posX, posY + 1, width, menuHeight - 2, true, 20, 0, layer);
        DrawHelper.drawBox((byte) 1, posX, posY + 2, width, menuHeight - 4, true, 20, 2708615, layer);
        for (int i = 0; i < items.length; i++) {
            DrawHelper.drawText((byte) 4, items[i], posX + width / 2 + 1, posY + 3 + 25 * i + 1, 17, 0, layer);
            DrawHelper.drawText((byte) 4, items[i], posX + width / 2, posY + 3 + 25 * i, 17, 6468351, layer);
        }
    }

    public static final String intToString(int intValue) {
        String str = (new Integer(intValue)).toString();
        return str;
    }

    public void drawTextLine(int layer, boolean flag, int x, int y, String text, int color) {
        // flag moves the text down 1 px, and it goes one layer above layer.
        DrawHelper.drawText((byte) 4, text, x, flag ? (y + 1) : y, 20, color, layer + 1);
    }

    public void onCardSelect(int index, int row, int column) {
    }

    /**
     * Splits num into decimal digits, least significant first, then draws them most significant
     * first. Each digit is digitWidth wide, taken from column digit*digitWidth of the strip and
     * placed digitWidth+spacing apart; the return value is the digit count. 305 fills rem with 5,
     * 0, 3, draws 3, 0, 5 and returns 3; the do-while draws a single 0 for num 0. num must not be
     * negative, and ten slots hold any int.
     */
    public static int drawDigits(int imgIndex, int num, int x, int y, int digitWidth, int spacing, int anchor, int layer, int height, int srcY) {
        int digCol = 0;
        int[] rem = new int[10];
        do {
            rem[digCol] = num % 10;
            num /= 10;
            digCol++;
        } while (num > 0);
        for (int i = 0; i < digCol; i++) {
            DrawHelper.drawRegion(imgIndex, x + i * (digitWidth + spacing), y,
                    rem[digCol - 1 - i] * digitWidth, srcY, digitWidth, height, anchor, (byte) 0, layer);
        }

        return digCol;
    }

    /**
     * While showMapName is set it uses stateTimer as its clock: the banner starts on frame 4 with
     * progress 0, and on frame 25 it hides and resets stateTimer to 0.
     */
    public void drawMapName(int offsetX, int offsetY, int mapId) {
        if (showMapName) {
            if (stateTimer > 3) {
                drawMapBanner(offsetX, offsetY, stateTimer - 4, mapNames[mapId]);
            }
            stateTimer++;
            if (stateTimer == 25) {
                showMapName = false;
                stateTimer = 0;
            }
        }
    }

    /**
     * Progress 0 to 4 draws a 1-px line growing out from the centre, 240*progress/4+1 wide;
     * progress 2 gives 121 px starting at x 60. Progress 5 to 7 opens it vertically to
     * (progress-4)*30/4 px. From 8 on the full 30-px bar shows with the name.
     */
    public void drawMapBanner(int x, int y, int progress, String name) {
        int bannerHeight = 30;
        int centerX = 120;
        int centerY = 160;
        if (progress <= 4) {
            DrawHelper.drawBox((byte) 1, x + centerX - 240 * progress / 8,
                    y + centerY, 1 + 240 * progress / 4, 1, true, 20, 7208960, 100);
        } else if (progress < 8) {
            DrawHelper.drawBox((byte) 1, x, y + centerY - (progress - 4) * bannerHeight / 8, 240,
                    (progress - 4) * bannerHeight / 4, true, 20, 7208960, 100);
        } else {
            DrawHelper.drawBox((byte) 1, x, y + centerY - bannerHeight / 2, 240, bannerHeight, true, 20, 7208960, 100);
            DrawHelper.drawText((byte) 4, name, x + 120, y + centerY - bannerHeight / 2 + 3, 17, 16771679, 100);
        }
    }

    public void drawMusicPrompt(Graphics graphics) {
        fillScreen(graphics, 0);
        int iconX = TileMap.scrollX + 120 - 15;
        DrawHelper.drawImage(73, iconX, 160 + TileMap.scrollY - 10, 36, (byte) 0, 20);

        DrawHelper.drawText((byte) 4, "是否开启音乐", 120, 160, 17, 16771679, 50);
        drawSoftKeys("是", "否");
    }

    /**
     * Startup loading spread over frames so each paint does one step. Frame 3 builds the menu
     * tables, 4 reads the dialogs, 6 the role clips and frames, 8 the four save slots, and 11
     * moves on to the story screen. The bar is stateTimer*301/10 px, full at 10.
     */
    public void drawLoadRole(Graphics g) {
        fillScreen(g, 0);
        int barX = TileMap.scrollX + 120 - 32;
        DrawHelper.drawRegion(66, barX, 320 + TileMap.scrollY - 301, 66, 0, 65, 301, 20, (byte) 0, 20);
        int fillX = TileMap.scrollX + 120 - 32;
        DrawHelper.drawRegion(66, fillX, 320 + TileMap.scrollY - 301, 0, 0, 65, stateTimer * 301 / 10, 20, (byte) 0, 20);
        stateTimer++;
        switch (stateTimer) {
            case 3:
                menuManager.initTables();
                break;

            case 4:
                loadDialogs();
                break;

            case 6:
                ResourceLoader.roleClip =
                        ResourceLoader.loadClipData("roleclip.dat");
                ResourceLoader.roleFrames =
                        ResourceLoader.loadRoleFrameData("roleframe.dat");
                ResourceLoader.finishLoad();
                break;

            case 8:
                menuManager.loadGame(0, false);
                menuManager.loadGame(1, false);
                menuManager.loadGame(2, false);
                menuManager.loadGame(3, false);
                break;

            case 11:
                setState((byte) 22);
                if (soundOn) {
                }
                break;

            default:
                break;
        }
    }

    /**
     * Clears progress for a new game: story flags, tasks, experience, skill points and hotkeys,
     * script completion, a fresh 40×15 bag and 5×15 equipment table, map 0 and level 1, then
     * reapplies bonuses. The last loop points scriptStep at the first unfinished script, which
     * after the clear is index 0 when scriptDone is not empty.
     */
    public void resetGameData() {
        System.out.println("in");
        GameWorld.hasTalked = false;
        GameWorld.hasKey = false;
        GameWorld.introPlayed = false;
        TaskData.init();
        GameWorld.player.exp = 0;
        GameMenu.remainingPoints = 1;
        GameMenu.pointsSpent = new int[]{0, 0};
        GameMenu.hotkeys = new byte[]{0, 1};
        for (int i = 0; i < gameData.scriptDone.length; i++) {
            gameData.scriptDone[i] = 0;
        }

        for (int i = 0; i < GameMenu.bagSlots.length; i++) {
            GameMenu.bagSlots = new byte[40][15];
        }
        for (int j = 0; j < GameMenu.equipSlots.length; j++) {
            GameMenu.equipSlots = new byte[5][15];
        }
        GameWorld.mapIndex = 0;
        GameWorld.player.level = 1;
        menuManager.applyBonuses();
        for (int i = 0; i < gameData.scriptDone.length; i++) {
            if (gameData.scriptDone[i] == 0) {
                gameData.scriptStep = i;
                break;
            }
        }
    }

    /**
     * Loads the intro animation data on first use and keeps it, then runs a 26-frame script on
     * stateTimer. Frames 0 to 18 pick animation frames through frameIndexMixs, and 16 to 18
     * overlay images 49 to 51. Frame 19 fills white and releases all images, frames 20 to 25 draw
     * image 82, and then the main menu opens.
     */
    public void drawIntroSequence(Graphics g) {
        fillScreen(g, 0);
        if (clipData == null) {
            clipData = ResourceLoader.loadClipData("kaijiclip.dat");
            frameData = ResourceLoader.loadFrameData("kaijiframe.dat");
        }
        byte frameIndexMixs[] = {0, 1, 0, 1, 0, 1, 2, 3, 4, 5, 7, 6, 8,
                9, 8, 10, 10, 10, 10};
        if (stateTimer < frameIndexMixs.length) {
            DrawHelper.drawAnimFrame(62, 0, 251, false,
                    clipData, frameData[frameIndexMixs[stateTimer]], 1);
        }
        switch (stateTimer) {
            case 16:
                DrawHelper.drawImage(49, 120, 160, 3, (byte) 0, 1);
                break;
            case 17:
                DrawHelper.drawImage(50, 120, 160, 3, (byte) 0, 1);
                break;
            case 18:
                DrawHelper.drawImage(51, 120, 160, 3, (byte) 0, 1);
                break;
            case 19:
                fillScreen(g, 16777215);
                ImageManager.releaseAllImages();
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                DrawHelper.drawImage(82, TileMap.scrollX, TileMap.scrollY, 20, (byte) 0, 0);
                break;
            default:
                break;
        }
        if (++stateTimer > 25) {
            setState((byte) 2);
        }
    }

    // maps a key code to its bit in keyBits
    public static int keyToBit(int keyCode) {
        // Each listed code gets its own bit: directions bits 0 to 3, soft keys 4 and 5, fire 6,
        // digits 0 to 9 bits 7 to 16. Any other code gives 0, so setting or clearing it leaves
        // keyBits unchanged.
        switch (keyCode) {
            default:
                return 0;

            case -7:
                return 32;

            case -6:
                return 16;

            case -5:
                return 64;

            case -4:
                return 8;

            case -3:
                return 4;

            case -2:
                return 2;

            case -1:
                return 1;

            case 48:
                return 128;

            case 49:
                return 256;

            case 50:
                return 512;

            case 51:
                return 1024;

            case 52:
                return 2048;

            case 53:
                return 4096;

            case 54:
                return 8192;

            case 55:
                return 16384;

            case 56:
                return 32768;

            case 57:
                return 65536;
        }
    }

    public static boolean isKeyBitSet(int keyCode) {
        return (keyBits & keyToBit(keyCode)) != 0;
    }

    public static void setKeyBit(int keyCode) {
        keyBits |= keyToBit(keyCode);
    }

    public static void clearKeyBit(int keyCode) {
        // -1 ^ bit has every bit set except that one, so clearing KEY_5 removes only 4096.
        keyBits &= -1 ^ keyToBit(keyCode);
    }

    /**
     * Paints black above, below, left and right of the rectangle at x, y. For state 39 with width
     * 176 and height 204 that is a 50-px top band, a 66-px bottom band and 32-px bands at each
     * side.
     */
    public void drawBlackBars(int x, int y, int width, int height) {
        DrawHelper.drawBox((byte) 1,
                TileMap.scrollX,
                TileMap.scrollY, 240,
                y - TileMap.scrollY, true, 20, 0, 100);
        DrawHelper.drawBox((byte) 1, TileMap.scrollX, height +
                y, 240, 320 -
                ((y - TileMap.scrollY) + height), true, 20, 0, 100);
        DrawHelper.drawBox((byte) 1, TileMap.scrollX,
                TileMap.scrollY, x -
                        TileMap.scrollX, 320, true, 20, 0, 100);
        DrawHelper.drawBox((byte) 1, x + width, TileMap.scrollY, 240 -
                ((x -
                        TileMap.scrollX) + width), 320, true, 20, 0, 100);
    }

    /**
     * Map 25 loads through state 1 with newGameStarted set, so loading ends in the tutorial state.
     */
    public void startNewGame() {
        tutorialStep = 0;
        newGameStarted = true;
        GameWorld.mapIndex = 25;
        setState((byte) 1);
    }

    /**
     * Tutorial frame: refills rage to the maximum every frame and updates the world. The hint box
     * and blinking key icon for tutorialStep are drawn only while the player is in none of states
     * 11, 12, 13, 14 or 20 and neither the particle nor the pause timer runs. The world is
     * rendered on both paths.
     */
    public void drawTutorial(Graphics g) {
        GameWorld.player.rage = GameWorld.player.maxRage;
        gameData.update();
        if (GameWorld.player.state != 12) {
            if (GameWorld.player.state != 13) {
                if (GameWorld.player.state != 11) {
                    if (GameWorld.player.state != 20) {
                        if (GameWorld.player.state != 14 &&
                                gameData.particleTimer <= 0 && gameData.pauseTimer <= 0) {
                            if (tutorialStep == 0) {
                                drawMenuItems(TileMap.scrollX,
                                        (TileMap.scrollY + 100),
                                        240, 26, new String[]{"欢迎来到剑侠的世界", "让我们先熟悉下游戏的操作", "请按照提示操作", "按5键继续"}, 200);
                            }

                            if (tutorialStep > 0 && tutorialStep < 10 &&
                                    gameData.pauseTimer < 2) {
                                drawMenuItems(TileMap.scrollX,
                                        (TileMap.scrollY + 100),
                                        240, 26, new String[]{tutorialHints[tutorialStep - 1]}, 200);
                            }
                            if (tutorialStep == 10) {
                                drawMenuItems(TileMap.scrollX,
                                        (TileMap.scrollY + 100), 240, 26,
                                        new String[]{"按右软键进入菜单", "选择人物技能", "选择白虹贯日", "按7键设定技能"}, 10);
                                // Step 10 completes once the bonus value behind the first hotkey
                                // equals 11.
                                if (GameMenu.bonusValues[GameMenu.hotkeys[0]] == 11) {
                                    tutorialStep = 11;
                                    System.out.println("aaaaa");
                                }
                            }
                            if (tutorialStep == 11) {
                                drawMenuItems(TileMap.scrollX,
                                        (TileMap.scrollY + 100),
                                        240, 26, new String[]{"基本功能都应该知道了吧", "下面从右面的箭头处过关"}, 20);
                                GameWorld.camera.drawGround(TileMap.mapSize[0] * 24 - 40,
                                        TileMap.mapSize[1] * 24 - 72, true);
                                // Walking to within 30 px of the right edge fades out to map 0.
                                // Clearing newGameStarted lets later setState(7) calls reach the
                                // game state instead of the tutorial.
                                if (GameWorld.player.x > ((short) (TileMap.mapSize[0]
                                        * TileMap.tileWidth)) - 30) {
                                    setState((byte) 15);
                                    gameData.lastMap = GameWorld.mapIndex;
                                    gameData.nextMap = 0;
                                    newGameStarted = false;
                                }
                            }

                            // Blinks the key the current hint asks for. Steps 3 and 5 switch to
                            // the follow-up key once the player is in state 6 or 7, or in state 4.
                            switch (tutorialStep) {
                                case 1:
                                    drawCursorBlink(GameWorld.player.x - 28,
                                            GameWorld.player.y, 4);
                                    drawCursorBlink(GameWorld.player.x + 22,
                                            GameWorld.player.y, 6);
                                    break;

                                case 2:
                                    drawCursorBlink(GameWorld.player.x + 1,
                                            (GameWorld.player.y - 30), 2);
                                    break;

                                case 3:
                                    if (GameWorld.player.state != 6 && GameWorld.player.state != 7) {
                                        drawCursorBlink(GameWorld.player.x + 1,
                                                (GameWorld.player.y - 30), 2);
                                    } else {
                                        drawCursorBlink(GameWorld.player.x + 1,
                                                (GameWorld.player.y + 20), 5);
                                    }
                                    break;

                                case 4:
                                    drawCursorBlink(GameWorld.player.x + 1,
                                            (GameWorld.player.y + 20), 8);
                                    break;

                                case 5:
                                    if (GameWorld.player.state == 4) {
                                        drawCursorBlink(GameWorld.player.x + 1,
                                                (GameWorld.player.y - 30), 5);
                                    } else {
                                        drawCursorBlink(GameWorld.player.x + 1,
                                                (GameWorld.player.y + 20), 8);
                                    }
                                    break;

                                case 6:
                                    drawCursorBlink(GameWorld.player.x + 1,
                                            (GameWorld.player.y - 30), 5);
                                    break;

                                case 7:
                                    drawCursorBlink(GameWorld.player.x + 1,
                                            (GameWorld.player.y - 30), 7);
                                    break;

                                case 8:
                                    drawCursorBlink(GameWorld.player.x + 1,
                                            (GameWorld.player.y - 30), 9);
                                    break;

                                case 9:
                                    drawCursorBlink(GameWorld.player.x + 1,
                                            (GameWorld.player.y - 30), 0);
                                    break;

                                default:
                                    break;
                            }

                            gameData.render(g, true);

                            return;
                        }
                    }
                }
            }
        }
        gameData.render(g, true);
    }

    /**
     * Advances tutorialStep by one when the key for the current step arrives. Step 3 also needs
     * player state 6 or 7, step 5 state 4, and steps 7 to 9 state 9. From step 10 on, keys do
     * nothing here, and the return value is always false.
     */
    public boolean advanceTutorial(int keyCode) {
        switch (tutorialStep) {
            case 0:
                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                    tutorialStep = 1;
                }
                break;
            case 1:
                if (keyCode == KEY_4 || keyCode == KEY_6
                        || keyCode == KEY_LEFT || keyCode == KEY_RIGHT) {
                    tutorialStep = 2;
                }
                break;
            case 2:
                if (keyCode == KEY_2 || keyCode == KEY_UP) {
                    tutorialStep = 3;
                }
                break;
            case 3:
                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                    if (GameWorld.player.state == 6 ||
                            GameWorld.player.state == 7) {
                        tutorialStep = 4;
                    }
                }
                break;
            case 4:
                if (keyCode == KEY_8 || keyCode == KEY_DOWN) {
                    tutorialStep = 5;
                }
                break;
            case 5:
                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                    if (GameWorld.player.state == 4) {
                        tutorialStep = 6;
                    }
                }
                break;
            case 6:
                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                    tutorialStep = 7;
                }
                break;
            case 7:
                if (keyCode == KEY_7) {
                    if (GameWorld.player.state == 9) {
                        tutorialStep = 8;
                    }
                }
                break;
            case 8:
                if (keyCode == KEY_9) {
                    if (GameWorld.player.state == 9) {
                        tutorialStep = 9;
                    }
                }
                break;
            case 9:
                if (keyCode == KEY_0) {
                    if (GameWorld.player.state == 9) {
                        tutorialStep = 10;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shown on alternating pairs of frames (animTick 2 and 3 shown, 4 and 5 hidden). keyCode is
     * the digit, looked up in keys to pick an 18-px column of image 64; a digit not listed uses
     * column 0.
     */
    public void drawCursorBlink(int x, int y, int keyCode) {
        if (animTick / 2 % 2 == 0) {
            return;
        }
        byte keys[] = {2, 4, 6, 8, 5, 7, 9, 0};
        int k = 0;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keyCode) {
                k = i;
                break;
            }
        }
        DrawHelper.drawRegion(64, x, y, k * 18, 0, 18, 18, 36, (byte) 0, 50);
    }

    /**
     * Flight frame: two copies of image 122 side by side scroll left 8 px per frame and jump back
     * at -240, so the pair always covers the screen. The ship, its movement and the projectiles
     * follow. After startDelay frames flight ends and the world is told to advance.
     */
    public void drawScrollingBackground(int startDelay, int maxItems) {
        DrawHelper.drawImage(122, backgroundX, 0, 20, (byte) 0, 0);
        DrawHelper.drawImage(122, backgroundX + 240, 0, 20, (byte) 0, 0);
        drawCharacter(playerX, playerY);

        backgroundX -= 8;
        if (backgroundX <= -240) {
            backgroundX = 0;
        }
        spawnProjectiles();
        if (++stateTimer > startDelay) {
            inFlight = false;
            gameData.checkStateAdvance(true);
        }
    }

    /**
     * Two poses alternate on even and odd stateTimer, each built from three parts of image 90 at
     * fixed offsets; moveCursor then applies the held direction.
     */
    public void drawCharacter(int x, int y) {
        final int animData[][] = {
                {
                        0, 0, 45, 43
                },
                {
                        46, 0, 44, 43
                },
                {
                        0, 44, 77, 31
                },
                {
                        0, 76, 38, 15
                },
                {
                        39, 76, 36, 13
                }
        };
        if (stateTimer % 2 == 0) {
            DrawHelper.drawRegionInts(90, x, y, animData[2], 36, (byte) 0, 3);
            DrawHelper.drawRegionInts(90, (x + 5), (y - 9), animData[3], 40, (byte) 0, 3);
            DrawHelper.drawRegionInts(90, (x + 69), (y - 19), animData[0], 40, (byte) 0, 3);
        } else {
            DrawHelper.drawRegionInts(90, x, y, animData[2], 36, (byte) 0, 3);
            DrawHelper.drawRegionInts(90, (x + 5), (y - 10), animData[4], 40, (byte) 0, 3);
            DrawHelper.drawRegionInts(90, (x + 69), (y - 19), animData[1], 40, (byte) 0, 3);
        }

        moveCursor();
    }

    /**
     * Moves 8 px per frame in moveDirection while inside x 5 to 171 and y 62 to 320. The bound is
     * checked before the step, so the ship can pass it by up to 7 px; x 170 becomes 178.
     */
    public void moveCursor() {
        switch (moveDirection) {
            case 0:
                if (playerX > 5) {
                    playerX -= 8;
                }
                break;
            case 1:
                if (playerX < 171) {
                    playerX += 8;
                }
                break;
            case 2:
                if (playerY > 62) {
                    playerY -= 8;
                }
                break;
            case 3:
                if (playerY < 320) {
                    playerY += 8;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves each projectile 10 px left and damages the player on overlap. The hitboxes are a 40×43
     * player box and a 14×61 projectile box. All sets share one projectileFrame counter, so it
     * advances up to three times per frame.
     */
    public void updateProjectiles(int projectiles[][]) {
        if (projectiles == null) {
            return;
        }
        byte frameSequence[] = {0, 1, 2, 1};
        for (int i = 0; i < projectiles.length; i++) {
            // The compound assignment stores the moved x and returns it for the draw and the hit
            // test.
            int projX = projectiles[i][0] -= 10;
            int projY = projectiles[i][1];
            DrawHelper.drawAnimFrame(119, projX, projY, false,
                    ResourceLoader.xiannvClip, ResourceLoader.xiannvFrames[frameSequence[projectileFrame]], 19);
            // The player's box starts 22 px right of and 19 px above playerX, playerY.
            if (ImageManager.rectsOverlap(playerX + 22, playerY - 19,
                    40, 43, projX, projY, 14, 61)) {
                // Damage applies on every frame the boxes overlap.
                GameWorld.player.takeDamage(5, 0);
            }
        }

        if (++projectileFrame >= frameSequence.length) {
            projectileFrame = 0;
        }
    }

    /**
     * On animTick multiples of 30, 40 and 50 a new set replaces A (one at the ship's y), B (two at
     * ±30) or C (three at 0 and ±65), all entering at x 240. At 10 px per frame they reach x 0
     * after 24 frames, and at animTick 600 all three respawn together.
     */
    public void spawnProjectiles() {
        if (animTick % 30 == 0) {
            projectilesA = new int[][]{
                    {
                            240, playerY
                    }
            };
        }
        if (animTick % 40 == 0) {
            projectilesB = new int[][]{
                    {
                            240, playerY - 30
                    }, {
                    240, playerY + 30
            }
            };
        }

        if (animTick % 50 == 0) {
            projectilesC = new int[][]{
                    {
                            240, playerY
                    }, {
                    240, playerY - 65
            }, {
                    240, playerY + 65
            }
            };
        }

        updateProjectiles(projectilesA);
        updateProjectiles(projectilesB);
        updateProjectiles(projectilesC);
    }
}
