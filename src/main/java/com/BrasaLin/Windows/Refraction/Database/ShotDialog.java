/*
 * Shows one shot in a modal dialog with Apply and Close buttons below a ShotPanel. The constructor
 * lays out the panel and a centred button row and makes the dialog block the application. showShot
 * checks the index against the context's shot index map, loads the shot into the panel and makes
 * the dialog visible. Apply writes the panel's changes and hides the dialog, while Close and the
 * window's own close control only hide it.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ShotDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
  protected ShotPanel shotPanel;
  /**
   * The button and label texts come from the string table. The table is filled during class
   * initialization, before any instance field is set.
   */
  protected JButton closeButton = new JButton(localizedStrings[7]);
  protected JButton applyButton = new JButton(localizedStrings[5]);
  protected JLabel statusLabel = new JLabel(localizedStrings[4]);

  public ShotDialog()
  {
    try
    {
      getContentPane().setLayout(new BorderLayout());

      // create the panel
      shotPanel = new ShotPanel();

      // create layout widget and it's contents
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      // Equal stretches of 10 on both sides keep the two buttons centred in the row.
      layout.addStretch(10);
      layout.addComponent(applyButton, 0);
      layout.addComponent(closeButton, 0);
      layout.addStretch(10);

      // attach button listeners
      applyButton.addActionListener(this);
      closeButton.addActionListener(this);

      // add components to the global widget
      getContentPane().add(shotPanel, localizedStrings[2]);
      getContentPane().add(layout, localizedStrings[3]);

      // setup the master dialog
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // Closing the window only hides the dialog and never disposes of it, so the same instance
      // can be shown again.
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      setSize(1050, 850);
      setTitle(localizedStrings[1]);
      setLocationRelativeTo(null);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  public void showShot(int shotIndex)
  {
    try
    {
      // populate the context
      RefractionContext.getInstance().shotTable();

      HashMap_Integer existingShots = RefractionContext.getInstance().shotIndexMap();
      // An index missing from the map shows an error message and returns before loading, so the
      // dialog is never shown for an unknown shot.
      if (!existingShots.containsKey(shotIndex))
      {
        JOptionPane.showMessageDialog(null, localizedStrings[0], localizedStrings[6], JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The shot must be loaded before setVisible. Because the dialog is modal, any code placed
      // after setVisible runs only once the dialog has been hidden.
      shotPanel.loadShot(shotIndex);
      this.setVisible(true);
      this.requestFocus();
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**
   * Returns the context's database, or null after reporting an exception from the lookup.
   */
  protected DatabaseConnection currentDatabase()
  {
    try
    {
      return RefractionContext.getInstance().getDatabase();
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
    return null;
  }

  /************* Listener methods *****************/
  public void handleGenericObjectListener(Object sender, Object userData)
  {
  }

  /************* ActionListener methods *****************/
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == applyButton)
      {
        // If applyChanges throws, the setVisible(false) call is skipped and the dialog stays open.
        // The exception goes to ExceptionMonitor.
        shotPanel.applyChanges();
        setVisible(false);
      }

      if (e.getSource() == closeButton)
      {
        setVisible(false);
      }

    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  /**
   * Eight slots, filled by the static initializer below and read by field initializers, the
   * constructor and showShot.
   */
  private static final String[] localizedStrings;

  // decode the string table
  static
  {
    String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 31;
    int position = -1;
    int key = 87;
    boolean secondBlock = false;
    // Each chunk's characters are XORed with key ^ mask, where mask cycles over seven values by
    // index modulo 7. The character after a chunk sets the next chunk's length. Once the first
    // block runs out, a second block with a new starting length and key is decoded, and running
    // out of that one ends the loop.
    while (data.length() > 0)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 126; break;
          case 1: mask = 100; break;
          case 2: mask = 50; break;
          case 3: mask = 15; break;
          case 4: mask = 82; break;
          case 5: mask = 60; break;
          default: mask = 84; break;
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
      chunkLength = 23;
      position = -1;
      key = 118;
      secondBlock = true;
    }
    localizedStrings = decoded;
  }
}
