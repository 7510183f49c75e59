/*
 * Keeps a best-times table in memory and in an RMS record store, and draws the current
 * difficulty's part of it on a canvas. The table has twelve slots, four per difficulty level, and
 * lower times rank higher. The constructor loads the table, or fills a new store with 999-second
 * "Empty." entries. insertScore places a new time among the current level's four slots and opens a
 * name form. That form's OK command writes the level back to the store and shows this canvas.
 * Drawing, inserting and saving all read midlet.difficulty to choose which four slots to use.
 */
package com.jalvinex.j2me.games.minefield;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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

public class HighScoreScreen extends Canvas implements CommandListener {

    public final String recordStoreName = "MinesHighScore";
    /**
     * Slot i belongs to level i / 4; its name is record i*2+1 and its time is record i*2+2.
     */
    public final int slotCount = 3 * 4;
    public String[] names;
    public int[] scores;
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command okCommand = new Command("OK", Command.OK, 1);
    public MinefieldMidlet midlet;
    public Displayable returnScreen = null;
    /**
     * Slot that the open name form will fill in; set by insertScore and read on OK.
     */
    public int editIndex;
    public TextField nameField;
    
    public HighScoreScreen(MinefieldMidlet midlet) {
        
        this.midlet = midlet;
        int i;
        names = new String[slotCount];
        scores = new int[slotCount];
        // Back is set up first, so the screen can be left even when reading the store fails.
        addCommand(backCommand);
        setCommandListener(this);
        RecordStore rs = null;

        try {
            //create or load existing highscore records
            rs = RecordStore.openRecordStore(recordStoreName, true);
            // A new store hands out record IDs 1, 2, 3 and so on in the order records are added,
            // so adding a name and then a time for each slot gives the layout that the else branch
            // reads.
            if (rs.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(baos);
                // The same 4-byte encoding of 999 is reused for every seeded time record.
                dataOut.writeInt(999);
                
                String name = "Empty.";
                
                for(i = 0; i < slotCount; i++) {
                    
                    scores[i] = 999;
                    names[i] = name;
                    rs.addRecord(name.getBytes(), 0, name.getBytes().length);
                    rs.addRecord(baos.toByteArray(), 0, 4);
                }
                rs.closeRecordStore();
            } else {
                for(i = 0; i < slotCount; i++) {
                    // Example: slot 5 reads its time from record 12 and its name from record 11.
                    ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(i * 2 + 2));
                    DataInputStream dataIn = new DataInputStream(bais);
                    scores[i] = dataIn.readInt();
                    names[i] = new String(rs.getRecord(i * 2 + 1));
                }
                rs.closeRecordStore();
            } 

        } catch(Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            try {
                if (rs != null) rs.closeRecordStore();
            } catch(Exception e2) {
            }
        }        
    }

    protected void showNotify() {
        repaint();
    }
    
    public void commandAction(Command cmd, Displayable dsp) {
        if (cmd == backCommand) {
            // returnScreen was set by insertScore or showHighScores.
            Display.getDisplay(midlet).setCurrent(returnScreen);
        } else if (cmd == okCommand) {
            try {
                //store new highscores
                
                if (nameField.getString().length() > 0) {
                    names[editIndex] = nameField.getString();
                } else {
                    // An empty name is stored as a single space.
                    names[editIndex] = " ";
                }
                
                //rewrite the current level's highscore records
                RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
                
                int i;
                // Only the current level's four slots are written; for example, difficulty 1 gives
                // slots 4 to 7, which are records 9 to 16.
                int ofs = midlet.difficulty * 4;
                int end = ofs + 4;
                
                for (i = ofs; i < end; i++) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(baos);
                    dataOut.writeInt(scores[i]);
                    // setRecord overwrites records that already exist, so all 24 records made by
                    // the constructor must be present.
                    rs.setRecord(i * 2 + 2, baos.toByteArray(), 0, 4);
                    rs.setRecord(i * 2 + 1, names[i].getBytes(), 0, names[i].getBytes().length);
                }
                rs.closeRecordStore();
            } catch(Exception e) {
                System.out.println(e.toString());
                e.printStackTrace();
            }
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    public void paint(Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        
        int frameWidth = 2;
        int topPadding = 3;
        
        // These four bars draw a 2-pixel border around the screen.
        g.fillRect(0, 0,                        getWidth(), frameWidth);
        g.fillRect(0, frameWidth,                         frameWidth, getHeight());
        g.fillRect(getWidth() - frameWidth, 0,            frameWidth, getHeight());
        g.fillRect(0, getHeight() - frameWidth, getWidth(), frameWidth);

        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(f);
        g.drawString(
                "High Scores",
                getWidth() / 2, 
                topPadding, 
                Graphics.HCENTER | Graphics.TOP);

        // ch is the running y position, advanced by one font height per heading.
        int ch = topPadding + f.getHeight();

        g.drawString(
                MinefieldMidlet.difficultyNames[midlet.difficulty],
                getWidth() / 2, 
                ch, 
                Graphics.HCENTER | Graphics.TOP);
        
        ch += f.getHeight();

        g.fillRect(frameWidth, ch, getWidth(), frameWidth);
        ch += frameWidth + 1;

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        int i;
        int ofs = midlet.difficulty * 4;
        int end = ofs + 4;
        
        // Rows are numbered 1 to 4 within the level and placed a fixed 12 pixels apart, whatever
        // the font height.
        for (i = ofs; i < end; i++) {

            g.drawString(
                    (i + 1 - ofs) + "-" + names[i],
                    3, 
                    ch, 
                    Graphics.TOP | Graphics.LEFT);
            
            g.drawString(
                    "" + scores[i] + " s",
                    getWidth() - frameWidth - 1, 
                    ch, 
                    Graphics.TOP | Graphics.RIGHT);
            
            ch += 12;
        }
    }

    /**
     * If the time beats none of the level's four, no form appears and the display stays as it is;
     * only returnScreen changes.
     */
    public void insertScore(int score, Displayable returnScreen) {
        
        this.returnScreen = returnScreen;
        
        int i;
        int ofs = midlet.difficulty * 4;
        int end = ofs + 4;
        
        for (i = ofs; i < end; i++)
        {
            // The test is strictly less than, so a new time equal to a stored one ranks below it.
            // Example: with 30, 50, 999, 999 and a new 40, the loop stops at slot 1; the shift
            // below moves 50 and 999 down, drops the last 999 and leaves 30, 40, 50, 999.
            if (score < scores[i])
            {
                byte j;
                // A byte counter is enough here, since end is at most 12.
                for (j = (byte)(end - 1); j > i; j--)
                {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                
                editIndex = i;

                scores[i] = score;

                Form f = new Form("New HighScore!");
                // The label reads like "No.2 40 secs", and names are limited to 10 characters.
                nameField = new TextField("No." + (i - ofs + 1) + " " + score + " secs", "", 10, TextField.ANY);
                f.append(nameField);
                f.addCommand(okCommand);
                f.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(f);
                break;                
            }                
        }
    }    
    
    /**
     * Shows the table for the current level; Back returns to the given screen.
     */
    public void showHighScores(Displayable returnScreen) {
        this.returnScreen = returnScreen;
        Display.getDisplay(midlet).setCurrent(this);
    }
}
