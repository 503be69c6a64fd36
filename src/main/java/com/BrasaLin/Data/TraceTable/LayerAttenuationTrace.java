/*
 * Trace-table scanner that computes a synthetic first-arrival time per trace from a three-layer
 * model. The scanner supplies each trace's offset, shot and receiver elevations and row, and two
 * DelayTimeSeries, one for each end of the ray, supply the delays.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSeries;

/**
 * The layered counterpart of AttenuationTraceColumn: writes to each trace the
 * first-arrival time (ms) at its offset over three flat layers, into the
 * trace-table column COLUMN (added when the table has none).
 *
 * Layer 0 lies between the stations and the elevation exponents[1], layer 1
 * between exponents[1] and exponents[2], layer 2 below; velocities[i] is the
 * velocity of layer i (m/s). The time is the earliest of the direct wave in
 * layer 0 and the head waves along the tops of layers 1 and 2, the latter
 * with the delay times of the shot and of the receiver (DelayTimeSeries).
 */
public class LayerAttenuationTrace extends TraceTableScanner
{
	/* the trace-table column of the times */
	public static final String COLUMN = "LayerTime";

	public double[] velocities = { 3000.0, 6000.0, 8000.0 };
	public double[] exponents = { 0.0, -100.0, -800.0 };

	protected DelayTimeSeries shotLayers = new DelayTimeSeries();
	protected DelayTimeSeries receiverLayers = new DelayTimeSeries();
	protected int outputColumn = -9999;

	public LayerAttenuationTrace()
	{
	}

	@Override
	public void process() throws Exception
	{
		try
		{
			// Done on the first trace only: velocities and the fixed thickness of layer 1 are
			// copied then (exponents -100 and -800 give 700), so changing them afterwards does not
			// reach the delays.
			if (outputColumn < 0)
			{
				outputColumn = traceTable.column_append(COLUMN, DataType.Float);
				for (DelayTimeSeries layers : new DelayTimeSeries[] { shotLayers, receiverLayers })
				{
					layers.lastLayer = 2;
					for (int i = 0; i < 3; i++)
						layers.velocities[i] = velocities[i];
					layers.thicknesses[1] = exponents[1] - exponents[2];
				}
			}
			// Only layer 0 varies per trace; e.g. a shot at elevation 50 gives a thickness of 150.
			shotLayers.thicknesses[0] = shotZ - exponents[1];
			receiverLayers.thicknesses[0] = receiverZ - exponents[1];

			// With the defaults, an offset of 1500 m gives a direct time of 500 ms, against a
			// layer-1 term of 250 ms plus both delays.
			double time = 1000.0 * offset / velocities[0];
			for (int layer = 1; layer <= 2; layer++)
				time = Math.min(time, 1000.0 * offset / velocities[layer] + shotLayers.delay(layer) + receiverLayers.delay(layer));
			traceTable.putFloat(rowIndex, outputColumn, (float) time);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Reported and rethrown, so the failure reaches the caller of process.
			throw e;
		}
	}

	@Override
	public void finish() throws Exception
	{
	}
}
