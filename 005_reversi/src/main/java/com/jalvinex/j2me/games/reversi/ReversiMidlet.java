/*
 * Entry point of the game: it shows the menu on start and swaps between the menu and a fresh game
 * screen. It reaches itself through a static reference, so the screens can call quit and showMenu
 * without holding the midlet.
 */
package com.jalvinex.j2me.games.reversi;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ReversiMidlet extends MIDlet
{
	public static String version = "";
	/**
	 * Set by the constructor and cleared by quit, so the static methods depend on it being set.
	 */
	private static ReversiMidlet instance = null;
	GameCanvas gameCanvas;
	int level = 1;
	Timer timer = null;

	public ReversiMidlet()
	{
		super();
		instance = this;
	}

	protected void startApp()
	{
		// A resume after a pause keeps the screen that was shown, a game in progress included.
		if (Display.getDisplay(this).getCurrent() == null)
			Display.getDisplay(this).setCurrent(new MenuCanvas(this));
		version = getAppProperty("MIDlet-Version");
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public static void quit()
	{
		if(instance.timer != null)
		{
			instance.timer.cancel();
			instance.timer = null;
		}

		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public static void showMenu()
	{
		// The finished game screen is dropped before the new menu is built, so its images can be
		// reclaimed.
		instance.gameCanvas = null;
		System.gc();
		Display.getDisplay(instance).setCurrent(new MenuCanvas(instance));
	}

	public void startGame()
	{
		try
		{
			gameCanvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
		catch (Exception e)
		{
			Alert alert = new Alert("Exception:", e.toString(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(alert, new MenuCanvas(this));
		}
	}
}
