/*
 * Builds a modal dialog that overwrites every row of one trace-table column with a single typed
 * value, using the table held by the RefractionContext singleton. open() resets the result flag,
 * reloads the column names, clears the progress bar, validates the current choice and then shows
 * the dialog. Each change in the column combo calls back into handleGenericObjectListener, which
 * revalidates and enables OK only for columns outside a reserved set. OK runs applyValue, which
 * asks for confirmation, writes the value row by row while updating the bar, saves the section,
 * sets completed and disposes.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

///////////////////////////////////////////////////////////////////////
//                           class FillColumnDialog
///////////////////////////////////////////////////////////////////////
public class FillColumnDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener
 {
  protected JButton okButton;
  protected JButton cancelButton;
  protected ComboStringListWrapper columnList;
  protected JTextField valueField;
  protected JLabel statusLabel;
  /**
   * Its maximum is set to 1000 in the constructor, so setPercentDone can show tenths of a percent.
   */
  protected JProgressBar progressBar;

  //Results
  public boolean completed;
  
  ///////////////////////////////////////////////////////////////////////
  //                           FillColumnDialog
  ///////////////////////////////////////////////////////////////////////
  public FillColumnDialog()
   {
    okButton = new JButton (stringTable[15]);
    cancelButton = new JButton (stringTable[1]);
    columnList = new ComboStringListWrapper();
    valueField = new JTextField ("");
    statusLabel = new JLabel (" ");

    progressBar = new JProgressBar ();

    this.completed = false;

    try {
    getContentPane().setLayout (new BorderLayout());

    //Controls
    LinearLayoutWidget controls = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, null);
    GridLayoutWidget grid = controls.createGridLayoutWidget (3, null, 0);

    grid.addSimple (0, new JLabel (stringTable[9]), columnList);
    grid.addSimple (1, new JLabel (stringTable[16]), valueField);

    columnList.setPreferredSelected (stringTable[7]);
    // Registers this dialog so that each selection change reaches handleGenericObjectListener and
    // re-runs validateSelection.
    columnList.listener().addListener (this);
    
    controls.addComponent (statusLabel, 0);

    // Maximum 1000 means the bar value is ten times the percentage, e.g. 45.6% gives 456.
    progressBar.setMaximum (1000);
    controls.addComponent (progressBar, 0);
    
    controls.addStretch (10);

    //Buttons
    LinearLayoutWidget buttons = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
    buttons.addComponent (okButton, 0);
    buttons.addComponent (cancelButton, 0);

    okButton.addActionListener (this);
    cancelButton.addActionListener (this);

    buttons.addStretch (10);

    getContentPane().add (controls, stringTable[12]);
    getContentPane().add (buttons, stringTable[13]);

    // Application-modal, so setVisible(true) in open() blocks the caller until the dialog is
    // hidden or disposed; the caller then reads completed.
    setModalityType (ModalityType.APPLICATION_MODAL);
    // Closing with the window frame only hides the dialog, so completed keeps the false set in
    // open().
    setDefaultCloseOperation (HIDE_ON_CLOSE);
    pack ();

    // Widens the packed size by 50 pixels and keeps the packed height.
    int w = getSize().width;
    w += 50;
    setSize (w, getSize().height);

    setTitle (stringTable[17]);

    setLocationRelativeTo (null);
    }
    catch (Exception e) {
    ExceptionMonitor.add (e);
   }
  }
  
  /**
   * Clamps the percentage to 0..99.99 and scales it by ten to fit the bar's 0..1000 range, e.g. -3
   * gives 0 and 150 gives 999. paintImmediately is needed because the fill loop runs inside an
   * action listener on the event thread, where an ordinary repaint would wait until the loop ends.
   */
  public void setPercentDone (double tasksDone) 
  {
    try {
    if (tasksDone < 0.0)
     tasksDone = 0.0;

    if (tasksDone > 99.99)
     tasksDone = 99.99;

    int value = (int)(10.0 * tasksDone);
    progressBar.setValue (value);
    progressBar.paintImmediately (0, 0, 500, 30);
    }
    catch (Exception e) {
     ExceptionMonitor.add (e);
    }
   }
   
   public void setMessage(String message) {}
  
  /**
   * Returns null, after logging the exception, when the database cannot be obtained, so callers
   * must handle null.
   */
  protected DatabaseConnection getSection()
   {
    try {
    return RefractionContext.getInstance().getDatabase();
   }
   catch (Exception e) {
    ExceptionMonitor.add (e);
    return null;
   }

  }

  @Override
  public void itemStateChanged (ItemEvent e)
   {
  }

  /**
   * Replaces the combo contents with the trace table's column names; if fetching them fails, the
   * exception is logged and the combo keeps what it had.
   */
  protected void loadColumns()
   {
    try {
    ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper ().traceTable ();

    ArrayList<String> columns = null;

    columns = traceTable.columns();

    columnList.setStringArray (columns);
   }
   catch (Exception e) {
    ExceptionMonitor.add (e);
   }
  }

  public void open()
   {
    try {
    // Reset so that a reused dialog does not report a previous run as completed.
    this.completed = false;
    loadColumns();
    progressBar.setValue (0);
    // Runs before the dialog is shown so the OK button and status label match the freshly loaded
    // selection.
    validateSelection();

    setVisible (true);
    requestFocus();
    }
    catch (Exception e) {
      ExceptionMonitor.add (e);
     }
  }

  protected boolean validateSelection ()
   {
    try {
    String selectedItem = columnList.getSelectedString();

    boolean is_invalid = false;
    // Compares case-insensitively against six reserved entries; these columns can never be filled.
    // If the selected string is null, the first comparison throws, false is returned after
    // logging, and the button is left as it was.
    if (selectedItem.equalsIgnoreCase (stringTable[5]) ||
      selectedItem.equalsIgnoreCase (stringTable[11]) ||
      selectedItem.equalsIgnoreCase (stringTable[10]) ||
      selectedItem.equalsIgnoreCase (stringTable[8]) ||
      selectedItem.equalsIgnoreCase (stringTable[4]) ||
      selectedItem.equalsIgnoreCase (stringTable[14]))
     is_invalid = true;
    else
      is_invalid = false;

    if (is_invalid)
     {
      // An invalid choice disables OK and shows a red status text, so applyValue is reachable only
      // for an allowed column.
      okButton.setEnabled (false);
      statusLabel.setText (stringTable[3]);
      statusLabel.setForeground (Color.red);
      return false;
     }

    statusLabel.setText (stringTable[6]);
    okButton.setEnabled (true);
    return true;
   }
   catch (Exception e) {
    ExceptionMonitor.add (e);
    return false;
   }
  }

  @Override
  public void handleGenericObjectListener (Object eventSource, Object eventParameter)
   {
    try {
    validateSelection();
   }
   catch (Exception e) {
    ExceptionMonitor.add (e);
   }
  }

  protected void applyValue()
   {
    String[] frames = CallTrace.current.frames();
    try {
    // Checks again before writing, so a reserved column is refused even if OK was enabled earlier.
    boolean is_valid_column = validateSelection();
    if (!is_valid_column)
     return;

    String fieldName = columnList.getSelectedString();
    String message = stringTable[0] + (fieldName) + "";
    int response = JOptionPane.showConfirmDialog (this, message, stringTable[2], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);

    // YES_OPTION and OK_OPTION share the same value in JOptionPane, so this accepts the OK answer
    // and rejects cancel or closing the prompt.
    if (response != JOptionPane.YES_OPTION)
     return;

    this.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

    ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper ().traceTable ();

    // The column index found by name is used both for the type lookup and for every write below.
    int index = traceTable.column_indexOfColumn (fieldName);
    DataType type = traceTable.column_type (index);

    // Int and Short columns are written with putInt; every other type goes through putFloat, so
    // the parsed double is narrowed to float.
    if (type == DataType.Int || type == DataType.Short)
     {
      int value = Tools_Widget.extractInteger (valueField, 0, -100000000, 100000000);
      for (long row = 0; row < traceTable.rowCount(); ++ row)
       {
        traceTable.putInt (row, index, value);
        // Progress is refreshed every 10000 rows and rowCount() is read again each time, e.g. row
        // 20000 of 80000 gives 25% and a bar value of 250.
        if (row % 10000 == 0)
          setPercentDone (100.0 * row / traceTable.rowCount());
       }
     }
    else
     {
      float value = (float)Tools_Widget.extractDouble (valueField, 0.0, -100000000.0, 100000000.0);
      for (long row = 0; row < traceTable.rowCount(); ++ row)
       {
        traceTable.putFloat (row, index, value);
        if (row % 10000 == 0)
          setPercentDone (100.0 * row / traceTable.rowCount());
       }
     }

    // Saving comes before completed is set, so a failed save leaves completed false and the dialog
    // open.
    traceTable.saveCurrentSection();

    this.setCursor (Cursor.getDefaultCursor());
    progressBar.setValue (0);
    completed = true;
    dispose ();
   }
   catch (Exception e) {
    ExceptionMonitor.add (e);
   }
  }

  @Override
  public void actionPerformed (ActionEvent e)
   {
    try {
    // Events are told apart by source; any other source is ignored.
    if (e.getSource() == okButton)
     {
      applyValue();
      return;
     }

    if (e.getSource() == cancelButton)
     {
      dispose();
      return;
     }
   }
   catch (Exception ex) {
    this.setCursor (Cursor.getDefaultCursor());
    ExceptionMonitor.add (ex);
   }
  }
  
  /**
   * Holds the dialog's display texts, filled once by the static initializer below.
   */
  private static final String[] stringTable;

  // Decodes the packed string table
  static
   {
    // All 18 slots start as empty strings, so an index the decoding never reaches reads as ""
    // rather than null.
    String[] decoded = new String[18]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 30;
    int position = -1;
    int seed = 12;
    boolean lastPart = false;
    // Chunks are read in sequence: the first uses the initial length, and after each chunk the
    // next character gives the length of the following one; the position++ at the top skips that
    // length character.
    while (packed.length() > 0)
     {
      position++;
      char[] chars = packed.substring (position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
       {
        int mask;
        switch (index % 7)
         {
          case 0:
            mask = 73;
            break;
          case 1:
            mask = 92;
            break;
          case 2:
            mask = 68;
            break;
          case 3:
            mask = 66;
            break;
          case 4:
            mask = 49;
            break;
          case 5:
            mask = 77;
            break;
          default:
            mask = 30;
            break;
         }
        // Each character is XORed with seed ^ mask, where the mask cycles with period 7 over the
        // index inside the chunk, so the pattern restarts with every chunk.
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
       }
      decoded[count++] = new String (chars).intern();
      position += chunkLength;
      if (position < packedLength)
       {
        chunkLength = packed.charAt (position);
        continue;
       }
      // When the first packed part is used up, decoding switches to a second part with its own
      // first length and seed; once that part is used up the loop stops.
      if (lastPart)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 9;
      position = -1;
      seed = 125;
      lastPart = true;
     }
    stringTable = decoded;
   }

 }//end FillColumnDialog
