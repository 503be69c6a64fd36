/*
 * Trace-table scanner whose constructor resolves the source and target column names to indexes and
 * stores the fixed settings; the public fields are set by the caller before the scan. process then
 * transforms each qualifying trace's value in a fixed order.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Fills a trace-table column (the target) from another (the source), trace by
 * trace, for the traces that lie in every range added with addRange and, with
 * the layer limit on, in that layer of the delay-time model.
 *
 * The value written is the source value (times the reverse factor when
 * reversed) plus offset. With a step above 0 it is put on the nearest step of
 * the axis from startValue; when endValue lies above startValue, a value
 * outside them is not written. With append it is added to the target's value.
 * It is kept at or above the minimum.
 */
public class TraceTableProcessor extends TraceTableScanner
{
	public boolean append = false;
	/* added to each value; the trace's source-receiver offset stays super.offset */
	public float offset = 0.0f;
	public double startValue = 0.0;
	public double endValue = 0.0;
	public double stepValue = 0.0;

	protected int sourceColumn;
	protected int targetColumn;
	protected boolean layerLimit;
	protected int layer;
	protected boolean reverse;
	protected float reverseFactor;
	protected float minimum;

	public TraceTableProcessor(ITraceTable table, String sourceColumn, String targetColumn, boolean layerLimit, int layer, boolean reverse, float reverseFactor, float minimum)
	{
		try
		{
			// A failed lookup is only reported; the fields after it then keep their default
			// values.
			this.sourceColumn = table.column_indexOfColumn(sourceColumn);
			this.targetColumn = table.column_indexOfColumn(targetColumn);
			this.layerLimit = layerLimit;
			this.layer = layer;
			this.reverse = reverse;
			this.reverseFactor = reverseFactor;
			this.minimum = minimum;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void process() throws Exception
	{
		// Traces in another layer are skipped before the ranges are checked.
		if (layerLimit && delayIndex != layer)
			return;
		for (ColumnRange range : matchedRanges)
		{
			if (!range.inRange)
				return;
		}

		double value = traceTable.getFloat(rowIndex, sourceColumn);
		if (reverse)
			value *= reverseFactor;
		value += offset;
		if (stepValue > 0.0)
			value = startValue + Math.rint((value - startValue) / stepValue) * stepValue;
		// The range check sees the value before append, so the sum written may lie outside start
		// to end.
		if (endValue > startValue && (value < startValue || value > endValue))
			return;
		if (append)
			value += traceTable.getFloat(rowIndex, targetColumn);
		// The minimum applies after append, to the value actually written.
		value = Math.max(minimum, value);
		traceTable.putFloat(rowIndex, targetColumn, (float) value);
	}

	public void finish() throws Exception
	{
	}
}
