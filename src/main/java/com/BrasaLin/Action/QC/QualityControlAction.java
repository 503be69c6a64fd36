/*
 * Reports pick quality without changing any pick. One pass over the trace table counts the rows,
 * the picked rows, and the picked rows whose apparent velocity falls outside the context's minimum
 * and maximum velocity. The summary is shown on the monitor and appended with a timestamp to the
 * project history, which is then saved.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The picking menu's QC of the first-break picks: counts the traces of the
 * trace table, those with a pick, and the picks whose apparent velocity
 * (offset over pick time) lies outside the context's velocity range, as the
 * quick refine would remove them. The counts are shown and kept in the
 * project history; the picks are not changed.
 */
public class QualityControlAction extends ProcessAction
{
	/* the value of a trace without a pick */
	protected static final float NO_PICK = -9999.0F;

	/* the counts of the last run */
	public long traceCount;
	public long pickCount;
	public long suspectCount;

	public QualityControlAction()
	{
		enabled = true;
		title = "Pick QC";
		interactive = false;
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceTableWrapper().traceTable();
			int pickColumn = table.column_indexOfColumn(DelayTimeModel.PICK_COLUMN);
			int offsetColumn = table.column_indexOfColumn(Tools_Ensemble.OFFSET);
			if (pickColumn < 0 || offsetColumn < 0)
			{
				errorMessage = "The trace table has no " + (pickColumn < 0 ? DelayTimeModel.PICK_COLUMN : Tools_Ensemble.OFFSET) + " column";
				failed = true;
				return false;
			}
			double minVelocity = context.getMinVelocity();
			double maxVelocity = context.getMaxVelocity();
			monitor.setMessage_Level1(title);
			// The counts are set at the start of each run because this class has no reset of its
			// own.
			traceCount = table.rowCount();
			pickCount = 0;
			suspectCount = 0;
			for (long row = 0; row < traceCount; row++)
			{
				float pick = table.getFloat(row, pickColumn);
				if (pick != NO_PICK)
				{
					pickCount++;
					double offset = Math.abs(table.getFloat(row, offsetColumn));
					// Offset over pick time in milliseconds, scaled by 1000: an offset of 1500
					// over a 1000 ms pick gives 1500 per second.
					double velocity = pick > 0.0F ? 1000.0 * offset / pick : 0.0;
					// A pick at or below zero is suspect only when its offset is not zero. A
					// positive pick is suspect when its velocity lies outside the range; a
					// velocity equal to a bound counts as inside.
					if (pick <= 0.0F ? offset > 0.0 : velocity < minVelocity || velocity > maxVelocity)
						suspectCount++;
				}
				// Progress is sent every 50000 rows; an empty table never enters the loop, so
				// there is no division by zero.
				if (row % 50000L == 0L)
					monitor.setPercentDone(100.0 * row / traceCount);
			}
			String report = traceCount + " traces, " + pickCount + " picks, " + suspectCount + " outside " + minVelocity + " - " + maxVelocity;
			monitor.setMessage_Level2(report);
			History history = context.getHistory();
			history.addWithTime(title + ": " + report);
			history.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}
}
