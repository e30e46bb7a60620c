import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen for the word rounds and the bonus round. Runnable drives the tile animation loop
 * through callSerially.
 */
public class WordGameScreen extends BaseScreen implements Runnable {


    /************************************************************************
     * Data & Constants
     ************************************************************************/

    /** The colors of the five letter tiles */
    public static final int   TILE_COLORS[] = { 0xBC94C4, 0x8ED8F8, 0xFBC8B4, 0x9DD29C, 0xFAAC56 };

    /** Timer that ticks once a second while a round is being played */
    public Timer              timer;

    public GameClock          clock;

    /** The height of the three word boxes used to track a player's progress */
    public int                panelHeight;

    /** The top of the word box panel */
    public int                topPanelY;

    /** The X-coordinate where the progress bars start, right of their
        labels */
    public int                labelWidth;

    /** The Y-coordinate of the message line.  (Messages are drawn centered
        on the screen, at this height) */
    public int                messageY;

    /** The height of the message line */
    public int                messageHeight;

    /** The X-coordinate where the 5 slots for selected letters are drawn */
    public int                letterStartX;

    /** The Y-coordinate where the 5 slots for selected letters are drawn */
    public int                letterRowY;

    /** The X-coordinate where the 5 dots (placeholders for the letter tiles)
        are drawn */
    public int                dotStartX;

    /** The Y-coordinate where the 5 dots (placeholders for the letter tiles)
        are drawn */
    public int                dotRowY;

    /** The time, in seconds, at which play on the current round would have
        started if it had never been paused */
    public long               startTimeSeconds;

    /***********************************************************************
     * State
     ***********************************************************************/

    /** The number of seconds remaining to complete the current round */
    public long               secondsLeft;

    /** The number of seconds allowed in the round */
    public long               totalSeconds;

    /** Animation info for the tiles on the screen */
    public int                animations[][];

    /** The current number of animations on the screen */
    public int                numAnimations;

    /** 0 for the board, 1 for the word list, 2 for the bonus round */
    public int                mode;

    /** 0 while playing, 1 once the round is over, 2 once the game is over */
    public int                state;

    /** The total number of pixels the word boxes would cover if unscrolled */
    public int                scrollContentHeight;

    /** The number of pixels the word boxes are scrolled up by */
    public int                scrollContentY;

    /** The user's score so far */
    public int                score;

    /** The current round */
    public int                round;

    /** The list of remaining rounds to play.  Rounds are picked from it at
        random, so they are played in a different order every time */
    public Vector             puzzleOrder;

    /** A message to show, or null if no message should be shown */
    public String             message;

    /** The time remaining to display the current message */
    public long               messageSeconds;

    /** The index of the letter in each selected slot, or -1 if the slot is
        empty */
    public int                selectedSlots[];

    /** The index of the letter in each slot, or -1 if the slot is empty */
    public int                slotLetters[];

    /** Which letters were selected in the last word the player completed,
        so the player can select them again */
    public int                lastSelected[];

    /** The last word the player completed */
    public String             lastWord          = "";

    /** A StringBuffer used to do bulk manipulations on strings */
    public StringBuffer       scratch           = new StringBuffer(5);

    /** The current slot in focus, that the player can select with the middle
        button */
    public int                cursor;

    /** The X- and Y-coordinates and letter index of each letter tile */
    public int                positions[][]; // num letters + 1 for bonus text

    /** The height and width of a letter tile */
    public int                cellHeight, cellWidth;

    /** The set of unsolved word boxes */
    public Vector             unsolved[];

    /** The set of completed word boxes */
    public Vector             solved[];

    /** A small plain system font */
    public Font               smallPlainFont;

    /** A small bold system font */
    public Font               smallBoldFont;

    /** Height of a single line of small bold text */
    public int                lineHeight;

    /** The five-letter word whose letters make up the current puzzle */
    public String             currentPuzzle;

    /** Seconds left in the "get ready" countdown */
    public long               countdown;

    /************************************************************************
     * Constructor
     ************************************************************************/

    public WordGameScreen(Main main)
    {
        super(main, null);
        setSoftKeys("Options", "Submit");

        clock = new GameClock(this);
        selectedSlots = new int[5];
        slotLetters = new int[5];
        lastSelected = new int[5];

        puzzleOrder = new Vector();
        // Five tiles plus entry 5 for the "Bonus!" text. Each tile has its own animation entry
        // with the seven fields listed at startAnimation.
        positions = new int[6][3];
        animations = new int[6][7];

        smallPlainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                      Font.SIZE_SMALL);
        smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                     Font.SIZE_SMALL);
        lineHeight = smallBoldFont.getHeight();

        // Cells are made square at the larger of the line height and the width of 'W' plus 1. For
        // example, height 14 and 'W' 10 wide give 14 by 14.
        cellHeight = lineHeight;
        cellWidth = 1 + smallBoldFont.charWidth('W');
        if (cellHeight > cellWidth)
            cellWidth = cellHeight;
        else
            cellHeight = cellWidth;

        // Group index is word length minus 3.
        unsolved = new Vector[3];
        solved = new Vector[3];
        for (int i = 0; i < 3; i++) {
            solved[i] = new Vector();
            unsolved[i] = new Vector();
        }
    }

    /************************************************************************
     * Setup / Teardown
     ************************************************************************/

    /**
     * Updates the game's layout for a change in screen size.
     */
    public final void layout()
    {
        messageHeight = fontHeight;
        panelHeight = 3 * fontHeight + 2;

        // Space left after the word panel, the message line, 4 px above and 2 px below. rowsHeight
        // is the letter row plus the dot row with its 4 px cursor margin. For example,
        // contentHeight 200, font height 14 and cellHeight 14 give extraSpace 136 - 36 = 100. That
        // is split into gaps of 33, and the remainder of 1 goes to the first gap.
        int extraSpace = contentHeight - panelHeight - messageHeight - 4 - 2;
        int rowsHeight = cellHeight + 2 + (cellHeight + 2 + 4);

        extraSpace -= rowsHeight;
        int gap = extraSpace / 3;
        int gapRemainder = extraSpace % 3;

        topPanelY = contentY + 4;
        // Left margin, the "3-letter" label width, then a 4 px gap. The other labels are drawn in
        // the same space.
        labelWidth = 2 + font.stringWidth("3-letter") + 4;

        letterRowY = topPanelY + panelHeight + gap + gapRemainder;

        dotRowY = letterRowY + cellHeight + 2 + gap;

        // Letter slots step cellWidth + 1 and share an edge, so the row spans 5*cellWidth + 6.
        // Dots step cellWidth + 6 and span 5*cellWidth + 26. With cellWidth 14 on a 176 px screen
        // they start at 50 and 40.
        letterStartX = (width - ((cellWidth + 2) * 5 - 4)) / 2;
        dotStartX = (width - ((cellWidth + 2) * 5 + 4 * 4)) / 2;

        messageY = contentY + contentHeight - messageHeight - 2;
    }

    /**
     * Saves the game state to the specified output stream.
     */
    public final void save(DataOutputStream os) throws IOException
    {
        // load reads these fields in exactly this order, so any change must be made in both.
        // currentPuzzle must be set, which it is once a round has started.
        os.writeInt(score);
        os.writeInt(round);
        os.writeInt(state);
        os.writeInt(mode);
        os.writeLong(totalSeconds);
        os.writeLong(secondsLeft);

        int num = puzzleOrder.size();
        os.writeInt(num);
        for (int i = 0; i < num; i++) {
            os.writeInt(((Integer) puzzleOrder.elementAt(i)).intValue());
        }

        for (int i = 0; i < 3; i++) {
            num = solved[i].size();
            os.writeInt(num);
            for (int j = 0; j < num; j++) {
                os.writeUTF((String) solved[i].elementAt(j));
            }
        }

        for (int i = 0; i < 3; i++) {
            num = unsolved[i].size();
            os.writeInt(num);
            for (int j = 0; j < num; j++) {
                os.writeUTF((String) unsolved[i].elementAt(j));
            }
        }

        for (int i = 0; i < 5; i++) {
            os.writeInt(lastSelected[i]);
            os.writeInt(selectedSlots[i]);
            os.writeInt(slotLetters[i]);
        }
        os.writeInt(cursor);

        os.writeUTF(currentPuzzle);
        os.writeUTF(lastWord);
    }

    /**
     * Restores a saved game.
     */
    public final void load(DataInputStream is) throws IOException
    {
        // Clean up whatever's going on first
        System.gc();

        // Load game state
        score = is.readInt();
        // Fields are read in save's order. The vectors are appended to, not cleared, so they must
        // be empty beforehand, as on a newly built screen.
        round = is.readInt();
        state = is.readInt();
        mode = is.readInt();
        totalSeconds = is.readLong();
        secondsLeft = is.readLong();

        int num = is.readInt();
        for (int i = 0; i < num; i++) {
            puzzleOrder.addElement(new Integer(is.readInt()));
        }

        for (int i = 0; i < 3; i++) {
            num = is.readInt();
            for (int j = 0; j < num; j++) {
                solved[i].addElement(is.readUTF());
            }
        }

        for (int i = 0; i < 3; i++) {
            num = is.readInt();
            for (int j = 0; j < num; j++) {
                unsolved[i].addElement(is.readUTF());
            }
        }

        for (int i = 0; i < 5; i++) {
            lastSelected[i] = is.readInt();
            selectedSlots[i] = is.readInt();
            slotLetters[i] = is.readInt();
        }
        cursor = is.readInt();

        currentPuzzle = is.readUTF();
        lastWord = is.readUTF();

        // Set up the rest of the game's state
        setMode(mode);
        // Tile positions below depend on the slot coordinates computed here.
        layout(); // So that we have up-to-date values for what rows go with what words

        // Layout the word boxes, and the letters show by the cursor
        scrollContentHeight = unsolved[0].size() + unsolved[1].size()
            + unsolved[2].size() + solved[0].size() + solved[1].size()
            + solved[2].size();

        // Each word row is cellHeight + 3 px tall, with no gap after the last. For example, 12
        // rows at cellHeight 14 give 203.
        scrollContentHeight = (cellHeight + 1 + 1 + 1) *
            scrollContentHeight - 1;
        scrollContentY = 0;

        // Selected letters go to their letter slots first, then the rest to their dots. n counts
        // the tiles placed.
        int n = 0;
        for (int i = 0; i < 5; i++) {
            if (selectedSlots[i] >= 0) {
                positions[n][0] = letterStartX + i * (cellWidth + 2 - 1);
                positions[n][1] = letterRowY;
                positions[n][2] = selectedSlots[i];
                n++;
            }
        }

        for (int i = 0; i < 5; i++) {
            if (slotLetters[i] >= 0) {
                positions[n][0] = dotStartX + i * (cellWidth + 2
                                                   + 4);
                positions[n][1] = dotRowY + 2;
                positions[n][2] = slotLetters[i];
                n++;
            }
        }

        message = (lastWord.length() > 0)
            ? "Last word: " + lastWord : null;

        // Start the screen with a "get ready" countdown
        countdown = 3;
    }

    /************************************************************************
     * Actions
     ************************************************************************/

    /**
     * Starts a new round of play.
     *
     * @param first     True if the game is just starting
     * @param bonus     True if the next round should be a bonus round
     * @param timed     True if the timer should be started
     */
    public final boolean startRound(boolean first, boolean bonus, boolean timed)
    {
        busy = false;
        int i, which;

        // Free unused memory
        System.gc();

        state = 0;

        Random random = new Random();
        if (bonus) {
            // The bonus puzzle is drawn from the whole table and is not taken out of puzzleOrder.
            which = Math.abs(random.nextInt()) % main.tableSize;
            totalSeconds = 20;
            setMode(2);
        } else {
            if (first) {
                score = 0;
                round = 1;

                puzzleOrder.removeAllElements();
                for (i = main.tableSize - 1; i >= 0; i--) {
                    puzzleOrder.addElement(new Integer(i));
                }
            } else {
                // state 2 makes the popup's Ok go to showResult.
                if (puzzleOrder.size() < 1) {
                    // End the game
                    state = 2;
                    main.showMessage(null,
                                     "Wow!\n\nYou're completely done!\n\n"
                                     + "Your final score: " + score,
                                     this, this);
                    return false;
                } else
                    round++;
            }

            // Removing the pick means each puzzle is played at most once per game.
            int pick = Math.abs(random.nextInt()) % puzzleOrder.size();
            which = ((Integer) puzzleOrder.elementAt(pick)).intValue();
            puzzleOrder.removeElementAt(pick);

            totalSeconds = 150;
            setMode(0);
        }

        // Must run before the tile positions below, which use dotStartX and dotRowY.
        layout();

        String words[] = main.loadPuzzleWords(which);
        if (words == null) {
            state = 2;
            main.showMessage(null, "Sorry, but I couldn't start a new round.",
                             this, this);
            return false;
        }

        // Puzzles with 20 or more words get 180 s instead of 150. The bonus round always keeps 20
        // s.
        if (!bonus && words.length >= 20) {
            totalSeconds = 180;
        }

        // Free memory used by the previous words
        for (i = 0; i < 3; i++) {
            solved[i].removeAllElements();
            unsolved[i].removeAllElements();
        }

        // Store the words in this puzzle in a separate vector by length, so we
        // don't have to scan through them looking for the current word length
        // every time the board is drawn
        for (int j = 0; j < words.length; j++) {
            // Words must be 3 to 5 letters long, since the length picks the group. There must be
            // at least one five-letter word, because the first one becomes the puzzle.
            unsolved[words[j].length() - 3].addElement(words[j]);
        }

        // The first five-letter word supplies the puzzle's letters
        currentPuzzle = (String) unsolved[2].elementAt(0);

        // Layout the word boxes, and the letters show by the cursor
        scrollContentHeight = unsolved[0].size() + unsolved[1].size()
            + unsolved[2].size();

        scrollContentHeight = (cellHeight + 1 + 1 + 1) *
            scrollContentHeight - 1;
        scrollContentY = 0;

        // Clear the letter selection
        for (i = 0; i < 5; i++) {
            // Letters start in puzzle order, which spells currentPuzzle, an unsolved five-letter
            // word. The shuffle therefore never leaves them there.
            lastSelected[i] = selectedSlots[i] = -1;
            slotLetters[i] = i;
        }
        lastWord = "";

        // Scramble the letters
        shuffleLetters(false);
        // All five slots hold a letter after the shuffle, so slot 0 is a valid cursor.
        cursor = 0;
        // Initially tile i sits on dot slot i.
        int x;
        for (i = 0, x = dotStartX; i < 5; i++, x += cellWidth + 2
                 + 4)
        {
            positions[i][0] = x;
            positions[i][1] = dotRowY + 2;
            positions[i][2] = slotLetters[i];
        }

        // Start the screen with a "get ready" countdown
        countdown = 3;
        secondsLeft = totalSeconds;
        message = null;

        // Start the timer
        if (timed) {
            startTimer();
        }
        return true;
    }

    /**
     * Concludes the current round by running the clock out.
     */
    public final void endRound()
    {
        secondsLeft = 0;
        checkRoundEnd(false);
    }

    /**
     * Scrolls the word boxes up or down.
     *
     * @param shift     The number of pixels to move, positive to scroll up,
     *                  or negative to scroll down
     */
    public final void scroll(int shift)
    {
        // scrollContentY runs from maxBottom (minus the overflow) up to 0, where 0 is the top. For
        // example, 203 px of rows in a 150 px area give maxBottom -53. When everything fits, both
        // limits are 0.
        int maxTop = 0, maxBottom = -Math.max(scrollContentHeight -
                                              contentHeight, 0);

        // Wrap around when scrolling past either end
        if (scrollContentY == maxTop && shift > 0) {
            scrollContentY = maxBottom;
        } else if (scrollContentY == maxBottom && shift < 0) {
            scrollContentY = maxTop;
        } else {
            scrollContentY = Math.max(Math.min(scrollContentY + shift, maxTop),
                                      maxBottom);
        }

        repaint();
    }

    /**
     * Called by the canvas when a key is pressed.
     *
     * @param keyCode     The code of the key pressed
     * @param gameAction  The action the key represents
     */
    public final void onKeyAction(int keyCode, int gameAction)
    {
        // Ignore keypresses while the screen is counting down
        if (countdown > 0)
        {
            return;
        }

        // Soft keys
        if (keyCode == leftKeyCode) {
            if (mode == 0) {
                main.setScreen(new OptionsScreen(main, this));
            }
        } else if (keyCode == rightKeyCode) {
            if (mode == 1) {
                confirmAction();
            } else {
                submitWord();
            }
        } else if (keyCode == Canvas.KEY_NUM1) {
            // Only board and word list switch, and only while the round is in play.
            if (mode != 2 && state == 0) {
                toggleMode();
            }
        } else if (keyCode == Canvas.KEY_POUND) {
            if (state == 0) {
                main.saveGame(this, true);
            }
        } else if (keyCode == Canvas.KEY_NUM9) {
            if (state == 0) {
                main.confirmQuit(this);
            }
        } else if (keyCode == Canvas.KEY_NUM8) {
            if (state == 0) {
                endRound();
            }
        } else if (keyCode == Canvas.KEY_STAR) {
            if (state == 0) {
                pauseTimer(true);
            }
        } else if (keyCode == Canvas.KEY_NUM0) {
            if (mode != 1) {
                clearSelection();
            }
        } else if (keyCode == Canvas.KEY_NUM2) {
            if (mode != 1) {
                shuffleLetters(true);
            }
        } else if (keyCode == Canvas.KEY_NUM3) {
            if (mode != 1) {
                restoreSelection();
            }
        } else if (gameAction == Canvas.FIRE) {
            if (mode == 1) {
                confirmAction();
            } else {
                submitWord();
            }
        } else if (gameAction == Canvas.UP) {
            if (mode == 1) {
                // One row per press, matching the row height in drawWordRows.
                scroll(cellHeight + 3);
            } else {
                selectSlot(cursor, true);
            }
        } else if (gameAction == Canvas.DOWN) {
            if (mode == 1) {
                scroll(-cellHeight - 3);
            } else {
                deselectSlot(true);
            }
        } else {
            if (mode == 1) {
                return;
            }

            // Search up to five slots, wrapping around, for one still holding a letter. From -1
            // the search starts at slot 4 going left or slot 0 going right.
            if (gameAction == Canvas.LEFT) {
                int i = cursor;

                cursor = -1;
                for (int j = 0; j < 5; j++) {
                    if (--i < 0) {
                        i = 4;
                    }
                    if (slotLetters[i] >= 0) {
                        cursor = i;
                        break;
                    }
                }

                repaintLetters();
            } else if (gameAction == Canvas.RIGHT) {
                int i = cursor;

                cursor = -1;
                for (int j = 0; j < 5; j++) {
                    i = (i + 1) % 5;
                    if (slotLetters[i] >= 0) {
                        cursor = i;
                        break;
                    }
                }

                repaintLetters();
            }
        }
    }

    /**
     * Confirms the action for the word list.
     */
    private final void confirmAction()
    {
        if (state == 1) {
            // The round is over
            if (anyGroupEmpty()) {
                // At least one set was completed, so play continues; otherwise the game ends with
                // the score check.
                main.postAction(main, 10, this);
            } else {
                showResult();
            }
        } else {
            toggleMode();
        }
    }

    /**
     * Ends the game, offering a high score entry if the score qualifies.
     */
    public final void showResult()
    {
        if (main.qualifiesForHighScore(score)) {
            main.confirmHighScore(this);
        } else {
            main.postAction(main, 4, null);
        }
    }

    /**
     * Draws the screen's title bar.
     */
    public final void paintTitle(Graphics g)
    {
        // Title background
        g.setColor(0xFF);
        g.fillRect(0, 0, width, titleHeight);

        // Score
        g.setColor(0xFFFFFF);
        if (mode != 2) {
            g.drawString("Score:" + score, 0, titleY + 1, Graphics.LEFT |
                         Graphics.TOP);
            g.drawString("Round:" + round, width - 1, titleY + 1, Graphics.RIGHT |
                         Graphics.TOP);
        } else {
            g.drawString("Bonus Round", 0, titleY + 1, Graphics.LEFT |
                         Graphics.TOP);
        }

        // Title bar outline
        g.setColor(0);
        g.drawLine(0, titleY + titleHeight - 1, width, titleY + titleHeight - 1);

        drawTimer(g);
    }

    /**
     * Nothing extra to paint for this screen.
     */
    public final void paintBackground(Graphics g)
    {
    }

    /**
     * Draws the timer.
     */
    private final void drawTimer(Graphics g)
    {
        if (secondsLeft > 45) {
            g.setColor(0);
        } else {
            g.setFont(boldFont);
            if (secondsLeft <= 15) {
                // Flash the timer if the time is running low
                if ((secondsLeft % 2) == 1) {
                    g.setColor(0xFF);
                } else {
                    g.setColor(0xFF0000);
                }
            } else {
                g.setColor(0xFF0000);
            }
        }
        g.drawString(formatTime(), width / 2, 0, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Invoked by the element painting the screen to render the screen's
     * contents between the title area and the soft keys.
     *
     * @param g         The graphics context to render to
     * @param start     The top of the area to paint, in pixels
     * @param end       The bottom of the screen area to paint, in pixels
     */
    public final void paintContent(Graphics g, int start, int end)
    {
        if (mode == 1) {
            int y;

            // Draw the scroll bar
            if (scrollContentHeight > contentHeight) {
                Main.drawScrollBar(g, contentY, width, contentHeight,
                              scrollContentHeight, scrollContentY);
            }

            y = contentY + scrollContentY;
            g.setFont(smallBoldFont);
            // Once time has run out, unsolved words are revealed in red. Each call returns the y
            // where the next group starts.
            y = drawWordRows(g, 0, y, 0, (secondsLeft == 0), start, end);
            y = drawWordRows(g, 0, y, 1, (secondsLeft == 0), start, end);
            drawWordRows(g, 0, y, 2, (secondsLeft == 0), start, end);
        } else {
            int startY;
            int x = width / 2, y = topPanelY;

            // While the countdown runs, show a "get ready" message instead
            // of the board
            if (countdown > 0) {
                g.setFont(font);
                g.setColor(0);
                if (mode == 2) {
                    startY = contentY + (contentHeight - lineHeight * 3) / 2;
                    g.drawString("Get Ready!", width / 2, startY + 1,
                                 Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Create one word", width / 2,
                                 startY + lineHeight + 1,
                                 Graphics.HCENTER | Graphics.TOP);
                    g.drawString("before time runs out", width / 2,
                                 startY + lineHeight * 2 + 1,
                                 Graphics.HCENTER | Graphics.TOP);
                } else {
                    startY = contentY + (contentHeight - lineHeight) / 2;
                    g.drawString("Get Ready!", width / 2, startY + 1,
                                 Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                int n;

                // Draw the board
                if (Math.min(topPanelY + panelHeight, end) >
                    Math.max(topPanelY, start))
                {
                    g.setFont(font);
                    if (mode == 0) {
                        n = unsolved[0].size() + solved[0].size();
                        drawProgressBar(g, y, "3-letter", 0x00CC33,
                                        solved[0].size(), n);
                        n = unsolved[1].size() + solved[1].size();
                        drawProgressBar(g, y + fontHeight + 1,
                                        "4-letter", 0x00CC33,
                                        solved[1].size(), n);
                        n = unsolved[2].size() + solved[2].size();
                        drawProgressBar(g, y + (fontHeight + 1) * 2,
                                        "5-letter", 0x00CC33,
                                        solved[2].size(), n);
                    } else {
                        g.setColor(0);
                        startY = y + (panelHeight - fontHeight * 2) / 2;
                        g.drawString("Create one word", width / 2, startY,
                                     Graphics.HCENTER | Graphics.TOP);
                        g.drawString("before time runs out", width / 2,
                                     startY + fontHeight,
                                     Graphics.HCENTER | Graphics.TOP);
                    }
                }

                // Display a message, if one is active
                if (Math.min(messageY + messageHeight, end) >
                    Math.max(messageY, start) && message != null)
                {
                    g.setFont(font);
                    g.setColor(0);
                    g.drawString(message, width / 2, messageY,
                                 Graphics.HCENTER | Graphics.TOP);
                }

                x = letterStartX;
                y = letterRowY;
                g.setFont(smallBoldFont);

                // Draw the letter slots
                for (int i = 0; i < 5; i++) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(x + 1, y + 1, cellWidth, cellHeight);
                    g.setColor(0);
                    g.drawRect(x, y, cellWidth + 1, cellHeight + 1);
                    x += cellWidth + 2 - 1;
                }

                x = dotStartX;
                y = dotRowY + 2;

                // Draw the placeholder rounded dots
                for (int i = 0; i < 5; i++) {
                    if (i % 2 == 0) {
                        g.setColor(0xFAAC56);
                    } else {
                        g.setColor(0xF8FF6A);
                    }
                    g.fillArc(x + 1 + cellWidth / 4,
                              y + 1 + cellWidth / 4,
                              cellWidth / 2, cellHeight / 2, 0, 360);
                    x += cellWidth + 2 + 4;
                }

                // Draw the cursor around the letter the user's currently on
                if (cursor >= 0) {
                    x = dotStartX + cursor * (cellWidth + 2 + 4);
                    y = dotRowY;
                    g.setColor(0xFF7300);
                    g.drawRect(x - 1, y + 1, cellWidth + 3, cellHeight + 3);
                    g.setColor(0xFF7300);
                    g.drawRect(x - 2, y, cellWidth + 5, cellHeight + 5);
                }

                // Draw the tiles and bonus text on top of the letter slots
                // and cursor
                for (int i = 4; i >= 0; i--) {
                    drawTile(g, positions[i], TILE_COLORS[i]);
                }
                // x is 0 until a set completes, so the text stays hidden before then.
                if (positions[5][0] > 0) {
                    g.setColor(0x000EC5);
                    g.drawString("Bonus!", positions[5][0] + 1,
                                 positions[5][1] + 1,
                                 Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Draws a group of rows of word boxes.
     */
    private final int drawWordRows(Graphics g, int left, int top, int index,
                                   boolean showAllWords, int start, int end)
    {
        int x = left;
        int y = top;
        int wordLength = 3 + index;

        // Draw completed words
        for (int i = 0; i < solved[index].size(); i++) {
            // Rows outside the repaint range are skipped, but y still advances so later rows keep
            // their place.
            if (Math.min(y + cellHeight + 2, end) > Math.max(y, start)) {
                for (int j = 0; j < wordLength; j++) {
                    g.setColor(0x00CC33);
                    g.fillRect(x + 1, y + 1, cellWidth, cellHeight);
                    g.setColor(0);
                    g.drawChar(((String) solved[index].elementAt(i)).charAt(j),
                               x + 1 + cellWidth / 2, y + 1 + 1,
                               Graphics.HCENTER | Graphics.TOP);
                    g.drawRect(x, y, cellWidth + 1, cellHeight + 1);
                    x += cellWidth;
                }
                x = left;
            }
            y += cellHeight + 1 + 1 + 1;
        }

        // Show the remaining word boxes
        if (showAllWords) {
            // Show remaining words, one per line
            for (int i = 0; i < unsolved[index].size(); i++) {
                if (Math.min(y + cellHeight + 2, end) > Math.max(y, start)) {
                    for (int j = 0; j < wordLength; j++) {
                        g.setColor(0xFF0000);
                        g.fillRect(x + 1, y + 1, cellWidth, cellHeight);
                        g.setColor(0);
                        g.drawChar(((String) unsolved[index].elementAt(i)).charAt(j),
                                   x + 1 + cellWidth / 2, y + 1 + 1,
                                   Graphics.HCENTER | Graphics.TOP);
                        g.drawRect(x, y, cellWidth + 1, cellHeight + 1);
                        x += cellWidth;
                    }
                    x = left;
                }
                y += cellHeight + 1 + 1 + 1;
            }
        } else {
            // Show a blank box for each remaining word in the current puzzle
            for (int i = 0, n = unsolved[index].size(); i < n; i++) {
                if (Math.min(y + cellHeight + 2, end) > Math.max(y, start)) {
                    for (int j = 0; j < wordLength; j++) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(x + 1, y + 1, cellWidth, cellHeight);
                        g.setColor(0);
                        g.drawRect(x, y, cellWidth + 1, cellHeight + 1);
                        x += cellWidth;
                    }
                    x = left;
                }
                y += cellHeight + 1 + 1 + 1;
            }
        }

        return y;
    }

    /**
     * Draws a progress bar displaying how many words of a word set are
     * solved.  Used in board mode.
     */
    private final void drawProgressBar(Graphics g, int y, String name,
                                       int color, int num, int goal)
    {
        int w = width - labelWidth - 2;

        // Draw the progress bar frame
        g.setColor(0x666666);
        g.drawRect(labelWidth, y, w - 1, fontHeight - 1);

        // Fill the solved part with the given color and the rest with white
        int x1 = labelWidth + 1;
        int x2 = x1 + w - 2;
        // goal must be nonzero. For example, 3 of 8 over a 112 px bar fills 42 px.
        int split = (num * (x2 - x1)) / goal;
        g.setColor(color);
        g.fillRect(x1, y + 1, split, fontHeight - 2);
        g.setColor(0xFFFFFF);
        g.fillRect(x1 + split, y + 1, (x2 - x1) - split, fontHeight - 2);

        y += 1;

        scratch.setLength(0);
        scratch.append(num);
        scratch.append(" / ");
        scratch.append(goal);

        g.setColor(0);
        g.drawString(name, 2, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(scratch.toString(), labelWidth + (x2 - x1) / 2, y,
                     Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws a letter tile.
     *
     * @param g         The graphics context to render to
     * @param position  The position and letter index of the tile to draw
     * @param bgColor   The tile's background color
     */
    private final void drawTile(Graphics g, int position[], int bgColor)
    {
        g.setColor(bgColor);
        g.fillRect(position[0] + 1, position[1] + 1, cellWidth, cellHeight);
        g.setColor(0);
        g.drawRect(position[0], position[1], cellWidth + 1, cellHeight + 1);
        g.drawChar(currentPuzzle.charAt(position[2]),
                   position[0] + 1 + cellWidth / 2,
                   position[1] + 1 + 1,
                   Graphics.HCENTER | Graphics.TOP);
    }


    /**
     * Selects the letter in the given slot.
     *
     * @param i         The index of the slot to select
     * @param animate   Unused; the move is always animated
     */
    private final void selectSlot(int i, boolean animate)
    {
        if (i < 0) {
            return;
        }

        // Find the slot after the last selected one
        int j;
        // Selected letters are packed from slot 0, so the first free slot follows the last filled
        // one. The caller passes a slot that holds a letter, so fewer than five are selected and j
        // stays within 0..4.
        for (j = 4; j >= 0; j--) {
            if (selectedSlots[j] >= 0) {
                break;
            }
        }
        j++;

        // Move the letter into the selection
        selectedSlots[j] = slotLetters[i];
        slotLetters[i] = -1;
        // Reuses the RIGHT handling to move the cursor to the next slot still holding a letter, or
        // to -1 once all five are selected. It only advances while countdown is 0, as it is
        // whenever a key reaches this code.
        onKeyAction(0, Canvas.RIGHT);

        // Animate the transition
        int index = findPositionIndex(selectedSlots[j]);
        startAnimation(index, letterStartX + j * (cellWidth + 2 - 1),
                       letterRowY, 65);
    }

    /**
     * Deselects the last selected letter.
     *
     * @param animate   Unused; the move is always animated
     */
    private final void deselectSlot(boolean animate)
    {
        // Find a selected slot
        int j, k;
        for (j = 4; j >= 0; j--) {
            if (selectedSlots[j] >= 0) {
                break;
            }
        }

        // Nothing selected?
        if (j < 0) {
            return;
        }

        // Find the last open slot
        for (k = 4; k >= 0; k--) {
            if (slotLetters[k] < 0) {
                break;
            }
        }

        // Move cursor there
        cursor = k;

        // Move the letter back
        slotLetters[k] = selectedSlots[j];
        selectedSlots[j] = -1;

        // Animate the transition
        int index = findPositionIndex(slotLetters[k]);
        startAnimation(index, dotStartX + cursor * (cellWidth + 2 + 4),
                       dotRowY + 2, 65);
    }

    /**
     * Starts a new animation.  An animation is described by an entry in the
     * animations array, like this:
     *
     *                 <ul>
     *                 <li>0 = x1
     *                 <li>1 = y1
     *                 <li>2 = x2
     *                 <li>3 = y2
     *                 <li>4 = index
     *                 <li>5 = progress (should be 0 to start)
     *                 <li>6 = rate (0 when idle)
     *                 </ul>
     *
     * @param position  The index of the tile to animate
     * @param x2        The ending X-coordinate
     * @param y2        The ending Y-coordinate
     * @param rate      The animation's speed, in 100ths.
     */
    private final void startAnimation(int position, int x2, int y2, int rate)
    {
        // Count a new animation unless this tile is already moving
        int running = numAnimations;
        if (animations[position][6] == 0) {
            // There is one animation entry per tile index. A tile restarted mid-flight is not
            // counted twice, and it starts again from wherever it currently is.
            numAnimations++;
        }

        // Build the animation's information
        animations[position][0] = positions[position][0];
        animations[position][1] = positions[position][1];
        animations[position][2] = x2;
        animations[position][3] = y2;
        animations[position][4] = position;
        animations[position][5] = 0;
        animations[position][6] = rate;

        // Start the animation loop if no animation was running
        if (running == 0) {
            // Only the first animation schedules run(), and run() reschedules itself while any
            // animation is left. Scheduling again here would run two loops and double the speed.
            // A tile restarted while it is the only one moving leaves the count at 1, and its
            // loop is already scheduled.
            Main.display.callSerially(this);
        }
    }

    /**
     * Returns the position of the tile describing a given letter.
     *
     * @param index     The index of the letter to search for
     * @return the matching tile index, or 0 if not found
     */
    private final int findPositionIndex(int index)
    {
        for (int i = 0; i < 5; i++) {
            if (positions[i][2] == index) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Scrambles the unselected letter tiles among the unselected slots.
     *
     * @param animate    Whether to animate the results
     */
    public final void shuffleLetters(boolean animate)
    {
        Random random = new Random();
        Vector vector = new Vector(5);
        int newSlots[] = new int[5];

        // Retry until the new arrangement differs from the current one and, with all five letters
        // on the dots, spells no unsolved five-letter word. With no unselected letters there is
        // nothing to move, and the loop returns at the bottom. When animating, each retry restarts
        // the same tiles' animations toward the newest target. The tiles are already counted as
        // moving, so numAnimations does not grow.
        while (true) {
            // Clear the tile assignments
            for (int i = 5 - 1; i >= 0; i--) {
                newSlots[i] = -1;
            }

            // Move each unselected letter to a randomly chosen free position
            vector.removeAllElements();
            for (int i = 0; i < 5; i++) {
                vector.addElement(new Integer(i));
            }

            int k, j;
            int n = 0;
            int newCursor = cursor;
            for (int i = 0; i < 5; i++) {
                if (slotLetters[i] >= 0) {
                    // Each unselected letter may land on any of the five dot slots, so empty dot
                    // slots can move as well.
                    k = Math.abs(random.nextInt()) % vector.size();
                    j = ((Integer) vector.elementAt(k)).intValue();
                    if (i == cursor) {
                        newCursor = j;
                    }
                    vector.removeElementAt(k);
                    newSlots[j] = slotLetters[i];

                    if (animate) {
                        int index = findPositionIndex(slotLetters[i]);
                        startAnimation(index, dotStartX + j * (cellWidth + 2 + 4),
                                       dotRowY + 2, 65);
                    }
                    n++;
                }
            }

            // If the arrangement is no different from what we started with,
            // try again -- unless there was nothing to move
            boolean different = false;
            for (int i = 0; i < 5; i++) {
                if (newSlots[i] != slotLetters[i]) {
                    different = true;
                    break;
                }
            }

            // Try again if the new layout spells out a five-letter answer
            boolean match = false;
            // Only a full row of five letters can read as an answer, so partial layouts skip the
            // word check.
            if (n == 5) {
                match = false;
                for (int i = unsolved[2].size() - 1; i >= 0 && !match; i--) {
                    String word = (String) unsolved[2].elementAt(i);
                    match = true;
                    for (int p = 0; p < 5; p++) {
                        if (currentPuzzle.charAt(newSlots[p])
                            != word.charAt(p))
                        {
                            match = false;
                            break;
                        }
                    }
                }
            }
            if (match) {
                continue;
            }
            if (different) {
                // newSlots is allocated per call, so slotLetters can take it directly. The cursor
                // follows its letter to the new slot.
                slotLetters = newSlots;
                cursor = newCursor;
                return;
            }
            if (n <= 0) {
                return;
            }
        }
    }

    /**
     * Deselects all of the currently selected letters.
     */
    public final void clearSelection()
    {
        // Five calls cover a full selection. Extra calls return early once nothing is selected.
        for (int j = 4; j >= 0; j--) {
            deselectSlot(false);
        }
    }

    /**
     * Sets the user interface mode and updates the soft keys.
     */
    public final void setMode(int newMode)
    {
        mode = newMode;
        if (mode == 1) {
            setShowTitle(false);
            if (state == 1) {
                setSoftKeys("", "Ok");
            } else {
                setSoftKeys("", "Back");
            }
        } else if (mode == 0) {
            setShowTitle(true);
            setSoftKeys("Options", "Submit");
        } else if (mode == 2) {
            setSoftKeys("", "Submit");
        }
        repaint();
    }

    /**
     * Toggles the user interface mode between the main board and the word
     * sets.
     */
    public final void toggleMode()
    {
        // Swaps 0 and 1, so it is only called outside the bonus round (mode 2).
        setMode(1 - mode);
    }

    /**
     * Checks whether any of the word sets is complete.
     *
     * @return True if any set has no unsolved words
     */
    private final boolean anyGroupEmpty()
    {
        return (unsolved[0].size() == 0 || unsolved[1].size() == 0
                || unsolved[2].size() == 0);
    }

    /**
     * Checks whether all of the word sets are complete.
     */
    private final boolean allGroupsEmpty()
    {
        return (unsolved[0].size() == 0 && unsolved[1].size() == 0
                && unsolved[2].size() == 0);
    }

    /**
     * Checks whether any word has been solved.
     *
     * @return True if at least one word has been solved
     */
    private final boolean hasSolvedWords()
    {
        return (solved[0].size() + solved[1].size() + solved[2].size() >= 1);
    }

    /**
     * Submits the selected letters as a new word.
     */
    private final void submitWord()
    {
        // Assemble the selected letters into a word.  (If no letters were
        // selected, return immediately)
        scratch.setLength(0);
        for (int i = 0; i < 5; i++) {
            if (selectedSlots[i] >= 0) {
                scratch.append(currentPuzzle.charAt(selectedSlots[i]));
            }
        }
        // Nothing selected: no message and no round check.
        if (scratch.length() == 0)
            return;

        String word = scratch.toString();
        int n = word.length();

        // Find the proper group vector to work with
        if (n < 3) {
            showMessage("Word not found!");
        } else if (solved[n - 3].contains(word)) {
            showMessage("Word already solved!");
        } else {
            // See if the word matches an anagram in the current set.
            boolean match = false;
            String current = null;
            for (int i = 0, count = unsolved[n - 3].size();
                 i < count && !match; i++)
            {
                current = (String) unsolved[n - 3].elementAt(i);
                match = (current.equals(word));
            }

            if (!match) {
                showMessage("Word not found!");
            } else {
                // Scoring: 10 points per letter (100 in the bonus round);
                // completing a word set adds its word count times the
                // seconds left, plus 250 for the five-letter set

                lastWord = word;
                for (int i = 0; i < 5; i++)
                    lastSelected[i] = selectedSlots[i];

                // Adds current, which equals word.
                solved[n - 3].addElement(current);
                unsolved[n - 3].removeElement(current);

                // Update the score
                if (mode == 2) {
                    score += n * 100;
                } else {
                    score += n * 10;
                    // This branch runs once per set, since submitting a solved word is rejected
                    // above. The bonus is the set's word count times the seconds left, plus 250
                    // for five-letter words. For example, two five-letter words with 30 s left
                    // give 5*10 + 2*30 + 250 = 360.
                    if (unsolved[n - 3].size() == 0) {
                        // Bonus for completing the word set
                        int bonus = (int) ((solved[n - 3].size()
                            + unsolved[n - 3].size()) * secondsLeft);
                        if (n == 5) {
                            bonus += 250;
                        }
                        score += bonus;

                        showMessage("Word set complete!");

                        // Slide the "Bonus!" text up off the screen
                        positions[5][0] = width / 2;
                        positions[5][1] = letterRowY;
                        // The text starts at the letter row, centered, and slides up past the top
                        // of the screen.
                        startAnimation(5, width / 2, -cellHeight - 2, 15);
                    } else {
                        showMessage("Correct!");
                    }
                    repaintWords();
                }
                repaintTitle();
            }
        }

        // Check whether the round is over
        checkRoundEnd(false);

        // Clear the selection
        clearSelection();
    }

    /**
     * Shows a message below the board.
     *
     * @param message    The message
     */
    public final void showMessage(String message)
    {
        this.message = message;
        messageSeconds = 5;
        repaintMessage();
    }

    /**
     * Restores the selection from the last word the player submitted.
     */
    public final void restoreSelection()
    {
        for (int i = 0; i < 5; i++) {
            // lastSelected is copied from selectedSlots, which is packed from slot 0, so the first
            // -1 ends the word. Letters already selected are not in slotLetters and are skipped.
            if (lastSelected[i] < 0) {
                break;
            }
            for (int j = 0; j < 5; j++) {
                if (slotLetters[j] == lastSelected[i]) {
                    selectSlot(j, false);
                    break;
                }
            }
        }
    }

    /**
     * Starts or resumes the timer.
     */
    public final void startTimer()
    {
        if (state != 0) {
            return;
        }

        // Shift the start time back by the seconds already used, so that
        // time spent paused is not counted
        startTimeSeconds = System.currentTimeMillis() / 1000 -
            (totalSeconds - secondsLeft);

        // Only one timer may run. It fires immediately and then every 1000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new DelayedTask(main, this,
                -1), 0, 1000);
        }
        repaint();
    }

    /**
     * Stops the timer.
     */
    public final void pauseTimer(boolean message)
    {
        if (timer != null) {
            // Cancel the timer
            timer.cancel();
            timer = null;

            // Move every running animation to its end point
            for (int i = 0; i < 6; i++) {
                if (animations[i][6] > 0) {
                    positions[animations[i][4]][0] = animations[i][2];
                    positions[animations[i][4]][1] = animations[i][3];
                    animations[i][6] = 0;
                }
            }

            numAnimations = 0;

            if (message) {
                main.showMessage(null, "\nGame Paused\n\nTime Remaining: "
                                 + formatTime(), this, null);
            }
        }
    }

    /**
     * Checks whether the current round has finished, and if so, tallies
     * up the final score.
     *
     * @param ignoreWordCount    True to only check whether time has run out
     */
    public final void checkRoundEnd(boolean ignoreWordCount)
    {
        // Ignore the call if we're over the current round already
        if (state != 0) {
            // A round that is already over is never tallied twice, for example when endRound
            // follows an answered bonus round.
            return;
        }

        if (secondsLeft == 0) {
            state = 1;
            // Stop the timer before the popup appears. If showing the popup hides this screen,
            // hideNotify then finds no timer, so pauseTimer does nothing and no "Game Paused"
            // popup is stacked on top. The bonus round and a full board below do the same.
            pauseTimer(false);

            if (mode == 2) {
                main.showMessage(null,
                                 "Sorry, time is up. You did not score any "
                                 + "bonus points.\n\nGet ready for the next "
                                 + "round.\n\nYour score: " + score,
                                 this, this);
            } else if (anyGroupEmpty()) {
                main.showMessage(null,
                                 "\nCongratulations!\n\nYou move on to "
                                 + "the next round.\n\nYour score: "
                                 + score, this, this);
            } else {
                main.showMessage(null,
                                 "\nGame over!\n\nYour score: " + score,
                                 this, this);
            }
        } else if (!ignoreWordCount) {
            if (mode == 2) {
                // Stop the timer, etc.
                state = 1;
                pauseTimer(false);

                if (hasSolvedWords()) {
                    // Solved words were cleared when the bonus round started, so any solved word
                    // is the one just submitted. This amount equals what submitWord added: a
                    // five-letter answer shows "score - 500 + 500".
                    int bonusPoints = lastWord.length() * 100;

                    main.showMessage(null,
                                     "Congratulations! You completed the "
                                     + "bonus round.\n\nGet ready for the next "
                                     + "round.\n\nYour score: "
                                     + (score - bonusPoints) + " + "
                                     + bonusPoints,
                                     this, this);
                } else {
                    main.showMessage(null,
                                     "Sorry, that is not a correct answer! "
                                     + "You did not score any bonus points."
                                     + "\n\nGet ready for the next "
                                     + "round.\n\nYour score: " + score,
                                     this, this);
                }
            } else if (allGroupsEmpty()) {
                state = 1;
                pauseTimer(false);

                main.showMessage(null,
                                 "\nExcellent!\n\nGet ready for the bonus "
                                 + "round.\n\nYour score: " + score,
                                 this, this);
            }
        }
    }

    /************************************************************************
     * Commands
     ************************************************************************/

    /**
     * Handles commands from this screen's soft keys and from the message
     * popups.
     */
    public final void commandAction(Command command, Displayable d)
    {
        // Ignore input if the screen is busy
        if (busy || d != main.currentScreen) {
            return;
        }

        // Handle soft key presses
        if (d == this) {
            super.commandAction(command, d);
        }
        // Handle menu selections
        else {
            // Popups only matter when dismissed with "Ok".
            if (!command.getLabel().equals("Ok")) {
                return;
            } else if (state == 1) {
                if (mode == 2) {
                    // Ok on a finished round: after the bonus round, or with every word found,
                    // hand over to main. Otherwise show the word list with its "Ok" key, where
                    // confirmAction decides between continuing and ending.
                    main.postAction(main, 11, this);
                } else if (allGroupsEmpty()) {
                    main.postAction(main, 9, this);
                } else {
                    setMode(1);
                    main.setScreen(this);
                }
            } else if (state == 2) {
                showResult();
            }
        }
    }

    /**
     * Invoked when the screen disappears.
     */
    public final void hideNotify()
    {
        pauseTimer(true);
    }

    /************************************************************************
     * Painting
     ************************************************************************/

    /**
     * Animates the sliding letters.
     */
    public final void run()
    {
        for (int i = 0; i < 6; i++) {
            if (animations[i][6] > 0) {
                // Progress runs from 0 to 100 in steps of the rate, and the position is a linear
                // blend of start and end. For example, x from 40 to 50 at rate 65 gives 46, then
                // 50, in two frames. At rate 15 it takes seven frames.
                animations[i][5] = Math.min(animations[i][5] + animations[i][6], 100);
                positions[animations[i][4]][0] = (animations[i][5] * animations[i][2]
                               + (100 - animations[i][5]) * animations[i][0]) / 100;
                positions[animations[i][4]][1] = (animations[i][5] * animations[i][3]
                               + (100 - animations[i][5]) * animations[i][1]) / 100;
                if (animations[i][5] == 100) {
                    animations[i][6] = 0;
                    numAnimations--;
                }
            }
        }

        // Repaint the whole screen while the bonus text is moving, otherwise
        // just the letters
        if (animations[5][6] > 0) {
            repaint();
        } else {
            repaintBoard();
        }

        if (numAnimations > 0) {
            Main.display.callSerially(this);
        }
    }

    /**
     * Repaints the letters.
     */
    private final void repaintLetters()
    {
        // Covers the letter slots, the dots, the cursor and the message line, down to the bottom
        // of the content.
        repaint(0, letterRowY, width, (contentY + contentHeight) - letterRowY);
    }

    /**
     * Repaints the word boxes.
     */
    private final void repaintWords()
    {
        repaint(0, topPanelY, width, panelHeight);
    }

    /**
     * Repaints the message line at the bottom of the screen.
     */
    public final void repaintMessage()
    {
        repaint(0, messageY, width, messageHeight);
    }

    /**
     * Repaints the board.
     */
    public final void repaintBoard()
    {
        repaint(0, letterRowY, width, (contentY + contentHeight) - letterRowY);
    }

    /**
     * Formats the time left as M:SS, or returns an empty string when no time
     * is left.
     */
    public final String formatTime()
    {
        // An empty string hides the timer and leaves the pause popup's time blank.
        if (secondsLeft == 0) {
            return "";
        }

        long minutes = secondsLeft / 60;
        long seconds = secondsLeft % 60;

        // Find 10-seconds and 1-second parts
        int tenSeconds = (int) (seconds / 10);
        int units = (int) (seconds % 10);

        scratch.setLength(0);
        scratch.append(minutes);
        scratch.append(':');
        scratch.append(tenSeconds);
        scratch.append(units);
        return scratch.toString();
    }
}
