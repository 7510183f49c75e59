/*
 * Runs the score exchange against a local HTTP server on a free port, which the phone's HTTP
 * requests reach because http.proxyHost and http.proxyPort point at it. Tests run in name order
 * and build on each other: a registers Ann with 500, b ranks a second name against that entry, c
 * gets a reply the server rejects, d stops the server, and e points the proxy at a socket that
 * never answers. The update helper waits on the ticker, which Update shows at once and removes
 * when the reply has been handled.
 */
package com.jalvinex.j2me.games.dwindle;

import static com.jalvinex.j2me.testing.Emulator.command;
import static com.jalvinex.j2me.testing.Emulator.waitFor;
import static com.jalvinex.j2me.testing.Emulator.waitForScreen;
import static com.jalvinex.j2me.testing.Emulator.waitUntil;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jalvinex.j2me.stubs.ScoreServer;
import com.jalvinex.j2me.testing.Emulator;
import com.sun.net.httpserver.HttpServer;

/**
 * Job D11: a finished game's score sent with Update to the score server stand-in, which the
 * emulator reaches through the proxy settings; then the error paths.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GlobalHighScoreTest {

    static HttpServer server;
    static DwindleMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // setting.
        server = ScoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        midlet = Emulator.start(DwindleMidlet.class);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Joins the first item's label and text so that a message can be compared as one string,
     * whichever part holds it.
     */
    static String text(GlobalHighScore global) {
        StringItem message = (StringItem) global.get(0);
        return message.getLabel() + message.getText();
    }

    /** Chooses Update and waits for the server's reply. */
    static void update(GlobalHighScore global) {
        global.commandAction(command(global, "Update"), global);
        // The ticker is already set when commandAction returns, as test e shows, so this wait
        // cannot pass before the request starts.
        waitUntil("the server replies", () -> global.getTicker() == null);
    }

    /** A phone whose global store is new, as HighScore builds it, handed a score. */
    static GlobalHighScore newPhone(String name, int score) throws Exception {
        // Deleting the global store makes the new GlobalHighScore start as on a phone that has
        // never sent a score; it is shown before newScore hands it a name, score and level text.
        RecordStore.deleteRecordStore("DwindleGHS_RS");
        GlobalHighScore global = new GlobalHighScore(Display.getDisplay(midlet), midlet.highScore);
        Display.getDisplay(midlet).setCurrent(global);
        global.newScore(name, score, "Lvl 2");
        return global;
    }

    @Test
    public void aUpdateSendsTheScoreAndShowsAndKeepsItsPosition() {
        Splash splash = waitFor(midlet, Splash.class);
        // processNewScore asks for a name on a form; OK with Ann opens the global view, and Update
        // then sends the score.
        midlet.highScore.processNewScore(500, 3, splash);
        Form form = waitFor(midlet, Form.class);
        ((TextField) form.get(0)).setString("Ann");
        midlet.highScore.commandAction(command(form, "OK"), form);
        GlobalHighScore global = waitFor(midlet, GlobalHighScore.class);
        update(global);
        assertEquals("Congratulations you are No.1 on the list. Score 500", text(global));
        // showGlobal replaces the message with the stored position, name and score.
        global.showGlobal();
        assertEquals("Global scores:\nYou have registred as No. 1 Ann 500 \n", text(global));

        // A second GlobalHighScore reads the store back, proving that position, score and name
        // were saved after the reply.
        GlobalHighScore reread = new GlobalHighScore(Display.getDisplay(midlet), splash);
        assertEquals(1, reread.myPos);
        assertEquals(500, reread.myScore);
        assertEquals("Ann", reread.myName);
        assertEquals(1, reread.beforePos);
    }

    @Test
    public void bALowerScoreFromAnotherNameGetsThePlaceBelow() throws Exception {
        // The server still holds Ann's 500 from test a, so 300 ranks second, with Ann as the next
        // position to reach.
        GlobalHighScore global = newPhone("Bo", 300);
        update(global);
        assertEquals("You got a new highscore No.2. Score 300\nNext position is No.1 Ann score 500", text(global));
        global.showGlobal();
        assertEquals("Global scores:\nNext score:\nNo. 1 Ann 500 \nYour score:\nNo. 2 Bo 300", text(global));
    }

    @Test
    public void cAReplyThatIsNotOkEndsInAnAlert() throws Exception {
        // A '|' in the name gives the server five fields, which it cannot read.
        GlobalHighScore global = newPhone("A|B", 200);
        global.commandAction(command(global, "Update"), global);
        Alert alert = waitFor(midlet, Alert.class);
        assertEquals("Server error.", alert.getTitle());
        // The alert carries the server's whole reply after the prefix.
        assertEquals("Invalid reply from server: ERROR|expected game|name|score|extra", alert.getString());
    }

    @Test
    public void dNoServerAnsweringEndsInAnAlert() throws Exception {
        // With the server stopped the request cannot connect, and the server stays stopped for the
        // last test.
        server.stop(0);
        GlobalHighScore global = newPhone("Cy", 100);
        global.commandAction(command(global, "Update"), global);
        assertEquals("Failed to connect to server.", waitFor(midlet, Alert.class).getTitle());
    }

    @Test(timeout = 5000)
    public void eUpdateWaitsForTheServerWithoutHoldingTheCommand() throws Exception {
        // The socket listens on loopback with a backlog of one and never accepts or answers, so
        // the request hangs; the 5-second timeout fails the test if commandAction waits for it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
            GlobalHighScore global = newPhone("Di", 100);
            waitForScreen(midlet, global);
            global.commandAction(command(global, "Update"), global);
            // Reading the ticker right after commandAction returns shows that the request runs
            // apart from the command call.
            assertEquals("Communicating with server...", global.getTicker().getString());
        }
        // Closing the socket at the end of the try block breaks the pending connection, which ends
        // in the same failure alert.
        assertEquals("Failed to connect to server.", waitFor(midlet, Alert.class).getTitle());
    }
}
