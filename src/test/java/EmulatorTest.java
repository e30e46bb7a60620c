import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Main in MicroEmulator's headless emulator, once for each test class (each class runs in
 * its own JVM), and drives it as a player does: keys through the current screen's keyPressed and
 * soft keys through its commands, all on the display's serial queue.
 */
public abstract class EmulatorTest
{
    protected static Main main;
    protected static WordGameScreen game;
    /** The first screen shown, and how long after the start the main menu came. */
    protected static Object firstScreen;
    protected static long startUpMillis;

    @BeforeClass
    public static void startEmulator()
    {
        long start = System.currentTimeMillis();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        main = (Main)MIDletBridge.getCurrentMIDlet();
        waitFor("the first screen", () -> main.currentScreen != null);
        firstScreen = main.currentScreen;
        menu();
        startUpMillis = System.currentTimeMillis() - start;
    }

    /** Each test starts on the main menu, with no saved game and no high scores. */
    @Before
    public void fromTheMainMenu()
    {
        run(() -> { main.hasSavedGame = false; main.highScores.removeAllElements(); main.showMainMenu(); });
    }

    protected static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean())
        {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sync();
            try { Thread.sleep(20L); } catch (InterruptedException e) {}
        }
    }

    /**
     * Runs the task on the display's serial queue and returns once the queue has reached it, or
     * after five seconds (a destroyed MIDlet's queue runs nothing more).
     */
    protected static void run(Runnable task)
    {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        Main.display.callSerially(() -> {
            try { task.run(); } finally { synchronized (done) { ran[0] = true; done.notifyAll(); } }
        });
        synchronized (done)
        {
            if (!ran[0]) try { done.wait(5000L); } catch (InterruptedException e) {}
        }
    }

    /** Waits until what is on the serial queue now has run. */
    protected static void sync()
    {
        if (Main.display != null) run(() -> {});
    }

    protected static BaseScreen screen()
    {
        return (BaseScreen)main.currentScreen;
    }

    protected static void key(int keyCode)
    {
        BaseScreen screen = screen();
        run(() -> screen.keyPressed(keyCode));
        sync();
    }

    /** Presses the device key that gives a game action, such as Canvas.UP. */
    protected static void press(int gameAction)
    {
        key(screen().getKeyCode(gameAction));
    }

    protected static void left()
    {
        BaseScreen screen = screen();
        run(() -> screen.commandAction(screen.leftCommand, screen));
        sync();
    }

    protected static void right()
    {
        BaseScreen screen = screen();
        run(() -> screen.commandAction(screen.rightCommand, screen));
        sync();
    }

    /** The text shown by a dialog, a list or a menu, its rows joined. */
    protected static String text(MenuList list)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.items.size(); i++)
        {
            Object[] row = (Object[])list.items.elementAt(i);
            if (row[0] != null) text.append(row[0]).append(' ');
            text.append(row[1]).append(' ');
        }
        return text.toString().replaceAll("\\s+", " ");
    }

    protected static String dialogText()
    {
        waitFor("a dialog", () -> main.currentScreen instanceof DialogScreen);
        return text(((DialogScreen)main.currentScreen).list);
    }

    /** Waits for the main menu and returns its entries. */
    protected static String menu()
    {
        waitFor("the main menu", () -> main.currentScreen instanceof MainMenuScreen);
        return text(((MainMenuScreen)screen()).menuList);
    }

    /** Moves the main menu's selection to the entry and selects it. */
    protected static void choose(String entry)
    {
        assertTrue("menu offers " + entry, menu().contains(entry));
        MenuList menu = ((MainMenuScreen)screen()).menuList;
        while (!entry.equals(menu.getSelectedText(false))) press(Canvas.DOWN);
        right();
    }

    /** New Game from the main menu, returned once "Get Ready!" is over. */
    protected static void newGame()
    {
        choose("New Game");
        waitFor("a new game", () -> main.currentScreen instanceof WordGameScreen);
        game = (WordGameScreen)main.currentScreen;
        waitFor("the round to start", () -> game.countdown == 0);
    }

    /** Places the word's letters, moving the cursor to each tile as a player does. */
    protected static void spell(String word)
    {
        for (int c = 0; c < word.length(); c++)
        {
            int slot = -1;
            for (int i = 0; i < 5; i++)
            {
                if (game.slotLetters[i] >= 0 && game.currentPuzzle.charAt(game.slotLetters[i]) == word.charAt(c)) slot = i;
            }
            assertTrue("a tile " + word.charAt(c), slot >= 0);
            while (game.cursor != slot) press(Canvas.RIGHT);
            press(Canvas.UP);
        }
    }

    protected static void submit(String word)
    {
        spell(word);
        right();
    }

    /** A new game, one word scored or none, ended with no set complete: "Game over!", then the word list's Ok. */
    protected static void gameOver(boolean scoring)
    {
        newGame();
        if (scoring) submit((String)game.unsolved[0].elementAt(0));
        key(Canvas.KEY_NUM8);
        assertTrue(dialogText().contains("Game over!"));
        right();
        waitFor("the word list", () -> main.currentScreen == game && game.mode == 1);
        right();
    }
}
