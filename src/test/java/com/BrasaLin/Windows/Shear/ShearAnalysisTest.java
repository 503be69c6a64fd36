/*
 * Two checks on shear analysis. The StackMenu item opens ShearAnalysisPanel, whose constructor
 * ends with a stack trace on standard error and builds no result tabs. Separately, ShearDataModel
 * is given three small SEG-Y files, and it writes six rotated traces whose sample values follow
 * from the chosen angles. The component helper writes those input files with Segy_Exporter.
 */
package com.BrasaLin.Windows.Shear;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Windows.Stack.StackProject;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shear analysis, from StackMenu on the main window. The panel reads its
 * settings from a file whose name is a hidden string (the project folder
 * itself, ShearAnalysisPanel:159), so it stops before it builds its tabs. Its
 * model turns three component files (vertical, north, east) into the output
 * file of the rotated L, Q and T traces.
 */
class ShearAnalysisTest
{
	/* a SEG-Y file of two traces of 10 samples, each sample of trace t the value values[t] */
	static File component(Path folder, String name, float first, float second) throws Exception
	{
		// Each trace is filled with a single value, so any one sample, such as index 5 read later,
		// stands for the whole trace.
		Ensemble ensemble = new Ensemble();
		for (float value : new float[] { first, second })
		{
			float[] samples = new float[10];
			java.util.Arrays.fill(samples, value);
			ensemble.addTrace().data().insertArray(samples, 10);
			// The 2 ms interval is set on every trace and on the exporter alike, and prepareFile
			// runs before appendEnsemble, in the same order StackProject.open uses.
			ensemble.trace(ensemble.traceCount() - 1).data().setSampleInterval(2.0f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = folder.resolve(name).toString();
		exporter.sampleInterval = 2.0f;
		exporter.sampleCount = 10;
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble, false);
		return new File(exporter.fileName);
	}

	@Test
	void theMenuItemOpensThePanelUpToItsSettingsFile(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			JMenu menu = StackProject.stackMenu(window.getJMenuBar());
			System.setErr(new PrintStream(errors, true));
			// Item 7 of the menu found by stackMenu is the shear analysis item.
			SwingUtilities.invokeAndWait(() -> menu.getItem(7).doClick());
			ShearAnalysisPanel panel = GliTestProject.find(window.getContentPane(), ShearAnalysisPanel.class);
			assertNotNull(panel, "the shear analysis item shows the panel");
			// The stack frame shows the constructor stopped early, and the null firstResultPanel
			// confirms the tabs were never built.
			assertTrue(errors.toString().contains("ShearAnalysisPanel.<init>"), errors.toString());
			assertNull(panel.firstResultPanel, "no tabs were built");
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}

	@Test
	void threeComponentsGiveTheRotatedOutputFile(@TempDir Path folder) throws Exception
	{
		ShearDataModel model = new ShearDataModel();
		model.traceFile.setFileName(component(folder, "z.sgy", 1.0f, -1.0f).getPath());
		model.referenceFile.setFileName(component(folder, "n.sgy", 2.0f, 0.0f).getPath());
		model.offsetFile.setFileName(component(folder, "e.sgy", 3.0f, 1.0f).getPath());
		// filesValid is set directly, since no panel checks the three files here.
		model.filesValid = true;
		// incidence 90 degrees, back azimuth 90 degrees: L = E, Q = Z, T = -N
		model.thetaRadians = 0.5 * Math.PI;
		model.phiRadians = 0.5 * Math.PI;
		model.outputPath = folder.resolve("out.sgy").toString();
		model.writeOutput(new JProgressBar());

		Segy output = new Segy();
		output.setFileName(model.outputPath);
		// Two input traces each give L, Q and T, so six traces are expected.
		assertEquals(6, output.traceCount(), "L, Q and T of each of the two traces");
		Ensemble traces = new Ensemble();
		output.populateEnsemble(traces, new long[] { 0, 1, 2, 3, 4, 5 }, 6, false, true);
		// Trace 0 has Z 1, N 2, E 3, giving L 3, Q 1, T -2. Trace 1 has Z -1, N 0, E 1, giving L
		// 1, Q -1, T 0. So the output holds the three traces of the first input before those of
		// the second.
		float[] expected = { 3.0f, 1.0f, -2.0f, 1.0f, -1.0f, 0.0f };
		float[] samples = new float[10];
		for (int t = 0; t < 6; t++)
		{
			traces.trace(t).data().copyToArray(samples);
			assertEquals(expected[t], samples[5], 1e-5, "trace " + t);
		}
	}
}
