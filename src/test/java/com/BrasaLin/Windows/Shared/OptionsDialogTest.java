/*
 * Sets values on the shared RefractionContext singleton and opens the main window. It clicks the
 * picking menu's Options item while standard error is captured, then finds the OptionsDialog among
 * all open windows. It checks that each field shows the context's value, with the rotation of half
 * pi shown as 90. The tilt is never set here, so its 45 degrees comes from the context's own
 * state. Finally the captured trace and the missing OK button show that construction ended early.
 */
package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.RefractionPickingMenu;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options item of the picking menu opens OptionsDialog on the context's values (rotation and tilt in degrees).
 * The dialog stops where it places its options under a hidden layout place (OptionsDialog:70), before it makes its
 * OK button and shows itself, so its OK handler (values to the context, kept within their bounds) is not reached.
 */
class OptionsDialogTest
{
	@Test
	void theItemOpensTheDialogOnTheContextValues(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		RefractionContext context = RefractionContext.getInstance();
		context.setAutomatic(true);
		context.setMaxValue(2500.0);
		context.setLocked(true);
		context.setRotation(0.5 * Math.PI);

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		// Standard error is redirected only around the click, so that the constructor's stack
		// trace can be checked. The finally block restores the real stream and echoes what was
		// caught even if a step fails.
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			JMenu menu = DatabaseMenuTest.menuOf(opened.get().getJMenuBar(), RefractionPickingMenu.class);
			JMenuItem item = null;
			// Items are matched by text, and getItem returns null for separators, hence the null
			// test.
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && menu.getItem(i).getText().equals("Options"))
					item = menu.getItem(i);
			assertNotNull(item);
			System.setErr(new PrintStream(errors, true));
			SwingUtilities.invokeAndWait(item::doClick);
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
		}
		OptionsDialog dialog = null;
		for (Window window : Window.getWindows())
			if (window instanceof OptionsDialog)
				dialog = (OptionsDialog) window;
		assertNotNull(dialog, "the item made the dialog");
		assertTrue(dialog.autoCheck.isSelected());
		assertEquals("2500.0", dialog.maxField.getText());
		assertTrue(dialog.lockCheck.isSelected());
		assertEquals(90.0, Double.parseDouble(dialog.rotationField.getText()), 1e-9);
		assertEquals(45.0, Double.parseDouble(dialog.tiltField.getText()), 1e-9);
		// The captured trace names the dialog's constructor, which is why okButton is still null
		// and the dialog never shows.
		assertTrue(errors.toString().contains("OptionsDialog.<init>(OptionsDialog.java:70)"), errors.toString());
		assertNull(dialog.okButton, "no OK button");
		assertFalse(dialog.isShowing());
		// Every window is disposed so that neither the main window nor the half-built dialog
		// carries into later tests.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}
}
