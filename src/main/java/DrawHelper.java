/**
 * Front end of ImageManager's draw queue. Every call fills one slot (a sprite frame fills one
 * slot per piece) with map-space coordinates and a layer; GameScreen.flushDrawQueue sorts the
 * slots by layer and paints them. Calls past ImageManager.MAX_SLOTS in one frame are dropped.
 */
public final class DrawHelper {

    /** Claims the next slot, or returns -1 when the queue is full. */
    private static int slot(int kind, int x, int y, int anchor, int layer) {
        int i = ImageManager.nextIndex;
        if (i >= ImageManager.MAX_SLOTS) {
            return -1;
        }
        ImageManager.slotFlags[i] = i;
        ImageManager.nextIndex++;
        ImageManager.slotKind[i] = (short) kind;
        ImageManager.slotX[i] = (short) x;
        ImageManager.slotY[i] = (short) y;
        ImageManager.slotAnchor[i] = anchor;
        ImageManager.slotAlign[i] = (short) layer;
        return i;
    }

    /** Region (srcX, srcY, w, h) of image img; trans is one of ImageManager's TRANS_* codes. */
    public static void draw(int img, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte trans, int layer) {
        int i = slot(ImageManager.KIND_REGION, x, y, anchor, layer);
        if (i < 0) {
            return;
        }
        ImageManager.slotImage[i] = (short) img;
        ImageManager.slotClipX[i] = (short) srcX;
        ImageManager.slotClipY[i] = (short) srcY;
        ImageManager.slotClipW[i] = (short) w;
        ImageManager.slotClipH[i] = (short) h;
        ImageManager.slotIntValue[i] = trans;
    }

    /** The whole image: drawImageRegion clamps the region to the image size. */
    public static void draw(int img, int x, int y, int anchor, byte trans, int layer) {
        draw(img, x, y, 0, 0, Short.MAX_VALUE, Short.MAX_VALUE, anchor, trans, layer);
    }

    public static void draw(int img, int x, int y, int[] r, int anchor, byte trans, int layer) {
        draw(img, x, y, r[0], r[1], r[2], r[3], anchor, trans, layer);
    }

    public static void draw(int img, int x, int y, short[] r, int anchor, byte trans, int layer) {
        draw(img, x, y, r[0], r[1], r[2], r[3], anchor, trans, layer);
    }

    public static void draw(int img, int x, int y, byte[] r, int anchor, byte trans, int layer) {
        draw(img, x, y, r[0], r[1], r[2], r[3], anchor, trans, layer);
    }

    /** Shadow under a sprite: a black ellipse w wide and h high whose bottom is at y. */
    public static void draw(int x, int y, int w, int h, int layer) {
        drawShape(ImageManager.KIND_ARC, x, y, w, h, 0, 360, true, 36, 0, layer);
    }

    public static void draw(byte kind, String s, int x, int y, int anchor, int color, int layer) {
        int i = slot(kind, x, y, anchor, layer);
        if (i >= 0) {
            ImageManager.slotText[i] = s;
            ImageManager.slotColor[i] = color;
        }
    }

    /**
     * A sprite frame: every 5 values of frame are one piece {clip, x, y, mirrored x, transform},
     * clip a row {srcX, srcY, w, h} of the clip table. x, y are the frame's left edge and feet
     * line; flip mirrors the frame.
     */
    public static void draw(int img, int x, int y, boolean flip, byte[][] clip, byte[] frame, int layer) {
        anim(img, x, y, flip, clip, null, frame, null, layer);
    }

    public static void draw(int img, int x, int y, boolean flip, byte[][] clip, short[] frame, int layer) {
        anim(img, x, y, flip, clip, null, null, frame, layer);
    }

    public static void draw(int img, int x, int y, boolean flip, short[][] clip, byte[] frame, int layer) {
        anim(img, x, y, flip, null, clip, frame, null, layer);
    }

    public static void draw(int img, int x, int y, boolean flip, short[][] clip, short[] frame, int layer) {
        anim(img, x, y, flip, null, clip, null, frame, layer);
    }

    private static void anim(int img, int x, int y, boolean flip, byte[][] bc, short[][] sc, byte[] bf, short[] sf, int layer) {
        int n = bf != null ? bf.length : sf.length;
        for (int i = 0; i + 4 < n; i += 5) {
            int c = at(bf, sf, i);
            int t = at(bf, sf, i + 4);
            draw(img, x + at(bf, sf, i + (flip ? 3 : 1)), y + at(bf, sf, i + 2),
                    bc != null ? bc[c][0] : sc[c][0], bc != null ? bc[c][1] : sc[c][1],
                    bc != null ? bc[c][2] : sc[c][2], bc != null ? bc[c][3] : sc[c][3],
                    ImageManager.ANCHOR_FULL, (byte) (flip ? t ^ 1 : t), layer);
        }
    }

    private static int at(byte[] b, short[] s, int i) {
        return b != null ? b[i] : s[i];
    }

    /** A rectangle (kind 1), round rect (kind 0) or arc (kind 2: arcStart, arcSweep). */
    public static void drawShape(byte kind, int x, int y, int w, int h, int arcStart, int arcSweep, boolean filled, int anchor, int color, int layer) {
        int i = slot(kind, x, y, anchor, layer);
        if (i < 0) {
            return;
        }
        ImageManager.slotWidth[i] = (short) w;
        ImageManager.slotHeight[i] = (short) h;
        ImageManager.slotArcStart[i] = (short) arcStart;
        ImageManager.slotArcSweep[i] = (short) arcSweep;
        ImageManager.slotFilled[i] = filled;
        ImageManager.slotColor[i] = color;
    }

    public static void drawBox(byte kind, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
        drawShape(kind, x, y, w, h, 0, 0, filled, anchor, color, layer);
    }

    public static void drawRect(byte kind, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
        drawBox(kind, x, y, w, h, filled, anchor, color, layer);
    }

    public static void drawBar(byte kind, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
        drawBox(kind, x, y, w, h, filled, anchor, color, layer);
    }

    public static void drawRegion(byte kind, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
        drawBox(kind, x, y, w, h, filled, anchor, color, layer);
    }

    public static void drawRegion(int img, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte trans, int layer) {
        draw(img, x, y, srcX, srcY, w, h, anchor, trans, layer);
    }

    public static void drawRegion(int img, int x, int y, int anchor, byte trans, int layer) {
        draw(img, x, y, anchor, trans, layer);
    }

    public static void drawRegion(int img, int x, int y, int[] r, int anchor, byte trans, int layer) {
        draw(img, x, y, r, anchor, trans, layer);
    }

    public static void drawRegion(int img, int x, int y, byte[] r, int anchor, byte trans, int layer) {
        draw(img, x, y, r, anchor, trans, layer);
    }

    public static void drawIcon(int img, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte trans, int layer) {
        draw(img, x, y, srcX, srcY, w, h, anchor, trans, layer);
    }

    public static void drawImage(int img, int x, int y, int anchor, byte trans, int layer) {
        draw(img, x, y, anchor, trans, layer);
    }

    public static void drawRegionBytes(int img, int x, int y, byte[] r, int anchor, byte trans, int layer) {
        draw(img, x, y, r, anchor, trans, layer);
    }

    public static void drawRegionInts(int img, int x, int y, int[] r, int anchor, byte trans, int layer) {
        draw(img, x, y, r, anchor, trans, layer);
    }

    public static void drawShadow(int x, int y, int w, int h, int layer) {
        draw(x, y, w, h, layer);
    }

    public static void drawText(byte kind, String s, int x, int y, int anchor, int color, int layer) {
        draw(kind, s, x, y, anchor, color, layer);
    }

    public static void drawAnim(int img, int x, int y, boolean flip, byte[][] clip, byte[] frame, int layer) {
        draw(img, x, y, flip, clip, frame, layer);
    }

    public static void drawAnim(int img, int x, int y, boolean flip, short[][] clip, byte[] frame, int layer) {
        draw(img, x, y, flip, clip, frame, layer);
    }

    public static void drawAnimFrame(int img, int x, int y, boolean flip, short[][] clip, byte[] frame, int layer) {
        draw(img, x, y, flip, clip, frame, layer);
    }

    public static void drawAnimFrame(int img, int x, int y, boolean flip, short[][] clip, short[] frame, int layer) {
        draw(img, x, y, flip, clip, frame, layer);
    }

    /** A count byte read as 0..255. */
    public static int readCount(byte b) {
        return b & 0xFF;
    }
}
