/*
 * Trace-table scanner used in two passes over the same table: the first, started by the caller,
 * fills the SurveyGrid with column values, and apply runs the second itself by setting the
 * applying flag and scanning again. The filter test and the midpoints are the same in both passes,
 * so the traces read are the ones written.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.SurveyGrid;

/**
 * Maps one trace-table column over the survey and writes it back from the map.
 *
 * A scan adds each chosen trace's value of the column to the grid at the
 * trace's midpoint (each bin keeps the mean of its traces). The traces chosen
 * are those with a value above 0 in the filter column, or all traces when the
 * table has no column of that name. The caller may then change the grid's
 * values; apply scans the table again and writes to each chosen trace the value
 * of the bin that holds its midpoint. The velocity and frequency are kept as the
 * caller gives them (the caller makes the grid with the frequency as bin size).
 */
public class TraceTableScan extends TraceTableScanner
{
	protected String columnName;
	protected String filterName;
	public double velocity;
	public double frequency;
	protected SurveyGrid grid;

	protected int column = -9999;
	protected int filterColumn = -9999;
	protected boolean applying = false;

	public TraceTableScan(ITraceTable table, String columnName, String filterName, double velocity, double frequency, SurveyGrid grid)
	{
		try
		{
			// The table is kept so apply can scan it again without the caller passing it.
			this.traceTable = table;
			this.columnName = columnName;
			this.filterName = filterName;
			this.velocity = velocity;
			this.frequency = frequency;
			this.grid = grid;
			column = table.column_indexOfColumn(columnName);
			// Without a filter column filterColumn stays negative and every trace is chosen.
			if (table.column_exists(filterName))
				filterColumn = table.column_indexOfColumn(filterName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public SurveyGrid getGrid()
	{
		return grid;
	}

	/* writes the grid's values back to the chosen traces */
	public void apply()
	{
		try
		{
			applying = true;
			// Scanned with no monitor; the flag is reset in finally, so even after a failed apply
			// the next scan adds points again.
			scan(traceTable, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			applying = false;
		}
	}

	@Override
	public void process() throws Exception
	{
		try
		{
			// The negated test also drops NaN, zero and negative filter values.
			if (filterColumn >= 0 && !(traceTable.getFloat(rowIndex, filterColumn) > 0.0f))
				return;
			if (applying)
				traceTable.putFloat(rowIndex, column, grid.valueAt(midX, midY));
			else
				grid.addPoint(midX, midY, traceTable.getFloat(rowIndex, column), 1.0f);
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
