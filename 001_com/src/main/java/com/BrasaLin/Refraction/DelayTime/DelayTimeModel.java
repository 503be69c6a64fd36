package com.BrasaLin.Refraction.DelayTime;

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
}
