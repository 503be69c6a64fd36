/*
 * Keeps one shared instance that writes delay-time pick results into the project's shot and
 * receiver tables held by RefractionContext. It either moves a station to new coordinates or
 * averages an ensemble's per-layer delay headers into the station's row. Each public method picks
 * the shot or receiver table and its station-to-row map and hands both to one helper. The helper
 * marks the project dirty once its writes finish.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

/**
 * What the delay-time picking shares over the open project: the branch
 * option, and the changes a delay-time pick makes to the project's shot and
 * receiver tables (a station moved to the position found, the delays of a
 * station's ensemble written to the station).
 */
public class RefractionGlobalInfo
{
	/* the per-layer columns, layer 0 being the surface layer, as Ensemble keeps them */
	protected static final int LAYER_COUNT = 10;

	protected static RefractionGlobalInfo instance = null;

	/* the branch option of the delay-time pick windows */
	public boolean updateBranchOption = false;

	protected RefractionGlobalInfo()
	{
	}

	/**
	 * Synchronized lazy creation, so every caller shares the one instance.
	 */
	public static synchronized RefractionGlobalInfo singleton()
	{
		if (instance == null)
			instance = new RefractionGlobalInfo();
		return instance;
	}

	/* the project's trace table with its indexes */
	public ITraceTable_Wrapper project()
	{
		return RefractionContext.getInstance().getTraceTableWrapper();
	}

	/* puts the shot station at that position */
	public void moveShot(int shot, double x, double y)
	{
		RefractionContext context = RefractionContext.getInstance();
		moveStation(context.shotTable(), context.shotIndexMap(), shot, x, y);
	}

	/* puts the receiver station at that position */
	public void moveReceiver(int receiver, double x, double y)
	{
		RefractionContext context = RefractionContext.getInstance();
		moveStation(context.receiverTable(), context.receiverIndexMap(), receiver, x, y);
	}

	protected void moveStation(Table_Abstract table, HashMap_Integer rows, int station, double x, double y)
	{
		try
		{
			// The station number is turned into a table row through the index map; an exception at
			// any step is reported to ExceptionMonitor and skips setDirty.
			int row = rows.get(station);
			table.putDouble(row, table.column_indexOfColumn(Tools_Ensemble.X), x);
			table.putDouble(row, table.column_indexOfColumn(Tools_Ensemble.Y), y);
			RefractionContext.getInstance().setDirty(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* writes the shot delays of the shot's ensemble, per layer, to the shot table */
	public void assignShotDelays(Ensemble ensemble, int shot)
	{
		RefractionContext context = RefractionContext.getInstance();
		assignDelays(ensemble, Tools_Ensemble.SHOT, context.shotTable(), context.shotIndexMap(), shot);
	}

	/* writes the receiver delays of the receiver's ensemble, per layer, to the receiver table */
	public void assignReceiverDelays(Ensemble ensemble, int receiver)
	{
		RefractionContext context = RefractionContext.getInstance();
		assignDelays(ensemble, Tools_Ensemble.RECEIVER, context.receiverTable(), context.receiverIndexMap(), receiver);
	}

	/**
	 * For each layer whose delay (Pecos column name) is both a header entry of
	 * the group and a column of the table, the station's row takes the mean
	 * of the ensemble's traces' values.
	 */
	protected void assignDelays(Ensemble ensemble, String group, Table_Abstract table, HashMap_Integer rows, int station)
	{
		try
		{
			// An empty ensemble changes nothing, not even the dirty flag, and the mean below never
			// divides by zero.
			if (ensemble.traceCount() < 1)
				return;
			int row = rows.get(station);
			// Layers 0 to 9 are tried, and a layer missing from the headers or from the table is
			// skipped rather than treated as an error.
			for (int layer = 0; layer < LAYER_COUNT; layer++)
			{
				String name = Pecos.getColNameDT(layer);
				if (!ensemble.dictionary().containsEntry(group, name) || !table.column_exists(name))
					continue;
				int entry = ensemble.dictionary().getEntryIndex(group, name);
				double sum = 0.0;
				// Example: three traces with delays 4, 5 and 9 for a layer put 6 in the station's
				// row.
				for (int t = 0; t < ensemble.traceCount(); t++)
					sum += ensemble.trace(t).header().getDouble(entry);
				table.putDouble(row, table.column_indexOfColumn(name), sum / ensemble.traceCount());
			}
			// Set even when no layer matched and nothing was written.
			RefractionContext.getInstance().setDirty(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
