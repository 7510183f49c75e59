package com.jalvinex.j2me.games.dwindle;

import static com.jalvinex.j2me.testing.Emulator.waitFor;
import static com.jalvinex.j2me.testing.Emulator.waitUntil;

import java.util.Arrays;

/** Starting a Dwindle game and playing it by keys, for the tests of both builds. */
final class DwindlePlay {

    private DwindlePlay() {
    }

    static Splash splash(DwindleMidlet midlet) {
        DwindleMidlet.restart();
        return waitFor(midlet, Splash.class);
    }

    static DwindleCanvas startGame(DwindleMidlet midlet) {
        Splash splash = splash(midlet);
        splash.commandAction(splash.startGameCommand, splash);
        DwindleCanvas game = waitFor(midlet, DwindleCanvas.class);
        waitUntil("the game runs", () -> game.isShown() && midlet.animator != null);
        return game;
    }

    /** Presses a key and waits for the canvas's tick to act on it. */
    static void key(DwindleCanvas game, int keyCode) {
        game.keyPressed(keyCode);
        waitUntil("the tick takes the key", () -> game.inputBuffer == -1);
    }

    /** Stops the board's steps and empties it. */
    static byte[][] emptyBoard(DwindleCanvas game) {
        game.stepDelay = Integer.MAX_VALUE;
        byte[][] blocks = game.dwindleGame.blocks;
        for (int x = 0; x < Dwindle.BLOCKS_X; x++) Arrays.fill(blocks[x], Dwindle.EMPTY);
        return blocks;
    }
}
