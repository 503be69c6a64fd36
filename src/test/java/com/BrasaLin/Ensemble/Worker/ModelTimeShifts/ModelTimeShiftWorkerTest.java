/*
 * Exercises the model-based time-shift worker and the 2D eikonal model against a model written on
 * disk. It also runs the two GLI time-shift workers on a GLI test project. writeModel lays down
 * the parameter file and a constant-velocity grid, so expected travel times follow from
 * straight-line distance at 1000 m/s. The Hybrid GLI test runs the solve action before the worker,
 * so that delay times exist. The GLI session test builds a one-place model and session before the
 * worker runs. Each test opens at most one project field, and close releases it after the test.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DModel;
import com.BrasaLin.Refraction.GLI.GliAnalysis;
import com.BrasaLin.Refraction.GLI.GliSession;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The model time-shift worker with a 2D model of the project, and the model's first-arrival times; the time shifts
 * of the Hybrid GLI solution (TimeShiftOptionsWorker) and of the saved GLI session (TimeShiftWorker) on the GLI line
 * project.
 */
class ModelTimeShiftWorkerTest
{
	/**
	 * Each test sets at most one of these fields, and the after-each hook closes whichever is set.
	 * A project left open would otherwise carry over into later tests.
	 */
	StaticsProject project;
	RefractionContext gliProject;

	@AfterEach
	void close() throws Exception
	{
		if (project != null)
			project.close();
		if (gliProject != null)
			gliProject.closeDatabase();
	}

	/* a 2D model "line2d" along x from (0, 0): 41 by 11 nodes 5 m apart from elevation 100, all at 1000 m/s */
	static void writeModel(File folder) throws Exception
	{
		assertTrue(folder.mkdirs());
		ParameterTree parameters = new ParameterTree();
		parameters.double_put("x0", 0);
		parameters.double_put("y0", 0);
		parameters.double_put("azimuth", 90);
		parameters.double_put("dx", 5);
		parameters.double_put("dz", 5);
		parameters.double_put("top", 100);
		parameters.int_put("nx", 41);
		parameters.int_put("nz", 11);
		parameters.save(new File(folder, Eikonal2DModel.MODEL_FILE).getPath());
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, Eikonal2DModel.VELOCITY_FILE))))
		{
			for (int i = 0; i < 41 * 11; i++)
				out.writeFloat(1000f);
		}
	}

	@Test
	void loadsTheChosenModelAndShiftsUpToTheHiddenHeaderNames(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		writeModel(new File(project.folder, "line2d"));
		ModelTimeShiftWorker worker = new ModelTimeShiftWorker();
		// the model folder (a hidden name in the project folder: the folder itself) and the chosen model (a hidden key)
		worker.parameterTree().string_put("", "line2d");
		// Building the editor fills the directory combo and loads the chosen model. Both are
		// checked before the worker runs.
		worker.editorWidget();
		assertEquals(3, worker.directoryCombo.getItemCount(), "FWI, TraceTable and line2d");
		assertNotNull(worker.model);

		Ensemble shot = new Ensemble();
		int station = shot.dictionary().addEntry("Shot", "Station", DataType.Int);
		// The gather has only a shot station entry and no position headers.
		shot.addTrace().header().putInt(station, 1);
		worker.performWork(shot);
		// the shift stops where it looks up the source X header by its hidden name (ModelTimeShiftWorker.java:389)
		assertFalse(worker.success);
		assertTrue(worker.errorMessage.startsWith("The trace header has no entry"), worker.errorMessage);
	}

	@Test
	void firstArrivalTimesOfTheModel(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		writeModel(new File(project.folder, "line2d"));
		Eikonal2DModel model = new Eikonal2DModel("line2d");
		assertTrue(model.load());
		// Times are in ms. At 1000 m/s one metre takes one millisecond, so each expected time
		// equals a distance in metres, and 2 ms allows for the grid's error.
		model.setSource(-9999, 50, 0, 100, 0, 150);
		assertEquals(100.0, model.travelTime(-9999, 150, 0, 100), 2.0, "100 m at 1000 m/s");
		// The receiver is 60 m along the line and 40 m below, so the path is hypot(60, 40), about
		// 72.1 m, or 72.1 ms.
		assertEquals(Math.hypot(60, 40), model.travelTime(-9999, 110, 0, 60), 2.0, "down and across");
		model.setSource(2, 50, 0, 100, 30, 150);
		assertEquals(50.0, model.travelTime(2, 90, 0, 100), 2.0, "30 m off the line and 40 along");
		// No source was set for station 3, so the model returns the value 99999.
		assertEquals(99999f, model.travelTime(3, 90, 0, 100));
	}

	/* the first arrival times of the gather of shot 1, by receiver station */
	static double[] shifts(Ensemble gather) throws Exception
	{
		int receiver = gather.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.STATION);
		double[] shifts = new double[10];
		for (int t = 0; t < gather.traceCount(); t++)
		{
			EnsembleTrace trace = gather.trace(t);
			shifts[trace.header().getInt(receiver)] = trace.data().getFirstSampleCoord_WithShifts();
		}
		return shifts;
	}

	@Test
	void hybridGliOptionsTakeTheDelayTimesAndMoveoutOff(@TempDir Path home) throws Exception
	{
		gliProject = GliTestProject.open(home, "hybrid");
		gliProject.getHybridGli().selectProject("one", 2500.0);
		HybridGliDtAction run = new HybridGliDtAction();
		// The action runs the Hybrid GLI solve that the worker needs, with a progress monitor that
		// discards every message.
		assertTrue(run.perform(new IProgressMonitor()
		{
			public void setMessage_Level1(String message) {}
			public void setMessage_Level2(String message) {}
			public void setPercentDone(double percent) {}
		}), run.errorMessage);

		Ensemble gather = new Ensemble();
		// This fills the empty ensemble with the traces of shot 1 from the project.
		gliProject.ensemble_Shot(gather, 1, false);
		TimeShiftOptionsWorker worker = new TimeShiftOptionsWorker();
		worker.performWork(gather);
		assertTrue(worker.success, worker.errorMessage);
		// one track of 2500 m/s over all offsets; shot 1 at x = 0, receiver r at 25 (r - 1):
		// shot delay 10 + receiver delay 0.5 r + 1000 * offset / 2500
		double[] shifts = shifts(worker.output(0));
		assertEquals(-10.5, shifts[1], 1e-3, "receiver 1, offset 0");
		assertEquals(-52.5, shifts[5], 1e-3, "receiver 5, offset 100: 10 + 2.5 + 40");
		assertEquals(-94.5, shifts[9], 1e-3, "receiver 9, offset 200: 10 + 4.5 + 80");
	}

	@Test
	void gliSessionShiftsArePreparedUpToTheHiddenHeaderNames(@TempDir Path home) throws Exception
	{
		gliProject = GliTestProject.open(home, "session");
		// one place with 1000 m/s over a 2000 m/s refractor of intercept 20 ms, kept as session "s1"
		GliAnalysis analysis = gliProject.getGliAnalysis();
		analysis.setLocation(100.0, 0.0, 0.0, 300.0);
		analysis.getModel().addBranch(1000.0, 0.0, 0.0, 20.0);
		analysis.getModel().addBranch(2000.0, 20.0, 30.0, 200.0);
		analysis.applyModel();
		GliSession session = new GliSession();
		session.setName("s1");
		gliProject.addSession(session);

		Ensemble gather = new Ensemble();
		gliProject.ensemble_Shot(gather, 1, false);
		TimeShiftWorker worker = new TimeShiftWorker();
		worker.performWork(gather);
		// each station's share: 10 ms * sqrt((1/1000 - 1/2000) / (1/1000 + 1/2000)) = 10 / sqrt(3) ms,
		// so a trace's shift is 20 / sqrt(3) ms
		assertEquals(0.020 / Math.sqrt(3.0), gliProject.gliSession().timeShift(1, 5), 1e-9);
		// the worker stops where it looks up the flag header by its hidden names (TimeShiftWorker.java:262)
		assertFalse(worker.success);
		assertTrue(worker.errorMessage.startsWith("The trace header has no entry"), worker.errorMessage);
		// The worker stopped before applying any shift, so every first-sample time is still 0.
		for (int t = 0; t < gather.traceCount(); t++)
			assertEquals(0.0, gather.trace(t).data().getFirstSampleCoord_WithShifts(), "no trace is shifted");
	}
}
