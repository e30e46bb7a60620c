/*
 * A base for full-screen canvases that splits the display into a title strip, a content area and a
 * soft-key strip, and sends both keys and commands to one onKeyAction hook. The constructor
 * measures the screen and font and fixes the layout. Subclasses override paintContent and
 * onKeyAction, and call setSoftKeys to install the two commands. paint redraws only the areas that
 * meet the clip, then draws the busy box on top. Input is dropped while busy or when
 * main.currentScreen is another screen, so only the visible, idle screen reacts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends Canvas implements CommandListener
{

  /**
   * paint reads its backgroundImage, and both input handlers compare this screen against its
   * currentScreen.
   */
  public Main main;

  // -----

  public int width, height;       // Screen size

  public Font font;               // Standard font
  public int fontHeight;          // Height of a line of 'font'
  public Font boldFont;           // Bold font

  public int titleY, titleHeight;     // Title area extent
  public int softKeyY, softKeyHeight; // Soft-key area extent
  public int contentY;                // Top of content area, relative to top
  public int contentHeight;           // Height of content area

  public int leftKeyCode, rightKeyCode; // Soft-key code values
  public String leftLabel, rightLabel;  // Soft-key labels
  public Command leftCommand, rightCommand; // Soft-key commands

  public String title;            // Text title
  public boolean showTitle;       // True if the title bar should be included in the layout

  public boolean busy;            // Whether to show busy indicator

  // -----

  public BaseScreen(Main main, String title)
  {
    this.main = main;
    this.title = title;

    this.width = this.getWidth();
    this.height = this.getHeight();

    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.fontHeight = font.getHeight();

    this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // The extra pixel holds the separator line drawn along the title's bottom row.
    titleHeight = fontHeight+1;
    titleY = 0;

    // The soft-key strip has zero height, so softKeyY equals height and the labels appear only
    // through the Commands that setSoftKeys adds.
    softKeyHeight = 0;
    softKeyY = this.height-softKeyHeight;

    // Must run after titleHeight and softKeyHeight are set, because it derives the content area
    // from them.
    this.setShowTitle(true);

    this.setCommandListener(this);
  }

  /**
   * Removes any earlier pair of commands before adding the new ones, so calling it again never
   * leaves extra commands on the screen. The two fixed codes stored here are what commandAction
   * passes to onKeyAction and what keyPressed ignores.
   */
  public final void setSoftKeys(String leftLabel, String rightLabel)
  {
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;

    leftKeyCode = -20;
    rightKeyCode = -21;

    if (leftCommand != null) { this.removeCommand(leftCommand); leftCommand = null; }
    if (rightCommand != null) { this.removeCommand(rightCommand); rightCommand = null; }

    leftCommand = new Command(leftLabel, Command.BACK, 1);
    this.addCommand(leftCommand);

    rightCommand = new Command(rightLabel, Command.OK, 1);
    this.addCommand(rightCommand);
  }

  public void paintContent(Graphics g, int clipY1, int clipY2)
  {
  }

  public void paintTitle(Graphics g)
  {
    if (showTitle)
    {
      g.setColor(0xFF);
      g.fillRect(0, 0, width, titleHeight);

      g.setColor(0xFFFFFF);

      if (title != null) g.drawString(title, 0, titleY+1, Graphics.LEFT | Graphics.TOP);

      g.setColor(0);
      g.drawLine(0, titleY+titleHeight-1, width, titleY+titleHeight-1);
    }
  }

  public void paintSoftKeys(Graphics g)
  {
    g.setColor(0xFF);
    g.fillRect(0, softKeyY, width, softKeyHeight);

    g.setColor(0xFFFFFF);

    if (leftLabel != null) g.drawString(leftLabel, 0, softKeyY+1+1, Graphics.LEFT | Graphics.TOP);
    if (rightLabel != null) g.drawString(rightLabel, width-1, softKeyY+1+1, Graphics.RIGHT | Graphics.TOP);

    g.setColor(0);
    g.drawLine(0, softKeyY, width, softKeyY);
  }

  public final void repaintTitle()
  {
    repaint(0, titleY, width, titleHeight);
  }

  public final void setShowTitle(boolean showTitle)
  {
    this.showTitle = showTitle;
    // Leaves two pixels below the title. With fontHeight 12 this gives titleHeight 13 and contentY
    // 15, and on a screen 200 pixels high contentHeight is 200-13-0-4 = 183.
    contentY = titleY+titleHeight+2;
    contentHeight = height-titleHeight-softKeyHeight - 4;  // Horizontal lines are included inside the rectangles of the areas above and below the content
  }

  public void paint(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0,0,width,height);

    if (main.backgroundImage != null) g.drawImage(main.backgroundImage, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);

    // This is the vertical range being repainted. Each area below is painted only if its own range
    // overlaps it, so after repaintTitle only the title passes.
    int y1 = g.getClipY();
    int y2 = y1+g.getClipHeight();

    g.setFont(font);

    if (Math.min(titleY+titleHeight,y2) > Math.max(titleY,y1)) paintTitle(g);
    if (Math.min(softKeyY+softKeyHeight,y2) > Math.max(softKeyY,y1)) paintSoftKeys(g);

    if (Math.min(contentY+contentHeight,y2) > Math.max(contentY,y1))
    {
      // Narrows the clip so content cannot spill onto the title or soft keys, and paintContent
      // receives the narrowed vertical range.
      g.clipRect(0, contentY, width, contentHeight);
      y1 = g.getClipY();
      y2 = y1+g.getClipHeight();
      paintContent(g, y1, y2);
    }

    if (busy)
    {
      // Centres a 6x8 arrow pair on a white backing with a black frame, drawn after everything
      // else. On a 176x208 screen, x = 85 and y = 100.
      int x = (width-6)/2;
      int y = (height-8)/2;

      g.setColor(0xFFFFFF);
      g.fillRect(x-3, y-3, 11, 16);

      g.setColor(0);
      g.drawRect(x-2, y-2, 8, 13);

      Main.drawDownArrow(g, x, y);
      Main.drawUpArrow(g, x, y+4);
    }
  }

  public void onKeyAction(int keyCode, int gameAction)
  {
  }

  public final void keyPressed(int keyCode)
  {
    // The soft keys are handled through the commands
    if (busy || main.currentScreen != this || keyCode == leftKeyCode || keyCode == rightKeyCode) return;

    // getGameAction throws for key codes the device does not map, so such keys reach onKeyAction
    // with gameAction 0.
    int gameAction = 0;
    try { gameAction = this.getGameAction(keyCode); } catch (Exception e) {}

    // -----

    onKeyAction(keyCode, gameAction);
  }

  public void commandAction(Command c, Displayable d)
  {
    if (busy || d != main.currentScreen) return;

    // A command whose label is empty is ignored.
    if (c == leftCommand && leftCommand.getLabel().length() > 0) onKeyAction(leftKeyCode, 0);
    else if (c == rightCommand && rightCommand.getLabel().length() > 0) onKeyAction(rightKeyCode, 0);
  }

}
