import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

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
        waitFor("the main menu", () -> main.currentScreen instanceof MainMenuScreen);
        startUpMillis = System.currentTimeMillis() - start;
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

    /** Runs the task on the display's serial queue and returns once the queue has reached it. */
    protected static void run(Runnable task)
    {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        Main.display.callSerially(() -> {
            try { task.run(); } finally { synchronized (done) { ran[0] = true; done.notifyAll(); } }
        });
        synchronized (done)
        {
            while (!ran[0]) try { done.wait(5000L); } catch (InterruptedException e) {}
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
        for (int i = 0; i < list.items.size(); i++) text.append(((Object[])list.items.elementAt(i))[1]).append(' ');
        return text.toString();
    }

    protected static String dialogText()
    {
        waitFor("a dialog", () -> main.currentScreen instanceof DialogScreen);
        return text(((DialogScreen)main.currentScreen).list);
    }

    /** Moves the main menu's selection to the entry and selects it. */
    protected static void choose(String entry)
    {
        waitFor("the main menu", () -> main.currentScreen instanceof MainMenuScreen);
        MenuList menu = ((MainMenuScreen)screen()).menuList;
        assertTrue("menu offers " + entry, text(menu).contains(entry));
        while (!entry.equals(menu.getSelectedText(false))) press(Canvas.DOWN);
        right();
    }
}
