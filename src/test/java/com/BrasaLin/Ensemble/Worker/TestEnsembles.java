/*
 * Static helpers, pulled in by the worker tests through static import, that build traces in an
 * Ensemble and read them back. trace adds a trace with given samples and a given sample interval,
 * starting at time 0. geometry and hidden write header values and add the dictionary entries they
 * use. samples and constant produce float arrays to compare against.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/** Small ensembles that the worker tests make, and their samples. */
public class TestEnsembles
{
	/* adds a trace with these samples, dt ms apart from time 0 */
	public static EnsembleTrace trace(Ensemble ensemble, float dt, float... samples)
	{
		EnsembleTrace trace = ensemble.addTrace();
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(dt);
		// Starting at 0 lets the time shift tests read a worker's shift directly from
		// getFirstSampleCoord_WithShifts.
		trace.data().setFirstSampleCoord(0);
		return trace;
	}

	/* n samples of the same value */
	public static float[] constant(int n, float value)
	{
		float[] samples = new float[n];
		java.util.Arrays.fill(samples, value);
		return samples;
	}

	public static float[] samples(EnsembleTrace trace)
	{
		// The array is sized from the trace's current length, so it reflects any change in length
		// that a worker made.
		float[] samples = new float[trace.data().length()];
		trace.data().copyToArray(samples);
		return samples;
	}

	/* sets the trace's shot and receiver stations and positions (Tools_Ensemble's entries) */
	public static void geometry(Ensemble ensemble, EnsembleTrace trace, int shot, double shotX, double shotY, int receiver, double receiverX, double receiverY) throws Exception
	{
		trace.header().putInt(ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.STATION, DataType.Int), shot);
		trace.header().putDouble(ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double), shotX);
		trace.header().putDouble(ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double), shotY);
		trace.header().putInt(ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.STATION, DataType.Int), receiver);
		trace.header().putDouble(ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double), receiverX);
		trace.header().putDouble(ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double), receiverY);
	}

	/* the entry ("", "") that every hidden header name of a worker means, set on the trace */
	public static void hidden(Ensemble ensemble, EnsembleTrace trace, double value) throws Exception
	{
		// All traces of an ensemble share this one entry, so a test can set its value per trace
		// but cannot give two hidden names different values.
		trace.header().putDouble(ensemble.dictionary().addEntry("", "", DataType.Double), value);
	}
}
