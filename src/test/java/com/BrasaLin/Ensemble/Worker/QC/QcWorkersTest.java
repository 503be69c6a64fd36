/*
 * Runs each QC worker over a small in-memory ensemble built with the TestEnsembles helpers and
 * checks what the worker writes back: either a header value read through the ensemble's
 * dictionary, or the dcBiasMute and noiseMute flags on each trace. Every test follows the same
 * order: build the traces, create the worker, optionally set one parameter, call performWork, then
 * assert success with the worker's error message as the failure text before looking at any result.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

/** The QC workers measure their traces into headers and mute flags. */
class QcWorkersTest
{
	@Test
	void frequencySpikeOfAPureCosine() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		float[] cosine = new float[1024];
		for (int i = 0; i < cosine.length; i++)
			cosine[i] = (float) Math.cos(2 * Math.PI * 64 * i / 1024.0);
		EnsembleTrace trace = trace(ensemble, 4, cosine);
		FrequencySpikeWorker worker = new FrequencySpikeWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// one line of amplitude 512 over 512 frequencies: its peak is 512 times the mean
		assertEquals(512, trace.header().getDouble(ensemble.dictionary().getEntryIndex("", "")), 1e-2);
	}

	@Test
	void dcBiasOverTwoSampleWindows() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// Both traces use 4 ms samples, so an 8 ms window spans two samples; the biased trace is
		// the clean one lifted by 2.
		EnsembleTrace biased = trace(ensemble, 4, 3, 1, 3, 1);
		EnsembleTrace clean = trace(ensemble, 4, 1, -1, 1, -1);
		DCBiasWorker worker = new DCBiasWorker();
		worker.parameterTree().double_put("", 8.0); // window 8 ms; the mute is on (default)
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		int bias = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.DC_BIAS);
		// running means 2: bias 2 against the rest's RMS 1
		assertEquals(200, biased.header().getDouble(bias), 1e-4);
		// A bias twice the RMS, reported as 200, raises the mute flag.
		assertTrue(biased.dcBiasMute);
		// Each two-sample mean of the alternating trace is (1 + -1) / 2 = 0, so both its measure
		// and its flag stay at zero.
		assertEquals(0, clean.header().getDouble(bias), 1e-6);
		assertFalse(clean.dcBiasMute);
	}

	@Test
	void noiseQualityMutesTheNoisyTrace() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// Every two-sample mean of a constant trace equals the trace, so nothing of it is left as
		// noise.
		EnsembleTrace smooth = trace(ensemble, 4, 2, 2, 2, 2);
		EnsembleTrace noisy = trace(ensemble, 4, 1, -1, 1, -1);
		NoiseQualityWorker worker = new NoiseQualityWorker();
		worker.parameterTree().double_put("", 8.0); // averaging and DC windows 8 ms, threshold 8 %
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// two-sample means: the noisy trace keeps sqrt(3/4) of itself (86.6 %), the smooth one nothing
		assertFalse(smooth.noiseMute);
		assertTrue(noisy.noiseMute);
		assertTrue(smooth.dcBiasMute, "all of the constant trace is bias");
		assertFalse(noisy.dcBiasMute);
		// the noise level and the drop flag have the same hidden entry ("", ""): the flag (either mute) overwrites the level
		int entry = ensemble.dictionary().getEntryIndex("", "");
		assertEquals(1.0, smooth.header().getDouble(entry));
		assertEquals(1.0, noisy.header().getDouble(entry));
	}
}
