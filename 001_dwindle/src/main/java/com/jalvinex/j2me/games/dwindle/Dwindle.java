package com.jalvinex.j2me.games.dwindle;

import java.util.Random;

/**
 * This class contains the game logic.
 *
 */
public class Dwindle {
	
	// Number of neighbors of the same color required for a disappearance 
	int neighborsRequired = 3;
	
	/**
	 * Maximum number of colors
	 */
	public final static int MAX_COLORS = 8;

	/**
	 * The game score
	 */ 
	int score;
	
	/**
	 * Zero-based level index, the level shown to the player is one higher
	 */ 
	int level;
	
	/**
	 * Number of new block rows left to activate before the level is completed
	 */
	int numActivatedNewLeftToNextLevel;
	
	/** 
	 * Number of colors currently active (random blocks taken from) 
	 */
	int numActiveColors; 
	
	/** 
	 * Number of active colors for each of the 22 levels.
	 */
	private static final byte numActiveColorsPerLevel [] = { 
		// Level: 1   2   3  4  5  6  7  8  9 10 11 12 13 14 15 16 17 18 19 20 21 22 
		   3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8 };

	/**
	 *  Number of filled rows to begin with for each level
	 **/
	private static final byte numStartRowsPerLevel [] = { 
		// Level: 1   2   3  4  5  6  7  8  9 10 11 12 13 14 15 16 17 18 19 20 21 22 
		   4, 4, 4, 5, 4, 4, 4, 5, 4, 4, 4, 5, 4, 4, 4, 5, 4, 4, 4, 5, 4, 5 };

	
	/**
	 * Number of new block rows to activate before the level is completed,
	 * indexed by the zero-based level.
	 */
	private static final byte numActivateNewBlocksPerLevel [] = { 
		//        1  2  3  4  5  6  7  8  9 10 11 12 13 14 15 16 17 18 19 20 21 22
		15, 20, 25, 30, 20, 25, 30, 35, 20, 25, 30, 35, 20, 25, 30, 35, 20, 25, 30, 40, 50, 99 };
	
	
	/**
	 * Holds per level delay in milliseconds
	 */
	private static final int stepDelayPerLevel [] = {
		//    1    2    3    4    5    6    7    8    9    10   11   12   13   14   15   16   17   18   19   20   21   22
		  500, 400, 350, 300, 450, 400, 350, 300, 450, 400, 350, 300, 400, 350, 250, 200, 400, 300, 200, 150, 200, 100 };

	/**
	 * Bonus points given when finishing a level, indexed by the highest
	 * filled row on the board. The value is multiplied by (level+10)/10.
	 */
	private static final int LEVEL_HEIGHT_BONUS [] = 
		//Index:  0    1    2    3    4    5    6    7    8    9    10   11   12   13   14   15   16
		       {200, 200, 150, 100, 80,  70,  60,  50,  40,  35,  30,  25,  20,  15,  10,  5,   0};
	
	
	/**
	 * The bomb block type that removes a 5x5 area.
	 */
    public static final byte BOMB25 = 125;

	/**
	 * The bomb block type that removes a 3x3 area.
	 */
    public static final byte BOMB9 = 109;
		
	/**
	 * Marks a removed block that is cleaned up later.
	 */
	public static final byte DROPPED = 100;
	
	/**
	 * Value of empty cell
	 */
	public static final byte EMPTY = 0; 
	
	/**
	 * Number of x-blocks in the game
	 */
	public static final int BLOCKS_X = 12;

	/**
	 * Number of y-blocks in the game 
	 */
	public static final int BLOCKS_Y = 15;
	
	/**
	 * Blocks in game area
	 */
	byte blocks[][] = new byte[BLOCKS_X][BLOCKS_Y];
	
	/**
	 * New blocks to be dropped next round
	 */
	byte newBlocks[] = new byte[BLOCKS_X];
	
	/**
	 * Number of newBlocks placed for next step
	 */
	int numNewBlocks = 0;
	
	/** 
	 * Flags used when counting nodes
	 */
	boolean visited[][] = new boolean[BLOCKS_X][BLOCKS_Y];

	/**
	 * Random number generator
	 */
	private Random rand;

	/**
	 * Game callback for firing game over, level completed and level bonus events
	 */
	IDwindleCallback callback;
	
	public Dwindle(IDwindleCallback c) {
		rand = new Random();
		this.callback = c;
	}
	
	/**
	 * Clear all visited cells in game board, optionally marking the
	 * visited non-empty blocks as dropped.
	 */
	public void clearVisited(boolean markDropped) {
		for (int x=0; x<BLOCKS_X; x++) {
			for (int y=0; y<BLOCKS_Y; y++) {
				if (visited[x][y]) {
					// Bombs mark every cell in their square, empty ones included, so only
					// non-empty cells become DROPPED and empty cells stay EMPTY for compressRow.
					if (markDropped && blocks[x][y] != EMPTY)
						blocks[x][y] = DROPPED;
					visited[x][y] = false;					
				}
			}
		}
	}

	
	
	/** 
	 * Performs the action for the selected square: detonates a bomb,
	 * removes a large enough group of same colored blocks, or does
	 * nothing for an empty square.
	 * 
	 * @param x left-right board coord. Must be within board.
	 * @param y top-bottom board coord
	 * @return true if blocks were removed
	 */
	public boolean action(int x, int y) {
		// If no block at given coordinates
		if (blocks[x][y] == EMPTY) return false;
		// Bombs are checked before the group count, so a bomb cell is never counted as a color
		// group.
		if (blocks[x][y] == BOMB9) {
			score += bomb9(x, y);
			// Clear visited and mark dropped cells
			clearVisited(true);
			return true;
		}
		if (blocks[x][y] == BOMB25) {
			score += bomb25(x, y);
			// Clear visited and mark dropped cells
			clearVisited(true);
			return true;
		}

		// Count blocks in group
		int neighbors = this.count(x, y);
		// If enough blocks in group
		if (neighbors >= neighborsRequired) {
			// Size of group as score
			score += neighbors;
			// Adds bonus for groups of 10 or more
			bonus(neighbors);
			// Clear visited and mark dropped cells
			clearVisited(true);
			return true;
		}
		
		// Clear visited blocks so that next count works
		clearVisited(false);
		return false;
	}

	/**
	 * Detonates a bomb 9 on x,y and on any surrounding block.
	 * 
	 * @param x
	 * @param y
	 * @return number of cells hit
	 */
	private int bomb9(int x, int y) {
		int count = 0;
		for (int i=x-1; i<=x+1; i++) {
			// If within range of game world
			if (i >= 0 && i < BLOCKS_X) {
				for (int j=y-1; j<=y+1; j++) {
					// If within range of game world
					if (j >= 0 && j < BLOCKS_Y) {
						// If clicked value not empty
						if (blocks[x][y] != EMPTY) {
							if (!visited[i][j]) {
								visited[i][j] = true;
								count ++;
							}
						}
					}
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Detonates a bomb 25 on x,y and on any surrounding block.
	 * 
	 * @param x
	 * @param y
	 * @return number of cells hit
	 */
	private int bomb25(int x, int y) {
		int count = 0;
		for (int i=x-2; i<=x+2; i++) {
			if (i >= 0 && i < BLOCKS_X) {
				for (int j=y-2; j<=y+2; j++) {
					if (j >= 0 && j < BLOCKS_Y) {
						if (blocks[x][y] != EMPTY) {
							if (!visited[i][j]) {
								visited[i][j] = true;
								count ++;
							}
						}
					}
				}
			}
		}
		
		return count;
	}
	

	
	/**
	 * When leveling-up the player receives a bonus based on the
	 * highest filled row on the board.
	 * 
	 * @return level bonus points
	 */
	int calcLevelBonus() {
		int h = -1;
		// Find the highest filled row
		for (int x=0; x<BLOCKS_X; x++) {
			byte[] c = blocks[x];
			for (int y=0; y<BLOCKS_Y; y++) {
				if (y >= h) {
					if (c[y] != EMPTY)
						h = y;
				}
			}
		}
		// h is the highest non-empty row index, 0 to BLOCKS_Y-1, so at most 14 of this table's
		// entries are used.
		int b= LEVEL_HEIGHT_BONUS[h];
		// Scale the bonus with the level
		b = b*(level+10)/10;
		return b;
	}

	/**
	 * Adds and reports a bonus for groups of 10 or more blocks.
	 * 
	 * @param n blocks in group
	 */
	void bonus(int n) 
	{
		// Only groups of 10 or more pay; each further 10 blocks raises mul by one.
		int mul = n/10;

		// If worth something
		if (mul > 0) {

			// Example: 12 blocks with 4 active colors give 12*3/2*2 = 36; integer division is
			// applied left to right.
			int points = (n * (mul+2)/2  * (numActiveColors-2));
			score += points;
			callback.bonus(points);
		}
	}

	/**
	 * Counts the blocks connected horizontally and vertically to x,y that
	 * have the same color, marking them as visited.
	 * 
	 * @return sum of located blocks in group
	 * @param x
	 *            left-right board coord. Must be within board.
	 * @param y
	 *            top-bottom board coord. Must be within board.
	 */
	private int count(int x, int y) {
		// The clicked cell's own color is the one searched for, so the count includes the clicked
		// block.
		return countNeighbors(x, y, blocks[x][y]);
	}


	/**
	 * Recursion depth can reach the board size, 12*15 = 180 calls, for one large group.
	 */
	private int countNeighbors(int x, int y, byte c) {
		int count = 0;
		// If not visited and equal to the color searched for
		if (! visited[x][y] && blocks[x][y] == c) {

			visited[x][y] = true;
			count = 1;

			// One left?
			if (x-1 >= 0) count += countNeighbors(x-1, y, c);
			// One right?
			if (x+1 < BLOCKS_X) count += countNeighbors(x+1, y, c);
			// One up?
			if (y-1 >= 0) count += countNeighbors(x, y-1, c);
			// One down?
			if (y+1 < BLOCKS_Y) count += countNeighbors(x, y+1, c);
		}

	    return count;
	}
	
	/**
	 * Removes dropped blocks from each column and moves the non-empty
	 * columns together towards the middle of the board.
	 */
	public void cleanupDropped() 
	{
		// middle is 6, so columns 0..6 are packed rightwards toward column 6 and columns 7..11
		// leftwards toward column 7.
		int middle = BLOCKS_X/2;
		// Remove dropped blocks from each column
		for (int i=0; i<BLOCKS_X; i++) {
			compressRow(blocks[i]);
		}

		int src = middle;
		int ins = src;
		while (src >= 0) {
			// A column is empty exactly when its bottom cell is empty, which holds only because
			// compressRow has already packed every column toward index 0.
			if (blocks[src][0] != EMPTY) {
				// Column arrays are moved by reference; the vacated slots get fresh arrays below
				// so no two slots share one array.
				blocks[ins--] = blocks[src--];
			} else {
				src--;
			}
		}
		
		while (ins > src) {
			blocks[ins--] = new byte[BLOCKS_Y];
		}
		
		src = middle + 1;
		ins = src; 
		while (src < BLOCKS_X) {
			if (blocks[src][0] != EMPTY) {
				blocks[ins++] = blocks[src++];
			} else {
				src++;
			}
		}
		
		while (ins < src) {
			blocks[ins++] = new byte[BLOCKS_Y];
		}

	}

	void compressRow(byte row[])
	{
		int ins = 0;
		int src = 0;
		// Scanning stops at the first EMPTY because live blocks are always contiguous from index 0
		// upward.
		while (src<BLOCKS_Y && row[src] != EMPTY) {
			if (row[src] == DROPPED) src++; else
				row[ins++] = row[src++];
		}
		
		// Clears the cells left behind after the kept blocks moved down by the number of DROPPED
		// cells skipped.
		while (ins < src) {
			row[ins++] = EMPTY;
		}
	}
		
	
	/**
	 * Fill newblocks for next round.
	 *
	 */
	public void fillNewBlocksNow()
	{
		// Tops up only the missing new blocks, keeping those already generated.
		while (numNewBlocks < BLOCKS_X)
			newBlocks[numNewBlocks++] = getRandomBlock();
	}


	
	/**
	 * Progress clock one round: adds a new random block while the new
	 * blocks are not filled, otherwise activates the new blocks.
	 */
	public void step() 
	{
		// A full row of BLOCKS_X new blocks needs BLOCKS_X+1 steps: one per block, then one to
		// activate.
		if (numNewBlocks >= BLOCKS_X) {
			activateNewBlocks();
		} else {
			newBlocks[numNewBlocks] = getRandomBlock();
			numNewBlocks++;
		}
	}

	/**
	 * Pushes all columns up by one and inserts the new blocks at the
	 * bottom, or ends the game if a column is full.
	 * 
	 * @see #step()
	 */
	private void activateNewBlocks() {
		
		// If any column is full the game is over
		for (int x=0; x<BLOCKS_X; x++) {
			// A block in the top row would be pushed off the board by the shift, so the game ends
			// before anything moves.
			if (blocks[x][BLOCKS_Y-1] != EMPTY) {
				callback.gameOver();
				return;
			}
		}
		
		// Shift all blocks and insert the new blocks
		for (int x=0; x<BLOCKS_X; x++) {
			final byte c[] = blocks[x];
			for (int y=BLOCKS_Y-1; y>0; y--) {
				// Shifting runs from the top down so each cell is read before it is overwritten.
				c[y] = c[y-1];
			}

			c[0] = newBlocks[x];
			newBlocks[x] = EMPTY;
			numNewBlocks = 0;
		}

		// Verify level completed
		if (numActivatedNewLeftToNextLevel <= 0) {
			int b = calcLevelBonus();
			score += b;

			callback.levelCompleted(getLevel(), b);
		} else {
			// Dec number of activations left until next level is reached
			numActivatedNewLeftToNextLevel--;
		}
	}

	
	
	/**
	 * Return a random block with a slight possibility of bombs
	 * 
	 * @return generated new block
	 */
	private byte getRandomBlock() {
		int l = Math.abs(rand.nextInt());
		// 0.10% bomb25 
		// 0.25% bomb9 
		final int v = l % 10000;
		// v is uniform in 0..9999: 0..9 gives BOMB25 (0.10%), 10..34 gives BOMB9 (0.25%).
		if (v < 10)
			return BOMB25;
		else
		if (v < 35)
			return BOMB9;
		else
			return (byte)(1 + (l % numActiveColors));
	}

	
	/**
	 * Prepare board for new level
	 * 
	 * @param level level starting at 1
	 */
	public void setupNewLevel(int level) 
	{
		// level is 1-based, 1..22, to match the 22-entry per-level tables.
		this.level = level-1;
		numActivatedNewLeftToNextLevel = numActivateNewBlocksPerLevel[this.level];
		
		// Sets active colors for level
		numActiveColors = numActiveColorsPerLevel[this.level];
		
		numNewBlocks = 0;
		for (int x=0; x<BLOCKS_X; x++) {
			// Resets blocks for new level
			byte bottom[] = blocks[x];
			// The bottom rows start filled; every cell above is cleared so leftover blocks from
			// the previous level disappear.
			for (int y=0; y<numStartRowsPerLevel[this.level]; y++) {
				bottom[y] = getRandomBlock();
			}
			for (int y=numStartRowsPerLevel[this.level]; y<BLOCKS_Y; y++) {
				bottom[y] = EMPTY;
			}
			
			newBlocks[x] = EMPTY;
		}
	}

	
	
	/**
	 * 
	 * @return current game level, first level starts at 1 even if there is a 0 index internally
	 */
	public int getLevel() {
		return level + 1;
	}



	/**
	 * Return the number of activations left until leveled up
	 * @return
	 */
	public int getNumActivatedNewLeftToNextLevel() {
		return numActivatedNewLeftToNextLevel;
	}
	

	/**
	 * 
	 * @return current game score
	 */
	public int getScore() {
		return score;
	}



	/**
	 * Return block playfield data
	 * @return
	 */
	public byte[][] getBlocks() {
		// Returns the live board, not a copy; changes by the caller alter the game state.
		return blocks;
	}


	/** 
	 * Return the new blocks waiting to be activated
	 * @return
	 */
	public byte[] getNewBlocks() {
		return newBlocks;
	}
	
	
	/**
	 * @return step delay in milliseconds for the current level
	 */
	public int getDelay() {
		// level is the zero-based index set by setupNewLevel.
		return stepDelayPerLevel[level];
	}

}
