package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The delay-time model of the refraction project: its refractor layers and
 * the first-break picks of the trace table that it is computed from.
 *
 * Layer n (1 .. size()) takes the picks whose offset lies above the upper
 * offset of layer n - 1 (0 for layer 1) and up to its own; the layers reach
 * over the whole survey. A new model has one layer over all offsets. Its
 * velocities are set by DelayTimeController.compute.
 *
 * The picks are the trace table's PICK_COLUMN, in ms; a trace without a pick
 * holds 0 or less there (new pick columns are filled with -9999).
 *
 * A model file (load) is a parameter file with the number of layers under
 * LAYER_COUNT and, for layer n, its upper offset and velocity under
 * UPPER_OFFSET + n and VELOCITY + n.
 */
public class DelayTimeModel
{
	/* the trace-table column of the first-break picks */
	public static final String PICK_COLUMN = "FirstBreak";

	/* per layer: the largest offset it takes, and its velocity (0 until computed) */
	protected double[] upperOffsets = { Double.MAX_VALUE };
	protected double[] velocities = { 0.0 };

	/* true for a pick time, false for a trace without a pick */
	static boolean isPick(float time)
	{
		return time > 0.0f;
	}

	/* the keys of a model file */
	public static final String LAYER_COUNT = "LayerCount";
	public static final String UPPER_OFFSET = "UpperOffset";
	public static final String VELOCITY = "Velocity";

	/* the number of layers */
	public int size()
	{
		return upperOffsets.length;
	}

	/* the number of traces with a pick in the project's trace table */
	public int getPickCount()
	{
		try
		{
			ITraceTable_Wrapper wrapper = RefractionContext.getInstance().getTraceTableWrapper();
			if (wrapper == null)
				return 0;
			ITraceTable table = wrapper.traceTable();
			int column = table.column_indexOfColumn(PICK_COLUMN);
			if (column < 0)
				return 0;
			int count = 0;
			for (long row = 0; row < table.rowCount(); row++)
			{
				if (isPick(table.getFloat(row, column)))
					count++;
			}
			return count;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	/* the layer (1 .. size()) that takes a pick at that offset, with its midpoint at x, y; 0 when none does */
	public int findIndex(double x, double y, double offset)
	{
		for (int layer = 0; layer < upperOffsets.length; layer++)
		{
			if (offset <= upperOffsets[layer])
				return layer + 1;
		}
		return 0;
	}

	/* takes the layers of the model file; a file without layers leaves the model without layers */
	public void load(String path) throws Exception
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.read(path);
			int count = tree.int_get(LAYER_COUNT, 0);
			double[] offsets = new double[Math.max(count, 0)];
			double[] layerVelocities = new double[offsets.length];
			for (int layer = 1; layer <= offsets.length; layer++)
			{
				offsets[layer - 1] = tree.double_get(UPPER_OFFSET + layer, Double.MAX_VALUE);
				layerVelocities[layer - 1] = tree.double_get(VELOCITY + layer, 0.0);
			}
			upperOffsets = offsets;
			velocities = layerVelocities;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* swaps the velocities of two layers (1 .. size()); each layer keeps its offset range */
	public void swap(int first, int second)
	{
		double velocity = velocities[first - 1];
		velocities[first - 1] = velocities[second - 1];
		velocities[second - 1] = velocity;
	}
}
