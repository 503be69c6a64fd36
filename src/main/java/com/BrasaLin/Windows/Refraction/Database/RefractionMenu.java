/*
 * Builds the refraction menu and maps its items to actions on the shared RefractionContext. Some
 * items exist only in advanced mode; otherwise their fields stay null and their checks in
 * actionPerformed never match. Clicks are matched by event source. The sort-parameter item
 * collects four numbers in a dialog and stores them as SortParameters. Reset and refresh change
 * context state, the loader and basemap items index tables or show a panel, and the two processing
 * items hand a TraceSorter to runAction. Exceptions are reported to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.Sort.SortParameters;
import com.BrasaLin.Action.Sort.TraceSorter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.MultiFieldDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RefractionMenu implements ActionListener
{
  protected JMenu menu;
  protected JMenuItem sortParamsItem;
  protected JMenuItem primaryItem;
  protected JMenuItem resetItem;
  protected JMenuItem runItem;
  protected JMenuItem refreshItem;
  protected JMenuItem tableLoaderItem;
  protected JMenuItem inputPanelItem;

  /**
   * The menu is created before the try, so it exists even if later steps fail. An exception
   * partway through leaves the remaining item fields null.
   */
  public RefractionMenu(JMenuBar menuBar)
  {
    // create the menu
    menu = new JMenu(localizedStrings[10]);
    try
    {
      menuBar.add(menu);

      // Advanced mode is read once, at construction. Changing the mode later does not add or
      // remove these items from an existing menu.
      if (RefractionContext.getInstance().isAdvancedMode())
      {
        // append the menu items
        primaryItem = createItem(menu, localizedStrings[6]);
        resetItem = createItem(menu, localizedStrings[12]);
        menu.addSeparator();
        sortParamsItem = createItem(menu, localizedStrings[9]);
        menu.addSeparator();
      }

      // append the menu items
      runItem = createItem(menu, localizedStrings[1]);
      refreshItem = createItem(menu, localizedStrings[2]);
      menu.addSeparator();
      tableLoaderItem = createItem(menu, "Load station values from text files");
      inputPanelItem = createItem(menu, "Velocity basemap");

    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**
   * Returns the item attached to parentMenu with this object as its listener. If a step throws,
   * the exception is reported and the method returns null.
   */
  protected JMenuItem createItem(JMenu parentMenu, String name)
  {
    try
    {
      JMenuItem item = new JMenuItem(name);
      parentMenu.add(item);
      item.addActionListener(this);
      return item;
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
    return null;
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      SharedApplicationData.singleton().getComponentManager();

      if (e.getSource() == sortParamsItem)
      {
        MultiFieldDialog dialog = new MultiFieldDialog(
          null,
          localizedStrings[13],
          localizedStrings[4],
          localizedStrings[11],
          localizedStrings[14],
          localizedStrings[5]
        );
        dialog.showMessage(localizedStrings[7]);
        // If the dialog was not confirmed, the handler returns and the context keeps its current
        // sort parameters.
        if (!dialog.confirmed) return;
        // A fresh SortParameters object replaces the context's parameters. It takes one value from
        // each of the four dialog fields, read in order 0 to 3. This branch has no return, but the
        // later source checks cannot match the same item.
        SortParameters params = new SortParameters();
        params.bufferSize = dialog.getBoundedDouble(0, 2000, 200, 12000);
        params.chunkSize = dialog.getBoundedDouble(1, 100, 25, 2000);
        params.offset = dialog.getBoundedDouble(2, 0, 0, 50000);
        params.limit = dialog.getBoundedDouble(3, 20000, 0, 50000);
        RefractionContext.getInstance().setSortParameters(params);
      }

      // Each of the remaining branches returns once it has handled its item, so at most one of
      // them runs per click.
      if (e.getSource() == resetItem)
      {
        RefractionContext.getInstance().resetState();
        return;
      }

      if (e.getSource() == refreshItem)
      {
        RefractionContext.getInstance().refreshState();
        return;
      }

      if (e.getSource() == tableLoaderItem)
      {
        com.BrasaLin.Refraction.TableLoader.indexTables();
        return;
      }

      if (e.getSource() == inputPanelItem)
      {
        SharedApplicationData.singleton().getComponentManager().showComponent(com.BrasaLin.Windows.Refraction.RefractionInputPanel.class.getName(), "Velocity basemap", "", false);
        return;
      }

      // Run and primary both build a TraceSorter and pass it to runAction. Run supplies null as
      // the second argument, while primary supplies a second string from the table.
      if (e.getSource() == runItem)
      {
        TraceSorter process = new TraceSorter(localizedStrings[3], null);
        RefractionContext.getInstance().runAction(process);
        return;
      }

      if (e.getSource() == primaryItem)
      {
        TraceSorter process = new TraceSorter(localizedStrings[0], localizedStrings[8]);
        RefractionContext.getInstance().runAction(process);
        return;
      }
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  /**
   * Fifteen slots, filled by the static initializer below. The constructor and actionPerformed
   * read indices 0 to 14.
   */
  private static final String[] localizedStrings;

  // decode the string table
  static
  {
    String[] decoded = new String[15]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 6;
    int position = -1;
    int key = 114;
    boolean secondBlock = false;
    // Same chunked decoding as the other menus, with different constants. Each chunk's characters
    // are XORed with key ^ mask, mask cycling over seven values by index modulo 7. The character
    // after a chunk gives the next chunk's length, and a second block with its own key follows the
    // first.
    while (data.length() > 0)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 54; break;
          case 1: mask = 84; break;
          case 2: mask = 69; break;
          case 3: mask = 81; break;
          case 4: mask = 71; break;
          case 5: mask = 115; break;
          default: mask = 28; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock)
        break;
      // switch to the second block of encoded strings
      data = "";
      dataLength = "".length();
      chunkLength = 25;
      position = -1;
      key = 66;
      secondBlock = true;
    }
    localizedStrings = decoded;
  }
}
