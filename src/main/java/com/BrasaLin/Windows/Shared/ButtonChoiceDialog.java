/*
 * Shows a modal dialog with one button per given label and records which one was pressed. The
 * constructor registers the dialog as every button's listener, and showDialog resets the choice
 * and blocks until actionPerformed stores the clicked button's index and disposes the window.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ButtonChoiceDialog extends JDialog implements ActionListener {
   protected LinearLayoutWidget layout;
   protected ArrayList<JButton> buttons = new ArrayList<>();
   /**
    * Index into buttons of the last button pressed; closing the window instead leaves it at 0, the
    * same value as the first button.
    */
   public int selectedIndex = 0;
   public ButtonChoiceDialog(LinearLayoutWidget.Direction direction, Frame parentFrame, String name, String... labels) {
      super(parentFrame, name, true);
      try {
         this.getContentPane().setLayout(new BorderLayout());
         layout = new LinearLayoutWidget(direction, 3, null);
         for (String eachLabel : labels) {
            JButton eachButton = new JButton(eachLabel);
            eachButton.addActionListener(this);
            buttons.add(eachButton);
            layout.addComponent(eachButton, 0);
         }
         this.getContentPane().add(layout, buttonPosition);
         this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         this.pack();
         this.setLocationRelativeTo(null);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   public void showDialog() {
      try {
         selectedIndex = 0;
         // The dialog is modal, so this call returns only after a button or the close box disposes
         // it.
         setVisible(true);
         requestFocus();
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         for (int eachIndex = 0 ; eachIndex < buttons.size() ; eachIndex++) {
            // The comparison is by identity, so buttons with duplicate labels still map to their
            // own index.
            if (e.getSource() == buttons.get(eachIndex)) {
               selectedIndex = eachIndex;
               dispose();
               break;
            }
         }
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
   private static final String buttonPosition = "";
}
