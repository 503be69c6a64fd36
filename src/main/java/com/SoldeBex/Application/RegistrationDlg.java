/*
 * Builds a panel that shows the cookie's printed text in a read-only scrolling area, with a Close
 * button at the lower right. The panel opens no window of its own, so whoever shows it supplies
 * the dialog.
 */
package com.SoldeBex.Application;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The registration information of an InfoCookie (its fields, the host, user,
 * MAC and system, and the usage dates) as the cookie prints it, read-only,
 * with a button that closes the dialog it is shown in.
 */
public class RegistrationDlg extends JPanel {

  protected JTextArea textArea = new JTextArea(20, 40);
  protected JButton closeButton = new JButton("Close");

  public RegistrationDlg(InfoCookie cookie) {
    super(new BorderLayout(6, 6));
    setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    textArea.setEditable(false);
    textArea.setText(cookie.toString());
    add(new JScrollPane(textArea), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(closeButton);
    add(buttons, BorderLayout.SOUTH);
    closeButton.addActionListener(e -> {
      // The window is looked up when the button is clicked and then disposed. If the panel sits in
      // no window, the click does nothing.
      Window window = SwingUtilities.getWindowAncestor(this);
      if (window != null) {
        window.dispose();
      }
    });
  }
}
