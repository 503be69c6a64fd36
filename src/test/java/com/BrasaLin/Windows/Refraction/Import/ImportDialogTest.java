package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The multi-file SEG-Y import list (SegyMenu's import item): files are added through a file chooser. */
class ImportDialogTest
{
	static String segyFile(Path dir, String name, int traces) throws Exception
	{
		Ensemble e = new Ensemble();
		int shot = e.dictionary().addEntry("Trace", "Shot", DataType.Int);
		for (int t = 0; t < traces; t++)
		{
			e.addTrace().header().putInt(shot, 1);
			e.trace(t).data().insertArray(new float[] { t, 1, -1 }, 3);
			e.trace(t).data().setSampleInterval(4);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = dir.resolve(name).toString();
		exporter.sampleInterval = 4;
		exporter.sampleCount = 3;
		exporter.prepareFile();
		exporter.appendEnsemble(e, false);
		return exporter.fileName;
	}

	static JFileChooser chooser(Container parent)
	{
		for (Component c : parent.getComponents())
		{
			if (c instanceof JFileChooser)
				return (JFileChooser) c;
			if (c instanceof Container && chooser((Container) c) != null)
				return chooser((Container) c);
		}
		return null;
	}

	/* the showing file chooser */
	static JFileChooser showingChooser() throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && chooser(w) != null)
					return chooser(w);
			Thread.sleep(50);
		}
		return fail("no file chooser showed");
	}

	static ImportDialog open() throws Exception
	{
		AtomicReference<ImportDialog> dialog = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> dialog.set(new ImportDialog()));
		// it stops before it shows: the places of its panels are hidden strings (ImportDialog.java:119)
		assertFalse(dialog.get().isShowing());
		return dialog.get();
	}

	@Test
	void listsChosenSegyFiles(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File line = new File(segyFile(home, "line-7.sgy", 4));
		File notes = Files.writeString(home.resolve("notes.sgy"), "not a SEG-Y file").toFile();
		ImportDialog dialog = open();

		SwingUtilities.invokeLater(() -> dialog.addButton.doClick());
		JFileChooser chooser = showingChooser();
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(new File[] { notes, line });
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> {});
		// both files are taken, the one that is no SEG-Y is left out of the list
		assertEquals(2, dialog.filePaths.size());
		assertEquals(1, dialog.getTable().row_count());
		// the list's column names are hidden strings: its four columns are one, which holds what was put last,
		// the status of the row (" ": its name is not taken by a statics project)
		assertEquals(0, dialog.pathColumn);
		assertEquals(0, dialog.nameColumn);
		assertEquals(0, dialog.traceCountColumn);
		assertEquals(0, dialog.statusColumn);
		assertEquals(" ", dialog.getTable().getString(0, dialog.statusColumn));

		// removing the row removes its own file, never the file before it that is not listed; the row's path is read
		// from that one column, which holds its status, so here neither file is removed (ImportDialog.java:349)
		SwingUtilities.invokeAndWait(() -> {
			dialog.fileTable.setRowSelectionInterval(0, 0);
			dialog.removeButton.doClick();
		});
		assertEquals(List.of(notes.getPath(), line.getPath()), dialog.filePaths);

		// with the browse path given, the list is confirmed
		SwingUtilities.invokeAndWait(() -> dialog.browseWidget.setPath(line.getPath()));
		assertTrue(dialog.okButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		assertTrue(dialog.confirmed);
	}

	@Test
	void emptyListIsRefused(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		Path segy = Path.of(segyFile(home, "line.sgy", 2));
		ImportDialog dialog = open();
		// a browse path but no file in the list: OK goes off and the status line turns red;
		// its message is a hidden string (ImportDialog strings[22])
		SwingUtilities.invokeAndWait(() -> dialog.browseWidget.setPath(segy.toString()));
		assertFalse(dialog.okButton.isEnabled());
		assertEquals(Color.red, dialog.statusLabel.getForeground());
		assertEquals("", dialog.statusLabel.getText());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}
}
