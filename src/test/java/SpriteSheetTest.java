/*
 * Checks SpriteSheet frame drawing on a 5x1 white image: frameInfo's top byte is a frame's width
 * and the next byte its height, so a 3-pixel frame in a 2x1 box draws only two pixels, and flag
 * 0x2000 mirrors the frame before that cut.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteSheetTest
{
    static final int R = 0xff0000, G = 0x00ff00, B = 0x0000ff, W = 0xffffff;

    // Frame 1 is a 3x1 image of red, green, blue whose box is 2x1, drawn at 1, 0 on white.
    static int[] draw(SpriteSheet sheet, int flags) {
        Image target = Image.createImage(5, 1);
        Graphics g = target.getGraphics();
        g.setColor(W);
        g.fillRect(0, 0, 5, 1);
        if(flags == 0)
            sheet.drawFrame(g, 1, 0, 1);
        else
            sheet.drawFrameFlags(g, 1, 0, 1, flags);
        int[] rgb = new int[5];
        target.getRGB(rgb, 0, 5, 0, 0, 5, 1);
        // Masking off alpha lets the expected values be plain RGB constants.
        for(int i = 0; i < 5; i++)
            rgb[i] &= 0xffffff;
        return rgb;
    }

    @Test
    public void framesDrawClippedAndMirrored() throws Exception {
        Phone.start();
        SpriteSheet sheet = new SpriteSheet();
        sheet.frames = new Image[] {Image.createImage(1, 1),
            Image.createRGBImage(new int[] {0xff000000 | R, 0xff000000 | G, 0xff000000 | B}, 3, 1, false)};
        sheet.frameInfo = new int[] {0x01010000, 0x02010000};
        assertArrayEquals(new int[] {W, R, G, W, W}, draw(sheet, 0));
        // Mirrored, the row reads blue, green, red, and the 2-pixel box keeps blue and green.
        assertArrayEquals(new int[] {W, B, G, W, W}, draw(sheet, 0x2000));
        assertEquals(2, sheet.getFrameWidth(1));
        assertEquals(1, sheet.getFrameHeight(1));
        // After release, the sheet's size lookup throws NullPointerException.
        sheet.release();
        try {
            sheet.getFrameWidth(1);
            throw new AssertionError("no throw after release");
        }
        catch(NullPointerException expected) {}
    }
}
