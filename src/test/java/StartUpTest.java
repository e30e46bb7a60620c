/*
 * Checks the start-up state that EmulatorTest records: splash screen first, main menu at least 2.5
 * seconds later, 25 puzzles, and a fresh menu and record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartUpTest extends EmulatorTest
{
    @Test
    public void splashThenMainMenuAndSettingsRecord() throws Exception
    {
        assertTrue(firstScreen instanceof SplashScreen);
        assertTrue("menu after " + startUpMillis, startUpMillis >= 2500L);
        assertEquals(25, main.tableSize);
        assertEquals("New Game High Scores Help About Exit ", text(((MainMenuScreen)screen()).menuList));
        RecordStore store = RecordStore.openRecordStore("twist", false);
        // One record only, as record 2 holds a saved game.
        assertEquals(1, store.getNumRecords());
        assertTrue(store.getRecord(1).length > 0);
        store.closeRecordStore();
    }
}
