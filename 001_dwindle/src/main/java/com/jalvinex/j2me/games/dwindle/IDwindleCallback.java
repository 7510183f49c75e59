package com.jalvinex.j2me.games.dwindle;

/**
 * Interface to callback functions from Dwindle canvas.
 *
 */
public interface IDwindleCallback
{
	/**
	 * Game Over.
	 */
	void gameOver();

	/**
	 * Level completed.
	 *
	 * @param level completed level
	 * @param points awarded for completing level
	 */
	void levelCompleted(int level, int points);

	/**
	 * Request to activate new blocks.
	 *
	 * @param level completed level
	 */
	void activateNewBlocks(int level);

	/**
	 * Bonus!
	 *
	 * @param points bonus points
	 */
	void bonus(int points);
}
