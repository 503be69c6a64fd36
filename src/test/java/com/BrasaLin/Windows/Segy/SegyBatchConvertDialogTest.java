/*
 * Writes two small SEG-Y files and a text file into a source folder, opens the main window, and
 * opens the batch compress dialog from the tools submenu. The test drives the dialog's buttons
 * directly while it is not showing. System.err is swapped for a buffer during the run, so the
 * error reported while the dialog is built can be checked afterwards. The finally block restores
 * the stream and reprints what was caught. The same dialog runs twice, into a whole and a windowed
 * destination, and then rewrites the source files' sample interval.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SegyMenu's batch compress: the dialog is built, then stops before it shows, where it lays out its panels with
 * hidden constraints. Its buttons, built before that, compress every SEG-Y file of the source folder into the
 * destination folder, whole or in a time window, and set the sample interval of the source files to 4 ms.
 */
class SegyBatchConvertDialogTest
{
	@Test
	void compressesAFolderAndRewritesTheSampleInterval(@TempDir Path dir) throws Exception
	{
		Path source = Files.createDirectory(dir.resolve("source"));
		Path whole = Files.createDirectory(dir.resolve("whole"));
		Path windowed = Files.createDirectory(dir.resolve("windowed"));
		SegyViewerTest.writeSegy(source.resolve("a.sgy"), 3);
		SegyViewerTest.writeSegy(source.resolve("b.segy"), 5);
		// Only the two SEG-Y names appear in each destination, so the text file is skipped.
		Files.writeString(source.resolve("notes.txt"), "not a SEG-Y file");
		MainWindow window = SegyViewerTest.openWindow();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try
		{
			// The click runs first, and the empty task after it ensures the dialog it built exists
			// before lastWindow looks for it.
			SwingUtilities.invokeLater(() -> SegyViewerTest.toolsMenu(window).getItem(2).doClick());
			SwingUtilities.invokeAndWait(() -> {});
			SegyBatchConvertDialog dialog = SegyHeaderFilterDialogTest.lastWindow(SegyBatchConvertDialog.class);
			assertNotNull(dialog);
			assertFalse(dialog.isShowing(), "the dialog stops before it shows (SegyBatchConvertDialog.java:128)");

			// 20 samples a trace: one block of 20 whole, two blocks of 10 windowed
			SwingUtilities.invokeAndWait(() -> {
				dialog.sourcePathWidget.setPath(source.toString());
				dialog.destinationPathWidget.setPath(whole.toString());
				dialog.windowSizeField.setText("20");
				dialog.runButton.doClick();
				dialog.destinationPathWidget.setPath(windowed.toString());
				dialog.windowedCheckBox.setSelected(true);
				dialog.runButton.doClick();
			});
			assertArrayEquals(new String[] { "a.sgy", "b.segy" }, sorted(whole));
			assertArrayEquals(new String[] { "a.sgy", "b.segy" }, sorted(windowed));
			// The expected sizes are 100 bytes plus one fixed-size record for each of b.segy's 5
			// traces: bytesPerTrace(20, 1) whole, bytesPerTrace(10, 2) in two windows of 10.
			assertEquals(100 + 5 * CompressedSeismicFile.bytesPerTrace(20, 1), whole.resolve("b.segy").toFile().length());
			assertEquals(100 + 5 * CompressedSeismicFile.bytesPerTrace(10, 2), windowed.resolve("b.segy").toFile().length());
			CompressedSeismicFile compressed = new CompressedSeismicFile();
			compressed.setFileName(windowed.resolve("a.sgy").toString());
			assertEquals(20, compressed.samplesPerTrace());
			// The windowed file still reports all 20 samples and the 2 ms interval written by
			// writeSegy.
			assertEquals(2.0f, compressed.sampleInterval());

			// The interval button writes into the source files themselves, which are read back
			// below.
			SwingUtilities.invokeAndWait(() -> dialog.intervalButton.doClick());
			Segy segy = new Segy();
			for (String name : new String[] { "a.sgy", "b.segy" })
			{
				segy.setFileName(source.resolve(name).toString());
				assertEquals(4.0f, segy.sampleInterval(), name);
			}
		}
		finally
		{
			System.setErr(err);
			// What was caught is printed to the restored stream, so it still shows in the test
			// log.
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		String report = errors.toString();
		// Checked after finally, so the stream is already restored when the report is read.
		assertTrue(report.contains("unknown constraint") && report.contains("SegyBatchConvertDialog.<init>(SegyBatchConvertDialog.java:128)"), report);
	}

	static String[] sorted(Path folder)
	{
		// list gives names in no fixed order, so they are sorted before comparing.
		String[] names = folder.toFile().list();
		java.util.Arrays.sort(names);
		return names;
	}
}
