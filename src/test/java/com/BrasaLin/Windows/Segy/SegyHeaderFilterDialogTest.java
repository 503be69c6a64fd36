/*
 * Opens the header-filtered copy dialog from the tools submenu while it is not showing, and
 * presses its OK button twice. The first press copies the traces whose value at header byte 1 lies
 * from 2 to 4; the second is made with that output already present. System.err is captured
 * meanwhile, so the error reported while building the dialog can be checked after the stream is
 * restored. The batch convert test uses lastWindow too.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.SoldeBex.Seismic.Segy.Segy;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SegyMenu's header-filtered copy: the dialog is built, then stops before it shows, where it lays out its panels
 * with hidden constraints. Its OK button, built before that, copies the traces whose header value lies in the range.
 */
class SegyHeaderFilterDialogTest
{
	/* the last window of the type made */
	static <T> T lastWindow(Class<T> type)
	{
		T found = null;
		// Window.getWindows lists every window made in the process, including disposed ones, so
		// the last match is taken as the newest; null when none matches.
		for (Window window : Window.getWindows())
			if (type.isInstance(window))
				found = type.cast(window);
		return found;
	}

	static int firstTraceNumber(Path file) throws Exception
	{
		try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"))
		{
			// 3600 bytes of text and binary header come before the first trace, whose first four
			// bytes are read big-endian, the byte order writeSegy's ByteBuffer uses.
			in.seek(3600);
			return in.readInt();
		}
	}

	@Test
	void copiesTracesInTheHeaderRange(@TempDir Path dir) throws Exception
	{
		Path input = SegyViewerTest.writeSegy(dir.resolve("in.sgy"), 6);
		Path output = dir.resolve("out.sgy");
		MainWindow window = SegyViewerTest.openWindow();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try
		{
			SwingUtilities.invokeLater(() -> SegyViewerTest.toolsMenu(window).getItem(1).doClick());
			SwingUtilities.invokeAndWait(() -> {});
			SegyHeaderFilterDialog dialog = lastWindow(SegyHeaderFilterDialog.class);
			assertNotNull(dialog);
			assertFalse(dialog.isShowing(), "the dialog stops before it shows (SegyHeaderFilterDialog.java:141)");

			// bytes 1-4 hold the trace sequence number: traces 2 to 4 are copied
			SwingUtilities.invokeAndWait(() -> {
				dialog.inputFileField.setPath(input.toString());
				dialog.outputFileField.setPath(output.toString());
				dialog.headerPositionField.setText("1");
				dialog.firstValueField.setText("2");
				dialog.secondValueField.setText("4");
				dialog.okButton.doClick();
			});
			Segy copy = new Segy();
			copy.setFileName(output.toString());
			// writeSegy numbers its six traces 1 to 6, so the range 2 to 4 copies three.
			assertEquals(3, copy.traceCount());
			assertEquals(2, firstTraceNumber(output));

			// an output file that exists is refused
			SwingUtilities.invokeAndWait(() -> {
				// This range would copy five traces; the count staying at 3 shows the existing
				// file was left untouched.
				dialog.secondValueField.setText("6");
				dialog.okButton.doClick();
			});
			copy.setFileName(output.toString());
			assertEquals(3, copy.traceCount());
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		String report = errors.toString();
		assertTrue(report.contains("unknown constraint") && report.contains("SegyHeaderFilterDialog.<init>(SegyHeaderFilterDialog.java:141)"), report);
	}
}
