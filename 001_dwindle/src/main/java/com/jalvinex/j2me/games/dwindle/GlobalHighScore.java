/*
 * Tracks the player's standing on a score list kept by a server: the player's own entry and the
 * one just above it, both kept in a record store between launches. The constructor loads them or
 * writes defaults, and newScore compares a fresh score with both and offers Update only when one
 * is beaten. Update runs connect on a new thread, which sends the score over HTTP, reads the reply
 * into both entries, saves them with store and shows the result here, or shows an error alert that
 * leads on to nextDisplayable.
 */
package com.jalvinex.j2me.games.dwindle;

import com.jalvinex.j2me.util.Tokenizer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStore;

public class GlobalHighScore extends Form implements CommandListener {

  /**
   * Record 1 of this store holds the entry just above the player's and record 2 the player's own,
   * each as position|score|name.
   */
  public final String GLOBAL_HIGH_SCORE_RS_NAME = "DwindleGHS_RS";

  private Display display;
  private Displayable nextDisplayable;

  private StringItem messageItem;
  private Command backCommand, connectCommand;
  int beforePos = 0;
  int beforeScore = 0;
  String beforeName = " ";
  /**
   * Position 0 is the stored default and is also what the server reports when a score misses the
   * list.
   */
  int myPos = 0;
  int myScore = 0;
  String myName = " ";

  /**
   * Set by newScore and sent by connect; on success the name and score become the player's own
   * entry.
   */
  String newName;
  int newScore;
  String newExtraText;

  public GlobalHighScore (Display display, Displayable nextDisplayable) {
    super("Global HighScore");
    this.display = display;
    this.nextDisplayable = nextDisplayable;

    messageItem = new StringItem("","");
    backCommand = new Command("Back", Command.BACK, 0);
    connectCommand = new Command("Update", Command.SCREEN, 0);

    append(messageItem);
    addCommand(backCommand);
    setCommandListener(this);

    try {
      RecordStore rs = RecordStore.openRecordStore(GLOBAL_HIGH_SCORE_RS_NAME, true);
      // A new store gets defaults written, and the entry above the player's is read from them.
      if (rs.getNumRecords()==0) {
        byte[] data = "1|3734|Lars B".getBytes();
        parseBefore(new String(data));
        rs.addRecord(data, 0, data.length);  // record at index 1
        data = "0|0| ".getBytes();
        rs.addRecord(data, 0, data.length);  // record at index 2
        rs.closeRecordStore();
      } else {
        // Records are read by ID in the order they were first added, so ID 1 is the entry above
        // and ID 2 the player's.
        Tokenizer st = new Tokenizer(new String(rs.getRecord(1)), '|');
        beforePos = Integer.parseInt(st.nextToken());
        beforeScore = Integer.parseInt(st.nextToken());
        beforeName = st.nextToken();
        st = new Tokenizer(new String(rs.getRecord(2)), '|');
        myPos = Integer.parseInt(st.nextToken());
        myScore = Integer.parseInt(st.nextToken());
        myName = st.nextToken();
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      System.out.println(e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Overwrites records 1 and 2 in the form the constructor reads; failures are only printed, and
   * the fields stay changed in memory.
   */
  private void store() {
    try {
      RecordStore rs = RecordStore.openRecordStore(GLOBAL_HIGH_SCORE_RS_NAME, true);
      byte[] data = (""+beforePos+"|"+beforeScore+"|"+beforeName).getBytes();
      rs.setRecord(1, data, 0, data.length);
      data = (""+myPos+"|"+myScore+"|"+myName).getBytes();
      rs.setRecord(2, data, 0, data.length);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println(e.toString());
      e.printStackTrace();
    }
  }

  void parseMy (String text) {
    int i = text.indexOf("|");
    int i2 = text.indexOf("|",i+1);
  }

  /**
   * Splits at the first two '|' characters and the name keeps the rest, so "4|900|a|b" gives
   * position 4, score 900 and name "a|b".
   */
  void parseBefore (String text) {
    int i = text.indexOf("|");
    int i2 = text.indexOf("|",i+1);
    beforePos = Integer.parseInt(text.substring(0,i));
    beforeScore = Integer.parseInt(text.substring(i+1,i2));
    beforeName = text.substring(i2+1);
  }

  public void showGlobal () {
    messageItem.setLabel("Global scores:\n");
    // Position 1 has nothing above it, so only the player's own line is shown.
    if (myPos==1) {
      messageItem.setText("You have registred as No. "+myPos+" "+myName+" "+myScore+" \n");
    } else {
      String st1 = ("No. "+beforePos+" "+beforeName+" "+beforeScore);
      String st2 = ("No. "+myPos+" "+myName+" "+myScore);
      messageItem.setText("Next score:\n"+st1+" \n"+"Your score:\n" + st2);
    }
  }

  /**
   * A score above the entry ahead takes precedence even when the player's own is also beaten. With
   * beforeScore 900 and myScore 400, both 950 and 500 offer Update but with different messages,
   * while 400 moves straight on to nextDisplayable because ties do not count.
   */
  public void newScore (String name, int score, String extraText) {
    newName = name;
    newScore = score;
    newExtraText = extraText;

    if (score>beforeScore) {
      messageItem.setLabel("You beat "+beforeName+" global highscore.");
      messageItem.setText("\nScore "+newScore+"."+"\nSelect Update to update server.");
      addCommand(connectCommand);
    } else if (score>myScore) {
      messageItem.setLabel("You beat your own global highscore.");
      messageItem.setText("\nScore "+newScore+"."+"\nSelect Update to update server.");
      addCommand(connectCommand);
    } else {
      display.setCurrent(nextDisplayable);
    }
  }

  /**
   * The parameter shadows the field, so Back uses this.nextDisplayable, not the screen that raised
   * the command.
   */
  public void commandAction(Command command, Displayable nextDisplayable) {
    if (command == backCommand) {
      display.setCurrent(this.nextDisplayable);
    } else {
      if (command == connectCommand) {
        // Removing Update first stops a second press from starting another request; newScore adds
        // it back.
        removeCommand(connectCommand);
        startUpdate();
      }
    }
  }

  private void startUpdate() {
    setTicker(new Ticker("Communicating with server..."));
    // The request runs on a thread of its own, so the ticker shows while it waits and the thread
    // that delivered the command is free, for a permission prompt among others.
    new Thread() {
      public void run() {
        connect();
      }
    }.start();
  }

  /**
   * Expects a body like OK|position|beforePos|beforeScore|beforeName. A non-200 status, a body
   * without OK, or any exception shows an error alert and returns before store is called, so the
   * record store keeps its old entries.
   */
  private void connect() {
    HttpConnection c = null;
    InputStream is = null;
    // The fields travel as one '|'-separated value in the score parameter, encoded so that spaces
    // and separators survive the query string.
    String msg = "http://scores.example/mobile/midp/highscore/NewScore.jsp?"+
      "score="+urlEncode("DWINDLE|"+newName+"|"+newScore+"|"+newExtraText);
    try {

      // Open an HTTP Connection object
      c = (HttpConnection)Connector.open(msg);

      // Process HTTP Response
      is = c.openInputStream();
      int status = c.getResponseCode();
      if (status==HttpConnection.HTTP_OK) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte buf[] = new byte[256];
        int count;
        while ((count = is.read(buf)) != -1) {
          bos.write(buf, 0, count);
        }
        is.close();
        c.close();
        String reply = new String(bos.toByteArray());
        if (reply.startsWith("OK")) {
          Tokenizer st = new Tokenizer(reply, '|');
          st.nextToken();  // skip "OK"
          int position = Integer.parseInt(st.nextToken());
          beforePos = Integer.parseInt(st.nextToken());
          beforeScore = Integer.parseInt(st.nextToken());
          beforeName = st.nextToken();
          myPos = position;
          myScore = newScore;
          myName = newName;
          // 0 means the score missed the list, 1 means top place with nothing above it, and any
          // other value shows the entry to beat next.
          if (position==0) {
              messageItem.setLabel("Sorry you did enter the highscore list. Score "+ newScore);
              messageItem.setText("\nNext position is No."+beforePos+" "+ beforeName+" score "+beforeScore);
          } else if (position==1) {
              messageItem.setLabel("Congratulations you are No.1 on the list. Score "+ myScore);
              messageItem.setText("");
          } else {
              messageItem.setLabel("You got a new highscore No."+position+". Score "+myScore);
              messageItem.setText("\nNext position is No."+beforePos+" "+ beforeName+" score "+beforeScore);
          }
          store();
        } else {
          setTicker(null);
          Alert alert = new Alert ("Server error.", "Invalid reply from server: "+reply, null, AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          // The alert stays until dismissed and is then followed by nextDisplayable instead of
          // this form.
          display.setCurrent(alert, nextDisplayable);
          return;
        }
      } else {
        setTicker(null);
        Alert alert = new Alert ("Server error.", "Unknown respons code: "+status, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, nextDisplayable);
        return;
      }

    } catch (Exception e) {
      setTicker(null);
      Alert alert = new Alert ("Failed to connect to server.", e.getMessage(), null, AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert, nextDisplayable);
      return;
    } finally {
      // Every path closes the stream and the connection; a second close is harmless.
      try {
        if (is != null) is.close();
        if (c != null) c.close();
      } catch (Exception e) {
      }
    }
    setTicker(null);
    display.setCurrent(this);
  }

  /**
   * Encodes the UTF-8 bytes of s, or the default encoding's bytes if UTF-8 is unsupported.
   * Letters, digits and - _ . * stay as they are, a space becomes '+', and any other byte becomes
   * %XY. Example: "A b|" gives "A+b%7C", as '|' is byte 124 = 7*16+12.
   */
  private static String urlEncode(String s) {
    byte[] b;
    try {
      b = s.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      b = s.getBytes();
    }
    final String hex = "0123456789ABCDEF";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      // Masking with 0xff maps negative bytes to 128 to 255, which keeps both hex lookups in
      // range.
      int ch = b[i] & 0xff;
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
          || ch == '-' || ch == '_' || ch == '.' || ch == '*') {
        sb.append((char) ch);
      } else if (ch == ' ') {
        sb.append('+');
      } else {
        sb.append('%');
        sb.append(hex.charAt(ch >> 4));
        sb.append(hex.charAt(ch & 0xf));
      }
    }
    return sb.toString();
  }

}
