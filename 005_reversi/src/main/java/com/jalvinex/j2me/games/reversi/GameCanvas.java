/*
 * Draws the board and score panel for a game against the computer, and turns keys, taps and
 * commands into moves on a GameLogic. All drawing goes to off-screen images: cells are painted
 * into boardBuffer, which is copied with the panel onto screenBuffer, and paint only copies
 * screenBuffer. A key press is stored in lastAction and consumed by updateScreen through
 * handleKey. GameLogic reports the end of the game back through gameOver.
 */
package com.jalvinex.j2me.games.reversi;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements CommandListener, GameListener
{
	GameLogic game=null;

	public static final byte STATE_SETUP=4;
	public static final byte STATE_PLAYING=5;
	public static final byte STATE_OVER=6;

	private short
		screenWidth,
		screenHeight,
		offsetX, offsetY,
		viewWidth,
		viewHeight,
		boardWidth,
		boardHeight,
		boardX,
		boardY,
		boardRight,
		boardBottom,
		cellWidth, cellHeight,
		hudX,
		hudY,
		hudWidth,
		hudHeight;
	private Font font;
	private Image
		whitePiece,
		blackPiece,
		emptyCell,
		hud,
		boardBuffer;

	private Image board,screenBuffer;

	private Graphics screenGraphics,boardGraphics;
	private ReversiMidlet midlet;
	private int cursorRow, cursorCol;

	public byte state;
	public  int lastAction,whiteCount,blackCount,turn,playerColor,computerColor;
	boolean showHints=false;

	Command
		computerMoveCommand = new Command("Computer move",Command.SCREEN,2),
		menuCommand = new Command("Menu",Command.BACK,1),
		restartCommand = new Command("Restart",Command.SCREEN,1),
		redrawCommand = new Command("Redraw",Command.SCREEN,1);

	/**
	 * Throws if an image resource cannot be loaded, and startGame then shows the error.
	 */
	public GameCanvas(ReversiMidlet midlet) throws Exception
	{
		game=new GameLogic(this);
		lastAction=-1;
		this.midlet = midlet;
		state = STATE_PLAYING;

		/* Load sprites */
		hud = Image.createImage("/images/hud.png");
		board = Image.createImage("/images/board.png");
		whitePiece = Image.createImage("/images/w3d.png");
		blackPiece = Image.createImage("/images/b3d.png");
		emptyCell = Image.createImage("/images/empty.png");
		font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
		// The extra pixel per cell leaves a line of the board image visible between cells, since
		// drawing starts at offset 1.
		cellWidth = (short)(emptyCell.getWidth()+1);
		cellHeight =(short)(emptyCell.getHeight()+1);
		boardWidth = (short) board.getWidth();
		boardHeight = (short) board.getHeight();
		hudHeight = (short) hud.getHeight();
		hudWidth = (short) hud.getWidth();
		viewWidth = screenWidth;
		viewHeight = screenHeight;
		offsetX = 0;
		offsetY = 0;
		// Centres the board and panel together with a 5-pixel gap between them. For example, a
		// 176-pixel screen, 100-pixel board and 30-pixel panel give boardX 20 and hudX 125.
		boardX = (short)((viewWidth - (boardWidth+hudWidth+5))/2);
		boardY = (short)((viewHeight - (boardHeight))/2);
		boardRight=(short)(boardX+boardWidth);
		boardBottom=(short)(boardY+boardHeight);
		hudX = (short)(boardRight + 5);
		hudY = (short)(boardY);

		cursorCol=1;
		cursorRow=1;

		boardBuffer=Image.createImage(boardWidth,boardHeight);
		boardGraphics= boardBuffer.getGraphics();
		// The board image is drawn once; drawBoard only repaints the cells over it.
		boardGraphics.drawImage(board,0,0,Graphics.TOP|Graphics.LEFT);

		screenBuffer = Image.createImage(screenWidth,screenHeight);
		screenGraphics = screenBuffer.getGraphics();
		screenGraphics.setFont(font);

		newGame();

		setCommandListener(this);
		addCommand(menuCommand);
		redrawAll();
	}

	protected void hideNotify()
	{
	}

	protected void showNotify()
	{
		redrawAll();
	}

	public void commandAction(Command command, Displayable displayable)
	{
		try
		{
			if(command==menuCommand)
			{
				ReversiMidlet.showMenu();
			}
			else if(command==restartCommand)
			{
				state = STATE_PLAYING;
				lastAction=-1;
				newGame();
				removeCommand(restartCommand);
				redrawAll();
			}
			else if(command==computerMoveCommand)
			{
				int[] move=new int[2];
				turn=game.computerMove(turn,move);
				updateScreen();
			}
			else if(command==redrawCommand)
			{
				redrawAll();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void updateScreen()
	{
		// Consumes the pending action first. If that ended the game, gameOver has already drawn
		// the result box, and the early return keeps it from being covered.
		handleKey(lastAction);
		if(state!=STATE_PLAYING) return;

		// Board
		drawBoard();
		screenGraphics.drawImage(boardBuffer,boardX,boardY,Graphics.LEFT|Graphics.TOP);
		screenGraphics.setColor(255, 255, 255);
		screenGraphics.drawRect((cursorCol-1)*cellWidth+boardX,boardY+(cursorRow-1)*cellHeight,cellWidth,cellHeight);

		// HUD
		drawHud();

		System.out.println("updateWorld0");
		repaint();
		System.out.println("updateWorld1");
	}

	public synchronized void redrawAll()
	{
		screenGraphics.setClip(0,0, screenWidth,screenHeight);
		drawHud();

		drawBoard();
		screenGraphics.drawImage(boardBuffer,boardX,boardY,Graphics.LEFT|Graphics.TOP);
		if(state==STATE_PLAYING)
		{
			if(turn==playerColor)
			{
				screenGraphics.setColor(255, 255, 255);
				screenGraphics.drawRect((cursorCol-1)*cellWidth+boardX,boardY+(cursorRow-1)*cellHeight,cellWidth,cellHeight);
			}
		}
		else if(state==STATE_OVER)
		{
			String text1,text2;
			if(whiteCount>blackCount)
			{
				text1="White win!";
				// The winner's count comes first, e.g. 34 black and 30 white give "Black win!" and
				// "34-30".
				text2=""+whiteCount+"-"+blackCount;
			}
			else if(whiteCount<blackCount)
			{
				text1="Black win!";
				text2=""+blackCount+"-"+whiteCount;
			}
			else
			{
				text1="It's a tie!";
				text2=""+whiteCount+"-"+blackCount;
			}

			short width=(short)(Math.max(font.stringWidth(text2),font.stringWidth(text1))+8);
			short height=(short)(font.getHeight()*2+8);
			short x=(short)((screenWidth-width)/2),y=(short)((screenHeight-height)/2);
			if(x<0) x=0;
			if(y<0) y=0;

			screenGraphics.setFont(font);
			screenGraphics.setColor(255,255,255);
			screenGraphics.fillRect(x,y,width,height);
			screenGraphics.setColor(0,0,0);
			screenGraphics.drawString(text1,screenWidth/2,y+4,Graphics.HCENTER|Graphics.TOP);
			screenGraphics.drawString(text2,screenWidth/2,y+font.getHeight()+2,Graphics.HCENTER|Graphics.TOP);
			screenGraphics.drawRect(x,y,width-1,height);
		}

		repaint();
	}

	void drawBoard()
	{
		try
		{
			int x,y;
			byte[][]board=game.board;

			y=x=1;
			// The first board index maps to the horizontal position and the second to the vertical
			// one, matching GameLogic's board[x][y].
			for (int r=1;r<9;r++)
			{
				y=1;
				for (int c=1;c<9;c++)
				{
					boardGraphics.drawImage(pieceImage(board[r][c]),x,y,Graphics.TOP|Graphics.LEFT);
					y+=cellHeight;
				}
				x+=cellWidth;
			}

			// Writes each cell's move score from GameLogic over the cell; zero marks a cell where
			// the side to move cannot play.
			if(showHints)
			{
				boardGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
				boardGraphics.setColor(255,255,255);
				x=1;
				for (int r=1;r<9;r++)
				{
					y=1;
					for (int c=1;c<9;c++)
					{
						boardGraphics.drawString(""+game.moveScores[r][c],x,y,Graphics.TOP|Graphics.LEFT);
						y+=cellHeight;
					}
					x+=cellWidth;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	Image pieceImage(int color)
	{
		if(color==GameLogic.WHITE) return whitePiece;
		else if(color==GameLogic.BLACK) return blackPiece;
		return emptyCell;
	}

	public void drawHud()
	{
		screenGraphics.drawImage(hud,hudX,hudY,Graphics.LEFT|Graphics.TOP);
		// After the game ends, turn is 0, so the empty cell image is shown.
		screenGraphics.drawImage(pieceImage(turn),hudX+5,hudY+6,Graphics.LEFT|Graphics.TOP);
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.drawString(Integer.toString(game.countPieces(GameLogic.WHITE)), hudX+17, hudY+25, Graphics.TOP|Graphics.RIGHT);
		screenGraphics.setColor(255, 255, 255);
		screenGraphics.drawString(Integer.toString(game.countPieces(GameLogic.BLACK)), hudX+17, hudY+42, Graphics.TOP|Graphics.RIGHT);
	}

	public void paint(Graphics g)
	{
		g.drawImage(screenBuffer,0,0,Graphics.TOP|Graphics.LEFT);
	}

	protected void keyRepeated(int keyCode)
	{
		if(hasRepeatEvents())
			keyPressed(keyCode);
	}

	protected void keyPressed(int keyCode)
	{
		this.lastAction = getGameAction(keyCode);
		updateScreen();
	}

	protected void pointerPressed(int x, int y)
	{
		// Only taps inside the board are considered, minus the last two pixels on the right and
		// bottom.
		if (x>boardX && x<boardRight-2 && y>boardY && y<boardBottom-2)
	    {
			// Converts pixels to a cell: with boardX 20 and cellWidth 12, a tap at x 45 gives
			// column 1+25/12 = 3.
			x=1+(x-boardX)/cellWidth;
			y=1+(y-boardY)/cellHeight;
			// A tap on a legal cell moves the cursor there and plays it as if fire had been
			// pressed; other taps are ignored.
			if(game.isValidMove(playerColor,x,y)==true)
			{
				cursorCol=x;
				cursorRow=y;
				lastAction=Canvas.FIRE;
				updateScreen();
			}
		}
    }

	/**
	 * Steps through the 64 cells in column-major order, wrapping at both ends, until it reaches a
	 * cell with a nonzero score, i.e. a legal move. From column 1 row 1 (index 0), a forward step
	 * first tries column 1 row 2. If no other cell is legal within 63 steps, the cursor stays
	 * where it was.
	 */
	void moveCursor(boolean forward)
	{
		int cellIndex=(cursorCol-1)*8+cursorRow-1;
		int limit=0;

		do
		{
			if(++limit>63)
			{
				System.out.println("To many steps");
				return;
			}
			if(forward)
			{
				cellIndex++;
				if(cellIndex>63)
				{
					cellIndex=0;
				}
			}
			else
			{
				cellIndex--;
				if(cellIndex<0)
				{
					cellIndex=63;
				}
			}
		}
		while(game.moveScores[1+cellIndex/8][1+cellIndex%8]==0);

		cursorCol=1+cellIndex/8;
		cursorRow=1+cellIndex%8;
	}

	/**
	 * Acts on an action only while the player holds the turn, and every path clears lastAction so
	 * one key is never applied twice. Up and left move the cursor backwards through legal cells;
	 * down and right move it forwards.
	 */
	protected boolean handleKey(int action)
	{
		if(state==STATE_PLAYING && turn==playerColor)
		{
			switch(action)
			{
				case Canvas.UP:
					moveCursor(false);
					lastAction=-1;
					return true;
				case Canvas.LEFT:
					moveCursor(false);
					lastAction=-1;
					return true;
				case Canvas.DOWN:
					moveCursor(true);
					lastAction=-1;
					return true;
				case Canvas.RIGHT:
					moveCursor(true);
					lastAction=-1;
					return true;
				case Canvas.FIRE:
				case Canvas.GAME_A:
				{
					try
					{
						// makeMove throws on an illegal cell or the wrong turn before touching the
						// board; the exception is only printed.
						turn=game.makeMove(playerColor,cursorCol,cursorRow);
						drawBoard();

						// The computer keeps moving while the player has to pass. The loop ends
						// when the turn returns to the player, or when it is 0 at the game's end.
						while(turn==computerColor)
						{
							System.out.println("opponent"+turn);
							opponentTurn(cursorCol,cursorRow);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					lastAction=-1;
					return true;
				}
				case Canvas.GAME_B:
				{
					lastAction=-1;
					return true;
				}
				case Canvas.GAME_C:
				{
					lastAction=-1;
					return true;
				}
				default: break;
			}
		}

		lastAction=-1;
		return false;
	}

	public void opponentTurn(int col,int row)
	{
		int[] move=new int[2];
		System.out.println("opponentsMove0"+turn);
		// The move is chosen from the scores GameLogic computed for the side in turn. The returned
		// turn may be the computer again if the player must pass.
		turn=game.computerMove(turn,move);
		System.out.println("opponentsMove1"+turn);
		redrawAll();
		System.out.println("opponentsMove2"+turn);
	}

	public void newGame()
	{
		// The player is black and moves first; the menu's level selects GameLogic's weight tables.
		playerColor=GameLogic.BLACK;
		computerColor=GameLogic.WHITE;
		turn=GameLogic.BLACK;
		game.reset(turn,midlet.level);
		cursorCol=1;
		cursorRow=1;
		moveCursor(true);
		drawBoard();
		screenGraphics.setFont(font);
	}

	/**
	 * Called from inside GameLogic while a move is processed, so state is already STATE_OVER when
	 * control returns to updateScreen.
	 */
	public void gameOver(int winner,int whiteCount,int blackCount)
	{
		this.whiteCount=whiteCount;
		this.blackCount=blackCount;
		state = STATE_OVER;
		addCommand(restartCommand);
		redrawAll();
	}
}
