/*
 * Holds one level's tile grid, camera and interactive objects, and draws and advances them each
 * frame. loadLevel resets the object tables, reads the decoration rows and the binary map file
 * (size, tile bytes, image names and attribute bits), then centres the camera on the player;
 * drawing and the tile queries read mapSize, tileData and attrs, so it must run first. render
 * draws tiles, backgrounds and objects and also advances rocks and boards, while spikes, platforms
 * and gates advance through their own update calls and meet the player through GameWorld.player,
 * the hitAny methods and the tile-bit queries. The camera lives in static scrollX and scrollY,
 * moved by followPlayer, moveCameraToward, focusCamera and updateShake and read by the static
 * background helpers; game.finished, set by updateGates, pauses followPlayer during gate pans.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{

    static final int ZERO = 0;

    /**
     * Viewport size in pixels, stored statically by the constructor so the static drawing helpers
     * and the camera clamps can read it without an instance.
     */
    static int viewWidth;

    static int viewHeight;

    /**
     * Pixel size of one cell, read from the map file header; drawTiles, tileIdAt and the camera
     * clamps divide or multiply by these, so loadMapFile must have set them before any of those
     * run.
     */
    static byte tileWidth;

    static byte tileHeight;

    /**
     * Map size in cells: [0] is the column count and [1] the row count, each read as an unsigned
     * byte, so at most 255 per axis.
     */
    static int mapSize[] = new int[2];

    /**
     * Attribute bits per tile image, indexed by the low six bits of a tile byte; the queries below
     * test bits 2, 3 and 11 to 15.
     */
    short attrs[];

    /**
     * Image names read from the map file, in the same order as attrs, and handed to
     * ImageManager.loadMapImages.
     */
    String names[];

    /**
     * Camera top-left in map pixels. Static so drawBackground, drawTiledRow and drawBorder can
     * offset by it; each camera method clamps it to the map after moving.
     */
    static int scrollX;

    static int scrollY;

    /**
     * Set by findPlatformAt to the touched platform's y minus 14.
     */
    int hoverY;

    short nplayer;

    short ColorYellow;

    short respLimit;

    byte ttState;

    /**
     * One byte per cell in column-major order (index col * rows + row); -1 marks an empty cell,
     * otherwise bits 0-5 pick the image and bits 6-7 the kind.
     */
    byte tileData[];

    byte curLevel;

    GameWorld game;

    /**
     * Per-level object tables built by initLevelObjects; any of them may be null, and each method
     * that takes one returns early on null.
     */
    short spikes[][];

    public static final byte SLOT_0 = 0;

    public static final byte SLOT_1 = 1;

    public static final byte SLOT_2 = 2;

    public static final byte SLOT_3 = 3;
    
    public static final byte SLOT_4 = 4;
    
    public static final byte SLOT_5 = 5;

    short platforms[][];

    /**
     * Per-frame movement of the platform at platformIndex, written by updatePlatforms and zeroed
     * by findPlatformAt when the player touches no platform.
     */
    int platformDx = 0;

    int platformDy = 0;

    /**
     * Index of the platform findPlatformAt last matched; it keeps that value after a miss.
     */
    byte platformIndex = 0;

    short boards[][];

    /**
     * One latch per board, indexed like boards; set by touch and cleared when the board's open
     * phase ends.
     */
    boolean boardTriggered[] =
	{
	false, false, false, false, false, false, false, false, false, false
	};

    short rocks[][];

    /**
     * Single flag shared by all rocks; updateRocks sets it on a hit frame and clears it otherwise,
     * and while set the rock is drawn only on even animTick values.
     */
    boolean rockHit = false;

    short RstBlock[][];

    short gates[][];

    /**
     * gateIndex, rockIndex and boardIndex record the first object matched by the latest
     * hitAnyGate, hitAnyRock or hitAnyRockBase, and hitAnyBoard call; a miss leaves them
     * unchanged.
     */
    int gateIndex;
    
    int rockIndex = 0;

    int boardIndex = 0;

    /**
     * Scroll offset shared by every drawBackground call, kept between minus the image width and 0
     * there.
     */
    static int bgOffset = 0;

    /**
     * Rows read from the level's singleData file, each holding x, y and a kind that drawObjects
     * switches on.
     */
    short decorations[][] = null;

    /**
     * Frame counters for decoration kinds 19 and 44, advanced once per drawObjects call.
     */
    byte flyFrame = 0;

    byte decoFrame = 0;

    /**
     * Frames of vertical shake left; updateShake counts it down.
     */
    static byte shakeTimer = 0;

    /**
     * Where focusCamera and moveCameraToward place the target inside the view: anchorX pixels from
     * the left and anchorY from the top.
     */
    int anchorX = 80;

    int anchorY = 240;

    public static final byte CTL_ATTSTACK = 15;

    /**
     * While true, followPlayer and moveCameraToward clamp scrollX to lockMinX .. lockMaxX - 240
     * instead of 0, and drawHud skips the ground marker; loadLevel clears it.
     */
    boolean cameraLocked;

    /**
     * Makes clampRightBound fire only once per level; loadLevel clears it.
     */
    boolean endReached;

    short RestD[][];

    short fallingRocks[][];

    int lockEndX;
    
    /**
     * Set by setBounds; lockMaxX is lockMinX plus the width.
     */
    int lockMinX;
    
    int lockMaxX;
    
    int lockWidth;

    boolean LackWall = true;

    /**
     * Spawn tables filled by initSpawns, spawnCount entries each; position and velocity are [x, y]
     * pairs.
     */
    public static int[][] spawnPos;
    
    public static int[][] spawnVelocity;

    public static byte spawnCount = 4;

    int[] spawnKind;

    int[] spawnSize;

    short[][] effectData;

    short[][] particleData;

    
    /**
     * Drops the level's large arrays and asks for garbage collection; rocks, boards, attrs and
     * names are left for initLevelObjects and loadMapFile to replace.
     */
    public void unloadLevel() {
	spikes = null;
	tileData = null;
	decorations = null;
	particleData = null;
	platforms = null;
	gates = null;
	System.gc();
    }

    
    /**
     * Stores the view size in the static fields, so a later instance replaces it for all, and puts
     * the camera at the map origin.
     */
    public TileMap( int width, int height, GameWorld g ) {
	viewWidth = width;
	viewHeight = height;
	setScroll( 0, 0 );
	game = g;
    }

    
    /**
     * Sets the camera position directly, with no clamping to the map.
     */
    public static void setScroll( final int dx, final int dy ) {
	scrollX = dx;
	scrollY = dy;
    }

    
    public void loadLevel( int num ) {
	curLevel = ( byte ) num;
	// Unloading clears only some fields, so initLevelObjects below also resets the per-level
	// object tables. Level 25 skips singleData, which leaves decorations null.
	unloadLevel();
	cameraLocked = false;
	endReached = false;
	if ( curLevel != 25 )
	    {
		loadSingleData();
	    }

	initLevelObjects();

	// The map file must be read before the clamp below, since it sets mapSize, tileWidth and the
	// names that loadMapImages uses.
	loadMapFile( "m" + curLevel + ".dat" );
	ImageManager.loadMapImages( names, 1 );
	// Example with anchorX 80, a 100-column map of 24-pixel tiles and a 240-pixel view: player x
	// 50 gives -30, raised to 0; x 3000 gives 2920, lowered to 2160.
	scrollX = ( GameWorld.player.x - anchorX );
	scrollX = ( short ) Math.max( scrollX, 0 );
	scrollX = ( short ) Math.min( scrollX, mapSize[ 0 ] * tileWidth
		- viewWidth );

	// focusCamera repeats the horizontal clamp and also sets scrollY from anchorY.
	focusCamera( GameWorld.player.x, GameWorld.player.y,
		GameWorld.player.flipped );

	System.out.println( "setOffX=" + scrollX + "   " + GameWorld.player.x );
    }

    /**
     * Places (x, y) anchorX pixels from the view's left and anchorY from its top, then clamps each
     * axis into the map; the min is applied last, so a map narrower than the view yields a
     * negative offset.
     */
    public void focusCamera( int x, int y, boolean dir ) {
	scrollX = ( short ) ( x - anchorX );
	scrollX = ( short ) Math.max( scrollX, 0 );
	scrollX = ( short ) Math.min( scrollX, mapSize[ 0 ] * tileWidth
		- viewWidth );
	scrollY = ( short ) ( y - anchorY );
	scrollY = ( short ) Math.max( scrollY, 0 );
	scrollY = ( short ) Math.min( scrollY, mapSize[ 1 ] * tileHeight
		- viewHeight );
    }

    
    /**
     * Builds the object tables for curLevel from literal rows; each call allocates fresh arrays,
     * so a revisited level starts with every object in its initial state.
     */
    public void initLevelObjects() {
	spikes = null;
	gates = null;
	platforms = null;
	rocks = null;
	boards = null;

	// Row layouts by use. gates: x, y, switch x, switch y, state, counter. spikes: x, y, phase, state,
	// counter, sprite slot. rocks: x, y, state, sub-frame, hit points. boards: x, y, state, counter.
	// platforms: x, y, step counter, direction, dx, dy, steps per leg, unused. Level numbers
	// missing from this switch get no objects.
	switch ( curLevel )
	    {
	    case 0:
		// The gate stands at (1554, 436) and its switch at (1389, 289); both start in state 0 with
		// a zero counter.
		gates = new short[][]
		{
		{ 1554, 436, 1389, 289, 0, 0, }, 
		};
		// Every spike row starts in state 2 with counter 10, so spikes begin in the damaging phase
		// with 10 of its 20 frames left.
		spikes = new short[][]
		{
		{ 1275, 293, 0, 2, 10, 0, }, 
		{ 1465, 437, 0, 2, 10, 0, }, 
		};
		// Rock rows start in state 0 with 10 hit points; updateRocks takes one point per
		// overlapping attack frame, so ten such frames break a rock.
		rocks = new short[][]
		{
		{ 1341, 294, 0, 0, 10, }, 
		};
		break;
	    case 1:
		boards = new short[][]
		{
		{ 528, 256, 0, 0, }, 
		{ 1680, 180, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 954, 460, 0, 2, 10, 0, }, 
		{ 968, 460, 0, 2, 10, 0, }, 
		{ 1199, 148, 0, 2, 10, 0, }, 
		{ 1213, 148, 0, 2, 10, 0, }, 
		{ 1580, 219, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 748, 465, 0, 0, 10, }, 
		{ 1941, 152, 0, 0, 10, }, 
		{ 721, 200, 0, 0, 10, }, 
		};
		gates = new short[][]
		{
		{ 1622, 220, 1843, 290, 0, 0, }, 
		};
		// Example: the first row moves 4 px right per frame for 30 frames, 120 px, then returns
		// the same way; the other two rise 4 px per frame for 24 and 32 frames and come back down.
		platforms = new short[][]
		{
		{ 1347, 438, 0, 0, 4, 0, 30, 0, }, 
		{ 1585, 427, 0, 0, 0, -4, 24, 0, }, 
		{ 1159, 347, 0, 0, 0, -4, 32, 0, }, 
		};
		break;
	    case 2:
		spikes = new short[][]
		{
		{ 111, 364, 0, 2, 10, 0, }, 
		{ 256, 460, 0, 2, 10, 0, }, 
		{ 1085, 316, 0, 2, 10, 0, }, 
		{ 1371, 148, 0, 2, 10, 0, }, 
		{ 1385, 148, 0, 2, 10, 0, }, 
		{ 843, 148, 0, 2, 10, 0, }, 
		{ 857, 148, 0, 2, 10, 0, }, 
		{ 2191, 317, 0, 2, 10, 0, }, 
		{ 2205, 317, 0, 2, 10, 0, }, 
		{ 2245, 387, 0, 2, 10, 0, }, 
		{ 2259, 387, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 1243, 153, 0, 0, 10, }, 
		};
		gates = new short[][]
		{
		{ 2013, 388, 1006, 313, 0, 0, }, 
		};
		break;
	    case 3:
		gates = new short[][]
		{
		{ 2079, 148, 1426, 122, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 1586, 123, 0, 2, 10, 0, }, 
		{ 1104, 460, 0, 2, 10, 0, }, 
		{ 824, 460, 0, 2, 10, 0, }, 
		{ 838, 460, 0, 2, 10, 0, }, 
		{ 692, 316, 0, 2, 10, 0, }, 
		{ 706, 316, 0, 2, 10, 0, }, 
		{ 829, 316, 0, 2, 10, 0, }, 
		{ 843, 316, 0, 2, 10, 0, }, 
		{ 1476, 123, 0, 2, 10, 0, }, 
		{ 1261, 124, 0, 2, 10, 0, }, 
		{ 1275, 124, 0, 2, 10, 0, }, 
		{ 198, 188, 0, 2, 10, 0, }, 
		{ 1801, 196, 0, 2, 10, 0, }, 
		{ 1815, 196, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 1538, 129, 0, 0, 10, }, 
		{ 2257, 417, 0, 0, 10, }, 
		{ 172, 464, 0, 0, 10, }, 
		{ 1118, 464, 0, 0, 10, }, 
		{ 1213, 129, 0, 0, 10, }, 
		};
		break;
	    case 5:
		gates = new short[][]
		{
		{ 2288, 364, 2340, 171, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 2148, 363, 0, 2, 10, 0, }, 
		{ 2162, 363, 0, 2, 10, 0, }, 
		{ 1875, 172, 0, 2, 10, 0, }, 
		{ 1889, 172, 0, 2, 10, 0, }, 
		{ 1604, 244, 0, 2, 10, 0, }, 
		{ 1618, 244, 0, 2, 10, 0, }, 
		{ 1502, 244, 0, 2, 10, 0, }, 
		{ 1488, 244, 0, 2, 10, 0, }, 
		{ 2234, 171, 0, 2, 10, 0, }, 
		{ 2248, 171, 0, 2, 10, 0, }, 
		{ 1168, 412, 0, 2, 10, 0, }, 
		{ 1182, 412, 0, 2, 10, 0, }, 
		{ 518, 196, 0, 2, 10, 0, }, 
		{ 532, 196, 0, 2, 10, 0, }, 
		{ 616, 196, 0, 2, 10, 0, }, 
		{ 630, 196, 0, 2, 10, 0, }, 
		};
		platforms = new short[][]
		{
		{ 267, 377, 0, 0, 0, -4, 42, 0, }, 
		{ 794, 378, 0, 0, 0, -4, 42, 0, }, 
		};
		break;
	    case 6:
		spikes = new short[][]
		{
		{ 1170, 436, 0, 2, 10, 0, }, 
		{ 1184, 436, 0, 2, 10, 0, }, 
		{ 825, 603, 0, 2, 10, 0, }, 
		{ 839, 603, 0, 2, 10, 0, }, 
		{ 112, 460, 0, 2, 10, 0, }, 
		{ 415, 124, 0, 2, 10, 0, }, 
		{ 509, 124, 0, 2, 10, 0, }, 
		{ 747, 147, 0, 2, 10, 0, }, 
		{ 1216, 627, 0, 2, 10, 0, }, 
		{ 1230, 627, 0, 2, 10, 0, }, 
		};
		platforms = new short[][]
		{
		{ 960, 588, 0, 0, 0, -4, 30, 0, }, 
		{ 1269, 402, 0, 0, 0, -4, 30, 0, }, 
		};
		gates = new short[][]
		{
		{ 1341, 629, 1153, 266, 0, 0, }, 
		};
		break;
	    case 7:
		spikes = new short[][]
		{
		{ 1637, 291, 0, 2, 10, 0, }, 
		{ 1446, 460, 0, 2, 10, 0, }, 
		{ 762, 147, 0, 2, 10, 0, }, 
		{ 467, 219, 0, 2, 10, 0, }, 
		{ 481, 219, 0, 2, 10, 0, }, 
		{ 388, 388, 0, 2, 10, 0, }, 
		{ 402, 388, 0, 2, 10, 0, }, 
		{ 1287, 219, 0, 2, 10, 0, }, 
		{ 1411, 220, 0, 2, 10, 0, }, 
		{ 1805, 364, 0, 2, 10, 0, }, 
		};
		platforms = new short[][]
		{
		{ 688, 418, 0, 0, -4, 0, 36, 0, }, 
		{ 0, 286, 0, 0, 0, -4, 30, 0, }, 
		{ 1542, 546, 0, 0, 4, 0, 36, 0, }, 
		};
		gates = new short[][]
		{
		{ 1521, 531, 1857, 362, 0, 0, }, 
		};
		break;
	    case 8:
		boards = new short[][]
		{
		{ 203, 229, 0, 0, }, 
		{ 431, 372, 0, 0, }, 
		{ 335, 276, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 1038, 340, 0, 2, 10, 0, }, 
		{ 739, 604, 0, 2, 10, 0, }, 
		{ 462, 149, 0, 2, 10, 0, }, 
		{ 561, 150, 0, 2, 10, 0, }, 
		{ 353, 485, 0, 2, 10, 0, }, 
		{ 367, 485, 0, 2, 10, 0, }, 
		{ 359, 412, 0, 2, 10, 0, }, 
		{ 373, 412, 0, 2, 10, 0, }, 
		{ 360, 316, 0, 2, 10, 0, }, 
		{ 374, 316, 0, 2, 10, 0, }, 
		{ 441, 316, 0, 2, 10, 0, }, 
		{ 455, 316, 0, 2, 10, 0, }, 
		{ 441, 412, 0, 2, 10, 0, }, 
		{ 455, 412, 0, 2, 10, 0, }, 
		{ 446, 220, 0, 2, 10, 0, }, 
		{ 460, 220, 0, 2, 10, 0, }, 
		{ 558, 220, 0, 2, 10, 0, }, 
		{ 572, 220, 0, 2, 10, 0, }, 
		{ 585, 483, 0, 2, 10, 0, }, 
		{ 599, 483, 0, 2, 10, 0, }, 
		};
		gates = new short[][]
		{
		{ 1293, 388, 685, 602, 0, 0, }, 
		};
		break;
	    case 9:
		boards = new short[][]
		{
		{ 671, 323, 0, 0, }, 
		{ 671, 156, 0, 0, }, 
		{ 1511, 397, 0, 0, }, 
		{ 1367, 270, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 537, 316, 0, 2, 10, 0, }, 
		{ 551, 316, 0, 2, 10, 0, }, 
		{ 932, 147, 0, 2, 10, 0, }, 
		{ 1001, 147, 0, 2, 10, 0, }, 
		{ 859, 147, 0, 2, 10, 0, }, 
		{ 820, 317, 0, 2, 10, 0, }, 
		{ 964, 317, 0, 2, 10, 0, }, 
		{ 1175, 628, 0, 2, 10, 0, }, 
		{ 1264, 628, 0, 2, 10, 0, }, 
		{ 1144, 364, 0, 2, 10, 0, }, 
		{ 232, 508, 0, 2, 10, 0, }, 
		};
		gates = new short[][]
		{
		{ 1609, 267, 1273, 242, 0, 0, }, 
		};
		platforms = new short[][]
		{
		{ 443, 203, 0, 0, 4, 0, 30, 0, }, 
		{ 1316, 582, 0, 0, 0, -4, 54, 0, }, 
		};
		break;
	    case 11:
		spikes = new short[][]
		{
		{ 258, 220, 0, 2, 10, 0, }, 
		{ 378, 196, 0, 2, 10, 0, }, 
		{ 606, 268, 0, 2, 10, 0, }, 
		{ 586, 148, 0, 2, 10, 0, }, 
		{ 600, 148, 0, 2, 10, 0, }, 
		{ 1300, 268, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 1225, 416, 0, 0, 10, }, 
		{ 1378, 152, 0, 0, 10, }, 
		{ 701, 272, 0, 0, 10, }, 
		{ 1064, 273, 0, 0, 10, }, 
		{ 1672, 416, 0, 0, 10, }, 
		{ 1573, 272, 0, 0, 10, }, 
		};
		gates = new short[][]
		{
		{ 1669, 267, 1802, 410, 0, 0, }, 
		};
		break;
	    case 12:
		boards = new short[][]
		{
		{ 1607, 254, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 332, 148, 0, 2, 10, 0, }, 
		{ 308, 364, 0, 2, 10, 0, }, 
		{ 628, 149, 0, 2, 10, 0, }, 
		{ 736, 149, 0, 2, 10, 0, }, 
		{ 1710, 125, 0, 2, 10, 0, }, 
		{ 1724, 125, 0, 2, 10, 0, }, 
		{ 603, 293, 0, 2, 10, 0, }, 
		{ 690, 293, 0, 2, 10, 0, }, 
		{ 1144, 148, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 1662, 128, 0, 0, 10, }, 
		{ 263, 152, 0, 0, 10, }, 
		{ 322, 368, 0, 0, 10, }, 
		{ 1287, 152, 0, 0, 10, }, 
		{ 1367, 296, 0, 0, 10, }, 
		{ 1784, 129, 0, 0, 10, }, 
		{ 665, 153, 0, 0, 10, }, 
		};
		gates = new short[][]
		{
		{ 1070, 145, 273, 363, 0, 0, }, 
		};
		break;
	    case 13:
		rocks = new short[][]
		{
		{ 117, 465, 0, 0, 10, }, 
		{ 676, 128, 0, 0, 10, }, 
		{ 508, 129, 0, 0, 10, }, 
		{ 1750, 417, 0, 0, 10, }, 
		{ 403, 272, 0, 0, 10, }, 
		{ 816, 464, 0, 0, 10, }, 
		{ 769, 297, 0, 0, 10, }, 
		{ 1539, 295, 0, 0, 10, }, 
		{ 991, 153, 0, 0, 10, }, 
		{ 1539, 152, 0, 0, 10, }, 
		};
		spikes = new short[][]
		{
		{ 1270, 220, 0, 2, 10, 0, }, 
		{ 1284, 220, 0, 2, 10, 0, }, 
		{ 1264, 365, 0, 2, 10, 0, }, 
		{ 1083, 148, 0, 2, 10, 0, }, 
		{ 1097, 148, 0, 2, 10, 0, }, 
		{ 1071, 292, 0, 2, 10, 0, }, 
		{ 1085, 292, 0, 2, 10, 0, }, 
		{ 573, 124, 0, 2, 10, 0, }, 
		{ 587, 124, 0, 2, 10, 0, }, 
		};
		gates = new short[][]
		{
		{ 1647, 437, 867, 145, 0, 0, }, 
		};
		platforms = new short[][]
		{
		{ 1864, 346, 0, 0, 0, -4, 30, 0, }, 
		};
		break;
	    case 14:
		boards = new short[][]
		{
		{ 983, 215, 0, 0, }, 
		{ 983, 359, 0, 0, }, 
		{ 1630, 287, 0, 0, }, 
		{ 1726, 287, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 1793, 388, 0, 2, 10, 0, }, 
		{ 1986, 413, 0, 2, 10, 0, }, 
		{ 1336, 268, 0, 2, 10, 0, }, 
		{ 1350, 268, 0, 2, 10, 0, }, 
		{ 1461, 268, 0, 2, 10, 0, }, 
		{ 1475, 268, 0, 2, 10, 0, }, 
		{ 324, 197, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 337, 344, 0, 0, 10, }, 
		{ 1234, 393, 0, 0, 10, }, 
		{ 1235, 271, 0, 0, 10, }, 
		{ 1133, 151, 0, 0, 10, }, 
		{ 2212, 369, 0, 0, 10, }, 
		{ 2046, 127, 0, 0, 10, }, 
		};
		platforms = new short[][]
		{
		{ 458, 213, 0, 0, 4, 0, 30, 0, }, 
		};
		gates = new short[][]
		{
		{ 2171, 124, 2299, 362, 0, 0, }, 
		};
		break;
	    case 16:
		spikes = new short[][]
		{
		{ 1309, 148, 0, 2, 10, 0, }, 
		{ 1288, 388, 0, 2, 10, 0, }, 
		{ 1302, 388, 0, 2, 10, 0, }, 
		{ 1316, 388, 0, 2, 10, 0, }, 
		{ 2073, 147, 0, 2, 10, 0, }, 
		{ 2087, 147, 0, 2, 10, 0, }, 
		{ 1671, 340, 0, 2, 10, 0, }, 
		{ 1685, 340, 0, 2, 10, 0, }, 
		{ 1814, 461, 0, 2, 10, 0, }, 
		{ 1828, 461, 0, 2, 10, 0, }, 
		{ 1274, 388, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 504, 273, 0, 0, 10, }, 
		{ 912, 202, 0, 0, 10, }, 
		{ 1394, 152, 0, 0, 10, }, 
		{ 1692, 464, 0, 0, 10, }, 
		{ 1537, 465, 0, 0, 10, }, 
		};
		gates = new short[][]
		{
		{ 1969, 148, 1442, 146, 0, 0, }, 
		};
		break;
	    case 17:
		// Level 17 uses the same spike, platform and gate rows as level 5.
		spikes = new short[][]
		{
		{ 2148, 363, 0, 2, 10, 0, }, 
		{ 2162, 363, 0, 2, 10, 0, }, 
		{ 1875, 172, 0, 2, 10, 0, }, 
		{ 1889, 172, 0, 2, 10, 0, }, 
		{ 1604, 244, 0, 2, 10, 0, }, 
		{ 1618, 244, 0, 2, 10, 0, }, 
		{ 1502, 244, 0, 2, 10, 0, }, 
		{ 1488, 244, 0, 2, 10, 0, }, 
		{ 2234, 171, 0, 2, 10, 0, }, 
		{ 2248, 171, 0, 2, 10, 0, }, 
		{ 1168, 412, 0, 2, 10, 0, }, 
		{ 1182, 412, 0, 2, 10, 0, }, 
		{ 518, 196, 0, 2, 10, 0, }, 
		{ 532, 196, 0, 2, 10, 0, }, 
		{ 616, 196, 0, 2, 10, 0, }, 
		{ 630, 196, 0, 2, 10, 0, }, 
		};
		platforms = new short[][]
		{
		{ 267, 377, 0, 0, 0, -4, 42, 0, }, 
		{ 794, 378, 0, 0, 0, -4, 42, 0, }, 
		};
		gates = new short[][]
		{
		{ 2288, 364, 2340, 171, 0, 0, }, 
		};
		break;
	    case 18:
		boards = new short[][]
		{
		{ 599, 167, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 449, 532, 0, 2, 10, 0, }, 
		{ 474, 628, 0, 2, 10, 0, }, 
		{ 1289, 389, 0, 2, 10, 0, }, 
		{ 1303, 389, 0, 2, 10, 0, }, 
		{ 1317, 389, 0, 2, 10, 0, }, 
		{ 1331, 389, 0, 2, 10, 0, }, 
		{ 990, 437, 0, 2, 10, 0, }, 
		{ 292, 148, 0, 2, 10, 0, }, 
		{ 306, 148, 0, 2, 10, 0, }, 
		{ 605, 268, 0, 2, 10, 0, }, 
		{ 619, 268, 0, 2, 10, 0, }, 
		{ 633, 268, 0, 2, 10, 0, }, 
		};
		platforms = new short[][]
		{
		{ 45, 335, 0, 0, 0, -4, 42, 0, }, 
		{ 1203, 343, 0, 0, 0, -4, 30, 0, }, 
		};
		gates = new short[][]
		{
		{ 1449, 627, 1534, 195, 0, 0, }, 
		};
		rocks = new short[][]
		{
		{ 1343, 200, 0, 0, 10, }, 
		{ 1104, 584, 0, 0, 10, }, 
		{ 812, 440, 0, 0, 10, }, 
		{ 262, 680, 0, 0, 10, }, 
		{ 961, 225, 0, 0, 10, }, 
		{ 311, 368, 0, 0, 10, }, 
		};
		break;
	    case 19:
		boards = new short[][]
		{
		{ 71, 254, 0, 0, }, 
		{ 1044, 180, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 618, 389, 0, 2, 10, 0, }, 
		{ 632, 389, 0, 2, 10, 0, }, 
		{ 772, 389, 0, 2, 10, 0, }, 
		{ 786, 389, 0, 2, 10, 0, }, 
		{ 317, 197, 0, 2, 10, 0, }, 
		{ 331, 197, 0, 2, 10, 0, }, 
		{ 345, 197, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 915, 536, 0, 0, 10, }, 
		{ 1599, 176, 0, 0, 10, }, 
		};
		// The first platform here has dy 4, so its outbound leg goes down and the return leg comes
		// back up.
		platforms = new short[][]
		{
		{ 1286, 360, 0, 0, 0, 4, 42, 0, }, 
		{ 504, 212, 0, 0, 4, 0, 30, 0, }, 
		};
		gates = new short[][]
		{
		{ 1260, 172, 788, 530, 0, 0, }, 
		};
		break;
	    case 20:
		boards = new short[][]
		{
		{ 119, 372, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 1168, 509, 0, 2, 10, 0, }, 
		{ 1154, 509, 0, 2, 10, 0, }, 
		{ 265, 149, 0, 2, 10, 0, }, 
		{ 344, 149, 0, 2, 10, 0, }, 
		{ 534, 221, 0, 2, 10, 0, }, 
		{ 605, 221, 0, 2, 10, 0, }, 
		{ 726, 221, 0, 2, 10, 0, }, 
		{ 799, 221, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 1400, 583, 0, 0, 10, }, 
		{ 345, 416, 0, 0, 10, }, 
		{ 345, 560, 0, 0, 10, }, 
		{ 1278, 296, 0, 0, 10, }, 
		{ 300, 656, 0, 0, 10, }, 
		};
		platforms = new short[][]
		{
		{ 1133, 596, 0, 0, 4, 0, 30, 0, }, 
		{ 699, 500, 0, 0, 0, 4, 48, 0, }, 
		{ 78, 167, 0, 0, 0, 4, 30, 0, }, 
		};
		gates = new short[][]
		{
		{ 1383, 292, 1534, 578, 0, 0, }, 
		};
		break;
	    case 21:
		spikes = new short[][]
		{
		{ 1495, 509, 0, 2, 10, 0, }, 
		{ 1509, 509, 0, 2, 10, 0, }, 
		{ 1523, 509, 0, 2, 10, 0, }, 
		{ 756, 148, 0, 2, 10, 0, }, 
		{ 770, 148, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 670, 152, 0, 0, 10, }, 
		{ 1104, 152, 0, 0, 10, }, 
		{ 1488, 128, 0, 0, 10, }, 
		{ 1280, 583, 0, 0, 10, }, 
		{ 340, 536, 0, 0, 10, }, 
		};
		platforms = new short[][]
		{
		{ 522, 484, 0, 0, 0, -4, 30, 0, }, 
		{ 893, 217, 0, 0, 0, 4, 36, 0, }, 
		{ 1522, 466, 0, 0, 0, -4, 18, 0, }, 
		{ 1522, 346, 0, 0, 0, -4, 24, 0, }, 
		};
		gates = new short[][]
		{
		{ 1674, 244, 648, 147, 0, 0, }, 
		};
		break;
	    case 22:
		spikes = new short[][]
		{
		{ 593, 197, 0, 2, 10, 0, }, 
		{ 2008, 269, 0, 2, 10, 0, }, 
		{ 2022, 269, 0, 2, 10, 0, }, 
		{ 1817, 125, 0, 2, 10, 0, }, 
		{ 1831, 125, 0, 2, 10, 0, }, 
		{ 1920, 125, 0, 2, 10, 0, }, 
		{ 1934, 125, 0, 2, 10, 0, }, 
		{ 1940, 412, 0, 2, 10, 0, }, 
		{ 2032, 412, 0, 2, 10, 0, }, 
		{ 1654, 221, 0, 2, 10, 0, }, 
		{ 1668, 221, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 453, 224, 0, 0, 10, }, 
		{ 908, 368, 0, 0, 10, }, 
		{ 987, 152, 0, 0, 10, }, 
		{ 1208, 223, 0, 0, 10, }, 
		{ 2189, 127, 0, 0, 10, }, 
		};
		gates = new short[][]
		{
		{ 2257, 387, 2314, 122, 0, 0, }, 
		};
		break;
	    case 23:
		boards = new short[][]
		{
		{ 1991, 407, 0, 0, }, 
		{ 2087, 407, 0, 0, }, 
		};
		spikes = new short[][]
		{
		{ 1865, 125, 0, 2, 10, 0, }, 
		{ 1809, 221, 0, 2, 10, 0, }, 
		{ 1929, 221, 0, 2, 10, 0, }, 
		{ 2045, 221, 0, 2, 10, 0, }, 
		{ 1437, 269, 0, 2, 10, 0, }, 
		{ 1515, 269, 0, 2, 10, 0, }, 
		{ 832, 341, 0, 2, 10, 0, }, 
		{ 940, 341, 0, 2, 10, 0, }, 
		{ 435, 389, 0, 2, 10, 0, }, 
		{ 449, 389, 0, 2, 10, 0, }, 
		{ 463, 389, 0, 2, 10, 0, }, 
		};
		rocks = new short[][]
		{
		{ 2182, 128, 0, 0, 10, }, 
		{ 620, 392, 0, 0, 10, }, 
		{ 862, 344, 0, 0, 10, }, 
		};
		platforms = new short[][]
		{
		{ 1647, 356, 0, 0, 0, -4, 42, 0, }, 
		};
		gates = new short[][]
		{
		{ 1955, 388, 2315, 122, 0, 0, }, 
		};
		break;
	    default:
		break;
	    }
    }

    
    /**
     * Each row of slot is the frame for one value of a spike's slot 5, drawn from image 112.
     */
    public void drawSpikes( short entry[][] ) {
	if ( entry == null ) {
	    return;
	}
	final int[][] slot = new int[][]
	{
	{ 00, 0, 14, 19, } , 
	{ 13, 00, 14, 19, } , 
	{ 26, 00, 14, 19, } , 
	};
	
	for ( int i = 0; i < entry.length; i++ ) {
	    // Slot 5 must be 0..2 for the slot table. updateSpikes only writes values in that
	    // range.
	    DrawHelper.drawRegion( 112, entry[i][0], entry[i][1], slot[entry[i][5]], 36, ( byte ) 0, 18 );
	}
    }    

    /**
     * Advances every spike one frame; the counter restarts at 0 on each state change, so a full
     * cycle takes 30 + 2 + 20 + 2 = 54 calls. The locals give the frame written to slot 5: 2 while
     * idle, 1 in both transitions, 0 while damaging. States outside 0..3 are left unchanged.
     */
    public void updateSpikes( short entry[][] ) {
	if ( entry == null )
	    {
		return;
	    }
	byte flipOpen = 0;
	byte flipClose = 1;
	byte flipIdle = 2;
	for ( int i = 0; i < entry.length; i++ )
	    {
		// Loops through states 0 to 3 as 30 frames idle, 2 closing, 20 open, 2 closing. Slot 5
		// picks the frame drawn by drawSpikes, and checkSpikes deals damage only in state 2.
		switch ( entry[i][3] )
		    {
		    case 0:
			entry[i][5] = flipIdle;
			entry[i][4]++;
			if ( entry[i][4] >= 30 ) {
			    entry[i][4] = 0;
			    entry[i][3] = 1;
			}
			break;
		    case 1:
			entry[i][5] = flipClose;
			entry[i][4]++;
			if ( entry[i][4] >= 2 ) {
			    entry[i][4] = 0;
			    entry[i][3] = 2;
			}
			break;
		    case 2:
			entry[i][5] = flipOpen;
			entry[i][4]++;
			if ( entry[i][4] >= 20 ) {
			    entry[i][4] = 0;
			    entry[i][3] = 3;
			}
			break;
		    case 3:
			entry[i][5] = flipClose;
			entry[i][4]++;
			if ( entry[i][4] >= 2 ) {
			    entry[i][4] = 0;
			    entry[i][3] = 0;
			}
			break;
		default:
		    break;
		}
	}
    }

    
    /**
     * Only spikes in state 2 hurt. The test box is 13 by 19 at the spike's x, y, and
     * takeDamage(20, 0) is called on every call in which the player overlaps, not once per cycle.
     */
    public void checkSpikes( short entry[][] ) {
	if ( entry == null ) {
	    return;
	}
	for ( int i = 0; i < entry.length; i++ ) {
	    if ( entry[i][3] == 2 ) {
		if ( ImageManager.hitTest( GameWorld.player, entry[i][0], entry[i][1], 13, 19 ) ) {
		    GameWorld.player.takeDamage( 20, 0 );
		}
	    }
	}
    }

    
    /**
     * Draws image 8 at each platform's current position; the parameter shadows the platforms
     * field, so any table can be passed.
     */
    public void drawPlatforms( short platforms[][] ) {
	if ( platforms == null ) {
	    return;
	}
	for ( int i = 0; i < platforms.length; i++ ) {
	    DrawHelper.drawRegion( 8, platforms[i][0], platforms[i][1], 36, ( byte ) 0, 20 );
	}
    }

    
    /**
     * Draws and advances every board in one pass, so it runs from render each frame. State 0 is
     * closed and is the only state hitAnyBoard matches, 1 is a single transition frame, 2 is open.
     * From the first touch a board takes 11 + 1 + 16 = 28 calls to close again.
     */
    public void updateBoards( short def[][] ) {
	if ( def == null )
	    {
		return;
	    }
	for ( int i = 0; i < def.length; i++ )
	    {
		switch ( def[i][2] )
		    {
		    case 0:
			DrawHelper.drawRegion( 27, def[i][0], def[i][1], 0, 0, 72, 24, 36, ( byte ) 0, 20 );
			// Touching a board latches boardTriggered for that index. The array has ten entries, so
			// a level may define at most ten boards.
			if ( ImageManager.hitTestHalfWidth( GameWorld.player, def[i][0], def[i][1], 72, 24 ) ) {
			    boardTriggered[i] = true;
			}
			if ( boardTriggered[i] ) {
			    def[i][3]++;
			}
			// The board counts 11 frames after the trigger before it starts opening. The open frame
			// lasts 16 frames, then the board closes and the latch clears.
			if ( def[i][3] > 10 ) {
			    def[i][3] = 0;
			    def[i][2] = 1;
			}
			break;
		    // Drawn 3 px lower than the closed frame and held for exactly one call.
		    case 1:
			DrawHelper.drawRegion( 27, def[i][0], def[i][1]
				+ 3, 0, 24, 72, 27, 36, ( byte ) 0, 20 );
			def[i][2] = 2;
			break;
		    // Drawn 15 px lower; the counter carried over from state 0 was reset there, so it
		    // counts the open frames from 1.
		    case 2:
			DrawHelper.drawRegion( 27, def[i][0], def[i][1]
				+ 15, 0, 24 + 24 + 3, 72, 24 + 12, 36, ( byte ) 0, 20 );
			def[i][3]++;
			if ( def[i][3] > 15 ) {
			    def[i][3] = 0;
			    def[i][2] = 0;
			    boardTriggered[i] = false;
			}
			break;
		    default:
			break;
		}
	}
    }

    
    /**
     * Draws and advances every rock: state 0 stands and can be hit, state 1 plays a two-frame
     * break offset by (24, -36), and state 2 draws nothing and is matched by no hitAny method.
     */
    public void updateRocks( short ofm[][] ) {
	if ( ofm == null )
	    {
		return;
	    }
	else
	    {
		for ( int i = 0; i < ofm.length; i++ )
		    {
			switch ( ofm[i][2] )
			    {
			    case 0:
				// blinks while being hit
				if ( !rockHit ) {
				    DrawHelper.drawRegion( 61, ofm[i][0], ofm[i][1], 0, 0, 48, 72, 36, ( byte ) 0, 20 );
				} else {
				    if ( GameScreen.animTick % 2 == 0 ) {
					DrawHelper.drawRegion( 61, ofm[i][0], ofm[i][1], 0, 0, 48, 72, 36, ( byte ) 0, 20 );
				    }
				}
				// The hit box is a reachFront-wide strip just in front of the player in the facing
				// direction. It only counts while action is 10.
				if ( ImageManager.rectsOverlap( GameWorld.player.x + ( GameWorld.player.flipped ? -GameWorld.player.reachFront : GameWorld.player.boxW ), GameWorld.player.y,
					GameWorld.player.reachFront, GameWorld.player.boxH, ofm[i][0], ofm[i][1], 48, 72 ) && GameWorld.player.state == 10 ) {
				    // The effect is spawned only on these three attack frames, but hit points drop
				    // on every overlapping frame while action is 10. Its direction argument is 1
				    // when the player is not flipped and 0 when flipped.
				    if ( GameWorld.player.frame == 26 || GameWorld.player.frame == 29 || GameWorld.player.frame == 34 ) {
					GameWorld.addEffect( ofm[i][0] + 20, ofm[i][1] - 7, ( byte ) 35, !GameWorld.player.flipped ? 1 : ZERO, 0, 0 );
				    }
				    // Example: with 10 points, the tenth overlapping frame brings it to 0 and the
				    // rock moves to state 1 at sub-frame 0.
				    ofm[i][4]--;
				    rockHit = true;
				    if ( ofm[i][4] <= 0 ) {
					ofm[i][2] = 1;
					ofm[i][3] = 0;
				    }
				} else {
				    rockHit = false;
				}
				break;
			    case 1:
				final int slot0[][] = new int[][]
				{
				{ 49, 1, 117, 79, } , 
				{ ZERO, 81, 101, 87, } , 
				{ 119, 82, 55, 68, } , 
				};
				DrawHelper.drawRegion( 61, ofm[i][0] + 24, ofm[i][1] - 36, slot0[ofm[i][3]], 3, ( byte ) 0, 20 );
				ofm[i][3]++;
				if ( ofm[i][3] >= 2 ) {
				    ofm[i][3] = 0;
				    ofm[i][2] = 2;
				}
				break;
			    default:
				break;
			}
		}
	}
    }

    
    /**
     * Rows use slot 3 as state and slot 4 as frame. A new row waits one call in state 0, then
     * moves down 20 px per call until it overlaps the box passed in, which deals 10 damage and
     * starts a two-frame burst; state 3 draws nothing.
     */
    public void updateFallingRocks( short c[][], int posX, int posY, int wBox, int hBox ) {
	if ( c == null )
	    {
		return;
	    }
	else
	    {
		for ( int i = 0; i < c.length; i++ )
		    {
			switch ( c[i][3] )
			    {
			    case 0:
				c[i][3] = 1;
				break;
			    case 1:
				// falls 20 pixels per frame
				DrawHelper.drawRegion( 117, c[i][0], ( c[i][1] += 20 ), 0, 0, 37, 37, 36, ( byte ) 0, 20 );
				if ( ImageManager.rectsOverlap( posX, posY, wBox, hBox, c[i][0], c[i][1], 37, 37 ) ) {
				    c[i][4] = 0;
				    c[i][3] = 2;
				    GameWorld.player.takeDamage( 10, 0 );
				}
				break;
			    case 2:
				final int frames[][] = new int[][]
				{
				{ 37, 0, 37, 45, } , 
				{ 75, 4, 37, 29, } , 
				{ 113, 8, 23, 21, } , 
				};
				// The burst is drawn offset by (19, -18) from the rock's last position; slot 4
				// runs 0 then 1 before the row moves to state 3.
				DrawHelper.drawRegion( 117, c[i][0] + 19, c[i][1] - 18, frames[c[i][4]], 3, ( byte ) 0, 20 );
				c[i][4]++;
				if ( c[i][4] >= 2 ) {
				    c[i][3] = 3;
				}
				break;
			    default:
				break;
			}
		}
	}
    }

    
    /**
     * Moves each platform one step along its leg: state 0 adds dx, dy and state 1 subtracts them,
     * and the counter in slot 2 switches state when it equals the step count in slot 6. Only the
     * platform at platformIndex copies this call's movement, with the sign of its current leg,
     * into platformDx and platformDy.
     */
    public void updatePlatforms() {
	if ( platforms == null )
	    {
		return;
	    }
	else
	    {
		for ( int i = 0; i < platforms.length; i++ )
		    {
			switch ( platforms[i][3] )
			    {
			    case 0:
				platforms[i][0] += platforms[i][4];
				platforms[i][1] += platforms[i][5];
				if ( platformIndex == i ) {
				    platformDx = platforms[i][4];
				    platformDy = platforms[i][5];
				}
				platforms[i][2]++;
				if ( platforms[i][2] == platforms[i][6] ) {
				    platforms[i][2] = 0;
				    platforms[i][3] = 1;
				}
				break;
			    case 1:
				platforms[i][0] -= platforms[i][4];
				platforms[i][1] -= platforms[i][5];
				platforms[i][2]++;
				if ( platforms[i][2] == platforms[i][6] ) {
				    platforms[i][2] = 0;
				    platforms[i][3] = 0;
				}
				// Written after the leg switch but from the same negated step, so it still matches
				// the movement applied in this call.
				if ( platformIndex == i ) {
				    platformDx = -platforms[i][4];
				    platformDy = -platforms[i][5];
				}
				break;
			    default:
				break;
			    }
		}
	}
    }

    
    /**
     * Tests a box of the player's width and half its height at (px, py) against each 90 by 21
     * platform; the first match in table order wins. A hit records the platform, sets hoverY and
     * groundOffset 5; a miss sets groundOffset 10 and zeroes the carry, leaving platformIndex as
     * it was.
     */
    public boolean findPlatformAt( int px, int py ) {
	if ( platforms == null ) {
	    return false;
	}
	for ( byte i = 0; i < platforms.length; i++ )
	    {
		if ( ImageManager.rectsOverlap( px, py, GameWorld.player.boxW, GameWorld.player.boxH / 2, platforms[i][0], platforms[i][1], 90, 21 ) )
		    {
			hoverY = ( short ) ( platforms[i][1] - 14 );
			platformIndex = i;
			Character.groundOffset = 5;
			return true;
		    }
	}
	Character.groundOffset = 10;
	platformDx = 0;
	platformDy = 0;
	return false;
    }

    
    /**
     * Draws and advances each gate through states 0 to 4: 0 closed and waiting for pressSwitches,
     * 1 camera pans to the gate, 2 opening animation, 3 camera pans back, 4 gate gone with the
     * switch drawn pressed. game.finished stays true through states 1 to 3, which makes
     * followPlayer return without moving the camera.
     */
    public void updateGates( short gd[][] ) {
	if ( gd == null ) {
	    return;
	}
	
	final int[][] slot = new int[][]
	{
	{ 00, 00, 18, 69, } ,
	{ 18, 30, 18, 39, } ,
	{ 36, 62, 18, 7, } ,
	{ 00, 70, 22, 13, } ,
	{ 00, 84, 22, 9, } ,
	};
	for ( int i = 0; i < gd.length; i++ ) {
	    switch ( gd[i][4] ) {
	    // 正常的门
	    case 0:
		DrawHelper.drawRegion( 113, gd[i][0], gd[i][1], slot[0], 36, ( byte ) 0, 18 );
		DrawHelper.drawRegion( 113, gd[i][2], gd[i][3], slot[3], 36, ( byte ) 0, 18 );
		// The marker above the switch bobs down by animTick % 4, so 0 to 3 px.
		DrawHelper.drawRegion( 74, gd[i][2] + 2, gd[i][3] - 25 + GameScreen.animTick % 4, 36, ( byte ) 0, 18 );
		break;
	    case 1:
		// camera pans to the gate before it opens
		game.finished = true;
		if ( moveCameraToward( gd[i][0], gd[i][1], false ) ) {
		    gd[i][4] = 2;
		}
		DrawHelper.drawRegion( 113, gd[i][0], gd[i][1], slot[0], 36, ( byte ) 0, 18 );
		DrawHelper.drawRegion( 113, gd[i][2], gd[i][3], slot[4], 36, ( byte ) 0, 18 );
		break;
	    case 2:
		// Counter 1 to 4 keeps the closed frame, 5 to 7 shows slot 1, 8 onward slot 2, and at 11
		// the gate moves to state 3, so the opening takes 11 calls.
		gd[i][5]++;
		if ( gd[i][5] >= 5 ) {
		    if ( gd[i][5] < 8 ) {
			DrawHelper.drawRegion( 113, gd[i][0], gd[i][1], slot[1], 36, ( byte ) 0, 18 );
		    } else {
			DrawHelper.drawRegion( 113, gd[i][0], gd[i][1], slot[2], 36, ( byte ) 0, 18 );
		    }
		    if ( gd[i][5] > 10 ) {
			gd[i][4] = 3;
			gd[i][5] = 0;
			
			game.finished = false;
		    }
		} else {
		    DrawHelper.drawRegion( 113, gd[i][0], gd[i][1], slot[0], 36, ( byte ) 0, 18 );
		}
		DrawHelper.drawRegion( 113, gd[i][2], gd[i][3], slot[4], 36, ( byte ) 0, 18 );
		break;
	    case 3:
		// camera pans back to the player
		game.finished = true;
		if ( moveCameraToward( GameWorld.player.x, GameWorld.player.y, false ) ) {
		    gd[i][4] = 4;
		    game.finished = false;
		}
		DrawHelper.drawRegion( 113, gd[i][2], gd[i][3], slot[4], 36, ( byte ) 0, 18 );
		break;
	    case 4:
		DrawHelper.drawRegion( 113, gd[i][2], gd[i][3], slot[4], 36, ( byte ) 0, 18 );
		break;
	    default:
		break;
	    }
	}
    }

    
    /**
     * A switch responds only while its gate is in state 0, the player is in state 21, 31 or 9, and
     * the player overlaps the 22 by 13 switch box. Pressing forces player state 9, clears keyBits
     * and sets the gate to state 1 for updateGates; it fires once per gate because nothing here
     * returns the state to 0.
     */
    public void pressSwitches( short bx[][] ) {
	if ( bx == null ) {
	    return;
	}
	for ( int i = 0; i < bx.length; i++ ) {
	    if ( bx[i][4] == ZERO ) {
		if ( GameWorld.player.state == 21 || GameWorld.player.state == 31
			|| GameWorld.player.state == 9 ) {
		    if ( ImageManager.hitTest( GameWorld.player, bx[i][2], bx[i][3], 22, 13 ) ) {
			GameWorld.player.setState( ( byte ) 9 );
			GameScreen.keyBits = 0;
			bx[i][4] = 1;
		    }
		}
	    }
	}
    }

    
    /**
     * Only gates in state 0 block; the probe is the player's width by 10 px at (px, py) against a
     * 20 by 109 box, and the first hit's index goes to gateIndex.
     */
    public boolean hitAnyGate( int px, int py, short c[][] ) {
	if ( c == null ) {
	    return false;
	}
	for ( int i = 0; i < c.length; i++ ) {
	    if ( c[i][4] == ZERO ) {
		if ( ImageManager.rectsOverlap( px, py, GameWorld.player.boxW, 10, c[i][0], c[i][1], 20, 109 ) ) {
		    gateIndex = i;
		    return true;
		}
	    }
	}
	return false;
    }

    
    /**
     * Standing rocks only. The rock box is 48 wide and 72 tall while the player is in state 21 or
     * 31, and 112 tall otherwise; the probe is the player's width by 3 px.
     */
    public boolean hitAnyRock( int px, int py, short ofm[][] ) {
	if ( ofm == null ) {
	    return false;
	}
	for ( int i = 0; i < ofm.length; i++ ) {
	    if ( ofm[i][2] == ZERO ) {
		if ( ImageManager.rectsOverlap( px, py, GameWorld.player.boxW, 3, ofm[i][0], ofm[i][1], 48, 72
			+ ( GameWorld.player.state == 21 ? 0 : GameWorld.player.state == 31 ? 0 : 40 ) ) ) {
		    rockIndex = i;
		    return true;
		}
	    }
	}
	return false;
    }

    
    /**
     * Like hitAnyRock but against only the top 40 px of a standing rock with a 10 px probe; it
     * writes the same rockIndex.
     */
    public boolean hitAnyRockBase( int px, int py, short item[][] ) {
	if ( item == null )
	    {
		return false;
	    }
	else
	    {
		for ( int i = 0; i < item.length; i++ )
		    {
			if ( item[i][2] == ZERO )
			    {
				if ( ImageManager.rectsOverlap( px, py, GameWorld.player.boxW, 10, item[i][0], item[i][1], 48, 40 ) )
				    {
					rockIndex = i;
					return true;
				    }
			    }
		}
	    }
	return false;
    }

    
    /**
     * Boards in state 0 only, 72 by 24, with a probe of the player's width by 10 px; the index
     * goes to boardIndex.
     */
    public boolean hitAnyBoard( int px, int py, short dg[][] ) {
	if ( dg == null ) {
	    return false;
	}
	for ( int i = 0; i < dg.length; i++ ) {
	    if ( dg[i][2] == ZERO ) {
		if ( ImageManager.rectsOverlap( px, py, GameWorld.player.boxW, 10, dg[i][0], dg[i][1], 72, 24 ) ) {
		    boardIndex = i;
		    return true;
		}
	    }
	}
	return false;
    }

    
    public boolean checkEntries( short rect[][] ) {
	if ( rect == null ) {
	    return false;
	}
	for ( int i = 0; i < rect.length; i++ ) {
	    // do nothing!
	}
	return false;
    }

    // scrolling background strip, repeated five times
    public static void drawBackground( int img, int y, int step, int layer ) {
	// Every call moves the same static bgOffset. Example with a 100-pixel image and step 2:
	// bgOffset goes 0, -2, ... -98, then -100 wraps to 0. Adding scrollX keeps the five copies
	// fixed relative to the view.
	Image image = ImageManager.getImage( img );
	int bgWidth = image.getWidth();
	bgOffset -= step;
	if ( bgOffset <= -bgWidth ) {
	    bgOffset += bgWidth;
	}
	for ( int i = 0; i < 5; i++ ) {
	    DrawHelper.drawRegion( img, bgOffset + i * bgWidth + scrollX, y, 20, ( byte ) 0, layer );
	}
    }    

    
    /**
     * s is the index of the cell at the view's top-left in the column-major array; the loops cover
     * two extra columns and rows so partly visible edge cells are drawn. Example with 24-pixel
     * tiles, 30 rows, scrollX 100 and scrollY 50: s = 4 * 30 + 2 = 122, and each column step adds
     * 30.
     */
    public void drawTiles() {
	int s = ( scrollX / tileWidth * mapSize[1] + scrollY / tileHeight );
	int col = viewWidth / tileWidth + 2;
	int row = viewHeight / tileHeight + 2;
	for ( int i = 0; i < col; i++ ) {
	    int indexTmp = s + i * mapSize[1];
	    for ( int j = indexTmp; j < indexTmp + row; j++ ) {
		if ( j < tileData.length && j >= 0 && tileData[j] != -1 ) {
		    // iy holds the cell's column times tileHeight and ix its row times tileWidth; they are
		    // passed to drawRegion in that order, and the image id is 200 plus the tile's image
		    // index.
		    int tid = tileIndex( tileData[j] );
		    int iy = ( j / mapSize[1] * tileHeight );
		    int ix = ( j % mapSize[1] * tileWidth );
		    int flp = 0;
		    // The switch passes the kind, always 0 to 3, through unchanged as the transform byte.
		    switch ( tileKind( tileData[j] ) ) {
			case 0:
			    flp = 0;
			    break;
			case 1:
			    flp = 1;
			    break;
			case 2:
			    flp = 2;
			    break;
			case 3:
			    flp = 3;
			    break;
			default:
			    break;
		    }
		    DrawHelper.drawRegion( ( 200 + tid), iy, ix,
			    0, 0,  tileWidth,  tileHeight, 20, ( byte ) flp, 10);
		}
	    }
	}
    }

    
    public void drawGrid( int x, int y, int width ) {
	for ( int i = 0; i < tileData.length; i++ )
	    {
		// Runs through every cell in the column-major storage and looks attrs up by the cell's
		// tile image; empty cells draw nothing.
		if ( tileData[i] != -1 && !ImageManager.testBit( attrs[tileIndex( tileData[i] )], ( byte ) 14 ) )
		    {
			DrawHelper.drawRegion( ( byte ) 1, x + i / mapSize[1] * width, y + i % mapSize[1] * width, width, width, true, 20, 0xffff00, 500 );
		    }
	}
    }

    
    /**
     * Draws in a fixed order: tiles, HUD and backgrounds, spikes, decorations, effects, particles,
     * platforms, then rocks and boards. The last two calls also advance rock and board state, so
     * calling render twice in a frame advances them twice.
     */
    public void render( Graphics g, boolean drawMap, boolean drawHud ) {
	if ( drawMap && tileData != null ) {
	    drawTiles();
	}
	if ( drawHud ) {
	    drawHud( g );
	}
	drawSpikes( spikes );
	// decorations holds the rows from singleData. Slot 2 of each row picks the sprite, and unknown
	// kinds draw nothing.
	drawObjects( decorations );
	drawEffects( effectData );
	drawParticles( particleData );
	drawPlatforms( platforms );
	updateRocks( rocks );
	updateBoards( boards );
    }

    /**
     * 绘制边框
     */
    public static void drawBorder( int img, int borderPadding, int borderHeight, int out, boolean trg ) {
	// Draws viewHeight / imageHeight * 2 + 4 copies of the image stacked upward from the view's
	// bottom edge, shifted by startY. startY steps through multiples of borderHeight with
	// animTick; viewHeight 320 and borderHeight 40 cycle 0, 40, ... 280.
	int borderImgH = ImageManager.getImage( img ).getHeight();
	int borderCount = viewHeight / borderImgH * 2 + 4;
	int startY = GameScreen.animTick % ( viewHeight / borderHeight ) * borderHeight;
	if ( startY >= viewHeight ) {
	    startY = scrollY;
	}
	for ( int k = 0; k < borderCount; k++ ) {
	    DrawHelper.drawRegion( img, borderPadding, scrollY + startY + viewHeight - k * borderImgH, 20, ( byte ) 0, out );
	}
    }    

    
    /**
     * Draws the ground marker, then the level's parallax row and background strip. The marker's
     * flip argument is false on maps 17, 19, 22, 23 and 24 and its position assumes 24-pixel
     * tiles; levels 19 to 24 draw only the tiled row, and levels with no case draw nothing
     * further.
     */
    public void drawHud( Graphics g ) {
	if ( !cameraLocked && !game.scriptRunning && GameScreen.currentState == 7 )
	    {
		if ( GameWorld.mapIndex != 17 && GameWorld.mapIndex != 19 && GameWorld.mapIndex != 22 &&
			GameWorld.mapIndex != 23 && GameWorld.mapIndex != 24 )
		    {
			this.drawGround( mapSize[0] * 24 - 40, mapSize[1] * 24 - 72, true );
		    }
		else
		    {
			this.drawGround( mapSize[0] * 24 - 40, mapSize[1] * 24 - 72, false );
		    }
	    }
	switch ( curLevel ) {
	    case 0:
	    case 1:
	    case 2:
	    case 3:
	    case 4:
		drawTiledRow( 0x14, scrollY, 70, 1, true );
		drawBackground( 120, scrollY + 20, 2, 1 );
		break;
	    case 5:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    case 10:
		drawTiledRow( 0x6e, scrollY, 70, 1, true );
		drawBackground( 121, scrollY + 320 - 37, 1, 1 );
		break;
	    case 11:
	    case 12:
	    case 13:
	    case 14:
	    case 15:
	    case 18:
		drawTiledRow( 0x6e, scrollY, 70, 1, true );
		drawBackground( 120, scrollY + 320 - 37, 1, 1 );
		break;
	    case 16:
		drawTiledRow( 0x14, scrollY, 70, 1, true );
		drawBackground( 120, scrollY + 20, 2, 1 );
		break;
	    case 17:
		drawTiledRow( 0x6e, scrollY, 70, 1, true );
		drawBackground( 121, scrollY + 320 - 37, 1, 1 );
		break;
	    case 19:
	    case 20:
	    case 21:
	    case 22:
	    case 23:
	    case 24:
		drawTiledRow( 93, scrollY, 70, 1, true );
		break;
	    case 25:
		drawTiledRow( 0x14, scrollY, 70, 1, true );
		drawBackground( 120, scrollY + 20, 2, 1 );
		break;
	    default:
		break;
	}
    }

    public void loadSingleData() {
	decorations = DataReader.readShortTable( "/singleData/singleData" + curLevel + ".dat" );
    }

    
    /**
     * Kinds 12, 13, 20, 21, 23 and 38 to 41 alternate between two frames on animTick, 16 and 17
     * draw a second copy mirrored with transform 1 just to the right, and 19 and 44 add an overlay
     * picked by flyFrame and decoFrame.
     */
    public void drawObjects( short effect[][] ) {
	if ( effect == null )
	    {
		return;
	    }
	else
	    {
		for ( int i = 0; i < effect.length; i++ )
		    {
			switch ( effect[i][2] )
			    {
			    case 0:
				DrawHelper.drawRegion( 1, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 1:
				DrawHelper.drawRegion( 5, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 2:
				DrawHelper.drawRegion( 17, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 3:
				DrawHelper.drawRegion( 22, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 4:
				DrawHelper.drawRegion( 44, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 5:
				DrawHelper.drawRegion( 95, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 6:
				DrawHelper.drawRegion( 96, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 7:
				DrawHelper.drawRegion( 97, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 8:
				DrawHelper.drawRegion( 111, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 9:
				DrawHelper.drawRegion( 116, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 10:
				DrawHelper.drawRegion( 123, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 11:
				DrawHelper.drawRegion( 124, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 12:
				DrawHelper.drawRegion( 55, effect[i][0], effect[i][1],
					( GameScreen.animTick / 2 % 2 == 0 ? 0 : 43 ), 0, 42, 30, 36, ( byte ) 0, 15 );
				break;
			    case 13:
				DrawHelper.drawRegion( 56, effect[i][0], effect[i][1],
					( GameScreen.animTick / 2 % 2 == 0 ? 0 : 27 ), 0, 28, 32, 36, ( byte ) 0, 15 );
				break;
			    case 14:
				DrawHelper.drawRegion( 68, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 15:
				DrawHelper.drawRegion( 84, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 16:
				DrawHelper.drawRegion( 85, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				DrawHelper.drawRegion( 85, effect[i][0] + 41, effect[i][1], 36, ( byte ) 1, 15 );
				break;
			    case 17:
				DrawHelper.drawRegion( 83, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				DrawHelper.drawRegion( 83, effect[i][0] + 42, effect[i][1], 36, ( byte ) 1, 15 );
				break;
			    case 18:
				DrawHelper.drawRegion( 94, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 19:
				DrawHelper.drawRegion( 57, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				final int st[][] = new int[][]
				{
				{ ZERO, 0, 29, 33, } ,
				{ 30, 0, 33, 34, } ,
				{ ZERO, 35, 36, 35, } ,
				{ 37, 35, 38, 39, } ,
				};
				DrawHelper.drawRegion( 118, effect[i][0] + 15, effect[i][1] - 42, st[flyFrame], 3, ( byte ) 0, 15 );
				break;
			    case 20:
				DrawHelper.drawRegion( 54, effect[i][0], effect[i][1],
					( GameScreen.animTick % 2 == 0 ? 0 : 69 ), 0, 68, 43, 36, ( byte ) 0, 15 );
				break;
			    case 21:
				DrawHelper.drawRegion( 54, effect[i][0] + ( GameScreen.animTick % 2 == 0 ? 0 : -1 ), effect[i][1],
					GameScreen.animTick % 2 == 0 ? 0 : 58, 44, GameScreen.animTick % 2 == 0 ? 57 : 58,
					43, 36, ( byte ) 0, 15 );
				break;
			    case 22:
				DrawHelper.drawRegion( 54, effect[i][0], effect[i][1], 34, 88, 55, 31, 36, ( byte ) 0, 15 );
				break;
			    case 23:
				DrawHelper.drawRegion( 54, effect[i][0], effect[i][1], ZERO, 89, 12, 31, 36, ( byte ) 0, 15 );
				DrawHelper.drawRegion( 54, effect[i][0] - 9, effect[i][1] - 26, 12, GameScreen.animTick % 2 == 0 ? 88 : 102, 22,
					13, 36, ( byte ) 0, 15 );
				break;
			    case 24:
				DrawHelper.drawRegion( 43, effect[i][0], effect[i][1], ZERO, 0, 24, 24, 36, ( byte ) 0, 15 );
				break;
			    case 25:
				DrawHelper.drawRegion( 43, effect[i][0], effect[i][1], ZERO, 0, 24, 24, 36, ( byte ) 1, 15 );
				break;
			    case 26:
				DrawHelper.drawRegion( 43, effect[i][0], effect[i][1], 25, 0, 24, 24, 36, ( byte ) 1, 15 );
				break;
			    case 27:
				DrawHelper.drawRegion( 43, effect[i][0], effect[i][1], ZERO, 24 + 1, 24, 24 + 6, 36, ( byte ) 0,
					15 );
				break;
			    case 28:
				DrawHelper.drawRegion( 43, effect[i][0], effect[i][1], ZERO, 24 + 1, 24, 24 + 6, 36, ( byte ) 1,
					15 );
				break;
			    case 29:
				DrawHelper.drawRegion( 43, effect[i][0], effect[i][1], 25, 24 + 6 + 1, 24, 24, 36, ( byte ) 1, 15 );
				break;
			    case 30:
				DrawHelper.drawRegion( 26, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 31:
				DrawHelper.drawRegion( 106, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 32:
				DrawHelper.drawRegion( 91, effect[i][0], effect[i][1], ZERO, ZERO, 30, 57, 36, ( byte ) 0, 15 );
				break;
			    case 33:
				DrawHelper.drawRegion( 91, effect[i][0], effect[i][1], 31, ZERO, 29, 38, 36, ( byte ) 0, 15 );
				break;
			    case 34:
				DrawHelper.drawRegion( 99, effect[i][0], effect[i][1], ZERO, ZERO, 34, 19, 36, ( byte ) 0,
					15 );
				break;
			    case 35:
				DrawHelper.drawRegion( 99, effect[i][0], effect[i][1], ZERO, 35, 34, 19, 36, ( byte ) 0,
					15 );
				break;
			    case 36:
				DrawHelper.drawRegion( 7, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 37:
				DrawHelper.drawRegion( 92, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    case 38:
				DrawHelper.drawRegion( 21, effect[i][0], effect[i][1],
					( GameScreen.animTick % 2 == 0 ? 45 : 0 ), 0, 44, 46, 36, ( byte ) 0, 15 );
				break;
			    case 39:
				DrawHelper.drawRegion( 65, effect[i][0], effect[i][1],
					( GameScreen.animTick % 2 == 0 ? 16 : 0 ), 0, 15, 69, 36, ( byte ) 0, 15 );
				break;
			    case 40:
				DrawHelper.drawRegion( 6, effect[i][0], effect[i][1],
					( GameScreen.animTick % 2 == 0 ? 24 : 0 ), 0, 23, 38, 36, ( byte ) 0, 15 );
				break;
			    case 41:
				DrawHelper.drawRegion( 25, effect[i][0], effect[i][1],
					( GameScreen.animTick % 2 == 0 ? 25 : 0 ), 0, 24, 40, 36, ( byte ) 0, 15 );
				break;
			    case 42:
				DrawHelper.drawRegion( 98, effect[i][0], effect[i][1], ZERO, 0, 35, 54, 36, ( byte ) 0,
					15 );
				break;
			    case 43:
				DrawHelper.drawRegion( 98, effect[i][0], effect[i][1], 36, 0, 35, 54, 36, ( byte ) 0, 15 );
				break;
			    case 44:
				DrawHelper.drawRegion( 24, effect[i][0], effect[i][1], ZERO, ZERO, 30, 48, 36, ( byte ) 0, 15 );
				final int sq[][] = new int[][]
				{
				{ 31, ZERO, 22, 28, } , 
				{ 54, ZERO, 22, 28, } , 
				{ 30, 29, 21, 30, } , 
				};
				DrawHelper.drawRegion( 24, effect[i][0] + 14, effect[i][1] - 62, sq[decoFrame], 3, ( byte ) 0, 15 );
				break;
			    case 45:
				DrawHelper.drawRegion( 52, effect[i][0], effect[i][1], 36, ( byte ) 0, 15 );
				break;
			    default:
				break;
			}
		}
	    }
	// The animation counters advance once per call, not once per object. decoFrame cycles 0..1
	// and flyFrame 0..2, while the st table has four rows.
	if ( ++decoFrame >= 2 ) {
	    decoFrame = 0;
	}
	if ( ++flyFrame >= 3 ) {
	    flyFrame = 0;
	}
    }

    public void updateShake() {
	if ( shakeTimer > 0 )
	    {
		shakeTimer--;
		// Alternates ±2 each frame while shakeTimer counts down, then clamps so the shake never shows
		// beyond the map.
		scrollY = ( GameWorld.frameCount % 2 == 0 ) ? ( short ) ( scrollY + 2 ) : ( short ) ( scrollY - 2 );
	    }
	// The clamp runs even when shakeTimer is 0, so each call also pulls an out-of-range scrollY
	// back into the map.
	scrollY = ( short ) Math.max( scrollY, 0 );
	scrollY = ( short ) Math.min( scrollY, mapSize[1] * tileHeight - viewHeight );
    }

    
    /**
     * Puts the camera at the bottom of the map assuming 24-pixel rows and a 320-pixel view; 20
     * rows gives 160.
     */
    public void resetScrollY() {
	scrollY = mapSize[1] * 24 - 320;
	System.out.println( "setOffY=" + scrollY );
    }

    /**
     * Locks the camera to a window starting at boundH and boundL wide; followPlayer then keeps
     * scrollX between lockMinX and lockMaxX - 240. Example: setBounds(400, 480) allows 400 to 640.
     */
    public void setBounds( int boundH, int boundL ) {
	lockMinX = boundH;
	lockWidth = boundL;
	lockMaxX = boundH + boundL;
	cameraLocked = true;
    }

    
    /**
     * Fires once per level when scrollX passes the map width minus 300, assuming 24-pixel tiles.
     * It sets the lock flags and lockEndX only; the locked clamp in followPlayer still reads
     * lockMinX and lockMaxX.
     */
    public void clampRightBound() {
	if ( !endReached && scrollX > mapSize[0] * 24 - 300 ) {
	    cameraLocked = true;
	    endReached = true;
	    lockEndX = mapSize[0] * 24 - 300;
	}
    }

    
    /**
     * Does nothing while game.finished is set, while a script runs (except on maps 2 and 8 or with
     * the player in state 21), or while Character.firstRun is false. Otherwise scrollX moves 15 px
     * per call toward putting x 120 px from the left edge, or from the right edge when trg is
     * true, and snaps once within 15.
     */
    public void followPlayer( int x, int y, boolean trg ) {
	if ( game.finished ) {
	    return;
	}
	if ( game.scriptRunning ) {
	    if ( GameWorld.mapIndex != 2 && GameWorld.mapIndex != 8 && GameWorld.player.state != 21 ) {
		return;
	    }
	}
	if ( !Character.firstRun ) {
	    return;
	}
	if ( trg ) {
	    if ( Math.abs( x - ( scrollX + viewWidth - 120 ) ) <= 15 ) {
		scrollX = ( x - ( viewWidth - 120 ) );
	    } else {
		if ( x - scrollX < viewWidth - 120 ) {
		    scrollX = scrollX - 15;
		}
		if ( x - scrollX > viewWidth - 120 ) {
		    scrollX = scrollX + 15;
		}
	    }
	} else {
	    // Example, trg false, scrollX 0, x 300: 300 - 120 = 180 is over 15, so scrollX becomes 15,
	    // then 30, and so on until the gap is 15 or less.
	    if ( Math.abs( x - ( scrollX + 120 ) ) <= 15 ) {
		scrollX = ( x - 120 );
	    } else {
		if ( x - scrollX > 120 ) {
		    scrollX = scrollX + 15;
		}
		if ( x - scrollX < 120 ) {
		    scrollX = scrollX - 15;
		}
	    }
	}
	
	// The locked upper bound lockMaxX - 240 is applied before the map clamp, which has the final
	// word.
	if ( cameraLocked ) {
	    scrollX = ( short ) Math.max( scrollX, lockMinX );
	    scrollX = ( short ) Math.min( scrollX, lockMaxX - 240 );
	} else {
	    scrollX = ( short ) Math.max( scrollX, 0 );
	}
	scrollX = ( short ) Math.min( scrollX, mapSize[0] * tileWidth - viewWidth );
	
	switch ( GameWorld.mapIndex ) {
	}
	// vertical follow, 15 pixels per step
	if ( Math.abs( y - scrollY - 160 ) > 15 ) {
	    if ( y - scrollY - 160 >= 15 ) {
		scrollY = scrollY + 15;
	    } else {
		scrollY = scrollY - 15;
	    }
	} else {
	    // Within 15 px the camera snaps so y sits 160 px below the view's top.
	    scrollY = ( short ) ( y - 160 );
	}
	scrollY = ( short ) Math.max( scrollY, 0 );
	scrollY = ( short ) Math.min( scrollY, mapSize[1] * tileHeight - viewHeight );
    }

    // returns true once the camera has reached the target on both axes
    public boolean moveCameraToward( int x, int y, boolean trg ) {
	boolean doneX = false;
	boolean doneY = false;
	if ( trg ) {
	    // Works like followPlayer but anchors at anchorX/anchorY. Each axis reports done on snapping or on
	    // hitting a map edge, so a target the view cannot reach still completes instead of panning
	    // forever.
	    if ( Math.abs( x - ( scrollX + viewWidth - anchorX ) ) <= 15 ) {
		scrollX = ( x - ( viewWidth - anchorX ) );
		doneX = true;
	    } else {
		if ( x - scrollX < viewWidth - anchorX ) {
		    scrollX = scrollX - 15;
		}
		if ( x - scrollX > viewWidth - anchorX ) {
		    scrollX = scrollX + 15;
		}
	    }
	} else {
	    if ( Math.abs( x - ( scrollX + anchorX ) ) <= 15 ) {
		scrollX = ( x - anchorX );
		doneX = true;
	    } else {
		if ( x - scrollX > anchorX ) {
		    scrollX = scrollX + 15;
		}
		if ( x - scrollX < anchorX ) {
		    scrollX = scrollX - 15;
		}
	    }
	}
	if ( cameraLocked ) {
	    scrollX = ( short ) Math.max( scrollX, lockMinX );
	    scrollX = ( short ) Math.min( scrollX, lockMaxX - 240 );
	} else {
	    scrollX = ( short ) Math.max( scrollX, 0 );
	}
	scrollX = ( short ) Math.min( scrollX, mapSize[0] * tileWidth - viewWidth );
	if ( scrollX == mapSize[0] * tileWidth - viewWidth ) {
	    doneX = true;
	}
	if ( scrollX == 0 ) {
	    doneX = true;
	}
	// Example with anchorY 240, scrollY 0 and y 500: the gap of 260 steps scrollY by 15 per call
	// until within 15, then it snaps to 260 and doneY is set.
	if ( Math.abs( y - scrollY - anchorY ) > 15 ) {
	    if ( y - scrollY - anchorY >= 15 ) {
		scrollY = scrollY + 15;
	    } else {
		scrollY = scrollY - 15;
	    }
	} else {
	    scrollY = ( short ) ( y - anchorY );
	    doneY = true;
	}
	scrollY = ( short ) Math.max( scrollY, 0 );
	scrollY = ( short ) Math.min( scrollY, mapSize[1] * tileHeight - viewHeight );
	
	if ( scrollY == mapSize[1] * tileHeight - viewHeight ) {
	    doneY = true;
	}
	if ( scrollY == 0 ) {
	    doneY = true;
	}
	return doneX && doneY;
    }

    
    /**
     * True only when the cell has attribute bit 12 and kind 0; empty cells, cells outside the map
     * and an unloaded map give false.
     */
    public boolean isTypeZeroAt( final int left, final int headTop ) {
	if ( tileData == null || tileIdAt( left, headTop ) == -1 ) {
	    return false;
	}
	if ( ImageManager.testBit( attrs[tileIndex( tileIdAt( left,
		headTop ) )], ( byte ) 12 ) &&
		tileKind( tileIdAt( left, headTop ) ) == 0 ) {
	    return true;
	} else {
	    return false;
	}
    }

    
    /**
     * Same test as isTypeZeroAt but with kind 1.
     */
    public boolean isTypeOneAt( final int left, final int headTop ) {
	if ( tileData == null || tileIdAt( left, headTop ) == -1 ) {
	    return false;
	}
	if ( ImageManager.testBit( attrs[tileIndex( tileIdAt( left, headTop ) )], ( byte ) 12 ) &&
		tileKind( tileIdAt( left, headTop ) ) == 1 ) {
	    return true;
	} else {
	    return false;
	}
    }

    
    /**
     * True when the cell's image has attribute bit 11; empty, off-map and unloaded give false.
     */
    public final boolean isAttr11At( final int x, final int y ) {
	if ( tileData == null ) {
	    return false;
	}
	final byte i = tileIdAt( x, y );
	if ( i == -1 ) {
	    return false;
	}
	if ( ImageManager.testBit( attrs[tileIndex( i )], ( byte ) 11 ) ) {
	    return true;
	}
	return false;
    }

    
    /**
     * Empty and off-map cells count as passable; a filled cell passes only with attribute bit 13.
     * There is no null check here, so tileData must be loaded.
     */
    public boolean isPassableAt( final int x, final int y ) {
	if ( tileIdAt( x, y ) != -1
		&& !ImageManager.testBit( attrs[tileIndex( tileIdAt( x, y ) )],
			( byte ) 13 ) ) {
	    return false;
	}
	return true;
    }

    /**
     * Needs attribute bit 2 and a side: kind 0 matches in the right part of a 24-pixel cell
     * (offset above 12), kind 1 in the left part (below 12); offset exactly 12 matches neither.
     * Example x 50: offset 2, so only kind 1 matches.
     */
    public final boolean isSpecialAt( final int x, final int y ) {
	if ( tileIdAt( x, y ) == -1 ) {
	    return false;
	}
	if ( ImageManager.testBit( attrs[tileIndex( tileIdAt( x, y ) )], ( byte ) 2 ) ) {
	    if ( x - x / 24 * 24 > 12 && tileKind( tileIdAt( x, y ) ) == 0 ) {
		return true;
	    }
	    if ( x - x / 24 * 24 < 12 && tileKind( tileIdAt( x, y ) ) == 1 ) {
		return true;
	    }
	}
	return false;
    }

    
    /**
     * Empty, off-map and unloaded all count as clear; filled cells need bit 14. drawGrid outlines
     * exactly the filled cells without bit 14.
     */
    public final boolean isClearAt( final int x, final int y ) {
	if ( tileData == null ) {
	    return true;
	}
	if ( tileIdAt( x, y ) != -1
		&& !ImageManager.testBit( attrs[tileIndex( tileIdAt( x, y ) )],
			( byte ) 14 ) ) {
	    return false;
	}
	return true;
    }

    
    /**
     * True only for a filled cell whose image has attribute bit 3.
     */
    public final boolean isHazardAt( final int x, final int y ) {
	if ( tileData == null ) {
	    return false;
	}
	if ( tileIdAt( x, y ) == -1 ) {
	    return false;
	}
	if ( ImageManager.testBit( attrs[tileIndex( tileIdAt( x, y ) )],
		( byte ) 3 ) ) {
	    return true;
	}
	return false;
    }

    
    /**
     * Same pattern as isClearAt but with attribute bit 15.
     */
    public boolean isFreeAt( final int x, final int y ) {
	if ( tileData == null ) {
	    return true;
	}
	if ( tileIdAt( x, y ) != -1
		&& !ImageManager.testBit( attrs[tileIndex( tileIdAt( x, y ) )],
			( byte ) 15 ) ) {
	    return false;
	}
	return true;
    }

    // tiles are stored column by column
    public byte tileIdAt( final int x, final int y ) {
	// Example: 24-pixel tiles and 30 rows, x 50 and y 30 give column 2, row 1, index 61.
	final int col = x / tileWidth, row = y / tileHeight;
	if ( col < 0 || col >= mapSize[0] || row < 0 || row >= mapSize[1] ) {
	    return -1;
	}
	final int poz = col * mapSize[1] + row;
	return tileData[poz];
    }

    // bits 6-7 of a tile byte
    public static int tileKind( final int tid ) {
	// Example tile byte 0x45: kind 1, image index 5. A negative byte is sign-extended, but the
	// mask still leaves just bits 6-7, so 0xC5 gives 3.
	return ( ( tid >> 6 ) & 0x03 );
    }

    /**
     * Returns bit 6 of tid: shifting left 1 then right 7 leaves bit 6 lowest. Example: 0x40 gives
     * 1, 0x80 gives 0.
     */
    public static int tileBit( final int tid ) {
	return ( ( ( tid << 1 ) >> 7 ) & 0x01 );
    }

    // bits 0-5 of a tile byte select the tile image
    public static int tileIndex( final int tid ) {
	return ( tid & 0x3f );
    }

    /**
     * Maps a signed byte to 0..255, so -1 becomes 255; used for the map size header.
     */
    static int toUnsigned( byte value ) {
	int ttv = ( int ) value;
	if ( value < 0 ) {
	    ttv = 256 + value;
	}
	return ttv;
    }

    // parallax row: offset follows the camera at width * 10 / 800 of its speed
    public static void drawTiledRow( int img, int y, int width, int scale, boolean trg ) {
	// Example with width 70 the factor is 700 / 800: scrollX 800 gives offset 700, and with a
	// 240-pixel image the loop stops since 800 - 700 < 240. count covers the view plus two spare
	// copies, and trg picks transform 0 or 1.
	int imgWidth = ImageManager.getImage( img ).getWidth();
	int count = viewWidth / imgWidth + 2;
	int offset;
	for ( offset = scrollX * width * 10 / 800; scrollX - offset >= imgWidth; offset += imgWidth ) {
	}
	for ( int k = 0; k < count; k++ ) {
	    DrawHelper.drawRegion( img, offset + k * imgWidth, y, 20, trg ? ( byte ) 0 : ( byte ) 1, scale );
	}
    }

    public void drawGround( int x, int y, boolean flip ) {
	// flf holds each of the three frames for two ticks, a six-tick cycle. With flip false the
	// marker sits 50 px above y; with flip true y is replaced by the scan below, so only x from
	// the caller is kept.
	final int[][] fly =
	{
	{ ZERO, ZERO, 32, 29, } ,
	{ 32, ZERO, 32, 29, } ,
	{ 64, ZERO, 32, 29, } ,
	};
	final byte[] flf =
	{
	ZERO, ZERO, 1, 1, 2, 2, };
	
	if ( !flip ) {
	    y -= 50;
	}
	else {
	    // Walks down in 24-pixel steps until it reaches a blocking tile. isClearAt is true outside
	    // the map, so a column with no blocking tile stops at the map's bottom edge.
	    for ( y = 72; y < mapSize[1] * tileHeight && isClearAt( x, y ); y += 24 ) {
	    }
	}
	DrawHelper.drawRegion( 0, x, y - 5, fly[flf[GameScreen.animTick % flf.length]], 36, ( byte ) 0, 18 );
    }
    
    /** 数据解密 */
    public static byte[] xorBytes( final byte[] dt ) {
	// XORs every byte in place with the fixed mask and returns the same array.
	for ( int i = ZERO; i < dt.length; i++ )
	    {
		dt[i] = ( byte ) ( dt[i] ^ 0x2a );
	    }
	return dt;
    }

    public static int readIntBytes( final byte[] buf ) {
	// Shifts the running total left 8 bits and adds each of the eight bytes as a signed value;
	// bits shifted past the top of the 32-bit int are lost. Example: bytes 0, 0, 0, 0, 0, 0, 1, 2
	// give 258.
	int dt = ZERO;
	dt += buf[0];
	dt = ( dt << 8 ) + buf[1];
	dt = ( dt << 8 ) + buf[2];
	dt = ( dt << 8 ) + buf[3];
	dt = ( dt << 8 ) + buf[4];
	dt = ( dt << 8 ) + buf[5];
	dt = ( dt << 8 ) + buf[6];
	dt = ( dt << 8 ) + buf[7];
	return dt;
    }

    public static byte[] loadMapData( int idx ) {
	// Reads an index table from /md.dat: an 8-byte count passed through xorBytes, then count rows
	// of four 8-byte values, then allocates md[idx][3] bytes and fills them with one read call. On
	// any exception the trace is printed and the method returns b, which is null if reading failed
	// before it was allocated.
	int[][] md = null;
	InputStream is = "".getClass().getResourceAsStream( "/md.dat" );
	byte[] b = null;
	DataInputStream dis = new DataInputStream( is );
	
	try
	    {
		byte[] tm = new byte[8];
		dis.read( tm );
		final int aaa = readIntBytes( xorBytes( tm ) );
		System.out.println( "aaa:" + aaa );
		md = new int[aaa][4];
		for ( int i = 0; i < md.length; i++ )
		    {
			for ( int j = ZERO; j < 4; j++ )
			    {
				dis.read( tm );
				md[i][j] = readIntBytes( tm );
			    }
			System.out.println( md[i][0] + "    " + md[i][1]
				+ "   " + md[i][2] + "     " + md[i][3] );
		    }
		b = new byte[md[idx][3]];
		dis.read( b, md[idx][2], md[idx][3] );
		is.close();
		dis.close();
		return b;
	    }
	catch ( Exception e )
	    {
		e.printStackTrace();
	    }
	return b;
    }

    /** 方块数据的读取 */
    public void loadMapFile( String filename ) {
	// Layout: column and row counts as unsigned bytes, tile width and height as signed bytes,
	// columns times rows tile bytes, a short image count, then per image a length byte, that many
	// name bytes and a short attrs value. Both arrays are nulled first, so after a failure
	// part-way they may be null or partly filled.
	tileData = null;
	attrs = null;
	
	DataInputStream dis = new DataInputStream( getClass().getResourceAsStream( "/mapdat/" + filename ) );
	try
	    {
		mapSize[0] = toUnsigned( dis.readByte() );
		mapSize[1] = toUnsigned( dis.readByte() );
		tileWidth = dis.readByte();
		tileHeight = dis.readByte();
		tileData = new byte[mapSize[0] * mapSize[1]];
		dis.readFully( tileData );
		short cntImg = dis.readShort();
		names = new String[cntImg];
		attrs = new short[cntImg];
		for ( int i = 0; i < cntImg; i++ )
		    {
			byte len = dis.readByte();
			byte[] b = new byte[len];
			dis.readFully( b );
			names[i] = new String( b );
			attrs[i] = dis.readShort();
		    }
	    }
	catch ( Exception e )
	    {
		e.printStackTrace();
	    }
	// Closed in its own try so a failure on close is ignored.
	try { dis.close(); } catch ( Exception e ) { }
    }
    
    /**
     * Allocates spawnCount entries and fills each from game's random source: x is nextRandom(240)
     * plus 240, y is nextRandom(320), horizontal speed is randomRange(10, 30) with zero vertical
     * speed, kind is nextRandom(2), and size is 15 when nextRandom(2) returns 0, otherwise 50.
     */
    public void initSpawns() {
	spawnPos = new int[spawnCount][2];
	spawnVelocity = new int[spawnCount][2];
	spawnSize = new int[spawnCount];
	spawnKind = new int[spawnCount];
	for ( int i = 0; i < spawnCount; i++ )
	    {
		spawnPos[i][0] = game.nextRandom( 240 ) + 240;
		spawnPos[i][1] = game.nextRandom( 320 );
		spawnVelocity[i][0] = GameWorld.randomRange( 10, 30 );
		spawnVelocity[i][1] = ZERO;
		spawnKind[i] = game.nextRandom( 2 );
		spawnSize[i] = ( game.nextRandom( 2 ) == ZERO ? 15 : 50 );
	    }
    }

    // walks along a circle from the point nearest the target until powerX away from it
    public short[] circlePoint( int orgX, int orgY, int radius, int tgX,
	    int tgY, boolean spin, int powerX ) {
	short[] ret =
	    {
	    -1, -1
	    };
	// radius is used as a diameter: the centre is orgX, orgY plus radius / 2 and the squared
	// radius is radius * radius / 4. tmpX and tmpY are the target relative to that centre, and cx
	// holds the vertical offset while cy holds the horizontal one.
	int tmpX = ( tgX - orgX - radius / 2 );
	int tmpY = ( tgY - orgY - radius / 2 );
	int cx = tmpY;
	int cy = tmpX;
	// When |cx| is under 7/20 of radius the walk steps cx one pixel at a time and derives cy from
	// the circle, keeping cy's sign; otherwise it steps cy and derives cx. Reaching an end of the
	// stepped axis flips the side, and spin sets the direction of travel.
	if ( cx > -( radius * 7 / 20 ) && cx < radius * 7 / 20 ) {
	    boolean negative = cy < 0;
	    int root = isqrt( ( radius * radius ) / 4 - cx * cx );
	    cy = negative ? -root : root;
	    while ( ( cx - tmpY ) * ( cx - tmpY ) + ( cy - tmpX ) * ( cy - tmpX ) < ( powerX * powerX ) ) {
		if ( cx >= radius / 2 ) {
		    negative = spin;
		    cx = radius / 2;
		}
		if ( cx <= -radius / 2 ) {
		    negative = !spin;
		    cx = -radius / 2;
		}
		cx = cx + ( ( negative == spin ) ? -1 : 1 );
		root = isqrt( ( radius * radius ) / 4 - cx * cx );
		cy = negative ? -root : root;
	    }
	} else {
	    boolean positive = cx > 0 ? true : false;
	    if ( cy >= radius / 2 ) {
		positive = spin;
		cy = radius / 2;
	    }
	    if ( cy <= -radius / 2 ) {
		positive = !spin;
		cy = -radius / 2;
	    }
	    cx = isqrt( ( radius * radius ) / 4 - cy * cy );
	    cx = positive ? cx : -cx;
	    while ( ( cy - tmpX ) * ( cy - tmpX ) + ( cx - tmpY ) * ( cx - tmpY ) < powerX * powerX ) {
		if ( cy >= radius / 2 ) {
		    positive = spin;
		    cy = radius / 2;
		}
		if ( cy <= -radius / 2 ) {
		    positive = !spin;
		    cy = -radius / 2;
		}
		cy = cy + ( ( positive == spin ) ? -1 : 1 );
		cx = isqrt( ( radius * radius ) / 4 - cy * cy );
		cx = positive ? cx : -cx;
	    }
	}
	// Converts back to map coordinates by adding the centre; cy goes to x and cx to y, and both
	// branches overwrite the initial -1 values.
	ret[0] = ( short ) ( cy + orgX + radius / 2 );
	ret[1] = ( short ) ( cx + orgY + radius / 2 );
	return ret;
    }

    // integer square root by Newton iteration, scaled by 100 for rounding
    public final static int isqrt( int num ) {
	// Scaling by 10000 and dividing the root by 100 returns the whole part of the square root; 50
	// gives sqrt(500000) = 707, then 7. num above 214748 overflows the multiplication, and zero or
	// negative input returns 0.
	if ( num > 0 ) {
	    int base = 10000;
	    num = num * base;
	    // Newton's method falls toward the root from any start above it, so it starts at num.
	    base = num;
	    int pre = base;
	    do {
		pre = base;
		base = ( ( num / base ) + base ) >> 1;
	    } while ( base < pre );
	    return pre / 100;
	}
	return 0;
    }

    public void drawEffects( short[][] val ) {
    }
    
    public void drawParticles( short[][] val ) {
    }

    public static void drawIcon( int x, int y, int ff, int img, int dist, byte f )
    {
	// ff picks one of the 18 rows of sx, so it must be 0 to 17; the row, dist, f and img go to
	// drawRegion for image 113, with img in the last position.
	int[][] sx =
	{ { 0, 0, 44, 8 }, { 0, 30, 8, 44 }, { 79, 0, 29, 37 },
	        { 76, 41, 42, 31 }, { 139, 0, 4, 15 }, { 140, 29, 15, 4 },
	        { 0, 9, 44, 9 }, { 10, 30, 9, 44 }, { 119, 0, 17, 43 },
	        { 119, 43, 40, 36 }, { 144, 0, 5, 15 }, { 140, 23, 15, 5 },
	        { 0, 19, 44, 9 }, { 20, 30, 9, 44 }, { 46, 0, 32, 44 },
	        { 32, 44, 40, 36 }, { 150, 0, 5, 15 }, { 140, 17, 15, 5 }, };
	DrawHelper.drawRegion( 113, x, y, sx[ff], dist, f, img );
    }
}
