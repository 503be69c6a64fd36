package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DatabaseMenu implements ActionListener
{
  protected JMenu menu;
  protected JMenuItem activateItem;
  protected JMenuItem runItem;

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
      // the database windows that nothing else opens
      createItem(menu, "Data files").addActionListener(a -> new DatabaseEditorDialog());
      createItem(menu, "IDW repair").addActionListener(a -> new IdwInterpolationDialog());
      createItem(menu, "Plane fit").addActionListener(a -> new ShotAdjustDialog());
      createItem(menu, "Shot").addActionListener(a -> { try { new ShotDialog().showShot(Integer.parseInt(javax.swing.JOptionPane.showInputDialog("Shot").trim())); } catch(Exception ex) { ExceptionMonitor.add(ex); } });
      createItem(menu, "Nearest to shots").addActionListener(a -> { try { new com.BrasaLin.Windows.JDBC.InterpolationDialog(com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable().name()).reloadAndShow(); } catch(Exception ex) { ExceptionMonitor.add(ex); } });
      createItem(menu, "Nearest to receivers").addActionListener(a -> { try { new com.BrasaLin.Windows.JDBC.InterpolationDialog(com.BrasaLin.Refraction.RefractionContext.getInstance().receiverTable().name()).reloadAndShow(); } catch(Exception ex) { ExceptionMonitor.add(ex); } });
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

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
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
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
      chunkLength = 16;
      position = -1;
      key = 63;
      secondBlock = true;
    }
    localizedStrings = decoded;
  }
}
