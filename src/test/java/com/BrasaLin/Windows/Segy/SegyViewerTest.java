package com.BrasaLin.Windows.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Windows.Menus.SegyMenu;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SEG-Y viewer opens from SegyMenu's tools: a file chosen in its header tab shows its text header (raw only: the
 * names of the encodings are hidden strings), its binary header, and the samples of ten traces from a trace number (the
 * trace-header table stops on SegyFileWidget's blanked file mode).
 */
public class SegyViewerTest
{
	/**
	 * A SEG-Y file with an ASCII text header, line 7, 2 ms, four IEEE float samples a trace; trace t (from 0) has the
	 * sequence number t + 1, the trace code 518 + t % 3 at byte 207 and the samples 10 t + i.
	 */
	public static Path writeSegy(Path file, int traces) throws Exception
	{
		ByteBuffer b = ByteBuffer.allocate(3600 + 256 * traces);
		b.put(String.format("%-3200s", "C 1 SEG-Y TOOLS TEST").getBytes("US-ASCII"));
		b.putInt(3200, 99).putInt(3204, 7).putShort(3216, (short) 2000).putShort(3220, (short) 4).putShort(3224, (short) 5);
		for (int t = 0; t < traces; t++)
		{
			int p = 3600 + 256 * t;
			b.putInt(p, t + 1).putShort(p + 206, (short) (518 + t % 3));
			for (int i = 0; i < 4; i++)
				b.putFloat(p + 240 + 4 * i, 10 * t + i);
		}
		return Files.write(file, b.array());
	}

	public static MainWindow openWindow() throws Exception
	{
		AtomicReference<MainWindow> window = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> window.set(MainWindow.open()));
		return window.get();
	}

	/* SegyMenu's tools submenu: viewer, filtered copy, batch compress, split, table export, import, toggle, reset, stack, float test, matrix test, import wizard, SEG-Y to dataset, append SEG-Y files */
	public static JMenu toolsMenu(MainWindow window)
	{
		JMenuBar bar = window.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			if (menu.getItemCount() > 2 && menu.getItem(0).getActionListeners()[0] instanceof SegyMenu)
				return (JMenu) menu.getItem(2);
		}
		return fail("no SEG-Y menu");
	}

	public static <T> T find(Container root, Class<T> type)
	{
		for (Component child : root.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void showsHeadersAndSamplesByTraceNumber(@TempDir Path dir) throws Exception
	{
		Path file = writeSegy(dir.resolve("line.sgy"), 12);
		MainWindow window = openWindow();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try
		{
			SwingUtilities.invokeAndWait(() -> toolsMenu(window).getItem(0).doClick());
			SegyTabbedPane pane = find(window.getContentPane(), SegyTabbedPane.class);
			assertNotNull(pane, "the viewer is shown in the main window");
			SegyHeaderPanel header = pane.headerPanel;
			SegyFileViewer traces = pane.tracePanel;
			SwingUtilities.invokeAndWait(() -> header.fileField.setPath(file.toString()));

			// the text header shows raw: its four encodings (raw and three EBCDIC codepages) are hidden strings, all "",
			// so the combo box finds the first, raw, whichever is chosen (SegyTextViewer.java:113-118)
			assertEquals(40, header.textViewer.textList.getModel().getSize());
			assertEquals("C 1 SEG-Y TOOLS TEST", header.textViewer.textList.getModel().getElementAt(0).trim());
			SwingUtilities.invokeAndWait(() -> header.textViewer.encodingCombo.setSelectedIndex(1));
			assertEquals(0, header.textViewer.encodingCombo.getSelectedIndex());
			assertEquals("C 1 SEG-Y TOOLS TEST", header.textViewer.textList.getModel().getElementAt(0).trim());

			TableModel binary = header.binaryTable.getTable().getModel();
			assertEquals("3205-3208", binary.getValueAt(1, 0));
			assertEquals("7", binary.getValueAt(1, 2));
			assertEquals("2000", binary.getValueAt(5, 2));
			assertEquals("4", binary.getValueAt(7, 2));
			assertEquals("5", binary.getValueAt(9, 2));

			// the last eight traces are shown first; trace 2 on, ten traces of four samples
			assertEquals("5", traces.traceField.getText());
			// a trace number that is no number is passed over, and the next one is taken
			SwingUtilities.invokeAndWait(() -> {
				traces.traceField.setText("x");
				traces.traceField.postActionEvent();
				traces.traceField.setText("2");
				traces.traceField.postActionEvent();
			});
			TableModel samples = traces.ensembleTable.getTable().getModel();
			assertEquals(11, samples.getColumnCount());
			assertEquals(4, samples.getRowCount());
			assertEquals("2", samples.getColumnName(1));
			assertEquals("11", samples.getColumnName(10));
			assertEquals("12.0", samples.getValueAt(2, 1));
			assertEquals("103.0", samples.getValueAt(3, 10));

			// the trace headers are read with the file mode "" (SegyFileWidget.java:605): the table keeps its label column
			assertEquals(1, traces.headerTable.getTable().getModel().getColumnCount());
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		String report = errors.toString();
		assertTrue(report.contains("Illegal mode") && report.contains("TraceHeaderTableModel.loadTraces"), report);
	}
}
