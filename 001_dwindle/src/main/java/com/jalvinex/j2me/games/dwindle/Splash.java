/*
 * Shows the splash picture from an offscreen buffer and offers the main menu commands, handling
 * the screens they open: the start level list, help and about forms, high scores, and quit. The
 * constructor starts a SplashAnimator on a Timer. paint() with no arguments renders the frame for
 * the current status into a buffer and requests a repaint, and paint(Graphics) copies that buffer
 * to the screen. Start Game only switches status to FADING, after which frames show the splash
 * through a clip rectangle inset by the fading offsets.
 */
package com.jalvinex.j2me.games.dwindle;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Canvas for the splash screen.
 *
 */
public class Splash extends Canvas implements CommandListener
{
	public static final byte SPLASH2 = 0x01;
	public static final byte FADING = 0x02;

	/**
	 * SPLASH2 until Start Game is chosen, then FADING; it picks which buffer paint() fills and
	 * paint(Graphics) draws.
	 */
	byte status;

	short canvasHeight, canvasWidth;

	public Command startGameCommand, startLevelCommand, highScoreCommand, helpCommand, aboutCommand, quitCommand;
	private Command backCommand;

	DwindleMidlet dwindleMidlet;
	SplashAnimator splashAnimator;
	Timer timer;

	Image splashImage;
	Image splashBuffer;
	Graphics splashBufferGraphics;
	Image fadingBuffer;
	Graphics fadingBufferGraphics;

	// Animators
	short fadingOffsetX = 0;
	/**
	 * Insets of the fading clip from each edge. At width 176 and height 208, offsets 10 and 12
	 * give a clip of 10,12,156,184, and once either offset reaches half the size only white is
	 * drawn.
	 */
	short fadingOffsetY = 0;

	List difficultyList;

	public Splash(DwindleMidlet dwindleMidlet, byte state)
	{
		startGameCommand = new Command("Start Game", Command.SCREEN, 1);
		startLevelCommand = new Command("Start Level", Command.SCREEN, 2);
		highScoreCommand = new Command("High Scores", Command.SCREEN, 3);
		helpCommand = new Command("Help", Command.SCREEN, 4);
		aboutCommand = new Command("About", Command.SCREEN, 5);
		quitCommand = new Command("Quit", Command.STOP, 9);
		backCommand = new Command("Back", Command.BACK, 1);

		String[] startLevels = {"1","2","3","4","5","6","7","8","9","10"};
		difficultyList =new List("Start Level", List.IMPLICIT, startLevels, null);

		this.dwindleMidlet = dwindleMidlet;
		this.status = SPLASH2;
		try
		{
			canvasHeight = (short) getHeight();
			canvasWidth = (short) getWidth();

			splashImage = Image.createImage("/images/splash.png");
			splashBuffer = Image.createImage(canvasWidth, canvasHeight);
			splashBufferGraphics = splashBuffer.getGraphics();
			fadingBuffer = Image.createImage(canvasWidth, canvasHeight);
			fadingBufferGraphics = fadingBuffer.getGraphics();

			timer = new java.util.Timer();
			splashAnimator = new SplashAnimator(this);
			timer.schedule(splashAnimator, 50, 50); // start after 50ms and repeat every 50ms

			this.setCommandListener(this);

			addCommand(startGameCommand);
			addCommand(startLevelCommand);
			addCommand(highScoreCommand);
			addCommand(helpCommand);
			addCommand(aboutCommand);
			addCommand(quitCommand);

			// show splash screen immediately
			paint();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void commandAction(Command command, Displayable d)
	{
		if (command == startGameCommand)
		{
			// Only the status changes here; the next paint() call renders the fading frame instead
			// of the splash.
			status = FADING;
		}
		else if(command == startLevelCommand)
		{
			// List indexes start at 0 and levels at 1, so start level 3 selects index 2.
			difficultyList.setSelectedIndex(dwindleMidlet.startLevel-1, true);
			difficultyList.setCommandListener(this);
			Display.getDisplay(dwindleMidlet).setCurrent(difficultyList);
		}
		else if (command == List.SELECT_COMMAND)
		{
			// SELECT_COMMAND is what the IMPLICIT list sends when an item is chosen; the choice is
			// stored and the splash comes back.
			dwindleMidlet.startLevel = difficultyList.getSelectedIndex()+1;
			Display.getDisplay(dwindleMidlet).setCurrent(this);
		}
		else if (command == quitCommand)
		{
			// The timer is cancelled first, so the animator task stops before the application
			// quits.
			timer.cancel();
			DwindleMidlet.quit();
		}
		else if(command == highScoreCommand)
		{
			dwindleMidlet.highScore.displayHighScore(this);
		}
		else if (command == helpCommand)
		{
			Form helpForm = new Form("Help");
			helpForm.append("Dwindle is similar to an upside-down tetris. New blocks are inserted from the bottom row. To remove blocks, click on any block that has two or more adjacent block of the same color. Level bonus is higher the lower the stack of blocks. Extra bonus is awarded for removing 10 or more blocks at the same time. Number 9 can be used to get a full new row.");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			Display.getDisplay(dwindleMidlet).setCurrent(helpForm);
		}
		else if (command == aboutCommand)
		{
			Form aboutForm = new Form("About");
			aboutForm.append("Dwindle! Version "+DwindleMidlet.VERSION+
          " by Lars Berg, Sample Games 2002.");
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);
			Display.getDisplay(dwindleMidlet).setCurrent(aboutForm);
		}
		else if (command == backCommand)
		{
			// Back is shared by the help and about forms.
			Display.getDisplay(dwindleMidlet).setCurrent(this);
		}
	}

	public void paint()
	{
		switch (status)
		{
			case SPLASH2:
				// clear
				splashBufferGraphics.setColor(0xFFFFFF);
				splashBufferGraphics.fillRect(0,0,canvasWidth,canvasHeight);
				// draw the splash image centered
				splashBufferGraphics.drawImage(splashImage, canvasWidth/2, canvasHeight/2, Graphics.VCENTER|Graphics.HCENTER);
				break;

			case FADING:
				fadingBufferGraphics.setColor(0xFFFFFF);
				fadingBufferGraphics.fillRect(0,0,canvasWidth,canvasHeight);
				// create the fading effect
				if (fadingOffsetX < canvasWidth/2 && fadingOffsetY < canvasHeight/2)
				{
					fadingBufferGraphics.setClip(fadingOffsetX,fadingOffsetY,
							canvasWidth-(fadingOffsetX*2),canvasHeight-(fadingOffsetY*2));
					fadingBufferGraphics.drawImage(splashBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
				}
				break;
		}
		repaint();
	}

	public void paint(Graphics g)
	{
		switch (status)
		{
			case FADING:
				g.drawImage(fadingBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
				break;

			case SPLASH2:
			default:
				// Any other status falls back to the splash buffer.
				g.drawImage(splashBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
				break;
		}
	}
}
