/*
 * Draws single images from the frames array, each clipped to a width and height packed in the
 * matching frameInfo entry, through DirectGraphics so a flags value goes along with the draw.
 * drawFrame is the same draw with flags 0.
 */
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
     * clip limits drawing to that box.
     */
    public void drawFrameFlags(Graphics graphics, int x, int y, int frameIndex, int flags) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        
        currentFrame = frames[frameIndex];
        int info = frameInfo[frameIndex];
        
        int width = (info>>24) & 0xff;
        int height = (info>>16) & 0xff;
        
        // The clip stays set after the call, so later drawing on the same Graphics is limited to
        // this box until the caller resets it.
        graphics.setClip(x, y, width, height);
        directGraphics.drawImage(currentFrame,x, y, Graphics.TOP | Graphics.LEFT, flags);
    }
    
    /**
     * After release, drawFrameFlags and both size getters throw, because frameInfo is null.
     */
    public void release() {
        frameInfo = null;
        currentFrame = null;
    }
    
    public int getFrameWidth(int frameIndex) {
        return (frameInfo[frameIndex]>>24) & 0xff;
    }

    public int getFrameHeight(int frameIndex) {
        return (frameInfo[frameIndex]>>16) & 0xff;
    }
    
    public Image[] frames;
    public Image currentFrame;
    public int[] frameInfo;
    public short frameCounter = 0;
}
