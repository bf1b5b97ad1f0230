import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    public void drawFrame(Graphics graphics, int x, int y, int frameIndex) {
        drawFrameFlags(graphics, x, y, frameIndex, 0);
    }

    /**
     * Width sits in bits 24-31 and height in bits 16-23 of frameInfo, so 0x20100000 is 32x16. The
     * clip limits drawing to that box. Anchor 20 is TOP|LEFT.
     */
    public void drawFrameFlags(Graphics graphics, int x, int y, int frameIndex, int flags) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        
        currentFrame = (Image) frames[frameIndex];
        int k = frameInfo[frameIndex];
        
        int width = (k>>24) & 0xff;
        int height = (k>>16) & 0xff;
        
        int offsetX = 0;
        int offsetY = 0;
        
        graphics.setClip(x, y, width, height);
        directGraphics.drawImage(currentFrame,x, y, 20, flags);
    }
    
    /**
     * After release, the size getters throw because frameInfo is null.
     */
    public void release() {
        frameInfo = null;
        currentFrame = null;
    }
    
    public int getFrameWidth(int frameIndex) {
        int k = frameInfo[frameIndex];
        int width = (k>>24) & 0xff;
        return width;
    }

    public int getFrameHeight(int frameIndex) {
        int k = frameInfo[frameIndex];
        int height = (k>>16) & 0xff;
        return height;
    }
    
    public Image[] frames;
    public Image currentFrame;
    public int[] frameInfo;
    public short frameCounter = (short)0;
}
