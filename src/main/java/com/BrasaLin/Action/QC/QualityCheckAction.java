/*
 * Builds velocity picks and a stack section for a seismic line, one line point at a time. Each
 * point's gather is read, reprocessed by worker when one is set, turned by config into a
 * velocity-by-time semblance table, picked into that point's grid layer, saved as a semblance data
 * trace, and stacked with the new picks into one trace of the shared section. After the loop the
 * grid, the section and its time axis are saved and listeners are told.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.Layer;
import com.BrasaLin.Stack.ProfileGrid;
import com.BrasaLin.Stack.StackConfig;

/**
 * The velocity analysis of a seismic line (VelocityAnalysisPane's run): for each
 * point of the line its gather is read, run through the processing sequence
 * (worker, when there is one) and its semblance worked out with the parameters
 * (config: trial velocities, times from minTime to maxTime sampleInterval ms
 * apart, window). At each time where the semblance of the best velocity within
 * the velocity limits peaks in time, that velocity is picked into the point's
 * layer of the line's profile grid; the gather, corrected for normal moveout
 * with the picks, is stacked into the point's trace of the line's stack section.
 * The semblance of each point is kept as a data file of the line (SEMBLANCE and
 * the point index: one trace per trial velocity, header TRACE VELOCITY), the
 * section as its trace file STACK; the section file takes the time axis. At the
 * end the windows are told (ProfileSemblanceRecomputed).
 */
public class QualityCheckAction extends ProcessAction
{
	public static final String SEMBLANCE = "semblance";
	public static final String STACK = "stack";
	public static final String VELOCITY = "Velocity";

	public SeismicLine seismicLine;
	public StackConfig config = new StackConfig();
	public EnsembleWorker_Sequence worker;

	public QualityCheckAction()
	{
		title = "Velocity analysis";
		runInBackground = true;
	}

	/* the number of times of the analysis */
	public int timeCount()
	{
		// Counts the sample times from minTime to maxTime inclusive: 0 to 1000 ms at 4 ms gives
		// floor(250)+1 = 251. The interval is held at 1e-3 or more so the division never uses
		// zero, and a maxTime below minTime gives 0.
		return Math.max(0, (int) Math.floor((config.maxTime - config.minTime) / Math.max(config.sampleInterval, 1e-3)) + 1);
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			int points = seismicLine.getPointCount();
			int times = timeCount();
			ProfileGrid grid = seismicLine.getGrid();
			Ensemble section = new Ensemble();
			for (int p = 0; p < points; p++)
			{
				// A cancel returns before the grid and section are saved; semblance files written
				// for earlier points stay written.
				if (cancelled)
					return false;
				if (monitor != null)
					monitor.setPercentDone(100.0 * p / points);
				Ensemble gather = new Ensemble();
				seismicLine.readTrace(p, gather);
				if (worker != null)
					gather = worker.work(gather);
				// The result is indexed [velocity][time], with one row per trial velocity of
				// config.
				float[][] semblance = config.semblance(gather, config.minTime, config.sampleInterval, times, config.window);
				Layer layer = grid.getLayer(p);
				// Old picks are cleared first, so a rerun replaces the layer's picks rather than
				// adding to them.
				layer.clear();
				pick(semblance, layer);
				seismicLine.writeDataTrace(SEMBLANCE + p, semblanceEnsemble(semblance), 0.0f, 0.0f, 0);
				// section.addTrace keeps trace order equal to point order, and the stack uses the
				// picks just made.
				stack(gather, layer, section.addTrace(), times);
			}
			grid.save();
			seismicLine.writeTrace(STACK, section, 0.0f, 0.0f, 0);
			// The last time is minTime + (times - 1) * sampleInterval, e.g. 0 + 250 * 4 = 1000 ms.
			seismicLine.getSectionFile().write(config.minTime, config.minTime + (times - 1) * config.sampleInterval, times);
			Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, this, seismicLine);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failed = true;
			errorMessage = e.toString();
		}
		return false;
	}

	/* picks the best velocity within the limits at each time where its semblance peaks in time */
	protected void pick(float[][] semblance, Layer layer)
	{
		// The time count comes from the first velocity row; an empty table gives no picks.
		int times = semblance.length > 0 ? semblance[0].length : 0;
		float[] best = new float[times];
		double[] velocity = new double[times];
		for (int t = 0; t < times; t++)
		{
			for (int v = 0; v < semblance.length; v++)
			{
				double trial = config.velocity(v);
				if (trial < config.lowerVelocity || trial > config.upperVelocity)
					continue;
				// best starts at 0, so only positive semblance within the velocity limits can win;
				// on a tie the lower velocity index is kept.
				if (semblance[v][t] > best[t])
				{
					best[t] = semblance[v][t];
					velocity[t] = trial;
				}
			}
		}
		for (int t = 0; t < times; t++)
		{
			if (best[t] <= 0.0f)
				continue;
			// A peak must rise strictly above the time before it and not fall below the time after
			// it. On a flat top such as 0.2, 0.5, 0.5, 0.3, only the first 0.5 is picked.
			if (t > 0 && best[t - 1] >= best[t])
				continue;
			if (t < times - 1 && best[t + 1] > best[t])
				continue;
			layer.addPick(config.minTime + t * config.sampleInterval, velocity[t]);
		}
	}

	/* the semblance as an ensemble: one trace per trial velocity */
	protected Ensemble semblanceEnsemble(float[][] semblance) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int velocityIndex = ensemble.dictionary().addEntry(com.SoldeBex.Ensemble.Tools_Ensemble.TRACE, VELOCITY, DataType.Double);
		for (int v = 0; v < semblance.length; v++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(velocityIndex, config.velocity(v));
			trace.data().insertArray(semblance[v], semblance[v].length);
			trace.data().setFirstSampleCoord((float) config.minTime);
			trace.data().setSampleInterval((float) config.sampleInterval);
		}
		return ensemble;
	}

	/* the gather stacked along the moveout curves of the layer's velocities (StackConfig.stack); 0 where the layer has none */
	protected void stack(Ensemble gather, Layer layer, EnsembleTrace target, int times) throws Exception
	{
		double[] velocities = new double[times];
		for (int t = 0; t < times; t++)
			velocities[t] = layer.velocityAt(config.minTime + t * config.sampleInterval);
		float[] sum = config.stack(gather, config.minTime, config.sampleInterval, velocities);
		target.data().insertArray(sum, times);
		target.data().setFirstSampleCoord((float) config.minTime);
		target.data().setSampleInterval((float) config.sampleInterval);
	}
}
