/*
 * Entry point of the app. It keeps its single instance in a static field so the static quit and
 * restart can reach it. startApp shows the splash screen, and startDwindleCanvas builds the game
 * canvas, its animator and a Timer that runs the animator every 50 ms. restart and quit cancel
 * that timer before doing anything else.
 */
package com.jalvinex.j2me.games.dwindle;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DwindleMidlet extends MIDlet {
	
	/**
	 * Set in startApp from the MIDlet-Version application property.
	 */
	public static String VERSION = "";
		
    private static DwindleMidlet instance = null;
    
    DwindleCanvas display;
    DwindleAnimator animator;
    
    public HighScore highScore;
    
    int startLevel = 1;
    
    Timer timer = null;
    	
	public DwindleMidlet() {

		
		instance = this;
		
		highScore = new HighScore(this);
		
	}

	protected void startApp() {		
		
		// A resume after a pause keeps the screen that was shown, a game in progress included.
		if (Display.getDisplay(this).getCurrent() == null)
			Display.getDisplay(this).setCurrent(new Splash(this, Splash.SPLASH2));
		
		VERSION = this.getAppProperty("MIDlet-Version");		

	}

	protected void destroyApp(boolean unconditional) {

	}

	protected void pauseApp() {

	}
	
	public static void quit() {
		
		// Cancelling the timer stops the animator task from running again.
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}
		
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	public static void restart(){
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}
		
		// Dropping these references lets the old canvas and animator be collected before the
		// splash screen builds new ones.
		instance.display = null;
		instance.animator = null;
		System.gc();
		
		Display.getDisplay(instance).setCurrent(new Splash(instance, Splash.SPLASH2));
	}

	public void startDwindleCanvas(){

		try{
			
			display = new DwindleCanvas(this);
			animator = new DwindleAnimator(display);
		
			timer = new Timer();
			// Timer.schedule with a period uses fixed delay: the first run is after 50 ms, then
			// each run starts 50 ms after the previous one was due.
			timer.schedule(animator, /*delay*/ 50, /*rate*/ 50);
		
			Display.getDisplay(this).setCurrent(display);
		}
		catch(Exception e){
			
			// On failure, an alert that stays until dismissed is shown, and the splash screen
			// follows it.
			Alert exceptionAlert = new Alert("Exception:", e.toString(), null, AlertType.ERROR);
	        exceptionAlert.setTimeout(Alert.FOREVER);
	        Display.getDisplay(this).setCurrent(exceptionAlert, new Splash(this, Splash.SPLASH2));
	        
		}

	}
}
