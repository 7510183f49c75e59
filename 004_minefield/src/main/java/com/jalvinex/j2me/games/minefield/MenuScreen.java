/*
 * Shows the start screen: a logo or splash image drawn into an off-screen buffer, plus the command
 * menu for a new game, difficulty, high scores, help, about and quit. Commands run on the UI side
 * and change state. A timer task reads state every 50 ms, times the logo or steps the wipe, and
 * calls refresh, which redraws the buffer that paint copies to the screen. When the wipe has
 * shrunk the splash to nothing, the task cancels its timer and calls the midlet's startGame.
 */
package com.jalvinex.j2me.games.minefield;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Canvas used for the splash screen of logo screen. Delegates to the MIDlet
 * for menu and application item selection.
 *
 */
public class MenuScreen extends Canvas implements CommandListener {
	/**
	 * The timer task acts only on the logo and wipe states, so the splash state stays until a
	 * command changes it.
	 */
	public static final byte
	STATE_LOGO = 1,
	STATE_SPLASH = 2,
	STATE_WIPE = 3;
	
	public Command startCommand = new Command("Start Game", Command.SCREEN, 1),
		difficultyCommand = new Command("Difficulty Level", Command.SCREEN, 2),
		highScoresCommand = new Command("High Scores", Command.SCREEN, 3),
		helpCommand = new Command("Help", Command.SCREEN, 4),
		aboutCommand = new Command("About", Command.SCREEN, 5),
		quitCommand = new Command("Quit", Command.STOP, 9);
	
	private Command backCommand = new Command("Back", Command.BACK, 1);
	
	MinefieldMidlet midlet;
	/**
	 * Written by commandAction and read by the timer task and refresh; setting it to STATE_WIPE is
	 * how both ways of starting a game begin the transition.
	 */
	byte state;
	short width;
	short height;
	/**
	 * Inset of the wipe's clip rectangle from each edge, grown by one fifteenth of the screen size
	 * per tick.
	 */
	short offsetX = 0;
	short offsetY = 0;
	
	Image logoImage, splashImage;
	
	Image buffer;
	Graphics bufferGraphics;
	
	TransitionTask transition;
	Timer timer;
	
	/**
	 * An implicit list, so picking an entry reports List.SELECT_COMMAND to this listener.
	 */
	List difficultyList = new List("Difficulty Level", Choice.IMPLICIT, MinefieldMidlet.difficultyNames, null);
	
	public MenuScreen(MinefieldMidlet m, byte startState) {
		midlet = m;
		state = startState;
		
		try
		{
		height = (short)getHeight();
		width = (short)getWidth();
		
		logoImage = Image.createImage("/images/logo.png");
		splashImage = Image.createImage("/images/splash.png");
		
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
		
		// Set commands
		setCommandListener(this);
		addCommand(startCommand);
		addCommand(difficultyCommand);
		addCommand(highScoresCommand);
		addCommand(helpCommand);
		addCommand(aboutCommand);
		addCommand(quitCommand);
		
		// Create timertask
		timer = new Timer();
		// The first run comes after 50 ms and then every 50 ms, the same step that TransitionTask
		// adds to elapsed.
		timer.schedule(new TransitionTask(), 50, 50);
		
		refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == startCommand) {
			state = STATE_WIPE;
		} else if (command == difficultyCommand) {
			// Preselects the stored level so the list opens on the current choice.
			difficultyList.setSelectedIndex(midlet.difficulty, true);
			difficultyList.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(difficultyList);
		} else if (command == List.SELECT_COMMAND) {
			// Choosing a level both stores it and starts the wipe, so the game begins at once at
			// that level.
			midlet.difficulty = difficultyList.getSelectedIndex();
			Display.getDisplay(midlet).setCurrent(this);
			state = STATE_WIPE;
		} else if (command == quitCommand) {
			timer.cancel();
			MinefieldMidlet.exitApp();
		} else if (command == highScoresCommand) {
			midlet.highScores.showHighScores(this);
		} else if (command == helpCommand) {
			Form help = new Form("Help");
			help.append("Try to uncover the location of all the mines as fast as possible without setting one off. Use the arrow keys to move the pointer and the left function key to uncover the square. Use the number 9 key to flag squares and 7 to clear all close to flag.");
			help.addCommand(backCommand);
			help.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(help);
		} else if (command == aboutCommand) {
			Form about = new Form("About");
			about.append("Minefield version " + MinefieldMidlet.version + " by Sam Sample, Example Games AB 2002.");
			about.addCommand(backCommand);
			about.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(about);
		} else if (command == backCommand) {
			Display.getDisplay(midlet).setCurrent(this);
		}
	}
	
	public void refresh() {
		switch (state) {
			case STATE_LOGO:
				bufferGraphics.setColor(255, 255, 255);
				bufferGraphics.fillRect(0, 0, width, height);
				bufferGraphics.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case STATE_SPLASH:
				bufferGraphics.setColor(255,255,255);
				bufferGraphics.fillRect(0, 0, width, height);
				bufferGraphics.drawImage(splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case STATE_WIPE:
				bufferGraphics.setColor(255, 255, 255);
				bufferGraphics.fillRect(0, 0, width, height);
				// Draws the splash only inside a rectangle inset by the offsets, so each tick
				// shows a smaller centred piece; once an inset reaches half the screen only white
				// remains.
				if (offsetX < width / 2 && offsetY < height / 2) {
					bufferGraphics.setClip(offsetX, offsetY, width - offsetX * 2, height - offsetY * 2);
					bufferGraphics.drawImage(splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
		}
		repaint();
	}
	
	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Handle state transitions.
	 */
	class TransitionTask extends TimerTask {
		int elapsed = 0;
		
		public void run() {
			elapsed += 50;
			
			switch (state) {
				case STATE_LOGO:
					// elapsed grows by 50 per run, so it first passes 1500 on the 31st run, at
					// 1550, and the splash then replaces the logo.
					if (elapsed > 1500) {
						state = STATE_SPLASH;
						refresh();
					} else {
						refresh();
					}
					break;
				case STATE_WIPE:
					// Example: width 120 gives a step of 8, so offsetX goes 0, 8, ... 64 over
					// eight ticks, and the ninth tick, seeing 64 >= 60, starts the game. The timer
					// is cancelled first so this task does not run again.
					if (offsetX >= width / 2) {
						timer.cancel();
						midlet.startGame();
					} else {
						offsetX += width / 15;
						offsetY += height / 15;
						refresh();
					}
					break;
			}
		}
	}
}
