/*
 * Checks Board's flip rule and its solved check, with a listener that records the move count it
 * receives; -1 means it was never called. The grid is indexed row first, and playing cells are
 * numbered from 1, with empty cells at row 0 and column size+1.
 */
package com.jalvinex.j2me.games.flipem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** FlipEm's rules: the flip at corners, edges and inside, and the solved board. */
public class BoardTest {

    int solvedMoves = -1;
    Board board = new Board(new SolveListener() {
        public void onSolved(int moveCount) {
            solvedMoves = moveCount;
        }
    });

    @Test
    public void flipTurnsTheCellAndTheNeighboursOnTheBoardOnly() {
        // A corner flips three cells and an edge cell four, giving 3 and then 7 white tiles.
        board.newGame(Board.TILE_BLACK, 4);
        board.play(1, 1);
        assertEquals(3, board.countTiles(Board.TILE_WHITE));
        board.play(4, 2);
        assertEquals(7, board.countTiles(Board.TILE_WHITE));
        // Column 1, row 2 turns two white cells back and two black ones white.
        board.play(1, 2);
        assertEquals(7, board.countTiles(Board.TILE_WHITE));
        assertEquals(Board.TILE_BLACK, board.grid[1][1]);
        assertEquals(Board.TILE_BLACK, board.grid[2][1]);
        assertEquals(Board.TILE_WHITE, board.grid[2][2]);
        for (int i = 0; i < 6; i++) {
            assertEquals(Board.TILE_EMPTY, board.grid[0][i]);
            assertEquals(Board.TILE_EMPTY, board.grid[i][5]);
        }
        assertEquals(3, board.getMoveCount());
        // Black tiles remain after three moves, so the listener has not been called.
        assertEquals(-1, solvedMoves);
    }

    @Test
    public void allWhiteIsSolvedWithTheMoveCount() {
        // On 3 by 3 the four corner moves flip each corner once and each edge cell twice. The
        // centre move then flips itself and the edges once more, so every cell has flipped an odd
        // number of times and all nine are white.
        board.newGame(Board.TILE_BLACK, 3);
        board.play(1, 1);
        board.play(3, 1);
        board.play(1, 3);
        board.play(3, 3);
        assertEquals(-1, solvedMoves);
        board.play(2, 2);
        assertEquals(5, solvedMoves);
        assertEquals(9, board.countTiles(Board.TILE_WHITE));

        // newGame resets the move count and turns every cell back to the given colour.
        board.newGame(Board.TILE_BLACK, 3);
        assertEquals(0, board.getMoveCount());
        assertEquals(9, board.countTiles(Board.TILE_BLACK));
    }
}
