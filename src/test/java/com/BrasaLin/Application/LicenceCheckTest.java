/*
 * Starts the application on a background thread and waits for the licence dialog. It then fills in
 * the dialog and retries on the Swing event thread, cancels, and checks that start returned false.
 * The retry both stores the typed settings in the LicenseManager singleton and saves them, which
 * the test shows by clearing the licence file and loading the settings again.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Refraction.StaticsProject.find;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The start refuses without a licence; the dialog edits the licence settings and every retry is refused. */
class LicenceCheckTest
{
	/**
	 * Polls every open window, up to 200 times at 50 ms (about 10 s), and returns the first
	 * LicenseDialogPanel found inside a showing JDialog, using StaticsProject.find to search the
	 * content pane.
	 */
	static LicenseDialogPanel waitForDialog() throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing())
				{
					LicenseDialogPanel panel = find(((JDialog) window).getContentPane(), LicenseDialogPanel.class);
					if (panel != null)
						return panel;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the licence dialog did not show");
	}

	@Test
	void startRefusesAndRetryIsRefused() throws Exception
	{
		File licence = Files.createTempFile("licence", ".lic").toFile();
		// start runs on a pool thread so that this thread can drive the dialog; its boolean result
		// is collected after cancel is clicked.
		CompletableFuture<Boolean> started = CompletableFuture.supplyAsync(() -> Main.start(new String[0]));
		LicenseDialogPanel panel = waitForDialog();

		// The field edits and the click run on the event thread, and invokeAndWait returns only
		// after the retry's handler has run, so the assertions below see its outcome.
		SwingUtilities.invokeAndWait(() -> {
			panel.customerField.setText("Customer A");
			panel.siteField.setText("Site B");
			panel.serverField.setText("27000@localhost");
			panel.licenseFileField.setText(licence.getPath());
			panel.retryButton.doClick();
		});
		LicenseManager manager = LicenseManager.getInstance();
		assertFalse(panel.isLicensed());
		assertTrue(manager.getErrorMessage().contains("Cannot check out " + Main.FEATURE), manager.getErrorMessage());
		assertTrue(panel.messageLabel.getText().contains(manager.getErrorMessage()));
		assertEquals("Customer A", manager.getCustomerName());
		assertEquals("Site B", manager.getSiteName());
		assertEquals("27000@localhost", manager.getServerHost());

		// the settings were saved by the retry: loading them gives the licence file back
		manager.setLicenseFile("");
		manager.loadSettings();
		assertEquals(licence.getPath(), manager.getLicenseFile());

		SwingUtilities.invokeAndWait(() -> panel.cancelButton.doClick());
		// Waits at most 10 seconds, so if start never returns the test throws a timeout rather
		// than hanging the build.
		assertFalse(started.get(10, TimeUnit.SECONDS), "the start must refuse");
		assertFalse(manager.isCheckedOut());
	}
}
