package com.jalvinex.j2me.games.minefield;

import java.util.TimerTask;

/**
 * Timertask that is fired periodically to tick the game - as
 * long as the game is started. Delegates to BoardCanvas::tick().
 */
public class GameTickTask extends TimerTask {
	private BoardCanvas board;
	private boolean running;
	
	public GameTickTask(BoardCanvas b) {
		board = b;
		running = false;
		// The board clock starts at construction. showNotify resets it again when the board is
		// actually shown.
		board.startTime = System.currentTimeMillis();
	}
	
	public void run() {
		// The timer fires from the moment it is scheduled, but the board only ticks after start()
		// and while a game is in progress.
		if (running && board.gameState == BoardCanvas.STATE_PLAYING)
			board.tick();
	}
	
	public void start() {
		running = true;
	}
	
	public void stop() {
		running = false;
	}
}
