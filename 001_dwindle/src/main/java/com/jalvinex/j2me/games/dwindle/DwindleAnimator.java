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
			// Only update the world in modes 5 and 4, and in mode 3 (paused), where updateWorld
			// takes the key that resumes the plain MIDP build
			if (gameCanvas.currentMode==5 || 
					gameCanvas.currentMode==4 ||
					gameCanvas.currentMode==3) {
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
