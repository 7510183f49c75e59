/*
 * Runs the screen of a block grid game: it sizes block images to the display, lays out the board
 * and a score panel, and draws everything into an off-screen frame buffer that paint only copies.
 * Key presses are turned into game actions and held in inputBuffer until the next updateWorld
 * call, which acts on them, moves the cursor, and steps the Dwindle game once stepDelay
 * milliseconds have passed. Dwindle reports back through levelCompleted, gameOver and bonus, which
 * switch currentMode and draw message boxes. The grid is kept in boardImage, which drawBoard
 * updates and each frame copies into the frame buffer before the cursor and panel are drawn.
 */
package com.jalvinex.j2me.games.dwindle;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DwindleCanvas extends Canvas implements CommandListener, IDwindleCallback {
	Dwindle dwindleGame = null;

    public byte curNumCellsX;
    public byte curNumCellsY;
	int newLevel = 0;
	int levelBonus = 0;
	/**
	 * Frames left to show the level-up message; levelCompleted sets it to 20 and each updateWorld
	 * call in LEVEL_UP lowers it by one until the next level is set up.
	 */
	int nextLevelShown = 0;
	int bonus = 0;
	/**
	 * Number of panel redraws that still show the bonus; bonus sets it to 12 and repaintHud lowers
	 * it once per draw.
	 */
	int bonusShown = 0;

	public static final byte PAUSED = 3;
	public static final byte LEVEL_UP = 4;
	public static final byte PLAYING = 5;
	public static final byte GAMEOVER = 6;

    // Commands
    private Command quitCommand = new Command("Menu", Command.BACK, 3);
    private Command unpauseCommand = new Command("Resume", Command.SCREEN, 2);
    private Command pauseCommand = new Command("Pause", Command.SCREEN, 1);

    // Canvas dimensions
    private short canvasWidth;
    private short canvasHeight;

    // View port
    private short viewStartX;
    private short viewStartY;
    private short viewWidth;
    private short viewHeight;

    // Game board
    private short boardWidth;
    private short boardHeight;
    private short boardStartX;
    private short boardStartY;
    private short boardEndX;
    private short boardEndY;

    private short cellWidth;
    private short cellHeight;

    private short hudStartX;
    private short hudStartY;
    private short hudWidth;
    private short hudHeight;
    private boolean hudAtSide;

    private Random rand;

    // Fonts
    private Font messageFont;
    private int fontHeight;

    // Images
    private Image[] blockImages;
    private Image boardImage;
    private Image hudImage;
    private Image bomb9Image;
    private Image bomb25Image;
    private Image urlImage;

    // Backbuffer stuff
    private Graphics boardImageGraphics;
    private Image frameBuffer;
    private Graphics frameBufferGraphics;

	private DwindleMidlet dwindleMidlet;

    private byte cursorY;
    private byte cursorX;

	public byte currentMode;

	public long lastEventTime;
	public long lastSelectionBoxDrawTime;

	/**
	 * Last key turned into a game action, or -1 when none is waiting; keyPressed overwrites it, so
	 * only the latest press before an update is acted on.
	 */
	public int inputBuffer;
	int stepDelay;

	private final static int[] BLOCK_COLORS = {0, 0xff0000, 0xff00, 0xff, 0xfefc40, 0xffffff, 0x89cdd1, 0xff33ff, 0x521c5c};

	public DwindleCanvas(DwindleMidlet midlet) throws Exception {
		dwindleGame = new Dwindle(this);
        curNumCellsX = Dwindle.BLOCKS_X;
        curNumCellsY = Dwindle.BLOCKS_Y;
        rand = new Random();
        lastEventTime = 0;
        lastSelectionBoxDrawTime = 0;
        inputBuffer = -1;
		dwindleMidlet = midlet;
		currentMode = PLAYING;
        canvasWidth = (short)getWidth();
        canvasHeight = (short)getHeight();

		// One cell per row plus the extra row of new blocks, less a pixel of spacing: e.g. a
		// 208-pixel-high canvas with 12 rows gives 203/13 - 1 = 14.
		int blockSize = (canvasHeight-5)/(curNumCellsY + 1) - 1;

        // Load images
        bomb9Image = Image.createImage(blockSize, blockSize);
        // The PNG is drawn onto a blank blockSize square, so the bomb image is cropped or padded
        // to the size of the coloured blocks.
        bomb9Image.getGraphics().drawImage(Image.createImage("/images/bomb9.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        bomb25Image = Image.createImage(blockSize, blockSize);
        bomb25Image.getGraphics().drawImage(Image.createImage("/images/bomb25.png"), 0, 0, Graphics.TOP | Graphics.LEFT);

        urlImage = Image.createImage("/images/url2.png");

        // One block image for each of the nine BLOCK_COLORS, colour 8 included, which levels 21
        // and 22 deal.
        blockImages = new Image[9];
		for (byte i = 0; i < 9; i++)
			blockImages[i] = createBlockImage(BLOCK_COLORS[i], blockSize);

        // Setup drawing
        messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = messageFont.getHeight();

        // A cell is one pixel larger than a block, leaving a one-pixel gap between neighbours.
        cellWidth = (short)(blockImages[0].getWidth() + 1);
        cellHeight = (short)(blockImages[0].getHeight() + 1);
        boardWidth = (short)(cellWidth * curNumCellsX + 1);
        // The extra row holds the new blocks below the grid; the 2 extra pixels make room for the
        // separator line and a gap.
        boardHeight = (short)(cellHeight * (curNumCellsY + 1) + 2);

        hudHeight = 0;

		viewStartX = 0;
		viewWidth = canvasWidth;
		viewStartY = hudHeight;
		viewHeight = canvasHeight;

        cursorX = 6;
        cursorY = 5;

        // The panel goes beside the board only when more than 40 pixels are left over; otherwise
        // it is drawn over the top of the board, inset 2 pixels on each side.
        if (viewWidth - boardWidth > 40) {
            hudAtSide = true;

            hudImage = Image.createImage("/images/hud2.png");
            hudWidth = (short)Math.min(hudImage.getWidth(), viewWidth - boardWidth - 2);

            // Centres board, 2-pixel gap and panel together across the view.
            boardStartX = (short)((viewWidth - (boardWidth + hudWidth + 2))/2);
            hudStartX = (short)(boardStartX + boardWidth + 2);
            hudHeight = (short)hudImage.getHeight();
        } else {
            boardStartX = (short)((viewWidth - boardWidth)/2);
            hudStartX = (short)(boardStartX + 2);
            hudWidth = (short)(boardWidth - 4);
            hudAtSide = false;
        }
        boardStartY = (short)((viewHeight - boardHeight)/2);
        hudStartY = boardStartY;

        boardEndX = (short)(boardStartX + boardWidth);
        boardEndY = (short)(boardStartY + boardHeight);

		//	Create board image
		boardImage = Image.createImage(boardWidth, boardHeight);
		boardImageGraphics = boardImage.getGraphics();
		boardImageGraphics.setColor(0x000000);
        boardImageGraphics.fillRect(0, 0, boardWidth, boardHeight);
        boardImageGraphics.setColor(0xffe64b);
        // The separator sits at boardHeight - cellHeight - 2, which works out to curNumCellsY *
        // cellHeight, just above the new-blocks row that drawBoard places 2 pixels lower.
        boardImageGraphics.fillRect(0, boardHeight - cellHeight - 2, boardWidth, 1);

		//	Create frame buffer
		frameBuffer = Image.createImage(canvasWidth, canvasHeight);
		frameBufferGraphics = frameBuffer.getGraphics();
        frameBufferGraphics.setFont(messageFont);
        frameBufferGraphics.setColor(0xffc828);
        // The background is filled only here; later frames redraw just the board and panel, so
        // this fill, the border and the url image stay.
        frameBufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        frameBufferGraphics.setColor(0xc8a01e);
        frameBufferGraphics.drawRect(boardStartX - 1, boardStartY - 1, boardWidth + 1, boardHeight + 1);
        // The url image is shown left of the board only when it fits in the left margin with 3
        // pixels to spare.
        if (boardStartX > urlImage.getWidth() + 3 && canvasHeight > urlImage.getHeight()) {
            frameBufferGraphics.drawImage(urlImage, boardStartX - 2, boardStartY, Graphics.TOP | Graphics.RIGHT);
    }

		//	Initialize game
		resetGame();

		//  Setup commands
        setCommandListener(this);
        addCommand(quitCommand);
        addCommand(pauseCommand);

		//  Repaint display
		repaintAll();
	}

	/**
	 * Builds a square block: the interior, inset by one pixel, is filled with the colour, and the
	 * one-pixel border uses the same colour with each channel cut to three quarters, e.g. 0xff0000
	 * gets a 0xbf0000 border.
	 */
	Image createBlockImage(int color, int size) {
        Image image = Image.createImage(size, size);
		Graphics g = image.getGraphics();

		g.setColor(color);
		g.fillRect(1, 1, size - 2, size - 2);

		int red = (color & 0x00FF0000) >> 16;
		int green = (color & 0x0000FF00) >> 8;
		int blue = (color & 0x000000FF);

		red = red * 3 / 4;
		green = green * 3 / 4;
		blue = blue * 3 / 4;

		g.setColor((red << 16) & 0x00FF0000 |
                    (green << 8) & 0x0000FF00 |
   					(blue) & 0x000000FF);
		g.drawLine(0, 0, size - 1, 0);
		g.drawLine(0, 0, 0, size - 1);
		g.drawLine(size - 1, size - 1, size - 1, 0);
		g.drawLine(size - 1, size - 1, 0, size - 1);

		return image;
	}

    protected void hideNotify() {
       pause();
    }

    /**
     * Acts only from PLAYING, so repeated hideNotify calls do nothing; swapping Pause for Resume
     * keeps just one of the two commands offered.
     */
    private void pause() {
        if (currentMode == PLAYING) {
            currentMode = PAUSED;
            addCommand(unpauseCommand);
            removeCommand(pauseCommand);
            repaintAll();
        }
    }

    private void resume() {
        if (currentMode == PAUSED) {
            currentMode = PLAYING;
            addCommand(pauseCommand);
            removeCommand(unpauseCommand);
            repaintAll();
        }
    }

    /**
     * Restarting the step timer here makes the first step after the canvas reappears wait a full
     * stepDelay, instead of firing at once for the time spent hidden.
     */
    protected void showNotify() {
         lastEventTime = System.currentTimeMillis();
         dwindleMidlet.animator.enable();
      }

    public void commandAction(Command command, Displayable screen) {
        if (command == quitCommand) {
            DwindleMidlet.restart();
        } else if (command == unpauseCommand) {
            resume();
        } else if (command == pauseCommand) {
            pause();
        }
    }

	/**
	 * Synchronized with repaintAll so the two never draw into the frame buffer at once; does
	 * nothing while the canvas is hidden.
	 */
	public synchronized void updateWorld() {
        if (isShown()) {
			processPlayerInput(inputBuffer);
            // LEVEL_UP only counts down; the frame buffer isn't redrawn, so the level message
            // stays on screen.
            if (currentMode == LEVEL_UP) {
                nextLevelShown--;
                if (nextLevelShown <= 0) {
					dwindleGame.setupNewLevel(newLevel);
					stepDelay = dwindleGame.getDelay();
					newLevel = 0;
					currentMode = PLAYING;
                }
			} else if (currentMode == PLAYING) {
				// Draw board and cursor
				frameBufferGraphics.drawImage(boardImage, boardStartX, boardStartY, Graphics.LEFT | Graphics.TOP);
				frameBufferGraphics.setColor(0xffffff);
				// Row 0 is at the bottom, so the cursor's screen row is curNumCellsY - cursorY -
				// 1; the outline starts a pixel above the block and spans a whole cell.
				frameBufferGraphics.drawRect(cursorX * cellWidth + boardStartX, boardStartY + (curNumCellsY - cursorY - 1) * cellHeight - 1, cellWidth, cellHeight);
                long curTime = System.currentTimeMillis();

				// The game advances at most once per call, and only once stepDelay milliseconds
				// have passed since the last step.
				if ((int)(curTime - lastEventTime) >= stepDelay) {
                	lastEventTime = curTime;
					dwindleGame.step();
					drawBoard();
				}
				// A step can change the mode, e.g. through levelCompleted or gameOver, which
				// already drew their message with repaintAll; checking again keeps that frame as
				// it is.
				if (currentMode == PLAYING) {
					repaintHud();
					repaint();
				}
			}
        }
    }

	/**
	 * Sets up dwindleMidlet.startLevel and its delay, redraws the separator line and then the grid
	 * into boardImage.
	 */
	public void resetGame() {
		//	Initialize game
		dwindleGame.setupNewLevel(dwindleMidlet.startLevel);
		stepDelay = dwindleGame.getDelay();

		boardImageGraphics.setColor(0x000000);
		boardImageGraphics.drawRect(0, 0, boardWidth, boardHeight);
        boardImageGraphics.setColor(0xffe64b);
        boardImageGraphics.fillRect(0, boardHeight - cellHeight - 2, boardWidth, 1);
		drawBoard();
        frameBufferGraphics.setFont(messageFont);
	}

	/**
	 * Beside the board, the panel image is drawn with score, level and remaining count, each 22
	 * pixels lower; over the board, white text puts score left and count right, then level and
	 * bonus on the next line. Each call with bonusShown above 0 uses up one showing.
	 */
	public void repaintHud() {
        if (hudAtSide) {
            frameBufferGraphics.drawImage(hudImage, hudStartX, hudStartY, Graphics.LEFT | Graphics.TOP);
			frameBufferGraphics.setColor(0x000000);

			int y = hudStartY + 21;

			frameBufferGraphics.drawString(Integer.toString(dwindleGame.getScore()), hudStartX + 4, y, Graphics.BOTTOM | Graphics.LEFT);
			y += 22;
			frameBufferGraphics.drawString(Integer.toString(dwindleGame.getLevel()), hudStartX + 4, y, Graphics.BOTTOM | Graphics.LEFT);
			y += 22;
			frameBufferGraphics.drawString(Integer.toString(dwindleGame.getNumActivatedNewLeftToNextLevel()), hudStartX + 4, y, Graphics.BOTTOM | Graphics.LEFT);
			y += 22;

			if (bonusShown > 0) {
				frameBufferGraphics.drawString(Integer.toString(bonus), hudStartX + 4, y, Graphics.BOTTOM | Graphics.LEFT);
				bonusShown--;
			}
        } else {
            short y = hudStartY;
            frameBufferGraphics.setColor(0xffffff);
        	frameBufferGraphics.drawString(Integer.toString(dwindleGame.getScore()), hudStartX, y,
                            	    Graphics.TOP | Graphics.LEFT);
			frameBufferGraphics.drawString(Integer.toString(dwindleGame.getNumActivatedNewLeftToNextLevel()), hudStartX + hudWidth, y,
											Graphics.TOP | Graphics.RIGHT);
            y += (fontHeight + 1);

			frameBufferGraphics.drawString(Integer.toString(dwindleGame.getLevel()), hudStartX, y,
											Graphics.TOP | Graphics.LEFT);
            if (bonusShown > 0) {
				frameBufferGraphics.drawString("Bonus " + bonus, hudStartX + hudWidth, y,
                                            Graphics.TOP | Graphics.RIGHT);
                bonusShown--;
            }
        }
	}

    /**
     * Besides board and panel, draws a two-line message box in every mode but PLAYING; PAUSED
     * leaves the second line empty.
     */
    public synchronized void repaintAll() {
        frameBufferGraphics.drawImage(boardImage, boardStartX, boardStartY, Graphics.LEFT | Graphics.TOP);
        repaintHud();

        if (currentMode != PLAYING) {
            String message = null;
            String message2 = "";
            if (currentMode == GAMEOVER) {
                message = "Game over!!!";
                message2 = "Score " + dwindleGame.getScore();
            } else if (currentMode == LEVEL_UP) {
                message = "Level Bonus: " + levelBonus;
                message2 = "Next Level: " + newLevel;
            } else if (currentMode == PAUSED) {
                message = "Paused!";
            }
			if (message != null) {
				int width = Math.max(messageFont.stringWidth(message), messageFont.stringWidth(message2))+8;
				int height = messageFont.getHeight()*2+8;

				int x = boardStartX + (boardWidth-width)/2;
				int y = (canvasHeight - height)/2;
				x = Math.max(0,x);
				y = Math.max(0,y);
				int center = x+width/2;

				frameBufferGraphics.setColor(0xffffff);
				frameBufferGraphics.fillRect(x, y, width, height);
				frameBufferGraphics.setColor(0x000000);
				frameBufferGraphics.drawString(message, center, y+4, Graphics.TOP | Graphics.HCENTER);
				frameBufferGraphics.drawString(message2, center, y + messageFont.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
				frameBufferGraphics.drawRect(x, y, width-1, height);
			}
        }
		repaint();
	}

	public void paint(Graphics g) {
		g.drawImage(frameBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

    protected void keyRepeated(int keyCode)
    {
       // Repeats act as new presses only on devices that report repeat events.
       if (hasRepeatEvents())
       {
          keyPressed(keyCode);
       }
    }

    protected void keyPressed(int keyCode) {
        switch (keyCode)
        {
          // Key 1 resumes a paused game as GAME_A, and fills the new row like 9 in play.
          case KEY_NUM1: inputBuffer = currentMode == PAUSED ? GAME_A : GAME_B; break;
          case KEY_NUM2: inputBuffer = UP; break;
          case KEY_NUM4: inputBuffer = LEFT; break;
          case KEY_NUM6:  inputBuffer = RIGHT; break;
          case KEY_NUM7:  inputBuffer = GAME_C; break;
          case KEY_NUM8:  inputBuffer = DOWN; break;
          case KEY_NUM9:  inputBuffer = GAME_B; break;
          default:
			// Keys with no game action give 0, which processPlayerInput ignores.
			inputBuffer = getGameAction(keyCode);
        }
    }

	/**
	 * In PLAYING each handled action returns true; in PAUSED only GAME_A does anything, resuming
	 * play. The buffer is always cleared at the end, so each key acts at most once.
	 */
	protected boolean processPlayerInput(int keyState) {
		boolean result = false;
        if (currentMode == PLAYING) {
            switch (keyState)
            {
				case FIRE:
				case GAME_A:
					// The board is redrawn only when action returns true for the cursor cell.
					if (dwindleGame.action(cursorX, cursorY)) {
						dwindleGame.cleanupDropped();
						drawBoard();
					}
					inputBuffer = -1;
					result = true;
					break;

              // UP raises cursorY because row 0 is the bottom row; the cursor stays within 0 to
              // curNumCellsY - 1.
              case UP:
				if (cursorY < curNumCellsY - 1)
					cursorY++;
				inputBuffer = -1;
				result = true;
				break;

              case DOWN:
			  		if (cursorY > 0)
						cursorY--;
					inputBuffer = -1;
                    result = true;
                    break;

              case LEFT:
			  		if (cursorX > 0)
						cursorX--;
					inputBuffer = -1;
			   		result = true;
                    break;

              case RIGHT:
				    if (cursorX < curNumCellsX - 1)
						cursorX++;
				   	inputBuffer = -1;
				   	result = true;
					break;

				case GAME_B:
					dwindleGame.fillNewBlocksNow();
					result = true;
					inputBuffer = -1;
					break;

				case GAME_C:
					result = true;
					inputBuffer = -1;
					break;

               default:
					break;
            }
		} else if (currentMode == PAUSED) {
			if (keyState == GAME_A) {
                resume();
            }
		}
		inputBuffer = -1;
		return result;
	}

	/**
	 * Draws each column's new block in the row below the separator, then its grid cells from row 0
	 * at the bottom upward, one cell size apart starting 1 pixel in. Any exception, such as a
	 * block value with no image, is printed and the rest stays undrawn.
	 */
	void drawBoard() {
		try {
			byte[][] blocks = dwindleGame.getBlocks();
			byte[] nBlocks = dwindleGame.getNewBlocks();
			int x = 1;

			for (int i = 0; i < curNumCellsX; i++) {
				int y = curNumCellsY * cellHeight;
				boardImageGraphics.drawImage(getBlockImage(nBlocks[i]), x, y + 2, Graphics.TOP | Graphics.LEFT);
				for (int j = 0; j < curNumCellsY; j++) {
					y -= cellHeight;
					boardImageGraphics.drawImage(getBlockImage(blocks[i][j]), x, y, Graphics.TOP | Graphics.LEFT);
				}
				x += cellWidth;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The special values are checked first because they are not indexes into blockImages.
	 */
	Image getBlockImage(byte block) {
		if (block == Dwindle.BOMB9) return bomb9Image;
		if (block == Dwindle.BOMB25) return bomb25Image;
		if (block == Dwindle.DROPPED) return blockImages[0];
		// BOMB9 and BOMB25 pick the bomb images and DROPPED draws as an empty cell; any other
		// value is used directly as an index into blockImages.
		return blockImages[block];
	}

	public void activateNewBlocks(int level) {
	}

	/**
	 * The animator is disabled before the game-over message is drawn; score and level then go to
	 * highScore along with this canvas.
	 */
	public void gameOver() {
        dwindleMidlet.animator.disable();
		currentMode = GAMEOVER;
		repaintAll();

        dwindleMidlet.highScore.processNewScore(dwindleGame.getScore(), dwindleGame.getLevel(), this);
        lastEventTime = System.currentTimeMillis();
	}

	/**
	 * Stores the bonus and the next level for the message box; updateWorld sets up level + 1 after
	 * a 20-update countdown.
	 */
	public void levelCompleted(int level, int bonus) {
		levelBonus = bonus;
		nextLevelShown = 20;
		newLevel = level + 1;
		currentMode = LEVEL_UP;
		repaintAll();
	}

	/**
	 * The amount stays in the panel for the next 12 redraws.
	 */
	public void bonus(int amount) {
		bonus = amount;
    	bonusShown = 12;
	}
}
