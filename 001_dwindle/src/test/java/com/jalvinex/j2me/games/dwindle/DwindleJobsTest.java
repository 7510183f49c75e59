/*
 * Plays the midlet end to end in one emulator session, from the splash's commands through play,
 * pausing, game over, high scores, help and quit. Every test but the first restarts the midlet to
 * the splash through DwindlePlay, so no test inherits another's screen. They do share the midlet's
 * fields, so a test that changes the start level sets it back. Tests run in name order: d01 relies
 * on the fresh start, d05After runs before d05a because capitals sort first, and d12, which quits
 * the midlet, comes last.
 */
package com.jalvinex.j2me.games.dwindle;

import static com.jalvinex.j2me.games.dwindle.DwindlePlay.emptyBoard;
import static com.jalvinex.j2me.games.dwindle.DwindlePlay.key;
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jalvinex.j2me.testing.Emulator;

/** Jobs D1-D10 and D12 of the Nokia build, played through DwindleMidlet; quit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DwindleJobsTest {

    /**
     * Set once in startMidlet and kept across restarts, which act on this same midlet object.
     */
    static DwindleMidlet midlet;

    @BeforeClass
    public static void startMidlet() {
        midlet = Emulator.start(DwindleMidlet.class);
    }

    static Splash splash() {
        return DwindlePlay.splash(midlet);
    }

    static DwindleCanvas startGame() {
        return DwindlePlay.startGame(midlet);
    }

    @Test
    public void d01StartShowsTheSplashWithItsCommands() {
        // Calls waitFor directly rather than splash(): as the first test it checks the splash that
        // the fresh start shows, with its six commands in this order.
        Splash splash = waitFor(midlet, Splash.class);
        assertEquals(Arrays.asList("Start Game", "Start Level", "High Scores", "Help", "About", "Quit"),
                commandLabels(splash));
    }

    @Test
    public void d02StartLevelSetsTheLevelOfTheNextGame() {
        Splash splash = splash();
        // Start Level opens a ten-entry list, and selecting index 4, the fifth entry, makes 5 the
        // start level.
        splash.commandAction(splash.startLevelCommand, splash);
        List levels = waitFor(midlet, List.class);
        assertEquals(10, levels.size());
        levels.setSelectedIndex(4, true);
        splash.commandAction(List.SELECT_COMMAND, levels);
        waitForScreen(midlet, splash);
        assertEquals(5, midlet.startLevel);
        splash.commandAction(splash.startGameCommand, splash);
        assertEquals(5, waitFor(midlet, DwindleCanvas.class).dwindleGame.getLevel());
        // Puts the start level back to 1, which d05's level-1 bonus and d08's saved level depend
        // on.
        midlet.startLevel = 1;
    }

    @Test
    public void d03StartGameFadesThenTheBoardStepsAndPushesARow() {
        Splash splash = splash();
        splash.commandAction(splash.startGameCommand, splash);
        DwindleCanvas game = waitFor(midlet, DwindleCanvas.class);
        assertTrue(splash.fadingOffsetX >= splash.canvasWidth / 2);
        // A dealt block and then a pushed-in row show the step timer running; a count below 15
        // marks a row that went in.
        waitUntil("a new block is dealt", () -> game.dwindleGame.numNewBlocks > 0);
        waitUntil("the new row is pushed in", () -> game.dwindleGame.getNumActivatedNewLeftToNextLevel() < 15);
    }

    @Test
    public void d04KeysMoveTheCursorFireRemovesAGroupAndNewRowKeysFill() {
        DwindleCanvas game = startGame();
        // With steps stopped, only the keys below change the board: three 1s in column 6, rows 0
        // to 2, and a lone 2 in column 5.
        byte[][] blocks = emptyBoard(game);
        blocks[6][0] = blocks[6][1] = blocks[6][2] = 1;
        blocks[5][0] = 2;
        // 8 and DOWN each move the cursor down a row and 4 moves it left, which the asserted
        // position (5, 2) checks.
        key(game, Canvas.KEY_NUM8);
        key(game, Canvas.KEY_NUM8);
        key(game, game.getKeyCode(Canvas.DOWN));
        key(game, Canvas.KEY_NUM4);
        assertEquals((byte) 5, (byte) field(game, "cursorX"));
        assertEquals((byte) 2, (byte) field(game, "cursorY"));
        // Right, up twice (2 and UP), left, right (6) and down twice end on column 6, row 2, the
        // top of the three 1s. FIRE there removes the group at one point a block.
        key(game, game.getKeyCode(Canvas.RIGHT));
        key(game, Canvas.KEY_NUM2);
        key(game, game.getKeyCode(Canvas.UP));
        key(game, game.getKeyCode(Canvas.LEFT));
        key(game, Canvas.KEY_NUM6);
        key(game, game.getKeyCode(Canvas.DOWN));
        key(game, game.getKeyCode(Canvas.DOWN));
        key(game, game.getKeyCode(Canvas.FIRE));
        assertEquals(3, game.dwindleGame.getScore());
        // Column 6 emptied, so column 5 closed up toward the middle.
        assertEquals(2, blocks[6][0]);
        assertEquals(Dwindle.EMPTY, game.dwindleGame.blocks[5][0]);

        // Both 1 and 9 fill the waiting row to BLOCKS_X at once, whether none or part of the row
        // was dealt.
        game.dwindleGame.numNewBlocks = 0;
        key(game, Canvas.KEY_NUM1);
        assertEquals(Dwindle.BLOCKS_X, game.dwindleGame.numNewBlocks);
        game.dwindleGame.numNewBlocks = 3;
        key(game, Canvas.KEY_NUM9);
        assertEquals(Dwindle.BLOCKS_X, game.dwindleGame.numNewBlocks);
    }

    @Test
    public void d05AfterTheLevelsRowsTheBonusBoxThenTheNextLevel() {
        DwindleCanvas game = startGame();
        emptyBoard(game);
        // Zero rows left makes the next pushed row the level's last; 9 fills that row, and the
        // zero step delay lets the push happen at once.
        game.dwindleGame.numActivatedNewLeftToNextLevel = 0;
        key(game, Canvas.KEY_NUM9);
        game.stepDelay = 0;
        waitUntil("the level is completed", () -> game.currentMode == DwindleCanvas.LEVEL_UP);
        // Only the pushed-in row stands, the lowest stack: 200 points at level 1.
        assertEquals(200, game.levelBonus);
        assertEquals(2, game.newLevel);
        waitUntil("the next level starts", () -> game.currentMode == DwindleCanvas.PLAYING);
        assertEquals(2, game.dwindleGame.getLevel());
        assertEquals(20, game.dwindleGame.getNumActivatedNewLeftToNextLevel());
    }

    @Test
    public void d06TheLeftSoftKeyPausesAndResumesAndHidingPauses() throws Exception {
        DwindleCanvas game = startGame();
        // -6 is the left soft key's code; each press toggles between PLAYING and PAUSED.
        game.keyPressed(-6);
        assertEquals(DwindleCanvas.PAUSED, game.currentMode);
        int left = game.dwindleGame.getNumActivatedNewLeftToNextLevel(), dealt = game.dwindleGame.numNewBlocks;
        // A zero delay and a 300 ms wait would give a running game time to step, so the unchanged
        // counts show that the paused game took no steps.
        game.stepDelay = 0;
        Thread.sleep(300);
        assertEquals(dealt, game.dwindleGame.numNewBlocks);
        assertEquals(left, game.dwindleGame.getNumActivatedNewLeftToNextLevel());
        game.keyPressed(-6);
        assertEquals(DwindleCanvas.PLAYING, game.currentMode);

        // A pause and resume, as for a call, keeps the game on screen.
        pauseAndResume(midlet);
        assertSame(game, Emulator.current(midlet));

        // Showing another screen hides the canvas, which pauses it; the next test restarts the
        // midlet anyway.
        Display.getDisplay(midlet).setCurrent(new Form("elsewhere"));
        waitUntil("hiding pauses", () -> game.currentMode == DwindleCanvas.PAUSED);
    }

    @Test
    public void d07TheRightSoftKeyGoesBackToTheSplash() {
        DwindleCanvas game = startGame();
        // -7, the right soft key, leaves the game for the splash.
        game.keyPressed(-7);
        waitFor(midlet, Splash.class);
    }

    @Test
    public void d08GameOverAsksForANameAndKeepsTheScore() {
        DwindleCanvas game = startGame();
        // A block in column 3's top row fills that column, so the step that pushes the row 9 deals
        // ends the game instead.
        emptyBoard(game)[3][Dwindle.BLOCKS_Y - 1] = 1;
        game.dwindleGame.score = 150;
        // An earlier entry, which the new score moves down a place.
        midlet.highScore.highScoreNames[0] = "Ann";
        midlet.highScore.highScores[0] = 100;
        key(game, Canvas.KEY_NUM9);
        game.stepDelay = 0;
        Form form = waitFor(midlet, Form.class);
        assertEquals(DwindleCanvas.GAMEOVER, game.currentMode);
        ((TextField) form.get(0)).setString("");
        midlet.highScore.commandAction(command(form, "OK"), form);
        waitFor(midlet, GlobalHighScore.class);
        assertEquals(" ", midlet.highScore.highScoreNames[0]);
        assertEquals(150, midlet.highScore.highScores[0]);

        // A new HighScore reads the table back from storage, proving that OK saved it: 150 at
        // level 1 first, Ann second and "AAA" in third place.
        HighScore reread = new HighScore(midlet);
        assertEquals(" ", reread.highScoreNames[0]);
        assertEquals(150, reread.highScores[0]);
        assertEquals(1, reread.highScoreLevel[0]);
        assertEquals("Ann", reread.highScoreNames[1]);
        assertEquals(100, reread.highScores[1]);
        assertEquals("AAA", reread.highScoreNames[2]);
    }

    @Test
    public void d09to10HighScoresShowGlobalAndBack() {
        Splash splash = splash();
        splash.commandAction(splash.highScoreCommand, splash);
        HighScore table = waitFor(midlet, HighScore.class);
        // Show Global and Back are found by label; Back from the global view returns to the table,
        // and Back from the table returns to the splash.
        table.commandAction(command(table, "Show Global"), table);
        GlobalHighScore global = waitFor(midlet, GlobalHighScore.class);
        assertTrue(((StringItem) global.get(0)).getText().startsWith("Next score:\nNo. "));
        global.commandAction(command(global, "Back"), global);
        waitForScreen(midlet, table);
        table.commandAction(command(table, "Back"), table);
        waitForScreen(midlet, splash);
    }

    @Test
    public void d12HelpAboutAndQuit() {
        Splash splash = splash();
        // formText opens each command's form and returns its text.
        assertTrue(formText(midlet, splash, splash.helpCommand).startsWith("Dwindle is"));
        assertTrue(formText(midlet, splash, splash.aboutCommand).startsWith("Dwindle! Version 1.0.0 "));
        quit(midlet, splash, splash.quitCommand);
    }

    @Test
    public void d05aALevel21BoardIsDrawnInItsEightColours() {
        DwindleCanvas game = startGame();
        // Level 21 deals eight colours, so block 8 has a colour of its own; drawBoard paints into
        // the private boardImage read below.
        game.dwindleGame.setupNewLevel(21);
        byte[][] blocks = emptyBoard(game);
        blocks[0][0] = 8;
        game.drawBoard();
        Image board = field(game, "boardImage");
        // One int receives the pixel: getRGB copies a 1-by-1 area at x 2, two pixels into the
        // 11-pixel-high cell whose top edge is at (BLOCKS_Y - 1) * 11.
        int[] pixel = new int[1];
        // Column 0's bottom cell sits one cell above the row of new blocks.
        board.getRGB(pixel, 0, 1, 2, Dwindle.BLOCKS_Y * 11 - 11 + 2, 1, 1);
        // The mask drops the alpha byte, so only red, green and blue are compared.
        assertEquals(0x521c5c, pixel[0] & 0xffffff);
    }
}
