/*
 * Lays out entries, each an optional image or key label plus word-wrapped text, into fixed-height
 * rows, and draws them with one entry highlighted and the view scrolled to keep it visible.
 * layoutItems turns each entry into one or more row arrays holding key, line, entry index,
 * selected flag and image. selectValue marks all rows of one entry and records its first and last
 * row, and clampScroll then adjusts scrollOffset from those. paintItems draws the rows shifted by
 * scrollOffset, plus a scroll bar when the text was wrapped narrower than the view.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuList
{

  public Font keyFont, textFont;
  /**
   * Rows are itemHeight+3 pixels apart, and every row position in this class uses that step.
   */
  public int itemHeight;

  public int viewWidth, viewHeight, wrapWidth;
  /**
   * scrollOffset is zero or negative: it is how many pixels the list is shifted upward.
   */
  public int totalHeight, scrollOffset;

  public Vector items;
  public int labelWidth, fixedLabelWidth;

  public int selectedValue;
  /**
   * These are the row indexes of the first and last row of the selected entry; they differ when
   * its text wrapped.
   */
  public int selectStartIndex, selectEndIndex;

  // -----

  public MenuList(int viewWidth, int viewHeight, Font keyFont, Font textFont, Object[][] dataItems, int fixedLabelWidth, int itemValueWidth)
  {
    this.keyFont = keyFont;
    this.textFont = textFont;
    this.itemHeight = this.textFont.getHeight();

    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;

    items = new Vector();
    scrollOffset = 0;

    this.fixedLabelWidth = fixedLabelWidth;

    wrapWidth = this.viewWidth;
    layoutItems(dataItems);

    // Runs the layout again 6 pixels narrower when the rows do not fit, leaving space for the
    // scroll bar. paintItems detects this case from wrapWidth < viewWidth.
    if (totalHeight > this.viewHeight)
    {
      // Leave room for the scroll bar
      wrapWidth -= 6;
      layoutItems(dataItems);
    }
  }

  public final void scrollBy(int n)
  {
    // Moves by n rows and clamps between 0 and -(totalHeight-viewHeight). With rows of 15,
    // totalHeight 150 and viewHeight 100, the range is -50..0.
    scrollOffset = Math.max(Math.min(scrollOffset + n*(itemHeight+3), 0), -Math.max(totalHeight-viewHeight, 0));
  }

  public final String getSelectedText(boolean returnKeyText)
  {
    if (selectStartIndex >= 0)
    {
      Object[] item = (Object[])items.elementAt(selectStartIndex);

      if (returnKeyText) return (String)item[0];
      else
      {
        // A wrapped entry is rejoined from all its rows. Lines that ended in a newline were
        // trimmed, so the newline is not in the result.
        if (selectStartIndex == selectEndIndex) return (String)item[1];
        else
        {
          StringBuffer value = new StringBuffer();
          int len = selectEndIndex-selectStartIndex+1;
          for (int i = 0; i < len; i++) value.append((String)((Object[])items.elementAt(selectStartIndex+i))[1]);
          return value.toString();
        }
      }
    }
    else return null;
  }

  public final int selectByPrefix(String prefix)
  {
    Object[] item = null;

    int n = items.size();
    for (int i = 0; i < n; i++)
    {
      item = (Object[])items.elementAt(i);
      // Continuation rows have an empty key, so a non-empty prefix matches only an entry's first
      // row, and that entry's index is then selected.
      if (((String)item[0]).startsWith(prefix)) return selectValue(((Integer)item[2]).intValue());
    }

    return -1;
  }

  public final int selectValue(int value)
  {
    Object[] item = null;

    // Needs at least one row. A value outside the first..last entry range wraps around, so moving
    // up from the first entry selects the last.
    Object[] firstItem = (Object[])items.elementAt(0);
    Object[] lastItem = (Object[])items.elementAt(items.size()-1);

    if (value < ((Integer)firstItem[2]).intValue()) value = ((Integer)lastItem[2]).intValue();
    else if (value > ((Integer)lastItem[2]).intValue()) value = ((Integer)firstItem[2]).intValue();

    int n = items.size();
    boolean found = false;

    // Scanning backward, the first match sets the end row and each later match moves the start row
    // down, so the two end up bounding the entry's rows. All other rows are cleared.
    for (int i = n-1; i >= 0; i--)
    {
      item = (Object[])items.elementAt(i);
      if (((Integer)item[2]).intValue() == value)
      {
        item[3] = "1";

        if (!found) selectEndIndex = i;
        selectStartIndex = i;

        selectedValue = value;
        found = true;
      }
      else item[3] = "0";
    }

    this.clampScroll();
    return selectedValue;
  }

  public final void paintItems(Graphics g, int y)
  {
    int clipY1 = g.getClipY();
    int clipY2 = clipY1+g.getClipHeight();

    Object[] item;

    int n = items.size();
    int top = y;
    y += scrollOffset;

    // The highlight starts two pixels past the label column, so the key or icon is never covered
    // by it.
    int selectedFillX = labelWidth+2;

    for (int i = 0; i < n; i++)
    {
      // Rows outside the clip are skipped, but y still advances so later rows keep their position.
      if (Math.min(y+itemHeight+3,clipY2) >= Math.max(y,clipY1))
      {
        item = (Object[])items.elementAt(i);

        if (item[0] != null)
        {
          g.setFont(keyFont);
          g.setColor(0);
          g.drawString((String)item[0], 0, y+1, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
          if (item[4] != null)
          {
            // Centres the image vertically assuming a 12-pixel icon, and never places it above the
            // row top.
            g.drawImage((Image)item[4], 0, y+Math.max((itemHeight-12)/2,0), Graphics.LEFT | Graphics.TOP);
          }
        }

        if (((String)item[3]).equals("1"))
        {
          g.setColor(0);
          g.fillRect(selectedFillX, y, wrapWidth-selectedFillX, itemHeight+3);
          g.setColor(0xFFFFFF);
        }
        else g.setColor(0);

        g.setFont(textFont);
        g.drawString((String)item[1], labelWidth+4, y+1, Graphics.LEFT | Graphics.TOP);
      }

      y += itemHeight+3;
    }

    if (wrapWidth < viewWidth) Main.drawScrollBar(g, top, viewWidth, viewHeight, totalHeight, scrollOffset);
  }

  // -----

  public final void layoutItems(Object[][] dataItems)
  {
    items.removeAllElements();

    totalHeight = 0;

    labelWidth = 0;
    Image image = null;
    String key = null, rowKey, text;
    int n = dataItems.length;

    // With no fixed width, the label column is as wide as the widest key.
    if (fixedLabelWidth == 0)
    {
      for (int i = 0; i < n; i++)
      {
        if (dataItems[i][1] != null)
        {
          key = (String)dataItems[i][1];
          labelWidth = Math.max(labelWidth, keyFont.stringWidth(key));
        }
      }
    }
    else labelWidth = fixedLabelWidth;

    int w, maxWidth, e;

    for (int i = 0; i < n; i++)
    {
      int x = labelWidth+4;

      image = (Image)dataItems[i][0];
      key = (String)dataItems[i][1];
      rowKey = key;
      text = (String)dataItems[i][2];

      e = 0;

      // Wrap the text into lines; only the first line carries the key and image
      for (int s = 0; s < text.length(); )
      {
        maxWidth = wrapWidth-x;
        w = 0;

        // Takes characters until the line overflows or a newline is reached; the newline is kept
        // in the line.
        for (; e < text.length(); e++)
        {
          w += textFont.charWidth(text.charAt(e));
          if (w > maxWidth) break;
          else if (text.charAt(e) == '\n') { e++; break; }
        }

        if (w > maxWidth)
        {
          // Steps back to the last character that fits, then back to the nearest space, period,
          // dash or semicolon, and breaks after it; if none lies after s, the line is cut at the
          // overflow. For example, with 6-pixel characters and maxWidth 50, "Clear High Scores"
          // overflows at index 8. The search finds the space at index 5, so the row is "Clear "
          // and "High Scores" continues on the next row.
          e -= 1;

          int breakIndex = e;
          while (breakIndex >= s && text.charAt(breakIndex) != ' ' && text.charAt(breakIndex) != '.' && text.charAt(breakIndex) != '-' && text.charAt(breakIndex) != ';') breakIndex--;
          if (breakIndex > s) e = breakIndex+1;
          else e += 1;
        }

        String substring = "";
        // A line ended by a newline is trimmed, which drops the newline.
        if (text.charAt(e-1) == '\n') substring = text.substring(s,e).trim();
        else substring = text.substring(s,e);

        Object[] item = new Object[] { rowKey, substring, new Integer(i), "0", image };

        items.addElement(item);

        totalHeight += itemHeight+3;
        s = e;

        // Later lines of the same entry get an empty key and no image, so only the first row shows
        // them.
        rowKey = ""; image = null; x = labelWidth+4;
      }
    }
  }

  private final void clampScroll()
  {
    // Brings the selection into view. For example, rows of 15, viewHeight 100 and selectEndIndex 7
    // give scrollBottom 119 and scrollOffset -20, which puts the row's bottom on the view's last
    // pixel. The top check runs last, so an entry taller than the view is aligned at its top.
    int scrollBottom = (itemHeight+3)*(selectEndIndex+1)-1;
    if (scrollBottom >= viewHeight-scrollOffset) scrollOffset = -(scrollBottom-viewHeight)-1;

    int scrollTop = (itemHeight+3)*selectStartIndex;
    if (scrollTop < -scrollOffset) scrollOffset = -(scrollTop);
  }

}
