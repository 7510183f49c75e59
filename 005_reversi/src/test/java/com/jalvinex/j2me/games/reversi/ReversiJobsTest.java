/*
 * Drives the Reversi MIDlet end to end through one emulator instance shared by the whole class,
 * calling the canvases' handlers directly. The assertions read the game straight after each key or
 * tap, so the player's move and the computer's reply both finish inside that call. Tests run in
 * name order, and state carries over: the level chosen in r2 is still set when r3 and r4 start
 * games. r5 quits the MIDlet, so it must come last.
 */
package com.jalvinex.j2me.games.reversi;

import static com.jalvinex.j2me.testing.Emulator.command;
import static com.jalvinex.j2me.testing.Emulator.commandLabels;
import static com.jalvinex.j2me.testing.Emulator.formText;
import static com.jalvinex.j2me.testing.Emulator.pauseAndResume;
import static com.jalvinex.j2me.testing.Emulator.quit;
import static com.jalvinex.j2me.testing.Emulator.waitFor;
import static com.jalvinex.j2me.testing.Emulator.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jalvinex.j2me.testing.Emulator;

/** Jobs R1-R5, played through ReversiMidlet as MicroEmulator starts it; quit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReversiJobsTest {

    static ReversiMidlet midlet;

    @BeforeClass
    public static void startMidlet() {
        midlet = Emulator.start(ReversiMidlet.class);
    }

    /**
     * Leaving the current screen first keeps the wait from passing on a canvas that an earlier
     * test left showing.
     */
    static MenuCanvas menu() {
        ReversiMidlet.showMenu();
        return waitFor(midlet, MenuCanvas.class);
    }

    static GameCanvas startGame() {
        MenuCanvas menu = menu();
        menu.commandAction(menu.startCommand, menu);
        return waitFor(midlet, GameCanvas.class);
    }

    static void press(GameCanvas game, int gameAction) {
        // The game action is mapped to the device's key code. No wait follows, unlike Minefield's
        // key helper.
        game.keyPressed(game.getKeyCode(gameAction));
    }

    @Test
    public void r1StartShowsTheMenuWithItsCommands() {
        MenuCanvas menu = waitFor(midlet, MenuCanvas.class);
        // The labels are compared in order.
        assertEquals(Arrays.asList("Start Game", "Start Level", "Help", "About", "Quit"), commandLabels(menu));
    }

    @Test
    public void r2StartLevelSelectsTheWeightTables() {
        MenuCanvas menu = menu();
        menu.commandAction(menu.startLevelCommand, menu);
        List levels = waitFor(midlet, List.class);
        // The list opens on its second entry, Lvl 2.
        assertEquals("Lvl 2", levels.getString(levels.getSelectedIndex()));
        levels.setSelectedIndex(2, true);
        // The menu listens to the list; choosing a level returns to the menu and starts no game.
        menu.commandAction(List.SELECT_COMMAND, levels);
        waitForScreen(midlet, menu);
        menu.commandAction(menu.startCommand, menu);
        GameLogic logic = waitFor(midlet, GameCanvas.class).game;
        // Index 2 of the list is weight set 2.
        assertEquals(2, logic.weightSet);
        // Lvl 3 weighs the third cell of the edge 251, where Lvl 2 weighs it 16.
        assertEquals(251, logic.weights[1][3]);
    }

    @Test
    public void r3CursorStepsThroughLegalCellsAndTheComputerAnswers() throws Exception {
        // The level chosen in r2 is still in force here.
        GameCanvas game = startGame();
        GameLogic logic = game.game;
        // Black's four opening moves, in the cursor's column-major order: (3,5) (4,6) (5,3) (6,4).
        assertTrue(logic.isValidMove(GameLogic.BLACK, 3, 5));
        // The cursor starts on (3,5). Right and down step to the next legal cell, left and up to
        // the one before: right to (4,6), down to (5,3), left back to (4,6), up to (3,5), right to
        // (4,6).
        press(game, Canvas.RIGHT);
        press(game, Canvas.DOWN);
        press(game, Canvas.LEFT);
        press(game, Canvas.UP);
        press(game, Canvas.RIGHT);
        press(game, Canvas.FIRE);
        // Black took (4,6), flipping (4,5); White answered; Black moves again.
        assertEquals(GameLogic.BLACK, game.turn);
        // The four opening pieces plus one placed by each side make 6; flips do not change the
        // total.
        assertEquals(6, logic.countPieces(GameLogic.BLACK) + logic.countPieces(GameLogic.WHITE));
        assertEquals(GameLogic.BLACK, logic.board[4][6]);

        // A tap on a legal cell plays it; the board sits centred beside the 30-pixel panel.
        int boardX = (game.getWidth() - (97 + 30 + 5)) / 2;
        int boardY = (game.getHeight() - 97) / 2;
        int x = 0, y = 0;
        // The first legal cell is found column by column. x stays 0 until one is found, since
        // cells start at 1, and that ends both loops.
        for (int c = 1; c < 9 && x == 0; c++)
            for (int r = 1; r < 9 && x == 0; r++)
                if (logic.isValidMove(GameLogic.BLACK, c, r)) {
                    x = c;
                    y = r;
                }
        // Cells are 12 pixels wide from column 1, and the +6 aims at a cell's centre.
        game.pointerPressed(boardX + (x - 1) * 12 + 6, boardY + (y - 1) * 12 + 6);
        assertEquals(GameLogic.BLACK, logic.board[x][y]);
        // Two more pieces, one for each side's move, bring the total to 8.
        assertEquals(8, logic.countPieces(GameLogic.BLACK) + logic.countPieces(GameLogic.WHITE));

        // A pause and resume, as for a call, keeps the game on screen.
        pauseAndResume(midlet);
        assertSame(game, Emulator.current(midlet));
    }

    @Test
    public void r4GameEndShowsTheWinnerAndRestarts() {
        GameCanvas game = startGame();
        // Each round steps the cursor and plays, capped at 64 rounds, one per cell, so a stuck
        // game cannot loop for ever.
        for (int moves = 0; game.state == GameCanvas.STATE_PLAYING && moves < 64; moves++) {
            press(game, Canvas.RIGHT);
            press(game, Canvas.FIRE);
        }
        assertEquals(GameCanvas.STATE_OVER, game.state);
        assertEquals(game.game.countPieces(GameLogic.WHITE), game.whiteCount);
        assertEquals(game.game.countPieces(GameLogic.BLACK), game.blackCount);
        // No one is to move once the game is over.
        assertEquals(0, game.game.getCurrentPlayer());

        game.commandAction(command(game, "Restart"), game);
        assertEquals(GameCanvas.STATE_PLAYING, game.state);
        assertEquals(4, game.game.countPieces(GameLogic.BLACK) + game.game.countPieces(GameLogic.WHITE));
        // Restart is offered only while a game is over, so it goes away once play starts again.
        assertFalse(commandLabels(game).contains("Restart"));
        game.commandAction(command(game, "Menu"), game);
        waitFor(midlet, MenuCanvas.class);
    }

    @Test
    public void r5HelpAboutAndQuit() {
        MenuCanvas menu = menu();
        assertTrue(formText(midlet, menu, menu.helpCommand).startsWith("Reversi is"));
        assertTrue(formText(midlet, menu, menu.aboutCommand).startsWith("Reversi version 1.0.0 "));
        // Quitting ends the MIDlet, so this test must run last.
        quit(midlet, menu, menu.quitCommand);
    }
}
