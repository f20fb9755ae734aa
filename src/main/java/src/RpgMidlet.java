package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MenuCanvas;

/**
 * The start, the class that the phone calls. It shows the title menu, and startGame() hands the
 * screen on to the game. The display and the menu are kept in static fields, so that the static
 * startGame() reaches them.
 */
public final class RpgMidlet extends MIDlet {
    public static boolean musicEnabled = true;
    public static boolean continueGame;
    public static Display display;
    public static MenuCanvas menuCanvas;

    public final void startApp() {
        // The phone calls startApp again after a pause, which must not open a second menu.
        if (menuCanvas == null) {
            display = Display.getDisplay(this);
            menuCanvas = new MenuCanvas(this);
            display.setCurrent(menuCanvas);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        menuCanvas.stopMusic();
    }

    public static void startGame() {
        display.setCurrent(new RpgCanvas());
    }
}
