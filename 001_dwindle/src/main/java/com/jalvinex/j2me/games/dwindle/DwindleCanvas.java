/*
 * Runs the falling-block game screen. The constructor loads images, works out the board and HUD
 * layout, and prepares two off-screen images. Each updateWorld call then uses the one buffered key
 * action, steps the Dwindle model once its delay has passed, and repaints. Dwindle holds the
 * blocks and score; this canvas owns the cursor, the mode (PLAYING, PAUSED, LEVEL_UP, GAMEOVER)
 * and all drawing. drawBoard renders blocks into boardImage, which is copied onto frameBuffer with
 * the HUD and any message box, and paint only copies frameBuffer to the screen; Dwindle reports
 * back through gameOver, levelCompleted and bonus.
 */
package com.jalvinex.j2me.games.dwindle;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DwindleCanvas extends FullCanvas implements CommandListener, IDwindleCallback
{

	Dwindle dwindleGame = null;
	
	/**
	 * Board size in cells, copied from Dwindle. It sets the layout, the cursor bounds and the
	 * drawBoard loop limits.
	 */
	public byte curNumCellsX;
	public byte curNumCellsY;
	
	/**
	 * Level to start when the LEVEL_UP countdown ends; it is reset to 0 once that level is set up.
	 */
	int newLevel = 0;
	int levelBonus = 0;
	/**
	 * Counts down one per updateWorld call in LEVEL_UP mode; levelCompleted sets it to 20.
	 */
	int nextLevelShown = 0;
	
	int bonus = 0;
	/**
	 * Counts down one per repaintHud call while the bonus text is shown; bonus() sets it to 12.
	 */
	int bonusShown = 0;
	
	public static final byte PAUSED = 3;
	public static final byte LEVEL_UP = 4;
	//The user is interacting with the dwindle board.
	public static final byte PLAYING = 5;
	public static final byte GAMEOVER = 6;
	
	
	/**
	 * Pixel layout, computed once in the constructor from the canvas size and the image sizes.
	 */
	private short canvasWidth;
	private short canvasHeight;
	private short viewStartX;
	private short viewStartY;
	private short viewWidth;
	private short viewHeight;
	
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
	
	
	private Random rand;
	
	private Font messageFont;
		
	private Image[] blockImages;
	
	//The board, not including the HUD
	private Image boardImage;
	//The top heads up display.
	private Image hudImage;

	private Image bomb9Image;
	private Image bomb25Image;
	
	private Image urlImage;
	
	private Graphics boardImageGraphics;
	
	private static final int[] BLOCK_COLORS = {0, 16711680, 65280, 255, 16710720, 16777215, 9031121, 16724991, 5381212};
		
	/**
	 * Full-canvas image that receives all drawing. The screen changes only when repaint copies it
	 * in paint.
	 */
	private Image frameBuffer;
	private Graphics frameBufferGraphics;
			
	private DwindleMidlet dwindleMidlet;
	
	//X,Y position of the player's cursor.
	private byte cursorY;
	/**
	 * cursorY counts rows up from the bottom: row 0 is the board row just above the next-row
	 * panel.
	 */
	private byte cursorX;
	
	
	/**
	 * Holds one of PAUSED, LEVEL_UP, PLAYING or GAMEOVER.
	 */
	public byte currentMode;
	
	/**
	 * Time of the last board step; showNotify resets it so time spent hidden does not count toward
	 * stepDelay.
	 */
	public long lastEventTime;
	public long lastSelectionBoxDrawTime;
	
	
	/**
	 * One pending game action from keyPressed, -1 when none; a later key before the next
	 * updateWorld call replaces it.
	 */
	public int inputBuffer ;
	
	//Should vary with the level.
	int stepDelay;
	
	/**
	 * Images must load first because the cell and HUD sizes come from them, and resetGame runs
	 * last because it draws through both Graphics objects. A missing image resource makes
	 * Image.createImage throw, which fails the constructor.
	 */
	public DwindleCanvas(DwindleMidlet midlet) throws Exception {
		dwindleGame = new Dwindle(this);
		curNumCellsX = Dwindle.BLOCKS_X;
	    curNumCellsY = Dwindle.BLOCKS_Y;
	    
	    rand = new Random();
	    
	    lastEventTime = 0;
	    lastSelectionBoxDrawTime = 0;
	    
	    inputBuffer = -1;
	    
	    this.dwindleMidlet = midlet;
	    
	    this.currentMode = PLAYING;
	    
	    bomb9Image = Image.createImage("/images/bomb9.png");
	    bomb25Image = Image.createImage("/images/bomb25.png");
	    int numBlockImages = 9;
	    hudImage = Image.createImage("/images/hud.png");
	    urlImage = Image.createImage("/images/url.png");
	    
	    blockImages = new Image[numBlockImages];
	    
	    //All block images are loaded, colour 8 included, which levels 21 and 22 deal.
	    for (byte b=0; b < numBlockImages; b++){
	    	blockImages[b] = Image.createImage("/images/" + b + ".png");	    	
	    }
	    

        messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        this.canvasWidth = (short)getWidth();
        this.canvasHeight = (short)getHeight();
        
        // A cell is one pixel larger than its block image, leaving a 1-px gap; a 10x10 image gives
        // 11x11 cells.
        cellWidth = (short)(blockImages[0].getWidth() + 1);
	    cellHeight = (short)(blockImages[0].getHeight() + 1);
	    
	    // The extra pixel matches drawBoard starting at x = 1; for example, 8 columns of 11-px
	    // cells give 89 px.
	    boardWidth = (short)(this.cellWidth * this.curNumCellsX + 1);
	    	    	    
	    // One extra cell row holds the incoming row, and 5 px hold the panel between it and the
	    // board.
	    boardHeight = (short)(this.cellHeight * (this.curNumCellsY + 1) + 5);
	    
	    hudHeight = (short)(hudImage.getHeight() + 2);
	    
	    viewStartX = 0;
	    viewWidth = this.canvasWidth;
	    hudWidth = this.canvasWidth;
	    
	    viewStartY = this.hudHeight;
	    viewHeight = (short)(this.canvasHeight - this.hudHeight);
	    
	    hudStartX = 0;
	    hudStartY = 0;
	    
	    this.cursorX = (byte)(this.curNumCellsX / 2);
	    this.cursorY = 5;
	    	    
	    //Center the board horizontally in the view.
	    this.boardStartX = (short)((this.viewWidth - this.boardWidth) / 2);	    
	    //Board starts just below the HUD.
	    this.boardStartY = (short)(this.hudHeight + 1);
	    this.boardEndX = (short)(this.boardStartX + this.boardWidth);
	    this.boardEndY = (short)(this.boardStartY + this.boardHeight);
	    	    
	    boardImage = Image.createImage(this.boardWidth, this.boardHeight);
	    boardImageGraphics = boardImage.getGraphics();	    
		    
	    //Clear the display image
	    boardImageGraphics.setColor(0,0,0);
	    boardImageGraphics.fillRect(0,0, this.boardWidth, this.boardHeight);
	    
	    //Paint the panel for the next row.
	    boardImageGraphics.setColor(255, 230, 75);	    
	    // The strip starts at boardHeight - cellHeight - 5 = curNumCellsY * cellHeight, the bottom
	    // of the board rows, and is 4 px tall; drawBoard puts the new row 5 px below that.
	    boardImageGraphics.fillRect(0, this.boardHeight - this.cellHeight - 5, this.boardWidth, 4);
	    
	    frameBuffer = Image.createImage(this.canvasWidth, this.canvasHeight);
		frameBufferGraphics = frameBuffer.getGraphics();
		frameBufferGraphics.setFont(messageFont);
				
		//Clear the display image
		frameBufferGraphics.setColor(255, 200, 40);		
		// The background, border and URL image are drawn only here; later drawing covers just the
		// board, HUD and message boxes, so these stay in place.
		frameBufferGraphics.fillRect(0,0, this.canvasWidth, this.canvasHeight);
			    	    
	    //Paint the border around the board.
	    frameBufferGraphics.setColor(200, 160, 30);
	    //The rectangle is displayed outside the target rectangle (.e x + w + 1, y + h + 1).
	    frameBufferGraphics.drawRect(boardStartX - 1, boardStartY - 1, 
	    		boardWidth + 1, boardHeight + 1);
	    
	    frameBufferGraphics.drawImage(urlImage, boardEndX + 5, boardStartY + 15, Graphics.TOP | Graphics.LEFT);

	    // resetGame draws the starting level into boardImage, and repaintAll then copies it and
	    // the HUD to the frame buffer.
	    this.resetGame();
	    repaintAll();
	}
	
	
	/**
	 * Only the PLAYING mode becomes PAUSED, so a level-up or game-over screen is left as it is.
	 */
	protected void hideNotify(){
		//Pause if appropriate
		if (currentMode == this.PLAYING) {
			this.currentMode = this.PAUSED;
			this.repaintAll();
		}
	}
	
	protected void showNotify(){
		// Restarting the step clock means the first step after the screen returns waits a full
		// stepDelay.
		this.lastEventTime = System.currentTimeMillis();
		dwindleMidlet.animator.enable();
		
	}

	public void commandAction(Command c, Displayable d) {
		
	}

	/**
	 * Synchronized like repaintAll, so the two never draw into frameBuffer at the same time. Input
	 * runs first, so a cursor move appears in the same frame.
	 */
	public synchronized void updateWorld(){
		
		if (this.isShown()){
		
			//Handle moving cursor, destroying selected blocks, and pausing the game.
			processPlayerInput(inputBuffer);
								
			// While LEVEL_UP, the board stays frozen and the message box stays on screen; after 20
			// calls the next level is set up and play resumes.
			if (currentMode == LEVEL_UP){							
				this.nextLevelShown--;
				
				//Tell the user that we're starting a new level.				
				
				if (this.nextLevelShown <= 0){			
					dwindleGame.setupNewLevel(newLevel);
					stepDelay = dwindleGame.getDelay();
					newLevel = 0;
					currentMode = this.PLAYING;
					
				}
				
				return;
			}
			
			if (currentMode != PLAYING){
				return;
			}
			
			//
			//We're in play, so handle the board.
			//
			
			
			//Redraw the board over the old selection box.
			frameBufferGraphics.drawImage(boardImage, 
					this.boardStartX, 
					this.boardStartY, 
					Graphics.TOP|Graphics.LEFT);
	
			frameBufferGraphics.setColor(255, 255, 255);
			
			//Draw the selection box at the cursor.
			frameBufferGraphics.drawRect(this.cursorX * this.cellWidth + this.boardStartX,
					this.boardStartY + (this.curNumCellsY - this.cursorY - 1) * this.cellHeight - 1, 
					this.cellWidth, this.cellHeight);
			
			long curTime = System.currentTimeMillis();
			
			//Check to see if we should allow the board to step forward.
			if (((int)(curTime - lastEventTime)) >= this.stepDelay){
				lastEventTime = curTime;
				//Make the changes to the board then redraw 
				//what has changed.
				this.dwindleGame.step();
				this.drawBoard();
				
				
			}
			
			// The HUD is redrawn every frame so the score stays current and the bonus countdown
			// advances.
			repaintHud();	
								
			repaint();
		}
		
	}

	public void resetGame() {
    	// The start level comes from the midlet, and the step delay is taken from the level that
    	// was just set up.
    	dwindleGame.setupNewLevel(this.dwindleMidlet.startLevel);
    	stepDelay = dwindleGame.getDelay();
    	
		boardImageGraphics.setColor(0,0,0);
		boardImageGraphics.drawRect(0,0, 
				this.boardWidth, this.boardHeight);
		
		//Paint the panel for the next row.
	    boardImageGraphics.setColor(255, 230, 75);	    
	    boardImageGraphics.fillRect(0, this.boardHeight - this.cellHeight - 5, this.boardWidth, 4);
	    
	    
	    drawBoard();
	    	    
		frameBufferGraphics.setFont(messageFont);
	}
	
	/**
	 * Text positions are fixed pixel offsets from hudStartX/Y. Only the bonus is placed relative
	 * to hudWidth, right-aligned 6 px in from its edge.
	 */
	public void repaintHud(){
		
		//HUD background with score, blocks left and level.
		frameBufferGraphics.drawImage(hudImage, this.hudStartX, this.hudStartY, Graphics.TOP | Graphics.LEFT);
		
		//Text color
		frameBufferGraphics.setColor(0, 0, 0);
		
		//Score
		int sx = this.hudStartX + 42;
		int sy = this.hudStartY + 5;
		frameBufferGraphics.drawString(Integer.toString(this.dwindleGame.getScore()), sx, sy, Graphics.TOP | Graphics.LEFT);
		
		
		//Blocks Left
		sx = this.hudStartX + 152;
		sy = this.hudStartY + 5;
		frameBufferGraphics.drawString(Integer.toString(this.dwindleGame.getNumActivatedNewLeftToNextLevel()), sx, sy, Graphics.TOP | Graphics.LEFT);
		
		
		//Level
		sx = this.hudStartX + 42;
		sy = this.hudStartY + 22;
		frameBufferGraphics.drawString(Integer.toString(this.dwindleGame.getLevel()), sx, sy, Graphics.TOP | Graphics.LEFT);
		
		// bonus() sets the counter to 12, so the text is drawn in the next 12 HUD repaints.
		if (this.bonusShown > 0){
			//Bonus
			sx = this.hudStartX + this.hudWidth - 6;
			sy = this.hudStartY + 22;
			frameBufferGraphics.drawString("Bonus " + this.bonus, sx, sy, Graphics.TOP | Graphics.RIGHT);
			
			this.bonusShown--;
		}
		
	
	}
	
	
	/**
	 * Full redraw, used on mode changes. The clip keeps the board inside the view below the HUD.
	 */
	public synchronized void repaintAll(){
	    	
	    //Limit drawing to the view area.
	    frameBufferGraphics.setClip(this.viewStartX, this.viewStartY,
	    		this.viewWidth, this.viewHeight);
				
	    //Draw the board
	    frameBufferGraphics.drawImage(boardImage, 
	    		this.boardStartX, 
	    		this.boardStartY, 
	    		Graphics.TOP|Graphics.LEFT);
	    
	    //Restore clip
	    frameBufferGraphics.setClip(0,0, this.canvasWidth, this.canvasHeight);
	    
	    this.repaintHud();
	    
	    if (currentMode == this.GAMEOVER){
	    	String t1 = "Game over!!!";
	    	String t2 =  "Score " + dwindleGame.getScore();
	    	
	    	// The box is sized to the first line plus 4 px padding on each side, and two text
	    	// lines tall.
	    	short bw = (short)(messageFont.stringWidth(t1) + 8);
	    	short bh = (short)(messageFont.getHeight() * 2 + 8);
	    	
	    	// The box is centred and clamped at 0; for example, a 176-px canvas with an 80-px box
	    	// gives x = 48.
	    	short x = (short)((this.canvasWidth - bw) / 2); 
	    	short y = (short)((this.canvasHeight - bh) / 2); 
	    	
	    	if (x < 0){
	    		x = 0;
	    	}	    	
	    	if (y < 0){
	    		y = 0;
	    	}
		    
		    frameBufferGraphics.setColor(255, 0, 0);
		    frameBufferGraphics.fillRect(x, y, bw, bh);
		    frameBufferGraphics.setColor(0, 0, 0);
		    // Text is centred on the canvas, which matches the box centre unless the box was
		    // clamped.
		    frameBufferGraphics.drawString(t1, canvasWidth / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
		    frameBufferGraphics.drawString(t2, canvasWidth / 2,  y + messageFont.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
		    frameBufferGraphics.drawRect(x, y, bw - 1, bh);
	    	
	    	
	    }
	    else if (currentMode == this.LEVEL_UP){
	    	
	    	String t1 = "Level Bonus: " + levelBonus;
	    	String t2 =  "Next Level: " + newLevel;
	    	
	    	short bw = (short)(messageFont.stringWidth(t1) + 8);
	    	short bh = (short)(messageFont.getHeight() * 2 + 8);
	    	
	    	short x = (short)((this.canvasWidth - bw) / 2); 
	    	short y = (short)((this.canvasHeight - bh) / 2); 
	    	
	    	if (x < 0){
	    		x = 0;
	    	}	    	
	    	if (y < 0){
	    		y = 0;
	    	}
		    
		    frameBufferGraphics.setColor(255, 255, 255);
		    frameBufferGraphics.fillRect(x, y, bw, bh);
		    
		    frameBufferGraphics.setColor(0, 0, 0);
		    frameBufferGraphics.drawString(t1, this.canvasWidth / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
		    frameBufferGraphics.drawString(t2, this.canvasWidth / 2,  y + messageFont.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);		    
		    
		    frameBufferGraphics.drawRect(x, y, bw - 1, bh);
	    	
	    	
	    }
	    else if (currentMode == this.PAUSED){
	    	String t1 = "Paused!";	    	
	    	
	    	short bw = (short)(messageFont.stringWidth(t1) + 8);
	    	short bh = (short)(messageFont.getHeight() + 8);
	    	
	    	short x = (short)((this.canvasWidth - bw) / 2); 
	    	short y = (short)((this.canvasHeight - bh) / 2); 
	    	
	    	if (x < 0){
	    		x = 0;
	    	}	    	
	    	if (y < 0){
	    		y = 0;
	    	}
		    
		    frameBufferGraphics.setColor(255, 255, 255);
		    frameBufferGraphics.fillRect(x, y, bw, bh);
		    frameBufferGraphics.setColor(0, 0, 0);
		    frameBufferGraphics.drawString(t1, canvasWidth / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
		    frameBufferGraphics.drawRect(x, y, bw - 1, bh);
	    	
	    	
	    }
	    	    	    	
	    this.repaint();
	}
	
	
	public void paint(Graphics g) {
		// Only copies the frame buffer; all real drawing happens earlier into frameBuffer.
		g.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	
	protected void keyRepeated(int keyCode) {
	    // Repeats are sent through keyPressed only when the device reports repeat events.
	    if (hasRepeatEvents())
	      keyPressed(keyCode);
	}
	
	//Get player input
	protected void keyPressed(int keyCode)
	{
		// Number keys and other keys become game actions stored in inputBuffer for updateWorld to
		// act on later. The soft keys -7 and -6 act at once instead.
		int mappedActionCode; 
		switch(keyCode)
		{
		// Keys 1 and 9 both map to GAME_B (fill new blocks now). Key 7 maps to GAME_C, which
		// processPlayerInput clears without doing anything.
		case KEY_NUM1:
			mappedActionCode = Canvas.GAME_B;
			break;
		case KEY_NUM7:
			mappedActionCode = Canvas.GAME_C;
			break;
			
		case KEY_NUM2:
			mappedActionCode = Canvas.UP;
			break;
			
		case -7:
			// The restart goes back to the splash screen through the midlet.
			DwindleMidlet.restart();
			return;
		case -6:
			//phone soft key 2
			//Pause or restart
			
			if (currentMode == PAUSED){
				this.currentMode = PLAYING;
			}
			else if (currentMode == PLAYING){
				this.currentMode = PAUSED;
			}
			
			this.repaintAll();
			
			return;
			
		case KEY_NUM4:
			mappedActionCode = Canvas.LEFT;
			break;
		case KEY_NUM6:
			mappedActionCode = Canvas.RIGHT;
			break;
			
		case KEY_NUM9:
			mappedActionCode = Canvas.GAME_B;
			break;
			
		case KEY_NUM8:
			mappedActionCode = Canvas.DOWN;
			break;
		default:
			// getGameAction returns 0 for keys with no game action, and 0 matches no case in
			// processPlayerInput.
			mappedActionCode = getGameAction(keyCode);
		}
			
	    inputBuffer = mappedActionCode;
	}
	
	/**
	 * Returns true when the action was handled in PLAYING mode. Every path clears inputBuffer, so
	 * a key acts once, and keys pressed in other modes are dropped.
	 */
	protected boolean processPlayerInput(int keycode){
		//Only allow cursor movement if appropriate.		
		if (currentMode == PLAYING){
			switch(keycode)
			{
			
			case Canvas.LEFT:
				if (this.cursorX > 0){
					this.cursorX--;
				}
				inputBuffer = -1;
				return true;
			
			case Canvas.RIGHT:
				if (this.cursorX < this.curNumCellsX - 1){
					this.cursorX++;
				}
				inputBuffer = -1;
				return true;
				
			case Canvas.UP:
				// Up raises cursorY because row 0 is the bottom row.
				if (this.cursorY < this.curNumCellsY - 1){
					this.cursorY++;
				}
				inputBuffer = -1;
				return true;
			case Canvas.DOWN:
				if (this.cursorY > 0){
					this.cursorY--;
				}
				inputBuffer = -1;
				return true;
				
			case Canvas.FIRE:
			case Canvas.GAME_A:
				//Bomb blocks at cursor position.
				if (this.dwindleGame.action(this.cursorX, this.cursorY)){
					//If blocks were bombed, then it is likely blocks were dropped.
					//But do not scan board unless blocks were bombed.
					this.dwindleGame.cleanupDropped();
					//Anything cascading should be updated on this draw.
					this.drawBoard();
				}
				
				inputBuffer = -1;
				return true;
				
				case Canvas.GAME_B:
					// The incoming row is added to the board at once instead of waiting for the
					// next step.
					this.dwindleGame.fillNewBlocksNow();					
					inputBuffer = -1;
					return true;
							
				case Canvas.GAME_C:
					inputBuffer = -1;
					return true;
									
			}//end switch
		}
		
		inputBuffer = -1;
		return false;
	}//end process events
	
	/**
	 * Every cell is redrawn each call. The new row goes at y = curNumCellsY * cellHeight + 5, and
	 * each column is drawn from currentblocks[i][0] upward, one cellHeight higher each time, so
	 * that cell sits at y = (curNumCellsY - 1) * cellHeight. If an exception occurs, it is printed
	 * and the rest of the board is skipped.
	 */
	void drawBoard(){	
		
		try
		{
	    	byte[][] currentblocks = dwindleGame.getBlocks();	    			    	
	        byte[] newblocks = dwindleGame.getNewBlocks();
	            
	    	int xPos = 1;
	    	int yPos = 0;
	    	byte color = 0;
	    	
    		//Add the new row, draw it below the board with a cursor line between it.
    		for (int i=0; i < curNumCellsX; i++){        		
        		color = newblocks[i];
        			
        		//Draw the block        		
        		yPos = curNumCellsY * this.cellHeight;
        		//Draw the new row's cells with the next row box between them and the board.
        		boardImageGraphics.drawImage(getBlockImage(color), xPos, yPos + 5, 
	    				Graphics.TOP|Graphics.LEFT);
        		        		        		
	        	//Then draw existing cells of this column, bottom to top.        	
	        	for (int j=0; j < curNumCellsY; j++){        		
	        		color = currentblocks[i][j];
	        
            		//Draw the block        		
            		yPos = yPos - this.cellHeight;		    	
            		boardImageGraphics.drawImage(getBlockImage(color), xPos, yPos, 
	        				Graphics.TOP|Graphics.LEFT);
	        	}
	        	
	        	xPos = xPos + this.cellWidth;
	        	
	       }	        
	    }
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * BOMB9 and BOMB25 select the bomb images; any other value is used directly as an index into
	 * blockImages.
	 */
	Image getBlockImage(byte blockType){
		
		//Bomb block types
		if (blockType == Dwindle.BOMB9){
			return bomb9Image;
		}
		else if (blockType == Dwindle.BOMB25){
			return bomb25Image;
		}
		else {
			return blockImages[blockType];
		}
		
		
	}

    /**
     * This callback is empty; it draws nothing.
     */
    public void activateNewBlocks(int level) {
    }

    public void gameOver() {
    	// The animator is disabled first. The mode is set before repaintAll so the game-over box
    	// with the final score is drawn, and then the score and level go to highScore.
    	dwindleMidlet.animator.disable();
    	this.currentMode = this.GAMEOVER;
		
    	this.repaintAll();
    	dwindleMidlet.highScore.processNewScore(dwindleGame.getScore(), dwindleGame.getLevel(), this);
    	
    	lastEventTime = System.currentTimeMillis();
    }
    
	public void levelCompleted(int newLevel, int bonus) {
		this.levelBonus = bonus;
		this.nextLevelShown = 20;
		// The next level is one above the argument, so levelCompleted(3, 500) shows "Next Level:
		// 4" and starts level 4 after 20 updateWorld calls.
		this.newLevel = newLevel + 1;
		this.currentMode = LEVEL_UP;
		this.repaintAll();		
	}


	public void bonus(int bonus) {
		this.bonus = bonus;
		this.bonusShown = 12;		
	}
}
