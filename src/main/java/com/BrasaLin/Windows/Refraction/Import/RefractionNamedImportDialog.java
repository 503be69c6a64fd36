/*
 * Shows a modal dialog that collects a statics project, a path, a name and two option choices.
 * When Import is pressed, it builds and configures a TraceImport2 but does not run it. The caller
 * reads the public importAction after the constructor or reveal returns: Import leaves the new
 * action there, and Cancel sets it to null. Unlike the plain import dialog, the path only has to
 * exist. The parameters carry the file list that Tools_FileSystem.files returns for that path.
 * Keys, labels and layout constraints are indexes into resourceStrings, which the static
 * initializer fills.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImport2;
import com.BrasaLin.Windows.Refraction.CallTrace;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.ListWidget;
import com.BrasaLin.Windows.Shared.Selection;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionNamedImportDialog
  extends JDialog
  implements ActionListener, GenericObjectListener.Listener
{
  private static final String[] resourceStrings;
  protected JButton importButton = new JButton(resourceStrings[6]);
  protected JButton cancelButton = new JButton(resourceStrings[4]);
  protected CallTrace staticsSelector = new CallTrace(3, CallTrace.Lookup.Statics);
  
  protected FileChooserWidget pathChooser = new FileChooserWidget(true, false, 2, resourceStrings[2], this);
  protected JTextField nameField = new JTextField("");
  protected Selection rootSetting = new Selection(3, resourceStrings[9]);
  protected ListWidget extraSetting = new ListWidget(3);
  /**
   * Result for the caller. Only the two button handlers assign it.
   */
  public TraceImport2 importAction = null;
  
  
  public RefractionNamedImportDialog()
  {
    try
    {
      getContentPane().setLayout(new BorderLayout());
      
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      layout.addComponent(staticsSelector, 0);
      // Horizontal row in which the two option widgets share the width with equal weight 10.
      LinearLayoutWidget il = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      il.addComponent(rootSetting, 10);
      il.addComponent(extraSetting, 10);
      layout.addComponent(pathChooser, 0);
      // The name label and the text field share one row, and the field gets the weight.
      layout.addHorzPair(new JLabel(resourceStrings[5]), 0, nameField, 10);
      LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonLayout.addComponent(importButton, 0);
      buttonLayout.addComponent(cancelButton, 0);
      importButton.addActionListener(this);
      cancelButton.addActionListener(this);
      
      buttonLayout.addStretch(10);
      


      getContentPane().add(layout, resourceStrings[11]);
      getContentPane().add(buttonLayout, resourceStrings[12]);
      
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(2);
      
      // Fixed 650 by 400 size, because this dialog is not packed.
      setSize(650, 400);
      setTitle(resourceStrings[10]);
      setLocationRelativeTo(null);
      // Because the dialog is modal, this blocks until a button or the window close disposes it.
      setVisible(true);
      requestFocus();
      isInputValid();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Shows the same instance again. The widgets keep their earlier values, and importAction keeps
   * its last value until a button changes it.
   */
  public void reveal()
  {
    try
    {
      setVisible(true);
      requestFocus();
      isInputValid();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Accepts any existing path, tested with exists_path instead of the plain dialog's exists_file.
   * Exceptions are logged and count as invalid.
   */
  protected boolean isInputValid()
  {
    try
    {
      if (!staticsSelector.hasValidSelection()) {
        return false;
      }
      String path = pathChooser.getPath();
      if (!Tools_FileSystem.exists_path(path)) {
        return false;
      }
      return true;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  
  public void handleGenericObjectListener(Object sender, Object specs) {}
  
  /**
   * Reads the statics selector's current project, so the caller can still query it after the
   * dialog has closed.
   */
  public String getProjectPath()
  {
    return staticsSelector.getSelectedProject();
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == importButton)
      {
        if (!isInputValid()) {
          return;
        }
        // Each Import builds a fresh action, which replaces any action left by an earlier reveal.
        importAction = new TraceImport2();
        String staticsPrjPath = SharedApplicationData.staticsProjectPath();
        importAction.parameters.string_put(resourceStrings[1], nameField.getText());
        importAction.parameters.string_put(resourceStrings[0], staticsPrjPath);
        importAction.parameters.string_put(resourceStrings[8], staticsSelector.getSelectedProject());
        importAction.parameters.string_put(resourceStrings[7], rootSetting.getSelectedValue());
        importAction.parameters.string_put(resourceStrings[3], extraSetting.getSelectedValue());
        // Stores, as a string list, whatever Tools_FileSystem.files returns for the chosen path
        // with its flag set to true.
        importAction.parameters.stringList_put(resourceStrings[13], Tools_FileSystem.files(pathChooser.getPath(), true));
        dispose();
      }
      if (e.getSource() == cancelButton)
      {
        // Cancel leaves importAction null, even if an earlier Import had set it.
        importAction = null;
        dispose();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  // Decodes the dialog's string table.
  static
  {
    String[] strings = new String[14]; java.util.Arrays.fill(strings, "");
    int i = 0;
    String f = "";
    int len = f.length();
    char c = '\n';
    int ln = -1;
    int s = 92;
    int mode = -1;
    // Same chunk walk as the plain dialog, but with a different seed, key cycle and first lengths.
    // The second pass begins when the first source is used up.
    while (f.length() > 0)
    {
      ln++;
      String k = f.substring(ln, ln + c);
      char[] xrdata = k.toCharArray();
      for (int ix = 0; ix < xrdata.length; ix++)
      {
        xrdata[ix] = ((char)(xrdata[ix] ^ s ^ (ix % 7 == 0 ? 35 : ix % 7 == 1 ? 23 : ix % 7 == 2 ? 61 : ix % 7 == 3 ? 9 : ix % 7 == 4 ? 66 : ix % 7 == 5 ? 26 : 8)));
      }
      // Entries are stored in decoding order, which fixes the index each one has in
      // resourceStrings.
      strings[(i++)] = new String(xrdata).intern();
      ln += c;
      if (ln < len)
      {
        c = f.charAt(ln);
        continue;
      }
      if (mode == 0) {
        break;
      }
      mode = 0;
      s = 108;
      f = "";
      len = f.length();
      c = '\005';
      ln = -1;
    }
    resourceStrings = strings;
  }
}
