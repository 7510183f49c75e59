package com.jalvinex.j2me.games.minefield;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The actual application midlet class. Also contains static methods used by
 * all the screen classes - such as showing the menu and quitting the application.
 */
public class MinefieldMidlet extends MIDlet {
	/* General attributes ----------------------------------------------------- */
	public static final String[] difficultyNames = new String[] {
		"Beginner",
		"Intermediate",
		"Expert"
	};
	public static String version = "";
	
	/* Static attributes -----------------------------------------------------*/
	private static MinefieldMidlet instance = null;
	
	/* Attributes ------------------------------------------------------------*/
	// UI components
	BoardCanvas board;
	GameTickTask ticker = null;
	public HighScoreScreen highScores;
	Timer timer = null;
	
	// Options
	int difficulty = 0;
	
	/* Methods ---------------------------------------------------------------*/
	public MinefieldMidlet()
	{
		super();
		// The static helpers showMenu and exitApp reach the running midlet through this field.
		// After exitApp has set it back to null, calling them throws NullPointerException.
		instance = this;
		highScores = new HighScoreScreen(this);
	}
	
	protected void destroyApp(boolean unconditional)
	{
	}
	
	protected void pauseApp()
	{
	}
	
	public static void exitApp() {
		// Cancel the game timer so GameTickTask stops ticking. A cancelled Timer cannot be
		// scheduled again, so it is set to null and startGame creates a new one.
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}
		
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	public static void showMenu() {
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}
		
		// Drop the board and its ticker before System.gc() so their images can be reclaimed before
		// the menu allocates its own.
		instance.board = null;
		instance.ticker = null;
		
		System.gc();
		Display.getDisplay(instance).setCurrent(new MenuScreen(instance, MenuScreen.STATE_SPLASH));
	}
	
	protected void startApp()
	{
		// Set the version
		version = getAppProperty("MIDlet-Version");
		
		// Start with splash screen; a resume after a pause keeps the screen that was shown
		if (Display.getDisplay(this).getCurrent() == null)
			Display.getDisplay(this).setCurrent(new MenuScreen(this, MenuScreen.STATE_SPLASH));
	}
	
	/**
	 * Start a new game, showing the board canvas and starting the ticking
	 * task.
	 */
	public void startGame() {
		try
		{
			// Create board
			board = new BoardCanvas(this);
			
			// Create tick task
			ticker = new GameTickTask(board);
			
			// Create timer and schedule task
			timer = new Timer();
			// First tick after 50 ms, then every 50 ms. Ticks do nothing until
			// BoardCanvas.showNotify calls ticker.start().
			timer.schedule(ticker, 50, 50);
			
			// Show game screen
			Display.getDisplay(this).setCurrent(board);
		}
		catch (Exception e)
		{
			// Show the error, then return to the splash screen
			Alert a = new Alert("Exception:", e.toString(), null, AlertType.ERROR);
			// FOREVER keeps the error up until the user dismisses it. The splash menu is shown
			// after that.
			a.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(a, new MenuScreen(this, MenuScreen.STATE_SPLASH));
		}
	}
}
