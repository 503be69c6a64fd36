/*
 * Builds a Swing menu of delay-time commands on a supplied menu bar and routes every item's clicks
 * to one shared handler. The menu texts come from a static STRINGS table that is filled once, when
 * the class loads, and is then read by index from both the constructor and the handler. The
 * constructor registers this instance as the listener on each item. actionPerformed then picks the
 * branch by comparing the event source with the stored item fields.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DelayTimeMenu implements ActionListener {
  protected JMenu menu;
  protected JMenuItem toolsItem, helpItem, picksItem, tracesItem;
  protected JMenu viewSubMenu;
  protected JMenuItem viewItem;
  protected JMenuItem optionsItem, dialogItem, projectItem, settingsItem, reportItem, exitItem, aboutItem;
  protected JCheckBoxMenuItem toggleCheckBox;
  protected LayerType panelMenu;

  // Secondary windows.
  protected DelayTimeDialog2 dialog;

  private static final String[] STRINGS;

  // Unpacks the menu texts from two packed tables of length-prefixed chunks.
  static {
    String[] table = new String[29]; java.util.Arrays.fill(table, "");
    int count = 0;
    String packed = "";
    int length = packed.length();
    // The first chunk's length comes from this constant. Every later length is read from the
    // character that follows the previous chunk.
    int chunkLength = '\u001f';
    int key = 30;
    boolean lastTable = false;
    int pos = -1;
    // The loop runs only while the current packed table is non-empty.
    while (packed.length() > 0) {
      pos++;
      table[count++] = decode(packed.substring(pos, pos + chunkLength), key);
      pos += chunkLength;
      // If more characters remain, the character at pos is the next chunk's length, and the next
      // pass starts one past it.
      if (pos < length) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // After the second table is used up, the loop stops and keeps whatever entries were filled.
      if (lastTable)
        break;
      // Switches to the second table, with its own first chunk length and key, so that its chunks
      // are written after the first table's entries.
      packed = "";
      length = packed.length();
      chunkLength = '\u001c';
      key = 126;
      pos = -1;
      lastTable = true;
    }
    STRINGS = table;
  }

  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // The mask repeats every seven characters, so character 8 uses the same mask as character 1.
      switch (i % 7) {
        case 0:
          mask = 51;
          break;
        case 1:
          mask = 103;
          break;
        case 2:
          mask = 48;
          break;
        case 3:
          mask = 100;
          break;
        case 4:
          mask = 71;
          break;
        case 5:
          mask = 20;
          break;
        default:
          mask = 77;
          break;
      }
      // Each character is XORed with key XOR mask. Because XOR undoes itself, applying the same
      // key and mask twice gives back the input.
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    // Interning makes equal texts share one String instance.
    return new String(chars).intern();
  }

  public DelayTimeMenu(JMenuBar menuBar) {
    menu = new JMenu(STRINGS[24]);
    viewSubMenu = new JMenu(STRINGS[28]);
    // If any step below throws, the exception is recorded and the remaining item fields stay null.
    dialog = null;

    try {
      menuBar.add(menu);

      picksItem = addMenuItem(menu, STRINGS[17]);
      tracesItem = addMenuItem(menu, STRINGS[8]);
      menu.addSeparator();

      dialogItem = addMenuItem(menu, STRINGS[1]);
      menu.addSeparator();

      toolsItem = addMenuItem(menu, STRINGS[0]);
      helpItem = addMenuItem(menu, STRINGS[22]);
      menu.addSeparator();

      menu.add(viewSubMenu);
      viewItem = addMenuItem(viewSubMenu, STRINGS[6]);

      menu.addSeparator();
      projectItem = addMenuItem(menu, STRINGS[5]);
      optionsItem = addMenuItem(menu, STRINGS[3]);
      menu.addSeparator();

      toggleCheckBox = addCheckBoxItem(menu, STRINGS[21]);
      panelMenu = new LayerType(menu);
      menu.addSeparator();
      
      settingsItem = addMenuItem(menu, STRINGS[18]);
      aboutItem = addMenuItem(menu, STRINGS[13]);
      reportItem = addMenuItem(menu, STRINGS[27]);
      exitItem = addMenuItem(menu, STRINGS[25]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Returns null if creating or adding the item throws; the exception goes to ExceptionMonitor.
   */
  protected JCheckBoxMenuItem addCheckBoxItem(JMenu menu, String title) {
    try {
      JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(title);
      menu.add(menuItem);
      menuItem.addActionListener(this);
      return menuItem;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    
    return null;
  }

  protected JMenuItem addMenuItem(JMenu menu, String title) {
    JMenuItem menuItem;

    try {
      menuItem = new JMenuItem(title);
      menu.add(menuItem);
      menuItem.addActionListener(this);
      return menuItem;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    
    return null;
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    // This call sits outside the try, so an exception from it is not caught by this handler.
    com.BrasaLin.Refraction.RefractionContext[] contexts = RefractionHelper.getContexts();
    
    try {
      IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

      // Sources are compared by reference; a null item field never matches the non-null item that
      // fired the event.
      if (e.getSource() == dialogItem) {
        if (dialog == null)
          dialog = new DelayTimeDialog2(false);

        dialog.showDialog();
      } else if (e.getSource() == aboutItem) {
        componentManager.showComponent(DelayTimeEditor.class.getName(), STRINGS[15], STRINGS[19],

                                       true);
      } else if (e.getSource() == helpItem) {
        DelayTimeHelp help = new DelayTimeHelp();
        help.show();
      } else if (e.getSource() == toolsItem) {
        DelayTimeProcessor processor = new DelayTimeProcessor();
        processor.start();
      } else if (e.getSource() == toggleCheckBox) {
        // Flips the shared static flag and makes the check mark follow it.
        SharedApplicationData.toggleEnabled = !(SharedApplicationData.toggleEnabled);
        toggleCheckBox.setState(SharedApplicationData.toggleEnabled);

        // When the flag is on and contexts exist, the text stays STRINGS[10]. When the flag is on
        // but contexts is null, execution falls through and STRINGS[23] replaces that text.
        if (SharedApplicationData.toggleEnabled) {
          toggleCheckBox.setText(STRINGS[10]);
          if (contexts != null)
            return;
        }
            
        toggleCheckBox.setText(STRINGS[23]);
      } else if (e.getSource() == optionsItem) {
        componentManager.showComponent(Selection.class.getName(), STRINGS[12], STRINGS[11], true);
      } else if (e.getSource() == viewItem) {
        // Passes the column indices 2 and 1 to the analyzer singleton.
        com.BrasaLin.Refraction.DelayTime.DelayTimeAnalyzer.getInstance().swapColumns(2, 1);
      } else if (e.getSource() == projectItem) {
        componentManager.showComponent(DelayTimeCorrection.class.getName(), STRINGS[20], STRINGS[2],

                                       true);
      } else if (e.getSource() == tracesItem) {
        // The collection is built with the Traces kind and false, and the new object is not kept.
        new ElementCollection(DelayTimeMode.Kind.Traces, false);
      } else if (e.getSource() == picksItem) {
        new ElementCollection(DelayTimeMode.Kind.Picks, false);
      } else if (e.getSource() == reportItem) {
        componentManager.showComponent(DisplayLayers.class.getName(), STRINGS[14], STRINGS[7], true);
      } else if (e.getSource() == settingsItem) {
        componentManager.showComponent(DelayTimeSettings.class.getName(), STRINGS[26], STRINGS[16], true);
      } else if (e.getSource() == exitItem) {
        componentManager.showComponent(DelayTimeWindow.class.getName(), STRINGS[4], STRINGS[9], true);
      }
    } catch (Exception e2) {
      // Any failure inside a branch is recorded, not rethrown, so the menu stays usable.
      ExceptionMonitor.add(e2);
    }
  }
}
