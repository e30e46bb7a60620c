/*
 * Builds the main menu from the saved-game and high-score state, shows it in a MenuList inside the
 * content area, and turns a selection into a call on Main. The rows are chosen once in the
 * constructor, so the menu reflects the state at construction time. Up and down move the selection
 * with wrap-around, fire or the right soft key activates the selected row, and the left soft key
 * asks to exit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends BaseScreen
{
  public MenuList menuList;

  // -----

  public MainMenuScreen(Main main, boolean resumeGame)
  {
    super(main, "Main Menu");

    // The array length must equal the number of rows actually added below. It starts at 8, loses 2
    // (Continue and Clear Saved Game) when there is nothing to resume, and loses 1 (Clear High
    // Scores) when the list is empty, so with neither it holds 5.
    int numMainMenuItems = 8;
    if (!resumeGame) numMainMenuItems -= 2;
    if (super.main.highScores.size() == 0) numMainMenuItems -= 1;

    Object[][] mainMenuItems = new Object[numMainMenuItems][3];
    int i = 0;

    // Each row is image, key, text, as MenuList.layoutItems expects; the null key makes the icon
    // show in the 12-pixel label column.
    mainMenuItems[i++] = new Object[] { main.loadImage("new"), null, "New Game" };
    if (resumeGame) mainMenuItems[i++] = new Object[] { main.loadImage("continue"), null, "Continue Game" };
    mainMenuItems[i++] = new Object[] { main.loadImage("highscore"), null, "High Scores" };
    if (resumeGame) mainMenuItems[i++] = new Object[] { main.loadImage("clear_saved"), null, "Clear Saved Game" };
    if (super.main.highScores.size() > 0) mainMenuItems[i++] = new Object[] { main.loadImage("clear_scores"), null, "Clear High Scores" };
    mainMenuItems[i++] = new Object[] { main.loadImage("help"), null, "Help" };
    mainMenuItems[i++] = new Object[] { main.loadImage("about"), null, "About" };
    mainMenuItems[i++] = new Object[] { main.loadImage("exit"), null, "Exit" };

    menuList = new MenuList(super.width, super.contentHeight, super.font, super.font, mainMenuItems, 12, 12);
    // Entry value 0 is always New Game, the only row added unconditionally first.
    menuList.selectValue(0);

    super.setSoftKeys("Exit", "Select");
  }

  public final void paintContent(Graphics g, int clipY1, int clipY2)
  {
    menuList.paintItems(g, super.contentY);
  }

  public final void onKeyAction(int keyCode, int gameAction)
  {
    // Key code 0 also runs the selected item. Up and down go through selectValue, which wraps past
    // either end.
    if (keyCode == super.leftKeyCode) super.main.confirmExit(this);
    else if (keyCode == super.rightKeyCode || gameAction == Canvas.FIRE || keyCode == 0) activateSelected();
    else if (gameAction == Canvas.UP) { menuList.selectValue(menuList.selectedValue-1); repaint(); }
    else if (gameAction == Canvas.DOWN) { menuList.selectValue(menuList.selectedValue+1); repaint(); }
  }

  // -----

  private final void activateSelected()
  {
    // Dispatch is by displayed text, so each string below must match its label in the constructor
    // exactly. A label that wrapped is rejoined by getSelectedText before the comparison.
    String itemName = menuList.getSelectedText(false);

    if (itemName.equals("New Game"))
      super.main.startNewGame();
    else if (itemName.equals("Continue Game"))
      super.main.postAction(super.main, 8, this);
    else if (itemName.equals("High Scores"))
      super.main.showHighScores(this);
    else if (itemName.equals("Clear Saved Game"))
      super.main.confirmClearGame(this);
    else if (itemName.equals("Clear High Scores"))
      super.main.confirmClearScores(this);
    else if (itemName.equals("Help"))
      super.main.postAction(super.main, 2, this);
    else if (itemName.equals("About"))
      super.main.postAction(super.main, 3, this);
    else if (itemName.equals("Exit"))
      super.main.confirmExit(this);
  }

}
