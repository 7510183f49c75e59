/*
 * Main menu screen. It paints a splash image once into a white off-screen buffer, and paint only
 * copies that buffer to the screen. One commandAction handles commands from the menu itself, the
 * size list and the help and about forms. Choosing a size writes midlet.boardSize, which the next
 * GameCanvas reads. Start and exit hand control back to FlipEmMidlet.
 */
package com.jalvinex.j2me.games.flipem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuCanvas extends Canvas implements CommandListener {

	Image splashImage;
	FlipEmMidlet midlet;
	short screenHeight, screenWidth;
	public Command startCommand		= new Command("\u5f00\u59cb\u6e38\u620f", Command.SCREEN, 1);
	public Command sizeCommand		= new Command("\u68cb\u76d8\u5927\u5c0f", Command.SCREEN, 2);
	public Command helpCommand		= new Command("\u5e2e\u52a9",	Command.SCREEN, 4);
	public Command aboutCommand	= new Command("\u5173\u4e8e",	Command.SCREEN, 5);
	public Command exitCommand		= new Command("\u9000\u51fa",		Command.EXIT, 9);

	private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
	Image buffer;
	Graphics bufferGraphics;
	List sizeList;

	public MenuCanvas(FlipEmMidlet midlet) {
		this.midlet = midlet;
		// Labels come from FlipEmMidlet.sizeLabels, so list index i stands for a board of i + 3
		// cells per side: index 0 is 3x3 and index 5 is 8x8.
		sizeList = new List("\u96be\u5ea6\u7ea7\u522b", List.IMPLICIT, FlipEmMidlet.sizeLabels, null);
		try {
			this.screenHeight = (short)this.getHeight();
			this.screenWidth = (short)this.getWidth();

			splashImage = Image.createImage("/images/splash.png");
			
			// The buffer matches the canvas size; paint shows whatever drawSplash last put here.
			buffer = Image.createImage(this.screenWidth, this.screenHeight);
			bufferGraphics = buffer.getGraphics();

			// The canvas is its own listener, as are the size list and the forms, so every back or
			// select action returns to this same commandAction.
			this.setCommandListener(this);
			this.addCommand(startCommand);
			this.addCommand(sizeCommand);
			this.addCommand(helpCommand);
			this.addCommand(aboutCommand);
			this.addCommand(exitCommand);

			drawSplash();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == startCommand) {
			midlet.startGame();			
		} else if (c == exitCommand) {
			FlipEmMidlet.quit(); 
		} else if (c == sizeCommand) {
			// Turns boardSize into a list index: a board size of 5 gives index 2, the third label.
			// The index is valid only while boardSize stays within 3..8.
			int index = midlet.boardSize - 3;
			sizeList.setSelectedIndex(index, true);
			sizeList.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(sizeList);
		} else if (c == List.SELECT_COMMAND) {
			midlet.boardSize = sizeList.getSelectedIndex() + 3;
			Display.getDisplay(midlet).setCurrent(this);
		} else if (c == helpCommand) {
			Form f = new Form("\u5e2e\u52a9");
			f.append("\u8003\u9a8c\u4f60\u7684\u667a\u6167\u7684\u68cb\u7c7b\u6e38\u620f.\u4f60"
					+ "\u8981\u7528\u5c3d\u53ef\u80fd\u5c11\u7684\u79fb\u52a8\u7ffb\u5f00\u6240"
					+ "\u6709\u7684\u9ed1\u68cb.\u591a\u6b3e\u89c4\u683c\u7684\u68cb\u76d8\u4f9b"
					+ "\u9009\u62e9,\u5728\u6700\u5927\u89c4\u683c\u7684\u68cb\u76d8\u4e0a\u4f60"
					+ "\u624d\u53ef\u4f53\u4f1a\u5230\u771f\u6b63\u7684\u667a\u6167\u6311\u6218.");
			f.addCommand(backCommand);
			f.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(f);
		} else if (c == aboutCommand) {
			Form f = new Form("\u5173\u4e8e");
			f.append("FlipEm\uff08\u9ed1\u767d\u68cb\uff09\u7248\u672c "
					+ FlipEmMidlet.appVersion + "  "
					+ "examplegroup\u6c49\u5316");
			f.addCommand(backCommand);
			f.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(f);
		} else if (c == backCommand) {
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	/**
	 * Fills the whole buffer white, centres the splash image on it, then requests a repaint that
	 * copies the buffer to the screen.
	 */
	public void drawSplash() {
		bufferGraphics.setColor(255,255,255); // White;
		bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		bufferGraphics.drawImage(splashImage, this.screenWidth/2, this.screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
		repaint();
	}

    public void paint(Graphics g) {
    	g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
