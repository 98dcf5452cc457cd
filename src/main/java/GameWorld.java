/*
 * Runs one side-scrolling level. Numbered loading steps build the level's enemies and scene
 * objects. Each tick, update advances scripts, enemies, projectiles, the player and the camera,
 * and render draws the map, player, particles, HUD, enemies, boxes, pickups and timed effects,
 * then resolves hits. Hits come from rectangle overlap between reach boxes and int[] records kept
 * in shared static Vectors, which are moved, drawn, culled and removed by index. A table keyed by
 * scriptStep plays timed cutscenes that open dialogs through the director. At the right edge,
 * checkStateAdvance chooses the next map, with hasTalked and hasKey routing two side trips.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Most fields are static and are reassigned by the constructor. Static helpers such as addEffect,
 * addToList and drawSpawns therefore work on the class-level queues, and on the player and camera
 * set up by the most recently built world.
 */
public final class GameWorld {
    // 全局引用
    static GameScreen director;
    /**
     * TileMap built for a 240 by 320 view. Its scrollX and scrollY are used throughout as the
     * world position of the view's top-left corner, for culling boxes, placing the HUD and placing
     * particles.
     */
    static TileMap camera;

    /**
     * Built by loadEnemies, one Character per table row. It stays null on levels with no table.
     * The loops over it check for null, while allDead and the enemies[0] lookups for maps 4, 15
     * and 24 expect it to be filled.
     */
    Character[] enemies;
    /**
     * Scratch table that exists only while loadEnemies runs; it is set back to null once every row
     * has been handed to a Character.
     */
    short[][] enemyData;
    /**
     * Hazards that hurt the player, stored as int[9] records built by addToList: x, y, type,
     * direction (+1 or -1), dx, dy, width, height and a tick counter. updateProjectiles moves
     * them, updateEffectList draws and culls them, checkAttackHits tests them. Command 4 replaces
     * the Vector.
     */
    static Vector attackBoxes;
    /**
     * Pickups as int[6] records from queueSpawn, holding x, y, kind and value. Kind -1 refills
     * health, kind -2 refills rage, and any other kind is an item id that checkSpawnQueue puts in
     * the bag.
     */
    static Vector spawnQueue;
    /**
     * Same nine-int layout as attackBoxes, but applyTraps tests these boxes against enemies
     * instead of the player.
     */
    static Vector trapBoxes;
    /**
     * Current level number, read by loading, routing, scripts, combat and drawing. drawTutorial
     * resets it to 0. checkStateAdvance only records lastMap and nextMap beside it.
     */
    static byte mapIndex = 0;
    static byte pendingFlag = 0;

    static Random random = new Random();
    // 帧计数器
    static int frameCount = 0;
    /**
     * Set to the newest world by the constructor.
     */
    static GameWorld instance;

    int timeLimit = 999;
    static Character player;
    static TaskData tasks;

    /**
     * Interactive scene objects. Map 0 gets five of them from onIdle, clearObjects sets the array
     * to null during command 2, and tryInteract returns false while it is null.
     */
    static SceneObject[] objects = new SceneObject[5];

    boolean levelLoaded = false;
    /**
     * While above zero, update skips enemies, projectiles and spikes, and render skips the HUD and
     * fills the screen. update lowers it by one per tick, and drawParticles holds it at 2 while
     * particleTimer runs.
     */
    int pauseTimer;

    /**
     * Set when map 10 is left. Afterwards map 5 exits to map 11 instead of map 6.
     */
    static boolean hasTalked = false;
    /**
     * Set when map 18 is left. It makes map 15 exit to map 19 once its boss is dead, and it lets
     * updateCombat resolve hits on map 15.
     */
    static boolean hasKey = false;
    /**
     * Guards the one-time pose that render applies on map 24.
     */
    static boolean introPlayed = false;
    /**
     * lastMap and nextMap are written together whenever checkStateAdvance or script 8 schedules a
     * map change.
     */
    byte lastMap;
    byte nextMap;
    int stateCounter = 0;
    byte flagByte;
    static short spawnCount = 0;

    /**
     * Source rectangles {x, y, width, height} in image 58. Row 0 is the 120 by 40 HUD frame. Rows
     * 1 to 3 are 60 by 5 strips at y 40, 45 and 50 for the health, rage and experience bars.
     * drawHud scales each strip's width, index 2, by the matching ratio.
     */
    int[][] hudIcons = { { 0, 0, 120, 40 }, { 0, 40, 60, 5 }, { 0, 45, 60, 5 }, { 0, 50, 60, 5 } };

    // ==================== 游戏状态机常量 ====================
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_LEVEL_ONE = 6;
    public static final byte STATE_LEVEL_TWO = 8;
    public static final byte STATE_DOOR = 13;
    /**
     * checkStateAdvance sets this state for every map change it schedules.
     */
    public static final byte STATE_FADE_OUT = 15;
    public static final byte STATECUTSCENE_A = 19;
    public static final byte STATECUTSCENE_B = 20;
    /**
     * Script 5 also passes this value, 21, to player.setState, so there it serves as a player
     * state code.
     */
    public static final byte STATE_WALK = 21;
    public static final byte STATE_ENDING = 27;
    public static final byte STATE_SHOP = 22;
    public static final byte STATE_PAUSE = 23;
    public static final byte STATE_BOSS_FIGHT = 24;
    public static final byte STATE_RESPAWN = 26;
    public static final byte STATE_VICTORY = 30;
    public static final byte STATE_SAVE = 31;
    public static final byte STATE_LOAD = 32;
    public static final byte STATE_TUTORIAL = 33;
    public static final byte STATE_CREDITS = 34;
    public static final byte STATE_OPTIONS = 35;
    public static final byte STATE_MAP = 36;
    public static final byte STATECUTSCENE_EX = 37;
    /**
     * Timed visual effects as int[7] records from addEffect: x, y, a frame counter starting at 0,
     * the type, then three type-specific parameters. drawEffects advances and removes them, and
     * command 4 clears the whole queue.
     */
    public static Vector effectQueue = new Vector();
    static byte actionType = 0;
    // ==================== 玩家动作类型常量 ====================
    public static final byte ACTION_ATTACK = 1;
    public static final byte ACTION_JUMP = 2;
    public static final byte ACTION_DASH = 3;
    public static final byte ACTION_GUARD = 4;
    public static final byte ACTION_SKILL = 5;
    public static final byte ACTION_ITEM = 6;
    public static final byte ACTION_TALK = 7;
    public static final byte ACTION_SPECIAL = 8;
    public static final byte ACTION_FINISH = 10;
    // ==================== 按键编码常量 ====================
    public static final byte KEY_START = ':';
    public static final byte KEY_BACK = ';';
    /**
     * Index of the script chosen by checkScriptStart, which is the first entry of scriptDone still
     * 0. updateEffectList also reads it and hides type 53 trails while it is 7.
     */
    int scriptStep;

    /**
     * Ticks since startScript. runScript adds one per frame in director state 7, checkScriptStart
     * adds one per idle frame, and enterStage adds one whenever a dialog opens.
     */
    int scriptTimer;

    /**
     * One flag per script index, set to 1 by finishScript. checkScriptStart starts scripts 0 to
     * 16, and render also reads entry 17.
     */
    byte[] scriptDone = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * True from startScript until finishScript. While set, checkScriptStart does nothing and
     * checkStateAdvance will not leave the map on its own.
     */
    boolean scriptRunning;

    // ==================== 方向常量 ====================
    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_RIGHT = 4;
    public static final byte DIR_FORWARD = 5;
    public static final byte DIR_BACK = 6;
    public static final byte DIR_ALT_A = 7;
    public static final byte DIR_ALT_B = 8;
    public static final byte DIR_ALT_C = 9;
    public static final byte DIR_ALT_D = 35;
    /**
     * Number of particles, 40; it sizes the position, velocity and kind arrays.
     */
    public static byte particleCount = 40;
    /**
     * particlePos and particleVel are static [particleCount][2] arrays. They stay null until
     * initParticles, and updateParticles and drawParticles return at once while particlePos is
     * null.
     */
    public static int[][] particlePos;
    public static int[][] particleVel;
    /**
     * Set to +25 or -25 by initParticles from the player's facing, and added to every particle's
     * horizontal step.
     */
    public static byte windSpeed = 20;
    /**
     * Screen height and width in pixels; particles use the height for their vertical spread and
     * for the bottom edge.
     */
    int screenHeight = 320;

    int screenWidth = 240;
    /**
     * While above zero, particles that leave the view are recycled and the world stays paused.
     * drawParticles counts it down, and command 2 sets it to 0.
     */
    int particleTimer = 0;

    /**
     * For each particle, which of the three 4 by 4 tiles in image 46 is drawn; values are 0, 1 or
     * 2.
     */
    byte[] particleKind = new byte[particleCount];
    /**
     * spawnTimer is incremented by enterStage and reset by resetStage; waveIndex is only reset.
     */
    int spawnTimer;

    int waveIndex;

    boolean finished;
    /**
     * Tutorial page, stepping by 10 from 0 to 120; each value picks one block of text in
     * drawTutorial.
     */
    byte tutorialPage = 0;
    boolean tutorialDone = false;

    String[] tutorialLines = null;
    int targetX;

    /**
     * Must run after GameScreen.instance exists, because director is copied from it. It replaces
     * the static instance, camera, player and tasks, so building a new world discards the previous
     * player and map.
     */
    public GameWorld() {
        instance = this;
        director = GameScreen.instance;
        camera = new TileMap(240, 320, this);
        player = new Character(this);
        tasks = new TaskData(this);
    }

    /**
     * Partial Fisher–Yates shuffle. For each i it swaps source[i] with a random entry from i to
     * the end, then copies the new source[i] into result. result holds count entries from distinct
     * positions, and source is reordered in place. count must not exceed source.length. Example:
     * source {10,20,30}, count 2; if the draws are 2 and then 1, source becomes {30,20,10} and
     * result is {30,20}.
     */
    public static int[] randomSample(int count, int[] source) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            int swapIdx = randomRange(i, source.length);
            // The first write to result[i] only holds the old value during the swap; the last
            // write replaces it with the element that was moved into place.
            result[i] = source[i];
            source[i] = source[swapIdx];
            source[swapIdx] = result[i];
            result[i] = source[i];
        }
        return result;
    }

    /**
     * Each number is one loading step, and each step reads mapIndex for the level being loaded.
     * Step 4 resets level-wide lists and images, step 8 loads tiles and scene objects, step 7
     * enemies, step 6 the player spawn, and steps 5 and 9 preload images.
     */
    public void handleCommand(int command) {
        // Map 5 turns on director.inFlight before any step runs; this method never turns it off.
        if ((mapIndex == 5) && !director.inFlight) {
            director.inFlight = true;
        }
        switch (command) {
            case 2:
                // Drops the scene objects and zeroes both pause counters, so the particle pause
                // cannot carry over into the next level.
                this.clearObjects();
                this.pauseTimer = 0;
                this.particleTimer = 0;
                break;
            case 4:
                // releaseAllImages runs before images 59 and 60 are fetched again, so those two
                // are the only images this step reloads. Fresh attack, trap and pickup lists keep
                // hazards and pickups from the previous level out of the new one.
                this.levelLoaded = false;
                effectQueue.removeAllElements();
                ImageManager.releaseAllImages();
                attackBoxes = new Vector();
                trapBoxes = new Vector();
                ImageManager.getImage(59);
                ImageManager.getImage(60);
                this.resetSpawnQueue();
                break;
            case 5:
                ImageManager.getImage(0);
                ImageManager.getImage(45);
                break;

            case 6:
                this.player.spawn((int) mapIndex);
                break;
            case 7:
                // Once enemies exist, scriptRunning and player.stopped are cleared so the next
                // update can start this level's script and the player can move.
                this.loadEnemies(mapIndex);
                this.scriptRunning = false;
                this.player.stopped = false;
                break;
            case 8:
                // onIdle has to follow loadLevel; on map 0 it fills the objects array that
                // tryInteract uses.
                this.camera.loadLevel(mapIndex);
                this.onIdle();
                break;
            case 9:
                // Preloads seven images in one step and logs mapIndex.
                ImageManager.getImage(58);
                ImageManager.getImage(28);
                ImageManager.getImage(30);
                ImageManager.getImage(31);
                ImageManager.getImage(32);
                ImageManager.getImage(109);
                ImageManager.getImage(119);
                System.out.println("gameRank:" + mapIndex);
                break;
        }
    }

    public void clearObjects() {
        this.objects = null;
    }

    public void handleAction(int actionId) {
        switch (actionId) {
        }
    }

    /**
     * Only map 0 gets scene objects: five at y 431, spaced 80 px from x 150. Their third argument,
     * 0 to 4, is the kind that tryInteract maps to a dialog.
     */
    public void onIdle() {
        if (mapIndex == 0) {
            objects = new SceneObject[] { new SceneObject(150, 431, 0), new SceneObject(230, 431, 1),
                    new SceneObject(310, 431, 2), new SceneObject(390, 431, 3), new SceneObject(470, 431, 4) };
        }
    }

    /**
     * Picks a table of five-short rows, one per enemy, and hands each row to loadFromData on a new
     * Character. Maps 5 and 10, and any number not listed, get no table: enemies stays null and a
     * message is printed. Maps 4, 15 and 24 have a single row, so enemies[0] is the one opponent
     * whose hp checkStateAdvance and checkScriptStart test.
     */
    public void loadEnemies(int levelId) {
        this.enemies = null;
        this.enemyData = null;
        switch (levelId) {
            case 0:
                this.enemyData = new short[][] { { 700, 431, 16, 0, 1 }, { 1000, 431, 10, 0, 1 } };
                break;
            case 1:
                this.enemyData = new short[][] { { 1700, 455, 16, 0, 2 }, { 1850, 455, 10, 0, 2 }, { 1960, 455, 12, 0, 2 } };
                break;
            case 2:
                this.enemyData = new short[][] { { 1040, 455, 10, 0, 1 }, { 1510, 455, 12, 0, 1 }, { 1970, 455, 16, 0, 1 } };
                break;
            case 3:
                this.enemyData = new short[][] { { 1060, 455, 12, 0, 1 }, { 1540, 455, 16, 0, 1 }, { 2010, 455, 10, 0, 1 } };
                break;
            case 4:
                this.enemyData = new short[][] { { 150, 311, 17, 0, 10 } };
                break;

            case 6:
                this.enemyData = new short[][] { { 630, 623, 20, 0, 1 }, { 920, 623, 21, 0, 1 }, { 1200, 623, 16, 0, 1 } };
                break;
            case 7:
                this.enemyData = new short[][] { { 870, 527, 16, 0, 1 }, { 1260, 527, 16, 0, 1 }, { 1650, 527, 16, 0, 1 } };
                break;
            case 8:
                this.enemyData = new short[][] { { 610, 599, 16, 0, 1 }, { 880, 599, 16, 0, 1 }, { 1160, 599, 16, 0, 1 } };
                break;

            case 9:
                this.enemyData = new short[][] { { 750, 623, 16, 0, 1 }, { 1090, 623, 16, 0, 1 }, { 1420, 623, 16, 0, 1 } };
                break;

            case 11:
                this.enemyData = new short[][] { { 840, 407, 16, 0, 1 }, { 1210, 407, 16, 0, 1 }, { 1590, 407, 16, 0, 1 } };
                break;
            case 12:
                this.enemyData = new short[][] { { 850, 359, 16, 0, 1 }, { 1230, 359, 16, 0, 1 }, { 1610, 359, 16, 0, 1 } };
                break;
            case 13:
                this.enemyData = new short[][] { { 900, 455, 16, 0, 1 }, { 1310, 455, 16, 0, 1 }, { 1710, 455, 16, 0, 1 } };
                break;
            case 14:
                this.enemyData = new short[][] { { 1060, 407, 16, 0, 1 }, { 1540, 407, 16, 0, 1 }, { 2010, 407, 16, 0, 1 } };
                break;
            case 15:
                this.enemyData = new short[][] { { 180, 311, 22, 0, 30 } };
                break;
            case 16:
                this.enemyData = new short[][] { { 970, 455, 16, 0, 1 }, { 1400, 455, 16, 0, 1 }, { 1830, 455, 16, 0, 1 } };
                break;
            case 17:
                this.enemyData = new short[][] { { 1090, 407, 16, 0, 1 }, { 1570, 407, 16, 0, 1 }, { 2060, 407, 16, 0, 1 } };
                break;
            case 18:
                this.enemyData = new short[][] { { 720, 671, 16, 0, 1 }, { 1040, 671, 16, 0, 1 }, { 1360, 671, 16, 0, 1 } };
                break;
            case 19:
                this.enemyData = new short[][] { { 760, 527, 16, 0, 1 }, { 1100, 527, 16, 0, 1 }, { 1440, 527, 16, 0, 1 } };
                break;
            case 20:
                this.enemyData = new short[][] { { 720, 671, 16, 0, 1 }, { 1040, 671, 16, 0, 1 }, { 1360, 671, 16, 0, 1 } };
                break;
            case 21:
                this.enemyData = new short[][] { { 780, 575, 16, 0, 1 }, { 1130, 575, 16, 0, 1 }, { 1480, 575, 16, 0, 1 } };
                break;
            case 22:
                this.enemyData = new short[][] { { 1080, 407, 16, 0, 1 }, { 1560, 407, 16, 0, 1 }, { 2040, 407, 16, 0, 1 } };
                break;
            case 23:
                this.enemyData = new short[][] { { 1080, 383, 16, 0, 1 }, { 1560, 383, 16, 0, 1 }, { 2040, 383, 16, 0, 1 } };
                break;
            case 24:
                this.enemyData = new short[][] { { 150, 311, 19, 0, 40 } };
                break;
        }
        // The array length equals the row count, so enemies[i] always pairs with enemyData[i].
        if (this.enemyData != null) {
            this.enemies = new Character[this.enemyData.length];
            for (int i = 0; i < this.enemyData.length; i++) {
                this.enemies[i] = new Character(this);
                this.enemies[i].loadFromData(this.enemyData[i]);
            }
        } else {
            System.out.println("Load Enemy Data Fail");
        }
        this.enemyData = null;
    }

    /**
     * The switch has no cases, so this returns -1 for every map.
     */
    public int getSelectedIndex() {
        int index = -1;
        switch (mapIndex) {
        }
        return index;
    }

    /**
     * Calls update on each enemy in array order unless finished is set. update() skips this call
     * entirely while pauseTimer is above zero.
     */
    public void updateEnemies() {
        if (this.finished) {
            return;
        }
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].update();
            }
        }
    }

    /**
     * Skips null slots and enemies in state 19. handleEnemyHits, applyTraps and applyStuns also
     * leave state 19 out.
     */
    public void drawEnemies(Graphics graphics) {
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                if ((this.enemies[i] != null) && (this.enemies[i].state != 19)) {
                    this.enemies[i].draw();
                }
            }
        }
    }

    /**
     * Draws one frame and resolves combat. Scripts run first, then the map, falling rocks, player,
     * particles, HUD, enemies, boxes, pickups and spikes are drawn. Hits are resolved after that,
     * and timed effects are drawn last, so damage uses the positions update produced this tick.
     */
    public void render(Graphics graphics, boolean fullRender) {
        // One-time pose on map 24. Once scriptDone[17] is set and the director is in state 7, the
        // player is put in state 31 facing right and stopped. introPlayed keeps it from repeating.
        if (mapIndex == 24) {
            if (scriptDone[17] == 1) {
                if (!introPlayed) {
                    if (director.currentState == 7) {
                        if (!scriptRunning) {
                            player.setState((byte) 31);
                            player.flipped = false;
                            player.stopped = true;
                            this.introPlayed = true;

                        }
                    }
                }
            }
        }

        frameCount++;
        this.runScript();
        // A full map render happens only when neither pause nor shake is active.
        if ((pauseTimer < 1) && (camera.shakeTimer < 1)) {
            camera.render(graphics, true, true);
        } else {
            // While paused or shaking, the map is drawn in shake mode if shakeTimer is running,
            // and then the screen is filled with colour 0.
            if (camera.shakeTimer > 0) {
                camera.render(graphics, true, false);
            }
            GameScreen.fillScreen(graphics, 0);
        }
        // Maps 6, 11 and 16 drop rocks; the player's draw x seeds each new rock and the player's
        // box is tested against it.
        if ((mapIndex == 6) || (mapIndex == 11) || (mapIndex == 16)) {
            this.dropFallingRock(player.drawX, player.x, player.y, player.boxW, player.boxH);
        }
        this.player.draw();
        this.updateParticles();
        this.drawParticles(graphics);
        // 绘制血条和状态按钮
        if (pauseTimer < 1) {
            this.drawHud(graphics, camera.scrollX, camera.scrollY);
        }

        this.drawEnemies(graphics);
        this.updateEffectList(attackBoxes);
        this.updateEffectList(trapBoxes);
        this.drawSpawns(graphics);
        this.camera.drawSpikes(camera.spikes);
        // Combat is checked here, after drawing, using positions moved in update; the effects
        // drawn next include those just queued by hits and pickups.
        this.updateCombat();
        this.drawEffects(graphics);
    }

    /**
     * Without force, the map changes only in director state 7, with the camera unlocked, no script
     * running, and the player within 30 px of the right edge. Example: a map 60 tiles wide with 32
     * px tiles gives 1920 - 30 = 1890, so player.x must reach 1890. force skips all of these
     * checks but not the per-map rules below.
     */
    public void checkStateAdvance(boolean force) {
        if (!force) {
            if (director.currentState != 7) {
                return;
            }
            if (camera.cameraLocked || scriptRunning) {
                return;
            }
            if (player.x < (short) (camera.mapSize[0] * camera.tileWidth) - 30) {
                return; // 未到右边界
            }
        }

        // Maps 25 and above never advance from here.
        if (mapIndex >= 25) {
            return;
        }

        // Routing: the default moves to the next index. Map 4 goes to 5 after its boss dies. Map 5
        // goes to 6 first, and maps 6 to 9 run on to 10, which sets hasTalked and returns to 5,
        // which then goes to 11. Maps 11 to 14 run on to 15. Map 15 goes to 16 without the key; 16
        // and 17 run on to 18, which sets hasKey and returns to 15. After the boss falls, 15 goes
        // to 19, 19 runs on to 24, and 24 goes to 99.
        switch (mapIndex) {
            case 4:
                if (enemies[0].hp <= 0) {
                    lastMap = mapIndex;
                    director.setState(STATE_FADE_OUT);
                    nextMap = 5;
                }
                break;
            case 5:
                if (hasTalked) {
                    lastMap = mapIndex;
                    director.setState(STATE_FADE_OUT);
                    nextMap = 11;
                } else {
                    GameScreen.mapNames[5] = "";
                    director.setState(STATE_FADE_OUT);
                    lastMap = mapIndex;
                    nextMap = (byte) (mapIndex + 1);
                }
                break;
            case 10:
                hasTalked = true;
                GameScreen.mapNames[5] = "";
                lastMap = mapIndex;
                nextMap = 5;
                director.setState(STATE_FADE_OUT);
                break;
            case 15:
                if (hasKey) {
                    if (this.enemies[0].hp <= 0) {
                        lastMap = mapIndex;
                        director.setState(STATE_FADE_OUT);
                        nextMap = 19;
                    }
                } else {
                    director.setState(STATE_FADE_OUT);
                    lastMap = mapIndex;
                    nextMap = (byte) (mapIndex + 1);
                }
                break;
            case 18:
                hasKey = true;
                lastMap = mapIndex;
                nextMap = 15;
                director.setState(STATE_FADE_OUT);
                break;
            case 24:
                if (this.enemies[0].hp <= 0) {
                    director.setState(STATE_FADE_OUT);
                    lastMap = mapIndex;
                    nextMap = 99;
                }
                break;
            case 25:
                if (GameScreen.tutorialStep == 10) {
                    lastMap = mapIndex;
                    director.setState(STATE_FADE_OUT);
                    nextMap = 0;
                }
                break;
            default:
                director.setState(STATE_FADE_OUT);
                lastMap = mapIndex;
                nextMap = (byte) (mapIndex + 1);
                break;
        }
    }

    public void onPause() {

    }

    /**
     * checkScriptStart runs first, so a script started this tick already blocks checkStateAdvance
     * at the end. The camera follows after player.update, so the view uses this tick's position.
     */
    public void update() {
        this.checkScriptStart();

        if (pauseTimer < 1) {
            updateEnemies();

            updateProjectiles(attackBoxes);
            updateProjectiles(trapBoxes);

            camera.updateSpikes(camera.spikes);
        }
        // The decrement comes after the skip check, so a pauseTimer of 2 freezes enemies and
        // projectiles for two ticks.
        if (pauseTimer > 0) {
            --pauseTimer;
        }
        camera.updatePlatforms();
        player.update();
        camera.followPlayer(player.x, player.y, player.flipped);
        camera.updateShake();
        camera.updateGates(camera.gates);
        this.checkStateAdvance(false);
    }

    public void enterStage(int stage) {
        director.keyBits = 0;
        director.clearKeyBit(GameScreen.KEY_6);
        director.clearKeyBit(GameScreen.KEY_RIGHT);
        director.clearKeyBit(GameScreen.KEY_4);
        director.clearKeyBit(GameScreen.KEY_LEFT);
        player.setState((byte) 9);
        // state and nextState are written directly as well, so both hold 9 after the call.
        player.state = 9;
        player.nextState = 9;

        director.stateTimer = 0;

        director.currentState = 10;
        director.dialogIndex = (byte) stage;
        director.lineIndex = 0;
        director.textScrollRow = 0;

        scriptTimer++;
        spawnTimer++;
    }

    /**
     * Tests every attack box against the player, last to first. A box is not removed on contact,
     * so it can deal damage again on each later frame while it still overlaps.
     */
    private void checkAttackHits() {
        for (int i = attackBoxes.size() - 1; i >= 0; i--) {
            int[] box = (int[]) attackBoxes.elementAt(i);
            // The player's hurt box is shifted down by groundOffset. Its height is boxH - 2 plus
            // hurtX and hurtY.
            if (ImageManager.rectsOverlap(
                    player.x, player.y + Character.groundOffset,
                    player.boxW, player.boxH - 2 + player.hurtX + player.hurtY,
                    box[0], box[1], box[6], box[7])) {
                // Every box type currently deals 50 damage with no agility term.
                switch (box[2]) {
                    case 1:
                        player.takeDamage(50, 0);
                        break;
                    case 6:
                        player.takeDamage(50, 0);
                        break;
                    default:
                        player.takeDamage(50, 0);
                        break;
                }
            }
        }
    }

    /**
     * For each live enemy outside states 35, 17, 19, 8 and 45, one outcome is chosen in order.
     * First, the enemy's reach hits the player. Otherwise, the player's strike frame hits the
     * enemy. Otherwise, the enemy's body catches the player. The player states 11, 12, 13, 14 and
     * 20 block the first outcome and change how the second is applied.
     */
    private void handleEnemyHits() {
        if (this.enemies != null) {
            int count = this.enemies.length;
            for (int i = 0; i < count; i++) {
                if ((enemies[i].hp > 0) && (enemies[i].state != 35 && enemies[i].state != 17 && enemies[i].state != 19
                        && enemies[i].state != 8
                        && enemies[i].state != 45)) {

                    // isInReach wins first, so an enemy mid-attack damages the player even if the
                    // player's strike would also connect, unless the player is in one of the
                    // listed states.
                    if (isInReach(enemies[i]) && player.state != 12 && player.state != 11 && player.state != 13
                            && player.state != 20 && player.state != 14) {
                        player.takeDamage(enemies[i].strength, player.agility);
                    } else if (canBeHit(enemies[i])) {
                        // Outside the listed states, and when the frame is not 34 or 35, the hit
                        // passes false and full strength. Otherwise the enemy records the player's
                        // state in phase and gets true, with half strength in state 20. Example:
                        // strength 40 in state 20 passes 20.
                        if (player.state != 12 && player.state != 11 && player.state != 13 && (player.state != 20 && player.state != 14)
                                && (player.frame != 34 && player.frame != 35)) {
                            enemies[i].tryAttack(false, player.strength);
                            enemies[i].wasHit = true;
                        } else {
                            enemies[i].phase = player.state;
                            enemies[i].tryAttack(true, player.state == 20 ? player.strength / 2 : player.strength);
                            enemies[i].wasHit = true;
                        }

                    } else if ((canEnemyHit(enemies[i])) && player.state != 14) {
                        player.takeDamage(enemies[i].strength, player.agility);

                    }
                }
            }
        }
    }

    /**
     * Both boxes are widened by reachBack and reachFront around boxW. Example: player at x 100,
     * boxW 20, reachBack 5, reachFront 15, facing right gives 95 to 135; flipped, the left edge
     * moves to 85, covering 85 to 125. Kind 19 in state 7 offsets its box by attackOffsetY. Kind
     * 22 in state 10 swaps which reach goes on its flipped side. Any other kind counts only in
     * state 10, and kinds 17 and 19 otherwise never do.
     */
    public boolean canEnemyHit(Character npc) {
        if (npc.kind == 19 && npc.state == 7) {
            return ImageManager.rectsOverlap(
                    player.x + (player.flipped ? -player.reachFront : -player.reachBack), player.y,
                    player.boxW + player.reachBack + player.reachFront, player.boxH,
                    npc.x + (npc.flipped ? -npc.reachBack : -npc.reachFront),
                    npc.y + npc.attackOffsetY,
                    npc.boxW + npc.reachBack + npc.reachFront, npc.boxH);
        }
        if (npc.kind == 22 && npc.state == 10) {
            return ImageManager.rectsOverlap(
                    player.x + (player.flipped ? -player.reachFront : -player.reachBack), player.y,
                    player.boxW + player.reachBack + player.reachFront, player.boxH,
                    npc.x + (npc.flipped ? -npc.reachFront : -npc.reachBack),
                    npc.y,
                    npc.boxW + npc.reachBack + npc.reachFront, npc.boxH);
        }
        if (!ImageManager.rectsOverlap(
                player.x + (player.flipped ? -player.reachFront : -player.reachBack), player.y,
                player.boxW + player.reachBack + player.reachFront, player.boxH,
                npc.x + (npc.flipped ? -npc.reachBack : -npc.reachFront),
                npc.y,
                npc.boxW + npc.reachBack + npc.reachFront, npc.boxH)) {
            return false;
        }
        switch (npc.kind) {
            case 17:
                return false;
            case 19:
                return false;
            default:
                if (npc.state == 10) {
                    return true;
                }
                return false;
        }
    }

    /**
     * Only enemies in state 10 or 12 can reach, and kinds 17 and 19 never do. The enemy box covers
     * boxW plus reachFront on its facing side. Example: enemy at x 300, boxW 20, reachFront 25
     * spans 300 to 345 unflipped; flipped it spans 275 to 320. That box is tested against the
     * player's widened box.
     */
    public boolean isInReach(Character npc) {
        if ((npc.state != 10) && (npc.state != 12)) {
            return false;
        }
        if (npc.kind == 17 || npc.kind == 19) {
            return false;
        }
        return ImageManager.rectsOverlap(
                npc.x + (npc.flipped ? -npc.reachFront : 0), npc.y,
                npc.reachFront + npc.boxW, npc.boxH,
                player.x + (player.flipped ? -player.reachFront : -player.reachBack), player.y,
                player.boxW + player.reachBack + player.reachFront, player.boxH);
    }

    /**
     * True only while the player shows one of six frames and the two widened boxes overlap.
     */
    public boolean inDangerZone(Character npc) {
        byte[] frames = { 27, 28, 31, 32, 33, 34 };
        for (int i = 0; i < frames.length; i++) {
            if ((player.frame == frames[i]) && ImageManager.rectsOverlap(
                    player.x + (player.flipped ? -player.reachFront : -player.reachBack), player.y,
                    player.boxW + player.reachBack + player.reachFront, player.boxH,
                    npc.x + (npc.flipped ? -npc.reachBack : -npc.reachFront),
                    npc.y,
                    npc.boxW + npc.reachBack + npc.reachFront, npc.boxH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Player strike box: reachFront wide beside the body, starting at x + boxW when facing right,
     * or ending at x when flipped. Example: x 100, boxW 20, reachFront 15 covers 120 to 135, or 85
     * to 100 flipped. The strike must come from one of the twelve listed frames.
     */
    public boolean canBeHit(Character other) {
        byte[] frames = { 21, 25, 26, 29, 30, 34, 35, 37, 39, 47, 48, 53 };

        // Side effect on every call: frame 34 starts a 4-tick camera shake whether or not anything
        // is hit.
        if (player.frame == 34)
            camera.shakeTimer = 4;
        // Kinds 17 and 19 can only be struck in state 42.
        if (other.kind == 17 && other.state != 42) {
            return false;
        }
        if (other.kind == 19 && other.state != 42) {
            return false;
        }
        for (int i = 0; i < frames.length; i++) {
            if ((player.frame == frames[i]) && ImageManager.rectsOverlap(
                    player.x + (player.flipped ? -player.reachFront : player.boxW), player.y,
                    player.reachFront, player.boxH,
                    other.x + (other.flipped ? -other.reachBack : -other.reachFront),
                    other.y,
                    other.boxW + other.reachBack + other.reachFront, other.boxH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always false.
     */
    public boolean isBlocked(Character npc) {
        return false;
    }

    /**
     * On map 15, enemy and hazard hits are skipped until hasKey is set. Spikes and floor switches
     * are always checked.
     */
    public void updateCombat() {
        if (mapIndex != 15 || hasKey) {
            this.applyTraps();
            this.handleEnemyHits();
            this.checkAttackHits();
        }

        this.camera.checkSpikes(camera.spikes);
        this.camera.pressSwitches(camera.gates);
    }

    /**
     * Every trap box overlapping a live enemy calls tryAttack(true, player strength), once per box
     * per frame. The boxes are not removed on contact.
     */
    public void applyTraps() {
        if (this.enemies != null) {
            int count = this.enemies.length;
            for (int enemyIndex = 0; enemyIndex < count; enemyIndex++) {
                if ((enemies[enemyIndex].hp > 0) && (enemies[enemyIndex].state != 17
                        && enemies[enemyIndex].state != 35 && enemies[enemyIndex].state != 19 && enemies[enemyIndex].state != 8
                        && enemies[enemyIndex].state != 45)) {
                    for (int trapIndex = 0; trapIndex < trapBoxes.size(); trapIndex++) {
                        int[] box = (int[]) trapBoxes.elementAt(trapIndex);
                        if (ImageManager.rectsOverlap(
                                box[0], box[1],
                                box[6], box[7],
                                enemies[enemyIndex].x, enemies[enemyIndex].y,
                                enemies[enemyIndex].boxW,
                                enemies[enemyIndex].boxH)) {
                            enemies[enemyIndex].tryAttack(true, this.player.strength);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects at most one pickup per call, scanning last to first with a 20 by 20 pickup box.
     * Kinds -1 and -2 refill health or rage. Any other kind goes into the bag slot whose index
     * equals the current item count, then a type-20 effect shows its name. A full bag returns
     * false and leaves the pickup in place.
     */
    public boolean checkSpawnQueue() {
        for (int i = spawnQueue.size() - 1; i >= 0; i--) {
            int[] spawn = (int[]) spawnQueue.elementAt(i);
            if (ImageManager.rectsOverlap(player.x, player.y, player.boxW, player.boxH - 2,
                    spawn[0], spawn[1], 20, 20)) {
                if (spawn[2] == -1) {
                    player.hp = player.maxHp;
                    spawnQueue.removeElementAt(i);
                    return true;
                } else if (spawn[2] == -2) {
                    player.rage = player.maxRage;
                    spawnQueue.removeElementAt(i);
                    return true;
                }

                byte slot = (byte) GameMenu.countItems(GameMenu.bagSlots);
                // Example: a bag of 8 slots holding 8 items gives slot 8, equal to the length, so
                // the item stays on the ground.
                if (slot == GameMenu.bagSlots.length)
                    return false;

                GameMenu.setItem(slot, GameMenu.bagSlots, (byte) spawn[2], (byte) spawn[3]);
                GameWorld.addEffect(0, 0, (byte) 20, 0, spawn[2], spawn[3]);
                spawnQueue.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 15 zero bytes; the switch has no cases, so neither argument changes the result.
     */
    public byte[] createBuffer(byte bufType, byte direction) {
        byte[] buf = new byte[15];
        switch (direction) {
        }
        return buf;
    }

    /**
     * Draws the frame at the view's corner, then three bars 53 px in, at 10, 20 and 30 px down.
     * Each bar's width is 60 times value over maximum, using integer division, so maxHp, maxRage
     * and maxExp must not be zero. Example: hp 75 of 150 draws 30 px.
     */
    public void drawHud(Graphics g, int cx, int cy) {
        DrawHelper.draw(58, cx, cy, this.hudIcons[0], 20,
                (byte) 0, 100);

        byte[] barX = { 53, 53, 53 };
        byte[] barY = { 10, 20, 30 };
        DrawHelper.draw(58, cx + barX[0], cy + barY[0],
                this.hudIcons[1][0], this.hudIcons[1][1],
                (this.hudIcons[1][2] * player.hp) / player.maxHp,
                this.hudIcons[1][3], 0x10 | 4, (byte) 0, 103);
        DrawHelper.draw(58, cx + barX[1], cy + barY[1],
                this.hudIcons[2][0], this.hudIcons[2][1],
                (this.hudIcons[2][2] * player.rage) / player.maxRage,
                this.hudIcons[2][3], 0x10 | 4, (byte) 0, 103);
        DrawHelper.draw(58, cx + barX[2], cy + barY[2],
                this.hudIcons[3][0], this.hudIcons[3][1],
                (this.hudIcons[3][2] * player.exp) / player.maxExp,
                this.hudIcons[3][3], 0x10 | 4, (byte) 0, 103
        );

    }

    /**
     * Fresh Vector, dropping every queued pickup; handleCommand step 4 calls it.
     */
    public void resetSpawnQueue() {
        spawnQueue = new Vector();
    }

    /**
     * Slots 4 and 5 of the record are left at zero.
     */
    public void queueSpawn(int x, int y, int kind, int value) {
        int[] arg = new int[6];
        arg[0] = x;
        arg[1] = y;
        arg[2] = kind;
        arg[3] = value;
        spawnQueue.addElement(arg);
    }

    // 绘制掉落物品
    public static void drawSpawns(Graphics g) {
        // Kinds -2 and -1 draw the 20 by 20 icons at x 20 and x 0 of image 9; any other kind is
        // drawn by GameMenu.drawDigit.
        for (int i = 0; i < spawnQueue.size(); i++) {
            int[] args = (int[]) spawnQueue.elementAt(i);
            switch (args[2]) {
                case -2: // 体力满
                    DrawHelper.draw(9, args[0], args[1], 20, 0, 20, 20, 3,
                            (byte) 0, 19);
                    break;
                case -1: // 血满
                    DrawHelper.draw(9, args[0], args[1], 0, 0, 20, 20, 3,
                            (byte) 0, 19);
                    break;
                default: // 道具
                    GameMenu.drawDigit(args[2], args[0], args[1], 19);
                    break;
            }
        }

    }

    /**
     * Splits the distance into code steps with integer division, which truncates toward zero.
     * Example: (0,0) to (100,-50) with code 10 gives (10,-5). If both parts round to zero the step
     * becomes (10,10). code must not be zero.
     */
    public static int[] computeStep(int startX, int startY, int endX, int endY, int code) {
        int[] n = new int[2];
        n[0] = (endX - startX) / code;
        n[1] = (endY - startY) / code;
        if (n[0] == 0 && n[1] == 0) {
            n[0] = 10;
            n[1] = 10;
        }
        return n;
    }

    /**
     * art indexes the four-entry offset tables, so only 0 to 3 are valid; every offset is -19 in x
     * and 0 in y, mirrored or not.
     */
    public void drawSprite(int x, int y, int art, boolean mirror) {
        byte[][] uvMapData = { { 0, 0, 60, 60 } };
        byte[] drawSpriteData = null;
        switch (art) {
            case 0:
                drawSpriteData = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 1:
                drawSpriteData = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 2:
                drawSpriteData = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 3:
                drawSpriteData = new byte[] { 0, 0, 0, 0, 0 };
                break;
        }
        byte[] x2 = { -19, -19, -19, -19 };
        if (mirror) {
            x2 = new byte[] { -19, -19, -19, -19 };
        }
        byte[] y2 = { 0, 0, 0, 0 };
        DrawHelper.draw(104, x + x2[art],
                y + y2[art], mirror,
                uvMapData, drawSpriteData, 21);
    }

    /**
     * Each record's index 2 counts frames from 0. Most types draw one frame per call, advance the
     * counter and remove the record when it reaches the type's length. The --i after a removal
     * makes the loop revisit index i, which now holds the next record. Types without a case stay
     * queued and draw nothing.
     */
    public void drawEffects(Graphics g) {
        for (int i = 0; i < GameWorld.effectQueue.size(); ++i) {
            int[] effect = (int[]) GameWorld.effectQueue.elementAt(i);
            switch (effect[3]) {
                case 1: {
                    short[][] frames = { { 0, 0, 20, 10 }, { 20, 0, 20, 10 }, { 40, 0, 20, 10 } };
                    byte[] sequence = { 0, 1, 2 };
                    byte[] xRight = { 0, -3, -6 };
                    byte[] xLeft = { 0, 3, 6 };
                    byte[] y3 = { 0, 0, 0 };
                    // Three 20 by 10 frames from image 28. Facing 0 slides 0, -3 and -6 px; facing
                    // 1 slides +3 and +6, and also sets the flip argument.
                    DrawHelper.draw(28, effect[0] + (effect[4] == 0 ? xRight[effect[2]] : xLeft[effect[2]]),
                            effect[1] + y3[effect[2]], frames[sequence[effect[2]]],
                            0x20 | 4, effect[4] == 0 ? (byte) 0 : (byte) 1, 50);
                    if (++effect[2] == sequence.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Four-frame burst rising 4 px per frame: offsets 0, -4, -8, -12.
                case 8: {
                    byte[] sequence = { 0, 1, 2, 3 };
                    byte[] y3 = { 0, -4, -8, -12 };
                    byte[] x3 = { 0, 0, 0, 0 };
                    this.drawBurst(effect[0] + x3[effect[2]], effect[1] + y3[effect[2]], sequence[effect[2]], false);
                    if (++effect[2] == sequence.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Message box whose length depends on effect[5]: 50 frames when it is 3, otherwise
                // 15.
                case 13: {
                    director.menuManager.drawMessage(0, 0, effect[5], effect[6]);
                    if (++effect[2] == (effect[5] == 3 ? 50 : 15)) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Bottom-strip badge, 240 by 20 at view y 300, showing the item name for 20
                // frames. Item ids below 30 take their colour from panelColors[effect[6]]; other
                // ids use panelColors[0].
                case 20: {
                    GameMenu.drawBadge(camera.scrollX, camera.scrollY + 320 - 20, 240, 20, 200, false, "" + GameMenu.itemNames[effect[5]], effect[5] < 30 ? director.panelColors[effect[6]] : director.panelColors[0]);
                    if (++effect[2] == 20) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Seven frames drawn mirrored on layer 21, nudged down 0 to 2 px, with the last
                // frame raised 15 px.
                case 15:{
                    byte[] sequence = { 0, 1, 2,3,4,5,6};
                    byte[] y3 = {0,0,1,1,1,2,-15};
                    byte[] x3 = { 0, 0, 0, 0, 0, 0, 0 };
                    this.drawSpriteEx(effect[0] + x3[effect[2]], effect[1] + y3[effect[2]], sequence[effect[2]], true, 21);
                    if (++effect[2] == sequence.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Number from effect[6] drawn with image 77, rising 6 px per frame for 4 frames.
                case 21:{
                    effect[1] -= 6;
                    GameScreen.drawDigits(77, effect[6], effect[0], effect[1], 15, 1, 20, 30, 19, 0);
                    if (++effect[2] == 4) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                }
                break;
                // Same bottom strip as type 20 but with no text, for 20 frames.
                case 19:{
                    GameMenu.drawBadge(camera.scrollX, camera.scrollY + 320 - 20, 240, 20, 200, false, "", effect[5] < 30 ? director.panelColors[effect[6]] : director.panelColors[0]);
                    if (++effect[2] == 20) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                }
                break;
                // Plays image 114 through drawSequence art 0 to 6, moving up 3 px per frame.
                case 22:{
                    byte[] sequence = { 0, 1, 2,3,4,5,6};
                    this.drawSequence(114, effect[0], effect[1], sequence[effect[2]] , false, 19);
                    if (++effect[2] == sequence.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                }
                break;
                // Column at y + 295. Frames 0 and 1 show a small start frame. From frame 2 onward
                // the tall column is drawn and a 40 by 200 area is tested against the player,
                // dealing 100 damage on each of frames 2 and 3.
                case 26: {
                    byte[] sequence = { 0, 1, 2, 2 };
                    byte[] x3 = { -9, -9, -9, -9 };
                    short[] y3 = { 295, 295, 295, 295 };
                    this.drawSlash(effect[0] + x3[effect[2]], effect[1] + y3[effect[2]], sequence[effect[2]]);
                    if (effect[2] > 1 && ImageManager.hitTestFacing(player, effect[0] + x3[effect[2]],
                            effect[1] + y3[effect[2]], 40, 200)) {
                        player.takeDamage(100, 0);
                    }
                    if (++effect[2] == sequence.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Number drawn with image 78, rising 4 px per frame for 10 frames.
                case 27: {
                    effect[1] -= 4;
                    GameScreen.drawDigits(78, effect[6], effect[0], effect[1], 25, 1, 20, 30, 35, 0);
                    if (++effect[2] == 10) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Draws one role frame each call and never advances or removes itself. It stays
                // until handleCommand step 4 clears the queue.
                case 34: {
                    DrawHelper.draw(89, effect[0], effect[1] + Character.groundOffset, effect[4] == 1,
                            ResourceLoader.roleClip, ResourceLoader.roleFrames[2], effect[5]);
                    break;
                }
                // Moves 8 px per frame toward its facing, left when effect[4] is 1, across two
                // role frames, then ends.
                case 33: {
                    byte[] sequence = { 22, 23 };
                    short[][] flip = { { 5, 5 }, { 5, 5 } };
                    effect[0] += effect[4] == 1 ? -8 : 8;
                    DrawHelper.draw(89,
                            effect[0]
                                    + (effect[4] == 1 ? -flip[effect[2]][1] : -flip[effect[2]][0]),
                            effect[1] + Character.groundOffset,
                            effect[4] == 1, ResourceLoader.roleClip, ResourceLoader.roleFrames[sequence[effect[2]]], effect[5]);
                    if (++effect[2] == 2) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Draws the player's body pose once, then removes itself in the same call.
                case 32: {
                    player.drawBody(effect[0], effect[1] + Character.groundOffset, 3,
                            effect[4] == 1, 19);
                    GameWorld.effectQueue.removeElementAt(i);
                    --i;
                    break;
                }

                // The frame counter doubles as drawSprite's art index, so the four frames pass 0
                // to 3.
                case 30: {
                    byte[] sequence = { 0, 1, 2, 3 };
                    this.drawSprite(effect[0], effect[1], effect[2], effect[4] == 1);
                    if (++effect[2] == sequence.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Task lines are fetched again every frame, passing true only on the first frame.
                // The box is 25 px per line plus 1, and it stays for 60 frames.
                case 31: {
                    Vector vec = tasks.getTaskLines(effect[4], (effect[2] == 0));
                    String[] tempA = new String[vec.size()];
                    for (int k = 0; k < vec.size(); ++k) {
                        tempA[k] = (String) vec.elementAt(k);
                    }
                    int lineCount = tempA.length;

                    GameScreen.drawMenuItems(camera.scrollX, camera.scrollY + 50, 240, 25 * lineCount + 1, tempA, 20);
                    if (++effect[2] == 60) {
                        GameWorld.effectQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                // Three frames. Image 36 rises 20, 25 and 30 px, with an x shift of 7 on the
                // middle frame. Two copies of image 37 sit 15 px to each side with opposite flips,
                // sinking from 5 to 0 px below y. effect[4] == 0 sets the flag that reverses
                // shifts and flips.
                case 35:{
                    boolean flag = effect[4] == 0;
                    byte[] mirrorSpan = { 0, 1, 2};
                    short[][] mirror = { { 0, 0, 30, 30 }, { 30, 0, 30, 30 }, { 60, 0, 30, 30 } };
                    short[][] expand = { { 0, 0, 30, 30 }, { 30, 0, 30, 30 }, { 60, 0, 30, 30 } };
                    short[] expandStepX = { 0, 7,0 };
                    short[] expandStepY = { 20,25,30};
                    short[] mirrorStepX = { 0, 0,0 };
                    short[] mirrorStepY = { 5,3,0};
                    DrawHelper.draw(36, (flag ? effect[0] - expandStepX[effect[2]] : effect[0] + expandStepX[effect[2]]),
                            effect[1] - expandStepY[effect[2]], expand[mirrorSpan[effect[2]]], 2 | 1, flag ? (byte) 1 : (byte) 0, 50);
                    DrawHelper.draw(37, (flag ? effect[0] - mirrorStepX[effect[2]] : effect[0] + mirrorStepX[effect[2]])  +(flag ? 15 : -15),
                            effect[1] + mirrorStepY[effect[2]], mirror[mirrorSpan[effect[2]]], 0x20 | 1, flag ? (byte) 1 : (byte) 0, 50);
                    DrawHelper.draw(37, (flag ? effect[0] - mirrorStepX[effect[2]] : effect[0] + mirrorStepX[effect[2]]) +(flag ? -15 : 15),
                            effect[1] + mirrorStepY[effect[2]], mirror[mirrorSpan[effect[2]]], 0x20 | 1, flag ? (byte) 0 : (byte) 1, 50);

                    if (++effect[2] == mirrorSpan.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        effect[2] = 0;
                        --i;
                    }
                    break;
                }
                // Three frames layering image 42 over image 41. Horizontal shifts shrink from 10
                // to 0; image 42 rises further each frame, from 20 to 40 px, while image 41 moves
                // from 30 to 20.
                case 36:{
                    boolean flag = effect[4] == 0;
                    byte[] mirrorSpan = { 0, 1, 2};
                    short[][] expand = { { 0, 0, 30, 30 }, { 30, 0, 30, 30 }, { 60, 0, 30, 30 } };
                    short[][] mirror = { { 0, 0, 30, 30 }, { 30, 0, 30, 30 }, { 60, 0, 30, 30 } };
                    short[] expandStepX = { 10, 7,0 };
                    short[] expandStepY = { 30,25,20};
                    short[] mirrorStepX = { 10, 7,0 };
                    short[] mirrorStepY = { 20,30,40};
                    DrawHelper.draw(42, (flag ? effect[0] - mirrorStepX[effect[2]] : effect[0] + mirrorStepX[effect[2]]),
                            effect[1] - mirrorStepY[effect[2]], mirror[mirrorSpan[effect[2]]], 2 | 1, flag ? (byte) 1 : (byte) 0, 40);
                    DrawHelper.draw(41, (flag ? effect[0] - expandStepX[effect[2]] : effect[0] + expandStepX[effect[2]]),
                            effect[1] - expandStepY[effect[2]], expand[mirrorSpan[effect[2]]], 2 | 1, flag ? (byte) 1 : (byte) 0, 50);
                    if (++effect[2] == mirrorSpan.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        effect[2] = 0;
                        --i;
                    }
                    break;
                }
                // Steps through images 40, 39 and 38, one per frame. It slides 5, 10 then 15 px
                // along its facing and settles from 5 to 0 px below y.
                case 37:{
                    boolean flag = effect[4] == 0;
                    byte[] mirrorSpan = { 0, 1, 2};
                    short[][] frames = { { 0, 0, 30, 30 }, { 30, 0, 30, 30 }, { 60, 0, 30, 30 } };
                    int[] artIds = { 40, 39, 38 };
                    short[] stepX = { 5, 10, 15 };
                    short[] stepY = { 5, 3, 0 };
                    DrawHelper.draw(artIds[mirrorSpan[effect[2]]], (flag ? effect[0] - stepX[effect[2]] : effect[0] + stepX[effect[2]]),
                            effect[1] + stepY[effect[2]], frames[mirrorSpan[effect[2]]], 0x20 | 1, flag ? (byte) 1 : (byte) 0, 50);
                    if (++effect[2] == mirrorSpan.length) {
                        GameWorld.effectQueue.removeElementAt(i);
                        effect[2] = 0;
                        --i;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * art selects one of seven five-byte tables, so only 0 to 6 are valid. The image is 29 with a
     * single 30 by 30 source rectangle.
     */
    public void drawSpriteEx(int x, int y, int art, boolean mirror, int layer) {
        short[][] uvMapData = { { 0, 0, 30, 30 } };
        byte[] w = null;
        switch (art) {
            case 0:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 1:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 2:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 3:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 4:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 5:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 6:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
        }
        DrawHelper.draw(29, x, y, mirror,
                uvMapData, w, layer);
    }

    /**
     * art 1 to 6 raises the piece 3 px per step: art 3 gives y - 9, art 6 gives y - 18. Only 0 to
     * 6 are valid, since other values leave w null. Mirroring reads the mirror x byte and toggles
     * the flip byte.
     */
    public void drawSequence(int firstArt, int x, int y, int art, boolean mirror, int layer) {
        byte[][] uvMapData = { { 0, 0, 40, 20 } };
        byte[] w = null;
        switch (art) {
            case 0:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 1:
                w = new byte[] { 0, 0, -3, 0, 0 };
                break;
            case 2:
                w = new byte[] { 0, 0, -6, 0, 0 };
                break;
            case 3:
                w = new byte[] { 0, 0, -9, 0, 0 };
                break;
            case 4:
                w = new byte[] { 0, 0, -12, 0, 0 };
                break;
            case 5:
                w = new byte[] { 0, 0, -15, 0, 0 };
                break;
            case 6:
                w = new byte[] { 0, 0, -18, 0, 0 };
                break;
        }
        // 每5字节一组：帧号、x、y、镜像x、翻转
        for (int i = 0; i < w.length; i += 5) {
            DrawHelper.draw(firstArt, x + w[i + (mirror ? 3 : 1)], y + w[i + 2],
                    uvMapData[w[i]], 36, (mirror ? (byte) (w[i + 4] ^ 1) : w[i + 4]),
                    layer);
        }
    }

    /**
     * Four 40 by 40 frames across image 23, with art choosing the frame. The layer is y + 18, and
     * every shown table has a zero flip byte, so the flip argument is 1.
     */
    private void drawBurst(int x, int y, int art, boolean mirror) {
        int[][] uvMapData = { { 0, 0, 40, 40 }, { 40, 0, 40, 40 }, { 80, 0, 40, 40 }, { 120, 0, 40, 40 } };
        byte[] w = null;
        switch (art) {
            case 0:
                w = new byte[] { 0, 0, 0, 0, 0 };
                break;
            case 1:
                w = new byte[] { 1, 0, 0, 0, 0 };
                break;
            case 2:
                w = new byte[] { 2, 0, 0, 0, 0 };
                break;
            case 3:
                w = new byte[] { 3, 0, 0, 0, 0 };
                break;
        }
        for (int i = 0; i < w.length; i += 5) {
            DrawHelper.draw(23, x + w[i + (
                    mirror ? 3 : 1)], y + w[i + 2], uvMapData[w[i]],
                    36,
                    (w[i + 4] != 1 ? (byte) 1 : 0), y + 18);
        }
    }

    /**
     * Queues a seven-int record with its frame counter at 0; param1 is read as facing by most
     * types in drawEffects.
     */
    public static void addEffect(int x, int y, byte type, int param1, int param2, int param3) {
        int[] effect = new int[7];
        effect[0] = x;
        effect[1] = y;
        effect[2] = 0;
        effect[3] = type;
        effect[4] = param1;
        effect[5] = param2;
        effect[6] = param3;
        GameWorld.effectQueue.addElement(effect);
    }

    /**
     * Packs one box record; param4 true stores direction -1, which updateEffectList reads as
     * flipped and updateProjectiles multiplies into type 10's x step.
     */
    public static void addToList(int param1, int param2, int param3, boolean param4, int param5, int param6,
            int param7, int param8, int param9, Vector vec) {
        int[] attackBox = new int[9];
        attackBox[0] = param1;
        attackBox[1] = param2;
        attackBox[2] = param3;
        attackBox[3] = param4 ? -1 : 1;
        attackBox[4] = param5;
        attackBox[5] = param6;
        attackBox[6] = param7;
        attackBox[7] = param8;
        attackBox[8] = param9;
        vec.addElement(attackBox);
    }

    /**
     * Draws boxes from last to first, first dropping any box more than 40 px outside the 240 by
     * 320 view. Example: scrollX 1000 keeps x from 960 to 1280. Type 10 draws nothing. Type 53
     * advances its own frame counter here, not in updateProjectiles.
     */
    public void updateEffectList(Vector vec) {
        int x = 0;
        int y = 0;

        for (int i = vec.size() - 1; i >= 0; i--) {
            int[] args = (int[]) vec.elementAt(i);
            x = args[0];
            y = args[1];
            boolean flipped = args[3] == -1;

            // 超出屏幕范围的移除
            if ((x > camera.scrollX + 240 + 40) || (x < camera.scrollX - 40)
                    || (y > camera.scrollY + 320 + 40) || (y < camera.scrollY - 40)) {
                vec.removeElementAt(i);
                continue;
            }

            switch (args[2]) {
                case 2: {
                    // Type 2 alternates between source rectangles 2 and 3 on even and odd ticks.
                    short[][] uvMapData = { { 0, 0, 23, 40 }, { 23, 0, 23, 40 }, { 46, 0, 30, 26 }, { 76, 0, 30, 26 } };
                    DrawHelper.draw(12, args[0], args[1],
                            uvMapData[2 + args[8] % 2], 36, (!flipped ? (byte) 0 : (byte) 1), 20);

                    break;
                }
                case 10: {
                    short[][] uvMapData = {};
                    break;
                }
                case 52:
                    DrawHelper.draw(45, args[0], args[1], 36, (!flipped ? (byte) 0 : (byte) 1), 22);
                    break;
                // The trail's frame counter index 8 is owned here. updateProjectiles only reads it
                // to resize and move the box, and the trail is removed after four frames, although
                // it is not drawn while script 7 runs.
                case 53: {
                    byte[] sequence = { 0, 1, 2, 3 };
                    if (scriptStep != 7) {
                        drawEffectTrail(args[0], args[1], sequence[args[8]], flipped, 22);
                    }
                    if (++args[8] == sequence.length) {
                        vec.removeElementAt(i);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Art 0 and 1 are small 20 by 20 frames. Art 2 is a tall column: a 30 by 77 base at y, then 53
     * px pieces above it at y - 77, y - 130 twice with opposite flips, and y - 183 flipped,
     * stacking 183 px over the base.
     */
    public void drawSlash(int x, int y, int art) {
        int[][] uvMapData = { { 0, 0, 20, 20 }, { 20, 0, 20, 20 }, { 40, 0, 20, 20 }, { 60, 0, 20, 20 }, { 0, 20, 20, 53 }, { 20, 20, 30, 77 } };
        switch (art) {
            case 0:
            case 1:
                DrawHelper.draw(11, x, y, uvMapData[art], 36, (byte) 0,
                         19);
                break;
            case 2:
                DrawHelper.draw(11, x, y, uvMapData[5], 36, (byte) 0,
                         19);
                DrawHelper.draw(11, x + 5, y -77, uvMapData[4], 36, (byte) 0,
                         19);
                DrawHelper.draw(11, x + 5, y -77 - 53, uvMapData[4], 36, (byte) 1,
                         19);
                DrawHelper.draw(11, x + 5, y -77 - 53, uvMapData[4], 36, (byte) 0,
                         19);
                DrawHelper.draw(11, x + 5, y -77 - 53 - 53, uvMapData[4], 36, (byte) 1,
                         19);
                break;
        }
    }

    /**
     * Moves each box by its type's rule and removes it when its tick reaches the lifetime. Types 2
     * and 52 last 45 ticks; types 10, 4, 6 and 8 last 20. Types 4, 6 and 8 do not move on their
     * first ticks. Type 5 falls until it lands.
     */
    public void updateProjectiles(Vector vec) {
        for (int i = vec.size() - 1; i >= 0; i--) {
            int[] args = (int[]) vec.elementAt(i);
            boolean flipped = args[3] == -1;
            switch (args[2]) {
                case 2:
                case 52:
                    args[0] += args[4];
                    args[1] += args[5];

                    if (++args[8] == 45) {
                        vec.removeElementAt(i);
                    }
                    break;
                case 10:
                    // Type 10 multiplies dx by direction, so dx 6 with direction -1 moves 6 px
                    // left each tick.
                    args[0] += args[4] * args[3];
                    args[1] += args[5];

                    if (++args[8] == 20) {
                        vec.removeElementAt(i);
                    }
                    break;

                // Type 4 starts moving on its third tick, when the counter exceeds 1.
                case 4:
                    if (args[8] > 1) {
                        args[0] += args[4];
                        args[1] += args[5];
                    }

                    if (++args[8] == 20) {
                        vec.removeElementAt(i);
                    }
                    break;
                // Type 5 falls by dy each tick. Once a landing has set dy to 0, the next tick
                // queues effect type 24 five px to the right and removes the box.
                case 5:
                    if (args[5] == 0) {
                        addEffect(args[0] + 5, args[1], (byte) 24, 0, 0, 0);
                        vec.removeElementAt(i);
                        break;
                    }

                    args[1] += args[5];

                    // It keeps falling while the tile below is clear or while y is at most 200; it
                    // checks ground only below y 200.
                    if (camera.isClearAt(args[0], args[1] + args[5])
                            || (args[1] <= 200)) {
                        continue;
                    }

                    // 落地：对齐到所在格子的底边
                    args[1] = (short) (((args[1] + args[5])
                            / camera.tileHeight)
                            * camera.tileHeight - 1) + Character.groundOffset;
                    args[5] = 0;
                    break;

                // Types 6 and 8 start moving on the second tick, once the counter is above zero.
                case 6:
                case 8:
                    if (args[8] > 0) {
                        args[0] += args[4];
                        args[1] += args[5];
                    }

                    if (++args[8] == 20) {
                        vec.removeElementAt(i);
                    }
                    break;

                case 7: {
                    if (args[8] >= 4) {
                        vec.removeElementAt(i);
                        break;
                    }
                    byte[] x2 = {};
                    byte[] y2 = {};
                    args[0] += x2[args[8]];
                    args[1] += y2[args[8]++];
                    break;
                }

                // Type 53 grows its hit box each frame, to widths 45, 47, 48 and 38 and heights
                // 64, 123, 176 and 180, while moving 20 px along its facing. The counter it reads
                // is advanced in updateEffectList.
                case 53:
                    byte[] x2;
                    byte[] y2 = { 0, 0, 0, 0 };
                    if (flipped) {
                        x2 = new byte[] { -20, -20, -20, -20 };
                    } else {
                        x2 = new byte[] { 20, 20, 20, 20 };
                    }

                    switch (args[8]) {
                        case 0:
                            args[6] = 45;
                            args[7] = 48 + 16;
                            break;
                        case 1:
                            args[6] = 47;
                            args[7] = 51 + 72;
                            break;
                        case 2:
                            args[6] = 48;
                            args[7] = 44 + 132;
                            break;
                        case 3:
                            args[6] = 38;
                            args[7] = 41 + 139;
                            break;
                    }
                    args[0] += x2[args[8]];
                    args[1] += y2[args[8]];
                    break;
            }
        }
    }

    /**
     * Draws image 101 with a single 48 by 80 source rectangle; only frames 0 to 3 have a table.
     */
    public void drawEffectTrail(int x, int y, int frame, boolean mirror, int layer) {
        short[] frameData = null;
        switch (frame) {
            case 0:
                frameData = new short[] { 0, 0, 0, 0, 0 };
                break;
            case 1:
                frameData = new short[] { 0, 0, 0, 0, 0 };
                break;
            case 2:
                frameData = new short[] { 0, 0, 0, 0, 0 };
                break;
            case 3:
                frameData = new short[] { 0, 0, 0, 0, 0 };
                break;
        }
        DrawHelper.draw(101, x, y,
                mirror, new byte[][] { { 0, 0, 48, 80 } }, frameData, 20);
    }

    /**
     * Only in director state 7 with no script running. It takes the first scriptDone entry still 0
     * and starts it if the player is on that script's map. Scripts therefore start strictly in
     * index order: a later script waits until every earlier one has finished. If every flag is
     * set, scriptStep keeps its previous value.
     */
    public void checkScriptStart() {
        if (scriptRunning) {
            return;
        }
        if (director.currentState != 7) {
            return;
        }
        // 取第一个尚未播放的剧情
        for (int i = 0; i < scriptDone.length; i++) {
            if (scriptDone[i] == 0) {
                scriptStep = i;
                break;
            }
        }
        switch (scriptStep) {
            case 0:
                // Script 0 puts the player in state 31 facing right, scrolls to 0 and starts the
                // script. x is set to -10 after startScript, just off the left edge.
                if (mapIndex == 0) {
                    player.setState((byte) 31);
                    player.flipped = false;
                    camera.scrollX = 0;
                    startScript();
                    player.x = -10;
                }
                break;
            case 1:
                if (mapIndex == 4) {
                    startScript();
                }
                break;
            case 2:
                if (mapIndex == 6) {
                    startScript();
                }
                break;
            case 3:
                if (mapIndex == 10) {
                    startScript();
                }
                break;
            case 4:
                if (mapIndex == 11) {
                    startScript();
                }
                break;
            case 5:
                if (mapIndex == 11) {
                    startScript();
                }
                break;
            case 6:
                if (mapIndex == 15) {
                    startScript();
                }
                break;
            case 7:
                if (mapIndex == 15) {
                    startScript();
                }
                break;
            case 8:
                if (mapIndex == 15 && scriptDone[8] == 0) {
                    startScript();
                }
                break;
            case 9:
                if (mapIndex == 16) {
                    startScript();
                }
                break;
            case 10:
                if (mapIndex == 17) {
                    startScript();
                }
                break;
            case 11:
                if (mapIndex == 17) {
                    startScript();
                }
                break;
            case 12:
                if (mapIndex == 18) {
                    startScript();
                }
                break;
            case 13:
                if (mapIndex == 15) {
                    startScript();
                }
                break;
            case 14:
                // Script 14 waits until map 15's single boss is dead.
                if (mapIndex == 15 && enemies[0].hp <= 0) {
                    startScript();
                }
                break;
            case 15:
                if (mapIndex == 19) {
                    startScript();
                }
                break;
            case 16:
                if (mapIndex == 24) {
                    startScript();
                }
                break;
        }
        // Idle frames also count, so scriptTimer keeps rising between scripts until startScript
        // zeroes it.
        if (director.currentState == 7 && !scriptRunning) {
            scriptTimer++;
        }
    }

    /**
     * Zeroing scriptTimer makes each script's timeline in runScript start from tick 0.
     */
    public void startScript() {
        System.out.println("toScript:" + scriptStep);
        scriptRunning = true;
        scriptTimer = 0;
    }

    /**
     * Marking scriptStep done is what lets checkScriptStart move on to the next index; scriptStep
     * itself keeps its value until then.
     */
    public void finishScript() {
        scriptRunning = false;
        scriptTimer = 0;
        scriptDone[scriptStep] = 1;
    }

    public void drawBanner(int x, int y, int art, boolean mirror) {
        byte[] x2 = {};
        byte[] y2 = {};
        DrawHelper.draw(10, x + x2[art], y + y2[art], !mirror,
                ResourceLoader.boss1Clip,
                ResourceLoader.boss1Frames[art],
                19);
        DrawHelper.draw(x,y + 10,30,4,19);

    }

    /**
     * Plays the running script as a timeline keyed by exact scriptTimer values, so each action
     * fires on one tick. Calls to enterStage bump the timer by one extra tick. Each script ends
     * with finishScript.
     */
    public void runScript() {
        if (!scriptRunning) {
            return;
        }

        switch (scriptStep) {
            // Script 0 timeline: tick 0 puts the player at x -10; tick 8 opens dialog 0; ticks 20
            // and 70 queue type-15 effects at x 140 and 180. Between 26 and 74, two figures from
            // image 109 are drawn there. Tick 35 opens dialog 1, tick 45 puts the player in state
            // 14, tick 85 opens dialog 2, and tick 100 ends it.
            case 0:
                if (scriptTimer == 0) {
                    player.x = -10;
                }

                if (scriptTimer == 8) {
                    enterStage(0);
                }

                if (scriptTimer == 20 || scriptTimer == 70) {
                    addEffect(140, player.y + 10 + 5, (byte) 15, 1, 0, 0);
                    addEffect(180, player.y + 10 + 5, (byte) 15, 1, 0, 0);
                }
                if (scriptTimer > 25 && scriptTimer < 75) {
                    DrawHelper.draw(109, 140 - 10, player.y + Character.groundOffset, false,
                            ResourceLoader.tianbingClip, ResourceLoader.tianbingFrames[0], 19);
                    DrawHelper.draw(109, 180 - 10, player.y + Character.groundOffset, false,
                            ResourceLoader.tianbingClip, ResourceLoader.tianbingFrames[0], 19);
                }
                if (scriptTimer == 35) {
                    enterStage(1);
                }
                if (scriptTimer == 45) {
                    player.setState((byte) 14);
                }

                if (scriptTimer == 85) {
                    enterStage(2);
                }
                if (scriptTimer == 100) {
                    this.finishScript();
                }
                break;

            case 1:
                if (scriptTimer == 20) {
                    enterStage(3);

                }
                if (scriptTimer == 25) {
                    this.finishScript();
                }
                break;

            case 2:
                if (scriptTimer == 5) {
                    enterStage(7);
                }
                if (scriptTimer == 15) {
                    this.finishScript();
                }
                break;
            // Before tick 25 an icon bobs on a 4-tick cycle. Example: tick 6 gives 6 % 4 = 2,
            // drawing frame 2 at (102, 216). Tick 20 opens dialog 8, tick 25 queues an effect at
            // the same spot, and tick 30 ends the script.
            case 3: {
                byte[] sequence = { 0, 1, 2, 1 };
                byte[] x2 = { 0, 1, 2, 1 };
                byte[] y2 = { 0, -2, -4, -2 };
                if (scriptTimer == 20) {
                    enterStage(8);
                }
                if (scriptTimer == 25) {
                    addEffect(100, 220, (byte) 15, 1, 0, 0);
                }
                if (scriptTimer == 30) {
                    this.finishScript();
                }
                if (scriptTimer < 25)
                    this.drawIcon(100 + x2[scriptTimer % 4], 220 + y2[scriptTimer % 4], true, sequence[(scriptTimer) % 4]);

                break;
            }
            case 4:
                if (scriptTimer == 0) {
                    player.x = -10;
                }

                if (scriptTimer == 10) {
                    enterStage(9);
                    this.finishScript();
                }
                break;
            // Script 5 turns the walking player right, left and right again at ticks 5, 10 and 15,
            // keeping scroll at 0. From tick 20 it stands the player in state 9, opens dialog 10
            // and ends.
            case 5:
                if (scriptTimer == 0) {
                    player.x = -10;
                }

                if (scriptTimer == 5) {
                    player.setState(STATE_WALK);
                    player.flipped = false;
                    camera.scrollX = 0;
                }
                if (scriptTimer == 10) {
                    player.setState(STATE_WALK);
                    player.flipped = true;
                    camera.scrollX = 0;
                }
                if (scriptTimer == 15) {
                    player.setState(STATE_WALK);
                    player.flipped = false;
                    camera.scrollX = 0;
                  }
                if (scriptTimer >= 20) {
                    player.setState((byte) 9);
                    enterStage(10);
                    this.finishScript();
                }


                break;
            // For the first five ticks the player is held in state 31 facing right, then in state
            // 9. Tick 10 opens dialog 11 and ends the script.
            case 6:
            if (scriptTimer == 0) {
                player.x = -10;
            }

            if (scriptTimer < 5) {
                player.setState((byte) 31);
                player.flipped = false;
            }else {
                player.setState((byte) 9);
            }
                if (scriptTimer == 10) {
                    enterStage(11);
                    this.finishScript();
                }
                break;
            // Runs its timeline only once scriptDone[6] is set. Tick 10 puts the player in state
            // 11, and tick 30 opens dialog 12 and ends.
            case 7:
                if(scriptDone[6] == 1){
                    if (scriptTimer == 10) {
                        player.setState((byte) 11);
                    }

                    if (scriptTimer == 30) {
                        enterStage(12);
                        this.finishScript();
                    }
                }
                break;
            // Tick 5 sets enemy 0 to state 13. Tick 30 opens dialog 13, records a move to the next
            // map and puts the player in state 8, without calling director.setState.
            case 8:
                if(scriptDone[7] == 1){
                    if (scriptTimer == 5) {
                        enemies[0].setState((byte)13);
                    }

                    if (scriptTimer == 30) {
                        enterStage(13);
                        lastMap = mapIndex;
                        nextMap = (byte)(mapIndex + 1);
                        player.setState((byte)8);
                        this.finishScript();
                    }
                }
                break;
            case 9:
                if (scriptTimer == 7) {
                    enterStage(14);
                    this.finishScript();
                }
                break;
            case 10:
                if (scriptTimer == 7) {
                    enterStage(15);
                    this.finishScript();
                }
                break;
            // An icon is drawn at x 100 from tick 22 to 50 on a 4-tick cycle, with type-15 effects
            // at ticks 20 and 52. Dialogs 16 and 17 open at ticks 30 and 65.
            case 11: {
                if (scriptTimer == 20 || scriptTimer == 52) {
                    addEffect(100, player.y, (byte) 15, 1, 0, 0);
                }

                if (scriptTimer >=22 && scriptTimer <= 50) {
                    byte[] sequence = { 0, 1, 2, 1 };
                    this.drawIcon(100, player.y, true, sequence[(scriptTimer) % 4]);
                }
                if (scriptTimer == 30) {
                    enterStage(16);
                }
                if (scriptTimer == 65) {
                    enterStage(17);
                    this.finishScript();
                }
                break;
            }
            case 12:
                if (scriptTimer == 7) {
                    enterStage(18);
                    this.finishScript();
                }
                break;
            case 13:
                if (scriptTimer == 7) {
                    enterStage(19);
                    this.finishScript();
                }
                break;
            case 14:
                if (scriptTimer == 10) {
                    enterStage(20);
                    this.finishScript();
                }
                break;
            case 15:
                if (scriptTimer == 7) {
                    enterStage(21);
                    this.finishScript();
                }
                break;
            case 16:
                if (scriptTimer == 12) {
                    enterStage(22);
                    this.finishScript();
                }
                break;

        }

        // Advances only in director state 7, so the timeline pauses while a dialog opened by
        // enterStage holds the director in state 10.
        if (director.currentState == 7) {
            scriptTimer++;
        }

    }

    /**
     * The mirror flag is inverted before drawing, so passing true draws the frame unflipped.
     */
    public void drawIcon(int x, int y, boolean mirror, int frame) {
        DrawHelper.draw(119, x,
                y, !mirror,
                ResourceLoader.xiannvClip,
                ResourceLoader.xiannvFrames[frame],
                19);
    }

    /**
     * Only map 0 has objects to use. The first object within a 20 by 40 area checked by
     * hitTestFacing opens a dialog by kind: 0 opens 2, 1 opens 6, 2 opens 5, 4 opens 3. Kind 3
     * reports false; any other kind returns true without a dialog.
     */
    public boolean tryInteract() {
        if (objects == null)
            return false;
        if (mapIndex == 0) {
            for (int i = 0; i < objects.length; i++) {
                if (ImageManager.hitTestFacing(player, objects[i].x, objects[i].y, 20, 40)) {
                    switch (objects[i].kind) {
                        case 0:
                            enterStage(2);
                            break;
                        case 1:
                            enterStage(6);
                            break;
                        case 2:
                            enterStage(5);
                            break;
                        case 3:
                            return false;
                        case 4:
                            enterStage(3);
                            break;
                    }
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * percent is clamped to 1..99, so the result is never certain either way. Example: 150 becomes
     * 99, true when the non-negative draw mod 100 falls from 0 to 98.
     */
    public static boolean chance(int percent) {
        if (percent > 99)
            percent = 99;
        if (percent < 1)
            percent = 1;
        // The unsigned shift clears the sign bit, so the remainder is never negative.
        return (random.nextInt() >>> 1) % 100 < percent;
    }

    /**
     * bound must be positive; the result lies in 0 to bound - 1.
     */
    public int nextRandom(int bound) {
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Returns a value from low up to but not including high, after swapping the bounds if they are
     * reversed. Equal bounds return low. Example: randomRange(1, -240) swaps to the range -240 to
     * 0, which is how initParticles spawns particles left of the view.
     */
    public static int randomRange(int low, int high) {
        if (low == high)
            return low;
        if (low > high) {
            int temp = high;
            high = low;
            low = temp;
        }
        return (random.nextInt() >>> 1) % (high - low) + low;
    }

    public void clearEnemies() {
        this.enemies = null;
    }

    /**
     * Expects enemies to be non-null with every slot filled; an empty array returns true.
     */
    public boolean allDead() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].hp > 0)
                return false;
        }
        return true;
    }

    public void emptyHook(int x, int y, int frame, boolean mirror, int layer) {
    }

    /**
     * Facing right sets wind +25 and spreads particles from scrollX + 1 to scrollX + 239. Facing
     * left sets wind -25, and the -240 span gives scrollX - 240 to scrollX. Even particles start
     * at the negated sum of scrollY and a small random number; odd ones start anywhere over the
     * view height. Both get velocity (2 + wind, 27).
     */
    public void initParticles() {
        particlePos = new int[this.particleCount][2];
        particleVel = new int[this.particleCount][2];
        particleKind = new byte[this.particleCount];
        int span = 240;
        if (this.player.flipped) {
            this.windSpeed = 25;
        } else {
            this.windSpeed = -25;
            span = -240;
        }
        for (int i = 0; i < this.particleCount; i++) {
            if (i % 2 == 0) {
                particlePos[i][0] = (short) (this.camera.scrollX
                        + GameWorld.randomRange(1, span));
                particlePos[i][1] = -(short) (this.camera.scrollY
                        + GameWorld.randomRange(1, 20));
            } else {
                particlePos[i][0] = (short) (this.camera.scrollX
                        + GameWorld.randomRange(20, span));
                particlePos[i][1] = (short) (this.camera.scrollY
                        + GameWorld.randomRange(1, this.screenHeight));
            }
            particleVel[i][0] = (byte) (2 + windSpeed);
            particleVel[i][1] = (byte) (2 + Math.abs(windSpeed));
            // The absolute value of the draw mod 3 picks the tile, 0 to 2.
            particleKind[i] = (byte) (Math.abs(random.nextInt()) % 3);
        }
    }

    /**
     * Each tick moves x by minus (vx + wind) and y by vy + 15. Example: facing right gives vx 27
     * and wind 25, so 52 px left and 42 px down. Particles past the left or bottom edge are
     * respawned only while particleTimer is above zero; afterwards they fall away.
     */
    public void updateParticles() {
        int k1;
        int span;
        if (particlePos == null) {
            return;
        }
        span = 240;
        if (!this.player.flipped) {
            span = -240;
        }
        for (k1 = 0; k1 < this.particleCount; ++k1) {
            particlePos[k1][0] -= particleVel[k1][0] + windSpeed;
            particlePos[k1][1] += particleVel[k1][1] + 15;

            if (this.particleTimer <= 0)
                continue;
            if ((particlePos[k1][0] + particleVel[k1][0] < this.camera.scrollX)
                    || (particlePos[k1][1] + particleVel[k1][1] > this.camera.scrollY + screenHeight)) {
                if (k1 % 2 == 0) {
                    particlePos[k1][0] = (short) (this.camera.scrollX
                            + GameWorld.randomRange(1, span));
                    particlePos[k1][1] = -(short) (this.camera.scrollY
                            + GameWorld.randomRange(1, 20));
                } else {
                    particlePos[k1][0] = (short) (this.camera.scrollX
                            + GameWorld.randomRange(20, span));
                    particlePos[k1][1] = (short) (this.camera.scrollY
                            + GameWorld.randomRange(1, this.screenHeight));
                }
                particleVel[k1][0] = (byte) (2 + windSpeed);
                // Respawned particles get vy 17, so they then fall 32 px per tick instead of 42.
                particleVel[k1][1] = 17;
                particleKind[k1] = (byte) (Math.abs(random.nextInt()) % 3);
            }
        }

    }

    /**
     * While particleTimer runs, each call lowers it and pins pauseTimer at 2, which freezes the
     * world and hides the HUD. Once it reaches zero, drawing continues until every particle is at
     * or below the view's bottom edge, then stops.
     */
    public void drawParticles(Graphics g) {
        if ((particlePos == null)) {
            return;
        }
        if (particleTimer <= 0) {
            // 所有粒子都已落出屏幕时不再绘制
            for (int k = 0; k < this.particleCount; k++) {
                // The loop breaks at the first particle still above the bottom edge; reaching the
                // last index means none is left, so nothing is drawn.
                if (this.particlePos[k][1] < this.camera.scrollY + screenHeight)
                    break;
                if (k == this.particleCount - 1)
                    return;
            }
        } else {
            --this.particleTimer;
            pauseTimer = 2;
        }
        byte[][] uvMapData = { { 0, 0, 4, 4 }, { 4, 0, 4, 4 }, { 8, 0, 4, 4 } };

        // While the player is in state 14, the view alternates each animTick between a white fill
        // and a tile redraw.
        if (player.state == 14) {
            if (GameScreen.animTick % 2 == 0) {
                GameScreen.fillScreen(g, 0x00FFFFFF);
            } else {
                camera.drawTiles();
            }
        }

        for (int i = 0; i < this.particleCount; i++) {
            // A particle moving right, with vx above zero, is drawn flipped.
            DrawHelper.draw(46, this.particlePos[i][0], particlePos[i][1],
                    uvMapData[particleKind[i]], 20, (byte) (particleVel[i][0] > 0 ? 1 : 0), 29);

        }
    }

    /**
     * Every live, visible enemy outside states 17, 35, 19 and 8 is hit once with tryAttack(true,
     * four times player strength). Example: strength 30 passes 120.
     */
    public void applyStuns() {
        if (enemies == null) {
            return;
        }
        int count = enemies.length;
        for (int i = 0; i < count; i++) {
            if ((enemies[i].hp > 0) && (enemies[i].state != 17 && enemies[i].state != 35 && enemies[i].state != 19
                    && enemies[i].state != 8)) {
                if (ImageManager.isVisible(enemies[i].x, enemies[i].y, enemies[i].boxW, enemies[i].boxH, 36))
                enemies[i].tryAttack(true, player.strength * 4);
            }
        }
    }

    public void onEmpty(int x, int y, int value) {
    }

    /**
     * Puts the camera at 0 and the player at (-10, 263), and zeroes scriptStep and the spawn
     * counters. scriptDone is kept, so checkScriptStart resumes at the first unfinished script.
     */
    public void resetStage() {
        this.camera.scrollX = 0;
        this.player.x = -10;
        this.player.y = 263;
        this.scriptStep = 0;
        this.spawnTimer = 0;
        this.waveIndex = 0;
    }

    public void onTick() {
    }

    /**
     * rage is refilled on every call, even when skipDraw returns early, so skills stay usable
     * throughout the tutorial.
     */
    public void drawTutorial(Graphics g, boolean skipDraw) {
        player.rage = player.maxRage;

        if (skipDraw) {
            return;
        }
        String[][] strs = {
                { "欢迎来到苍神世界,在",
                        "这个世界里您将控制南",
                        "", "先熟悉下操作:" },
                { "按4、6键控制主角左",
                        "右移动，8键下蹲，",
                        "1、2、3键分别是左", "跳、跳跃和右跳；" },
                { "当向一个方向行走一段",
                        "时间就会疾跑，这时速", "度会很快哦，当然也可",
                        "以在蹲下时按5或8键", "" },
                { "对话和拾取物品是按5", "键来完成的。" },
                { "好啦，基本移动操作应",
                        "该已经熟练了，下面是", "" },
                { "",
                        "连续按5键可以使出",
                        "三连击，疾跑时按5键", "可以滑步攻击；", },
                { "接着是空中的攻击，在", "跳跃上升时可以按5键", "" },
                { "最后是消灭敌人的关键",
                        "操作了，那就是使用技", "" },
                {
                        "技能可以通过按右软键",
                        "调出菜单在人物技能选",
                        "项中设置快捷键，一共",
                        "有4个技能，可以同时",
                        "设置7、9键作为技能",
                        "使用的快捷键，",
                },
                {
                        "每种技能的威力、范围、",
                        "效果各不相同，要在适",
                        "当的场合切换使用哦，",
                        "当然技能不是免费了，",
                        "使用技能会消耗一定的",
                        "怒气值，如果怒气值不",
                        "够就不能使用了。",
                },
                {
                        "在怒气值满的情况下可",
                        "",
                        "使用会消耗所有怒气，",
                        "当然威力也是非常惊人",
                        "",
                },
                { "好啦，所有的操作您应", "该都学会了吧，我的地", "盘您做主！拯救苍神一", "" },
        };
        // Each page waits for its key: any non-zero lastKey on pages 0, 40, 70, 90 and 110; left
        // or right on 10 and 20; 5 or fire on 30, 50 and 60; 7 or 9 on 80; 0 on 100. Page 120
        // loads map 0 and returns before updating.
        switch (tutorialPage) {
            case 0:
                tutorialLines = strs[0];
                if (director.lastKey != 0)
                    tutorialPage = 10;
                break;
            case 10:
                tutorialLines = strs[1];
                if (director.lastKey == GameScreen.KEY_LEFT || director.lastKey == GameScreen.KEY_RIGHT)
                    tutorialPage = 20;
                break;
            case 20:
                tutorialLines = strs[2];
                if (director.lastKey == GameScreen.KEY_LEFT || director.lastKey == GameScreen.KEY_RIGHT)
                    tutorialPage = 30;
                break;
            case 30:
                tutorialLines = strs[3];

                if (director.lastKey == GameScreen.KEY_FIRE || director.lastKey == GameScreen.KEY_5)
                    tutorialPage = 40;
                break;
            case 40:
                tutorialLines = strs[4];
                if (director.lastKey != 0)
                    tutorialPage = 50;
                break;
            case 50:
                tutorialLines = strs[5];

                if (director.lastKey == GameScreen.KEY_5 || director.lastKey == GameScreen.KEY_FIRE)
                    tutorialPage = 60;
                break;
            case 60:
                tutorialLines = strs[6];
                if (director.lastKey == GameScreen.KEY_FIRE || director.lastKey == GameScreen.KEY_5)
                    tutorialPage = 70;
                break;
            case 70:
                tutorialLines = strs[7];
                if (director.lastKey != 0)
                    tutorialPage = 80;
                break;
            case 80:
                tutorialLines = strs[8];
                if (director.lastKey == GameScreen.KEY_7 || director.lastKey == GameScreen.KEY_9)
                    tutorialPage = 90;
                break;
            case 90:
                tutorialLines = strs[9];
                if (director.lastKey != 0)
                    tutorialPage = 100;
                break;
            case 100:
                tutorialLines = strs[10];
                if (director.lastKey == GameScreen.KEY_0)
                    tutorialPage = 110;
                break;
            case 110:
                tutorialLines = strs[11];
                if (director.lastKey != 0)
                    tutorialPage = 120;
                break;
            case 120:
                // After the tutorial, load map 0
                director.setState(STATE_LOADING);
                mapIndex = 0;
                return;
        }
                // After a page is chosen, the world keeps updating and rendering behind the text,
                // so the player can try each control.
                this.update();
                this.render(g, true);
                // Each line is drawn centred on the view, 25 px apart, starting 50 px down.
                for (int k = 0; k < this.tutorialLines.length; k++) {
                    DrawHelper.draw((byte) 4, this.tutorialLines[k],
                    this.camera.scrollX + 120, this.camera.scrollY + 50 + k * 25,
                            0x10 | 1, 0, 300);
                }
    }

    public boolean canSkip(int x, int y) {
        return false;
    }

    /**
     * When animTick is a multiple of 600, including 0, one new rock replaces the list at (rockX,
     * scrollY). Every call then updates the rocks against the given box.
     */
    public void dropFallingRock(int rockX, int x, int y, int width, int height) {

        if (GameScreen.animTick % 600 == 0) {
            camera.fallingRocks = new short[][] {
                    { (short) rockX, (short) (camera.scrollY), 0, 0, 0 }
            };
        }
        camera.updateFallingRocks(camera.fallingRocks, x, y, width, height);
    }

}
