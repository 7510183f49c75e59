/*
 * Drives the Minefield MIDlet end to end through one emulator instance started once for the class.
 * Tests call commandAction, keyPressed and pointerPressed directly, then poll until the emulator's
 * thread has caught up. The helpers reach into the board's private mine and cover arrays by
 * reflection, so a test can lay mines at known cells and count what is uncovered. Tests run in
 * name order and share the midlet's state: m2 leaves the difficulty at expert for m3, and m8 must
 * come last because it quits the MIDlet.
 */
package com.jalvinex.j2me.games.minefield;

import static com.jalvinex.j2me.testing.Emulator.command;
import static com.jalvinex.j2me.testing.Emulator.commandLabels;
import static com.jalvinex.j2me.testing.Emulator.field;
import static com.jalvinex.j2me.testing.Emulator.formText;
import static com.jalvinex.j2me.testing.Emulator.pauseAndResume;
import static com.jalvinex.j2me.testing.Emulator.quit;
import static com.jalvinex.j2me.testing.Emulator.waitFor;
import static com.jalvinex.j2me.testing.Emulator.waitForScreen;
import static com.jalvinex.j2me.testing.Emulator.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jalvinex.j2me.testing.Emulator;

/** Jobs M1-M8, played through MinefieldMidlet as MicroEmulator starts it; quit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MinefieldJobsTest {

    /**
     * Shared by every test, so the difficulty, the high score table and the current board carry
     * over from one test to the next.
     */
    static MinefieldMidlet midlet;

    @BeforeClass
    public static void startMidlet() {
        midlet = Emulator.start(MinefieldMidlet.class);
    }

    static MenuScreen menu() {
        // Leaving whatever screen is up means the wait below cannot pass on a board or form that
        // an earlier test left showing.
        MinefieldMidlet.showMenu();
        return waitFor(midlet, MenuScreen.class);
    }

    /** Start Game from a new menu, at the midlet's difficulty. */
    static BoardCanvas startGame() {
        MenuScreen menu = menu();
        // The command is sent straight to the menu's listener on the test thread, as if the user
        // had chosen it.
        menu.commandAction(menu.startCommand, menu);
        // With null as the old board, any board that is both the midlet's board and on screen
        // passes.
        return newBoard(null);
    }

    /** Waits for the wipe to hand over to a new board. */
    static BoardCanvas newBoard(BoardCanvas old) {
        // All three checks are needed: a different object from the old board, one that exists, and
        // one actually on screen, not just built. waitUntil polls every 20 ms and fails after ten
        // seconds.
        waitUntil("a new board is shown", () -> midlet.board != old && midlet.board != null
                && Emulator.current(midlet) == midlet.board);
        return midlet.board;
    }

    /** Presses a key and waits for the board's tick to act on it. */
    static void key(BoardCanvas board, int keyCode) {
        board.keyPressed(keyCode);
        // The board's tick sets pendingKey back to -1 once it has acted, so without this wait the
        // next key or assertion would race the board's own thread.
        waitUntil("the tick takes the key", () -> board.pendingKey == -1);
    }

    static void tap(BoardCanvas board, int x, int y) {
        short boardX = field(board, "boardX"), boardY = field(board, "boardY");
        // Cells are 16 pixels square, and the +8 aims at a cell's centre. boardX and boardY go
        // negative when the board is scrolled. With both at 0, cell (6,2) is tapped at (104, 40).
        board.pointerPressed(boardX + x * 16 + 8, boardY + y * 16 + 8);
        waitUntil("the tick takes the tap", () -> board.pendingKey == -1);
    }

    /** Replaces the random mines by these {x, y} cells. */
    static void layMines(BoardCanvas board, int[][] mines) {
        // Field.get hands back the board's own array, so the writes below change the live game.
        byte[][] map = field(board, "mineMap");
        // Every cell is cleared first so that only the listed cells hold mines; mineCount and
        // flagsLeft keep their level's values, which is why m4 still counts 10 flags.
        for (int x = 0; x < map.length; x++) Arrays.fill(map[x], BoardCanvas.CELL_SAFE);
        // Each pair is {x, y}, and the map is indexed [x][y].
        for (int i = 0; i < mines.length; i++) map[mines[i][0]][mines[i][1]] = BoardCanvas.CELL_MINE;
    }

    static int revealed(BoardCanvas board) {
        byte[][] cover = field(board, "coverState");
        int count = 0;
        for (int x = 0; x < cover.length; x++)
            for (int y = 0; y < cover[x].length; y++)
                if (cover[x][y] != BoardCanvas.COVERED && cover[x][y] != BoardCanvas.FLAGGED) count++;
        return count;
    }

    static byte cover(BoardCanvas board, int x, int y) {
        // The cast is needed because field is generic and the array is indexed straight away.
        return ((byte[][]) field(board, "coverState"))[x][y];
    }

    @Test
    public void m1StartShowsTheSplashMenu() {
        // Being first in name order, this test sees the screen that startApp put up.
        MenuScreen menu = waitFor(midlet, MenuScreen.class);
        assertEquals(Arrays.asList("Start Game", "Difficulty Level", "High Scores", "Help", "About", "Quit"),
                commandLabels(menu));
    }

    @Test
    public void m2ChoosingADifficultyStartsItsBoard() {
        // Each row is {columns, rows, mines} for levels 0, 1 and 2.
        int[][] sizes = {{9, 9, 10}, {16, 16, 40}, {30, 16, 99}};
        BoardCanvas board = null;
        for (int level = 0; level < 3; level++) {
            MenuScreen menu = menu();
            menu.commandAction(menu.difficultyCommand, menu);
            List list = waitFor(midlet, List.class);
            assertEquals(MinefieldMidlet.difficultyNames[level], list.getString(level));
            list.setSelectedIndex(level, true);
            // The menu is the list's listener, so the selection goes to it with the list as the
            // source.
            menu.commandAction(List.SELECT_COMMAND, list);
            // Passing the previous board makes the wait hold out for the board of this level; the
            // loop leaves the difficulty at 2.
            board = newBoard(board);
            assertEquals(sizes[level][0], board.columns);
            assertEquals(sizes[level][1], board.rows);
            assertEquals(sizes[level][2], board.mineCount);
        }
    }

    @Test
    public void m3TheExpertBoardTicksAndScrollsWithTheCursor() throws Exception {
        // No difficulty is set here, so this relies on m2 having left the expert level.
        BoardCanvas board = startGame();
        assertEquals(30, board.columns);
        assertEquals((byte) 99, (byte) field(board, "flagsLeft"));
        boolean blink = board.cursorVisible;
        // The tick toggles cursorVisible, so a change shows the board's timer is running.
        waitUntil("the cursor blinks", () -> board.cursorVisible != blink);
        waitUntil("a second passes", () -> board.seconds >= 1);

        assertEquals((short) 0, (short) field(board, "boardX"));
        // Twenty steps right on a 30-column board push the cursor past the screen's edge, so the
        // board must scroll and boardX goes negative.
        for (int i = 0; i < 20; i++) key(board, board.getKeyCode(Canvas.RIGHT));
        waitUntil("the board scrolls left", () -> (short) field(board, "boardX") < 0);
        // KEY_NUM4 also steps left; twenty steps bring the cursor back to column 0.
        for (int i = 0; i < 20; i++) key(board, Canvas.KEY_NUM4);
        waitUntil("the board scrolls back", () -> (short) field(board, "boardX") == 0);

        // A pause and resume, as for a call, keeps the game on screen.
        pauseAndResume(midlet);
        assertSame(board, Emulator.current(midlet));
    }

    @Test
    public void m4to6RevealFlagClearAroundAndWin() {
        midlet.difficulty = 0;
        BoardCanvas board = startGame();
        // (8,0) is shut in by mines; (6,2) touches one mine, at (7,1).
        layMines(board, new int[][] {{7, 0}, {7, 1}, {8, 1}});
        // (6,2) touches one mine, so it shows 1 and opens nothing around it.
        tap(board, 6, 2);
        assertEquals(1, cover(board, 6, 2));
        assertEquals(1, revealed(board));
        // With no flag beside (6,2), 7 does nothing, because its count of 1 is not met.
        key(board, Canvas.KEY_NUM7);
        assertEquals(1, revealed(board));

        // From the tapped (6,2), 6 steps right to (7,2), 2 steps up to (7,1), and 1 flags it.
        key(board, Canvas.KEY_NUM6);
        key(board, Canvas.KEY_NUM2);
        key(board, Canvas.KEY_NUM1);
        assertEquals(BoardCanvas.FLAGGED, cover(board, 7, 1));
        assertEquals((byte) 9, (byte) field(board, "flagsLeft"));
        key(board, Canvas.KEY_NUM1);
        assertEquals(BoardCanvas.COVERED, cover(board, 7, 1));
        assertEquals((byte) 10, (byte) field(board, "flagsLeft"));
        // A third press sets the flag again; the clear-around below needs it.
        key(board, Canvas.KEY_NUM1);

        // With its one flag standing, 7 clears around (6,2) and floods the empty area.
        key(board, Canvas.KEY_NUM4);
        key(board, Canvas.KEY_NUM8);
        key(board, Canvas.KEY_NUM7);
        // Three mines plus the shut-in (8,0) stay covered: 81 - 4 = 77 cells are revealed.
        assertEquals(81 - 4, revealed(board));
        assertEquals(BoardCanvas.STATE_PLAYING, board.gameState);

        // Opening the last safe cell wins, even with two mines still unflagged.
        tap(board, 8, 0);
        assertEquals(BoardCanvas.STATE_WON, board.gameState);
        Form form = waitFor(midlet, Form.class);
        // The entry form's label shows the rank and the time taken.
        assertEquals("No.1 " + board.seconds + " secs", ((TextField) form.get(0)).getLabel());
        midlet.highScores.commandAction(command(form, "OK"), form);
        waitForScreen(midlet, midlet.highScores);
        // The name was left empty and is kept as a single space.
        assertEquals(" ", midlet.highScores.names[0]);
        assertEquals(board.seconds, midlet.highScores.scores[0]);
        midlet.highScores.commandAction(command(midlet.highScores, "Back"), midlet.highScores);
        // Back returns to the board the table was opened from.
        waitForScreen(midlet, board);

        // Restart, then a mine ends the game.
        board.commandAction(command(board, "Restart"), board);
        assertEquals(0, revealed(board));
        layMines(board, new int[][] {{0, 0}});
        tap(board, 0, 0);
        assertEquals(BoardCanvas.STATE_LOST, board.gameState);
        assertTrue(commandLabels(board).contains("Restart"));
        // A loss opens no high score form.
        assertNotSame(midlet.highScores, Emulator.current(midlet));
    }

    @Test
    public void m5ClearingAroundANumberWinsOrSetsOffTheMineThatAWrongFlagLeft() {
        midlet.difficulty = 0;
        BoardCanvas board = startGame();
        layMines(board, new int[][] {{0, 0}});
        // (1,1) shows 1, for the mine at (0,0).
        tap(board, 1, 1);
        // The flag stands on the safe (1,0), so clearing around (1,1) reaches the mine.
        key(board, Canvas.KEY_NUM2);
        // 2 steps up to (1,0) and 1 flags that safe cell; 8 steps back down to (1,1).
        key(board, Canvas.KEY_NUM1);
        key(board, Canvas.KEY_NUM8);
        // The one flag meets the count, so every unflagged neighbour opens, (0,0) among them.
        key(board, Canvas.KEY_NUM7);
        assertEquals(BoardCanvas.STATE_LOST, board.gameState);

        board.commandAction(command(board, "Restart"), board);
        layMines(board, new int[][] {{0, 0}});
        key(board, Canvas.KEY_NUM1);
        // Firing on the flagged mine does not set it off.
        tap(board, 0, 0);
        // A tap on the flagged mine is refused, so the game goes on.
        assertEquals(BoardCanvas.STATE_PLAYING, board.gameState);
        tap(board, 1, 1);
        // With the right flag set, the clear-around floods every safe cell of the one-mine board
        // and wins.
        key(board, Canvas.KEY_NUM7);
        assertEquals(BoardCanvas.STATE_WON, board.gameState);
    }

    @Test
    public void m7HighScoresShowsTheTableAndBackReturns() {
        MenuScreen menu = menu();
        menu.commandAction(menu.highScoresCommand, menu);
        // The table opens from the menu this time.
        waitForScreen(midlet, midlet.highScores);
        midlet.highScores.commandAction(command(midlet.highScores, "Back"), midlet.highScores);
        // Back returns to the menu, the screen it was opened from.
        waitForScreen(midlet, menu);
    }

    @Test
    public void m8MenuHelpAboutAndQuit() {
        midlet.difficulty = 0;
        BoardCanvas board = startGame();
        // The board's Menu command leads back to a MenuScreen.
        board.commandAction(command(board, "Menu"), board);
        MenuScreen menu = waitFor(midlet, MenuScreen.class);

        assertTrue(formText(midlet, menu, menu.helpCommand).startsWith("Try to uncover"));
        assertTrue(formText(midlet, menu, menu.aboutCommand).startsWith("Minefield version 1.0.0 "));
        // Once this runs the MIDlet is gone, so nothing in this class may run after m8.
        quit(midlet, menu, menu.quitCommand);
    }
}
