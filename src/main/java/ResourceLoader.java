import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Sprite sheets and state tables. A sheet is a clip table (rows {srcX, srcY, w, h} in its
 * image) and a frame table (per frame, pieces of 5 values {clip, x, y, mirrored x, transform},
 * see DrawHelper.draw). A state table has one row {state, nextState, frame...} per state: a
 * character in that state shows the frames in turn, then loops (nextState == state) or moves on.
 */
public final class ResourceLoader {
    /** player, image 89 role */
    static short[][] roleClip;
    static byte[][] roleFrames;
    /** boss3 (13), skill1 (100), boss1 (10), tianbing (109), xiannv (119) */
    static short[][] boss3Clip, skill1Clip, boss1Clip, tianbingClip, xiannvClip;
    static byte[][] boss3Frames, skill1Frames, boss1Frames, tianbingFrames, xiannvFrames;
    /** enemy5 (31), enemy6 (32), enemy4 (30) */
    static short[][] enemy5Clip, enemy6Clip, enemy4Clip;
    static byte[][] enemy5Frames, enemy6Frames, enemy4Frames;

    /**
     * State tables of kinds 10, 12, 16, 17 (boss1), 19 (boss3), 20, 21, 22 (the double) and the
     * player. The walkers share one: walk (21), pause (42) or stand (9), wind up
     * (24) and strike (10), flinch (17), be knocked back (40), fall (15), die (8) and vanish (19).
     */
    static byte[][] kind10States = {
        {9, 9, 0, 0, 1, 1},
        {21, 21, 2, 3, 4, 5},
        {42, 42, 0, 1},
        {24, 10, 6, 6, 7, 7},
        {10, 21, 8, 8, 9, 9},
        {17, 21, 10, 10, 10},
        {40, 21, 11, 11, 12, 12, 12, 12},
        {8, 19, 13, 13, 14, 14, 15, 15},
        {19, 19, 16},
        {15, 15, 17},
    };
    static byte[][] kind12States = kind10States;
    static byte[][] kind16States = kind10States;
    /** boss1: hovers and flies, casts fireballs (10) or lightning (25), lands to rest (42) */
    static byte[][] boss1States = {
        {9, 21, 0, 0, 1, 1, 0, 0, 1, 1},
        {21, 21, 2, 3},
        {24, 10, 4, 4, 5, 5},
        {10, 7, 6, 6, 7, 7, 7, 7},
        {25, 7, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7},
        {7, 42, 8, 8, 8},
        {42, 6, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
        {6, 9, 10, 10, 10},
        {8, 35, 11, 11, 12, 12},
        {35, 19, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
        {19, 19, 14},
    };
    /** boss3: hovers and flies, swoops over the player (10) and dives (7), lands to rest (42) */
    static byte[][] boss3States = {
        {9, 21, 0, 0, 1, 1, 0, 0, 1, 1},
        {21, 21, 2, 3},
        {24, 10, 4, 4, 5, 5},
        {10, 7, 6, 6, 7, 7, 7},
        {7, 42, 8, 8, 9, 9, 9},
        {42, 6, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
        {6, 9, 11, 11, 11},
        {8, 35, 12, 12, 12, 12},
        {35, 19, 14, 14, 14, 14, 14, 14, 14, 14},
        {19, 19, 15},
    };
    static byte[][] kind20States = kind10States;
    static byte[][] kind21States = kind10States;
    /** the player's double: the player's own moves */
    static byte[][] doubleStates = {
        {9, 9, 0, 0, 1, 1, 2, 2, 1, 1},
        {10, 9, 24, 25, 26, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 35},
        {11, 9, 40, 40, 41, 41, 42, 42, 42, 42},
        {12, 9, 40, 40, 41, 41, 43, 44, 45, 46, 47, 48, 49, 49},
        {13, 9, 40, 40, 41, 41, 31, 32, 33, 34, 35, 35},
        {17, 9, 16, 16, 17, 17},
        {21, 9, 4, 5, 6, 7, 4, 5, 6, 7, 4, 5, 6, 7},
        {31, 9, 8, 9, 10, 9, 8, 9, 10, 9, 8, 9, 10, 9},
        {40, 9, 16, 16, 17, 17},
        {45, 9, 3, 3, 3, 3},
        {8, 8, 18, 18, 19, 19, 19, 19},
    };
    static byte[][] playerStates = {
        {4, 4, 11},
        {5, 4, 20, 21, 21, 21},
        {6, 7, 13, 13, 13, 13, 14, 14, 14, 14, 14},
        {7, 7, 15},
        {8, 8, 18, 18, 19, 19, 19, 19},
        {9, 9, 0, 0, 1, 1, 2, 2, 1, 1},
        {10, 9, 24, 25, 26, 26, 26, 27, 28, 29, 30, 30, 31, 32, 33, 33, 34, 35, 35, 35, 35, 35, 35},
        {11, 9, 40, 40, 41, 41, 42, 42, 42, 42},
        {12, 9, 40, 40, 41, 41, 43, 44, 45, 46, 47, 48, 49, 49},
        {13, 9, 40, 40, 41, 41, 31, 32, 33, 34, 35, 35},
        {14, 9, 40, 40, 41, 41, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42,
            42, 42, 42, 42, 42, 42, 42, 41, 40},
        {15, 15, 15, 15, 15, 15, 15},
        {17, 9, 16, 16, 17, 17},
        {18, 9, 0, 0, 0, 0, 0, 0, 0, 0},
        {20, 9, 40, 40, 41, 41, 50, 51, 52, 53, 50, 51, 52, 53},
        {21, 31, 4, 5, 6, 7, 4, 5, 6, 7},
        {25, 7, 36, 37, 37, 37},
        {31, 31, 8, 9, 10, 9},
        {32, 9, 38, 39, 39, 39},
        {39, 9, 3},
    };

    /** /dat/name: short rows, then per row a short count and that many shorts. */
    static short[][] loadClipData(String name) {
        return DataReader.readShortTable("/dat/" + name);
    }

    /** Frame pieces in shorts, for offsets too wide for a byte: same layout as loadClipData. */
    static short[][] loadFrameData(String name) {
        return loadClipData(name);
    }

    /** /dat/name: short rows, then per row a count byte and that many bytes. */
    static byte[][] loadRoleFrameData(String name) {
        byte[][] rows = null;
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream("/dat/" + name);
            DataInputStream dis = new DataInputStream(in);
            rows = new byte[dis.readShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new byte[DrawHelper.readCount(dis.readByte())];
                dis.readFully(rows[i]);
            }
            dis.close();
        } catch (Exception ex) {
            System.out.println("load error:" + name);
            ex.printStackTrace();
        }
        return rows;
    }

    /** Loads the sheets of the other characters, after the player's. */
    static void finishLoad() {
        boss3Clip = loadClipData("boss3clip.dat");
        boss3Frames = loadRoleFrameData("boss3frame.dat");
        skill1Clip = loadClipData("skill1clip.dat");
        skill1Frames = loadRoleFrameData("skill1frame.dat");
        boss1Clip = loadClipData("boss1clip.dat");
        boss1Frames = loadRoleFrameData("boss1frame.dat");
        tianbingClip = loadClipData("tianbingclip.dat");
        tianbingFrames = loadRoleFrameData("tianbingframe.dat");
        xiannvClip = loadClipData("xiannvclip.dat");
        xiannvFrames = loadRoleFrameData("xiannvframe.dat");
        enemy5Clip = loadClipData("enemy5clip.dat");
        enemy5Frames = loadRoleFrameData("enemy5frame.dat");
        enemy6Clip = loadClipData("enemy6clip.dat");
        enemy6Frames = loadRoleFrameData("enemy6frame.dat");
        enemy4Clip = loadClipData("enemy4clip.dat");
        enemy4Frames = loadRoleFrameData("enemy4frame.dat");
    }
}
