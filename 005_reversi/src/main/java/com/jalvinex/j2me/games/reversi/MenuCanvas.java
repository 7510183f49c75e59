/*
 * Main menu: a splash image drawn once into an off-screen buffer, plus commands that start a game,
 * pick the computer's level, show help or about text, or quit. One listener handles its own
 * commands and those of the level list and the text forms, so every secondary screen returns here.
 */
package com.jalvinex.j2me.games.reversi;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/** Shows the main menu. */
public class MenuCanvas extends Canvas implements CommandListener
{
	short screenHeight;
	short screenWidth;

	// Define the menu commands
	public Command
		startCommand = new Command("Start Game",Command.SCREEN,1),
		startLevelCommand = new Command("Start Level",Command.SCREEN,2),
		helpCommand = new Command("Help",Command.SCREEN,4),
		aboutCommand = new Command("About",Command.SCREEN,5),
		quitCommand = new Command("Quit",Command.STOP,9);

	private Command
		backCommand = new Command("Back", Command.BACK, 1);

	ReversiMidlet midlet;
	Image splashImage, buffer;
	Graphics bufferGraphics;
	List levelList;

	public MenuCanvas(ReversiMidlet midlet)
	{
		super();
		String[] levelNames={"Lvl 1","Lvl 2","Lvl 3"};
		levelList=new List("Opponent dificulty", List.IMPLICIT, levelNames, null);
		this.midlet = midlet;

		try
		{
			// Get width and height for the canvas, not the screen
			screenHeight = (short) getHeight();
			screenWidth = (short) getWidth();

			// Load sprites
			splashImage = Image.createImage("/images/splash.png");

			// Sized to the canvas so paint can copy it whole.
			buffer=Image.createImage(screenWidth,screenHeight);
			bufferGraphics=buffer.getGraphics();

			// Set command listener
			setCommandListener(this);

			// Add menu commands
			addCommand(startCommand);
			addCommand(startLevelCommand);
			addCommand(helpCommand);
			addCommand(aboutCommand);
			addCommand(quitCommand);

			drawSplash();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Menu command events
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == startCommand)
		{
			midlet.startGame();
		}
		else if (command == startLevelCommand)
		{
			// Preselects the current level. The list index and midlet.level share the range 0 to
			// 2, which GameLogic uses as its weight set index.
			levelList.setSelectedIndex(midlet.level,true);
			// Choosing an entry in this implicit list fires List.SELECT_COMMAND back to
			// commandAction.
			levelList.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(levelList);
		}
		else if (command == List.SELECT_COMMAND)
		{
			// The chosen index becomes the level that newGame reads when a game starts.
			midlet.level=levelList.getSelectedIndex();
			Display.getDisplay(midlet).setCurrent(this);
		}
		else if (command == quitCommand)
		{
			ReversiMidlet.quit();
		}
		else if (command == helpCommand)
		{
			Form helpForm = new Form("Help");
			helpForm.append("Reversi is a classic board game similar to Othello where you have to flip the opponents color to you own.");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(helpForm);
		}
		else if (command == aboutCommand)
		{
			Form aboutForm = new Form("About");
			// The version comes from the MIDlet-Version property read in startApp.
			aboutForm.append("Reversi version "+ReversiMidlet.version+" by Alex Morgan, Example Studio 2002.");

			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(aboutForm);
		}
		else if (command == backCommand)
		{
			// Back from help or about returns to this menu.
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	public void drawSplash()
	{
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

		// The splash is centred on a white background.
		bufferGraphics.drawImage(splashImage,screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
		repaint();
	}

	public void paint(Graphics g)
	{
		g.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT);
	}
}
