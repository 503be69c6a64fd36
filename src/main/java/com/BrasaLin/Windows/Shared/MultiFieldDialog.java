/*
 * Builds a modal form with one labelled text field per given label, plus OK and Cancel buttons,
 * and reports whether the user confirmed. Fields are indexed in the order their labels were
 * passed, and setValue, getValue and the bounded getters reach them by that index, before or after
 * the dialog is shown. showMessage and reopen clear confirmed and block until OK sets it, or until
 * Cancel or the close box leaves it false.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MultiFieldDialog extends JDialog implements ActionListener {
   protected LinearLayoutWidget toolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
   protected GridLayoutWidget gridPanel = new GridLayoutWidget(3, null);
   protected int fieldCount = 0;
   /**
    * The static labels array is set up when the class loads, before any instance field, so it can
    * be read here even though it is declared at the end.
    */
   protected JButton okButton = new JButton(labels[3]);
   protected JButton cancelButton = new JButton(labels[0]);
   protected ArrayList<JLabel> labelList = new ArrayList<>();
   protected ArrayList<JTextField> fieldList = new ArrayList<>();
   public boolean confirmed = false;
   public MultiFieldDialog(Frame parentFrame, String name, String... labels) {
      super(parentFrame, name, true);
      try {
         this.getContentPane().setLayout(new BorderLayout());
         fieldCount = 0;
         for (String eachLabel : labels) {
            JLabel label = new JLabel(eachLabel);
            labelList.add(label);
            JTextField field = new JTextField("");
            fieldList.add(field);
            // fieldCount serves as the grid row number and ends equal to the number of labels
            // passed in.
            gridPanel.addSimple(fieldCount++, label, field);
         }
         // The varargs parameter hides the static labels array, so the class name is needed to
         // reach the static array here.
         this.getContentPane().add(gridPanel, MultiFieldDialog.labels[2]);
         okButton.addActionListener(this);
         cancelButton.addActionListener(this);
         toolbar.addComponent(okButton, 0);
         toolbar.addComponent(cancelButton, 0);
         toolbar.addStretch(10);
         this.getContentPane().add(toolbar, MultiFieldDialog.labels[1]);
         this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         this.pack();
         // Widens the packed size by 250 pixels and keeps the packed height.
         this.setSize(this.getSize().width + 250, this.getSize().height);
         this.setLocationRelativeTo(null);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   public int getFieldCount() {
      return fieldCount;
   }
   public GridLayoutWidget getGridPanel() {
      return gridPanel;
   }
   public void showMessage(String message) {
      try {
         // Replaces the OK button's text with the message, and the new text stays for later reopen
         // calls.
         okButton.setText(message);
         confirmed = false;
         setVisible(true);
         requestFocus();
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   public void reopen() {
      try {
         confirmed = false;
         setVisible(true);
         requestFocus();
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   public void setValue(int fieldIndex, String text) throws Exception {
      try {
         // An out-of-range index throws, and the exception is logged and then rethrown to the
         // caller.
         fieldList.get(fieldIndex).setText(text);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
   }
   public String getValue(int fieldIndex) throws Exception {
      try {
         return fieldList.get(fieldIndex).getText();
      }
      catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
   }
   public double getBoundedDouble(int fieldIndex, double defaultValue, double lowerBound, double upperBound) throws Exception {
      try {
         JTextField field = fieldList.get(fieldIndex);
         // The default and bounds are passed through unchanged, so the conversion and range
         // handling happen in Tools_Widget.
         return Tools_Widget.extractDouble(field, defaultValue, lowerBound, upperBound);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
   }
   public int getBoundedInt(int fieldIndex, int defaultValue, int lowerBound, int upperBound) throws Exception {
      try {
         JTextField field = fieldList.get(fieldIndex);
         return Tools_Widget.extractInteger(field, defaultValue, lowerBound, upperBound);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         // Only OK sets confirmed; Cancel just closes and leaves the false value that was set when
         // the dialog was shown.
         if (e.getSource() == okButton) {
            confirmed = true;
            dispose();
         }
         else if (e.getSource() == cancelButton) {
            dispose();
         }
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   private static final String[] labels = {
      "" /* 0 */,
      "" /* 1 */,
      "" /* 2 */,
      "" /* 3 */
   };
}
