/*
 * Holds the Reversi position and rules, and picks the computer's moves. The 8x8 board sits inside
 * a 10x10 array whose outer ring stays EMPTY, so direction scans stop at the edge without bounds
 * checks. After every move, startTurn rescores all cells for the side to move into moveScores,
 * where nonzero means legal. isValidMove, the canvas cursor and selectBestMove all read those
 * scores, so they hold only for currentPlayer.
 */
package com.jalvinex.j2me.games.reversi;

import java.util.Random;

public class GameLogic
{
	GameListener listener;
	int currentPlayer;
	public byte[][] board=new byte[10][10];
	public int[][] moveScores=new int[10][10];
	/**
	 * These are full 10x10 tables mirrored from a quarter table by initTables; weights scores each
	 * flipped piece, and bonuses scores the cell played.
	 */
	short[][]weights,bonuses;

	int weightSet=1;
	short[][][] positionWeights=new short[][][]
	{
		new short[][]
		{
			{0,0,0,0,0},
			{0,0,1,1,1},
			{0,1,1,1,1},
			{0,1,1,1,1},
			{0,1,1,1,1},
		},
		new short[][]
		{
			{0,0,0,0,0},
			{0,0,24,16,16},
			{0,24,-16,4,4},
			{0,16,4,8,8},
			{0,16,4,8,8},
		},
		new short[][]
		{
			{0,0,0,0,0},
			{0,0 ,12  ,251,-43},
			{0,12,1   ,179,61},
			{0,251 ,179   ,321,224},
			{0,-43,61   ,224,-99},
		}
  	};
	short[][][] evaluationWeights=new short[][][]
	{
		new short[][]
		{
			{0,0,0,0,0},
			{0,1,1,1,1},
			{0,1,1,1,1},
			{0,1,1,1,1},
			{0,1,1,1,0},
		},
		new short[][]
		{
			{0,0,0,0,0},
			{0,128,-32,16,16},
			{0,-32,-64,4,4},
			{0,16,4,8,8},
			{0,16,4,8,0},
		},
		new short[][]
		{
			{0,0,0,0,0},
			{0,470 ,-146,254 ,177},
			{0,-146 ,-200 ,-451 ,228},
			{0,254 ,-451 ,253,92},
			{0,177,228,92,0},
		}
  	};

	boolean lastMovePassed;
	boolean hasMoves;
	boolean gameEnded;

	static final int
		BLACK=2,
		WHITE=1,
		EMPTY=0;

	int[][] candidateMoves = new int[28][2]; 

	static Random random=new Random();

	public GameLogic(GameListener listener)
	{
		this.listener = listener;
	}

	void resetBoard(int startingPlayer)
	{
		board[4][4] = BLACK;
		board[4][5] = WHITE;
		board[5][4] = WHITE;
		board[5][5] = BLACK;

		gameEnded = false;
		lastMovePassed = false;
		startTurn(startingPlayer);
	}

	public void initTables()
	{
		// Allocated once and refilled on each reset, since the weight set may change.
		if(weights==null) weights=new short[10][10];
		if(bonuses==null) bonuses=new short[10][10];

		mirrorTable(weights,positionWeights[weightSet]);
		mirrorTable(bonuses,evaluationWeights[weightSet]);
	}

	public void reset(int startingPlayer,int weightSet)
	{
		this.weightSet=weightSet;
		for (int a = 1; a < 9; a++)
			for (int b = 1; b < 9; b++)
				board[b][a] = EMPTY;
		initTables();
		resetBoard(startingPlayer);
	}

	void checkPlayer(int color)
	{
		if (currentPlayer != color) throw new IllegalStateException();
	}

	/**
	 * Returns the colour that must move next. A side without a legal move passes to the opponent.
	 * If the previous turn was also a pass, no one can move, so currentPlayer becomes 0 and the
	 * game is finished.
	 */
	protected int startTurn(int color)
	{
		currentPlayer = color;

		computeMoves(currentPlayer);
		if (hasValidMoves(currentPlayer)) return currentPlayer;
		if (lastMovePassed)
		{
			currentPlayer = 0;
			finishGame();
			return 0;
		}
		else
		{
			// Cleared again by flipDirection as soon as a move flips pieces.
			lastMovePassed = true;
			return startTurn(opponentOf(color));
		}
	}

	/**
	 * Returns the next side to move: this colour again when the opponent must pass, or 0 when the
	 * game ended.
	 */
	public int makeMove(int color, int x, int y) throws IllegalArgumentException, IllegalStateException
	{
		checkPlayer(color);

		if (isValidMove(color, x, y))
		{
			placeAndFlip(color, x, y);
			return startTurn(opponentOf(color));
		}
		else throw new IllegalArgumentException("Illegal move. col "+x+", row "+y);
	}

	public static int opponentOf(int player)
	{
		return player == BLACK ? WHITE : BLACK;
	}

	public int getCurrentPlayer()
	{
		return currentPlayer;
	}

	void placeAndFlip(int color, int x, int y)
	{
		board[x][y] = (byte) color;

		for (int directionX = -1; directionX < 2; ++directionX)
			for (int directionY = -1; directionY < 2; ++directionY)
				flipDirection(color, x, y, directionX, directionY);
	}

	void flipDirection(int color, int x, int y, int directionX, int directionY)
	{
		byte colorByte=(byte) color;
		int cursorX = x + directionX, cursorY = y + directionY;
		int opponentColor=opponentOf(color);
		int piecesFlipped = 0;

		// An adjacent spot in the corresponding direction has to be the opposing color,
		// or we're done already.
		if (directionX == 0 && directionY == 0 || board[cursorX][cursorY] != opponentColor) return;

		while (board[cursorX][cursorY] == opponentColor)
		{
			cursorX += directionX;
			cursorY += directionY;
			piecesFlipped += 1;
		}

		// After opponents pieces, we must have our own color again.
		if (board[cursorX][cursorY] != color) return;

		if (piecesFlipped == 0) return;

		// Any real flip ends the pass streak tracked by startTurn.
		lastMovePassed = false;

		// Walk from the placed piece up to the closing piece, turning everything in between
		while (x != cursorX || y != cursorY)
		{
			board[x][y] = colorByte;
			x += directionX;
			y += directionY;
		}
	}

	int scoreDirection(int color, int x, int y, int directionX, int directionY)
	{
		int cursorX = x + directionX, cursorY = y + directionY;
		int opponentColor=opponentOf(color);
		int piecesFlipped = 0;
		int totalWeight = 0;

		// An adjacent spot in the corresponding direction has to be the opposing color,
		// or we're done already.
		if (directionX == 0 && directionY == 0 || board[cursorX][cursorY] != opponentColor) return 0;

		while (board[cursorX][cursorY] == opponentColor)
		{
			// Adds the weight of each opponent piece in the run, so a run of 3 over cells of weight
			// 16 scores 48.
			totalWeight += weights[cursorX][cursorY];
			cursorX += directionX;
			cursorY += directionY;
			piecesFlipped += 1;
		}

		// After opponents pieces, we must have our own color again.
		if (board[cursorX][cursorY] != color) return 0;

		if (piecesFlipped == 0) return 0;

		// A legal direction whose total is 0 still returns 1, so zero always means no flip.
		return totalWeight!=0?totalWeight:1;
	}

	/**
	 * Scores a move on an empty cell as the sum of its legal directions plus the cell's bonus,
	 * with 1 in place of a sum of 0; a score of 0 means the cell is occupied or illegal. With
	 * weight set 1, a corner has bonus 128, so taking it while flipping the two edge pieces beside
	 * it, of weights 24 and 16, scores 40+128 = 168.
	 */
	int scoreCell(int color, int x, int y)
	{
		if (board[x][y]!= EMPTY) return 0;
		int totalWeight=0,number=0;

		for (int directionX=-1;directionX<2;directionX++)
		{
			for(int directionY=-1;directionY<2;directionY++)
			{
				int total=scoreDirection(color,x,y,directionX,directionY);
				if(total!=0)
				{
					number++;
					totalWeight+=total;
				}
			}
		}

		if(number!=0)
		{
			totalWeight+=bonuses[x][y];
			return (totalWeight!=0?totalWeight:1);
		}
		return number;
	}

	void computeMoves(int color)
	{
		hasMoves = false;

		for (int x = 1; x < 9; x++)
		{
			for (int y = 1; y < 9; y++)
			{
				moveScores[x][y] = scoreCell(color, x, y);
				if (moveScores[x][y] != 0)
					hasMoves = true;
			}
		}
	}

	public int countPieces(int color)
	{
		int current = 0;
		for (int x = 1; x < 9; x++)
			for (int y = 1; y < 9; y++)
				if (board[x][y] == color) current++;
		return current;
	}

	// Computer mechanic
	public int computerMove(int color,int[] move) throws IllegalStateException
	{
		checkPlayer(color);

		selectBestMove(color, move);
		return startTurn(opponentOf(color));
	}

	void selectBestMove(int color,int[] move)
	{
		int bestMove = Integer.MIN_VALUE;
		int foundMoves= 0;

		for (int x = 1; x < 9; x++)
		{
			for (int y = 1; y < 9; y++)
			{
				int moveValue = moveScores[x][y];
				if(moveValue!=0)
				{
					// Keeps every cell tied with the best score seen so far; a higher score
					// restarts the list. Starting from Integer.MIN_VALUE lets negative scores win
					// when nothing better exists. Ties are broken at random afterwards.
					if (bestMove <= moveValue)
					{
						if (bestMove == moveValue)
						{
							bestMove = moveValue;
							candidateMoves[foundMoves][0]=x;
							candidateMoves[foundMoves][1]=y;
							foundMoves++;
						}
						else
						{
							bestMove = moveValue;
							// Reset array
							candidateMoves[0][0]=x;
							candidateMoves[0][1]=y;
							foundMoves=1;
						}
					}
				}
			}
		}
		if(foundMoves==0) return;
		int randomMove=Math.abs(random.nextInt())%foundMoves;
		placeAndFlip(color, candidateMoves[randomMove][0],candidateMoves[randomMove][1]);

		move[0]=candidateMoves[randomMove][0];
		move[1]=candidateMoves[randomMove][1];
	}

	public boolean isValidMove(int color, int x, int y)
	{
		// The colour check also rejects moves after the game ended, when currentPlayer is 0.
		return color == currentPlayer && moveScores[x][y] != 0;
	}

	boolean hasValidMoves(int color)
	{
		return hasMoves;
	}

	void finishGame()
	{
		gameEnded=true;
		if (listener != null)
		{
			int whiteCount=0,blackCount=0;
			for (int x = 1; x < 9; x++)
			{
				for (int y = 1; y < 9; y++)
				{
					if (board[x][y] == WHITE) whiteCount++;
					else if (board[x][y] == BLACK)
						blackCount++;
				}
			}
			if (whiteCount > blackCount) listener.gameOver(WHITE,whiteCount,blackCount);
			else if (blackCount > whiteCount) listener.gameOver(BLACK,whiteCount,blackCount);
			else listener.gameOver(EMPTY,whiteCount,blackCount);
		}
	}

	/**
	 * Fills rows and columns 1 to 8 from a 5x5 quarter whose index 0 is unused. The second index b
	 * is first mirrored to 9-b, then the first index is mirrored the same way. A value at
	 * source[1][1] ends up at [1][1], [1][8], [8][1] and [8][8].
	 */
	void mirrorTable(short[][] target,short[][] source)
	{
		// Copy the quarter table and mirror it across the columns
		for (int a = 1; a < 5; a++)
			for (int b = 1; b < 5; b++)
			{
				target[a][b] = source[a][b];
				target[a][9 - b] = target[a][b];
			}

		// Horizontal
		for (int a = 1; a < 9; a++)
			for (int b = 1; b < 5; b++)
				target[9 - b][a] = target[b][a];
	}
}
