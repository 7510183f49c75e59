package com.jalvinex.j2me.games.dwindle;

import java.util.TimerTask;

/**
 * Runs on the splash's timer every 50 ms. While the splash is FADING it moves the fading offsets
 * inward by a fifteenth of the canvas each tick and redraws; once the fade has closed it cancels
 * the splash's timer and starts the game canvas.
 */
public class SplashAnimator extends TimerTask {
	private Splash splash;

	public SplashAnimator(Splash s) {
		splash = s;
	}

	public void run() {
		if (splash.status == Splash.FADING) {
			if (splash.fadingOffsetX >= splash.canvasWidth / 2 || splash.fadingOffsetY >= splash.canvasHeight / 2) {
				splash.timer.cancel();
				splash.dwindleMidlet.startDwindleCanvas();
			} else {
				splash.fadingOffsetX += splash.canvasWidth / 15;
				splash.fadingOffsetY += splash.canvasHeight / 15;
				splash.paint();
			}
		}
	}
}
