/*
 * Opens the GLI line project and first runs HybridGliDtAction without a selected Hybrid GLI
 * project, expecting it to fail. It then sets a three-branch model on the GliAnalysis and applies
 * it, selects a project and runs again. The assertions check the tracks the engine derives from
 * the branch crossovers. On shot 1's gather, the solved delay times are written as a Track header
 * and applied through the HybridGliHandle, and every model time must give back the synthetic pick.
 */
package com.BrasaLin.Refraction.HybridGLI;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.GLI.GliAnalysis;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The refractor tracks that a GLI model sets for the Hybrid GLI run, the delay
 * times solved per track, their use on a gather (HybridGliHandle, DelayTimes),
 * and a run without a selected project.
 */
class HybridGliTracksTest
{
	/**
	 * This monitor ignores all progress, so perform can run headless.
	 */
	static final IProgressMonitor MONITOR = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

	@Test
	void tracksOfTheGliModelAndTheirDelayTimes(@TempDir Path home) throws Exception
	{
		RefractionContext context = GliTestProject.open(home, "tracks");
		HybridGliDtAction run = new HybridGliDtAction();
		assertFalse(run.perform(MONITOR));
		assertEquals("No Hybrid GLI project is selected", run.errorMessage);

		// direct wave 1000 m/s, refractors of 2500 m/s (10 ms) and 4000 m/s (40 ms): crossovers at 16.7 and 200 m
		GliAnalysis analysis = context.getGliAnalysis();
		analysis.setLocation(100.0, 0.0, 0.0, 300.0);
		analysis.getModel().addBranch(1000.0, 0.0, 0.0, 20.0);
		analysis.getModel().addBranch(2500.0, 10.0, 30.0, 100.0);
		analysis.getModel().addBranch(4000.0, 40.0, 120.0, 200.0);
		analysis.applyModel();
		context.getHybridGli().selectProject("deep", 3000.0);
		assertTrue(run.perform(MONITOR), run.errorMessage);

		HybridGLIEngine engine = context.getHybridEngine();
		assertEquals(2, engine.tracks().size());
		// The direct wave and the 2500 m/s branch cross where x / 1000 = 10 + x / 2500 (ms), which
		// gives x = 0.01 / 0.0006 = 16.67 m.
		assertEquals(1000.0 / 60.0, engine.tracks().get(0).minOffset, 1e-6);
		// The 2500 and 4000 m/s branches cross where 10 + x / 2.5 = 40 + x / 4 (ms), which gives x
		// = 30 / 0.15 = 200 m.
		assertEquals(200.0, engine.tracks().get(1).minOffset, 1e-6);
		assertEquals(4000.0, engine.tracks().get(1).velocity);
		assertEquals(2, context.getHybridGli().getLayerNames().size());

		// shot 1's gather: the offsets 25 to 175 m go to track 1, 200 m to track 2; the trace at the shot to none
		Ensemble gather = new Ensemble();
		context.ensemble_Shot(gather, 1, false);
		// This writes the Trace header "Track" that is looked up and checked per trace below.
		engine.getDelayTimes().assignHeader(gather, "Track");
		context.hybridGliHandle().apply(gather, true, true, true, true);
		int track = gather.dictionary().getEntryIndex(Tools_Ensemble.TRACE, "Track");
		int receiver = gather.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.STATION);
		int modelTime = gather.dictionary().getEntryIndex(Tools_Ensemble.TRACE, HybridGliHandle.MODEL_TIME);
		assertEquals(9, gather.traceCount());
		for (int t = 0; t < 9; t++)
		{
			EnsembleTrace trace = gather.trace(t);
			int r = trace.header().getInt(receiver);
			// Receiver 9 sits at exactly 200 m, the minimum offset of track 2, so that bound is
			// inclusive.
			assertEquals(r == 1 ? 0 : r == 9 ? 2 : 1, trace.header().getInt(track), "receiver " + r);
			assertEquals(r == 1, trace.flagged, "receiver " + r);
			// The trace at zero offset is flagged and carries model time 0.
			double pick = r == 1 ? 0.0 : GliTestProject.pick(1, r);
			assertEquals(pick, trace.header().getDouble(modelTime), 1e-3, "the solved delay times and moveout give the pick back");
			// The first sample's coordinate moves back by the model time, which is the pick.
			assertEquals(-pick, trace.data().getFirstSampleCoord_WithShifts(), 1e-3, "the delay times and the moveout are taken off");
		}
	}
}
