/*
 * Drives the new-geometry flow end to end on a temporary home folder. It writes two column layouts
 * and two small fixed-width files, opens the main window, clicks the first item of the Geometry
 * menu, fills the dialog on the event thread and presses OK, then waits for the element's tab
 * window. After every window is closed, it reads the stored binary tables back from the element
 * folder and checks their row counts and one value. It also checks the standard-error text
 * captured during the run for two stack frame names.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Refraction.StaticsProject.find;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Geometry.GeometryBase;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Geometry ▸ New geometry element on the main window: the dialog takes a new name and the primary and secondary
 * files, reads both with their layouts into the header and detail tables of the element and stores them in its
 * folder; then the element's tabs open.
 */
class GeometryDialogTest
{
	/**
	 * Polls every 50 ms for up to 200 rounds, about ten seconds, for a showing window of the given
	 * type, and returns the first match in Window.getWindows order. When title is not null the
	 * window is cast to JDialog to compare titles, so a title may only be given for dialog types.
	 */
	static <T extends Window> T showing(Class<T> type, String title) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing() && (title == null || title.equals(((JDialog) window).getTitle())))
					return type.cast(window);
			Thread.sleep(50);
		}
		// fail always throws; its generic return type lets it stand as the method's result.
		return fail("no " + type.getSimpleName() + " showing");
	}

	@Test
	void createsAGeometryElement(@TempDir Path home) throws Exception
	{
		// The shared application data is pointed at the temporary folder before any layout or
		// project path is derived from it.
		SharedApplicationData.singleton().setHomePath(home.toString());
		GeometryTabsTest.layout(GeometryBase.TABLE_ONE, "Line", 1, 5, "Point", 6, 10);
		GeometryTabsTest.layout(GeometryBase.TABLE_THREE, "Record", 1, 5, "Line", 6, 10, "Point", 11, 15);
		Path primary = Files.write(home.resolve("primary.txt"), List.of("  101  201", "  101  202"));
		Path secondary = Files.write(home.resolve("secondary.txt"), List.of("    1  101  201", "    2  101  202", "    3  101  202"));

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		// MainWindow.open runs on the event thread, and the AtomicReference carries the window out
		// of the lambda.
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Standard error is captured for the later check of the reported frames; with autoflush
		// on, each println reaches the buffer at once.
		System.setErr(new PrintStream(errors, true));
		try
		{
			JMenuBar bar = window.getJMenuBar();
			JMenu menu = null;
			// Keeps the last menu titled Geometry; if none has that title, menu stays null and the
			// test then fails while waiting for the dialog.
			for (int i = 0; i < bar.getMenuCount(); i++)
				if ("Geometry".equals(bar.getMenu(i).getText()))
					menu = bar.getMenu(i);
			// Copied into an effectively final local so the lambda can capture it.
			JMenu geometry = menu;
			// invokeLater keeps the test thread free to poll for the dialog, even if the click
			// blocks while the dialog is open.
			SwingUtilities.invokeLater(() -> geometry.getItem(0).doClick());

			GeometryDialog dialog = showing(GeometryDialog.class, null);
			// All edits and the OK click run in one event-thread task; the two assertions around
			// the edits check that OK is enabled only once the name and both paths are set.
			SwingUtilities.invokeAndWait(() -> {
				assertFalse(dialog.okButton.isEnabled());
				find(dialog.geometryWidget, JTextField.class).setText("geo1");
				dialog.primaryFileField.pathField.setText(primary.toString());
				dialog.secondaryFileField.pathField.setText(secondary.toString());
				assertTrue(dialog.okButton.isEnabled());
				dialog.okButton.doClick();
			});
			// Read after invokeAndWait returns, so the OK handler has already finished.
			assertTrue(dialog.accepted);
			assertEquals("geo1", dialog.geometryName);

			// The element's tab window is found by its title, which is the new geometry name.
			JDialog tabs = showing(JDialog.class, "geo1");
			assertTrue(tabs.getContentPane() instanceof GeometryTabs);
			SwingUtilities.invokeAndWait(() -> tabs.dispose());
		}
		finally
		{
			// Restored in finally so that a failing assertion cannot leave standard error
			// redirected; the captured text is then replayed to the real stream.
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}

		// The element folder is named after the geometry and sits under the geometry project path;
		// it is read only after the windows are disposed.
		File folder = new File(SharedApplicationData.geometryProjectPath(), "geo1");
		Table_Memory header = new Table_Memory();
		header.readBinary(new File(folder, GeometryBase.TABLE_ONE + ".table").getPath());
		assertEquals(2, header.row_count());
		// Row index 1 is the second file line, "  101  202", so Point is 202.
		assertEquals(202, header.getInt(1, header.column_indexOfColumn("Point")));
		Table_Memory detail = new Table_Memory();
		detail.readBinary(new File(folder, GeometryBase.TABLE_THREE + ".table").getPath());
		// The three detail file lines give three rows.
		assertEquals(3, detail.row_count());

		// the dialog lays its panel out under a hidden place name, and the settings file name is hidden (the folder is written to)
		String report = errors.toString();
		assertTrue(report.contains("GeometryDialog.<init>"), report);
		assertTrue(report.contains("GeometryBase.storeParameters"), report);
	}
}
