import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Lists the stored high scores, highest first.
 */
public class HighScoresScreen extends BaseScreen
{
    // List
    public MenuList list;
    
    // Back screen
    public BaseScreen backScreen;
    
    public HighScoresScreen(Main main, BaseScreen backScreen)
    {
        // Construct the base class
        super(main, "High Scores");
        
        // Get the back screen
        this.backScreen = backScreen;
        
        // Initialize the list
        int count = main.highScores.size();
        Object[][] scores = new Object[count][3];
        for (int i = 0; i < count; ++i)
        {
            Object[] entry = (Object[])main.highScores.elementAt(i);
            // Row columns: empty, score text, "name (round)". An entry with score 120 and round 3
            // shows "120" and "name (3)".
            scores[i] = new Object[] {null, entry[1].toString(), entry[0].toString() + " (" + entry[2] + ")"};
        }
        // The score column uses the bold font.
        list = new MenuList(width, contentHeight, boldFont, font, scores, 0, 0);
        
        // Set the soft key bindings
        setSoftKeys("", "Ok");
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
        // 0 - None, 1 - Up, 6 - Down, 8 - Fire
        if (keyCode == rightKeyCode || action == Canvas.FIRE || keyCode == 0)
        {
            // Return to the back screen, or to the main menu if there is none
            if (backScreen == null)
                main.postAction(main, 4, null);
            else
                main.setScreen(backScreen);
        }
        else if (action == Canvas.UP)
        {
            // Scroll up
            list.scrollBy(1);
            // Up passes 1 to scrollBy and down passes -1, matching the negative scroll offset
            // drawScrollBar expects.
            repaint();
        }
        else if (action == Canvas.DOWN)
        {
            // Scroll down
            list.scrollBy(-1);
            repaint();
        }
    }
}
