/*
 * Callback through which Board reports a solved game and its move count.
 */
package com.jalvinex.j2me.games.flipem;

public interface SolveListener {
	void onSolved(int moveCount);
}
