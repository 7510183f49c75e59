/*
 * Drives the game through its screens in one emulator session, using commands, key codes and a
 * pointer tap as a phone would deliver them. menu() returns to the menu through the midlet's
 * static showMenu. startGame sets the board size on the midlet before choosing Start, so each game
 * test begins on a fresh board. Tests run in name order, so f5, which exits, comes last.
 */
package com.jalvinex.j2me.games.flipem;

import static com.jalvinex.j2me.testing.Emulator.commandLabels;
import static com.jalvinex.j2me.testing.Emulator.formText;
import static com.jalvinex.j2me.testing.Emulator.quit;
import static com.jalvinex.j2me.testing.Emulator.waitFor;
import static com.jalvinex.j2me.testing.Emulator.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jalvinex.j2me.testing.Emulator;

/** Jobs F1-F5, played through FlipEmMidlet as MicroEmulator starts it; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlipEmJobsTest {

    static FlipEmMidlet midlet;

    @BeforeClass
    public static void startMidlet() {
        midlet = Emulator.start(FlipEmMidlet.class);
    }

    static MenuCanvas menu() {
        FlipEmMidlet.showMenu();
        return waitFor(midlet, MenuCanvas.class);
    }

    static GameCanvas startGame(int size) {
        MenuCanvas menu = menu();
        midlet.boardSize = size;
        menu.commandAction(menu.startCommand, menu);
        return waitFor(midlet, GameCanvas.class);
    }

    static void press(GameCanvas canvas, int gameAction) {
        // keyPressed takes a key code, so the game action is converted with the canvas's own
        // mapping.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Moves the cursor from anywhere to the 1-based cell and fires, as a player does with keys. */
    static void playAt(GameCanvas game, int col, int row) {
        // Counts on the cursor stopping at the edges: eight presses left and up then reach cell
        // 1,1 from any cell of a board up to nine wide.
        for (int i = 0; i < 8; i++) {
            press(game, Canvas.LEFT);
            press(game, Canvas.UP);
        }
        for (int i = 1; i < col; i++) press(game, Canvas.RIGHT);
        for (int i = 1; i < row; i++) press(game, Canvas.DOWN);
        press(game, Canvas.FIRE);
    }

    @Test
    public void f1StartShowsTheMenuWithItsCommands() {
        MenuCanvas menu = waitFor(midlet, MenuCanvas.class);
        // Compared with the commands' own labels, so only their presence and order are checked.
        assertEquals(Arrays.asList(menu.startCommand.getLabel(), menu.sizeCommand.getLabel(),
                menu.helpCommand.getLabel(), menu.aboutCommand.getLabel(), menu.exitCommand.getLabel()),
                commandLabels(menu));
    }

    @Test
    public void f2BoardSizeListSetsTheNextBoard() {
        MenuCanvas menu = menu();
        // The list opens with the current size selected; choosing index 5 makes the next board 8
        // by 8.
        midlet.boardSize = 5;
        menu.commandAction(menu.sizeCommand, menu);
        List sizes = waitFor(midlet, List.class);
        assertEquals("5x5", sizes.getString(sizes.getSelectedIndex()));
        sizes.setSelectedIndex(5, true);
        menu.commandAction(List.SELECT_COMMAND, sizes);
        waitForScreen(midlet, menu);
        assertEquals(8, midlet.boardSize);
        menu.commandAction(menu.startCommand, menu);
        assertEquals(8, waitFor(midlet, GameCanvas.class).board.getSize());
    }

    @Test
    public void f3KeysAndTapsFlipTheCellAndItsNeighbours() {
        GameCanvas game = startGame(5);
        // Right and down from the starting cell put the cursor on 2,2; a fire there flips that
        // cell and its four neighbours, giving five white tiles.
        press(game, Canvas.RIGHT);
        press(game, Canvas.DOWN);
        press(game, Canvas.FIRE);
        assertEquals(1, game.board.getMoveCount());
        assertEquals(5, game.board.countTiles(Board.TILE_WHITE));
        assertEquals(Board.TILE_WHITE, game.board.grid[2][2]);
        assertEquals(Board.TILE_WHITE, game.board.grid[1][2]);
        assertEquals(Board.TILE_WHITE, game.board.grid[2][3]);

        // A tap at the middle of the screen lands on a cell and counts as a second move.
        game.pointerPressed(game.getWidth() / 2, game.getHeight() / 2);
        assertEquals(2, game.board.getMoveCount());
    }

    @Test
    public void f4SolvedBoardShowsTheWonBoxAndRestartStartsAgain() {
        GameCanvas game = startGame(3);
        // The corners-then-centre order, as in BoardTest, solves a 3-by-3 board in five moves.
        int[][] solution = {{1, 1}, {3, 1}, {1, 3}, {3, 3}, {2, 2}};
        for (int i = 0; i < solution.length; i++) {
            assertEquals(GameCanvas.STATE_PLAYING, game.state);
            playAt(game, solution[i][0], solution[i][1]);
        }
        assertEquals(GameCanvas.STATE_WON, game.state);
        assertEquals(5, game.board.getMoveCount());
        // Restart is offered only once the game is won; choosing it starts the same size afresh
        // and removes the command.
        assertTrue(commandLabels(game).contains(game.restartCommand.getLabel()));

        game.commandAction(game.restartCommand, game);
        assertEquals(GameCanvas.STATE_PLAYING, game.state);
        assertEquals(0, game.board.getMoveCount());
        assertEquals(9, game.board.countTiles(Board.TILE_BLACK));
        assertFalse(commandLabels(game).contains(game.restartCommand.getLabel()));
    }

    @Test
    public void f5MenuHelpAboutAndExit() {
        GameCanvas game = startGame(4);
        // menuCommand leaves the game for the menu, where the help and about forms are read before
        // exit ends the midlet.
        game.commandAction(game.menuCommand, game);
        MenuCanvas menu = waitFor(midlet, MenuCanvas.class);

        assertTrue(formText(midlet, menu, menu.helpCommand).length() > 0);
        String about = formText(midlet, menu, menu.aboutCommand);
        assertTrue(about.startsWith("FlipEm"));
        assertTrue(about.contains(" 1.0.0 "));
        quit(midlet, menu, menu.exitCommand);
    }
}
