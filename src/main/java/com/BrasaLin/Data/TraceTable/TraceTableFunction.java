/*
 * Trace-table scanner that clears the float values of one column, chosen by index, deciding per
 * trace from the scanner's matched ranges and the mode fields.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Clears values of one trace-table column (sets them to nullValue) for the
 * traces that lie in every range added with addRange.
 *
 * In simple mode a value is cleared when it lies outside lowerValue to
 * upperValue. Otherwise every value of those traces is cleared; with the
 * option selected, only those from firstValue to secondValue (thirdValue, the
 * step of that axis, is not used). Values that are already nullValue are left.
 */
public class TraceTableFunction extends TraceTableScanner
{
	public float nullValue = -9999.0f;
	public int columnIndex = -9999;
	public boolean simpleMode = false;
	public double lowerValue = 0.0;
	public double upperValue = 0.0;
	public double firstValue = 0.0;
	public double secondValue = 0.0;
	public double thirdValue = 0.0;
	public boolean optionSelected = false;

	public TraceTableFunction()
	{
	}

	@Override
	public void process() throws Exception
	{
		try
		{
			// One range not matched skips the trace; with no ranges every trace qualifies.
			for (ColumnRange range : matchedRanges)
			{
				if (!range.inRange)
					return;
			}
			float value = traceTable.getFloat(rowIndex, columnIndex);
			// The comparison is exact, so only values stored as exactly nullValue are left.
			if (value == nullValue)
				return;
			boolean clear;
			// E.g. with lower 100 and upper 500, the values 50 and 600 are cleared and 300 is
			// kept; the bounds themselves are kept.
			if (simpleMode)
				clear = value < lowerValue || value > upperValue;
			else
				clear = !optionSelected || (value >= firstValue && value <= secondValue);
			if (clear)
				traceTable.putFloat(rowIndex, columnIndex, nullValue);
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
