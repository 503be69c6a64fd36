/*
 * Reads the positions of the shot and receiver tables once, at construction, into two maps keyed
 * by station number. Later table changes are not seen, so callers build a new one per run.
 * GliAnalysis, GliSession and HybridGLIEngine place stations on the map with it.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.HashMap;

/**
 * The map positions of the project's stations, read from the shot and
 * receiver tables when it is made: a table's first column is the station
 * number, its X and Y columns (Tools_Ensemble.X, Y) the position. The GLI
 * and Hybrid GLI work places traces and stations with it.
 */
public class StationPositions
{
	protected HashMap<Integer, double[]> shots = new HashMap<Integer, double[]>();
	protected HashMap<Integer, double[]> receivers = new HashMap<Integer, double[]>();

	public StationPositions(RefractionContext context) throws Exception
	{
		read(context.shotTable(), shots);
		read(context.receiverTable(), receivers);
	}

	protected static void read(Table_Abstract table, HashMap<Integer, double[]> positions) throws Exception
	{
		// A table without X or Y gives no positions, so every lookup in it is null and callers
		// skip those stations or give them 0.
		if (table.column_count() < 1 || !table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
			return;
		int x = table.column_indexOfColumn(Tools_Ensemble.X);
		int y = table.column_indexOfColumn(Tools_Ensemble.Y);
		for (int row = 0; row < table.row_count(); row++)
			positions.put(table.getInt(row, 0), new double[] { table.getDouble(row, x), table.getDouble(row, y) });
	}

	/* the position (x, y) of the shot station; null for a station the shot table lacks */
	public double[] shot(int station)
	{
		return shots.get(station);
	}

	public double[] receiver(int station)
	{
		return receivers.get(station);
	}

	/* the shot stations and their positions */
	public HashMap<Integer, double[]> shots()
	{
		// The map itself; callers iterate it directly.
		return shots;
	}

	public HashMap<Integer, double[]> receivers()
	{
		return receivers;
	}
}
