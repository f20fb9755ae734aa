/*
 * Stand-in: the role-playing game itself is not part of this source. This plain full-screen
 * Canvas takes its place, so that the title menu has a screen to hand over to.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.MenuCanvas;

public final class RpgCanvas extends Canvas {
    public RpgCanvas() {
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.drawString(MenuCanvas.menuTexts[RpgMidlet.continueGame ? 1 : 0], 88, 104, Graphics.HCENTER | Graphics.TOP);
    }
}
