/*
 * Swing panel for a failed licence checkout. It shows the manager's error, fills four fields from
 * the manager's current settings, and offers a retry or a cancel. Retry writes the trimmed fields
 * back, saves them and tries the checkout again: success disposes the enclosing window, and
 * failure shows the new error. isLicensed tells the caller afterwards whether any retry succeeded.
 */
package com.BrasaLin.Application;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shown when the licence check refuses: says why, lets the user edit the
 * licence settings and try the checkout again, or give up.
 */
public class LicenseDialogPanel extends JPanel
{
	protected LicenseManager manager;
	protected boolean licensed = false;

	protected JTextField customerField = new JTextField(24);
	protected JTextField siteField = new JTextField(24);
	protected JTextField serverField = new JTextField(24);
	protected JTextField licenseFileField = new JTextField(24);
	protected JLabel messageLabel = new JLabel();
	protected JButton retryButton = new JButton("Try again");
	protected JButton cancelButton = new JButton("Cancel");

	public LicenseDialogPanel(LicenseManager manager)
	{
		super(new BorderLayout(6, 6));
		this.manager = manager;
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		customerField.setText(manager.getCustomerName());
		siteField.setText(manager.getSiteName());
		serverField.setText(manager.getServerHost());
		licenseFileField.setText(manager.getLicenseFile());

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Customer"));
		fields.add(customerField);
		fields.add(new JLabel("Site"));
		fields.add(siteField);
		fields.add(new JLabel("Licence server"));
		fields.add(serverField);
		fields.add(new JLabel("Licence file"));
		fields.add(licenseFileField);
		add(fields, BorderLayout.CENTER);

		messageLabel.setText("No licence: " + manager.getErrorMessage());
		add(messageLabel, BorderLayout.NORTH);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(retryButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);

		retryButton.addActionListener(e -> retry());
		cancelButton.addActionListener(e -> close());
	}

	/* stores the edited settings and checks out again; closes when that succeeds */
	protected void retry()
	{
		manager.setCustomerName(customerField.getText().trim());
		manager.setSiteName(siteField.getText().trim());
		manager.setServerHost(serverField.getText().trim());
		manager.setLicenseFile(licenseFileField.getText().trim());
		// The settings are saved before the checkout, so the edits are kept even when the checkout
		// fails.
		manager.saveSettings();
		// Each retry overwrites the flag, so it holds the latest attempt's result.
		licensed = manager.checkoutLicense();
		if (licensed)
		{
			close();
			return;
		}
		messageLabel.setText("No licence: " + manager.getErrorMessage());
	}

	protected void close()
	{
		// Outside a window there is nothing to dispose, and the call does nothing.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null)
			window.dispose();
	}

	public Boolean isLicensed()
	{
		// Cancel never sets the flag, so closing without a successful retry gives false.
		return Boolean.valueOf(licensed);
	}
}
