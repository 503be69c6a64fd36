package com.BrasaLin.Ensemble.Worker.Attribute;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The spectral attribute fits a line to the amplitude spectrum of a 64 ms window (1 ms samples, Hann taper) in each of
 * its two bands, 35 to 80 Hz (the bins 2..5 of 15.625 Hz) and 5 to 25 Hz (the bins 0..2), and keeps the fitted amplitude
 * at the lower end of the first and at the upper end of the second.
 */
class SpectralAmplitudeAttributeTest
{
	@Test
	void fitsTheBandOfASineAtBinThree() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		float[] sine = new float[256];
		for (int i = 0; i < sine.length; i++)
			sine[i] = (float) Math.sin(2 * Math.PI * 46.875 * i / 1000.0);
		EnsembleTrace trace = trace(ensemble, 1, sine);
		SpectralAmplitudeAttribute worker = new SpectralAmplitudeAttribute();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);

		// inside the trace a window's spectrum is 0, 0, 64/8 at bins 0..2: the line through them rises to 20/3 at
		// bin 2. Both attributes are stored under the hidden name "", so the second (the 5 to 25 Hz band's) is the
		// one kept
		Field field = EnsembleTrace.class.getDeclaredField("supplementalData");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, FloatArrayWrapper> series = (Map<String, FloatArrayWrapper>) field.get(trace);
		assertEquals(1, series.size());
		float[] attribute = new float[256];
		series.get("").copyToArray(attribute);
		assertEquals(20.0 / 3, attribute[128], 1e-2);
		assertEquals(1.0f, series.get("").getSampleInterval());
	}
}
