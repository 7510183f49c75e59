package com.jalvinex.j2me.games.dwindle;

import java.util.TimerTask;

public class DwindleAnimator extends TimerTask {
	private boolean enabled;
	private DwindleCanvas gameCanvas;

	public DwindleAnimator(DwindleCanvas c) {
		gameCanvas=c;
		enabled = false;		

		// Start time used for counting the animation time
		gameCanvas.lastEventTime = System.currentTimeMillis();
	}
	
	/**
	 * Called from the Timer thread, so updateWorld runs outside the UI thread.
	 */
	public void run() {
		// Skip this animation when disabled 
		if (enabled) {
			// Only update the world while PLAYING or LEVEL_UP, and while PAUSED, where updateWorld
			// takes the key that resumes the plain MIDP build
			if (gameCanvas.currentMode==DwindleCanvas.PLAYING || 
					gameCanvas.currentMode==DwindleCanvas.LEVEL_UP ||
					gameCanvas.currentMode==DwindleCanvas.PAUSED) {
				gameCanvas.updateWorld();
			}
		}
	}

	public void enable() {
		enabled = true;
	}
	
	public void disable() {
		enabled = false;
	}

}
