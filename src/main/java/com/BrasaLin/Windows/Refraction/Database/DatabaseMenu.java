/*
 * Builds a database menu on the supplied menu bar and sends each item's click to the refraction
 * tool it opens. The constructor creates every item through createItem, which adds it to the menu
 * and registers this object as its listener, so all clicks arrive in actionPerformed.
 * actionPerformed compares the event source with the stored item fields and then either enables
 * the refraction manager, opens a dialog, or asks the shared component manager to show a panel.
 * Failures during construction or in a handler are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.JDBC.AnalysisPanel;
import com.BrasaLin.Windows.JDBC.ChartPagesSplitPane;
import com.BrasaLin.Windows.JDBC.DatabaseInfoPane;
import com.BrasaLin.Windows.JDBC.InterpolationDialog;
import com.BrasaLin.Windows.JDBC.JoinDialog;
import com.BrasaLin.Windows.JDBC.TableImportDialog;
import com.BrasaLin.Windows.JDBC.TableMatchDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class DatabaseMenu implements ActionListener
{
  protected JMenu menu;
  protected JMenuItem activateItem;
  protected JMenuItem runItem;
  protected JMenuItem tablesItem, importItem, joinItem, chartsItem, coverageItem;
  protected JMenuItem dataFilesItem, idwItem, planeFitItem, shotItem, nearestShotsItem, nearestReceiversItem;
  protected JMenuItem matchShotsItem, matchReceiversItem, exportColumnsItem;

  /**
   * The menu object is created before the try, so it exists even if adding it to the bar fails. An
   * exception while creating items stops the remaining ones from being built, and their fields
   * stay null.
   */
  public DatabaseMenu(JMenuBar menuBar)
  {
    // create the menu
    menu = new JMenu(localizedStrings[3]);
    try
    {
      menuBar.add(menu);

      // add menu items
      activateItem = createItem(menu, localizedStrings[2]);
      runItem = createItem(menu, localizedStrings[0]);
      tablesItem = createItem(menu, "Tables");
      importItem = createItem(menu, "Import table");
      joinItem = createItem(menu, "Join columns");
      chartsItem = createItem(menu, "Charts");
      coverageItem = createItem(menu, "Coverage");
      dataFilesItem = createItem(menu, "Data files");
      idwItem = createItem(menu, "IDW repair");
      planeFitItem = createItem(menu, "Plane fit");
      shotItem = createItem(menu, "Shot");
      nearestShotsItem = createItem(menu, "Nearest to shots");
      nearestReceiversItem = createItem(menu, "Nearest to receivers");
      matchShotsItem = createItem(menu, "Match to shots");
      matchReceiversItem = createItem(menu, "Match to receivers");
      exportColumnsItem = createItem(menu, "Export columns");
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**
   * Returns the new item already added to parentMenu and wired to this listener. If any step
   * throws, the exception is reported and the method returns null.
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

      // Activate and Run share this block. Both store a true flag under a parameter-tree key, save
      // the tree and set RefractionManager.enabled. Because this block comes before the runItem
      // check, a Run click enables the manager before onInit is called.
      if (e.getSource() == activateItem || e.getSource() == runItem)
      {
        SharedApplicationData.singleton().getParameterTree().bool_put(localizedStrings[1], true);
        SharedApplicationData.singleton().saveParameterTree();
        RefractionManager.getInstance();
        RefractionManager.enabled = true;
      }
      if (e.getSource() == runItem)
      {
        RefractionManager.getInstance().onInit();
      }
      if (e.getSource() == tablesItem)
      {
        // The prompt uses the item's own text. A cancelled prompt returns null and ends the
        // handler without opening a dialog.
        String name = JOptionPane.showInputDialog(tablesItem.getText());
        if (name == null)
          return;
        // The typed name serves as both the dialog title and the table name passed to
        // DatabaseInfoPane, together with the current database and the geometry settings.
        JDialog dialog = new JDialog(SharedApplicationData.singleton().appFrame(), name);
        dialog.add(new DatabaseInfoPane(RefractionContext.getInstance().getDatabase(), name, RefractionSettings.Geometry));
        dialog.setSize(900, 600);
        dialog.setVisible(true);
      }
      if (e.getSource() == importItem)
        new TableImportDialog(SharedApplicationData.singleton().appFrame(), importItem.getText(), RefractionContext.getInstance().getDatabase(), false);
      if (e.getSource() == joinItem)
        new JoinDialog(null).showDialog();
      // Charts and Coverage are not opened directly. They are shown through the component manager,
      // keyed by the panel class name and titled with the item text.
      if (e.getSource() == chartsItem)
        SharedApplicationData.singleton().getComponentManager().showComponent(ChartPagesSplitPane.class.getName(), chartsItem.getText(), "", false);
      if (e.getSource() == coverageItem)
        SharedApplicationData.singleton().getComponentManager().showComponent(AnalysisPanel.class.getName(), coverageItem.getText(), "", false);
      if (e.getSource() == dataFilesItem)
        new DatabaseEditorDialog();
      if (e.getSource() == idwItem)
        new IdwInterpolationDialog();
      if (e.getSource() == planeFitItem)
        new ShotAdjustDialog();
      if (e.getSource() == shotItem)
      {
        // A cancelled prompt returns here. Otherwise the trimmed text must parse as an int, so "
        // 42 " becomes 42. Text that is not a number throws NumberFormatException, which the outer
        // catch reports, and no dialog opens.
        String shot = JOptionPane.showInputDialog(shotItem.getText());
        if (shot == null)
          return;
        new ShotDialog().showShot(Integer.parseInt(shot.trim()));
      }
      // The nearest-to-shots and nearest-to-receivers actions differ only in which context table
      // name they pass. The same is true of the two match actions below.
      if (e.getSource() == nearestShotsItem)
        new InterpolationDialog(RefractionContext.getInstance().shotTable().name()).reloadAndShow();
      if (e.getSource() == nearestReceiversItem)
        new InterpolationDialog(RefractionContext.getInstance().receiverTable().name()).reloadAndShow();
      if (e.getSource() == matchShotsItem)
        new TableMatchDialog(RefractionContext.getInstance().shotTable().name()).refresh();
      if (e.getSource() == matchReceiversItem)
        new TableMatchDialog(RefractionContext.getInstance().receiverTable().name()).refresh();
      if (e.getSource() == exportColumnsItem)
        new DatabaseDialog().open();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  /**
   * Filled once by the static initializer below. The constructor and actionPerformed read indices
   * 0 to 3, and the array has exactly four slots, each pre-filled so that no entry is null.
   */
  private static final String[] localizedStrings;

  // decode the string table
  static
  {
    String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 27;
    int position = -1;
    int key = 69;
    boolean secondBlock = false;
    // Each pass takes chunkLength characters after the current position. It XORs each character
    // with key ^ mask, where mask cycles through seven fixed values by index modulo 7. The
    // character right after a chunk holds the next chunk's length, and the position++ at the top
    // of the loop skips it.
    while (data.length() > 0)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 41; break;
          case 1: mask = 15; break;
          case 2: mask = 100; break;
          case 3: mask = 82; break;
          case 4: mask = 18; break;
          case 5: mask = 25; break;
          default: mask = 113; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      // One array slot is used per chunk. More chunks than slots would throw inside the static
      // initializer and fail class loading.
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }
      // When the first block runs out, the loop restarts on a second block with its own starting
      // length and key. Running out of the second block ends the loop.
      if (secondBlock)
        break;
      // switch to the second block of encoded strings
      data = "";
      dataLength = "".length();
      chunkLength = 16;
      position = -1;
      key = 63;
      secondBlock = true;
    }
    localizedStrings = decoded;
  }
}
