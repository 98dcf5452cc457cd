/*
 * Checks the draw queue that ImageManager keeps in parallel static slot arrays: each DrawHelper
 * call fills the slot at nextIndex and moves nextIndex on, an animation frame adds one slot per
 * five-value piece, calls past MAX_SLOTS are dropped, and a paint draws the queue by layer and
 * then empties it. The queue is static and shared by all tests, so each test first resets
 * nextIndex to 0, and the checks index slots from there.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawHelperTest {
    @Test
    public void eachCallClaimsTheNextSlotWithItsKindPlaceAndLayer() {
        // Starting from slot 0 means the three calls below land in slots 0, 1 and 2, in the order
        // they are made.
        ImageManager.nextIndex = 0;
        DrawHelper.drawRegion(5, 10, 20, 1, 2, 3, 4, 36, (byte) 1, 18);
        DrawHelper.drawText((byte) 4, "hp", 7, 8, 20, 0xff0000, 50);
        DrawHelper.drawShadow(30, 40, 16, 4, 19);
        assertEquals(3, ImageManager.nextIndex);
        assertEquals(1, ImageManager.slotFlags[1]);
        assertEquals(ImageManager.KIND_REGION, ImageManager.slotKind[0]);
        // These checks trace drawRegion's arguments into slot 0: 20 into slotY, 3 into slotClipW,
        // the byte 1 into slotIntValue and the last argument, 18, into slotAlign.
        assertEquals(20, ImageManager.slotY[0]);
        assertEquals(3, ImageManager.slotClipW[0]);
        assertEquals(1, ImageManager.slotIntValue[0]);
        assertEquals(18, ImageManager.slotAlign[0]);
        assertEquals("hp", ImageManager.slotText[1]);
        assertEquals(50, ImageManager.slotAlign[1]);
        // The shadow is queued as an arc with a full 360 sweep.
        assertEquals(ImageManager.KIND_ARC, ImageManager.slotKind[2]);
        assertEquals(360, ImageManager.slotArcSweep[2]);
    }

    @Test
    public void aFrameQueuesOnePiecePerFiveValuesMirroredWhenFlipped() {
        short[][] clip = {{0, 0, 8, 8}, {8, 0, 4, 6}};
        // Two pieces of five values each: {0, 5, -3, -7, 0} uses clip 0 and {1, 2, 2, 4, 2} uses
        // clip 1.
        byte[] frame = {0, 5, -3, -7, 0, 1, 2, 2, 4, 2};
        ImageManager.nextIndex = 0;
        DrawHelper.drawAnim(89, 100, 200, false, clip, frame, 20);
        DrawHelper.drawAnim(89, 100, 200, true, clip, frame, 20);
        // Two calls of two pieces each make four slots.
        assertEquals(4, ImageManager.nextIndex);
        // Unflipped, piece 0 lands at 100 + 5 = 105 and 200 - 3 = 197, and piece 1 takes x 8 from
        // clip row 1.
        assertEquals(105, ImageManager.slotX[0]);
        assertEquals(197, ImageManager.slotY[0]);
        assertEquals(8, ImageManager.slotClipX[1]);
        assertEquals(2, ImageManager.slotIntValue[1]);
        // Flipped, piece 0 lands at x 93, and the last values become 1 and 3 where they were 0 and
        // 2.
        assertEquals(93, ImageManager.slotX[2]);
        assertEquals(1, ImageManager.slotIntValue[2]);
        assertEquals(3, ImageManager.slotIntValue[3]);
    }

    @Test
    public void callsPastAFullQueueAreDropped() {
        ImageManager.nextIndex = 0;
        // This makes MAX_SLOTS + 1 calls, which is one more than the queue holds.
        for (int i = 0; i <= ImageManager.MAX_SLOTS; i++) {
            DrawHelper.drawBox((byte) 1, i, 0, 1, 1, true, 20, 0, i);
        }
        assertEquals(ImageManager.MAX_SLOTS, ImageManager.nextIndex);
        // The last slot still holds x MAX_SLOTS - 1, so the extra call wrote nothing.
        assertEquals(ImageManager.MAX_SLOTS - 1, ImageManager.slotX[ImageManager.MAX_SLOTS - 1]);
    }

    @Test
    public void aFramePaintsHigherLayersOverLowerOnesWhateverTheOrderQueued() {
        Play.toMainMenu();
        // The game is covered so its own frames stop painting, and the paint below is the only one
        // that reads the queue.
        Play.hide();
        Image image = Image.createImage(240, 320);
        // Red at layer 30 is queued before blue at layer 20, over the same 40 by 40 square.
        DrawHelper.drawBox((byte) 1, 0, 0, 40, 40, true, 20, 0xff0000, 30);
        DrawHelper.drawBox((byte) 1, 0, 0, 40, 40, true, 20, 0x0000ff, 20);
        GameScreen.instance.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 10, 10, 1, 1);
        // Red wins at pixel (10, 10), so the higher layer is drawn last whatever the order queued.
        assertEquals(0xff0000, pixel[0] & 0xffffff);
        // The paint leaves the queue empty.
        assertEquals(0, ImageManager.nextIndex);
    }
}
