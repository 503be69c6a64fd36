/*
 * Writes a line project to disk (shot and receiver tables plus a trace table of picks worked out
 * by pick) and opens it in the RefractionContext singleton. Tests use the static positions and
 * pick to predict exact times. The remaining helpers poll the open AWT windows for a shown dialog
 * or window, search a container tree for a component, and drain the Swing event queue. The polling
 * helpers sleep on the calling thread, so they must run off the event thread.
 */
package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A line project for the GLI and Hybrid GLI tests: shots 1 and 2 at x = 0 and
 * 200, receivers 1 to 9 every 25 m from x = 0, all on y = 0, and one trace
 * from each shot to each receiver. Its first-break picks (ms) are
 * SHOT_DELAY[shot] + RECEIVER_DELAY * receiver + 1000 * offset / VELOCITY.
 */
public class GliTestProject
{
	public static final double VELOCITY = 2500.0;
	/**
	 * Indexed by shot number, 1 or 2.
	 */
	public static final double[] SHOT_DELAY = { 0.0, 10.0, 12.0 };
	public static final double RECEIVER_DELAY = 0.5;

	public static double shotX(int shot)
	{
		return shot == 1 ? 0.0 : 200.0;
	}

	public static double receiverX(int receiver)
	{
		return 25.0 * (receiver - 1);
	}

	public static float pick(int shot, int receiver)
	{
		// Shot 1 to receiver 9 (x 200) gives 10 + 4.5 + 80 = 94.5 ms. Shot 2 to the same receiver,
		// at zero offset, gives 12 + 4.5 = 16.5 ms.
		return (float) (SHOT_DELAY[shot] + RECEIVER_DELAY * receiver + 1000.0 * Math.abs(receiverX(receiver) - shotX(shot)) / VELOCITY);
	}

	static void saveStations(File file, int count, boolean shots) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(shots ? "shots" : "receivers");
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		// Stations are numbered from 1, so station s sits in row s − 1.
		for (int s = 1; s <= count; s++)
		{
			int row = table.row_increment();
			table.putInt(row, station, s);
			table.putDouble(row, x, shots ? shotX(s) : receiverX(s));
			table.putDouble(row, y, 0.0);
		}
		table.saveBinary(file.getPath());
	}

	/* makes the project in a new home and opens it */
	public static RefractionContext open(Path home, String name) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		// This also creates the project folder, and it fails if the name was already used in this
		// home.
		assertTrue(new File(project, "TraceTable").mkdirs());
		saveStations(new File(project, "Shots.table"), 2, true);
		saveStations(new File(project, "Receivers.table"), 9, false);

		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Trace", "Receiver", DataType.Int);
		int pick = traces.dictionary().addEntry("Trace", "FirstBreak", DataType.Float);
		for (int s = 1; s <= 2; s++)
		{
			for (int r = 1; r <= 9; r++)
			{
				EnsembleTrace trace = traces.addTrace();
				trace.header().putInt(shot, s);
				trace.header().putInt(receiver, r);
				trace.header().putFloat(pick, pick(s, r));
			}
		}
		// The trace table is written and finished before openProject reads the folder.
		TraceTable_Huge table = new TraceTable_Huge(new File(project, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);

		RefractionContext context = RefractionContext.getInstance();
		context.openProject(name);
		return context;
	}

	/* the shown message dialog (a JOptionPane), waited for up to a minute */
	public static JDialog messageDialog() throws Exception
	{
		// 600 checks 100 ms apart make up the one-minute wait.
		for (int i = 0; i < 600; i++)
		{
			for (Window w : Window.getWindows())
			{
				// Only a showing dialog whose first content component is a JOptionPane counts, so
				// other dialogs are passed over.
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JDialog) w;
			}
			Thread.sleep(100);
		}
		// fail always throws, and its generic return type lets it stand as the return value.
		return fail("no message shows");
	}

	/* the shown window of that class, waited for up to a minute */
	public static <T extends Window> T shownWindow(Class<T> type) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		return fail("no " + type.getSimpleName() + " shows");
	}

	/* the component of that class in the container's tree; null when there is none */
	public static <T> T find(Container container, Class<T> type)
	{
		// The search is depth-first and takes the first match. A container that matches is
		// returned before its children are searched.
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* waits until the event queue has run what was posted before */
	public static void settle() throws Exception
	{
		// invokeAndWait throws if called on the event thread, so this is only for test threads.
		SwingUtilities.invokeAndWait(() -> {});
	}
}
