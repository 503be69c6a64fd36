package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Filters or clips one trace-table column (a pick column), trace by trace; a
 * trace whose value is the null value is left alone.
 *
 * Simple mode clips: a value below lowerValue or above upperValue becomes the
 * null value. Otherwise the column is filtered on the traces that lie in every
 * range added with addFilter (a column of the shot or receiver table, or of
 * the trace table, between two values): without the option their values
 * become the null value; with it they are put on the nearest step of the axis
 * from firstValue (when thirdValue, the step, is above zero), and a value
 * outside firstValue..secondValue (when secondValue lies above firstValue)
 * becomes the null value.
 */
public class TraceTableFunction extends TraceTableScanner
{
	public float nullValue = -9999.0f;
	public int columnIndex = -1;
	public boolean simpleMode = false;
	public double lowerValue = 0.0;
	public double upperValue = 0.0;
	public double firstValue = 0.0;
	public double secondValue = 0.0;
	public double thirdValue = 0.0;
	public boolean optionSelected = false;

	/* the traces filtered lie with that column of the named table (shot, receiver or trace) between lower and upper */
	public void addFilter(String table, String column, double lower, double upper)
	{
		addRange(table, column, lower, upper);
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		scan(table, monitor);
	}

	@Override
	public void process() throws Exception
	{
		try
		{
			float value = traceTable.getFloat(rowIndex, columnIndex);
			if (value == nullValue)
				return;

			if (simpleMode)
			{
				if (value < lowerValue || value > upperValue)
					traceTable.putFloat(rowIndex, columnIndex, nullValue);
				return;
			}

			for (ColumnRange range : matchedRanges)
			{
				if (!range.inRange)
					return;
			}
			double result = nullValue;
			if (optionSelected)
			{
				result = value;
				if (thirdValue > 0.0)
					result = firstValue + Math.rint((result - firstValue) / thirdValue) * thirdValue;
				if (secondValue > firstValue && (result < firstValue || result > secondValue))
					result = nullValue;
			}
			traceTable.putFloat(rowIndex, columnIndex, (float) result);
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
