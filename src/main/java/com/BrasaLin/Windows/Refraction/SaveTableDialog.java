/*
 * Shows a modal dialog that lists project tables in a ProjectTablePanel and reports the user's
 * choice through public fields. The constructor builds the dialog and shows it, so construction
 * returns only after the user closes it. In normal mode OK stores the selected project name in
 * selectedName and in the shared environment cache. In warning mode a red bold banner appears, the
 * option checkbox is left out and OK collects the selected names into selectedColumns. In both
 * modes OK needs a selected row, then sets confirmed and copies the two checkbox states out.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SaveTableDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
 {
  protected JButton okButton;
  protected JButton cancelButton;
  /**
   * Added to the dialog only outside warning mode; in warning mode it stays unselected, so
   * flagSelected ends up false.
   */
  protected JCheckBox optionCheckBox;
  protected JCheckBox flagCheckBox;

  protected ProjectTablePanel contentPanel;
  protected boolean warningMode;
  public com.BrasaLin.Windows.Shared.CheckGroup statusWidget;
  
  //Output
  public boolean confirmed;
  /**
   * Filled from optionCheckBox, not from flagCheckBox, when OK succeeds.
   */
  public boolean flagSelected;
  

  /**
   * Set only by OK in normal mode; otherwise it stays "".
   */
  public String selectedName;
  /**
   * Replaced only by OK in warning mode; otherwise it stays an empty list.
   */
  public ArrayList<String> selectedColumns;

  ///////////////////////////////////////////////////////////////////////
  //                              SaveTableDialog
  ///////////////////////////////////////////////////////////////////////
  public SaveTableDialog (boolean showStatuses, boolean warningMode)
   {
    okButton = new JButton (stringTable[9]);
    cancelButton = new JButton (stringTable[6]);
    optionCheckBox = new JCheckBox(stringTable[14]);
    flagCheckBox = new JCheckBox (stringTable[5]);
    String[] frames = CallTrace.current.frames();

    // Outputs are reset before anything can throw, so a caller sees an unconfirmed result if
    // construction fails.
    this.confirmed = false;
    this.flagSelected = false;
    this.selectedName = "";
    this.selectedColumns = new ArrayList<String>();
    
    try {
    getContentPane().setLayout (new BorderLayout());

    //Controls
    contentPanel = new ProjectTablePanel();
    
    this.warningMode = warningMode;

    //Buttons
    LinearLayoutWidget buttons = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
    buttons.addComponent (okButton, 0);
    buttons.addComponent (cancelButton, 0);
    if (! warningMode) buttons.addComponent (optionCheckBox, 0);
    
    buttons.addComponent(flagCheckBox, 0);
    flagCheckBox.setSelected(false);
    
    okButton.addActionListener (this);
    cancelButton.addActionListener (this);

    buttons.addStretch (10);
    
    // Always created but added only when showStatuses is true; index 0 is selected either way, so
    // reading this public field gives the first choice even when it is hidden.
    statusWidget = new com.BrasaLin.Windows.Shared.CheckGroup (LinearLayoutWidget.Direction.Horizontal, null, stringTable[2], stringTable[15]);
    if (showStatuses)
      buttons.addComponent (statusWidget, 0);
    
    statusWidget.setSelectedIndex(0);
    
    JLabel warningLabel;
    if (warningMode)
     {
      warningLabel = new JLabel (stringTable[13]);
      warningLabel.setForeground (Color.red);
      Font oldFont = warningLabel.getFont();
      warningLabel.setFont (new Font (stringTable[1], Font.BOLD, oldFont.getSize() + 3));
      getContentPane().add (warningLabel, stringTable[10]);
      // In warning mode the OK button gets a different label; its handling in actionPerformed
      // depends on warningMode.
      okButton.setText (stringTable[7]);
     }

    getContentPane().add (contentPanel, stringTable[8]);
    getContentPane().add (buttons, stringTable[11]);

    setModalityType (ModalityType.APPLICATION_MODAL);
    // Closing through the window frame disposes the dialog without touching confirmed, which stays
    // false.
    setDefaultCloseOperation (DISPOSE_ON_CLOSE);
    pack ();

      // A fixed size replaces the packed size.
      setSize (1200, 500);

    if (warningMode)
      setTitle (stringTable[4]);
    else
      setTitle (stringTable[3]);

    setLocationRelativeTo (null);
    // Because the dialog is modal, this call blocks inside the constructor until dispose() runs in
    // actionPerformed or the window is closed.
    setVisible (true);
    requestFocus();
   }
   catch (Exception e) {
    ExceptionMonitor.add (e);
   }
  }

  @Override
  public void handleGenericObjectListener(Object arg0, Object arg1) {
  }
  
  //////////////////////////////////////////////////////////////////////
  //                          actionPerformed
  //////////////////////////////////////////////////////////////////////
  @Override
  public void actionPerformed (ActionEvent e)
   {
    String[] frames = CallTrace.current.frames();
    try {
    if (e.getSource() == okButton)
     {
      //Check to see if an existing project is selected.
      if (!contentPanel.hasSelectedRow())
       {
        // Without a selected row an error box is shown and the dialog stays open with all outputs
        // unchanged.
        JOptionPane.showMessageDialog (null, SaveTableDialog.stringTable[12], "", JOptionPane.ERROR_MESSAGE);
        return;
       }
      else
      {
        if (warningMode)
        {
          this.selectedColumns = this.contentPanel.getSelectedNames();
        }  
        else
        {
          // Writing the name into the shared env cache makes the choice visible to other code that
          // reads that cache, in addition to selectedName.
          HashMap<String, String> settings = SharedApplicationData.singleton().envCache;
          String projectName = contentPanel.getSelectedName();
          settings.put (stringTable[0], projectName);
          this.selectedName = projectName;
        }
      }
     confirmed = true;
     // Pecos.B is assigned the flag checkbox state only on a successful OK; cancel leaves it
     // untouched.
     Pecos.B = flagCheckBox.isSelected();
     
     flagSelected = optionCheckBox.isSelected();
      dispose ();
     return;
     }

    if (e.getSource() == cancelButton)
     {
      dispose();
      return;
     }
   }
   catch (Exception ex) {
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
    // All 16 slots start as empty strings, so any index left undecoded reads as "" rather than
    // null.
    String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 11;
    int position = -1;
    int seed = 23;
    boolean lastPart = false;
    // Same chunk scheme as above: each chunk is followed by a character giving the next chunk's
    // length.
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
            mask = 16;
            break;
          case 1:
            mask = 5;
            break;
          case 2:
            mask = 103;
            break;
          case 3:
            mask = 11;
            break;
          case 4:
            mask = 68;
            break;
          case 5:
            mask = 95;
            break;
          default:
            mask = 33;
            break;
         }
        // Each character is XORed with seed ^ mask, the mask cycling with period 7 over the index
        // within the chunk.
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
       }
      decoded[count++] = new String (chars).intern();
      position += chunkLength;
      if (position < packedLength)
       {
        chunkLength = packed.charAt (position);
        continue;
       }
      if (lastPart)
        break;
      packed = "";
      packedLength = packed.length();
      // Moves on to the second packed part with a new first length and seed; lastPart makes the
      // loop end after that part.
      chunkLength = 15;
      position = -1;
      seed = 3;
      lastPart = true;
     }
    stringTable = decoded;
   }
  
 }
