/*
 * Builds the fixed gather the picker tests use and exposes the formulas that place its arrivals,
 * so tests compute their expected picks rather than store them. create puts the shot at the origin
 * and the receivers along X. It fills each trace with noise from a Random seeded with 7, adds one
 * wavelet through add, and sets a 2 ms interval starting at 0. values reads any header entry back
 * as floats.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.Random;

/**
 * A shot gather made for the picker tests: ten traces at offsets 100 .. 1000 m, 2 ms samples from 0 to 798 ms. The
 * first break of each trace arrives at 40 ms plus its offset over 2000 m/s: a 25 Hz sine that starts at the
 * arrival and dies away over 40 ms, on weak noise.
 */
public class SyntheticShot
{
	public static final int TRACES = 10;
	public static final int SAMPLES = 400;
	public static final float INTERVAL = 2.0f;
	public static final double FREQUENCY = 25.0;
	public static final double DECAY = 40.0;

	/* after the arrival: the first peak and the first trough of the wavelet (ms) */
	public static final double PEAK = Math.atan(2 * Math.PI * FREQUENCY / 1000 * DECAY) / (2 * Math.PI * FREQUENCY / 1000);
	/**
	 * A trough follows a peak by half a period, 500 / 25 = 20 ms, so it comes about 29 ms after
	 * the arrival.
	 */
	public static final double TROUGH = PEAK + 500.0 / FREQUENCY;

	public static double offset(int trace)
	{
		// Trace 0 sits at 100 m and trace 9 at 1000 m.
		return 100.0 * (trace + 1);
	}

	public static double arrival(int trace)
	{
		// A 40 ms delay plus the offset over 2000 m/s, in ms; trace 9 arrives at 40 + 500 = 540
		// ms.
		return 40.0 + 1000.0 * offset(trace) / 2000.0;
	}

	public static Ensemble create() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int shotX = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
		int shotY = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double);
		int receiverX = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
		int receiverY = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double);
		// With a fixed seed the noise, and so the picks, are the same on every run; the noise
		// stays within ±0.02, against a first wavelet peak of about 0.79.
		Random noise = new Random(7);
		for (int t = 0; t < TRACES; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(shotX, 0.0);
			trace.header().putDouble(shotY, 0.0);
			// The offset equals receiver X because the shot sits at the origin and every Y is 0.
			trace.header().putDouble(receiverX, offset(t));
			trace.header().putDouble(receiverY, 0.0);
			float[] samples = new float[SAMPLES];
			for (int i = 0; i < SAMPLES; i++)
			{
				samples[i] = 0.02f * (2 * noise.nextFloat() - 1);
				add(samples, i, arrival(t), 1.0);
			}
			trace.data().insertArray(samples, SAMPLES);
			trace.data().setSampleInterval(INTERVAL);
			trace.data().setFirstSampleCoord(0.0f);
		}
		return ensemble;
	}

	/* adds to sample i the wavelet arriving at time (ms), scaled */
	public static void add(float[] samples, int i, double time, double scale)
	{
		// Time since the arrival in ms; samples before it are left untouched, so each trace is
		// noise alone until its arrival.
		double s = i * INTERVAL - time;
		if (s >= 0)
			samples[i] += (float) (scale * Math.sin(2 * Math.PI * FREQUENCY / 1000 * s) * Math.exp(-s / DECAY));
	}

	/* the values of the header entry, trace by trace */
	public static float[] values(Ensemble ensemble, String group, String name) throws Exception
	{
		// The entry is looked up by group and name, then read as a float from every trace in
		// order.
		int entry = ensemble.dictionary().getEntryIndex(group, name);
		float[] values = new float[ensemble.traceCount()];
		for (int t = 0; t < values.length; t++)
			values[t] = ensemble.trace(t).header().getFloat(entry);
		return values;
	}
}
