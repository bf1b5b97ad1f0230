// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
// member that this game calls, drawing through plain MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics(graphics);
    }
}
