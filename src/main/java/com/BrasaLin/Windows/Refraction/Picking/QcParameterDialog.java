/*
 * Builds a modal dialog for quality-control settings: a main threshold, an optional detail
 * threshold and an optional extra value, each optional field enabled only while its checkbox is
 * ticked. open() clears confirmed and shows the dialog; the OK button sets confirmed and disposes,
 * while Cancel only disposes. submit() reads the fields into a QcAction and runs it through the
 * RefractionContext singleton. All visible text is taken from the strings table built in the
 * static block.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class QcParameterDialog extends JDialog implements ActionListener {

  /**
   * The constructor replaces this button with one created in the bottom bar; actionPerformed
   * changes its label when the detail checkbox is toggled.
   */
  protected JButton okButton = new JButton(strings[20]);

  protected JButton cancelButton = new JButton(strings[7]);

  protected JTextField valueField = new JTextField(strings[6]);

  protected JTextField detailField = new JTextField("");

  protected JCheckBox enableDetailBox = new JCheckBox(strings[4]);

  protected JCheckBox enableExtraBox = new JCheckBox(strings[21]);

  protected JTextField extraField = new JTextField(strings[9]);

  /**
   * Set to true only by the OK button, and reset by open() so a result from an earlier showing
   * does not carry over.
   */
  public boolean confirmed = false;

  public QcParameterDialog() {

    try {

      getContentPane().setLayout(new BorderLayout());

      // Layout main panel
      LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      panel.createLabel(strings[0], 0, 0);

      GridLayoutWidget grid = panel.createGridLayoutWidget(3, strings[11], 0);
      grid.addSimple(0, new JLabel(strings[16]), valueField);
      grid.addSimple(1, new JLabel(""), enableDetailBox);
      grid.addSimple(2, new JLabel(strings[15]), detailField);
      enableDetailBox.setSelected(false);
      enableDetailBox.addActionListener(this);
      // The checkbox is cleared just above, so the detail field starts disabled; actionPerformed
      // keeps the two in step afterwards.
      detailField.setEnabled(enableDetailBox.isSelected());

      grid = panel.createGridLayoutWidget(3, strings[5], 0);
      grid.addSimple(0, new JLabel(""), enableExtraBox);
      grid.addSimple(1, new JLabel(strings[17]), extraField);
      enableExtraBox.addActionListener(this);
      extraField.setEnabled(enableExtraBox.isSelected());

      panel.addStretch(10);

      LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

      cancelButton = bottom.createButton(strings[18], this, 0);
      okButton = bottom.createButton(strings[2], this, 0);
      bottom.addStretch(10);

      // Assemble
      getContentPane().add(panel, strings[8]);
      getContentPane().add(bottom, strings[19]);

      // Make dialog presentable
      setModalityType(ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      pack();
      // Widens the packed dialog by 100 pixels and keeps the packed height.
      setSize(getSize().width + 100, getSize().height);

      setTitle(strings[10]);
      setLocationRelativeTo(null);

    } catch (Exception ex) {

      ExceptionMonitor.add(ex);
    }
  }

  public void open() {

    try {

      confirmed = false;

      // With application modality, setVisible(true) blocks until the dialog is hidden or disposed,
      // so confirmed can be read once open() returns.
      setVisible(true);
      requestFocus();

    } catch (Exception ex) {

      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Returns true unconditionally; being protected, it can be overridden.
   */
  protected boolean canConfirm() {

    return true;
  }

  public void submit() {

    try {

      // Extract values
      double valueThres = Tools_Widget.extractDouble(valueField, 100.0, 20.0, 1000.0);
      double detailThres = Tools_Widget.extractDouble(detailField, 5.0, 1.0, 50.0);

      // Create and submit the action
      QcAction qc = new QcAction();

      qc.extraEnabled = enableExtraBox.isSelected();
      // The extra value is read whether or not the extra checkbox is ticked; the ticked state is
      // stored separately in extraEnabled.
      qc.extraValue = Tools_Widget.extractDouble(extraField, 150.0, 50.0, 2000.0);

      qc.parameters.double_put(strings[3], valueThres);
      qc.parameters.double_put(strings[13], detailThres);
      // The detail threshold is stored even when detail checking is off, with its on/off state
      // kept as a separate flag.
      qc.parameters.bool_put(strings[14], enableDetailBox.isSelected());
      RefractionContext.getInstance().runAction(qc);

    } catch (Exception ex) {

      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    // Fetched on every event, but only the detail-checkbox branch uses it, to pick the OK label.
    RefractionContext[] contexts = PickingSupport.getContexts();

    try {

      // Runs for any event source, so a checkbox toggle updates its field's enabled state before
      // the branches below run.
      detailField.setEnabled(enableDetailBox.isSelected());
      extraField.setEnabled(enableExtraBox.isSelected());

      // Ticking the box with contexts present sets strings[1]; ticking it with contexts null, or
      // unticking it, sets strings[12].
      if (e.getSource() == enableDetailBox) {

        if (enableDetailBox.isSelected()) {

          okButton.setText(strings[1]);
          if (contexts == null) {
            okButton.setText(strings[12]);
          }
        } else {
          okButton.setText(strings[12]);
        }
      }

      if (e.getSource()==okButton) {

        confirmed = true;
        dispose();
      }

      if (e.getSource() == cancelButton) {

        dispose();
      }

    } catch (Exception ex) {

      ExceptionMonitor.add(ex);
    }
  }

  private static final String[] strings;

  // Decodes the text table in two blocks, each with its own key
  static {
    // Every slot is pre-filled so that any entry left undecoded is an empty string rather than
    // null.
    String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first chunk's length is given here; each later length is the character that follows the
    // previous chunk.
    char chunkLength = 'D';
    int pos = -1;
    int key = 100;
    boolean secondBlock = false;
    while (data.length() > 0) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        // The mask cycles through seven values by position within the chunk, and each character is
        // XORed with key ^ mask.
        switch (n % 7) {
        case 0:
          mask = 57;
          break;
        case 1:
          mask = 126;
          break;
        case 2:
          mask = 37;
          break;
        case 3:
          mask = 111;
          break;
        case 4:
          mask = 4;
          break;
        case 5:
          mask = 87;
          break;
        default:
          mask = 39;
          break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // Example: pos starts at -1 and is incremented to 0, so the first chunk covers 0..L-1; pos
      // then becomes L, where the next length is read, and the next pass increments pos to L+1 to
      // skip it.
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      // After the first block ends, the state is reset for a second block with its own data and
      // key; the end of the second block stops the loop.
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      data = "";
      dataLength = "".length();
      chunkLength = '\u0012';
      pos = -1;
      key = 104;
    }
    strings = decoded;
  }

}
