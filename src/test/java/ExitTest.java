/*
 * Checks that declining Exit's confirmation returns to the main menu, and that confirming shows
 * the splash screen and destroys the MIDlet no sooner than 2.5 seconds later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit ends the MIDlet, so it has an emulator of its own. */
public class ExitTest extends EmulatorTest
{
    @Test
    public void exit()
    {
        choose("Exit");
        assertEquals("Are you sure you want to exit? ", dialogText());
        left();
        menu();

        choose("Exit");
        right();
        long start = System.currentTimeMillis();
        assertTrue(main.currentScreen instanceof SplashScreen);
        waitFor("the MIDlet destroyed", () -> Main.display == null);
        assertTrue(System.currentTimeMillis() - start >= 2500L);
    }
}
