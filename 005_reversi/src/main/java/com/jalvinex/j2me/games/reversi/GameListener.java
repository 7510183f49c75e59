/*
 * Callback through which GameLogic reports a finished game: the winner (EMPTY on a tie) and both
 * piece counts.
 */
package com.jalvinex.j2me.games.reversi;

public interface GameListener
{
	public void gameOver(int winningColor,int whiteCount,int blackCount);
}
