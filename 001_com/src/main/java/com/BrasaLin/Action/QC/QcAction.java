package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Removes the first-break picks that stand out from their shot (sets them to
 * -9999, as in a new pick column). Within a shot the picked traces are ordered
 * by absolute offset; a pick that differs by more than the value threshold
 * (ms) from the median of its neighbours' picks is removed. The neighbours are
 * the traces on each side of it, as many as the detail threshold when detail
 * is on, else DEFAULT_NEIGHBOURS. With extra on, a pick later than extraValue
 * (ms) is removed as well. The thresholds are read from parameters.
 */
public class QcAction extends ProcessAction
{
	public static final String VALUE_THRESHOLD = "ValueThreshold";
	public static final String DETAIL_THRESHOLD = "DetailThreshold";
	public static final String DETAIL_ENABLED = "DetailEnabled";
	protected static final int DEFAULT_NEIGHBOURS = 5;
	protected static final float NO_PICK = -9999.0F;

	public boolean extraEnabled = false;
	public double extraValue = 150.0;

	/* the number of picks the last run removed */
	public int removed;

	public QcAction()
	{
		enabled = true;
		title = "Pick QC parameters";
		interactive = false;
		bufferSize = 512;
		refreshDisplay = true;
	}

	@Override
	protected void reset()
	{
		removed = 0;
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
			int shotColumn = table.column_indexOfColumn(Tools_Ensemble.SHOT);
			if (pickColumn < 0 || offsetColumn < 0 || shotColumn < 0)
			{
				errorMessage = "The trace table needs the columns " + DelayTimeModel.PICK_COLUMN + ", " + Tools_Ensemble.OFFSET + " and " + Tools_Ensemble.SHOT;
				failed = true;
				return false;
			}
			double valueThreshold = parameters.double_get(VALUE_THRESHOLD, 100.0);
			int neighbours = parameters.bool_get(DETAIL_ENABLED, false) ? (int) Math.round(parameters.double_get(DETAIL_THRESHOLD, DEFAULT_NEIGHBOURS)) : DEFAULT_NEIGHBOURS;
			monitor.setMessage_Level1(title);

			// the picked rows of each shot
			HashMap<Integer, ArrayList<Long>> shots = new HashMap<Integer, ArrayList<Long>>();
			for (long row = 0; row < table.rowCount(); row++)
			{
				float pick = table.getFloat(row, pickColumn);
				if (pick == NO_PICK)
					continue;
				if (extraEnabled && pick > extraValue)
				{
					table.putFloat(row, pickColumn, NO_PICK);
					removed++;
					continue;
				}
				shots.computeIfAbsent(table.getInt(row, shotColumn), k -> new ArrayList<Long>()).add(row);
			}

			int done = 0;
			for (ArrayList<Long> rows : shots.values())
			{
				rows.sort((a, b) -> Double.compare(absoluteOffset(table, a, offsetColumn), absoluteOffset(table, b, offsetColumn)));
				float[] picks = new float[rows.size()];
				for (int i = 0; i < picks.length; i++)
					picks[i] = table.getFloat(rows.get(i), pickColumn);
				for (int i = 0; i < picks.length; i++)
				{
					float[] around = neighbourPicks(picks, i, neighbours);
					if (around.length == 0)
						continue;
					Arrays.sort(around);
					double median = around.length % 2 == 1 ? around[around.length / 2] : 0.5 * (around[around.length / 2 - 1] + around[around.length / 2]);
					if (Math.abs(picks[i] - median) > valueThreshold)
					{
						table.putFloat(rows.get(i), pickColumn, NO_PICK);
						removed++;
					}
				}
				monitor.setPercentDone(100.0 * ++done / shots.size());
			}
			table.saveCurrentSection();
			monitor.setMessage_Level2(removed + " picks removed");
			Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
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

	protected static double absoluteOffset(ITraceTable table, long row, int offsetColumn)
	{
		try
		{
			return Math.abs(table.getFloat(row, offsetColumn));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0;
		}
	}

	/* the picks of up to count traces on each side of trace i */
	protected static float[] neighbourPicks(float[] picks, int i, int count)
	{
		int from = Math.max(0, i - count);
		int to = Math.min(picks.length - 1, i + count);
		float[] around = new float[to - from];
		int n = 0;
		for (int j = from; j <= to; j++)
		{
			if (j != i)
				around[n++] = picks[j];
		}
		return around;
	}
}
