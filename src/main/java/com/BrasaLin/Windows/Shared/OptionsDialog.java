/*
 * Edits the settings of the shared RefractionContext in a modal window that the constructor
 * builds, fills and shows. Current values are copied into check boxes and text fields, with
 * rotation and tilt converted from radians to degrees for display. Pressing OK parses the fields
 * within fixed ranges, writes them back to the context, saves it and closes. Closing the window
 * any other way skips that step. A one-second timer also routes its ticks to actionPerformed.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class OptionsDialog extends JDialog implements ActionListener {
   protected ResourceStrings sequenceWidget;
   protected JCheckBox enableCheck;
   protected JTextField minField;
   protected JTextField maxField;
   protected JCheckBox lockCheck;
   protected JTextField rotationField;
   protected JTextField tiltField;
   protected JCheckBox autoCheck;
   protected JButton okButton;
   protected Timer refreshTimer;
   public OptionsDialog() {
      enableCheck = new JCheckBox(labels[0]);
      minField = new JTextField("");
      maxField = new JTextField(labels[8]);
      lockCheck = new JCheckBox(labels[13]);
      rotationField = new JTextField(labels[12]);
      tiltField = new JTextField(labels[4]);
      autoCheck = new JCheckBox(labels[1]);
      // Fires every 1000 ms with this dialog as its listener, so its events reach actionPerformed
      // along with button clicks.
      refreshTimer = new Timer(1000, this);
      try {
         RefractionContext refractionContext = RefractionContext.getInstance();
         LinearLayoutWidget layout = LinearLayoutWidget.vert(5, null);
         this.getContentPane().setLayout(new BorderLayout());
         EnsembleWorker_Sequence sequence = RefractionContext.getInstance().getSequence();
         // Existing listeners are removed from the shared sequence before the ResourceStrings
         // widget is built on it. The selection is then set to the first entry.
         sequence.removeAllListeners();
         sequenceWidget = new ResourceStrings(sequence);
         sequence.setSelectedIndex(0);
         autoCheck.setSelected(refractionContext.isAutomatic());
         layout.addComponent(autoCheck, 0);
         GridLayoutWidget gridLayout = layout.createGridLayoutWidget(0, labels[10], 0);
         gridLayout.addSimple(0, new JLabel(""), enableCheck);
         gridLayout.addSimple(1, new JLabel(labels[14]), minField);
         gridLayout.addSimple(2, new JLabel(labels[9]), maxField);
         enableCheck.setSelected(refractionContext.isEnabled());
         minField.setText(Double.toString(refractionContext.getMinValue()));
         maxField.setText(Double.toString(refractionContext.getMaxValue()));
         gridLayout = layout.createGridLayoutWidget(0, labels[3], 0);
         gridLayout.addSimple(0, new JLabel(""), lockCheck);
         gridLayout.addSimple(1, new JLabel(labels[6]), rotationField);
         gridLayout.addSimple(2, new JLabel(labels[11]), tiltField);
         lockCheck.setSelected(refractionContext.isLocked());
         // Stored angles are in radians; for example, a rotation of π/4 is shown as 45.0.
         rotationField.setText(Double.toString(180.0 * refractionContext.getRotation() / Math.PI));
         tiltField.setText(Double.toString(180.0 * refractionContext.getTilt() / Math.PI));
         layout.addComponent(sequenceWidget, 10);
         sequenceWidget.setBorder(BorderFactory.createLineBorder(Color.black));
         this.getContentPane().add(layout, labels[5]);
         layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         layout.addStretch(10);
         // The OK button sits between two stretches of equal weight 10.
         okButton = layout.createButton(labels[15], this, 0);
         layout.addStretch(10);
         this.getContentPane().add(layout, labels[7]);
         // A JDialog made with the no-argument constructor is modeless, so modality is set here.
         // With it, setVisible below blocks, and the constructor returns only after the dialog is
         // disposed.
         this.setModalityType(ModalityType.APPLICATION_MODAL);
         this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         this.pack();
         // After packing, adds 190 pixels of width and 500 of height.
         this.setSize(this.getSize().width + 190, this.getSize().height + 500);
         this.setTitle(labels[2]);
         this.setLocationRelativeTo(null);
         // The timer starts before the blocking setVisible call, so it keeps ticking while the
         // dialog is open.
         refreshTimer.start();
         setVisible(true);
         this.requestFocus();
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         RefractionContext refractionContext = RefractionContext.getInstance();
         if (e.getSource() == okButton) {
            refractionContext.setAutomatic(autoCheck.isSelected());
            refractionContext.setEnabled(enableCheck.isSelected());
            // The minimum is read first because the maximum's default and lower bound depend on
            // it.
            double minValue = Tools_Widget.extractDouble(minField, 0.0, 0.0, 30000.0);
            // For example, a minimum of 200 passes 300 as both the default and the lower bound,
            // which keeps at least 100 between the two values.
            double maxValue = Tools_Widget.extractDouble(maxField, minValue + 100.0, minValue + 100.0, 30000.0);
            refractionContext.setMinValue(minValue);
            refractionContext.setMaxValue(maxValue);
            // Degrees from -360 to 360 are converted to radians; for example, 90 becomes π/2,
            // about 1.5708. Tilt below uses the range 2 to 90 with a default of 45.
            double rotationValue = Math.PI * Tools_Widget.extractDouble(rotationField, 0.0, -360.0, 360.0) / 180.0;
            double tiltValue = Math.PI * Tools_Widget.extractDouble(tiltField, 45.0, 2.0, 90.0) / 180.0;
            refractionContext.setLocked(lockCheck.isSelected());
            refractionContext.setRotation(rotationValue);
            refractionContext.setTilt(tiltValue);
            // If any earlier step throws, control goes to the catch, so neither this save nor the
            // dispose runs.
            refractionContext.save();
            dispose();
         }
         if (e.getSource() == refreshTimer) {
         }
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   private static final String[] labels = {
      "" /* 0 */,
      "" /* 1 */,
      "" /* 2 */,
      "" /* 3 */,
      "" /* 4 */,
      "" /* 5 */,
      "" /* 6 */,
      "" /* 7 */,
      "" /* 8 */,
      "" /* 9 */,
      "" /* 10 */,
      "" /* 11 */,
      "" /* 12 */,
      "" /* 13 */,
      "" /* 14 */,
      "" /* 15 */
   };
}
