/*
 * A modal dialog offering station-selection choices for a pick. With pickOnly it shows a pair of
 * radio buttons (the first preselected) and swaps in a different set of checkbox labels; with
 * withOptions it shows the three checkboxes; an OK button is always present. Its labels, title and
 * layout positions come from a text table built once in the static initializer. Callers read
 * confirmed after open returns, then the public radio and checkbox fields.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Picks by a kind of station selection (the mode): with pickOnly the dialog
 * offers two choices, with withOptions its three options; OK confirms.
 */
@SuppressWarnings("serial")
public class PickSelectionDialog extends JDialog implements ActionListener {

  /* the selections that the picking menu's coordinate items open the dialog with */
  public enum PickMode {
    FFID,
    Coords,
    CombinedLinePoint,
    LinePoint,
    FFIDPointNumber
  }

  public PickMode mode;

  /**
   * This button is replaced in the constructor by the one made in the bottom row, which is the one
   * actionPerformed compares with.
   */
  protected JButton okButton = new JButton(strings[11]);

  public JCheckBox firstOption = new JCheckBox(strings[13]);

  public JCheckBox secondOption = new JCheckBox(strings[8]);

  public JCheckBox thirdOption = new JCheckBox(strings[0]);

  public JRadioButton firstRadio = new JRadioButton(strings[7]);

  public JRadioButton secondRadio = new JRadioButton(strings[10]);

  protected ButtonGroup radioGroup = new ButtonGroup();

  public boolean confirmed = false;

  public PickSelectionDialog(boolean pickOnly, PickMode mode, boolean withOptions) {

    this.mode = mode;

    try {

      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget layout;

      // Layout radio buttons
      if (pickOnly) {

        layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        layout.addComponent(firstRadio, 0);
        layout.addComponent(secondRadio, 0);
        layout.addComponent(new JLabel(" "), 0);

        radioGroup.add(firstRadio);
        radioGroup.add(secondRadio);

        firstRadio.setSelected(true);

        // Redefine checkboxes
        firstOption = new JCheckBox(strings[1]);
        secondOption = new JCheckBox(strings[12]);
        thirdOption = new JCheckBox(strings[5]);

        // Add component
        getContentPane().add(layout, strings[6]);
      }

      // Layout main panel
      layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      if (withOptions) {
        layout.addComponent(firstOption, 0);
        layout.addComponent(secondOption, 0);
        layout.addComponent(thirdOption, 0);
      }

      // Layout bottom panel
      LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

      okButton = bottom.createButton(strings[3], this, 0);
      bottom.addStretch(10);

      // Assemble
      getContentPane().add(layout, strings[9]);
      getContentPane().add(bottom, strings[4]);

      // Make dialog presentable
      setModalityType(ModalityType.APPLICATION_MODAL);
      // Closing with the window's close box only hides the dialog and never sets confirmed, which
      // open reset to false.
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      pack();

      setTitle(strings[2]);
      setLocationRelativeTo(null);

    } catch (Exception ex) {

      ExceptionMonitor.add(ex);
    }
  }

  public void open() {

    try {

      // confirmed is reset on every open, so a confirmation from an earlier showing does not carry
      // over.
      confirmed = false;

      setVisible(true);
      requestFocus();

    } catch (Exception ex) {

      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    try {

      if (e.getSource() == okButton) {

        confirmed = true;
        dispose();
      }

    } catch (Exception ex) {

      ExceptionMonitor.add(ex);
    }
  }

  /**
   * The table is static, so it is complete at class initialization, before any instance field
   * initializer indexes it.
   */
  private static final String[] strings;

  // Decodes the text table in two blocks, each with its own key
  static {
    // Fourteen slots, indexed 0 to 13 by the labels above; a slot that is never decoded keeps the
    // fill value.
    String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '%';
    int pos = -1;
    int key = 50;
    boolean secondBlock = false;
    while (data.length() > 0) {
      pos++;
      // Each chunk is read starting just after its length character. For the first chunk of a
      // block, chunkLength is preset and pos starts at -1, so the first read begins at 0.
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        // The mask cycles through seven values by position within the chunk, and each character is
        // XORed with the block's key XORed with that mask.
        switch (n % 7) {
        case 0:
          mask = 106;
          break;
        case 1:
          mask = 91;
          break;
        case 2:
          mask = 94;
          break;
        case 3:
          mask = 11;
          break;
        case 4:
          mask = 34;
          break;
        case 5:
          mask = 6;
          break;
        default:
          mask = 29;
          break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      // If data remains, the character at pos gives the next chunk's length; otherwise the current
      // block has ended.
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // After the first block, the second starts over with its own data, length, first chunk
      // length and key. The loop stops once the second block is exhausted.
      secondBlock = true;
      data = "";
      dataLength = "".length();
      chunkLength = '\u001c';
      pos = -1;
      key = 107;
    }
    strings = decoded;
  }
}
