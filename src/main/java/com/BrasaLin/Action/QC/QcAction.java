/*
 * Cleans first-break picks shot by shot in two passes over the trace table. The first pass drops
 * late picks and groups the remaining picked rows by shot number. The second fits each shot's
 * median slowness and blanks the picks too far from it. Blanked picks are written back in place,
 * the table section is saved, and PicksChanged is broadcast so displays reload; removed counts
 * both kinds of removal.
 */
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
import java.util.Collections;
import java.util.HashMap;

/**
 * Removes the first-break picks that stand out from their shot (sets them to
 * -9999, as in a new pick column). A shot's picks are compared with the
 * straight line through zero at the median slowness (pick time over absolute
 * offset) of its picks: a pick further than the value threshold (ms) from it
 * is removed. With detail on, a shot with fewer picks than the detail
 * threshold is left as it is. With extra on, a pick later than extraValue
 * (ms) is removed first. The thresholds are read from parameters.
 */
public class QcAction extends ProcessAction
{
	public static final String VALUE_THRESHOLD = "ValueThreshold";
	public static final String DETAIL_THRESHOLD = "DetailThreshold";
	public static final String DETAIL_ENABLED = "DetailEnabled";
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
		// Called by perform before each run, so removed reports only this run.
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
			// A missing column stops the run before any pick is touched.
			if (pickColumn < 0 || offsetColumn < 0 || shotColumn < 0)
			{
				errorMessage = "The trace table needs the columns " + DelayTimeModel.PICK_COLUMN + ", " + Tools_Ensemble.OFFSET + " and " + Tools_Ensemble.SHOT;
				failed = true;
				return false;
			}
			double valueThreshold = parameters.double_get(VALUE_THRESHOLD, 100.0);
			boolean detailEnabled = parameters.bool_get(DETAIL_ENABLED, false);
			double detailThreshold = parameters.double_get(DETAIL_THRESHOLD, 5.0);
			monitor.setMessage_Level1(title);

			// the picked rows of each shot
			HashMap<Integer, ArrayList<Long>> shots = new HashMap<Integer, ArrayList<Long>>();
			for (long row = 0; row < table.rowCount(); row++)
			{
				float pick = table.getFloat(row, pickColumn);
				// Rows that are already blank are neither counted nor grouped.
				if (pick == NO_PICK)
					continue;
				// Late picks are blanked here and left out of the groups, so they never pull the
				// median.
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
				monitor.setPercentDone(100.0 * done++ / shots.size());
				// detailThreshold is a double, so with 5.0 a shot of 4 picks is skipped and a shot
				// of 5 is checked.
				if (detailEnabled && rows.size() < detailThreshold)
					continue;
				ArrayList<Double> slownesses = new ArrayList<Double>();
				for (long row : rows)
				{
					double offset = Math.abs(table.getFloat(row, offsetColumn));
					// Zero-offset picks give no slowness and take no part in the median, but they
					// are still tested below.
					if (offset > 0.0)
						slownesses.add(table.getFloat(row, pickColumn) / offset);
				}
				if (slownesses.isEmpty())
					continue;
				Collections.sort(slownesses);
				int middle = slownesses.size() / 2;
				// Median of the sorted slownesses: for 0.10, 0.10, 0.12 it is the middle value,
				// 0.10; for an even count the two middle values are averaged.
				double slowness = slownesses.size() % 2 == 1 ? slownesses.get(middle) : 0.5 * (slownesses.get(middle - 1) + slownesses.get(middle));
				for (long row : rows)
				{
					double expected = slowness * Math.abs(table.getFloat(row, offsetColumn));
					// With slowness 0.10, a pick of 45 at offset 300 expects 30 and lies 15 away,
					// so it is kept under a threshold of 100. A zero-offset pick expects 0, so its
					// own time is its distance.
					if (Math.abs(table.getFloat(row, pickColumn) - expected) > valueThreshold)
					{
						table.putFloat(row, pickColumn, NO_PICK);
						removed++;
					}
				}
			}
			// Persists the blanked picks before the displays are told they changed.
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
}
