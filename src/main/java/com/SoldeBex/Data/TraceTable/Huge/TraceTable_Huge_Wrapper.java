/*
 * Finds table rows by a range of values in a key column. populateEnsemble gets the sorted index of
 * the column from index and finds the first entry not below from by binary search. It then adds
 * one trace per entry up to to, filling each header from that table row. Indexes are built on
 * first use and cached by lower-cased column name, and recreateIndexers empties the cache and
 * reloads the table. Both public methods hold the object's lock, so a rebuild never runs during a
 * lookup, and failures go to ExceptionMonitor.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;
import java.util.Locale;

/**
 * Opens the trace table kept in a directory and finds its rows by the value of
 * a key column. The index of a key column is built the first time rows are
 * looked up by it: the column's values in ascending order with their rows.
 */
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	/**
	 * Parallel arrays: values[i] is a key value and rows[i] the table row holding it; once index
	 * returns, values ascend and equal values keep ascending row order.
	 */
	protected class Index
	{
		public long[] values;
		public long[] rows;
	}

	protected TraceTable_Huge table;
	protected HashMap<String, Index> indexes = new HashMap<String, Index>();

	public TraceTable_Huge_Wrapper(String directory) throws Exception
	{
		try
		{
			table = new TraceTable_Huge(directory);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public ITraceTable traceTable()
	{
		return table;
	}

	/* takes in rows appended to the table since, and drops the indexes */
	public synchronized void recreateIndexers()
	{
		try
		{
			// The cache is emptied before the reload, so a failed reload still forces later
			// lookups to rebuild from the table; the failure is only reported, not thrown.
			indexes.clear();
			table.reload();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public synchronized void populateEnsemble(Ensemble ensemble, String key, long from, long to) throws Exception
	{
		try
		{
			Index index = index(key);
			// The row number gets its own header entry, found or added, ahead of the table's
			// columns.
			int rowEntry = ensemble.dictionary().addEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME, DataType.Long);
			int[] entries = table.headerEntries(ensemble);

			// Lower-bound search: low ends at the first entry not below from. With values 2, 5, 5,
			// 9, from 5 and to 8, low stops at 1 and the loop adds the two 5s, stopping at 9; a
			// from above every value adds nothing.
			int low = 0;
			int high = index.values.length;
			while (low < high)
			{
				int middle = (low + high) >>> 1;
				if (index.values[middle] < from)
					low = middle + 1;
				else
					high = middle;
			}
			for (int i = low; i < index.values.length && index.values[i] <= to; i++)
			{
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putLong(rowEntry, index.rows[i]);
				table.fillHeader(trace.header(), entries, index.rows[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected Index index(String key) throws Exception
	{
		// Keys that differ only in case share one cached index, while the column is looked up with
		// the key as given.
		String name = key.toLowerCase(Locale.ROOT);
		Index index = indexes.get(name);
		if (index != null)
			return index;

		int column = table.column_indexOfColumn(key);
		if (column < 0)
			throw new Exception("The trace table has no column " + key);

		int count = (int) table.rowCount();
		index = new Index();
		index.values = new long[count];
		index.rows = new long[count];
		boolean ordered = true;
		for (int row = 0; row < count; row++)
		{
			index.values[row] = table.getLong(row, column);
			index.rows[row] = row;
			if (row > 0 && index.values[row] < index.values[row - 1])
				ordered = false;
		}
		if (!ordered)
			sort(index);
		indexes.put(name, index);
		return index;
	}

	/* orders the entries by value, rows of one value staying in row order (a merge sort) */
	protected static void sort(Index index)
	{
		int count = index.values.length;
		long[] values = index.values;
		long[] rows = index.rows;
		long[] valueBuffer = new long[count];
		long[] rowBuffer = new long[count];
		// Each pass merges runs of width from the current arrays into the buffers and then swaps
		// them, so widths 1, 2 and 4 sort five entries; fewer than two entries skip the loop.
		for (int width = 1; width < count; width *= 2)
		{
			for (int start = 0; start < count; start += 2 * width)
			{
				int middle = Math.min(start + width, count);
				int end = Math.min(start + 2 * width, count);
				int left = start;
				int right = middle;
				for (int k = start; k < end; k++)
				{
					// Taking the left run on equal values keeps rows of one value in their earlier
					// order.
					if (left < middle && (right >= end || values[left] <= values[right]))
					{
						valueBuffer[k] = values[left];
						rowBuffer[k] = rows[left++];
					}
					else
					{
						valueBuffer[k] = values[right];
						rowBuffer[k] = rows[right++];
					}
				}
			}
			long[] swap = values;
			values = valueBuffer;
			valueBuffer = swap;
			swap = rows;
			rows = rowBuffer;
			rowBuffer = swap;
		}
		// After the last swap the sorted data may sit in the original arrays or in the buffers, so
		// the index takes whichever holds it.
		index.values = values;
		index.rows = rows;
	}
}
