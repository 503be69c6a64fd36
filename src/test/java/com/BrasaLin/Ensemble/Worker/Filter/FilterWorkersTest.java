package com.BrasaLin.Ensemble.Worker.Filter;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The filters on traces made here. */
class FilterWorkersTest
{
	@Test
	void bandPassKeepsTwentyHertzAndRemovesEighty() throws Exception
	{
		// the default 5-10-35-45 Hz trapezoid: gain 1 at 20 Hz, 0 at 80 Hz, within 10 % for its short operator (21 taps at 4 ms)
		Ensemble ensemble = new Ensemble();
		float[] pass = new float[200];
		float[] stop = new float[200];
		for (int i = 0; i < pass.length; i++)
		{
			pass[i] = (float) Math.sin(2 * Math.PI * 20 * i * 0.004);
			stop[i] = (float) Math.sin(2 * Math.PI * 80 * i * 0.004);
		}
		EnsembleTrace inBand = trace(ensemble, 4, pass);
		EnsembleTrace outOfBand = trace(ensemble, 4, stop);
		BandPassFilterWorker worker = new BandPassFilterWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		float[] kept = samples(inBand);
		float[] removed = samples(outOfBand);
		for (int i = 50; i < 150; i++)
		{
			assertEquals(pass[i], kept[i], 0.1, "sample " + i);
			assertEquals(0, removed[i], 0.1, "sample " + i);
		}
	}

	@Test
	void fft2dFiltersEachGroupOfFiveOrMoreTraces() throws Exception
	{
		// the one hidden key set to 512: window 0..508 ms (128 samples of 4 ms), and both cuts 512 % of the
		// spectrum, so that the whole panel is removed; the traces are grouped by the hidden entry ("", "");
		// their samples after the window, from 512 ms on, keep their values
		Ensemble ensemble = new Ensemble();
		int group = ensemble.dictionary().addEntry("", "", DataType.Int);
		for (int t = 0; t < 9; t++)
			trace(ensemble, 4, constant(160, 1 + t)).header().putInt(group, t < 5 ? 1 : 2);
		FFT2DNoiseFilter worker = new FFT2DNoiseFilter();
		worker.parameterTree().double_put("", 512.0);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		for (int t = 0; t < 5; t++)
		{
			float[] filtered = samples(ensemble.trace(t));
			assertArrayEquals(constant(128, 0), Arrays.copyOf(filtered, 128), 1e-4f, "trace " + t);
			assertArrayEquals(constant(32, 1 + t), Arrays.copyOfRange(filtered, 128, 160), "trace " + t);
		}
		// a group of four traces is left as it is
		for (int t = 5; t < 9; t++)
			assertArrayEquals(constant(160, 1 + t), samples(ensemble.trace(t)), "trace " + t);
	}
}
