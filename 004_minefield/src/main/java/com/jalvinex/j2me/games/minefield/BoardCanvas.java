package com.jalvinex.j2me.games.minefield;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game board canvas. Handles user input, rendering and other game state
 * issues. Also scroll the board horisontally and vertically if needed.
 */
public class BoardCanvas extends Canvas implements CommandListener {
	// Game setup settings, indexed by difficulty level
	public static byte[] minesPerLevel = { 10, 40, 99 };
	/**
	 * Indexed by midlet.difficulty, 0 to 2, in the same order as difficultyNames. The largest
	 * values, 99 mines and 30 columns, still fit in a byte.
	 */
	public static byte[] columnsPerLevel = { 9, 16, 30 };
	public static byte[] rowsPerLevel = { 9, 16, 16 };
	
	public byte mineCount;
	public byte columns;
	public byte rows;
	
	/**
	 * Besides these constants, coverState also holds a revealed cell's neighbour mine count, 0 to
	 * 8. FLAGGED is 16 so it cannot equal a count. UNCOVERED equals a count of 0.
	 */
	public static final byte
	COVERED = -1,
	FLAGGED = 16,
	UNCOVERED = 0;
	private byte[][] coverState;
	
	/**
	 * mineMap only ever holds CELL_SAFE or CELL_MINE.
	 */
	public static final byte
	CELL_SAFE = 3,
	CELL_MINE = 4;
	private byte[][] mineMap;
	
	public static final byte
	STATE_PLAYING = 5,
	STATE_LOST = 6,
	STATE_WON = 7;
	
	// Commands used by the canvas
	private Command menuCommand = new Command("Menu", Command.STOP, 3),
		restartCommand = new Command("Restart", Command.SCREEN, 1);

	// Offset and dimensions for the canvas and the minefield board
	private short canvasWidth, canvasHeight;
	// Virtual view on the canvas, excluding top and bottom (status) bars
	private short viewX, viewY, viewWidth, viewHeight;
	/**
	 * Centre of the view, relative to the view. Scrolling moves the board so the cursor cell's
	 * centre sits at this point.
	 */
	private short centerX, centerY;
	// Actual board dimensions
	private short boardPixelWidth, boardPixelHeight;
	/**
	 * boardRight and boardBottom must be recomputed whenever boardX or boardY changes. Scrolling
	 * and pointer hit-testing rely on them.
	 */
	private short boardX, boardY, boardRight, boardBottom;
	private short cellWidth, cellHeight;
	private short halfCellWidth, halfCellHeight;
	private short statusX, statusY, statusWidth;
	private short fontHeight;
	
	private Random random = new Random();
	
	private Font font;
	
	// Images used
	private Image uncoveredImage;
	private Image[] numberImages;
	private Image flagImage;
	private Image mineImage;
	private Image boomImage;
	private Image boardImage;
	private Graphics boardGraphics;
	private Image screenImage;
	private Graphics screenGraphics;
	
	private MinefieldMidlet midlet;
	
	// Current cursor position
	private byte cursorX;
	private byte cursorY;
	
	// Current state
	public byte gameState;
	private byte flagsLeft;
	public int seconds;
	public long startTime = 0, lastBlinkTime = 0;
	
	// For sneaky repeated state, rendering and blinking
	public boolean redraw;
	public boolean cursorVisible;
	/**
	 * -1 means no key is pending. Key and pointer handlers set it, and the next tick consumes it,
	 * so only the last input before a tick is acted on.
	 */
	public int pendingKey = -1;
	public int revealCount = 0;

	// Constructor and public methods ----------------------------------------

	/**
	 * Create board for the difficulty level set in the passed in midlet.
	 */
	public BoardCanvas(MinefieldMidlet m) throws Exception {
		midlet = m;
		mineCount = minesPerLevel[midlet.difficulty];
		columns = columnsPerLevel[midlet.difficulty];
		rows = rowsPerLevel[midlet.difficulty];
		gameState = STATE_PLAYING;
		
		canvasWidth = (short)getWidth();
		canvasHeight = (short)getHeight();
		
		// Both arrays are indexed [column][row], i.e. [x][y].
		coverState = new byte[columns][rows];
		mineMap = new byte[columns][rows];
		
		uncoveredImage = Image.createImage("/images/uncovered.png");
		flagImage = Image.createImage("/images/flag.png");
		mineImage = Image.createImage("/images/mine.png");
		boomImage = Image.createImage("/images/boom.png");
		// The index is the neighbour mine count, 0 to 8, loaded from /images/0.png through
		// /images/8.png.
		numberImages = new Image[9];
		for (byte i = 0; i < 9; i++)
			numberImages[i] = Image.createImage("/images/" + i + ".png");
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		cellWidth = (short)uncoveredImage.getWidth();
		cellHeight = (short)uncoveredImage.getHeight();
		halfCellWidth = (short)(cellWidth / 2);
		halfCellHeight = (short)(cellHeight / 2);
		// The +1 is for the border line drawn along the right and bottom edges. Example: 9 columns
		// of 16 px give 145 px.
		boardPixelWidth = (short)(cellWidth * columns + 1);
		boardPixelHeight = (short)(cellHeight * rows + 1);
		fontHeight = (short) font.getHeight();
		
		viewX = 0;
		viewWidth = canvasWidth;
		statusWidth = (viewWidth > boardPixelWidth) ? boardPixelWidth : viewWidth;
		
		// fontHeight pixels are kept free under the view for the status bar.
		if (boardPixelHeight >= canvasHeight - fontHeight) {
			// Board is too tall, take up complete view
			viewY = 0;
			viewHeight = (short) (canvasHeight - fontHeight);
		} else {
			// Board is small enough to be vertically centered
			viewY = (short)((canvasHeight - boardPixelHeight - fontHeight) / 2);
			viewHeight = boardPixelHeight;
		}
		
		// Calculate center point, used for board scrolling
		centerX = (short)(viewWidth / 2);
		centerY = (short)(viewHeight / 2);
		
		statusX = viewX;
		// The status bar sits directly below the view.
		statusY = (short)(viewY + viewHeight);
		
		cursorX = 0;
		cursorY = 0;
		
		int actualLeft = cursorX * cellWidth;
		
		// If the board fits it is centred. Otherwise it is positioned to centre the cursor cell,
		// clamped so no gap shows at either edge.
		if (boardPixelWidth <= canvasWidth) {
			// Board is smaller than vieport, center it
			boardX = (short)((canvasWidth - boardPixelWidth) / 2);
		} else if (actualLeft + cellWidth / 2 <= centerX) {
			// Put board there that original should be up and to the left
			boardX = 0;
		} else if (actualLeft + cellWidth / 2 >= boardPixelWidth - centerX) {
			// Put board there that original should be below and to the right
			boardX = (short)(viewWidth - boardPixelWidth);
		} else {
			// Put board there that original should be at its center
			boardX = (short)(centerX - actualLeft - cellWidth / 2);
		}
		
		statusX = boardX;
		
		int actualTop = cursorY * cellHeight;
		
		if (boardPixelHeight <= canvasHeight - fontHeight) {
			// Board is smaller than vieport, center it
			boardY = (short)((canvasHeight - boardPixelHeight - fontHeight) / 2);
		} else if (actualTop + cellHeight / 2 <= centerY) {
			// Put board there that original should be up and to the left
			boardY = 0;
		} else if (actualTop + cellHeight / 2 >= boardPixelHeight - centerY) {
			// Put board there that original should be below and to the right
			boardY = (short)(viewHeight - boardPixelHeight);
		} else {
			// Put board there that original should be at its center
			boardY = (short)(centerY - actualTop - cellHeight / 2);
		}
		
		boardRight = (short) (boardX + boardPixelWidth);
		boardBottom = (short) (boardY + boardPixelHeight);
		
		// The board is drawn once into boardImage and then updated cell by cell. Each tick
		// composes boardImage, the cursor and the status bar into screenImage.
		boardImage = Image.createImage(boardPixelWidth, boardPixelHeight);
		boardGraphics = boardImage.getGraphics();
		
		screenImage = Image.createImage(canvasWidth, canvasHeight);
		screenGraphics = screenImage.getGraphics();
		screenGraphics.setFont(font);
		screenGraphics.setColor(255, 255, 255);
		screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
		
		flagsLeft = mineCount;
		seconds = 0;
		
		// placeMines draws through boardGraphics and screenGraphics, so both must exist first.
		placeMines();
		
		this.setCommandListener(this);
		this.addCommand(menuCommand);
		
		drawBoard();
	}
	
	protected void showNotify()
	{
		// Runs every time the canvas becomes visible. Time spent hidden is not counted. After a
		// finished game the ticker runs, but GameTickTask skips tick() unless gameState is
		// STATE_PLAYING.
		startTime = System.currentTimeMillis();
		midlet.ticker.start();
	}
	
	/**
	 * Handles menu and restart commands.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == menuCommand) {
			MinefieldMidlet.showMenu();
		} else if (command == restartCommand) {
			// Reset internal variables
			gameState = STATE_PLAYING;
			pendingKey = -1;
			revealCount = 0;
			cursorX = 0;
			cursorY = 0;
			flagsLeft = mineCount;
			seconds = 0;
			
			// Place the mines
			placeMines();
			
			// Draw
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
			// The restart command is only offered while a game is over.
			this.removeCommand(restartCommand);
			drawBoard();
			
			// Start time run
			startTime = System.currentTimeMillis();
			midlet.ticker.start();
		}
	}
	
	/**
	 * Perform game state actions, blink cursor, update timer.
	 */
	public synchronized void tick() {
		this.isShown();

		// handleKey sets redraw when the flag count changes, and the clock sets it below when
		// seconds change. Either one repaints the status bar.
		redraw = false;
		
		// First check keys pressed, if any
		if (handleKey(pendingKey)) {
			// An action was performed, make cursor visible
			cursorVisible = true;
			lastBlinkTime = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - lastBlinkTime >= 500) {
			// No action performed and time to swap visibility
			cursorVisible = ! cursorVisible;
			lastBlinkTime = System.currentTimeMillis();
		}
		
		// Did the game end?
		if (gameState != STATE_PLAYING)
			return;
		
		// Check wether board needs to be scrolled vertically
		int cursorDown = cursorY * cellHeight + cellHeight / 2;
		// Scroll a third of a cell per tick, e.g. 5 px for a 16 px cell. The result is clamped so
		// the board edge meets the view edge and the cursor does not overshoot the centre.
		if ((boardBottom > statusY) && (cursorDown + boardY > centerY)) {
			// Board can be scrolled up, do it!
			boardY -= cellHeight / 3;
			boardBottom = (short) (boardY + boardPixelHeight);
			
			if (boardBottom < statusY) {
				// By scrolling up the board is below view -> put it flush
				boardBottom = statusY;
				boardY = (short) (boardBottom - boardPixelHeight);
			} else if (cursorDown + boardY < centerY) {
				// By scrolling up the point in question has passed the center - back up
				boardY = (short)(centerY - cursorDown);
				boardBottom = (short)(boardY + boardPixelHeight);
			}
		} else if ((boardY < 0) && (cursorDown + boardY < centerY)) {
			// Board can be scrolled down, do it!
			boardY += cellHeight / 3;
			
			if (boardY > 0) {
				// By scrolling down the board is above view -> put it flush
				boardY = 0;
			} else if (cursorDown + boardY > centerY) {
				// By scrolling down the point in question has passed the center - back up
				boardY = (short)(centerY - cursorDown);
			}
			
			boardBottom = (short) (boardY + boardPixelHeight);
		}
		
		// Check wether board needs to be scrolled horisontally
		int cursorRight = cursorX * cellWidth + cellWidth / 2;
		// Same scrolling rule as above, applied horizontally.
		if ((boardRight > viewX + viewWidth) && (cursorRight + boardX > centerX)) {
			// Board can be scrolled left, do it!
			boardX -= cellWidth / 3;
			boardRight = (short) (boardX + boardPixelWidth);
			
			if (boardRight < viewX + viewWidth) {
				// By scrolling left the board is beyond right view -> put it flush
				boardRight = (short) (viewX + viewWidth);
				boardX = (short) (boardRight - boardPixelWidth);
			} else if (cursorRight + boardX < centerX) {
				// By scrolling left the point in question has passed the center - back up
				boardX = (short)(centerX - cursorRight);
				boardRight = (short)(boardX + boardPixelWidth);
			}
		} else if ((boardX < 0) && (cursorRight + boardX < centerX)) {
			// Board can be scrolled right, do it!
			boardX += cellWidth / 3;
			
			if (boardX > 0) {
				// By scrolling right the board is to far left -> put it flush
				boardX = 0;
			} else if (cursorRight + boardX > centerX) {
				// By scrolling right the point in question has passed the center - back up
				boardX = (short)(centerX - cursorRight);
			}
			
			boardRight = (short) (boardX + boardPixelWidth);
		}
		
		// Clip to the view so the board image does not spill over the status bar.
		screenGraphics.setClip(viewX, viewY, viewWidth, viewHeight);
		screenGraphics.drawImage(boardImage, boardX, boardY, Graphics.TOP | Graphics.LEFT);
		
		// Drawing the outline in white hides the cursor during the off half of the blink.
		if (cursorVisible) {
			screenGraphics.setColor(0, 0, 0);
		} else {
			screenGraphics.setColor(255, 255, 255);
		}
		screenGraphics.drawRect(cursorX * cellWidth + boardX,
			cursorY * cellHeight + boardY, cellWidth - 1, cellHeight - 1);
		
		long now = System.currentTimeMillis();
		// Whole seconds are added and the remainder is carried over. Example: diff 2300 gives
		// seconds += 2 and startTime = now - 300.
		int diff = (int)(now - startTime);
		int wholeSecs = diff / 1000;
		if (wholeSecs >= 1) {
			// Update seconds and reset clock
			startTime = now - diff % 1000;
			seconds += wholeSecs;
			redraw = true;
		}
		
		if (redraw) {
			// Repaint status bar as well
			screenGraphics.setClip(viewX, viewY, viewWidth, viewHeight + fontHeight);
			// The status bar lies outside the view, so the clip must cover the whole canvas before
			// drawStatus.
			screenGraphics.setClip(0, 0, canvasWidth, canvasHeight);
			drawStatus();
			// Only the view and the status strip are repainted. Without a status change, only the
			// view is repainted.
			repaint(viewX, viewY, viewWidth, viewHeight + fontHeight);
		} else {
			repaint(viewX, viewY, viewWidth, viewHeight);
		}
	}
	
	/**
	 * Place mines out randomly on the board.
	 */
	public void placeMines()
	{
		// Force cover and safe state on all cells
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				coverState[x][y] = COVERED;
				mineMap[x][y] = CELL_SAFE;
			}
		}
		
		// Place all mines randomly on map
		for (int i = 0; i < mineCount; i++) {
			// Draw again until the cell is free. This ends because every level has fewer mines
			// than cells, e.g. 99 mines against 480 cells.
			int x, y;
			do {
				// The remainder of nextInt can be negative, but its magnitude is below columns *
				// rows, so abs gives 0 to n-1.
				int rand = Math.abs(random.nextInt() % (columns * rows));
				// Example with 30 columns: rand 47 gives x = 17 and y = 1.
				x = rand % columns;
				y = rand / columns;
			} while (mineMap[x][y] == CELL_MINE);
			
			mineMap[x][y] = CELL_MINE;
		}
		
		// Draw all cells on board
		boardGraphics.setColor(0, 0, 0);
		// This draws the extra pixel of border counted in boardPixelWidth and boardPixelHeight.
		boardGraphics.drawRect(0, 0, boardPixelWidth - 1, boardPixelHeight - 1);
		for (int x = 0; x < columns; x++) {
			int xpix = x * cellWidth;
			for (int y = 0; y < rows; y++) {
				int ypix = y * cellHeight;
				// Every cell starts with uncoveredImage. Unflagging a cell draws the same image
				// again.
				boardGraphics.drawImage(uncoveredImage, xpix, ypix, Graphics.LEFT | Graphics.TOP);
			}
		}
		
		// Reset font
		screenGraphics.setFont(font);
	}
	
	/**
	 * Draw game status at bottom of screen.
	 */
	public void drawStatus() {
		screenGraphics.setColor(255, 255, 255);
		// Clear the old text first, because the strings change width.
		screenGraphics.fillRect(statusX, statusY, statusWidth, fontHeight);
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.drawString(flagsLeft + " left", statusX, statusY, Graphics.LEFT | Graphics.TOP);
		screenGraphics.drawString(seconds + " secs", statusX + statusWidth, statusY, Graphics.RIGHT | Graphics.TOP);
	}
	
	/**
	 * Draw the actual minefield board on screen, including highlight cursor. Also
	 * draws status bar.
	 */
	public synchronized void drawBoard() {
		screenGraphics.setClip(viewX, viewY, viewWidth, viewHeight);
		screenGraphics.drawImage(boardImage, boardX, boardY, Graphics.LEFT | Graphics.TOP);

		screenGraphics.drawRect(cursorX * cellWidth + boardX + 1, cursorY * cellHeight + boardY + 1, cellWidth - 2, cellHeight - 2);
		
		// Full clip so the status bar and the end-of-game box can be drawn outside the view.
		screenGraphics.setClip(0, 0, canvasWidth, canvasHeight);
		
		// Draw status bar
		drawStatus();
		
		// Draw game over, won, etc
		if (gameState == STATE_LOST) {
			String str = "Game Over!";
			short w = (short)(font.stringWidth(str) + 4);
			short h = (short)(font.getHeight() + 2);
			short x = (short)((canvasWidth - w) / 2);
			short y = (short)((canvasHeight - h) / 2);
			// Keep the box on screen when the text is wider or taller than the canvas.
			if (x < 0) x = 0;
			if (y < 0) y = 0;
			
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.fillRect(x, y, w, h);
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.drawString(str, canvasWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
			screenGraphics.drawRect(x, y, w - 1, h);
		} else if (gameState == STATE_WON) {
			String line1 = "CLEARED!";
			String line2 = "in " + seconds + " secs"; 
			short w = (short)(Math.max(font.stringWidth(line1), font.stringWidth(line2)) + 4);
			short h = (short)((font.getHeight() * 2) + 2);
			short x = (short)((canvasWidth - w) / 2);
			short y = (short)((canvasHeight - h) / 2);
			if (x < 0) x = 0;
			if (y < 0) y = 0;
			
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.fillRect(x, y, w, h);
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.drawString(line1, canvasWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
			screenGraphics.drawString(line2, canvasWidth / 2, y + font.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
			screenGraphics.drawRect(x, y, w - 1, h);
		}
		
		// Force paint
		repaint();
	}

	/**
	 * Draw the screen!
	 */
	public void paint(Graphics g) {
		g.drawImage(screenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	// Event handling --------------------------------------------------------
	
	/**
	 * Simple repeat just acts like first time press.
	 */
	protected void keyRepeated(int key) {
		// Holding a key acts like pressing it repeatedly. Each tick still handles at most one
		// pending key.
		keyPressed(key);
	}
	
	/**
	 * Map a few keys and set them as 'pending'. Actual handling of those keys are handled
	 * in the tick() method.
	 */
	protected void keyPressed(int key) {
		switch (key) {
			case Canvas.KEY_NUM1:
				// Flag cell 
				pendingKey = Canvas.GAME_B;
				break;
			case Canvas.KEY_NUM2:
				// Move up
				pendingKey = Canvas.UP;
				break;
			case Canvas.KEY_NUM4:
				// Move left
				pendingKey = Canvas.LEFT;
				break;
			case Canvas.KEY_NUM6:
				// Move right
				pendingKey = Canvas.RIGHT;
				break;
			case Canvas.KEY_NUM8:
				// Move down
				pendingKey = Canvas.DOWN;
				break;
			case Canvas.KEY_NUM7:
				// Reveal the cells around a numbered cell
				pendingKey = Canvas.GAME_C;
				break;
			default:
				// Unlisted keys are mapped through getGameAction. A key with no game action gives
				// 0, which handleKey ignores.
				pendingKey = getGameAction(key);
		}
	}
	
	/**
	 * Pointer pressed, map and put cursor in place and reveal cell.
	 */
	protected void pointerPressed(int x, int y) {
		// Taps outside the board image are ignored.
		if ((x < boardX) || (x >= boardRight) || (y < boardY) || (y >= boardBottom))
			return;
		
		cursorX = (byte) ((x - boardX) / cellWidth);
		cursorY = (byte) ((y - boardY) / cellHeight);
		// The board image has a one pixel border past the last cell
		if (cursorX >= columns) cursorX = (byte) (columns - 1);
		if (cursorY >= rows) cursorY = (byte) (rows - 1);
		pendingKey = Canvas.FIRE;
	}
	
	/**
	 * Act out the key performed.
	 */
	protected boolean handleKey(int key) {
		// Input is discarded once the game has ended.
		if (gameState != STATE_PLAYING) {
			pendingKey = -1;
			return false;
		}
		
		switch (key) {
			case UP:
				if (cursorY > 0) cursorY--;
				pendingKey = -1;
				return true;
			case RIGHT:
				if (cursorX < columns - 1) cursorX++;
				pendingKey = -1;
				return true;
			case DOWN:
				if (cursorY < rows - 1) cursorY++;
				pendingKey = -1;
				return true;
			case LEFT:
				if (cursorX > 0) cursorX--;
				pendingKey = -1;
				return true;
			case FIRE:
			case GAME_A:
				// A flag guards its cell: firing on a flagged mine does not set it off.
				if ((mineMap[cursorX][cursorY] == CELL_MINE) && (coverState[cursorX][cursorY] != FLAGGED)) {
					// Explode - uncover all mines
					for (int x = 0; x < columns; x++)
						for (int y = 0; y < rows; y++)
							if (mineMap[x][y] == CELL_MINE) {
								coverState[x][y] = UNCOVERED;
								boardGraphics.drawImage(mineImage, cellWidth * x, cellHeight * y, Graphics.LEFT | Graphics.TOP);
							}
					
					// Draw booom image on current cell
					boardGraphics.drawImage(boomImage, cellWidth * cursorX, cellHeight * cursorY, Graphics.LEFT | Graphics.TOP);
					gameState = STATE_LOST;
					finishGame();
					
					pendingKey = -1;
					return true;
				} else {
					// User has clicked a safe square
					revealCount++;
					
					// Uncover it and recursivly the nice areas around
					revealCell(cursorX, cursorY);
					
					// If that was the finishing cell, the player has won!
					for (int x = 0; x < columns; x++)
						for (int y = 0; y < rows; y++)
							if ((coverState[x][y] == COVERED) && (mineMap[x][y] != CELL_MINE)) {
								pendingKey = -1;
								return true;
							}
					
					gameState = STATE_WON;
					finishGame();
					
					pendingKey = -1;
					return true;
				}
			case GAME_B:
				if (coverState[cursorX][cursorY] == COVERED) {
					coverState[cursorX][cursorY] = FLAGGED;
					boardGraphics.drawImage(flagImage, cellWidth * cursorX, cellHeight * cursorY, Graphics.LEFT | Graphics.TOP);
					// flagsLeft is not bounded, so placing more flags than there are mines shows a
					// negative count.
					flagsLeft--;
					redraw = true;
				} else if (coverState[cursorX][cursorY] == FLAGGED) {
					coverState[cursorX][cursorY] = COVERED;
					boardGraphics.drawImage(uncoveredImage, cellWidth * cursorX, cellHeight * cursorY, Graphics.LEFT | Graphics.TOP);
					flagsLeft++;
					redraw = true;
				}
				
				pendingKey = -1;
				return true;
			case GAME_C:
				// Only acts on a revealed, numbered cell. Neighbours are revealed once the flags
				// around it are at least the cell's mine count.
				if ((coverState[cursorX][cursorY] != COVERED) &&
						(coverState[cursorX][cursorY] != FLAGGED) &&
						(mineMap[cursorX][cursorY] != CELL_MINE)) {
					byte mines = countMines(cursorX, cursorY);
					byte flags = countFlags(cursorX, cursorY);
					
					if (mines <= flags) {
						revealNeighbors(cursorX, cursorY);
						// FIRE on the cursor sets off a mine that a misplaced flag left uncovered,
						// or checks for a win.
						return handleKey(FIRE);
					}
				}
				
			// Every GAME_C press counts as handled, even when nothing is revealed.
			pendingKey = -1;
			return true;
		}
		
		// Returning false lets the cursor keep blinking.
		pendingKey = -1;
		return false;
	}
	
	/**
	 * Helper function to count the number of mines in the eight
	 * squares around the passed in cell.
	 */
	protected byte countMines(byte x, byte y) {
		byte mines = 0;

		for (byte ax = -1; ax <= 1; ax++) {
			byte tx = (byte)(ax + x);
			if ((tx < 0) || (tx >= columns)) continue;
			
			for (byte ay = -1; ay <= 1; ay++) {
				if ((ax == 0) && (ay == 0)) continue;
				byte ty = (byte)(ay + y);
				if ((ty < 0) || (ty >= rows)) continue;
				
				if (mineMap[tx][ty] == CELL_MINE)
					mines++;
			}
		}
		
		return mines;
	}
	
	/**
	 * Helper function to count the number of flagges cells around
	 * passed in cell.
	 */
	protected byte countFlags(byte x, byte y) {
		byte flags = 0;
		
		for (byte ax = -1; ax <= 1; ax++) {
			byte tx = (byte)(ax + x);
			if ((tx < 0) || (tx >= columns)) continue;
			
			for (byte ay = -1; ay <= 1; ay++) {
				if ((ax == 0) && (ay == 0)) continue;
				byte ty = (byte)(ay + y);
				if ((ty < 0) || (ty >= rows)) continue;
				
				if (coverState[tx][ty] == FLAGGED)
					flags++;
			}
		}
		
		return flags;
	}
	
	/**
	 * Recursive method to reveal additional cells around it
	 * if the current cell has no mines around it.
	 */
	protected void revealCell(byte x, byte y) {
		// Only covered cells are revealed. The count is stored before neighbours are visited, so
		// the flood fill never revisits a cell and its recursion depth is bounded by the number of
		// cells.
		if (coverState[x][y] == COVERED) {
			// Only clearing around a number reaches a mine, when a flag stands on a safe cell
			// instead. The cursor moves onto it, so that the FIRE which follows sets it off.
			if (mineMap[x][y] == CELL_MINE) {
				cursorX = x;
				cursorY = y;
				return;
			}
			byte mines = countMines(x, y);
			
			// Show number
			coverState[x][y] = mines;
			boardGraphics.drawImage(numberImages[mines], x * cellWidth, y * cellHeight, Graphics.LEFT | Graphics.TOP);
			
			if (mines == 0) {
				revealNeighbors(x, y);
			}
		}
	}
	
	/**
	 * Reveal all cells around passed in cell, to be called if user clicks
	 * on number to reveal neighbors - if no flags are missing.
	 */
	protected void revealNeighbors(byte x, byte y) {
		for (byte ax = -1; ax <= 1; ax++) {
			byte tx = (byte)(ax + x);
			if ((tx < 0) || (tx >= columns)) continue;
			
			for (byte ay = -1; ay <= 1; ay++) {
				if ((ax == 0) && (ay == 0)) continue;
				byte ty = (byte)(ay + y);
				if ((ty < 0) || (ty >= rows)) continue;
				
				// Reveal if covered
				revealCell(tx, ty);
			}
		}
	}
	
	protected void finishGame() {
		// Stop ticking first so no later tick draws over the final screen.
		midlet.ticker.stop();
		
		// All mines should be flagged
		for (byte x = 0; x < columns; x++)
			for (byte y = 0; y < rows; y++)
				if ((mineMap[x][y] == CELL_MINE) && (coverState[x][y] == COVERED)) {
					coverState[x][y] = FLAGGED;
					boardGraphics.drawImage(flagImage, cellWidth * x, cellHeight * y, Graphics.LEFT | Graphics.TOP);
				}
					
		this.addCommand(restartCommand);
		
		if (gameState == STATE_WON) {
			drawBoard();
			// Check for high scores
			midlet.highScores.insertScore(seconds, this);
		} else {
			drawBoard();
		}
		
		startTime = System.currentTimeMillis();
	}
}
