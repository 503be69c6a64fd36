package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The first-arrival time (ms) of each trace in a model of three layers, put
 * in the same column as AttenuationTraceColumn: each layer i has a velocity
 * and a vertical velocity gradient (its exponent); a layer with a gradient
 * above zero gives the time of the ray that dives through it (as
 * AttenuationTraceColumn), any other the straight ray at its velocity. The
 * time written is the earliest of the three.
 */
public class LayerAttenuationTrace extends AttenuationTraceColumn
{
	public double[] velocities = { 3000.0, 3000.0, 3000.0 };
	public double[] exponents = { 0.0, 0.0, 0.0 };

	@Override
	public void process() throws Exception
	{
		try
		{
			if (outputColumn < 0)
				outputColumn = traceTable.column_indexOfColumn(COLUMN_NAME);
			double time = Double.MAX_VALUE;
			for (int layer = 0; layer < 3; layer++)
				time = Math.min(time, layerTime(velocities[layer], exponents[layer]));
			traceTable.putFloat(rowIndex, outputColumn, (float) (1000.0 * time));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* the time (s) over the trace's offset in one layer */
	protected double layerTime(double layerVelocity, double gradient)
	{
		if (gradient <= 0.0)
			return offset / layerVelocity;
		double depthTerm = -layerVelocity / gradient;
		double radius = Math.sqrt(0.25 * offset * offset + depthTerm * depthTerm);
		double midpoint = offset / 2.0;
		return Math.log((radius + midpoint) / (radius + midpoint - offset)) / gradient;
	}
}
