/*
 * Trace-table scanner that asks a RefractionDataset for a modelled time per trace and stores it as
 * a float in a column chosen by name.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionDataset;

/**
 * Writes the refraction model's first-arrival times into a trace-table column:
 * each trace up to the largest offset gets the time (ms) at its offset by the
 * model of the place nearest its midpoint (RefractionDataset.timeAt). Traces
 * beyond it, and all traces while no place has a model, keep their values.
 */
public class TraceTableBuilder extends TraceTableScanner
{
	protected String columnName;
	protected float maxOffset;
	protected RefractionDataset dataset;
	protected int column = -9999;

	public TraceTableBuilder(String columnName, float maxOffset, RefractionDataset dataset)
	{
		this.columnName = columnName;
		this.maxOffset = maxOffset;
		this.dataset = dataset;
	}

	@Override
	public void process() throws Exception
	{
		try
		{
			// The index is looked up by name on the first trace and kept for the rest of the scan.
			if (column < 0)
				column = traceTable.column_indexOfColumn(columnName);
			// An offset equal to maxOffset is still written; only larger ones are skipped.
			if (offset > maxOffset)
				return;
			double time = dataset.timeAt(midX, midY, offset);
			// A NaN time leaves the cell untouched.
			if (Double.isNaN(time))
				return;
			traceTable.putFloat(rowIndex, column, (float) time);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void finish() throws Exception
	{
	}
}
