/*
 * Turns the Hybrid GLI solution into time corrections for each trace. apply reads a trace's
 * absolute offset, asks the engine for the track that takes it, and looks up that track's shot and
 * receiver delays by the trace's station numbers; a trace is covered only when both delays are
 * found. The engine is shared with the caller, not copied, so a solution it finds later is used on
 * the next call. An exception ends the pass and goes to ExceptionMonitor, and traces done before
 * it stay changed.
 */
package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Applies the Hybrid GLI solution (HybridGLIEngine) to the traces of an
 * ensemble (TimeShiftOptionsWorker). A trace is placed by its shot and
 * receiver station (SHOT and RECEIVER STATION entries, which
 * RefractionContext.finishEnsemble gives trace-table traces) and its offset;
 * its track is the refractor that takes its offset. Its model time is the
 * shot's and the receiver's delay time of that track plus the refractor
 * moveout, 1000 * offset / velocity (ms).
 */
public class HybridGliHandle
{
	/* the trace entry that takes the model time */
	public static final String MODEL_TIME = "HybridGliTime";

	protected HybridGLIEngine engine;

	public HybridGliHandle(HybridGLIEngine engine)
	{
		this.engine = engine;
	}

	/**
	 * For each trace: flagTraces marks it flagged when the solution does not
	 * cover it; applyDelays shifts it earlier by its shot and receiver delay
	 * times; removeMoveout shifts it earlier by the refractor moveout too;
	 * writeModelTime writes its model time to the MODEL_TIME trace entry (0
	 * when not covered).
	 */
	public void apply(Ensemble ensemble, boolean flagTraces, boolean applyDelays, boolean removeMoveout, boolean writeModelTime)
	{
		try {
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Negative when the ensemble has no offset entry; the offset is then -1 and the track
			// 0, so no trace is covered.
			int offsetEntry = HybridGLIEngine.offsetEntry(ensemble);
			// Without both station entries the ensemble is left untouched: nothing is flagged and
			// no model-time entry is added.
			if (!dictionary.containsEntry(Tools_Ensemble.SHOT, Tools_Ensemble.STATION) || !dictionary.containsEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.STATION))
				return;
			int shotEntry = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.STATION);
			int receiverEntry = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.STATION);
			int timeEntry = writeModelTime ? dictionary.addEntry(Tools_Ensemble.TRACE, MODEL_TIME, DataType.Double) : -1;

			for (int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				Column_Abstract header = trace.header();
				double offset = offsetEntry < 0 ? -1.0 : Math.abs(header.getDouble(offsetEntry));
				int track = offsetEntry < 0 ? 0 : engine.trackAt(offset);
				// Tracks count from 1 here, so track k is list element k - 1, and anything below 1
				// means no solution.
				HybridGLIEngine.Track solution = track < 1 ? null : engine.tracks().get(track - 1);
				Double shotDelay = solution == null ? null : solution.shotDelays.get(header.getInt(shotEntry));
				Double receiverDelay = solution == null ? null : solution.receiverDelays.get(header.getInt(receiverEntry));
				boolean covered = shotDelay != null && receiverDelay != null;

				if (flagTraces && !covered)
					trace.flagged = true;
				if (writeModelTime)
					header.putDouble(timeEntry, covered ? shotDelay + receiverDelay + 1000.0 * offset / solution.velocity : 0.0);
				// Uncovered traces are skipped only after the flag and the model time, so they
				// still get both.
				if (!covered)
					continue;
				double shift = 0.0;
				if (applyDelays)
					shift += shotDelay + receiverDelay;
				if (removeMoveout)
					shift += 1000.0 * offset / solution.velocity;
				if (shift != 0.0)
					trace.data().addShiftToFirstSampleCoord((float) -shift);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
