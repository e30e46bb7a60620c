import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet owns the display, switches screens and stores data in the record store "twist":
 * record 1 holds settings and high scores, record 2 the saved game. It also serves as the Runnable
 * for the boot thread and for callSerially.
 */
public class Main extends MIDlet implements CommandListener, Runnable
{
    // Display handler
    public static Display display = null;

    // Main UI elements
    public BaseScreen pendingScreen;
    /**
     * Action code read by run(). It starts at the int default 0, so the first run() from the
     * splash thread boots. run() sets it to -1 once taken, so extra run() calls do nothing.
     */
    public int pendingAction;
    public Image backgroundImage;
    public boolean hasSavedGame = false;
    /**
     * Each entry is Object[3] {name String, score Integer, round Integer}, kept in descending
     * score order, at most five entries.
     */
    public Vector highScores = new Vector(5);
    public boolean soundOn = true;
    public String playerName = "";
    /**
     * Held from confirmHighScore until the name form is submitted, because the game screen is no
     * longer at hand then.
     */
    public int score, level;
    /**
     * True only in the quit-and-save flow. After saving it sends the player to the main menu
     * instead of back to the game.
     */
    public boolean savingGame = false;
    public Displayable currentScreen = null;
    /**
     * Submit command of the name form. It is removed while the entry is handled, so a second press
     * meanwhile does nothing, and it is added back when the name is empty.
     */
    public Command okCommand = null;

    // Puzzle data
    public byte[] tableData;
    /**
     * Number of 4-byte offsets in tableData. It is 0, with null data, after a failed load.
     */
    public int tableSize;
    
    // Called when the MIDlet is started or resumed when paused
    public final void startApp() throws MIDletStateChangeException
    {
        // If we are already running, return
        if (display != null)
        {
            // A non-null display means startup already ran, so resuming from pause does not create
            // a second splash. exitGame resets it to null.
            return;
        }

        // Any failure here is swallowed, so startApp never throws.
        try
        {
            // Initialize the midlet
            display = Display.getDisplay(this);

            // Set the current display
            setScreen(new SplashScreen(this, "splash"));
        }
        catch (Throwable t)
        {
        }
    }
    
    // Called when the MIDlet is paused
    public final void pauseApp()
    {
        // Pausing the MIDlet passes true to pauseTimer; leaving the game screen in setScreen
        // passes false.
        if (currentScreen != null && currentScreen instanceof WordGameScreen)
        {
            ((WordGameScreen)currentScreen).pauseTimer(true);
        }
    }
    
    // Called to destroy the MIDlet
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // Notify the screen that we are dying
        exitGame();
    }
    
    // Complete the boot up
    public final void boot()
    {
        // Load the presets
        long startMillis = System.currentTimeMillis();
        // On first run, or when record 1 cannot be read, the defaults are written. This makes the
        // settings record 1 before any saved game is added as record 2.
        if (!loadHighScores())
        {
            saveHighScores();
        }

        // Load the puzzle table
        try
        {
            // A missing or short table makes a read throw, which is reported in the error dialog
            // below.
            loadPuzzleTable();
        }
        catch (Throwable t)
        {
            // Failed to load the puzzle
            t.printStackTrace();
            // Clear both fields so no partly loaded table is left behind.
            tableSize = 0;
            tableData = null;
            DialogScreen dialog = new DialogScreen(this, "Word Craze", "Sorry, but this midlet had trouble starting. The reason may be given below.\n---\n" + t, false, this);
            // Kind 10: any command on this dialog shows the splash and exits after 3 seconds.
            dialog.kind = 10;
            setScreen(dialog);
            return;
        }

        // Load the background image
        backgroundImage = loadImage("background");
        
        // Wait for a delay of 3 seconds
        long delay = Math.max(3000L - (System.currentTimeMillis() - startMillis), 0L);
        // Keeps the splash up for at least 3 seconds from the start of boot. If loading took 1200
        // ms, the task waits 1800 ms. If it took 3000 ms or more, the menu is posted at once.
        if (delay > 0L)
        {
            Timer timer = new Timer();
            // A null screen with action 0 makes the task call runTimedAction(0), which posts
            // action 4, the main menu.
            TimerTask task = new DelayedTask(this, null, 0);
            timer.schedule(task, delay);
        }
        else
        {
            runTimedAction(0);
        }
    }

    // Called when the game shall exit
    public final void exitGame()
    {
        // Both destroyApp and the timed exit reach here. The null check keeps notifyDestroyed to
        // one call, and a null display makes later setScreen calls do nothing.
        if (display != null)
        {
            notifyDestroyed();
            display = null;
        }
    }

    // Post a pending action
    public final void postAction(Runnable runnable, int action, BaseScreen screen)
    {
        // Set the pending screen and action
        pendingAction = action;
        // Only one action is pending at a time. A second post before run() replaces the first, and
        // the extra callSerially then finds -1 and returns. The current BaseScreen is marked busy
        // until setScreen leaves it.
        pendingScreen = screen;

        // If the current screen is the BaseScreen, set to busy
        if (currentScreen != null && currentScreen instanceof BaseScreen)
        {
            ((BaseScreen)currentScreen).busy = true;
            ((BaseScreen)currentScreen).repaint();
        }
        
        // Run the task
        display.callSerially(runnable);
    }

    // Confirm exit action
    public final void confirmExit(BaseScreen returnScreen)
    {
        // Kind 9: "Yes" shows the splash and exits after 3 seconds.
        DialogScreen dialog = new DialogScreen(this, "Word Craze", "Are you sure you want to exit?", true, this);
        dialog.kind = 9;
        dialog.returnScreen = returnScreen;
        setScreen(dialog);
    }

    // Show the high score form
    public final void confirmHighScore(WordGameScreen returnScreen)
    {
        // The game's round is stored in level and written as the third high score field.
        score = returnScreen.score;
        level = returnScreen.round;
        DialogScreen dialog = new DialogScreen(this, "High Score", "Your score is in the top five!\n\nWould you like to save your score?", true, this);
        // Kind 2: "Yes" opens the name form; "No" goes to the main menu.
        dialog.kind = 2;
        setScreen(dialog);
    }

    // Confirm quit action
    public final void confirmQuit(WordGameScreen returnScreen)
    {
        // Kind 4: "Yes" leads to the save prompt of kind 5, "No" back to the game.
        DialogScreen dialog = new DialogScreen(this, "Quit", "Are you sure you want to quit this game?", true, this);
        dialog.kind = 4;
        dialog.returnScreen = returnScreen;
        setScreen(dialog);
    }

    // Confirm clear game
    public final void confirmClearGame(BaseScreen returnScreen)
    {
        DialogScreen dialog = new DialogScreen(this, "Word Craze", "Are you sure you want to clear the saved game?", true, this);
        // Kind 6: "Yes" posts action 6, which clears the saved game flag.
        dialog.kind = 6;
        dialog.returnScreen = returnScreen;
        setScreen(dialog);
    }

    // Confirm clear scores
    public final void confirmClearScores(BaseScreen returnScreen)
    {
        DialogScreen dialog = new DialogScreen(this, "Word Craze", "Are you sure you want to clear the high scores?", true, this);
        // Kind 7: "Yes" posts action 7, which empties the high scores.
        dialog.kind = 7;
        dialog.returnScreen = returnScreen;
        setScreen(dialog);
    }

    // Run a delayed task
    public final void runTimedAction(int action)
    {
        // Action 2 comes only from the exit timers. Every other value, such as 0 from boot, goes
        // to the main menu.
        if (action == 2)
        {
            exitGame();
        }
        else
        {
            postAction(this, 4, null);
        }
    }
    
    // Show the main menu
    public final void showMainMenu()
    {
        setScreen(new MainMenuScreen(this, hasSavedGame));
    }
    
    // Show the high scores screen
    public final void showHighScores(BaseScreen callingScreen)
    {
        setScreen(new HighScoresScreen(this, callingScreen));
    }

    // Show a simple message dialog with an OK button
    public final void showMessage(String title, String content, Displayable returnScreen, CommandListener listener)
    {
        // A null title falls back to the game name.
        if (title == null)
        {
            title = "Word Craze";
        }
        // With this class as listener, "Ok" returns to returnScreen through the kind 0 branch.
        if (listener == null)
        {
            listener = this;
        }
        DialogScreen dialog = new DialogScreen(this, title, content, false, listener);
        dialog.kind = 0;
        dialog.returnScreen = returnScreen;
        setScreen(dialog);
    }

    // Return true if the specified score is a high score
    public final boolean qualifiesForHighScore(int score)
    {
        // If the score is bad
        if (score < 1)
        {
            // Zero or negative scores never qualify.
            return false;
        }
        
        // Limit to top five
        int count = highScores.size();
        // The list is sorted high to low, so the last entry is the lowest. A score equal to it
        // does not qualify.
        if (count < 5)
        {
            // Less than five
            return true;
        }
        else
        {
            // Score larger than lowest score
            return (score > ((Integer)((Object[])highScores.elementAt(count -1))[1]).intValue());
        }
    }
    
    // Add the high score
    public final void addHighScore(String name, int score, int round)
    {
        // Find the insert position
        int index = highScores.size();
        // The new entry goes before the first strictly lower score, so equal scores land after
        // existing ones. With 50, 40, 40 and a new 40, index is 3.
        for (int i = 0; i < index; ++i)
        {
            if (score > ((Integer)((Object[])highScores.elementAt(i))[1]).intValue())
            {
                index = i;
                break;
            }
        }
        
        // Insert the element
        Object[] scoreList = new Object[3];
        scoreList[0] = name;
        scoreList[1] = new Integer(score);
        scoreList[2] = new Integer(round);
        // After the insert there are at most six entries. Removing index 5 drops the lowest, which
        // may be the entry just added.
        highScores.insertElementAt(scoreList, index);
        
        // Truncate the list
        if (highScores.size() > 5)
        {
            // Remove the last element
            highScores.removeElementAt(5);
        }
        
        // Save the updated high scores
        saveHighScores();
    }
    
    // Start a new game
    public final void startNewGame()
    {
        // Start a new game
        postAction(this, 1, null);
    }
    
    // Set the current screen
    public final void setScreen(Displayable screen)
    {
        // If the screen is already set, return
        if (screen == currentScreen || display == null)
        {
            // Setting the same screen again is skipped, so the game timer is not paused and
            // restarted.
            return;
        }
        
        // If the current screen is the WordGameScreen, set pause
        if (currentScreen != null && currentScreen instanceof WordGameScreen)
        {
            ((WordGameScreen)currentScreen).pauseTimer(false);
        }

        // If the current screen is the BaseScreen, set to not busy
        if (currentScreen != null && currentScreen instanceof BaseScreen)
        {
            ((BaseScreen)currentScreen).busy = false;
        }

        // Set the new screen
        display.setCurrent(screen);

        // Restart the timer, if needed
        currentScreen = screen;
        // currentScreen is updated before the timer starts, after the old screen's timer was
        // paused and its busy flag cleared.
        if (currentScreen != null && currentScreen instanceof WordGameScreen)
        {
            ((WordGameScreen)currentScreen).startTimer();
        }
    }

    // Load an image and return it
    public final Image loadImage(String name)
    {
        try
        {
            // Images are read from the resource root as "/name.png". Any failure returns null, so
            // callers must allow a null image.
            return Image.createImage("/" + name + ".png");
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    // Utility to draw a down arrow
    public final static void drawDownArrow(Graphics g, int x, int y)
    {
        // Draw the down arrow
        for (int i = 0; i < 3; ++i)
        {
            // Rows are 5, 3 and 1 pixels wide, each 2 pixels tall and moved right by i to stay
            // centred, 6 pixels high in all.
            g.fillRect(x + i, y + i * 2, 5 - i * 2, 2);
        }
    }

    // Utility to draw a up arrow
    public final static void drawUpArrow(Graphics g, int x, int y)
    {
        // Draw the up arrow
        for (int i = 0; i < 3; ++i)
        {
            // Rows are 1, 3 and 5 pixels wide, starting at x + 2, x + 1 and x, so the point is at
            // the top.
            g.fillRect(x + 2 - i, y + i * 2, i * 2 + 1, 2);
        }
    }

    // Draw a scroll bar
    public final static void drawScrollBar(Graphics g, int top, int right, int height, int total, int scroll)
    {
        // Draw the down arrow
        g.setColor(0);
        // The bar is 5 pixels wide at column right - 5, with arrows at rows top and
        // top + height - 6.
        drawDownArrow(g, right - 5, top + height - 6);

        // Draw the up arrow
        drawUpArrow(g, right - 5, top);

        // Draw the box
        g.drawRect(right - 5, top + 7, 4, height - 15);

        // Determine how much to mark
        int track = height - 15 - 1;
        // A total of at least 1 keeps the length division from dividing by zero.
        total = Math.max(total, 1);
        // Thumb length is proportional to the visible share, at least 4 pixels. With height 100
        // and total 300: track 84, length 28, spread 56. A scroll of -100 gives pos 100 * 56 / 200
        // = 28.
        int length = Math.max(track * height / total, 4);
        int spread = Math.max(track - length, 0);
        // When the content fits, the thumb is clamped to the whole track.
        length = Math.min(length, track);
        int pos = Math.min(-scroll * spread / (total - height), spread);

        // Fill the body
        g.fillRect(right - 5, top + 7 + pos, 5, length + 1);
    }

    // Called when a command is selected
    public final void commandAction(Command c, Displayable d)
    {
        // If the current displayable is not the one that the action is on, return since there is nothing to be done
        if (d != currentScreen)
        {
            // Commands from a screen that is no longer current are stale and ignored.
            return;
        }

        // The name form is the only Form here; every other source is cast to DialogScreen.
        if (d instanceof Form)
        {
            // High score form submit command
            d.removeCommand(okCommand);
            // The form was built with the text field as its first item.
            playerName = ((TextField)((Form)d).get(0)).getString();
            // An empty name shows a message that returns to this form, and the command is added
            // back so it can be submitted again.
            if (playerName == null || playerName.length() == 0)
            {
                showMessage(null, "Please enter your name.", d, this);
                d.addCommand(okCommand);
            }
            else
            {
                // Save the players name and save the high scores
                addHighScore(playerName, score, level);
                // A null back screen makes the high score screen's Ok go to the main menu.
                showHighScores(null);
            }
        }
        else
        {
            // Something else
            DialogScreen dialog = (DialogScreen)d;

            // If it is a simple dialog, go back to the return screen
            if (dialog.kind == 0)
            {
                // Commands are matched by label. A left press on an Ok dialog reports an empty
                // label and is ignored.
                if (c.getLabel().equals("Ok"))
                {
                    setScreen(dialog.returnScreen);
                }
            }

            // If this is a high score confirmation, show the high score form
            else if (dialog.kind == 2)
            {
                // High score confirmation
                if (c.getLabel().equals("Yes"))
                {
                    // Show the high score form
                    okCommand = new Command("Ok", Command.OK, 1);
                    // A new form each time, filled with the last stored name and allowing up to 64
                    // characters.
                    Form form = new Form("High Score");
                    TextField field = new TextField("Please enter your name:", playerName, 64, 0);
                    form.append(field);
                    form.setCommandListener(this);
                    form.addCommand(okCommand);
                    setScreen(form);
                }
                else
                {
                    // Declining to save the score goes to the main menu.
                    postAction(this, 4, null);
                }
            }

            // If this is a saved game overwrite confirmation, save the game
            else if (dialog.kind == 3)
            {
                // If yes, save the game
                if (c.getLabel().equals("Yes"))
                {
                    // Save the game
                    saveGame((WordGameScreen)dialog.returnScreen, false);
                }
                else if (!savingGame)
                {
                    // Return to the game
                    setScreen(dialog.returnScreen);
                }
                else
                {
                    // Go back to the menu
                    postAction(this, 4, null);
                }
                // Reset only after saveGame ran, since saveGame reads the flag to choose the next
                // screen.
                savingGame = false;
            }

            // If this is a word game exit, confirm with the player
            else if (dialog.kind == 4)
            {
                // Quit the game
                if (c.getLabel().equals("Yes"))
                {
                    // Confirm with the user
                    DialogScreen confirm = new DialogScreen(this, "Save", "Do you want to save this game?", true, this);
                    // Kind 5 keeps the game screen so it can be saved.
                    confirm.kind = 5;
                    confirm.returnScreen = dialog.returnScreen;
                    setScreen(confirm);
                }
                else
                {
                    // Return to the game
                    setScreen(dialog.returnScreen);
                }
            }

            // If this is a game save and quit confirmation, save the game and go back to the menu
            else if (dialog.kind == 5)
            {
                // If yes, save the game
                if (c.getLabel().equals("Yes"))
                {
                    // Save the game
                    savingGame = true;
                    // The flag must be set before saveGame so that both the overwrite prompt and
                    // the save end at the menu. Passing true allows the overwrite prompt.
                    saveGame((WordGameScreen)dialog.returnScreen, true);
                }
                else
                {
                    // Go back to the menu
                    postAction(this, 4, null);
                }
            }

            // Handle clear game
            else if (dialog.kind == 6)
            {
                // Clear the game
                if (c.getLabel().equals("Yes"))
                {
                    // Clear the game
                    clearSavedGame();
                }
                else
                {
                    // Return to the back screen
                    setScreen(dialog.returnScreen);
                }
            }

            // Handle clear scores
            else if (dialog.kind == 7)
            {
                // Clear the scores
                if (c.getLabel().equals("Yes"))
                {
                    // Clear the high scores
                    clearHighScores();
                }
                else
                {
                    // Return to the back screen
                    setScreen(dialog.returnScreen);
                }
            }

            // If this is an exit confirmation request, exit the game
            else if (dialog.kind == 9)
            {
                // Exit the game
                if (c.getLabel().equals("Yes"))
                {
                    // Show the splash screen
                    setScreen(new SplashScreen(this, "splash"));
                    // After 3 seconds, DelayedTask with action 2 calls exitGame. The splash's
                    // started flag is already set, so no second boot thread starts.
                    Timer timer = new Timer();
                    TimerTask task = new DelayedTask(this, null, 2);
                    timer.schedule(task, 3000L);
                }
                else
                {
                    // Return to the back screen
                    setScreen(dialog.returnScreen);
                }
            }

            // If this is the boot error, exit
            else if (dialog.kind == 10)
            {
                // Show the splash screen
                setScreen(new SplashScreen(this, "splash"));
                // Any command on the boot error dialog leads to exit.
                Timer timer = new Timer();
                TimerTask task = new DelayedTask(this, null, 2);
                timer.schedule(task, 3000L);
            }
        }
    }

    // Load the high scores and options
    private final boolean loadHighScores()
    {
        // If the record store does not exist, return
        if (!recordStoreExists("twist"))
        {
            // False makes boot write default settings.
            return false;
        }
        
        // For cleanup purposes
        RecordStore store = null;
        
        // Load the presets from the file system
        try
        {
            // Yield
            Thread.yield();
            
            // Open the settings record store
            store = RecordStore.openRecordStore("twist", false);
            
            // Load the settings data
            byte[] data = store.getRecord(1);
            // Record layout: boolean hasSavedGame, boolean soundOn, UTF name, int count, then
            // count times (UTF name, int score, int round). It must match saveHighScores.
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream reader = new DataInputStream(input);
            
            // Read the settings
            hasSavedGame = reader.readBoolean();
            soundOn = reader.readBoolean();
            playerName = reader.readUTF();
            int count = reader.readInt();
            
            // Read the high scores
            highScores.removeAllElements();
            // If the record is cut short, the entries read so far stay in highScores and false is
            // returned. boot then rewrites the record from the current fields.
            for (int i = 0; i < count; ++i)
            {
                Object[] scoreList = new Object[3];
                scoreList[0] = reader.readUTF();
                scoreList[1] = new Integer(reader.readInt());
                scoreList[2] = new Integer(reader.readInt());
                highScores.addElement(scoreList);
            }
        }
        catch (Throwable t)
        {
            // An error occurred, report the failure
            return false;
        }
        finally
        {
            // Close the record store
            if (store != null)
            {
                // Close errors are ignored so the result above stands.
                try { store.closeRecordStore(); } catch (Exception ex) {}
            }
        }
        return true;
    }
    
    // Save the high scores
    private final void saveHighScores()
    {
        // For cleanup purposes
        RecordStore store = null;
        
        // Save the settings and the high scores
        try
        {
            // Open the settings record store
            store = RecordStore.openRecordStore("twist", true);

            // Create the settings data
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(output);
            
            // Save the settings
            writer.writeBoolean(hasSavedGame);
            writer.writeBoolean(soundOn);
            writer.writeUTF(playerName);
            
            // Write the high scores
            int count = highScores.size();
            writer.writeInt(count);
            for (int i = 0; i < count; ++i)
            {
                Object[] list = (Object[])highScores.elementAt(i);
                writer.writeUTF((String)list[0]);
                writer.writeInt(((Integer)list[1]).intValue());
                writer.writeInt(((Integer)list[2]).intValue());
            }
            
            // Save the data to the store
            byte[] data = output.toByteArray();
            // Settings always live in record 1. An empty store gets it through addRecord, which
            // assigns id 1. Write failures are dropped without notice.
            if (store.getNumRecords() > 0)
            {
                // Overwrite the settings record
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                // Add the settings record
                store.addRecord(data, 0, data.length);
            }
        }
        catch (Throwable t)
        {
        }
        finally
        {
            // Close the record store
            if (store != null)
            {
                try { store.closeRecordStore(); } catch (Exception ex) {}
            }
        }
    }

    // Clear all high scores
    public final void clearHighScores()
    {
        // Perform the work in the event queue
        postAction(this, 7, null);
    }

    // Clear the saved game
    public final void clearSavedGame()
    {
        // Perform the work in the event queue
        postAction(this, 6, null);
    }

    // Save the game
    public final void saveGame(WordGameScreen saveScreen, boolean delay)
    {
        // If there is already a saved game, show dialog to confirm
        if (hasSavedGame && delay)
        {
            // Ask the user to confirm the save
            DialogScreen confirm = new DialogScreen(this, "Save", "A saved game already exists.\n\nDo you want to overwrite it?", true, this);
            // Only the quit flow (delay true) asks before overwriting. The "Yes" answer calls back
            // with delay false, so no second prompt.
            confirm.kind = 3;
            confirm.returnScreen = saveScreen;
            setScreen(confirm);
            return;
        }

        // For cleanup purposes
        RecordStore store = null;

        // Save the current state of the game
        try
        {
            // Open the settings record store
            store = RecordStore.openRecordStore("twist", true);

            // Create the save game data
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(output);

            // Save the game data
            saveScreen.save(writer);
            byte[] data = output.toByteArray();
            // The saved game is record 2. With fewer records it is appended, which gives id 2 only
            // because boot already wrote record 1.
            if (store.getNumRecords() == 2)
            {
                // Overwrite the saved game
                store.setRecord(2, data, 0, data.length);
            }
            else
            {
                // Add a new game save
                store.addRecord(data, 0, data.length);
            }
            
            // Flag as saved game
            hasSavedGame = true;
            
            // Set the screen, if needed
            if (savingGame)
            {
                // In the quit flow the menu follows; otherwise play resumes on the saved screen.
                postAction(this, 4, null);
            }
            else
            {
                // Return to the game
                setScreen(saveScreen);
            }
        }
        catch (Throwable t)
        {
            // A failed save clears the flag, even if an older save exists, and the call below
            // writes that flag to record 1.
            hasSavedGame = false;
        }
        finally
        {
            // Close the record store
            if (store != null)
            {
                try { store.closeRecordStore(); } catch (Exception ex) {}
            }
        }
        
        // Store the saved game flag
        saveHighScores();
        // The flag is written to record 1 after the game store is closed.
        if (hasSavedGame)
        {
            // Show status text
            saveScreen.showMessage("Game saved");
        }
        else
        {
            // Display a message to the player
            showMessage(null, "Sorry, but I couldn't save the game.", saveScreen, this);
        }
    }

    // Load the game
    public final void loadGame(BaseScreen returnScreen)
    {
        // If a saved game does not exist, return
        if (!recordStoreExists("twist"))
        {
            // With no store at all this returns without a message.
            return;
        }
        
        // For cleanup purposes
        RecordStore store = null;
        // Stays null when record 2 is absent or cannot be read, which leads to the failure
        // message.
        WordGameScreen newGame = null;
        
        // Restore the current state of the game
        try
        {
            // Open the settings record store
            store = RecordStore.openRecordStore("twist", false);
            
            // Make sure there is a saved game
            if (store.getNumRecords() == 2)
            {
                // Load the data
                byte[] data = store.getRecord(2);
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                DataInputStream reader = new DataInputStream(input);

                // Create a new word game screen, and load the data into it
                newGame = new WordGameScreen(this);
                // Any exception during load discards the partly loaded game.
                newGame.load(reader);
            }
        }
        catch (Throwable t)
        {
            // An error occurred, discard the game
            newGame = null;
        }
        finally
        {
            // Close the record store
            if (store != null)
            {
                try { store.closeRecordStore(); } catch (Exception ex) {}
            }
        }

        // Show the game if loaded, otherwise display a message to the player
        if (newGame == null)
        {
            // Display a message to the player
            showMessage(null, "Sorry, but I couldn't load the saved game.", returnScreen, this);
        }
        else
        {
            // Set the screen to the loaded game
            setScreen(newGame);
        }
    }

    // Check to test for an existing store
    public final boolean recordStoreExists(String name)
    {
        // Test for invalid name
        if (name == null)
        {
            return false;
        }

        // Test for the existing record store
        String[] list = RecordStore.listRecordStores();
        // A null list is treated as no stores.
        if (list == null)
        {
            return false;
        }
        for (int i = 0; i < list.length; ++i)
        {
            if (list[i].equals(name))
            {
                return true;
            }
        }
        return false;
    }
    
    // Load the puzzle table
    private final void loadPuzzleTable() throws IOException
    {
        // Yield
        Thread.yield();

        // Open the table file
        InputStream input = getClass().getResourceAsStream("/table.bin");
        DataInputStream reader = new DataInputStream(input);

        // Load the table size
        tableSize = reader.readInt();
        // Table layout: int count, an int that is skipped, then count big-endian 4-byte offsets
        // into puzzle.bin. A missing resource makes the first read throw.
        reader.readInt();

        // Load the table data
        tableData = new byte[tableSize * 4];
        // A short file makes readFully throw EOFException.
        reader.readFully(tableData);

        // Cleanup
        reader.close();
    }

    // Load the puzzle words
    public final String[] loadPuzzleWords(int index)
    {
        // Get the index value from byte index
        index *= 4;
        // Puzzle index becomes a byte position: index 3 reads bytes 12 to 15. Bytes 00 00 01 2C
        // give offset 300. Index must be 0 to tableSize - 1, since this read is outside the try.
        int seek = ((tableData[index] & 0xFF) << 24) | ((tableData[index + 1] & 0xFF) << 16) | ((tableData[index + 2] & 0xFF) << 8) | (tableData[index + 3] & 0xFF);

        // This may take a while, so run it in a try/catch block
        DataInputStream stream = null;
        try
        {
            // Open the input file
            InputStream input = getClass().getResourceAsStream("/puzzle.bin");
            stream = new DataInputStream(input);

            // Seek to the correct position. A resource stream's skip may skip fewer bytes than
            // asked, so the bytes before the puzzle are read instead.
            stream.readFully(new byte[seek]);

            // Read the word count
            int count = stream.readInt();
            // Each puzzle entry is an int count followed by that many UTF strings. Any failure
            // returns null.
            String[] words = new String[count];

            // Read the word string
            for (int i = 0; i < count; ++i)
            {
                // Read the value
                words[i] = stream.readUTF();
            }
            
            // Return the words
            return words;
        }
        catch (Throwable t)
        {
            // Return null on failure
            return null;
        }
        finally
        {
            // Close the stream
            if (stream != null)
            {
                try { stream.close(); } catch (Exception ex) {}
            }
        }
    }

    // Boot up thread
    public final void run()
    {
        // If the pending action is -1, ignore
        if (pendingAction < 0)
        {
            // -1 means the action was already taken by an earlier call.
            return;
        }

        // Set the current action
        int action = pendingAction;
        // Cleared before handling, so an action posted during boot, such as the main menu, is
        // kept.
        pendingAction = -1;

        // Boot up
        if (action == 0)
        {
            // Action 0 runs on the splash thread, not the event thread. Any failure in boot is
            // swallowed.
            try
            {
                Thread.sleep(100L);
                boot();
            }
            catch (Throwable t)
            {
            }
        }

        // Start a new game
        else if (action == 1)
        {
            WordGameScreen screen = new WordGameScreen(this);
            // The new screen is shown only if startRound reports success.
            if (screen.startRound(true, false, false))
            {
                setScreen(screen);
            }
        }

        // Show the help screen
        else if (action == 2)
        {
            // Help and About return to pendingScreen through a kind 0 dialog.
            showMessage("Help", "The object of Word Craze is to solve as many words as possible for a given puzzle within a 2 minutes and 30 second time limit. Each puzzle consists of 5 jumbled letters. Using the navigation keys, spell as many 3, 4, and 5 letter words as possible and click the submit button.\nTo advance to the next level, complete any word set (find all 3,  4, or 5 letter words). If you complete all 3 word sets before time runs out, you get a bonus puzzle before advancing to the next level.\n\nPlaying Instructions\n\nUse the left and right softkeys to move the letter selector left and right. Use the Up and Down arrow keys to place or remove a letter.\n\nKeypad shortcuts\n1 - toggles between word view and game view\n2 - shuffles the game letters\n3 - places last correct word back in word area\n8 - ends the current round\n9 - exits the game\n* - pauses the current game\n0 - clears the current word\n# - saves the current game\n\nScoring\n10pts per letter for a correctly submitted word. Bonus points for completing any word set (finding all 3,  4, or 5 letter words) and an additional bonus for finding all words in a puzzle.", pendingScreen, null);
        }

        // Show the about screen
        else if (action == 3)
        {
            showMessage("About", "Word Craze, by Sample Developer\nVersion 1.0.9\nCopyright \u00a9 2003 All rights reserved.\n\nPublished by:\nSample Publisher\n\nFor support visit\nwww.publisher.example or email support@publisher.example", pendingScreen, null);
        }
        
        // Goto the main menu
        else if (action == 4)
        {
            // Show the main menu
            showMainMenu();
        }

        // Clear saved game
        else if (action == 6)
        {
            // Clear the saved game flag
            hasSavedGame = false;
            // Only the flag is cleared. Record 2 stays in the store, and the next save overwrites
            // it.
            saveHighScores();
            
            // Return to the main menu
            showMainMenu();
        }

        // Clear high scores
        else if (action == 7)
        {
            // Clear the scores
            highScores.removeAllElements();
            saveHighScores();

            // Return to the main menu
            showMainMenu();
        }

        // Load the game
        else if (action == 8)
        {
            // pendingScreen is where the failure message returns.
            loadGame(pendingScreen);
        }

        // Start the next round
        else if (action == 9)
        {
            // Start the next round
            if (((WordGameScreen)pendingScreen).startRound(false, true, true))
            {
                // Set the new screen
                setScreen(pendingScreen);
            }
        }

        // Start the next round
        else if (action == 10)
        {
            // Start the next round
            ((WordGameScreen)pendingScreen).startRound(false, false, true);
        }

        // Start the next level
        else if (action == 11)
        {
            // Start the next level
            if (((WordGameScreen)pendingScreen).startRound(false, false, false))
            {
                // Set the new screen
                setScreen(pendingScreen);
            }
        }
        // The pending screen is cleared after every action.
        pendingScreen = null;
        System.gc();
    }
}
