/*
 * Play screen. It centres a bordered grid image on the canvas and draws the board's tiles onto a
 * copy of that image. It then composes the copy, a white cursor box and a move counter into a back
 * buffer, which paint only copies. Key and pointer input store a game action and call update,
 * which moves the cursor or plays a move on Board. When the goal is reached, Board calls onSolved,
 * which switches to the won state and adds a restart command.
 */
package com.jalvinex.j2me.games.flipem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements CommandListener, SolveListener {
	
	Board board = null;

	public static final byte STATE_PLAYING	= 5;
	public static final byte STATE_WON		= 6;

	private short canvasWidth;				// Canvas width
	private short canvasHeight;				// Canvas height
	private short originX;					// playing area left
	private short originY;					// playing area top
	private short areaWidth;				// Playing area width
	private short areaHeight;				// Playing area height
	private short gridWidth;				// Grid image width
	private short gridHeight;				// Grid image height
	private short boardX;					// Game board left x
	private short boardY;					// Game board top y
	private short boardRight;				// Game board right x
	private short boardBottom;				// Game board bottom y
	private short cellWidth;				// Tile cell width
	private short cellHeight;				// Tile cell height
	private short counterX;					// Counter left x
	private short counterY;					// Counter top y
	private short margin;					// Margin width
	private short padding;					// Padding width
	private Font	font;					// Font
	private Image whiteTile;				// White tile
	private Image blackTile;				// Black tile
	private Image emptyTile;				// Empty tile
	private Image gridSnapshot;				// A copy of the Grid Image
	private Image gridImage;				// The Grid Image
	private Graphics gridGraphics;			// The grid graphics object
	private Image backBuffer;				// The double buffer
	private Graphics backGraphics;			// The double buffer graphics object
	private FlipEmMidlet midlet;			// Midlet object reference
	private byte cursorRow;					// Cursor row
	private byte cursorCol;					// Cursor Column
	public byte state;						// Current state of the game
	/**
	 * Holds one Canvas game action between keyPressed or pointerPressed and update; -1 means no
	 * action, and handleAction always resets it to -1.
	 */
	public int action;  					// Current game action
	Command menuCommand = new Command("\u8fd4\u56de\u5230\u83dc\u5355", Command.BACK, 1);
	Command restartCommand = new Command("\u91cd\u6765", Command.SCREEN, 1);
	Command redrawCommand = new Command("Redraw", Command.SCREEN, 1);

	/**
	 * Passed to createGridImage as the pixel size of one cell.
	 */
	private static final int CELL_SIZE = 11;

	private static final int TILE_COLOR = 0x29B55B;

	public GameCanvas(FlipEmMidlet midlet) throws Exception {
		board = new Board(this);
		action = -1;
		this.midlet = midlet;
		state = STATE_PLAYING;
		
		gridImage		= createGridImage(this.midlet.boardSize, CELL_SIZE);
		whiteTile 		= Image.createImage("/images/w3d.png");
		blackTile 		= Image.createImage("/images/b3d.png");
		emptyTile 		= Image.createImage("/images/empty.png");

		font		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		canvasWidth	= (short)getWidth();
		canvasHeight= (short)getHeight();
		// Each cell steps one pixel more than a tile, which leaves a one-pixel gap between
		// neighbouring tiles.
		cellWidth	= (short)(emptyTile.getWidth() + 1);
		cellHeight	= (short)(emptyTile.getHeight() + 1);

		gridWidth	= (short)gridImage.getWidth();
		gridHeight	= (short)gridImage.getHeight();
		padding		= 10;
		margin 		= 10;

		areaWidth	= canvasWidth;
		areaHeight	= canvasHeight;
		originX 	= 0;
        originY 	= 0;
        // Centres the grid together with the margin and counter space to its right. A 240-wide
        // canvas with a 62-wide grid gives (240 - 74) / 2 = 83.
        boardX		= (short)((areaWidth - (gridWidth + margin + 2)) / 2);
		boardY 		= (short)((areaHeight - gridHeight) / 2);
		boardRight	= (short)(boardX + gridWidth);
		boardBottom	= (short)(boardY + gridHeight);
		counterX	= (short)(boardRight + 5);
		counterY	= boardY;
		cursorCol	= 1;
		cursorRow	= 1;

		// Tiles are drawn onto this copy and never onto gridImage, which only supplies the
		// bordered background.
		gridSnapshot = Image.createImage(gridWidth, gridHeight);
		gridGraphics = gridSnapshot.getGraphics();
		gridGraphics.drawImage(gridImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		
        backBuffer = Image.createImage(canvasWidth, canvasHeight);
        backGraphics = backBuffer.getGraphics();
		
		// resetGame draws through backGraphics, so it has to come after the back buffer exists.
		resetGame();
		this.setCommandListener(this);
		this.addCommand(menuCommand);
		redraw();
	}
	
	private Image createGridImage(int size, int cellSize) {
		// The width is one frame pixel, then size cells of cellSize + 1 pixels each, then the
		// frame pixels on the far side. With size 5 and cellSize 11 it is 1 + 60 - 1 + 1 + 1 = 62.
		int width = 1 + (size * (cellSize + 1)) - 1 + 1 + 1;
		Image img = Image.createImage(width, width);
		Graphics g = img.getGraphics();

		// border
		g.setColor(102, 102, 102); //gray
		g.drawRect(1, 1, width - 2, width - 2);
		g.setColor(TILE_COLOR);
		g.fillRect(1, 1, width - 3, width - 3);

		// main border
		g.setColor(0);
		// The black outer frame is drawn last, one pixel up and left of the grey frame.
		g.drawRect(0, 0, width - 2, width - 2);

		return img;
	}

	protected void hideNotify() {
	}

	/**
	 * Rebuilds the back buffer whenever the canvas becomes visible again, such as after another
	 * screen.
	 */
	protected void showNotify() {
		redraw();
	}    
	
	public void commandAction(Command c, Displayable d) {
		try {
			if (c == menuCommand) {
				FlipEmMidlet.showMenu();
			} else if (c == restartCommand  ) {
				// Restart returns to play, builds a new board at the current boardSize, and
				// removes its own command until the next win.
				state = STATE_PLAYING;
				action = -1;
				resetGame();
				this.removeCommand(restartCommand);
				redraw();
			} else if (c == redrawCommand) {
				redraw();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with redraw, because both draw into the shared back buffer and the grid
	 * snapshot.
	 */
	public synchronized void update() {
		handleAction(action);
		
		// A winning move has already drawn the won box through onSolved and redraw, so returning
		// here keeps that box from being painted over.
		if(state != STATE_PLAYING) return;

		drawBoard();
		backGraphics.drawImage(gridSnapshot, this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);
		backGraphics.setColor(255, 255, 255); // White;
		// The cursor box frames the 1-based cursor cell: column 3 with 12-pixel cells starts 24
		// pixels right of boardX.
		backGraphics.drawRect(((cursorCol - 1) * cellWidth) + this.boardX, this.boardY + ((cursorRow - 1) * cellHeight), cellWidth, cellHeight);
		drawCounter();
		repaint();
	}

	public synchronized void redraw() {
		backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
		drawCounter();
		drawBoard();
		backGraphics.drawImage(gridSnapshot, boardX, boardY, Graphics.TOP | Graphics.LEFT);
		if(state == STATE_PLAYING) {
			backGraphics.setColor(255, 255, 255); // White
			backGraphics.drawRect(((cursorCol - 1) * cellWidth) + boardX, boardY + ((cursorRow - 1) * cellHeight), cellWidth, cellHeight);
		}
		if(state == STATE_WON) {
			String wonMsg  = "\u4f60\u6210\u529f\u4e86!";
			String moveMsg = "\u79fb\u52a8 " + board.getMoveCount() + "   \u6b65";
			
			// The box fits the wider of the two lines plus 8 pixels, and two text lines plus 8
			// pixels in height. It is centred on the canvas and clamped so it never starts off
			// screen.
			short boxW	= (short)(Math.max(font.stringWidth(moveMsg), font.stringWidth(wonMsg)) + 8);
			short boxH	= (short)((font.getHeight() * 2) + 8);
			short boxX	= (short)((canvasWidth - boxW) / 2);
			short boxY	= (short)((canvasHeight - boxH) / 2);

			if(boxX < 0) boxX = 0;
			if(boxY < 0) boxY = 0;

			backGraphics.setColor(255, 255, 255); // White
            backGraphics.fillRect(boxX, boxY, boxW, boxH);
			backGraphics.setColor(0, 0, 0);  // Black
			backGraphics.drawString(wonMsg, canvasWidth / 2, boxY + 4, Graphics.TOP | Graphics.HCENTER);
			backGraphics.drawString(moveMsg, canvasWidth / 2, boxY + font.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
			backGraphics.drawRect(boxX, boxY, boxW - 1, boxH);
		}
		repaint();
	}

	void drawBoard() {
		try {
			// Board cells are 1-based; row and column 0 and index size + 1 form a border that is
			// never drawn.
			byte[][] grid = board.grid;
			int y = 1;
			int x = 1;
			int size = board.getSize();
			for(int row = 1; row <= size; row++) {
				x = 1;
				for(int col = 1; col <= size; col++) {
					// x and y start at 1 to step past the frame of the grid image.
					gridGraphics.drawImage(tileImage(grid[row][col]), x, y, 
							Graphics.TOP | Graphics.LEFT); 
					x += cellWidth;
				}
				y += cellHeight;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	Image tileImage(int tile) {
		if(tile == Board.TILE_WHITE) return whiteTile;
		else if(tile == Board.TILE_BLACK) return blackTile;
		else return emptyTile;
	}

	public void drawCounter() {
		backGraphics.setColor(0xffffff);
		// Clears a fixed 30 by 20 area so the previous count does not show through.
		backGraphics.fillRect(counterX, counterY, 30, 20);
		backGraphics.setColor(0);
		backGraphics.drawString(Integer.toString(board.getMoveCount()), counterX, counterY, Graphics.TOP | Graphics.LEFT);
	}
	
	
	public void paint(Graphics g) {
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyRepeated(int keyCode) {
		// Repeats are forwarded only when the device reports repeat events, so a held key acts
		// like repeated presses.
		if(hasRepeatEvents()) {
			keyPressed(keyCode);
		}
	}

	protected void keyPressed(int keyCode) {
		action = getGameAction(keyCode);
		update();
	}
	
	/**
	 * Acts only while playing. Arrows move the cursor within 1..size, FIRE or GAME_A flips at the
	 * cursor, and GAME_B and GAME_C are consumed. Returns true only for these handled actions.
	 */
	protected boolean handleAction(int action) {
		if(state == STATE_PLAYING) {
			switch(action) {
			case Canvas.LEFT:
				if(cursorCol > 1) cursorCol--;
				this.action = -1;
				return true;
			case Canvas.RIGHT:
				if(cursorCol < board.getSize()) cursorCol++;
				this.action = -1;
				return true;
			case Canvas.UP:
				if(cursorRow > 1) cursorRow--;
				this.action = -1;
				return true;
			case Canvas.DOWN:
				if(cursorRow < board.getSize()) cursorRow++;
				this.action = -1;
				return true;
			case Canvas.GAME_A:
			case Canvas.FIRE:
				try {
					// Board takes the column first, then the row. A winning move runs onSolved
					// inside this call, before update continues.
					board.play(cursorCol, cursorRow);
					drawBoard();
				} catch(Exception e) {
					e.printStackTrace();
				}
				this.action = -1;
				return true;
			case Canvas.GAME_B:
			case Canvas.GAME_C:
				this.action = -1;
				return true;
			default:
				break;
			}
		} 
		this.action = -1;
		return false;
	}

	protected void pointerPressed(int x, int y) {
		if(x > boardX && x < boardRight - 2 && y > boardY && y < boardBottom - 2) {
			// Maps a tap to a 1-based cell in 12-pixel steps: a tap 30 pixels right of boardX
			// gives column 30 / 12 + 1 = 3.
			cursorCol	= (byte)(((x - boardX) / 12) + 1);
			cursorRow	= (byte)(((y - boardY) / 12) + 1);
			action		= Canvas.FIRE;
			update();
		}
	}
	
	public void resetGame() {
		// Every cell starts black and must be turned white.
		board.newGame(Board.TILE_BLACK, midlet.boardSize);
		this.cursorCol = 1;
		this.cursorRow = 1;
		backGraphics.setFont(font);
		backGraphics.setColor(0xffffff);
		backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
		drawBoard();
	}

	/**
	 * Board calls this from inside play once every inner cell holds the goal value.
	 */
	public void onSolved(int moveCount) {
		state = STATE_WON;
		redraw();
		this.addCommand(restartCommand);
	}
}
