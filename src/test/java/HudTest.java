import static org.junit.Assert.*;

import org.junit.Test;

/**
 * drawHud queues four slots; with exp at maxExp, slot 3 is a full bar and gives the full width for
 * the hp and rage bars.
 */
public class HudTest {
    @Test
    public void theHudBarsShowHpRageAndExperienceAgainstTheirMaximum() {
        Play.toMainMenu();
        Play.loadFirstSlot();
        Play.skipScript();
        Character p = GameWorld.player;
        // The screen is hidden so no frame paints and empties the queue while these checks read
        // it.
        Play.hide();
        p.hp = p.maxHp / 2;
        p.rage = p.maxRage / 4;
        // Full experience makes slot 3's clip width the bar's whole length.
        p.exp = p.maxExp;
        ImageManager.nextIndex = 0;
        GameWorld.instance.drawHud(null, 0, 0);
        assertEquals(4, ImageManager.nextIndex);
        int full = ImageManager.slotClipW[3];
        assertEquals(full / 2, ImageManager.slotClipW[1]);
        assertEquals(full / 4, ImageManager.slotClipW[2]);
    }
}
