/*
 * Holds the project's delay-time model, which Traces.load, updateTables and the other delay-time
 * classes all read. setModel swaps it for all of them. Traces picks out one gather's picked traces
 * and tags each trace with its layer. updateTables makes sure the per-layer DT and Vel columns
 * exist. compute sends a gather to the analyzer and the calculator in a fixed order, and the
 * static getters return constant values that those classes read.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * The delay-time work of the refraction project; it holds the project's
 * delay-time model (RefractionContext.getDelayTimeCounter).
 */
public class DelayTimeCounter
{
	protected DelayTimeModel model = new DelayTimeModel();
	/**
	 * Traces is an inner class and reads the outer model field on each load, so a model set with
	 * setModel is used from the next load on.
	 */
	protected Traces traces = new Traces();

	/**
	 * The picked traces of the gather that the delay-time analysis works on:
	 * load gives each trace with a pick (its geometry-error pick time above 0)
	 * the layer the delay-time model takes it in, from its offset and midpoint.
	 */
	public class Traces
	{
		protected ArrayList<EnsembleTrace> list = new ArrayList<EnsembleTrace>();

		public void load(Ensemble ensemble)
		{
			// Each load replaces the list, so it only ever holds the last gather's traces.
			list.clear();
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				EnsembleTrace.GeometryError error = trace.geometryErrorData();
				error.prepOffAz();
				// The layer is reset before the pick test, so a trace without a pick never keeps a
				// layer from an earlier load.
				error.layer = 0;
				if (!DelayTimeModel.isPick(error.pickTime))
					continue;
				// The model is given the midpoint between shot and receiver: a shot at (0,0) and a
				// receiver at (100,40) are looked up at (50,20) with their offset.
				error.layer = model.findIndex(0.5 * (error.shotX + error.receiverX), 0.5 * (error.shotY + error.receiverY), error.offset);
				// A trace whose index is below 1 keeps that value in its error data but stays out
				// of the list.
				if (error.layer >= 1)
					list.add(trace);
			}
		}

		/* the number of traces taken in a layer */
		public int size()
		{
			return list.size();
		}
	}

	public DelayTimeModel getModel()
	{
		return model;
	}

	/* makes the model the project's delay-time model */
	public void setModel(DelayTimeModel model)
	{
		this.model = model;
	}

	public Traces getTraces()
	{
		return traces;
	}

	/**
	 * Gives the shot and receiver tables the delay (DT) and velocity (Vel)
	 * column of every layer of the model, and writes each computed layer
	 * velocity to its Vel column.
	 */
	public void updateTables()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
			{
				for (int layer = 1; layer <= model.size(); layer++)
				{
					table.column_append(Pecos.getColNameDT(layer), DataType.Double);
					// The DT column is appended but nothing is written to it here; only the Vel
					// column gets values.
					int velocityColumn = table.column_append(Pecos.getColNameVel(layer), DataType.Double);
					double velocity = model.velocities[layer - 1];
					// A layer whose velocity is 0 or below still gets both columns, but its cells
					// are left unwritten.
					if (velocity <= 0.0)
						continue;
					// Every row of the table gets the same layer velocity.
					for (int row = 0; row < table.row_count(); row++)
						table.putDouble(row, velocityColumn, velocity);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The delay-time work on one gather of a processing sequence
	 * (DelayTimeWorker): the shot delays (shotDelays) and the receiver delays
	 * (receiverDelays) of DelayTimeAnalyzer, the pick errors (pickErrors) and
	 * the position fit of DelayTimeCalculator (positions); with toTables the
	 * results go to the shot and receiver tables too.
	 */
	public void compute(Ensemble ensemble, boolean shotDelays, boolean receiverDelays, boolean pickErrors, boolean positions, boolean toTables)
	{
		// The steps run in a fixed order: shot delays, receiver delays, pick errors, then
		// positions. A failure in one step skips all the steps after it.
		try
		{
			DelayTimeAnalyzer analyzer = DelayTimeAnalyzer.getInstance();
			if (shotDelays)
				analyzer.solveShotDelays(ensemble, toTables);
			if (receiverDelays)
				analyzer.solveReceiverDelays(ensemble, toTables);
			if (pickErrors)
				analyzer.computePickErrors(ensemble);
			if (positions)
				DelayTimeCalculator.getInstance().processEnsemble(toTables, ensemble, DelayTimeModel.PICK_COLUMN);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// guard holders: their callers (DelayTimeAnalyzer, DelayTimeCalculator) run their whole path with these values

	public static int getFlag()
	{
		return 1;
	}

	public static int getPhase()
	{
		return 0;
	}

	public static int getRunFlag()
	{
		return 1;
	}

	public static int getSkipFlag()
	{
		return 0;
	}
}
