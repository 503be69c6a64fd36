/*
 * Exercises the GLI analysis window on a test project of two shots and nine receivers. It drives
 * the map and gather handlers directly with made-up mouse events after setting the world position
 * each handler would report. One test builds sparse CMP gathers and checks which traces a click
 * gathers by CMP cell, by 3D bin and on a 2D line. Another fits a direct branch and a refractor
 * branch, runs the analysis and checks the statics columns. The last saves a named session and
 * reads it back. Each test opens the dialog on the event thread and disposes it in finally.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.GLI.GliAnalysis;
import com.BrasaLin.Refraction.GLI.GliSession;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GLI analysis window (RefractionDialog, through showDialog) on a line of
 * two shots and nine receivers: its gathers, a model fitted by hand and run,
 * and a named session. The window's content is added under a hidden layout
 * place (RefractionDialog:177), so it is neither laid out nor modal; its
 * handlers are driven as the canvases would drive them.
 */
class GliDialogTest
{
	/**
	 * Serves as the source of every made-up mouse event. The handlers are called directly, and
	 * this panel is never added to a window here.
	 */
	static final JPanel SOURCE = new JPanel();

	static RefractionDialog openDialog() throws Exception
	{
		AtomicReference<RefractionDialog> dialog = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			dialog.set(new RefractionDialog());
			dialog.get().showDialog();
		});
		return dialog.get();
	}

	static MouseEvent event(int id, int x, int y, int clicks)
	{
		// Each event uses button 1 and the given click count. The handlers take their positions
		// from worldX and worldY, which are set before each call.
		return new MouseEvent(SOURCE, id, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1);
	}

	/* a click on the map at the world position */
	static void click(RefractionDialog dialog, double x, double y) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// The handler is attached to no canvas and given its world position by hand, so the
			// click acts at (x, y) without any component being laid out.
			dialog.cursorHandler.attach(null);
			dialog.cursorHandler.worldX = x;
			dialog.cursorHandler.worldY = y;
			dialog.cursorHandler.mouseClicked(event(MouseEvent.MOUSE_CLICKED, 5, 5, 1));
		});
	}

	/* a branch drawn on the gather from (offset, time) to (offset, time), then a double click that applies it */
	static void fitAndApply(RefractionDialog dialog, double x1, double t1, double x2, double t2) throws Exception
	{
		// The press at the first point, the drag to the second and the release draw a straight
		// branch. Its slope gives the velocity and its time at zero offset gives the intercept.
		// The double click then applies the branch to the model.
		SwingUtilities.invokeAndWait(() -> {
			CanvasEventHandler fit = dialog.cmpWidget;
			fit.attach(null);
			fit.worldX = x1;
			fit.worldY = t1;
			fit.mousePressed(event(MouseEvent.MOUSE_PRESSED, 0, 0, 1));
			fit.worldX = x2;
			fit.worldY = t2;
			fit.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, 20, 20, 1));
			fit.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 20, 20, 1));
			fit.mouseClicked(event(MouseEvent.MOUSE_CLICKED, 20, 20, 2));
		});
	}

	static double offset(Ensemble ensemble, int trace) throws Exception
	{
		// Reads the trace's offset header as a double, using the dictionary's index for the
		// TRACE/OFFSET entry.
		return ensemble.trace(trace).header().getDouble(ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET));
	}

	@Test
	void gathersByCmpBy3DBinAndBy2DBin(@TempDir Path home) throws Exception
	{
		RefractionContext context = GliTestProject.open(home, "gather");
		// sparse CMP gathers of 50 m cells, one trace per 25 m of offset
		SparseCmpGatherManager gathers = context.getSparseCmpGatherManager();
		gathers.prepare(50.0, 25.0);
		Ensemble all = new Ensemble();
		context.fillEnsemble(all, 0, 18, false);
		context.finishEnsemble(all);
		gathers.append(all);
		// flush writes the prepared gathers, so the dialog opened afterwards reads them through
		// the context.
		gathers.flush(false);

		RefractionDialog dialog = openDialog();
		try
		{
			assertTrue(dialog.gatherCheckBox.isSelected(), "a 3D project with sparse gathers starts with the CMP gathers");
			// A click at x = 104 falls in the cell centred at x = 100, and the gather is placed at
			// that centre, as currentX shows.
			click(dialog, 104.0, 3.0);
			// the cell at x = 100 keeps per offset bin the first trace nearest its centre: offsets 150, 175 and 200
			assertEquals(3, dialog.traceEnsemble.traceCount());
			for (int t = 0; t < 3; t++)
				assertEquals(150.0 + 25.0 * t, offset(dialog.traceEnsemble, t), 1e-9);
			assertEquals(100.0, dialog.currentX, 1e-9);

			// the bin-size list's entries are all hidden strings, so its selection reads as the first entry, one bin (RefractionDialog:348)
			assertEquals(0, dialog.foldComboBox.getSelectedIndex());

			// the 3D bin of 25 m at inline 4 takes the midpoints from 87.5 to 112.5 (excluded)
			dialog.gatherCheckBox.setSelected(false);
			// The same click with the CMP gathers turned off makes the dialog gather from the 3D
			// bin instead.
			click(dialog, 104.0, 3.0);
			assertEquals(3, dialog.traceEnsemble.traceCount());

			// a 2D line of 50 m bins: bin 2 takes the midpoints from 75 to 125 (excluded)
			RotatedGrid line = new RotatedGrid();
			// A grid with 50 m spacing, set as the context's transform, makes the project a 2D
			// line. The click at 104 then lands in the bin centred at 100.
			line.setSpacing(50.0);
			context.setTransform(line);
			click(dialog, 104.0, 3.0);
			assertEquals(5, dialog.traceEnsemble.traceCount());
			assertEquals(100.0, dialog.currentX, 1e-9, "the gather sits at its bin's centre");
			// Each neighbouring pair must not decrease, so the five traces come sorted by offset.
			for (int t = 1; t < 5; t++)
				assertTrue(offset(dialog.traceEnsemble, t - 1) <= offset(dialog.traceEnsemble, t), "in order of offset");
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	/* the shift (ms) of a layer 10.911 m thick at 1000 m/s over a 2500 m/s refractor with a 20 ms intercept */
	static final double LAYER_SHIFT = 1000.0 * (0.5 * 0.020 / Math.sqrt(1.0 / 1e6 - 1.0 / 6.25e6)) * (1.0 / 1000.0 - 1.0 / 2500.0);

	@Test
	void fitsTheModelAndRunsTheAnalysis(@TempDir Path home) throws Exception
	{
		RefractionContext context = GliTestProject.open(home, "fit");
		RefractionDialog dialog = openDialog();
		try
		{
			// The click at x = 100 picks the analysis point that both fitted branches are then
			// added to.
			click(dialog, 100.0, 0.0);
			// the direct wave at 1000 m/s, then the refractor at 2500 m/s with a 20 ms intercept
			fitAndApply(dialog, 0.0, 0.0, 50.0, 50.0);
			// 40 ms over 100 m gives 2500 m/s. Carried back from offset 100, the time at zero
			// offset is 60 − 100 × 0.4 = 20 ms.
			fitAndApply(dialog, 100.0, 60.0, 200.0, 100.0);
			GliAnalysis analysis = context.getGliAnalysis();
			assertEquals(1, analysis.points().size(), "both branches went to the place clicked");
			assertEquals(2, analysis.getModel().branchCount());
			assertEquals(2500.0, analysis.getModel().branch(1).velocity, 1e-6);
			assertEquals(20.0, analysis.getModel().branch(1).intercept, 1e-6);

			// Run writes the statics column into both the shot table and the receiver table. With
			// one flat model, every row gets the same LAYER_SHIFT.
			SwingUtilities.invokeAndWait(() -> dialog.runButton.doClick());
			for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
			{
				int column = table.column_indexOfColumn(GliAnalysis.STATICS_COLUMN);
				assertTrue(column >= 0);
				for (int row = 0; row < table.row_count(); row++)
					assertEquals(LAYER_SHIFT, table.getDouble(row, column), 1e-6);
			}
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	/* presses OK with that output name; a refused name shows a message, which is closed */
	static boolean pressOk(RefractionDialog dialog, String name, boolean refused) throws Exception
	{
		// setText is awaited so that OK reads the new name. The click itself is queued with
		// invokeLater because a refused name opens a modal message that would block.
		SwingUtilities.invokeAndWait(() -> dialog.outputField.setText(name));
		SwingUtilities.invokeLater(() -> dialog.okButton.doClick());
		if (refused)
		{
			// The showing message is disposed, which lets the OK handler finish. settle follows in
			// both cases before the caller checks the outcome.
			JDialog message = GliTestProject.messageDialog();
			SwingUtilities.invokeAndWait(message::dispose);
		}
		GliTestProject.settle();
		return refused;
	}

	@Test
	void savesANamedSession(@TempDir Path home) throws Exception
	{
		RefractionContext context = GliTestProject.open(home, "save");
		RefractionDialog dialog = openDialog();
		try
		{
			click(dialog, 100.0, 0.0);
			fitAndApply(dialog, 0.0, 0.0, 50.0, 50.0);
			fitAndApply(dialog, 100.0, 60.0, 200.0, 100.0);

			// Both the empty name and "!" bring up the message, and no entry is added to the
			// string list.
			pressOk(dialog, "", true);
			pressOk(dialog, "!", true);
			assertTrue(context.getStringList().isEmpty(), "an empty or one-letter name is refused");

			pressOk(dialog, "north 1", false);
			// The space in "north 1" becomes an underscore, and the session file is named from the
			// result plus GliSession.SUFFIX.
			assertEquals("north_1", dialog.outputField.getText(), "other characters than letters and digits become underscores");
			assertTrue(new File(context.projectPath() + "GLI", "north_1" + GliSession.SUFFIX).isFile());
			assertEquals(1, context.getStringList().size());
			assertFalse(dialog.isDisplayable(), "the window closes");
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		// the session, read back, gives the model time shifts of a trace: its shot's and its receiver's statics
		GliSession session = new GliSession();
		session.load();
		assertEquals(1, session.layerCount());
		session.prepareLayer(1);
		assertEquals(2.0 * LAYER_SHIFT / 1000.0, session.timeShift(2, 5), 1e-9);
	}
}
