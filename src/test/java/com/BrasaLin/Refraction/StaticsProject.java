/*
 * Builds the "statics" project on disk: station tables, a trace table, tomography, near-surface
 * and FWI models. It opens the project and the main window, and only then sends System.err into a
 * buffer, so setup messages still reach the console. close must be called at the end: it restores
 * and replays the error stream, closes the database and disposes every window. The other helpers
 * click menu items and find windows, components, buttons or private fields by reflection.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.Windows.Refraction.Database.DatabaseMenuTest;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.TomographyModelTest;
import com.BrasaLin.Windows.Refraction.Database.DatabaseWindowsTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The project of the step-12 tests, "statics": shots 1, 2 at (0, 0), (100, 0), receivers 7, 8 at (0, 50), (100, 50),
 * one trace per shot and receiver (Trace Shot, Receiver, Offset, Time), a tomography model (500 m/s over 20 m, then
 * 2000 m/s), a near-surface model and the FWI model "fwi1"; the main window open and the error stream caught.
 */
public class StaticsProject
{
	public MainWindow window;
	public RefractionContext context;
	public File folder;
	/**
	 * The error stream as it was when the object was made, which close puts back.
	 */
	public PrintStream err = System.err;
	/**
	 * Collects everything written to System.err between open and close.
	 */
	public ByteArrayOutputStream errors = new ByteArrayOutputStream();

	/* a near-surface model of 2 by 2 nodes 100 m apart, levels at 10 and 30 m (500 m/s, then 2000 m/s), elevation 100 */
	public static void writeNearSurface(File file) throws Exception
	{
		// The file is written with DataOutputStream, so every value is big-endian.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
		{
			// A header of five ints and four floats comes first, then one record per node.
			out.writeInt(7302452);
			out.writeInt(1000);
			out.writeInt(2);
			out.writeInt(2);
			out.writeInt(2);
			out.writeFloat(0f);
			out.writeFloat(10f);
			out.writeFloat(10f);
			out.writeFloat(30f);
			// Nodes are written row by row: x steps with t (0, 100) inside y with e (0, 100). Each
			// node has two doubles and four floats.
			for (int e = 0; e < 2; e++)
				for (int t = 0; t < 2; t++)
				{
					out.writeDouble(100.0 * t);
					out.writeDouble(100.0 * e);
					out.writeFloat(100f);
					out.writeFloat(40f + 10f * t);
					out.writeFloat(2f);
					out.writeFloat(0.5f);
				}
		}
	}

	public static StaticsProject open(Path home) throws Exception
	{
		StaticsProject project = new StaticsProject();
		SharedApplicationData.singleton().setHomePath(home.toString());
		project.folder = new File(SharedApplicationData.staticsProjectPath(), "statics");
		assertTrue(new File(project.folder, "TraceTable").mkdirs());
		DatabaseWindowsTest.saveStations(new File(project.folder, "Shots.table"), "shots", new double[][] { { 1, 0, 0, 100, 90 }, { 2, 100, 0, 100, 90 } });
		DatabaseWindowsTest.saveStations(new File(project.folder, "Receivers.table"), "receivers", new double[][] { { 7, 0, 50, 100, 60 }, { 8, 100, 50, 100, 60 } });

		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int receiver = traces.dictionary().addEntry("Trace", "Receiver", DataType.Int);
		int offset = traces.dictionary().addEntry("Trace", "Offset", DataType.Float);
		int time = traces.dictionary().addEntry("Trace", "Time", DataType.Float);
		double[][] shots = { { 1, 0, 0 }, { 2, 100, 0 } };
		double[][] receivers = { { 7, 0, 50 }, { 8, 100, 50 } };
		for (double[] s : shots)
			for (double[] r : receivers)
			{
				EnsembleTrace trace = traces.addTrace();
				trace.header().putInt(shot, (int) s[0]);
				trace.header().putInt(receiver, (int) r[0]);
				// Offset is the straight-line distance. Shot 1 at (0, 0) to receiver 8 at (100,
				// 50) gives hypot(100, 50) ≈ 111.8 m.
				trace.header().putFloat(offset, (float) Math.hypot(r[1] - s[1], r[2] - s[2]));
			}
		TraceTable_Huge table = new TraceTable_Huge(new File(project.folder, "TraceTable").getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);

		TomographyModelTest.writeModel(new File(project.folder, "Tomography.model").toPath(), 20, 500f, 500f, 2000f, 2000f, 2000f, 2000f);
		writeNearSurface(new File(project.folder, "NearSurface.model"));
		float[] velocities = new float[3 * 2 * 4];
		for (int i = 0; i < velocities.length; i++)
			velocities[i] = i % 4 < 2 ? 500f : 2000f;
		FwiModel.create(new File(project.folder, "FWI/fwi1").getPath(), 3, 2, 4, 50, 10, 5, 0, 0, 100, velocities);

		project.context = RefractionContext.getInstance();
		project.context.openProject("statics");
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		// The window is created on the event thread, and the call returns once it exists.
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		project.window = opened.get();
		System.setErr(new PrintStream(project.errors, true));
		return project;
	}

	public void close() throws Exception
	{
		// The stream is restored first so that the replay goes to the real stream.
		System.setErr(err);
		err.print(errors);
		context.closeDatabase();
		// Every window is disposed, including dialogs left open by a test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window open : Window.getWindows())
				open.dispose();
		});
	}

	/* clicks the item at that place of the menu of the class; later: without waiting (for a modal dialog) */
	public void click(Class<?> menuClass, int index, boolean later) throws Exception
	{
		// later uses invokeLater because an item that opens a modal dialog would hold
		// invokeAndWait until the dialog closed.
		JMenuItem item = DatabaseMenuTest.menuOf(window.getJMenuBar(), menuClass).getItem(index);
		if (later)
			SwingUtilities.invokeLater(item::doClick);
		else
			SwingUtilities.invokeAndWait(item::doClick);
	}

	/* the first component of that class in the container */
	public static <T> T find(Container root, Class<T> type)
	{
		// The search is depth-first and the first match wins, the same as GliTestProject.find.
		for (Component component : root.getComponents())
		{
			if (type.isInstance(component))
				return type.cast(component);
			if (component instanceof Container)
			{
				T found = find((Container) component, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* the shown window (a dialog) holding a component of that class, waited for */
	public static <T> T waitFor(Class<T> type) throws Exception
	{
		// 200 checks 50 ms apart give about ten seconds. Windows that are not showing are skipped.
		for (int i = 0; i < 200; i++)
		{
			for (Window open : Window.getWindows())
			{
				if (!open.isShowing())
					continue;
				// A window that is itself of the type is returned before its contents are
				// searched.
				if (type.isInstance(open))
					return type.cast(open);
				T found = open instanceof Container ? find((Container) open, type) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(50);
		}
		return fail("no " + type.getSimpleName() + " shows");
	}

	/* the button of that text in the container */
	public static javax.swing.JButton button(Container root, String text)
	{
		for (Component component : root.getComponents())
		{
			// The button's text must match exactly, case included.
			if (component instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) component).getText()))
				return (javax.swing.JButton) component;
			if (component instanceof Container)
			{
				javax.swing.JButton found = button((Container) component, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* a field of the object, of its class or a superclass, whatever its access */
	public static Object field(Object object, String name) throws Exception
	{
		// Walks from the object's class up through its superclasses, so a field declared higher up
		// is still found.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field field = type.getDeclaredField(name);
				// setAccessible lets private and protected fields be read.
				field.setAccessible(true);
				return field.get(object);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		// Reached only when no class in the chain declares the name.
		return fail("no field " + name);
	}
}
