import static org.junit.Assert.*;

import org.junit.Test;

public class LoaderTest {
    @Test
    public void aShortTableHasARowCountThenPerRowACountAndItsShorts() {
        short[][] clips = ResourceLoader.loadClipData("kaijiclip.dat");
        assertEquals(1, clips.length);
        assertArrayEquals(new short[] {0, 0, 1, 1}, clips[0]);
        assertEquals(11, ResourceLoader.loadFrameData("kaijiframe.dat").length);
        assertNull(DataReader.readShortTable("/dat/none.dat"));
    }

    @Test
    public void aByteTableCountsEachRowWithAnUnsignedByte() {
        byte[][] frames = ResourceLoader.loadRoleFrameData("roleframe.dat");
        assertEquals(40, frames.length);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0}, frames[39]);
        // (byte) 200 is -56 when signed; getting back 200 shows the count is read unsigned.
        assertEquals(200, DrawHelper.readCount((byte) 200));
    }
}
