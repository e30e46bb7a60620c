/*
 * Checks the main menu's entries: the Help and About dialogs, entering a high score after a game,
 * the high score table's order, size limit and reload from the record store, showing and clearing
 * high scores, and clearing a saved game. The helpers read main's state and fire commands on the
 * display's serial queue; reboot re-reads the record store the way start-up does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class MainMenuTest extends EmulatorTest
{
    private static String scores()
    {
        StringBuffer scores = new StringBuffer();
        for (int i = 0; i < main.highScores.size(); i++)
        {
            Object[] entry = (Object[])main.highScores.elementAt(i);
            // Entries are read as arrays whose first two elements are joined, giving e.g. "D60 A50
            // ".
            scores.append(entry[0]).append(entry[1]).append(' ');
        }
        return scores.toString();
    }

    /** Boots again, reading the record store, and waits for the main menu that boot ends with. */
    private static void reboot()
    {
        // Kept so the wait below needs a new main menu, not the one already shown.
        Object menu = main.currentScreen;
        main.boot();
        waitFor("the main menu after boot", () -> main.currentScreen != menu && main.currentScreen instanceof MainMenuScreen);
    }

    private static void submitName(String name)
    {
        Form form = (Form)main.currentScreen;
        // Sets the name and fires okCommand in one task, as a player types and confirms.
        run(() -> {
            ((TextField)form.get(0)).setString(name);
            main.commandAction(main.okCommand, form);
        });
    }

    @Test
    public void helpAndAbout()
    {
        choose("Help");
        DialogScreen dialog = (DialogScreen)screen();
        assertEquals("Help", dialog.title);
        String help = dialogText();
        assertTrue(help.contains("Keypad shortcuts") && help.contains("2 - shuffles the game letters") && help.contains("10pts per letter"));
        press(Canvas.DOWN);
        // DOWN scrolls the help text, so its offset goes negative.
        assertTrue(dialog.list.scrollOffset < 0);
        press(Canvas.UP);
        assertEquals(0, dialog.list.scrollOffset);
        right();
        menu();

        choose("About");
        assertEquals("About", ((DialogScreen)screen()).title);
        assertTrue(dialogText().contains("by Sample Developer Version 1.0.9"));
        right();
        menu();
    }

    @Test
    public void highScoreEntry()
    {
        gameOver(true);
        assertTrue(dialogText().contains("Your score is in the top five! Would you like to save your score?"));
        // Declining to save leaves the table empty.
        left();
        menu();
        assertEquals(0, main.highScores.size());

        gameOver(true);
        right();
        waitFor("the name form", () -> main.currentScreen instanceof Form);
        // An empty name is refused and the form comes back.
        submitName("");
        assertTrue(dialogText().contains("Please enter your name."));
        right();
        waitFor("the name form", () -> main.currentScreen instanceof Form);
        submitName("Ann");
        waitFor("the high scores", () -> main.currentScreen instanceof HighScoresScreen);
        assertEquals("30 Ann (1) ", text(((HighScoresScreen)screen()).list));
        right();
        menu();
    }

    @Test
    public void highScoreRules()
    {
        // A score of 0 never qualifies, even with the table empty.
        assertFalse(main.qualifiesForHighScore(0));
        main.playerName = "Ann";
        run(() -> {
            main.addHighScore("A", 50, 1);
            main.addHighScore("B", 40, 2);
            main.addHighScore("C", 40, 3);
            main.addHighScore("D", 60, 4);
            main.addHighScore("E", 10, 5);
        });
        // Highest first; equal scores keep the order added, so B stays ahead of C.
        assertEquals("D60 A50 B40 C40 E10 ", scores());
        // With five entries a score must beat the lowest: 10 fails, 11 qualifies.
        assertFalse(main.qualifiesForHighScore(10));
        assertTrue(main.qualifiesForHighScore(11));
        run(() -> main.addHighScore("F", 45, 6));
        // F45 goes in between A50 and B40, and E10 drops out, keeping five.
        assertEquals("D60 A50 F45 B40 C40 ", scores());

        // Emptied in memory only, so the reboot proves scores and name come back from the record
        // store.
        main.highScores.removeAllElements();
        main.playerName = "";
        reboot();
        assertEquals("D60 A50 F45 B40 C40 ", scores());
        assertEquals("Ann", main.playerName);
    }

    @Test
    public void highScoresFromMenu()
    {
        run(() -> { main.addHighScore("Ann", 120, 3); main.showMainMenu(); });
        choose("High Scores");
        // The number in parentheses is addHighScore's third argument.
        assertEquals("120 Ann (3) ", text(((HighScoresScreen)screen()).list));
        right();
        menu();
    }

    @Test
    public void clearHighScores()
    {
        // Clear High Scores is offered only while the table holds entries.
        assertFalse(menu().contains("Clear High Scores"));
        run(() -> { main.addHighScore("Ann", 120, 3); main.showMainMenu(); });
        choose("Clear High Scores");
        left();
        assertTrue(menu().contains("Clear High Scores"));
        assertEquals(1, main.highScores.size());
        choose("Clear High Scores");
        right();
        // The clearing runs later on the serial queue, so the test waits for it.
        waitFor("the scores cleared", () -> main.highScores.isEmpty());
        assertFalse(menu().contains("Clear High Scores"));
    }

    @Test
    public void clearSavedGame()
    {
        newGame();
        key(Canvas.KEY_POUND);
        key(Canvas.KEY_NUM9);
        right();
        left();
        choose("Clear Saved Game");
        right();
        waitFor("the flag cleared", () -> !main.hasSavedGame);
        String menu = menu();
        assertFalse(menu, menu.contains("Continue Game") || menu.contains("Clear Saved Game"));

        // Set in memory only; the reboot reads the flag from the store, where it was cleared.
        main.hasSavedGame = true;
        reboot();
        assertFalse(main.hasSavedGame);
    }
}
