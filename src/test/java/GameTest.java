/*
 * Plays games through the emulator as a player would and checks the word game's rules: tile and
 * cursor moves, word checks, scoring, set and round completion, the bonus round, the word list,
 * options, pausing, saving, quitting and continuing a saved game. The private helpers read the
 * WordGameScreen held in the static game field, which newGame sets, so each test starts a game
 * before using them. Throughout, set 0, 1 and 2 are checked as words scoring 30, 40 and 50 each.
 * One test instead loads a second copy of Main whose resource stream skips at most 100 bytes per
 * call.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameTest extends EmulatorTest
{
    private static int wordCount()
    {
        // The sum over all three sets, solved or not, decides the round's clock at 291: 20 or more
        // words give 180 seconds, fewer give 150.
        int n = 0;
        for (int i = 0; i < 3; i++) n += game.solved[i].size() + game.unsolved[i].size();
        return n;
    }

    private static String tiles()
    {
        // A negative slotLetters entry marks a tile already moved into the selection and shows as
        // '.'; with puzzle "stone" and slotLetters {-1, 3, 1, 0, 2} the result is ".ntso".
        StringBuffer tiles = new StringBuffer();
        for (int i = 0; i < 5; i++) tiles.append(game.slotLetters[i] < 0 ? '.' : game.currentPuzzle.charAt(game.slotLetters[i]));
        return tiles.toString();
    }

    private static String selected()
    {
        // selectedSlots holds indexes into currentPuzzle in the order chosen and ends at the first
        // negative entry, so no selection gives "".
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < 5 && game.selectedSlots[i] >= 0; i++) word.append(game.currentPuzzle.charAt(game.selectedSlots[i]));
        return word.toString();
    }

    /** Submits the last word of a set, returning the score and the seconds left just before it. */
    private static long[] submitLast(String word)
    {
        // An array, since the lambda below cannot assign locals; index 0 gets the score, index 1
        // the seconds left.
        long[] before = new long[2];
        spell(word);
        // Reading the score and clock in the same serial task as the submit keeps the clock from
        // ticking in between, which the exact time bonus checked at 392 and 398 needs.
        run(() -> {
            before[0] = game.score;
            before[1] = game.secondsLeft;
            game.commandAction(game.rightCommand, game);
        });
        return before;
    }

    private static void solveAll()
    {
        // Always takes element 0, so each loop ends only because every correct submit moves the
        // word out of unsolved.
        for (int i = 0; i < 3; i++)
        {
            while (game.unsolved[i].size() > 0) submit((String)game.unsolved[i].elementAt(0));
        }
    }

    @Test
    public void playingWords()
    {
        // Timed from before New Game so the check at 290 covers the whole "Get Ready!" countdown.
        long start = System.currentTimeMillis();
        choose("New Game");
        waitFor("a new game", () -> main.currentScreen instanceof WordGameScreen);
        game = (WordGameScreen)main.currentScreen;
        assertTrue("Get Ready!", game.countdown > 0);
        waitFor("the round to start", () -> game.countdown == 0);
        assertTrue(System.currentTimeMillis() - start >= 1800L);
        assertEquals(wordCount() >= 20 ? 180 : 150, game.secondsLeft);
        // One tick below totalSeconds proves the clock runs once the countdown ends.
        waitFor("the clock", () -> game.secondsLeft == game.totalSeconds - 1);

        // The puzzle's letters are the first word of set 2.
        assertEquals(game.unsolved[2].elementAt(0), game.currentPuzzle);
        String letters = tiles();
        assertEquals(0, game.cursor);
        press(Canvas.RIGHT);
        assertEquals(1, game.cursor);
        press(Canvas.LEFT);
        assertEquals(0, game.cursor);
        // UP moves the tile under the cursor into the selection and leaves its slot empty; DOWN at
        // 304 takes it back.
        press(Canvas.UP);
        assertEquals(letters.substring(0, 1), selected());
        assertEquals('.', tiles().charAt(0));
        press(Canvas.DOWN);
        assertEquals("", selected());

        String word = (String)game.unsolved[0].elementAt(0);
        submit(word);
        // One word from set 0 scores 30 from a score of 0.
        assertEquals("Correct!", game.message);
        assertEquals(30, game.score);
        assertTrue(game.solved[0].contains(word));
        // After a while the "Correct!" message gives way to the last word solved.
        waitFor("the last word", () -> ("Last word: " + word).equals(game.message));
    }

    /**
     * A phone's resource stream may skip fewer bytes than asked: Main loaded where each skip
     * stops at 100 bytes still reads the last puzzle as the emulator's stream gives it.
     */
    @Test
    public void puzzleFarIntoTheFileWhereSkipFallsShort() throws Exception
    {
        // Parent-first for every class but Main, so the copy of Main shares all other types with
        // the emulator while its own resource reads go through the getResourceAsStream override
        // below.
        ClassLoader shortSkips = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, Main.class.getClassLoader())
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                if (!name.equals("Main")) return super.loadClass(name, resolve);
                // findLoadedClass stops a second loadClass from defining Main twice in this
                // loader.
                synchronized (getClassLoadingLock(name)) { Class<?> c = findLoadedClass(name); return c != null ? c : findClass(name); }
            }

            public InputStream getResourceAsStream(String name)
            {
                return new FilterInputStream(super.getResourceAsStream(name))
                {
                    // Caps each skip at 100 bytes, so a caller that skips once and assumes the
                    // full count lands in the wrong place.
                    public long skip(long n) throws IOException { return super.skip(Math.min(n, 100L)); }
                };
            }
        };
        Class<?> phoneMain = shortSkips.loadClass("Main");
        Object phone = phoneMain.getDeclaredConstructor().newInstance();
        // Copies the booted Main's table so the second copy needs no boot of its own.
        phoneMain.getField("tableData").set(phone, main.tableData);
        // The last puzzle lies farthest into the file and needs the most skipping.
        int last = main.tableSize - 1;
        assertArrayEquals(main.loadPuzzleWords(last), (Object[])phoneMain.getMethod("loadPuzzleWords", int.class).invoke(phone, last));
    }

    @Test
    public void wordChecks()
    {
        newGame();
        // Takes the first triple of distinct tile positions, in a, b, c order, whose letters are
        // not a set 0 word; positions must differ because each tile is used once.
        String wrong = null;
        for (int a = 0; a < 5 && wrong == null; a++)
            for (int b = 0; b < 5 && wrong == null; b++)
                for (int c = 0; c < 5 && wrong == null; c++)
                {
                    String w = "" + game.currentPuzzle.charAt(a) + game.currentPuzzle.charAt(b) + game.currentPuzzle.charAt(c);
                    if (a != b && b != c && a != c && !game.unsolved[0].contains(w)) wrong = w;
                }
        submit(wrong);
        assertEquals("Word not found!", game.message);
        // A two-letter word is rejected too.
        submit(game.currentPuzzle.substring(0, 2));
        assertEquals("Word not found!", game.message);
        String word = (String)game.unsolved[1].elementAt(0);
        submit(word);
        // Submitting the same word twice is refused and scores nothing: 40 is one word from set 1.
        submit(word);
        assertEquals("Word already solved!", game.message);
        assertEquals(40, game.score);

        spell(word.substring(0, 2));
        // KEY_NUM0 returns every selected tile, so no slot is left empty.
        key(Canvas.KEY_NUM0);
        assertEquals("", selected());
        assertEquals(-1, tiles().indexOf('.'));
        // KEY_NUM3 selects the last word submitted again, whole, even though only two of its
        // letters had been placed before the clear.
        key(Canvas.KEY_NUM3);
        assertEquals(word, selected());

        key(Canvas.KEY_NUM0);
        for (int i = 0; i < 20; i++)
        {
            String before = tiles();
            // Each KEY_NUM2 must reorder the tiles and never leave them spelling a set 2 word.
            key(Canvas.KEY_NUM2);
            assertNotEquals(before, tiles());
            assertFalse(game.unsolved[2].contains(tiles()));
        }
    }

    @Test
    public void completingWordSets()
    {
        newGame();
        // Cloned because each submit removes words from the set being iterated.
        Vector fives = (Vector)game.unsolved[2].clone();
        for (int i = 0; i < fives.size() - 1; i++) submit((String)fives.elementAt(i));
        long[] before = submitLast((String)fives.lastElement());
        assertEquals("Word set complete!", game.message);
        // The last word of set 2 scores 50, plus its word count times the seconds left, plus 250
        // for set 2; with 3 words and 100 seconds left that adds 50 + 300 + 250 = 600.
        assertEquals(before[0] + 50 + fives.size() * before[1] + 250, game.score);

        Vector fours = (Vector)game.unsolved[1].clone();
        for (int i = 0; i < fours.size() - 1; i++) submit((String)fours.elementAt(i));
        before = submitLast((String)fours.lastElement());
        assertEquals("Word set complete!", game.message);
        // Completing set 1 adds its 40 and the time bonus but no 250.
        assertEquals(before[0] + 40 + fours.size() * before[1], game.score);
    }

    @Test
    public void roundEnd()
    {
        newGame();
        while (game.unsolved[2].size() > 0) submit((String)game.unsolved[2].elementAt(0));
        int score = game.score;
        // KEY_NUM8 ends the round; with one set complete it goes on instead of ending the game.
        key(Canvas.KEY_NUM8);
        assertTrue(dialogText().contains("Congratulations! You move on to the next round."));
        right();
        waitFor("the word list", () -> main.currentScreen == game);
        // The word list (mode 1) follows, with the clock at 0 and Ok on the right soft key.
        assertEquals(1, game.mode);
        assertEquals(0, game.secondsLeft);
        assertEquals("Ok", game.rightLabel);
        right();
        waitFor("round 2", () -> game.round == 2 && game.countdown == 0);
        assertEquals(0, game.mode);
        // The score carries over into round 2.
        assertEquals(score, game.score);

        run(() -> main.showMainMenu());
        // One word of 30 qualifies for the empty high score table, so the save prompt appears; a
        // score of 0 at 423 goes straight back to the menu.
        gameOver(true);
        assertTrue(dialogText().contains("Would you like to save your score?"));
        left();
        gameOver(false);
        menu();
    }

    @Test
    public void bonusRound()
    {
        newGame();
        solveAll();
        // Solving every set leads to the bonus round, with 20 seconds and one answer.
        assertTrue(dialogText().contains("Excellent! Get ready for the bonus round."));
        right();
        waitFor("the bonus round", () -> main.currentScreen == game && game.countdown == 0);
        assertEquals(2, game.mode);
        assertEquals(20, game.secondsLeft);
        int score = game.score;
        String word = (String)game.unsolved[0].elementAt(0);
        submit(word);
        // A correct bonus answer adds 300.
        assertEquals(score + 300, game.score);
        assertTrue(dialogText().contains("Congratulations! You completed the bonus round."));
        right();
        waitFor("round 2", () -> main.currentScreen == game && game.round == 2 && game.countdown == 0);
        assertEquals(0, game.mode);

        solveAll();
        // The right soft key dismisses the bonus round dialog.
        right();
        waitFor("the bonus round", () -> main.currentScreen == game && game.mode == 2 && game.countdown == 0);
        score = game.score;
        // A wrong bonus answer scores nothing and still moves on to the next round.
        submit(game.currentPuzzle.substring(0, 2));
        assertEquals(score, game.score);
        assertTrue(dialogText().contains("Sorry, that is not a correct answer!"));
        right();
        waitFor("round 3", () -> main.currentScreen == game && game.round == 3 && game.mode == 0);
    }

    @Test
    public void wordList()
    {
        newGame();
        submit((String)game.unsolved[0].elementAt(0));
        key(Canvas.KEY_NUM1);
        assertEquals(1, game.mode);
        // Painting into an offscreen image lets the pixel be read back.
        Image image = Image.createImage(game.width, game.height);
        run(() -> game.paint(image.getGraphics()));
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 2, game.contentY + 2, 1, 1);
        // Masked because getRGB returns alpha in the top byte.
        assertEquals(0x00CC33, pixel[0] & 0xFFFFFF);

        press(Canvas.DOWN);
        // One DOWN scrolls by a row plus 3 pixels but no further than the content's end: with
        // cellHeight 12 and content overflowing by 40, scrollContentY becomes max(-15, -40) = -15.
        assertEquals(Math.max(-game.cellHeight - 3, game.contentHeight - game.scrollContentHeight), game.scrollContentY);
        press(Canvas.UP);
        assertEquals(0, game.scrollContentY);
        key(Canvas.KEY_NUM1);
        assertEquals(0, game.mode);
    }

    @Test
    public void options()
    {
        newGame();
        left();
        assertTrue(screen() instanceof OptionsScreen);
        // Four DOWN presses reach the fifth entry, which returns to the game with the tiles
        // rearranged.
        for (int i = 0; i < 4; i++) press(Canvas.DOWN);
        String before = tiles();
        right();
        assertEquals(game, main.currentScreen);
        assertNotEquals(before, tiles());

        left();
        // KEY_NUM1 on the options screen goes back to the game with the word list open.
        key(Canvas.KEY_NUM1);
        assertEquals(game, main.currentScreen);
        assertEquals(1, game.mode);
        key(Canvas.KEY_NUM1);

        left();
        // A second left soft key returns from the options screen to the game.
        left();
        assertEquals(game, main.currentScreen);
        left();
        // KEY_NUM8 on the options screen ends the game.
        key(Canvas.KEY_NUM8);
        assertTrue(dialogText().contains("Game over!"));
    }

    @Test
    public void pause() throws Exception
    {
        newGame();
        // Two ticks passed, so the clock is surely running before the pause.
        waitFor("the clock", () -> game.secondsLeft < game.totalSeconds - 1);
        key(Canvas.KEY_STAR);
        long left = game.secondsLeft;
        assertTrue(dialogText().contains("Game Paused Time Remaining: " + game.formatTime()));
        // Paused time must not count: after 2.5 seconds paused the clock is within a second of
        // where it stopped.
        Thread.sleep(2500L);
        right();
        assertEquals(game, main.currentScreen);
        // Resuming starts a new timer; the wait avoids reading the clock before it exists.
        waitFor("the clock", () -> game.timer != null);
        Thread.sleep(200L);
        sync();
        assertTrue(Math.abs(game.secondsLeft - left) <= 1);

        // A platform pause shows the same pause dialog.
        run(() -> main.pauseApp());
        assertTrue(dialogText().contains("Game Paused"));
        right();
        assertEquals(game, main.currentScreen);
    }

    @Test
    public void save()
    {
        newGame();
        key(Canvas.KEY_POUND);
        assertEquals("Game saved", game.message);
        // Quit, confirm, then decline saving again, since the game is already saved.
        key(Canvas.KEY_NUM9);
        right();
        left();
        String menu = menu();
        // A saved game adds both entries to the menu.
        assertTrue(menu, menu.contains("Continue Game") && menu.contains("Clear Saved Game"));
    }

    @Test
    public void quit() throws Exception
    {
        newGame();
        key(Canvas.KEY_NUM9);
        assertTrue(dialogText().contains("Are you sure you want to quit this game?"));
        // Declining the quit keeps the game going.
        left();
        assertEquals(game, main.currentScreen);
        key(Canvas.KEY_NUM9);
        right();
        assertTrue(dialogText().contains("Do you want to save this game?"));
        left();
        menu();
        // Declining to save leaves no saved game.
        assertFalse(main.hasSavedGame);

        newGame();
        key(Canvas.KEY_NUM9);
        right();
        right();
        menu();
        assertTrue(main.hasSavedGame);

        newGame();
        submit((String)game.unsolved[0].elementAt(0));
        key(Canvas.KEY_NUM9);
        right();
        right();
        // Saving over an existing saved game asks first; the right soft key confirms.
        assertTrue(dialogText().contains("A saved game already exists."));
        right();
        menu();
        RecordStore store = RecordStore.openRecordStore("twist", false);
        // Record 2 begins with the score as an int, so 30 shows the new game replaced the saved
        // one of 0.
        assertEquals(30, new DataInputStream(new ByteArrayInputStream(store.getRecord(2))).readInt());
        store.closeRecordStore();
    }

    @Test
    public void continueGame() throws Exception
    {
        newGame();
        submit((String)game.unsolved[1].elementAt(0));
        WordGameScreen saved = game;
        long[] left = new long[1];
        // Saving and reading the clock in one serial task records exactly the seconds that were
        // saved.
        run(() -> { game.keyPressed(Canvas.KEY_POUND); left[0] = game.secondsLeft; });
        key(Canvas.KEY_NUM9);
        right();
        left();
        choose("Continue Game");
        waitFor("the saved game", () -> main.currentScreen instanceof WordGameScreen);
        game = (WordGameScreen)main.currentScreen;
        // Continuing builds a new screen from the record store, with its own countdown.
        assertNotEquals(saved, game);
        assertTrue("Get Ready!", game.countdown > 0);
        assertEquals(40, game.score);
        assertEquals(1, game.round);
        assertEquals(saved.solved[1], game.solved[1]);
        assertEquals(saved.currentPuzzle, game.currentPuzzle);
        assertArrayEquals(saved.slotLetters, game.slotLetters);
        assertEquals(left[0], game.secondsLeft);

        RecordStore store = RecordStore.openRecordStore("twist", false);
        // Three bytes are too short to restore, so loading must fail with a dialog.
        store.setRecord(2, new byte[] {1, 2, 3}, 0, 3);
        store.closeRecordStore();
        // The flag set in memory and a rebuilt menu offer Continue Game again.
        run(() -> { main.hasSavedGame = true; main.showMainMenu(); });
        choose("Continue Game");
        assertTrue(dialogText().contains("Sorry, but I couldn't load the saved game."));
        right();
        menu();
    }
}
