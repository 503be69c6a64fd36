package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Windows.Stack.StackProject.choose;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The trace-table export: a column spec file is opened and kept, and OK exports to the folder chosen. */
class DatabaseDialogTest
{
	@Test
	void exportsThroughAColumnSpec(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "line1");
		File traceFolder = new File(project, "TraceTable");
		assertTrue(traceFolder.mkdirs());
		Ensemble template = new Ensemble();
		int shot = template.dictionary().addEntry("Trace", "Shot", DataType.Int);
		template.addTrace().header().putInt(shot, 101);
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), "Trace", template, 4);
		traces.appendEnsemble(template);
		traces.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("line1");
		try
		{
			DatabaseDialog[] made = new DatabaseDialog[1];
			SwingUtilities.invokeAndWait(() -> made[0] = new DatabaseDialog());
			DatabaseDialog dialog = made[0];
			// it stops where it places its panel under a hidden name (DatabaseDialog.java:314), before it is made modal
			// and before it reads its spec file
			assertFalse(dialog.isShowing());
			SwingUtilities.invokeAndWait(dialog::open);
			assertTrue(dialog.isShowing());
			// the kinds of a row's source are hidden strings that coincide: a row offers the database's tables of a hidden
			// kind (none), never the trace columns (DatabaseDialog.java:405)
			assertEquals(0, dialog.rows.get(0).columnCombo.getItemCount());

			// a row is added; the spec file is the home folder plus a hidden name (DatabaseDialog.java:253), the folder itself, and is not written
			SwingUtilities.invokeAndWait(dialog.addRowButton::doClick);
			assertEquals(1, dialog.columns.size());
			assertTrue(dialog.rows.get(0).typeCombo.isVisible());
			assertFalse(dialog.rows.get(1).typeCombo.isVisible());

			// Save As offers the files of a hidden extension, which the file chooser refuses (DatabaseDialog.java:596)
			String specPath = dialog.filePathField.getText();
			SwingUtilities.invokeAndWait(dialog.saveAsButton::doClick);
			assertEquals(specPath, dialog.filePathField.getText());
			// a spec file is opened: its columns are read; it is then written back with hidden line formats (DatabaseDialog.java:470, :476)
			File spec = home.resolve("columns.txt").toFile();
			Files.writeString(spec.toPath(), "2,4\nShotOut,Shot,8,Int\nRecOut,Receiver,6,Float\n");
			choose(dialog.openButton::doClick, spec);
			assertEquals(spec.getPath(), dialog.filePathField.getText());
			assertEquals(2, dialog.columns.size());
			assertEquals("RecOut", dialog.columns.get(1).name);
			// as its row shows it, the column is taken back from the row's list, which holds the database's tables of a
			// hidden kind (DatabaseDialog.java:405), none: the trace column is lost
			assertNull(dialog.columns.get(1).label);
			assertEquals(6, dialog.columns.get(1).length);
			assertEquals(DataType.Float, dialog.columns.get(1).type);
			assertEquals("6", dialog.rows.get(1).lengthField.getText());
			assertEquals(List.of("", "", ""), Files.readAllLines(spec.toPath()));
			// a spec file cut short is read up to its end, and is not written over with the columns read
			File cut = home.resolve("cut.txt").toFile();
			Files.writeString(cut.toPath(), "3,4\nShotOut,Shot,8,Int\n");
			choose(dialog.openButton::doClick, cut);
			assertEquals(1, dialog.columns.size());
			assertEquals("3,4\nShotOut,Shot,8,Int\n", Files.readString(cut.toPath()));

			// OK exports the trace table to the folder chosen, which the program settings keep (under a hidden name)
			File out = home.resolve("out").toFile();
			assertTrue(out.mkdir());
			SwingUtilities.invokeAndWait(() -> {
				dialog.pathChooser.setPath(out.getPath());
				dialog.okButton.doClick();
			});
			assertEquals(out.getPath() + File.separator, SharedApplicationData.singleton().getParameterTree().string_get("", null));
			assertFalse(dialog.isShowing());
		}
		finally
		{
			context.closeDatabase();
		}
	}
}
