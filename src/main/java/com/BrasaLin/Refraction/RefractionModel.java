/*
 * At construction, builds a list of station points from the project's shot and receiver tables,
 * each carrying the difference between its first two elevation columns. It then answers thickness
 * and vertical travel time anywhere by inverse-distance weighting over that list. The list is a
 * snapshot: later edits to the tables are not seen until a new model is made.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

import java.util.ArrayList;

/**
 * The near-surface model of the open project, as the refraction windows
 * estimate times with it: the thickness of the surface layer at each shot and
 * receiver (the surface elevation less the first refractor's, the layer 0 and
 * layer 1 elevation columns of Pecos), spread over the map by inverse-distance
 * weighting. Stations without both elevations are left out.
 */
public class RefractionModel
{
	/* per station: x, y, thickness */
	protected ArrayList<double[]> stations = new ArrayList<double[]>();

	/* the model of the project's shot and receiver tables as they are now */
	public RefractionModel()
	{
		RefractionContext context = RefractionContext.getInstance();
		addStations(context.shotTable());
		addStations(context.receiverTable());
	}

	protected void addStations(Table_Abstract table)
	{
		try
		{
			String[] names = { Tools_Ensemble.X, Tools_Ensemble.Y, Pecos.getColNameElev(0), Pecos.getColNameElev(1) };
			for (String name : names)
			{
				// A table lacking any of the four columns adds no stations at all.
				if (!table.column_exists(name))
					return;
			}
			int x = table.column_indexOfColumn(names[0]);
			int y = table.column_indexOfColumn(names[1]);
			int surface = table.column_indexOfColumn(names[2]);
			int refractor = table.column_indexOfColumn(names[3]);
			for (int row = 0; row < table.row_count(); row++)
				stations.add(new double[] { table.getDouble(row, x), table.getDouble(row, y), table.getDouble(row, surface) - table.getDouble(row, refractor) });
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the surface layer's thickness at x, y: the mean of the stations' thicknesses weighted by one over the squared distance; a station at x, y gives its own; 0 without stations */
	public double getThickness(double x, double y)
	{
		double sum = 0.0;
		double weightSum = 0.0;
		for (double[] station : stations)
		{
			double dx = station[0] - x;
			double dy = station[1] - y;
			double distance2 = dx * dx + dy * dy;
			// Within a distance of 0.001 (squared 1e-6), the station's own thickness is returned,
			// which keeps the weight 1 / distance2 from growing without bound.
			if (distance2 < 1.0e-6)
				return station[2];
			// Example: a station 10 thick at distance 1 and one 20 thick at distance 2 weigh 1 and
			// 0.25, giving (10 + 5) / 1.25 = 12.
			sum += station[2] / distance2;
			weightSum += 1.0 / distance2;
		}
		return weightSum > 0.0 ? sum / weightSum : 0.0;
	}

	/* the time a wave of that velocity takes straight down through the surface layer at x, y: in ms when milliseconds, else in s */
	public double getTime(double x, double y, float velocity, boolean milliseconds)
	{
		// Example: 12 m at 600 m/s gives 0.02 s, or 20 ms.
		double time = getThickness(x, y) / velocity;
		return milliseconds ? 1000.0 * time : time;
	}
}
