/*
 * Shows a modal dialog that collects a statics project selection, the path of an existing file and
 * two option choices. When Import is pressed, it packs these into a TraceImport and runs it
 * through ImportAction. The dialog is application-modal and made visible inside the constructor,
 * so construction blocks until the dialog is disposed, and the whole import happens in
 * actionPerformed before the constructor returns. Button labels, parameter keys and layout
 * constraints all come from resourceStrings, which the static initializer fills. Exceptions are
 * passed to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ImportAction;
import com.BrasaLin.Action.Import.TraceImport;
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

public class RefractionImportDialog
  extends JDialog
  implements ActionListener, GenericObjectListener.Listener
{
  /**
   * Indexed table filled by the static initializer. The instance field initializers below can read
   * it because static initialization finishes before any instance is created.
   */
  private static final String[] resourceStrings;
  protected JButton importButton = new JButton(resourceStrings[3]);
  protected JButton cancelButton = new JButton(resourceStrings[7]);
  protected FileChooserWidget pathChooser;
  protected CallTrace staticsSelector = new CallTrace(3, CallTrace.Lookup.Statics);
  protected Selection rootSetting = new Selection(3, resourceStrings[5]);
  protected ListWidget extraSetting = new ListWidget(3);
  
  
  public RefractionImportDialog()
  {
    try
    {
      getContentPane().setLayout(new BorderLayout());
      
      
      // Vertical stack holding the statics selector, the file chooser, and then a horizontal row
      // in which both option widgets get weight 10.
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      layout.addComponent(staticsSelector, 0);
      this.pathChooser = new FileChooserWidget(false, 3, resourceStrings[0], this);
      layout.addComponent(pathChooser, 0);
      LinearLayoutWidget il = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      il.addComponent(rootSetting, 10);
      il.addComponent(extraSetting, 10);
      LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonLayout.addComponent(importButton, 0);
      buttonLayout.addComponent(cancelButton, 0);
      importButton.addActionListener(this);
      cancelButton.addActionListener(this);
      
      // The stretch added after the buttons takes the row's spare width.
      buttonLayout.addStretch(10);
      


      // These two table entries serve as the BorderLayout constraints for the form and for the
      // button row.
      getContentPane().add(layout, resourceStrings[8]);
      getContentPane().add(buttonLayout, resourceStrings[6]);
      
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog without
      // importing, the same as Cancel.
      setDefaultCloseOperation(2);
      
      pack();
      // Keeps the height computed by pack but forces the width to 650 pixels.
      setSize(650, getSize().height);
      setTitle(resourceStrings[10]);
      setLocationRelativeTo(null);
      // With APPLICATION_MODAL set, this call does not return until the dialog is disposed.
      setVisible(true);
      requestFocus();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Needs a valid statics selection and a path naming an existing file. Any exception is logged
   * and counts as invalid.
   */
  protected boolean isInputValid()
  {
    try
    {
      if (!staticsSelector.hasValidSelection()) {
        return false;
      }
      if (!Tools_FileSystem.exists_file(pathChooser.getPath())) {
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  
  /**
   * Callbacks from the path chooser, which was given this dialog as its listener, do nothing;
   * input is checked only when Import is pressed.
   */
  public void handleGenericObjectListener(Object sender, Object specs) {}
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == importButton)
      {
        // Invalid input leaves the dialog open and shows no message.
        if (!isInputValid()) {
          return;
        }
        ImportAction action = new ImportAction();
        TraceImport traceImport = new TraceImport();
        String staticsPrjPath = SharedApplicationData.staticsProjectPath();
        // Each value goes in under a key from resourceStrings, next to the global statics project
        // path taken from SharedApplicationData.
        traceImport.parameters.string_put(resourceStrings[11], staticsPrjPath);
        traceImport.parameters.string_put(resourceStrings[1], staticsSelector.getSelectedProject());
        traceImport.parameters.string_put(resourceStrings[2], rootSetting.getSelectedValue());
        traceImport.parameters.string_put(resourceStrings[4], extraSetting.getSelectedValue());
        traceImport.parameters.string_put(resourceStrings[9], pathChooser.getPath());
        
        // The import runs on the event thread before the dialog closes. If execute throws, dispose
        // is skipped and the dialog stays open.
        action.execute(traceImport);
        dispose();
      }
      if (e.getSource() == cancelButton)
      {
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
    String[] strings = new String[12]; java.util.Arrays.fill(strings, "");
    int i = 0;
    String f = "";
    int len = f.length();
    char c = '\016';
    int ln = -1;
    int s = 62;
    int mode = -1;
    // Reads f as a chain of chunks, where the char after each chunk gives the length of the next
    // one. Each char is XORed with s and with a key that repeats every seven positions. When one
    // source runs out, a second pass starts with a new source, seed and first length, and mode
    // ends the loop after that pass.
    while (f.length() > 0)
    {
      ln++;
      String k = f.substring(ln, ln + c);
      char[] xrdata = k.toCharArray();
      for (int ix = 0; ix < xrdata.length; ix++)
      {
        xrdata[ix] = ((char)(xrdata[ix] ^ s ^ (ix % 7 == 0 ? 113 : ix % 7 == 1 ? 118 : ix % 7 == 2 ? 31 : ix % 7 == 3 ? 44 : ix % 7 == 4 ? 88 : ix % 7 == 5 ? 30 : 87)));
      }
      // Entries fill the table in decoding order across both passes, so an entry's index is its
      // position in that sequence.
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
      s = 95;
      f = "";
      len = f.length();
      c = '7';
      ln = -1;
    }
    resourceStrings = strings;
  }
}
