/*
 * Checks two Minefield rules on its own emulator instance: each level lays its exact count of
 * mines, and new times rank within their level's part of the table. A score is entered by calling
 * insertScore, typing a name into the form it shows and choosing OK. The table is then read back
 * through a new HighScoreScreen.
 */
package com.jalvinex.j2me.games.minefield;

import static com.jalvinex.j2me.testing.Emulator.command;
import static com.jalvinex.j2me.testing.Emulator.field;
import static com.jalvinex.j2me.testing.Emulator.waitFor;
import static com.jalvinex.j2me.testing.Emulator.waitForScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalvinex.j2me.testing.Emulator;

/** Minefield's rules beside the jobs: mine placement and the high score table. */
public class MinefieldRulesTest {

    static MinefieldMidlet midlet;

    @BeforeClass
    public static void startMidlet() {
        midlet = Emulator.start(MinefieldMidlet.class);
    }

    /**
     * The map holds one value per cell, so this count is also the number of distinct mined cells.
     */
    static int mines(BoardCanvas board) {
        byte[][] map = field(board, "mineMap");
        int count = 0;
        for (int x = 0; x < map.length; x++)
            for (int y = 0; y < map[x].length; y++)
                if (map[x][y] == BoardCanvas.CELL_MINE) count++;
        return count;
    }

    @Test
    public void eachLevelGetsItsCountOfMinesInDistinctCells() {
        for (int level = 0; level < 3; level++) {
            midlet.difficulty = level;
            // The game is started straight from the midlet at the level just set, skipping the
            // menu.
            midlet.startGame();
            BoardCanvas board = waitFor(midlet, BoardCanvas.class);
            assertEquals(BoardCanvas.minesPerLevel[level], mines(board));
            // Laying mines again on the same board must give the same count, not add to the old
            // mines.
            board.placeMines();
            assertEquals(BoardCanvas.minesPerLevel[level], mines(board));
            // Leaving the board makes the next waitFor hold out for the next level's new board.
            MinefieldMidlet.showMenu();
        }
    }

    void newScore(int seconds, String name) {
        HighScoreScreen scores = midlet.highScores;
        // insertScore puts up the name form, which the lines below fill in and confirm.
        scores.insertScore(seconds, scores);
        Form form = waitFor(midlet, Form.class);
        ((TextField) form.get(0)).setString(name);
        scores.commandAction(command(form, "OK"), form);
        waitForScreen(midlet, scores);
    }

    @Test
    public void aTimeThatRanksMovesTheSlowerOnesDownWithinItsLevelAndIsKept() {
        // Level 1 owns slots 4 to 7 of the twelve-slot table; untouched slots hold 999 and
        // "Empty.".
        midlet.difficulty = 1;
        newScore(100, "Ann");
        newScore(50, "");
        newScore(70, "Bo");
        HighScoreScreen scores = midlet.highScores;
        // Fastest times come first within the level: 50, 70, 100, then one 999 left.
        assertArrayEquals(new int[] {999, 999, 999, 999, 50, 70, 100, 999, 999, 999, 999, 999}, scores.scores);
        assertEquals(" ", scores.names[4]);
        assertEquals("Bo", scores.names[5]);
        assertEquals("Ann", scores.names[6]);
        assertEquals("Empty.", scores.names[7]);

        // A tie with the slowest entry does not rank.
        scores.insertScore(999, scores);
        // A time of 999 only ties the last entry, so editIndex still names Bo's slot at 5.
        assertEquals(5, scores.editIndex);

        // A new screen reads the stored table, so equal arrays show that the entries were saved.
        HighScoreScreen reread = new HighScoreScreen(midlet);
        assertArrayEquals(scores.scores, reread.scores);
        assertArrayEquals(scores.names, reread.names);
    }
}
