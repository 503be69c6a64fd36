/*
 * Shows whether each required entry of a GeometryIndex's three formats is present, in a horizontal
 * split pane whose left side holds an action button, two CheckGroups and three grids of
 * ValidationRow lines. Each ValidationRow ties one key in one AsciiFormat to a pair of labels and
 * colours itself by whether that format has the key. isTopValid and isBottomValid read their
 * group's selected index to decide which rows are enabled, then refresh each row found through
 * findRow. Both checks run once after layout and again whenever either group's selection changes
 * or the button fires.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.CheckGroup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class ValidationPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
  /**
   * One line of a validation grid; it reads the outer panel's okColor, errorColor and idleColor,
   * so it only exists inside a ValidationPanel.
   */
  protected class ValidationRow
  {
    /**
     * Format whose hasEntry(key) decides this row's state in updateStatus.
     */
    public AsciiFormat       check;
    public JLabel            messageLabel;
    public JLabel            stateLabel;
    /**
     * Category and key together identify the row for findRow, which compares both ignoring case.
     */
    public String            category;
    public String            key;
    /**
     * Status texts: slot 0 for a disabled row, 2 for an enabled row, 1 and 3 for found and not
     * found.
     */
    private static final String[] messages;

    // Decodes the encoded status text table in two parts.
    static
    {
      String[] table = new String[4]; java.util.Arrays.fill(table, "");
      int tableIndex = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 2;
      int position = -1;
      int seed = 48;
      boolean lastPart = false;
      // The loop runs only while data is non-blank; each chunk is XORed character by character
      // with seed ^ mask, the mask cycling over seven values by position in the chunk. The
      // character after a chunk gives the next chunk's length, and the second pass restarts with a
      // new seed and first length. Pre-filling the table means unused slots are never null.
      while (data.length() > 0)
      {
        position++;
        char[] chars = data.substring(position, position + chunkLength).toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int mask;
          switch (index % 7)
          {
            case 0:  mask = 58;  break;
            case 1:  mask = 6;   break;
            case 2:  mask = 87;  break;
            case 3:  mask = 116; break;
            case 4:  mask = 98;  break;
            case 5:  mask = 68;  break;
            default: mask = 59;  break;
          }
          chars[index] = (char)(chars[index] ^ (seed ^ mask));
        }
        table[tableIndex++] = new String(chars).intern();
        if ((position += chunkLength) < dataLength)
        {
          chunkLength = data.charAt(position);
          continue;
        }
        if (lastPart) break;
        lastPart = true;
        data = "";
        dataLength = "".length();
        chunkLength = 3;
        position = -1;
        seed = 106;
      }
      messages = table;
    }

    /**
     * Callers pass sublevel++ so each row takes the next line of the grid below its header.
     */
    public ValidationRow(AsciiFormat check, String category, String key, 
                         GridLayoutWidget row, int sublevel, ArrayList<ValidationRow> rows)
    {
      super();

      int flag = GeometryTabs.getInitCounter();

      this.check    = check;
      this.category = category;
      this.key      = key;

      { messageLabel = new JLabel("",JLabel.CENTER); }
      
      stateLabel = new JLabel("",JLabel.CENTER);
      // A JLabel paints its background only when opaque, so without this the colours set in
      // updateStatus would not show.
      stateLabel.setOpaque(true);

      JLabel label = new JLabel(key,JLabel.RIGHT);
      // Adding to rows here is what lets findRow locate this line later.
      row.addSimple(sublevel,label,messageLabel,stateLabel);
      rows.add(this);

      if (flag == 0)
        RefractionContext.update(new int[3]);
    }

    /**
     * Returns true when the row is disabled or the key is present, and false when the key is
     * missing or any step throws. A disabled row shows the idle colour and no state text, so it
     * never counts as a failure.
     */
    public boolean updateStatus(boolean enabled)
    {
      try
      {
        if (enabled == false)
        {
          { messageLabel.setText(messages[0]); }
          stateLabel.setText("");
          stateLabel.setBackground(idleColor);
          return true;
        }
        { messageLabel.setText(messages[2]); }
        if (check.hasEntry(key) == false)
        {
          stateLabel.setText(messages[3]);
          stateLabel.setBackground(errorColor);
          return false;
        }
        else
        {
          stateLabel.setText(messages[1]);
          stateLabel.setBackground(okColor);
        }
        return true;
      }
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
        return false;
      }
    }
  }
  
  /**
   * Source of the three AsciiFormat objects that addRows binds to the rows.
   */
  protected GeometryIndex      model;

  protected JButton            actionButton;
  protected LinearLayoutWidget leftPanel;
  protected LinearLayoutWidget rightPanel;

  protected CheckGroup         topGroup;
  protected CheckGroup         bottomGroup;

  /**
   * Light green, light red and grey backgrounds used by ValidationRow for present, missing and
   * disabled.
   */
  protected Color              okColor      = new Color(200,255,200);
  protected Color              errorColor   = new Color(255,200,200);
  protected Color              idleColor    = Color.LIGHT_GRAY;

  /**
   * Filled in construction order by the ValidationRow constructor during addRows.
   */
  protected ArrayList<ValidationRow>  rows = new ArrayList<ValidationRow>();

  private static final String[] texts;

  // Decodes the encoded text table in two parts.
  static
  {
    String[] table = new String[48]; java.util.Arrays.fill(table, "");
    int tableIndex = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 11;
    int position = -1;
    int seed = 13;
    boolean lastPart = false;
    // Same decoding scheme as the row messages, with its own masks, seeds and first chunk lengths,
    // filling up to 48 slots.
    while (data.length() > 0)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:  mask = 43;  break;
          case 1:  mask = 112; break;
          case 2:  mask = 116; break;
          case 3:  mask = 63;  break;
          case 4:  mask = 2;   break;
          case 5:  mask = 8;   break;
          default: mask = 63;  break;
        }
        chars[index] = (char)(chars[index] ^ (seed ^ mask));
      }
      table[tableIndex++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) break;
      lastPart = true;
      data = "";
      dataLength = "".length();
      chunkLength = ' ';
      position = -1;
      seed = 109;
    }
    texts = table;
  }

  /**
   * The model must be set before buildLayout, because addRows reads its formats.
   */
  public ValidationPanel(GeometryIndex model)
  {
    super(JSplitPane.HORIZONTAL_SPLIT);

    try
    {
      this.model = model;

      leftPanel  = LinearLayoutWidget.vert(3,null);
      rightPanel = LinearLayoutWidget.vert(3,null);

      buildLayout();

      setLeftComponent(leftPanel);
      setRightComponent(rightPanel);

      // Both checks need the groups and rows that buildLayout created; any failure is passed to
      // ExceptionMonitor and the constructor still returns.
      isTopValid();
      isBottomValid();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Builds a zero-spaced vertical layout holding one stretch of weight 10; returns null if
   * construction throws.
   */
  protected JComponent createSpacer(LinearLayoutWidget panel)
  {
    try
    {
      LinearLayoutWidget spacer = LinearLayoutWidget.vert(0,null);
      spacer.addStretch(10);
      return spacer;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /**
   * Linear search of rows in insertion order, returning the first line whose category and key both
   * match ignoring case, or null when none does.
   */
  protected ValidationRow findRow(String category, String key)
  {
    int flag = GeometryTabs.getInitCounter();
    try
    {
      Iterator<ValidationRow> iterator = rows.iterator();
      do
      {
        if (!iterator.hasNext()) return null;
        ValidationRow row = iterator.next();
        if (row.category.equalsIgnoreCase(category) && row.key.equalsIgnoreCase(key)) return row;
      }
      while (flag == 0);
      return null;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  protected void addTopGroup()
  {
    try
    {
      // Registering this panel as listener makes every selection change call
      // handleGenericObjectListener, which revalidates.
      topGroup = new CheckGroup(LinearLayoutWidget.Direction.Vertical,texts[37],texts[13],texts[27],texts[31]);
      topGroup.getSelectionListener().addListener(this);

      leftPanel.addComponent(topGroup,0);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void addBottomGroup()
  {
    try
    {
      bottomGroup = new CheckGroup(LinearLayoutWidget.Direction.Vertical,texts[15],texts[4],texts[22],texts[31]);
      bottomGroup.getSelectionListener().addListener(this);

      leftPanel.addComponent(bottomGroup,0);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Builds three titled grids, each with a header line at sublevel 0 and rows from sublevel 1:
   * three rows for the first format, three for the second, and eleven for the third.
   */
  protected void addRows()
  {
    try
    { 
      // The three formats are fetched before any grid is built, so a failing lookup leaves the
      // panel with no rows.
      AsciiFormat thirdFormat  = model.getFormat(GeometryIndex.TABLE_THREE);
      AsciiFormat firstFormat  = model.getFormat(GeometryIndex.TABLE_ONE);
      AsciiFormat secondFormat = model.getFormat(GeometryIndex.TABLE_TWO);

      int sublevel = 0;

      {
        GridLayoutWidget widget = 
          leftPanel.createGridLayoutWidget(0,texts[35],0);
        sublevel = 0;
        widget.addSimple(sublevel++,new JLabel(" "),new JLabel(texts[23],JLabel.CENTER),
                    new JLabel(texts[28],JLabel.CENTER));

        ValidationRow row;
        // The row variable is unused; each constructor call registers itself in rows and in the
        // grid.
        row = new ValidationRow(firstFormat,texts[12],texts[38],widget,sublevel++,rows);
        row = new ValidationRow(firstFormat,texts[12],texts[31],widget,sublevel++,rows);
        row = new ValidationRow(firstFormat,texts[12],texts[5],widget,sublevel++,rows);
      }
      
      {
        GridLayoutWidget widget = 
          leftPanel.createGridLayoutWidget(0,texts[46],0);
        sublevel = 0;
        widget.addSimple(sublevel++,new JLabel(" "),new JLabel(texts[29],JLabel.CENTER),
                                                    new JLabel(texts[41],JLabel.CENTER));

        ValidationRow row;
        row = new ValidationRow(secondFormat,texts[33],texts[38],widget,sublevel++,rows);
        row = new ValidationRow(secondFormat,texts[33],texts[31],widget,sublevel++,rows);
        row = new ValidationRow(secondFormat,texts[33],texts[5],widget,sublevel++,rows);
      }

      {
        { 
          GridLayoutWidget widget = leftPanel.createGridLayoutWidget(0,texts[11],0);
          sublevel = 0;
          widget.addSimple(sublevel++,new JLabel(" "),new JLabel(texts[29],JLabel.CENTER),
                                                      new JLabel(texts[41],JLabel.CENTER));

          ValidationRow row;

          row = new ValidationRow(thirdFormat,texts[43],texts[14],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[20],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[21],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[26],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[32],widget,sublevel++,rows);

          row = new ValidationRow(thirdFormat,texts[43],texts[19],widget,sublevel++,rows);

          row = new ValidationRow(thirdFormat,texts[43],texts[18],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[45],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[6],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[8],widget,sublevel++,rows);
          row = new ValidationRow(thirdFormat,texts[43],texts[7],widget,sublevel++,rows);
        }
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Index 0 enables both finite and conic rows, index 1 only conic ones, and any other index
   * neither; rows passed true are always checked. Example: with index 1 selected, finite is false,
   * so those rows show the idle state and cannot fail.
   */
  protected boolean isBottomValid()
  {
    int invalided;
    try
    {
      boolean finite = bottomGroup.getSelectedIndex()==0;
      boolean conic  = bottomGroup.getSelectedIndex()==0 || 
               bottomGroup.getSelectedIndex()==1;

      invalided = 0;
      // A lookup that finds no row returns null, so the call throws, the catch returns false, and
      // the rows after it are not refreshed this time.
      if (findRow(texts[24],texts[31])
        .updateStatus(true) == false) invalided++;

      if (findRow(texts[33],texts[38])
        .updateStatus(conic) == false) invalided++;

      if (findRow(texts[33],texts[5])
        .updateStatus(finite) == false) invalided++;

      if (findRow(texts[43],texts[44])
        .updateStatus(conic) == false) invalided++;

      if (findRow(texts[43],texts[16])
        .updateStatus(finite) == false) invalided++;

      if (findRow(texts[43],texts[40])
        .updateStatus(true) == false) invalided++;

      if (findRow(texts[43],texts[17])
        .updateStatus(true) == false) invalided++;

      if (findRow(texts[43],texts[0])
        .updateStatus(true) == false) invalided++;

      if (findRow(texts[43],texts[34])
        .updateStatus(true) == false) invalided++;

      if (findRow(texts[43],texts[10])
        .updateStatus(true) == false) invalided++;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
    // True only when none of the ten refreshed rows reported a missing key.
    return (invalided == 0);
  }

  /**
   * Same rule as isBottomValid, applied to seven rows with the top group's selection.
   */
  protected boolean isTopValid()
  {
    int invalided;
    try
    {
      boolean finite = topGroup.getSelectedIndex()==0;
      boolean conic  = topGroup.getSelectedIndex()==0 || 
               topGroup.getSelectedIndex()==1;

      invalided = 0;
      if (findRow(texts[47],texts[1]).updateStatus(true) == false) invalided++;

      if (findRow(texts[12],texts[3])
        .updateStatus(conic) == false) invalided++;

      if (findRow(texts[12],texts[2])
        .updateStatus(finite) == false) invalided++;

      if (findRow(texts[9],texts[30])
        .updateStatus(true) == false) invalided++;

      if (findRow(texts[43],texts[36])
        .updateStatus(true) == false) invalided++;

      if (findRow(texts[43],texts[42])
        .updateStatus(conic) == false) invalided++;

      if (findRow(texts[43],texts[39])
        .updateStatus(finite) == false) invalided++;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
    return (invalided == 0);
  }

  /**
   * The top and bottom groups must exist before the first validation and the rows before any
   * findRow call; the final stretch pushes the content toward the top.
   */
  protected void buildLayout()
  {
    try
    {
      // The button reports to this panel's actionPerformed.
      actionButton = leftPanel.createButton(texts[25],this,0);

      addTopGroup();
      addBottomGroup();

      addRows();

      leftPanel.addStretch(11);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Returns a fresh vertical split pane, or null if creating it throws.
   */
  protected JComponent createSplitPane() 
  {
    try
    {
      JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      return pane;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  /**
   * Ignores source and value and revalidates both sections, so a change in either group refreshes
   * every row.
   */
  public void handleGenericObjectListener(Object source,Object value)
  {
    try
    { 
      isTopValid();
      isBottomValid();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * A button press reruns both checks; their results are discarded and only the row labels change.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      isTopValid();
      isBottomValid();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
}
