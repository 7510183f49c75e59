/*
 * Checks Dwindle's rules on the model alone, with the test itself as the callback. Each callback
 * stores its arguments in a field that starts at -1 or false, so a test can tell whether Dwindle
 * called it. Each test builds its board with emptyBoard, places blocks, and then calls action,
 * step, fillNewBlocksNow or cleanupDropped and reads the board and score.
 */
package com.jalvinex.j2me.games.dwindle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Dwindle's rules: groups, bombs, closing columns, bonuses, level ends and game over. */
public class DwindleTest implements IDwindleCallback {

    int bonusPoints = -1, completedLevel = -1, levelPoints = -1;
    boolean over;
    Dwindle game = new Dwindle(this);

    public void gameOver() {
        over = true;
    }

    public void levelCompleted(int level, int points) {
        completedLevel = level;
        levelPoints = points;
    }

    public void activateNewBlocks(int level) {
    }

    public void bonus(int points) {
        bonusPoints = points;
    }

    /**
     * setupNewLevel runs first so that the level's settings apply; clearing afterwards leaves only
     * the blocks a test places.
     */
    byte[][] emptyBoard(int level) {
        game.setupNewLevel(level);
        for (int x = 0; x < Dwindle.BLOCKS_X; x++) Arrays.fill(game.blocks[x], Dwindle.EMPTY);
        return game.blocks;
    }

    @Test
    public void aGroupBelowThreeAndAnEmptyCellStay() {
        byte[][] blocks = emptyBoard(1);
        blocks[3][0] = blocks[4][0] = 2;
        blocks[5][0] = 1;
        // Two matching blocks are not a group, and neither is an empty cell; both calls return
        // false and leave board and score untouched.
        assertFalse(game.action(3, 0));
        assertFalse(game.action(3, 1));
        assertEquals(0, game.getScore());
        assertEquals(2, blocks[3][0]);
        assertEquals(2, blocks[4][0]);
    }

    @Test
    public void bombsClearTheirSquareAndScoreEveryCellInIt() {
        byte[][] blocks = emptyBoard(1);
        // Rows 0 to 4 of each column get colour 1 + x % 3, so any cell outside a bomb's square can
        // be checked against a known colour.
        for (int x = 0; x < Dwindle.BLOCKS_X; x++) Arrays.fill(blocks[x], 0, 5, (byte) (1 + x % 3));
        blocks[6][4] = Dwindle.BOMB25;
        assertTrue(game.action(6, 4));
        // 5 x 5 cells, rows 5 and 6 empty but counted; rows 2 to 4 of columns 4 to 8 dropped.
        assertEquals(25, game.getScore());
        assertEquals(Dwindle.DROPPED, blocks[4][2]);
        assertEquals(Dwindle.DROPPED, blocks[8][4]);
        assertEquals(Dwindle.EMPTY, blocks[6][5]);
        assertEquals(1 + 9 % 3, blocks[9][4]);

        // A 3-by-3 bomb in the corner loses the cells that fall off the board and scores only the
        // 2-by-2 that is left, 4 points; column 2 lies outside it.
        blocks[0][0] = Dwindle.BOMB9;
        assertTrue(game.action(0, 0));
        assertEquals(25 + 4, game.getScore());
        assertEquals(Dwindle.DROPPED, blocks[1][1]);
        assertEquals(1 + 2 % 3, blocks[2][0]);
    }

    @Test
    public void droppedBlocksFallAndColumnsCloseUpTowardTheMiddle() {
        byte[][] blocks = emptyBoard(1);
        blocks[0][0] = 1;
        blocks[3][0] = 2;
        blocks[3][1] = Dwindle.DROPPED;
        blocks[3][2] = 3;
        blocks[8][0] = 4;
        blocks[11][0] = 1;
        // Columns 0, 3, 8 and 11 hold blocks. The cleanup closes the dropped gap in column 3 to 2,
        // 3, and moves the four columns, in their order, side by side into columns 5 to 8. The
        // board is then read again from game.blocks.
        game.cleanupDropped();
        blocks = game.blocks;
        assertEquals(1, blocks[5][0]);
        assertArrayEquals(new byte[] {2, 3, 0}, Arrays.copyOf(blocks[6], 3));
        assertEquals(4, blocks[7][0]);
        assertEquals(1, blocks[8][0]);
        for (int x : new int[] {0, 3, 4, 9, 11}) assertEquals(Dwindle.EMPTY, blocks[x][0]);
    }

    @Test
    public void aGroupOfTenOrMoreGivesABonus() {
        byte[][] blocks = emptyBoard(5);
        for (int x = 0; x < Dwindle.BLOCKS_X; x++) blocks[x][0] = 1;
        assertTrue(game.action(11, 0));
        // 12 blocks with 4 colours: 12 * 3 / 2 * 2 = 36 on top of the 12.
        assertEquals(36, bonusPoints);
        assertEquals(48, game.getScore());
    }

    @Test
    public void theLastRowOfALevelPaysABonusByTheStackHeight() {
        byte[][] blocks = emptyBoard(3);
        blocks[2][4] = 1;
        game.numActivatedNewLeftToNextLevel = 0;
        game.fillNewBlocksNow();
        game.step();
        // The push lifts the highest block to row 5: 70 points, times (2 + 10) / 10.
        assertEquals(3, completedLevel);
        assertEquals(84, levelPoints);
        // The level bonus is also added to the score, the only points in this test.
        assertEquals(84, game.getScore());
    }

    @Test
    public void aFullColumnEndsTheGameBeforeTheRowIsPushedIn() {
        byte[][] blocks = emptyBoard(1);
        blocks[4][Dwindle.BLOCKS_Y - 1] = 1;
        game.fillNewBlocksNow();
        // The step ends the game because column 4 is full, so the bottom row stays empty and the
        // dealt row of BLOCKS_X blocks is never pushed in.
        game.step();
        assertTrue(over);
        assertEquals(Dwindle.EMPTY, blocks[0][0]);
        assertEquals(Dwindle.BLOCKS_X, game.numNewBlocks);
    }

    @Test
    public void levels21And22DealEightColours() {
        emptyBoard(22);
        boolean[] seen = new boolean[9];
        // Three hundred full rows make it near certain that every colour appears; bombs are
        // skipped because they are not colour indices, and index 0 must never be dealt.
        for (int i = 0; i < 300; i++) {
            game.numNewBlocks = 0;
            game.fillNewBlocksNow();
            for (int x = 0; x < Dwindle.BLOCKS_X; x++) {
                byte block = game.newBlocks[x];
                if (block != Dwindle.BOMB9 && block != Dwindle.BOMB25) seen[block] = true;
            }
        }
        assertArrayEquals(new boolean[] {false, true, true, true, true, true, true, true, true}, seen);
        assertEquals(100, game.getDelay());
    }
}
