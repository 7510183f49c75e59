/*
 * Tests Reversi's GameLogic without a screen: positions are written straight into its board, and a
 * listener copies each gameOver call into fields. makeMove returns the side to move next, or 0
 * once the game is over. Cells run from 1 to 8 in both directions, and reset lays the opening
 * pieces in the centre cells 4 and 5. JUnit makes a new instance per test, so each test begins
 * with fresh fields.
 */
package com.jalvinex.j2me.games.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Reversi's rules: legal moves, flips, a pass, the end of the game and its winner. */
public class GameLogicTest {

    /**
     * -1 means gameOver has not been called.
     */
    int winner = -1, whites = -1, blacks = -1;
    GameLogic logic = new GameLogic(new GameListener() {
        public void gameOver(int winningColor, int whiteCount, int blackCount) {
            winner = winningColor;
            whites = whiteCount;
            blacks = blackCount;
        }
    });

    /** An empty board but for the pieces given as {x, y, colour}, with Black to move. */
    void position(int[][] pieces) {
        // Weight set 1 is the one the menu labels Lvl 2; the four opening pieces are cleared next.
        logic.reset(GameLogic.BLACK, 1);
        logic.board[4][4] = logic.board[4][5] = logic.board[5][4] = logic.board[5][5] = GameLogic.EMPTY;
        for (int i = 0; i < pieces.length; i++) {
            logic.board[pieces[i][0]][pieces[i][1]] = (byte) pieces[i][2];
        }
        // startTurn runs on the finished position and must give the move to Black.
        assertEquals(GameLogic.BLACK, logic.startTurn(GameLogic.BLACK));
    }

    @Test
    public void theOpeningOffersFourMovesToBlack() {
        logic.reset(GameLogic.BLACK, 1);
        int legal = 0;
        for (int x = 1; x < 9; x++)
            for (int y = 1; y < 9; y++)
                if (logic.isValidMove(GameLogic.BLACK, x, y)) legal++;
        // Only four of the 64 cells are legal at the start.
        assertEquals(4, legal);
        assertTrue(logic.isValidMove(GameLogic.BLACK, 3, 5));
        assertTrue(logic.isValidMove(GameLogic.BLACK, 6, 4));
        assertFalse(logic.isValidMove(GameLogic.WHITE, 3, 5));
    }

    @Test
    public void aMoveFlipsInEveryDirectionAndAWipedOutSideEndsTheGame() {
        int w = GameLogic.WHITE, b = GameLogic.BLACK;
        // Eight white pieces ring the empty (5,5), and each is backed by a black piece two cells
        // out, in all eight directions.
        position(new int[][] {
            {4, 4, w}, {5, 4, w}, {6, 4, w}, {4, 5, w}, {6, 5, w}, {4, 6, w}, {5, 6, w}, {6, 6, w},
            {3, 3, b}, {5, 3, b}, {7, 3, b}, {3, 5, b}, {7, 5, b}, {3, 7, b}, {5, 7, b}, {7, 7, b}});
        // One move flips all eight: 8 black + 1 placed + 8 flipped = 17, White is wiped out, and
        // makeMove returns 0.
        assertEquals(0, logic.makeMove(b, 5, 5));
        assertEquals(17, logic.countPieces(b));
        assertEquals(0, logic.countPieces(w));
        assertEquals(b, winner);
        assertEquals(0, whites);
        assertEquals(17, blacks);
        // Once the game is over, no move is legal.
        assertFalse(logic.isValidMove(b, 1, 1));
    }

    @Test
    public void aSideWithoutMovesPassesAndTheGameEndsWhenNeitherCanMove() {
        int w = GameLogic.WHITE, b = GameLogic.BLACK;
        position(new int[][] {{1, 1, b}, {2, 1, w}, {1, 8, b}, {2, 8, w}});
        // After (3,1) White has no move, so Black moves again.
        assertEquals(b, logic.makeMove(b, 3, 1));
        assertEquals(-1, winner);
        // Taking (3,8) flips the last white piece, so the game ends and Black wins.
        assertEquals(0, logic.makeMove(b, 3, 8));
        assertEquals(b, winner);

        // Pieces left that no one can take: the larger count wins, equal counts tie.
        position(new int[][] {{1, 1, b}, {2, 1, w}, {8, 8, w}, {8, 7, w}, {7, 8, w}, {7, 7, w}});
        // After the move Black holds three pieces on the top row, White's four-piece block in the
        // corner cannot be taken, and White wins 4 to 3.
        assertEquals(0, logic.makeMove(b, 3, 1));
        assertEquals(w, winner);
        assertEquals(4, whites);
        assertEquals(3, blacks);
        position(new int[][] {{1, 1, b}, {2, 1, w}, {8, 8, w}, {8, 7, w}, {7, 8, w}});
        logic.makeMove(b, 3, 1);
        // With three corner pieces it is 3 to 3, and a tie reports EMPTY as the winner.
        assertEquals(GameLogic.EMPTY, winner);
    }

    @Test
    public void aMoveScoresTheWeightsOfThePiecesItFlipsAndTheBonusOfItsCell() {
        // Lvl 2 weighs the edge piece beside the corner 24 and the corner 0; the corner's bonus is 128.
        position(new int[][] {{2, 1, GameLogic.WHITE}, {3, 1, GameLogic.BLACK}});
        // moveScores is indexed [x][y], like the board.
        assertEquals(24 + 128, logic.moveScores[1][1]);
    }

    @Test
    public void anIllegalMoveOrTheWrongSideIsRefused() {
        logic.reset(GameLogic.BLACK, 1);
        try {
            // An occupied cell is refused with IllegalArgumentException.
            logic.makeMove(GameLogic.BLACK, 4, 4);
            fail("an occupied cell was played");
        } catch (IllegalArgumentException expected) {
        }
        try {
            logic.makeMove(GameLogic.BLACK, 1, 1);
            fail("a cell that flips nothing was played");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Playing out of turn is refused with IllegalStateException.
            logic.makeMove(GameLogic.WHITE, 3, 4);
            fail("White moved on Black's turn");
        } catch (IllegalStateException expected) {
        }
        // The refused moves left the opening 2 to 2 count unchanged.
        assertEquals(2, logic.countPieces(GameLogic.BLACK));
        assertEquals(2, logic.countPieces(GameLogic.WHITE));
    }
}
