// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: drawImage
// draws on the Graphics it was made for through MIDP 2.0 Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * manipulation is 0, a flip (0x2000 horizontal, 0x4000 vertical) or a counter-clockwise
     * rotation of 90, 180 or 270 degrees.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        switch(manipulation) {
            case 0x2000: transform = Sprite.TRANS_MIRROR; break;
            case 0x4000: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case 90: transform = Sprite.TRANS_ROT270; break;
            case 180: transform = Sprite.TRANS_ROT180; break;
            case 270: transform = Sprite.TRANS_ROT90; break;
            // A combined flip and rotation draws unturned here; Nokia's API applies both.
            default: transform = Sprite.TRANS_NONE;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
