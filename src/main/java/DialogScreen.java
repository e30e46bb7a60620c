import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Message or yes/no dialog whose key presses become Commands labelled with the soft key text.
 */
public class DialogScreen extends BaseScreen
{
    // Button label
    public String buttonLabel;
    
    // List
    public MenuList list;
    
    // Listener
    public CommandListener listener;
    
    // Return data
    public Displayable returnScreen;
    /**
     * Main chooses its commandAction branch by this code; 0 is a plain message.
     */
    public int kind;

    public DialogScreen(Main main, String title, String content, boolean yesNo, CommandListener listener)
    {
        // Construct the base class
        super(main, title);
        
        // Set the listener
        this.listener = listener;

        // Initialize the menu list
        Object[][] rows = new Object[1][3];
        // A single row with only the text column, scrolled as a list.
        rows[0] = new String[] {null, null, content};
        this.list = new MenuList(width, contentHeight, font, font, rows, 0, 0);
        
        // Determine the soft key bindings
        if (yesNo)
        {
            // Main compares labels, so these must stay "No" and "Yes".
            setSoftKeys("No", "Yes");
            buttonLabel = "Yes";
        }
        else
        {
            // The empty left label makes a left press report "", which Main ignores.
            setSoftKeys("", "Ok");
            buttonLabel = "Ok";
        }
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
        // Test for the soft key codes
        if (keyCode == leftKeyCode)
        {
            // Report the soft key label
            listener.commandAction(new Command(leftLabel, Command.SCREEN, 1), this);
        }
        else if (keyCode == rightKeyCode)
        {
            // Report the soft key label
            listener.commandAction(new Command(rightLabel, Command.SCREEN, 1), this);
        }
        
        // Test action
        else if (action == Canvas.UP)
        {
            // Scroll up
            list.scrollBy(1);
            repaint();
        }
        else if (action == Canvas.DOWN)
        {
            // Scroll down
            list.scrollBy(-1);
            repaint();
        }
        else if (action == Canvas.FIRE || keyCode == Canvas.KEY_STAR || keyCode == 0)
        {
            // Perform the default button action
            listener.commandAction(new Command(buttonLabel, Command.SCREEN, 1), this);
        }
    }
}
