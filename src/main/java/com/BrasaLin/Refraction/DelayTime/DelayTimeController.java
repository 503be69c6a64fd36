/*
 * The trace table is scanned once, and PickScanner collects every pick that has a layer. compute
 * then hands the whole list to computeLayer once per layer of the model. computeLayer fits the
 * layer's velocity by least squares, stores it in the model, and adds up half-residuals per shot
 * row and receiver row. writeDelays then turns those sums into means in the station tables. Any
 * failure stops the layers not yet done.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * Computes the delay times of the refraction project from the first-break
 * picks of its trace table, layer by layer of the delay-time model (the
 * time-term method): a line fitted to the layer's pick times over their
 * offsets gives the layer's velocity (its slope); what is left of a pick's
 * time is the sum of its shot's and its receiver's delay time, and each
 * station takes the mean of half of those sums over its picks. The results go
 * to the shot and receiver tables, in the layer's DT (ms) and Vel columns.
 */
public class DelayTimeController
{
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	protected static DelayTimeController instance = null;

	/* a pick of one layer: the rows of its shot and receiver, its offset and time */
	protected static class Pick
	{
		int layer;
		int shotRow;
		int receiverRow;
		double offset;
		double time;
	}

	/* collects the picks of the trace table, with the layer the model gives each */
	protected static class PickScanner extends TraceTableScanner
	{
		protected int pickColumn;
		protected ArrayList<Pick> picks = new ArrayList<Pick>();

		public void process() throws Exception
		{
			float time = traceTable.getFloat(rowIndex, pickColumn);
			// Picks the model places in no layer (index below 1) are dropped, as are times isPick
			// rejects.
			if (!DelayTimeModel.isPick(time) || delayIndex < 1)
				return;
			Pick pick = new Pick();
			pick.layer = delayIndex;
			pick.shotRow = shotRow;
			pick.receiverRow = receiverRow;
			pick.offset = offset;
			pick.time = time;
			picks.add(pick);
		}

		public void finish() throws Exception
		{
		}
	}

	public static DelayTimeController getInstance()
	{
		if (instance == null)
			instance = new DelayTimeController();
		return instance;
	}

	public void compute()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			DelayTimeModel model = RefractionContext.getDelayTimeCounter().getModel();
			ITraceTable table = context.getTraceTableWrapper().traceTable();

			PickScanner scanner = new PickScanner();
			scanner.pickColumn = table.column_indexOfColumn(DelayTimeModel.PICK_COLUMN);
			scanner.scan(table, null);

			// Layers are numbered from 1 to model.size(), and each layer filters the same shared
			// list of picks.
			for (int layer = 1; layer <= model.size(); layer++)
				computeLayer(context, model, layer, scanner.picks);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void computeLayer(RefractionContext context, DelayTimeModel model, int layer, ArrayList<Pick> allPicks) throws Exception
	{
		ArrayList<Pick> picks = new ArrayList<Pick>();
		double sumX = 0, sumT = 0, sumXX = 0, sumXT = 0;
		for (Pick pick : allPicks)
		{
			if (pick.layer != layer)
				continue;
			picks.add(pick);
			sumX += pick.offset;
			sumT += pick.time;
			sumXX += pick.offset * pick.offset;
			sumXT += pick.offset * pick.time;
		}
		int n = picks.size();
		// The denominator is zero when all offsets are equal or when there is a single pick; the
		// layer is then skipped, and the model and tables keep their values.
		double denominator = n * sumXX - sumX * sumX;
		if (n < 2 || denominator <= 0)
			return;
		// Least-squares slope of time over offset. For picks (offset 100, time 50) and (200, 90):
		// n=2, sumX=300, sumT=140, sumXX=50000, sumXT=23000, so the denominator is 10000,
		// slowness=(46000-42000)/10000=0.4 and velocity=1000/0.4=2500.
		double slowness = (n * sumXT - sumX * sumT) / denominator;
		if (slowness <= 0)
			return;
		double velocity = 1000.0 / slowness;
		// The model's velocity array starts at 0, while layers start at 1.
		model.velocities[layer - 1] = velocity;

		Table_Abstract shots = context.shotTable();
		Table_Abstract receivers = context.receiverTable();
		double[] shotSums = new double[shots.row_count()];
		int[] shotCounts = new int[shots.row_count()];
		double[] receiverSums = new double[receivers.row_count()];
		int[] receiverCounts = new int[receivers.row_count()];
		for (Pick pick : picks)
		{
			// Only the slope term is removed and no intercept is fitted, so each pick's leftover
			// time is split equally between its shot and its receiver. In the example above,
			// (50-0.4*100)/2 gives 5.
			double half = 0.5 * (pick.time - slowness * pick.offset);
			// The shot and receiver rows index arrays sized to the current tables; a row past the
			// end throws, and compute stops the remaining layers.
			shotSums[pick.shotRow] += half;
			shotCounts[pick.shotRow]++;
			receiverSums[pick.receiverRow] += half;
			receiverCounts[pick.receiverRow]++;
		}
		writeDelays(shots, layer, velocity, shotSums, shotCounts);
		writeDelays(receivers, layer, velocity, receiverSums, receiverCounts);
	}

	/* writes each station's mean delay and the layer velocity, for the stations with picks */
	protected void writeDelays(Table_Abstract table, int layer, double velocity, double[] sums, int[] counts) throws Exception
	{
		// Writes go to the column indexes that column_append returns.
		int delayColumn = table.column_append(Pecos.getColNameDT(layer), DataType.Double);
		int velocityColumn = table.column_append(Pecos.getColNameVel(layer), DataType.Double);
		for (int row = 0; row < sums.length; row++)
		{
			// Stations with no pick in this layer are skipped and keep the values already in their
			// cells.
			if (counts[row] < 1)
				continue;
			// The mean of the half-residuals: a station with sums of 5 and 7 over two picks gets
			// 6.
			table.putDouble(row, delayColumn, sums[row] / counts[row]);
			table.putDouble(row, velocityColumn, velocity);
		}
	}
}
