/*
 * Shows a MultiFieldDialog from a pool thread and fills its first three fields on the event
 * thread. It closes the dialog with a window-closing event and then reads the values back through
 * the bounded getters. waitShowing is shared with ButtonChoiceDialogTest for waiting on a dialog
 * shown from another thread.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The dialog takes typed values and gives them back kept within their bounds. */
class MultiFieldDialogTest
{
	/**
	 * Polls every 50 ms up to 200 times, so a window has about ten seconds to appear before the
	 * assertion fails.
	 */
	static void waitShowing(Window window) throws InterruptedException
	{
		for (int i = 0; i < 200 && !window.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(window.isShowing(), "the dialog did not show");
	}

	@Test
	void givesBackBoundedValues() throws Exception
	{
		MultiFieldDialog[] made = new MultiFieldDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new MultiFieldDialog(null, "", "", "", ""));
		MultiFieldDialog dialog = made[0];
		CompletableFuture<Void> shown = CompletableFuture.runAsync(() -> dialog.showMessage(""));
		waitShowing(dialog);
		// its OK button has no listener (the constructor stops at MultiFieldDialog.java:40): the user closes it
		SwingUtilities.invokeAndWait(() -> {
			JTextField[] fields = dialog.fieldList.toArray(new JTextField[0]);
			fields[0].setText(" 250.5 ");
			fields[1].setText("99999");
			fields[2].setText("abc");
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		shown.get(10, TimeUnit.SECONDS);

		// The second argument is the default and the last two are the bounds, as these checks bear
		// out. " 250.5 " reads as 250.5 despite its spaces. 99999 exceeds 12000 and comes back as
		// 12000, and getValue then gives "12000.0", so the clamped value replaces the typed one.
		// "abc" is no number and yields the default 7.
		assertEquals(250.5, dialog.getBoundedDouble(0, 2000, 200, 12000));
		assertEquals(12000, dialog.getBoundedDouble(1, 2000, 200, 12000));
		assertEquals("12000.0", dialog.getValue(1));
		assertEquals(7, dialog.getBoundedInt(2, 7, 0, 10));
	}
}
