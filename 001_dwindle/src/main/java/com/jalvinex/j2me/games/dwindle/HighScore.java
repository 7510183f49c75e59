/*
 * Keeps the local table of eight high scores, each a name, level and score, in a record store
 * whose records 1 to 8 hold the rows in rank order as name|level|score. processNewScore inserts a
 * score into the in-memory arrays and opens a name form. Confirming that form saves the changed
 * rows and hands the entry to the GlobalHighScore screen, which comes back here when done.
 * displayHighScore and the Back command switch between this canvas and the screen last passed in,
 * and paint draws the table.
 */
package com.jalvinex.j2me.games.dwindle;

import com.jalvinex.j2me.util.Tokenizer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScore extends Canvas implements CommandListener{

  public final String HIGH_SCORE_RS_NAME = "DwindleRS";
  /**
   * The arrays, the records read at startup and the rows drawn all use this count.
   */
  public final int numOfHighScores = 8;

  public String[] highScoreNames;
  public int[] highScores;
  public byte[] highScoreLevel;
  private Command backCommand, nameInputConfirmCommand, showGlobalCommand;
  public DwindleMidlet dwindleMidlet;

  public Displayable previousDisplayable = null;

  public GlobalHighScore globalHighScore;

  /**
   * Array index of the row processNewScore last inserted; the name form's OK writes the typed name
   * there.
   */
  public int newHighScoreIndex;
  public TextField userInputName;

  public HighScore(DwindleMidlet dwindleMidlet) {
    backCommand = new Command("Back",Command.BACK,1);
    nameInputConfirmCommand = new Command("OK",Command.OK,1);
    showGlobalCommand = new Command("Show Global",Command.SCREEN,1);
    this.dwindleMidlet = dwindleMidlet;

    highScoreNames = new String[numOfHighScores];
    highScoreLevel = new byte[numOfHighScores];
    highScores = new int[numOfHighScores];

    // GlobalHighScore comes back to this canvas on Back, or when a score beats neither global
    // entry.
    globalHighScore = new GlobalHighScore(Display.getDisplay(this.dwindleMidlet), this);

    try {
      // The store is kept from one launch to the next; a new one starts as eight "AAA" entries
      // with zero.
      RecordStore rs = RecordStore.openRecordStore(HIGH_SCORE_RS_NAME, true);
      if (rs.getNumRecords()==0) {
        final byte[] data = formatEntry("AAA",(byte)0,0);
        for (int i=0; i<numOfHighScores; i++) {
          highScores[i] = 0;
          highScoreNames[i] = "AAA";
          highScoreLevel[i] = 0;
          rs.addRecord(data, 0, data.length);
        }
        rs.closeRecordStore();
      } else {
        Tokenizer st;
        for (int i=0; i<numOfHighScores; i++) {
          // Record IDs start at 1, so row i is record i+1.
          st = new Tokenizer(new String(rs.getRecord(i+1)), '|');
          highScoreNames[i] = st.nextToken();
          highScoreLevel[i] = (byte)Integer.parseInt(st.nextToken());
          highScores[i] = Integer.parseInt(st.nextToken());
        }
        rs.closeRecordStore();
      }
      addCommand(backCommand);
      addCommand(showGlobalCommand);
      setCommandListener(this);
    } catch (Exception e) {
      System.out.println(e.toString());
      e.printStackTrace();
    }
  }

  static final String SEPARATOR = "|";

  /**
   * Builds one record as name|level|score, for example "AAA|0|0" for a default row.
   */
  byte[] formatEntry(String name,byte level,int score){
    return ("" + name + SEPARATOR + level +SEPARATOR + score).getBytes();
  }

  protected void showNotify() {
    repaint();
  }

  public void commandAction(Command command,Displayable nextDisplayable) {
    if(command == backCommand){
      System.out.println("dwindleMidlet: "+(dwindleMidlet==null? "null":"not null"));
      System.out.println("previousDisplayable: "+(previousDisplayable==null? "null":"not null"));
      // Goes back to whichever screen processNewScore or displayHighScore was last given.
      Display.getDisplay(dwindleMidlet).setCurrent(previousDisplayable);
    } else if(command == nameInputConfirmCommand){
      try{
        // An empty name is stored as a single space, so the record keeps a non-empty first field.
        if (userInputName.getString().length()>0) {
          highScoreNames[newHighScoreIndex] = userInputName.getString();
        } else {
          highScoreNames[newHighScoreIndex] = " ";
        }
        RecordStore rs = RecordStore.openRecordStore(HIGH_SCORE_RS_NAME, true);
        // The new entry and every entry that processNewScore moved down a place are rewritten.
        for (int i=newHighScoreIndex; i<numOfHighScores; i++) {
          byte[] data = formatEntry(highScoreNames[i], highScoreLevel[i], highScores[i]);
          rs.setRecord(1+i, data, 0, data.length);
        }
        rs.closeRecordStore();
      } catch (Exception e) {
        System.out.println(e.toString());
        e.printStackTrace();
      }
      Display.getDisplay(dwindleMidlet).setCurrent(globalHighScore);
      // The level is passed as extra text such as "Lvl 3", which connect sends along with the
      // score.
      globalHighScore.newScore (highScoreNames[newHighScoreIndex], highScores[newHighScoreIndex], "Lvl "+highScoreLevel[newHighScoreIndex]);
    } else if(command == showGlobalCommand){
      Display.getDisplay(dwindleMidlet).setCurrent(globalHighScore);
      globalHighScore.showGlobal();
    }
  }

  public void paint(Graphics g) {
    // background
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, getWidth(), getHeight());
    // frame
    g.setColor(0, 0, 0);
    final int lineWidth = 2;
    g.fillRect(0, 0, getWidth(), lineWidth);
    g.fillRect(0, lineWidth, lineWidth, getHeight());
    g.fillRect(getWidth()-lineWidth, 0, lineWidth, getHeight());
    g.fillRect(0, getHeight()-lineWidth, getWidth(), lineWidth);
    // title
    Font curFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    g.setFont(curFont);
    // Rows start below the title and its rule. With a 16-pixel font the first row is at 3+16+2+1 =
    // 22, and each later row is 12 pixels lower whatever the font height.
    int yPos = 3;
    g.drawString("High Scores", getWidth() / 2, yPos, Graphics.TOP | Graphics.HCENTER);
    yPos += curFont.getHeight();
    g.fillRect(lineWidth, yPos, getWidth(), lineWidth);
    yPos += lineWidth+1;
    curFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    g.setFont(curFont);
    for (int i=0; i<numOfHighScores; i++) {
      g.drawString((i+1)+"-"+highScoreNames[i]+" lvl "+highScoreLevel[i], lineWidth+1, yPos, Graphics.TOP | Graphics.LEFT);
      g.drawString(highScores[i]+"", getWidth() - lineWidth - 1, yPos, Graphics.TOP | Graphics.RIGHT);
      yPos += 12;
    }
  }

  /**
   * Finds the first row whose score is at or below the new one, shifts that row and every lower
   * one down a place, drops the last row, and fills in score and level; the name comes later from
   * the form. Ties go above, so with scores 500, 300, 300 a new 300 lands at index 1. A score
   * below all eight leaves the table unchanged and opens no form.
   */
  public void processNewScore(int score, int lev,Displayable nextDisplayable){
    previousDisplayable = nextDisplayable;
    for (int i=0; i<numOfHighScores; i++) {
      if (score >= highScores[i] ) {
        for (int j=numOfHighScores-1; j>i; j--) {
          highScores[j] = highScores[j-1];
          highScoreNames[j] = highScoreNames[j-1];
          highScoreLevel[j] = highScoreLevel[j-1];
        }
        newHighScoreIndex = i;
        highScores[i] = score;
        highScoreLevel[i] = (byte)lev;
        Form form = new Form("New HighScore!");
        // The field takes up to 24 characters, and the label shows the 1-based rank.
        userInputName = new TextField("New High score No."+(i+1)+" "+score, "", 24, TextField.ANY);
        form.append(userInputName);
        form.addCommand(nameInputConfirmCommand);
        form.setCommandListener(this);
        Display.getDisplay(dwindleMidlet).setCurrent(form);
        break;
      }
    }
  }

  public void displayHighScore(Displayable nextDisplayable){
    previousDisplayable = nextDisplayable;
    Display.getDisplay(dwindleMidlet).setCurrent(this);
  }

}
