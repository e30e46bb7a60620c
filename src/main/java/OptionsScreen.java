import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Menu of in-game actions. Each choice is replayed on the game screen as its shortcut key.
 */
public class OptionsScreen extends BaseScreen implements Runnable
{
    // List
    public MenuList list;
    public WordGameScreen gameScreen;
    
    public OptionsScreen(Main main, WordGameScreen gameScreen)
    {
        // Construct the base class
        super(main, "Options");
        
        // Set the game screen
        this.gameScreen = gameScreen;

        // Initialize the list
        Object[][] options = new Object[8][3];
        // The second column holds the shortcut key that run() forwards to the game screen.
        options[0] = new Object[] {null, "#", "Save"};
        options[1] = new Object[] {null, "9", "Quit"};
        options[2] = new Object[] {null, "8", "End Round"};
        options[3] = new Object[] {null, "1", "Words"};
        options[4] = new Object[] {null, "2", "Shuffle"};
        options[5] = new Object[] {null, "*", "Pause Game"};
        options[6] = new Object[] {null, "0", "Clear Word"};
        options[7] = new Object[] {null, "3", "Last Word"};
        list = new MenuList(width, contentHeight, boldFont, font, options, 0, 0);
        // The first row starts selected.
        list.selectValue(0);
        
        // Set the soft key bindings
        setSoftKeys("Cancel", "Select");
    }    
    // Called when the field content needs to be painted
    public final void paintContent(Graphics g, int clipY1, int clipY2)
    {
        // Paint the list
        list.paintItems(g, contentY);
    }
    
    // Called when a key action occurs
    public final void onKeyAction(int keyCode, int action)
    {
        // Test for the shortcut keys
        if (keyCode == '#' || keyCode == '*' || (keyCode >= '0' && keyCode <= '9'))
        {
            // The key picks the row whose prefix matches. A key without a row gives a negative
            // index and is ignored.
            selectIndex(list.selectByPrefix("" + (char)keyCode));
        }
        else if (keyCode == leftKeyCode)
        {
            // Return to the game screen
            main.setScreen(gameScreen);
        }
        else if (keyCode == rightKeyCode || action == Canvas.FIRE || keyCode == 0)
        {
            // Determine the selected item
            selectIndex(list.selectedValue);
        }
        else if (action == Canvas.UP)
        {
            // Scroll up
            list.selectValue(list.selectedValue - 1);
            repaint();
        }
        else if (action == Canvas.DOWN)
        {
            // Scroll down
            list.selectValue(list.selectedValue + 1);
            repaint();
        }
    }
    
    // Select the specified index
    private final void selectIndex(int index)
    {
        // Test indexes
        if (index >= 0)
        {
            // Call the game screen, and run this with the specified key
            main.setScreen(gameScreen);
            // The game screen becomes current first, so any screen the key opens replaces it and
            // not this menu.
            run();
        }
    }

    // Override the run method
    public final void run()
    {
        // Fire the game screen with the selected key
        char key = list.getSelectedText(true).charAt(0);
        // The first character of the selected text is sent as the key code, with action 0.
        gameScreen.onKeyAction(key, 0);
    }
}
