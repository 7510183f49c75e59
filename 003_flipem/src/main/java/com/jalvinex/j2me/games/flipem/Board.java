/*
 * Game state for a square board, stored with a one-cell border of empty tiles. play counts a move,
 * flips the chosen cell and its four neighbours, and tells the listener when every inner cell
 * holds goalValue. newGame must run before play, because it allocates the grid.
 */
package com.jalvinex.j2me.games.flipem;

public class Board {
	SolveListener listener;
	int moveCount;
	byte initialValue = TILE_BLACK;
	byte goalValue = TILE_WHITE;

	/**
	 * Get the number of moves that have been used - will be zero when each new game is initialized
	 */
	public int getMoveCount() {
		return moveCount;
	}
	
	public byte[][] grid;
	int size = 8;
	boolean solved;

	static final int TILE_BLACK = 2;
	static final int TILE_WHITE = 1;
	static final int TILE_EMPTY = 0;
	
	public Board(SolveListener l) {
		this.listener = l;
	}
	
	void initialize(int initial, int size) {

		this.size = size;
		// Two extra rows and columns let flip reach the neighbours of edge cells. Those border
		// cells stay TILE_EMPTY, which toggle leaves unchanged.
		grid = new byte[this.size + 2][this.size + 2];
		initialValue = (byte)initial;

		for (int row = 1; row <= this.size; row++) {
			for (int column = 1; column <= this.size; column++) {
				grid[row][column] = this.initialValue;
			}
		}

		this.solved = false;
		this.moveCount = 0;
	}

	public void newGame(int initialValue, int size) {
		initialize(initialValue, size);
	}

	public void play(int x, int y) {
		moveCount++;
		flip(x, y);
		// Rescans all size * size cells after every move; a 5x5 board is solved once 25 cells are
		// white.
		if(countTiles(goalValue) == size * size) {
			notifySolved();
		}
	}
	
	public static byte toggle(int tile) {
		if(tile == TILE_BLACK) return TILE_WHITE;
		else if(tile == TILE_WHITE) return TILE_BLACK;
		else return TILE_EMPTY;
	}
	
	void  flip(int x, int y) {
		// x is the column and y the row, both 1-based.
		grid[y][x] = toggle(grid[y][x]);
		grid[y][x-1] = toggle(grid[y][x-1]);
		grid[y][x+1] = toggle(grid[y][x+1]);
		grid[y-1][x] = toggle(grid[y-1][x]);
		grid[y+1][x] = toggle(grid[y+1][x]);
	}
	
	int countTiles(int tile) {
		int count = 0;
		for(int col = 1; col <= size; col++) {
			for(int row = 1; row <= size; row++) {
				if(grid[row][col] == tile) count++;
			}
		}
		return count;
	}
	
	void notifySolved() {
		solved = true;
		if(listener != null) {
			listener.onSolved(moveCount);
		}
	}

	public int getSize() {
		return size;
	}
}
