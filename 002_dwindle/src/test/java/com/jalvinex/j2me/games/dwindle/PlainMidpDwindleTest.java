/*
 * Runs the plain MIDP build's canvas through the same DwindlePlay helpers, with Pause, Resume and
 * Menu commands doing the work of the other build's soft keys. Tests run in name order, each
 * starting a new game, and none quits the midlet. The pixel test reads the cell height from the
 * canvas instead of assuming one.
 */
package com.jalvinex.j2me.games.dwindle;

import static com.jalvinex.j2me.games.dwindle.DwindlePlay.emptyBoard;
import static com.jalvinex.j2me.games.dwindle.DwindlePlay.key;
import static com.jalvinex.j2me.testing.Emulator.command;
import static com.jalvinex.j2me.testing.Emulator.commandLabels;
import static com.jalvinex.j2me.testing.Emulator.field;
import static com.jalvinex.j2me.testing.Emulator.waitFor;
import static com.jalvinex.j2me.testing.Emulator.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jalvinex.j2me.testing.Emulator;

/** Jobs D3-D7 of the plain MIDP build, through DwindleMidlet with this build's DwindleCanvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlainMidpDwindleTest {

    static DwindleMidlet midlet;

    @BeforeClass
    public static void startMidlet() {
        midlet = Emulator.start(DwindleMidlet.class);
    }

    static DwindleCanvas startGame() {
        return DwindlePlay.startGame(midlet);
    }

    @Test
    public void d03to04TheBoardStepsAndFireRemovesAGroup() {
        DwindleCanvas game = startGame();
        // A running game offers just these two commands, in this order.
        assertEquals(Arrays.asList("Pause", "Menu"), commandLabels(game));
        // Waiting for a dealt block shows that steps run before emptyBoard stops them.
        waitUntil("a new block is dealt", () -> game.dwindleGame.numNewBlocks > 0);
        byte[][] blocks = emptyBoard(game);
        blocks[6][0] = blocks[6][1] = blocks[6][2] = 3;
        // 8 and DOWN each move the cursor down a row; three such moves take it from a new game's
        // starting cell onto row 2 of column 6, the top of the three 3s.
        key(game, Canvas.KEY_NUM8);
        key(game, game.getKeyCode(Canvas.DOWN));
        key(game, Canvas.KEY_NUM8);
        key(game, game.getKeyCode(Canvas.FIRE));
        assertEquals(3, game.dwindleGame.getScore());
        // No other column holds blocks, so column 6 stays empty once the group is gone.
        assertEquals(Dwindle.EMPTY, game.dwindleGame.blocks[6][0]);
    }

    @Test
    public void d06PauseAndResumeCommandsGameAAndHidingPause() {
        DwindleCanvas game = startGame();
        // Pause and Resume swap places on the canvas, so each is looked up by label after the
        // other has been chosen.
        game.commandAction(command(game, "Pause"), game);
        assertEquals(DwindleCanvas.PAUSED, game.currentMode);
        game.commandAction(command(game, "Resume"), game);
        assertEquals(DwindleCanvas.PLAYING, game.currentMode);
        assertTrue(commandLabels(game).contains("Pause"));

        game.commandAction(command(game, "Pause"), game);
        // Writing GAME_A into the input buffer acts as that key; the canvas's tick reads it and
        // resumes.
        game.inputBuffer = Canvas.GAME_A;
        waitUntil("GAME_A resumes", () -> game.currentMode == DwindleCanvas.PLAYING);

        // Hiding the canvas pauses it and puts Resume back among the commands.
        Display.getDisplay(midlet).setCurrent(new Form("elsewhere"));
        waitUntil("hiding pauses", () -> game.currentMode == DwindleCanvas.PAUSED);
        assertTrue(commandLabels(game).contains("Resume"));
    }

    @Test
    public void d07MenuGoesBackToTheSplash() {
        DwindleCanvas game = startGame();
        // Menu does here what the right soft key does in the other build: it returns to the
        // splash.
        game.commandAction(command(game, "Menu"), game);
        waitFor(midlet, Splash.class);
    }

    @Test
    public void d05ALevel21BoardIsDrawnInItsEightColours() {
        DwindleCanvas game = startGame();
        game.dwindleGame.setupNewLevel(21);
        emptyBoard(game)[0][0] = 8;
        game.drawBoard();
        Image board = field(game, "boardImage");
        // cellHeight is a short field read through Emulator.field, so the pixel's row follows
        // whatever height the canvas uses.
        short cellHeight = field(game, "cellHeight");
        int[] pixel = new int[1];
        // Column 0's bottom cell, inside the outline that frames each block's face.
        board.getRGB(pixel, 0, 1, 3, (Dwindle.BLOCKS_Y - 1) * cellHeight + 2, 1, 1);
        assertEquals(0x521c5c, pixel[0] & 0xffffff);
    }
}
