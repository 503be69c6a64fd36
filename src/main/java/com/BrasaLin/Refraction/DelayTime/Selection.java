/*
 * Marks each trace of a gather as a bad pick or not, depending on whether its shot-receiver
 * midpoint falls inside the project region. Every call runs over all traces and clears each mark
 * first, so no mark from an earlier call survives a new selection.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

/**
 * The traces of a gather that the delay-time analysis takes: while the
 * project region (RefractionContext.getRegion) is drawn, only those whose
 * midpoint lies inside it; the others are marked as bad picks, which the
 * analysis skips. Without a region, or without shot and receiver positions
 * in the gather, every trace is taken.
 */
public class Selection
{
	protected static Selection instance = null;

	public static Selection getInstance()
	{
		if (instance == null)
			instance = new Selection();
		return instance;
	}

	public void select(Ensemble ensemble) throws Exception
	{
		PaintableRegion region = RefractionContext.getInstance().getRegion();
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// All four coordinate entries must exist; if any is missing, no trace is tested against
		// the region.
		boolean positions = dictionary.containsEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X) && dictionary.containsEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y)
			&& dictionary.containsEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X) && dictionary.containsEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			// The mark is cleared first, so a trace that an earlier region excluded is taken again
			// once the region changes or is removed.
			trace.badPick = false;
			if (!positions || !region.isDefined())
				continue;
			Column_Abstract header = trace.header();
			// The midpoint is halfway between shot and receiver, e.g. a shot at x 100 and a
			// receiver at x 300 give x 200.
			double x = 0.5 * (header.getDouble(dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X)) + header.getDouble(dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X)));
			double y = 0.5 * (header.getDouble(dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y)) + header.getDouble(dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y)));
			trace.badPick = !region.contains(x, y);
		}
	}
}
