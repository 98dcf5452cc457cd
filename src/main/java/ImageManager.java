/*
 * Loads, caches and draws the game's images and packed resource data, and provides the rectangle
 * tests used for collision and culling. Images in the name list load lazily from /images/ into a
 * shared static cache indexed by list position. Map tiles load per group from /map/ and are
 * addressed by a combined id, where each block of 200 ids is one group. Pack files hold a short
 * entry count followed by length-prefixed entries, and each byte is decoded by subtracting
 * count*2+1. Parallel slot arrays describe queued draw operations, which drawSlot renders in
 * screen space by subtracting TileMap's scroll offsets.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so the image cache, the map groups and the slot arrays are single shared
 * state for the whole program.
 */
public final class ImageManager {
    /**
     * 20 is Graphics.TOP | Graphics.LEFT (16 + 4), the anchor that drawSlot treats as top-left
     * placement.
     */
    public static final int ANCHOR_LEFT_TOP    = 20;
    public static final int CELL_SIZE          = 10;
    public static final int BLOCK_SIZE          = 15;
    /**
     * drawImageRegion sends ids at or above this value to the map groups and lower ids to the
     * named-image cache.
     */
    public static final int IMAGES_PER_GROUP   = 200;
    public static final int ANCHOR_TOP         = 20;
    /**
     * 36 is Graphics.BOTTOM | Graphics.LEFT (32 + 4); isVisible treats y as the bottom edge in
     * this mode.
     */
    public static final int ANCHOR_FULL        = 36;

    /**
     * Filled on demand by getImage; slot i holds the image named imageNames[i], or null until it
     * is first requested or after it is released.
     */
    private static Image[]   imageCache     = new Image[125];
    /**
     * Two groups of map tile images, replaced wholesale by loadMapImages and read through
     * getMapImage.
     */
    private static Image[][] mapImageGroups = new Image[2][];

    /**
     * Game-level transform codes stored in slotIntValue; drawImageRegion translates them into MIDP
     * Sprite transform values.
     */
    public static final byte TRANS_NONE = 0;
    public static final byte TRANS_MIRROR = 1;
    public static final byte TRANS_FLIP = 2;
    public static final byte TRANS_ROT180 = 3;

    public static final String[] imageNames = {
        "aim", "aishu", "arraw", "bg", "bg2", "bgshu", "bideng", "bihua", "block", "blood", "boss1", "boss1ele",
        "boss1fire", "boss3", "box", "box3", "button", "caowu", "charact2", "cp", "cunzhuangbg", "dading", "dazhaizi",
        "dead", "dengzhu", "diaodeng", "diaokeshitou", "diaoluoban", "dust", "dust2", "enemy4", "enemy5", "enemy6",
        "enemyicon", "equip", "equip2", "faction1", "faction2", "faction3", "faction4", "faction5", "faction6", "faction7",
        "fangding", "fangzi", "fire", "fire2", "gezi", "goodschoose", "guang1", "guang2", "guang3", "guanying", "guntiao",
        "hehua", "huacao1", "huacao2", "huoqiujiazi", "interface", "item", "item2", "jushi", "kaiji", "key", "key2",
        "lazhu", "load", "logo2", "men", "menu", "menubox", "menutotal", "monternet", "music", "no", "npc1",
        "number", "number2", "number3", "number4", "number5", "number6", "open2", "paifangzhuzi", "paifangzhuzi1", "paifangzhuzi2",
        "prop2", "prop3", "propicon", "role", "rolefly", "shenshejiazi", "shidiao", "shineibg", "shishizi", "shitou1",
        "shitou2", "shitou3", "shixiang", "shuijingbao", "skill1", "skill3", "skill4", "skill5", "skill5eff", "skillname",
        "songshu", "sp", "talkicon", "tianbing", "tiankongbg", "tingzi", "trap1", "trap3", "up", "up2",
        "wafang", "xialuojushi", "xianjinghuoqiu", "xiannv", "yun1", "yun2", "yuncengbg", "zhuzi1", "zhuzi2"
    };

    /**
     * Values of slotKind that select the drawing branch in drawSlot; kinds 3 and 6 have no branch
     * there and draw nothing.
     */
    public static final byte KIND_ROUND_RECT = 0;
    public static final byte KIND_RECT = 1;
    public static final byte KIND_ARC = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_TEXT = 4;
    public static final byte KIND_REGION = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_CLIPPED_TEXT = 7;

    static int[] intBuffer = null;

    static int[][] tableRows = new int[10][];
    static int[]  groupIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    public static final int MAX_SLOTS = 300;
    static int    slotCount = 0;
    /**
     * The slot arrays below are parallel: index i in each describes a single queued draw, with
     * positions in world coordinates.
     */
    public static int[]  slotFlags = new int[MAX_SLOTS];
    public static short   nextIndex = 0;
    static short[]  slotClipX    = new short[MAX_SLOTS];
    static short[]  slotClipY    = new short[MAX_SLOTS];
    static short[]  slotClipW    = new short[MAX_SLOTS];
    static short[]  slotClipH    = new short[MAX_SLOTS];
    static short[]  slotX        = new short[MAX_SLOTS];
    static short[]  slotY        = new short[MAX_SLOTS];
    static short[]  slotWidth    = new short[MAX_SLOTS];
    static short[]  slotHeight   = new short[MAX_SLOTS];
    static short[]  slotArcStart = new short[MAX_SLOTS];
    static short[]  slotArcSweep = new short[MAX_SLOTS];
    static short[]  slotAlign    = new short[MAX_SLOTS];
    static short[]  slotImage    = new short[MAX_SLOTS];
    static int[]   slotAnchor   = new int[MAX_SLOTS];
    static byte[]  slotIntValue = new byte[MAX_SLOTS];
    static boolean[] slotFilled  = new boolean[MAX_SLOTS];
    static int[]   slotColor    = new int[MAX_SLOTS];
    static String[] slotText    = new String[MAX_SLOTS];
    static short[]  slotKind    = new short[MAX_SLOTS];

    public static final byte SHAPE_15 = 15;
    public static final byte SHAPE_14 = 14;
    public static final byte SHAPE_13 = 13;
    public static final byte SHAPE_12 = 12;
    public static final byte SHAPE_11 = 11;
    public static final byte SHAPE_10 = 10;
    public static final byte SHAPE_9  = 9;
    public static final byte SHAPE_8  = 8;
    public static final byte SHAPE_7  = 7;
    public static final byte SHAPE_6  = 6;
    public static final byte SHAPE_5  = 5;
    public static final byte SHAPE_4  = 4;
    public static final byte SHAPE_3  = 3;
    public static final byte SHAPE_2  = 2;
    public static final byte SHAPE_1  = 1;
    public static final byte SHAPE_0  = 0;

    /**
     * Builds a box spanning the sprite plus both reaches. Example: x=100, reachFront=20,
     * reachBack=5, boxW=10 gives width 35; unflipped, left is 95, so the box runs from 95 to 130,
     * 20 beyond the right side. Flipped, left is 80, so the box runs from 80 to 115.
     */
    public static boolean hitTestFacing(Sprite sprite, int areaX, int areaTop, int areaWidth, int areaHeight) {
        int attackBoxX = sprite.x;
        int depth = sprite.boxH;

        // The box is widened by both reaches; the mirrored flag picks which one lies to the left.
        int attackCenterX = attackBoxX + (sprite.flipped ? -sprite.reachFront : -sprite.reachBack);

        int hitBoxLeft = attackCenterX;
        // As in rectsOverlap, this y is the bottom edge, and the box extends upward by its height.
        int hitBoxTop = sprite.y + Character.groundOffset;
        int hitBoxW = sprite.reachFront + sprite.reachBack + sprite.boxW;
        int hitBoxH = depth;

        return rectsOverlap(hitBoxLeft, hitBoxTop, hitBoxW, hitBoxH, areaX, areaTop, areaWidth, areaHeight);
    }

    /**
     * Tests the sprite's own box, lifted by Character.groundOffset, against the area.
     */
    public static boolean hitTest(Sprite sprite, int areaX, int areaTop, int areaWidth, int areaHeight) {
        if (rectsOverlap(sprite.x, sprite.y + Character.groundOffset, sprite.boxW, sprite.boxH, areaX, areaTop, areaWidth, areaHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Uses only half the box height, which is the lower half because y is the bottom edge, and
     * shifts the area right by the sprite's box width before comparing.
     */
    public static boolean hitTestHalfWidth(Sprite sprite, int areaX, int areaTop, int areaWidth, int areaHeight) {
        if (rectsOverlap(sprite.x, sprite.y + Character.groundOffset, sprite.boxW, sprite.boxH / 2,
                         areaX + sprite.boxW, areaTop, areaWidth, areaHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Loads the image once and keeps it in the cache. A load failure stores null, so the load is
     * tried again on the next call.
     */
    public static Image getImage(int index) {
        Image result = imageCache[index];
        if (result == null) {
            imageCache[index] = loadImage(imageNames[index]);
            result = imageCache[index];
        }
        return result;
    }

    /**
     * Reads every entry of a pack into memory. Example: with count 3, mod is 7, so a stored byte
     * 10 becomes 3; the byte cast wraps values below -128 back into range. An IOException is
     * swallowed and returns whatever was built so far.
     */
    public static final byte[][] loadPackedChunks(String pakFile) {
        byte[][] data = null;
        InputStream raw = null;
        try {
            Class cls = "".getClass();
            raw = cls.getResourceAsStream("/" + pakFile);
            DataInputStream dis = new DataInputStream(raw);
            short count = dis.readShort();
            data = new byte[count][];
            // Every stored byte is shifted by (count * 2 + 1).
            int mod = count * 2 + 1;
            for (int i = 0; i < count; i++) {
                int len = toUnsigned(dis.readShort());
                data[i] = new byte[len];
                dis.readFully(data[i]);
                for (int j = len - 1; j >= 0; j--) {
                    data[i][j] = (byte) (data[i][j] - mod);
                }
            }
            dis.close();
        } catch (IOException ex) {
        }
        return data;
    }

    /**
     * Walks entries in order, decoding only the target and skipping the others by their length. An
     * out-of-range targetIndex yields null.
     */
    public static final byte[] loadPackEntry(String pakFile, int targetIndex) {
        byte[] data = null;
        InputStream raw = null;
        try {
            Class cls = "".getClass();
            raw = cls.getResourceAsStream("/" + pakFile);
            DataInputStream dis = new DataInputStream(raw);
            short count = dis.readShort();
            int mod = count * 2 + 1;
            for (int i = 0; i < count; i++) {
                int len = toUnsigned(dis.readShort());
                if (i == targetIndex) {
                    data = new byte[len];
                    dis.readFully(data);
                    for (int j = len - 1; j >= 0; j--) {
                        data[j] = (byte) (data[j] - mod);
                    }
                } else {
                    dis.skip(len);
                }
            }
            dis.close();
        } catch (IOException ex) {
            System.out.println("openPack_2:" + pakFile);
        }
        return data;
    }

    /**
     * Widens a 16-bit length or offset to 0..65535; for example -1 becomes 65535.
     */
    public static int toUnsigned(short s) {
        int n = s;
        if (s < 0) {
            n += 65536;
        }
        return n;
    }

    /**
     * Java evaluates operands left to right, so the first byte read becomes the high byte
     * (big-endian).
     */
    public static final short readShort(InputStream stream) throws Exception {
        short value = (short)((stream.read() << 8) | stream.read());
        return value;
    }

    public static Image mirrorImage(Image src) {
        // Transform 2 is Sprite.TRANS_MIRROR, a left-right mirror.
        return Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), 2);
    }

    public static Image rotateImage180(Image src) {
        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which yields an upside-down flip of the
        // source.
        return Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), 1);
    }

    public static Image rotateImage90(Image src) {
        // Transform 3 is Sprite.TRANS_ROT180.
        return Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), 3);
    }

    /**
     * The plain image is read before getImage can fill the slot. Only when the slot was empty does
     * the transformed copy overwrite it, so later getImage calls for that index return the
     * transformed image. If the slot was already filled, the cached image is returned whatever
     * mode is.
     */
    public static Image getTransformedImage(int index, int mode) {
        Image rotated = imageCache[index];
        Image base = getImage(index);
        if (rotated == null) {
            switch (mode) {
            case 0: return base;
            case 1: imageCache[index] = mirrorImage(base);    break;
            case 2: imageCache[index] = rotateImage180(base); break;
            case 3: imageCache[index] = rotateImage90(base);  break;
            }
        }
        return imageCache[index];
    }

    /**
     * Example: index 215 gives group 1, slot 15. Only groups 0 and 1 exist, so index must be below
     * 400.
     */
    public static Image getMapImage(int index) {
        int group = index / 200;
        int within = index % 200;
        return mapImageGroups[group][within];
    }

    /**
     * Each tile loads from /map/<name>.png. A failed load leaves that entry null, and the rest
     * still load. Callers read the images through getMapImage.
     */
    public static Image[] loadMapImages(String[] fileList, int group) {
        mapImageGroups[group] = null;
        mapImageGroups[group] = new Image[fileList.length];
        for (int i = 0; i < fileList.length; i++) {
            try {
                mapImageGroups[group][i] = Image.createImage("/map/" + fileList[i] + ".png");
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Uses the same count, length and subtract-decoding layout as loadPackedChunks, read from
     * /map.pak.
     */
    public static final byte[][] loadMapPackEntries(String pakFile) {
        byte[][] data = null;
        InputStream raw = null;
        try {
            Class cls = "".getClass();
            raw = cls.getResourceAsStream("/map.pak");
            DataInputStream dis = new DataInputStream(raw);
            short count = dis.readShort();
            data = new byte[count][];
            int mod = count * 2 + 1;
            for (int i = 0; i < count; i++) {
                int len = toUnsigned(dis.readShort());
                data[i] = new byte[len];
                dis.readFully(data[i]);
                for (int j = len - 1; j >= 0; j--) {
                    data[i][j] = (byte) (data[i][j] - mod);
                }
            }
            dis.close();
        } catch (IOException ex) {
        }
        return data;
    }

    public static Image createBlankImage(int width, int height) {
        return Image.createImage(width, height);
    }

    public static Image loadImage(String name) {
        Image result = null;
        try {
            result = Image.createImage("/images/" + name + ".png");
        } catch (Exception ex) {
            System.out.println("imgName=" + name);
            ex.printStackTrace();
        }
        return result;
    }

    public static void releaseImage(int index) {
        imageCache[index] = null;
    }

    /**
     * Clears every named-image slot and map group 1. Map group 0 stays loaded.
     */
    public static void releaseAllImages() {
        for (int i = 0; i < imageCache.length; i++) {
            releaseImage(i);
        }
        mapImageGroups[1] = null;
    }

    /**
     * Draws part of a named image (id below 200) or a map image (id 200 or above) with its
     * transform mapped to MIDP codes.
     */
    public static void drawImageRegion(Graphics g, int id, int x, int y, int srcX, int srcY,
                                        int w, int h, int anchor, int transform) {
        Image img = id >= IMAGES_PER_GROUP ? getMapImage(id) : getImage(id);
        int trans = 0;
        switch (transform) {
        case TRANS_MIRROR: trans = 2; break;
        case TRANS_FLIP: trans = 1; break;
        case TRANS_ROT180: trans = 3; break;
        }
        // Clamps the region to the image edge. Example: width 64, srcX 50, w 20 gives w 14. The
        // draw is skipped when the result is empty or the source origin is negative.
        if (srcX + w >= img.getWidth())  w = img.getWidth() - srcX;
        if (srcY + h >= img.getHeight()) h = img.getHeight() - srcY;
        if (w > 0 && h > 0 && srcX >= 0 && srcY >= 0) {
            g.drawRegion(img, srcX, srcY, w, h, trans, x, y, anchor);
        }
    }

    /**
     * Checks a world rectangle against a 240x320 view offset by TileMap's scroll. Example: with
     * w=30, a screen x of -29 is visible and -30 is not. Other modes are always reported visible.
     */
    public static final boolean isVisible(int x, int y, int w, int h, int mode) {
        switch (mode) {
        case ANCHOR_TOP:
            if (x - TileMap.scrollX > -w && x - TileMap.scrollX < 240
                    && y - TileMap.scrollY > -h && y - TileMap.scrollY < 320)
                return true;
            break;
        case ANCHOR_FULL:
            if (x - TileMap.scrollX > -w && x - TileMap.scrollX < 240
                    && y - TileMap.scrollY > 0 && y - TileMap.scrollY < 320 + h)
                return true;
            break;
        default:
            return true;
        }
        return false;
    }

    /**
     * Each y is the bottom edge, and the top is y minus the height. Comparisons are inclusive, so
     * boxes that only touch count: a box at x 0 with width 10 overlaps one at x 10.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                       int bx, int by, int bw, int bh) {
        int aLeft   = ax;
        int aRight  = ax + aw;
        int aTop    = ay - ah;
        int aBottom = ay;
        int bLeft   = bx;
        int bRight  = bx + bw;
        int bTop    = by - bh;
        int bBottom = by;
        if (aLeft <= bRight && bLeft <= aRight && aTop <= bBottom && bTop <= aBottom) {
            return true;
        }
        return false;
    }

    /**
     * Unlike rectsOverlap, ry is the top edge here, and the rectangle extends downward to ry + rh,
     * edges included.
     */
    public static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) {
            return true;
        }
        return false;
    }

    /**
     * Compares raw positions without Character.groundOffset, unlike the hitTest methods.
     */
    public static boolean spritesOverlap(Sprite a, Sprite b) {
        if (rectsOverlap(a.x, a.y, a.boxW, a.boxH,
                         b.x, b.y, b.boxW, b.boxH)) {
            return true;
        }
        return false;
    }

    public static void drawText(Graphics g, String str, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    static void drawStub(Graphics g, int x, int y, int w, int h, int anchor, int color) {
    }

    /**
     * Renders one queued slot after converting its world position to screen space with the current
     * scroll.
     */
    public static void drawSlot(Graphics g, int index) {
        int drawX = slotX[index] - TileMap.scrollX;
        int drawY = slotY[index] - TileMap.scrollY;
        int anchorY;

        switch (slotKind[index]) {
        case KIND_ROUND_RECT:
            anchorY = drawY;
            // Any anchor other than TOP|LEFT makes y the bottom edge. Example: slotY 200, scrollY
            // 50, height 30 with anchor 36 puts the top at 120.
            if (slotAnchor[index] != (Graphics.TOP | Graphics.LEFT)) {
                anchorY = drawY - slotHeight[index];
            }
            g.setColor(slotColor[index]);
            if (slotFilled[index])
                g.fillRoundRect(drawX, anchorY, slotWidth[index], slotHeight[index], slotArcStart[index], slotArcSweep[index]);
            else
                g.drawRoundRect(drawX, anchorY, slotWidth[index], slotHeight[index], slotArcStart[index], slotArcSweep[index]);
            break;
        case KIND_RECT:
            anchorY = drawY;
            if (slotAnchor[index] != (Graphics.TOP | Graphics.LEFT)) {
                anchorY = drawY - slotHeight[index];
            }
            g.setColor(slotColor[index]);
            if (slotFilled[index])
                g.fillRect(drawX, anchorY, slotWidth[index], slotHeight[index]);
            else
                g.drawRect(drawX, anchorY, slotWidth[index], slotHeight[index]);
            break;
        case KIND_ARC:
            anchorY = drawY;
            if (slotAnchor[index] != (Graphics.TOP | Graphics.LEFT)) {
                anchorY = drawY - slotHeight[index];
            }
            g.setColor(slotColor[index]);
            if (slotFilled[index])
                g.fillArc(drawX, anchorY, slotWidth[index], slotHeight[index], slotArcStart[index], slotArcSweep[index]);
            else
                g.drawArc(drawX, anchorY, slotWidth[index], slotHeight[index], slotArcStart[index], slotArcSweep[index]);
            break;
        case KIND_TEXT:
            drawText(g, slotText[index], drawX, drawY, slotAnchor[index], slotColor[index]);
            // The text reference is dropped after drawing, so a text slot draws only once until it
            // is filled again.
            slotText[index] = null;
            break;
        case KIND_REGION:
            drawImageRegion(g, slotImage[index], drawX, drawY,
                    slotClipX[index], slotClipY[index], slotClipW[index], slotClipH[index],
                    slotAnchor[index], slotIntValue[index]);
            break;
        case KIND_CLIPPED_TEXT:
            // The clip is set in screen coordinates and is not restored, so later drawing on g
            // stays limited to it until reset.
            g.setClip(slotClipX[index] - TileMap.scrollX, slotClipY[index] - TileMap.scrollY,
                    slotClipW[index], slotClipH[index]);
            g.setColor(slotColor[index]);
            g.drawString(slotText[index], drawX, drawY, slotAnchor[index]);
            slotText[index] = null;
            break;
        }
    }

    /**
     * Example: value 5 (binary 101) with bit 2 returns true, and with bit 1 returns false.
     */
    public static boolean testBit(short value, byte bit) {
        return (value >> bit & 1) == 1;
    }

    /**
     * Reads a block table, then returns one block's bytes, or null on any exception. mapFile is
     * passed as given, with no "/" added.
     */
    public static byte[] loadMapBlock(String mapFile, int blockIndex) {
        InputStream stream = "".getClass().getResourceAsStream(mapFile);
        short[] offsets = null;
        short count = 0;
        byte[] data = null;

        try {
            // Header: 'B' marker, block count, then a start/end pair per block.
            if ((char) readShort(stream) != 'B') {
                System.out.println("map file format error");
                return null;
            }
            count = readShort(stream);
            offsets = new short[count * 2];
            for (int i = 0; i < count; i++) {
                offsets[i * 2] = readShort(stream);
                // Stored as a length: end minus start. For example, start 100 and end 160 give 60
                // bytes.
                offsets[i * 2 + 1] = (short)(readShort(stream) - offsets[i * 2]);
            }
            int start = toUnsigned(offsets[blockIndex * 2]);
            int len = toUnsigned(offsets[blockIndex * 2 + 1]);
            data = new byte[len];
            // The skip is counted from the end of the table, so block starts are relative to where
            // the table ends.
            stream.skip(start);
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception ex) {
            return null;
        }
        return data;
    }

    /**
     * /i.pak begins with an ignored short, then an entry count and a start/end int pair per entry.
     * Data offsets count from the end of that table. Example: the pair 40,100 skips 40 bytes and
     * reads 60.
     */
    public static byte[] loadPakEntry(int index) {
        InputStream stream = "".getClass().getResourceAsStream("/i.pak");
        DataInputStream dis = new DataInputStream(stream);
        int[] offsets = null;
        byte[] result = null;

        try {
            dis.readShort();
            offsets = new int[dis.readShort() * 2];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dis.readInt();
            }
            int start = offsets[index * 2];
            int len = offsets[index * 2 + 1] - start;
            result = new byte[len];
            dis.skip(start);
            dis.readFully(result);
            stream.close();
            dis.close();
        } catch (Exception ex) {
            System.out.println("e:");
            ex.printStackTrace();
        }
        return result;
    }
}
