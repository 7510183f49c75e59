/*
 * Entry point of the game. startApp shows a MenuCanvas, and the menu calls startGame to build a
 * GameCanvas sized by boardSize. The static quit and showMenu reach the running MIDlet through the
 * instance set in the constructor. If building the game canvas fails, an error alert is shown and
 * then a fresh menu.
 */
package com.jalvinex.j2me.games.flipem;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/************************************************************************
 * FlipEm MIDlet
 *
 *************************************************************************/
public class FlipEmMidlet extends MIDlet {
    public FlipEmMidlet() {
        // quit and showMenu read this field, so neither may run after quit has set it back to
        // null.
        instance = this;
    }

    /**
     * Filled from the MIDlet-Version property in startApp; the about form shows it.
     */
    public static String appVersion = "";
    public static final String[] sizeLabels = new String[] {"3x3","4x4","5x5","6x6","7x7","8x8"};
    public static final int[] sizes = new int[] {3,4,5,6,7,8};

    private static FlipEmMidlet instance = null;
    GameCanvas gameCanvas;
    /**
     * Side length in cells, read by GameCanvas when a game is built; the menu keeps it within
     * 3..8.
     */
    public int boardSize = 5;

    protected void startApp() {
        // A resume after a pause keeps the screen that was shown, a game in progress included.
        if (Display.getDisplay(this).getCurrent() == null)
            Display.getDisplay(this).setCurrent(new MenuCanvas(this));
        appVersion = getAppProperty("MIDlet-Version");
    }

    protected void pauseApp() {}
    protected void destroyApp(boolean unconditional) {}

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public static void showMenu() {
        instance.gameCanvas = null;
        System.gc();
        Display.getDisplay(instance).setCurrent(new MenuCanvas(instance));
    }
    
    public void startGame() {
        try {
            gameCanvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(gameCanvas);
        } catch(Exception e) {
            Alert a = new Alert("Exception:", e.toString(), null, AlertType.ERROR);
            a.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(a, new MenuCanvas(this));
        }
    }
}
