/*
 * Maps the uphole-time options to and from places in a choice list, and copies per-layer
 * velocities and delays from the shot and receiver tables into the trace headers of a gather.
 * prepare first has the gather make its delay-time entries. It then runs fill once for the shot
 * side and once for the receiver side. Each run matches a trace's station entry against the
 * context's station-to-row map and writes into the entry indices the gather supplies.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * How the delay times take the uphole times: the options of the delay-time
 * dialogs, in the order of their choice lists.
 *
 * Its one instance readies a gather for the delay-time analysis (prepare).
 */
public class DelayTimeMethod
{
	protected static DelayTimeMethod instance = null;

	public enum Option
	{
		SoftwareDeterminesBest("Software determines best"),
		JustUseUpholeTime("Just use uphole time"),
		None("None");

		/* the text of the option in the choice lists */
		public final String Description;

		Option(String description)
		{
			Description = description;
		}
	}

	/* the option at that place of the choice list; the first one for a place outside it */
	public static Option fromIndex(int index)
	{
		Option[] options = Option.values();
		// With three options, an index of -1 or 3 falls back to SoftwareDeterminesBest, so a stale
		// or unset list place never throws.
		if (index < 0 || index >= options.length)
			return options[0];
		return options[index];
	}

	/* the option's place in the choice list */
	public static int toIndex(Option option)
	{
		// The place is the declaration order, so reordering the enum changes what stored indices
		// mean.
		return option.ordinal();
	}

	public static DelayTimeMethod getInstance()
	{
		// The instance is created on the first call, and every caller shares it afterwards.
		if (instance == null)
			instance = new DelayTimeMethod();
		return instance;
	}

	/**
	 * Readies the gather for the delay-time analysis: it gets the per-layer
	 * entries of Ensemble.prepDelayTimeAnalysisIndices, filled for each trace
	 * with the velocity and delay of every layer of its shot and its receiver,
	 * from the Vel and DT columns of the shot and receiver tables (the
	 * stations are the traces' Shot and Receiver Station entries). Columns
	 * and stations the tables lack leave their entries at 0.
	 */
	public void prepare(Ensemble ensemble) throws Exception
	{
		// This must come first, because the index arrays passed to fill below are read from the
		// gather after this call.
		ensemble.prepDelayTimeAnalysisIndices();
		RefractionContext context = RefractionContext.getInstance();
		fill(ensemble, Tools_Ensemble.SHOT, context.shotTable(), context.shotIndexMap(), ensemble.firstVelocityIndex, ensemble.shotDelayIndex);
		fill(ensemble, Tools_Ensemble.RECEIVER, context.receiverTable(), context.receiverIndexMap(), ensemble.secondVelocityIndex, ensemble.receiverDelayIndex);
	}

	protected void fill(Ensemble ensemble, String group, Table_Abstract table, HashMap_Integer rows, int[] velocityEntries, int[] delayEntries) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// A gather with no station entry for this side is left untouched for every layer.
		if (!dictionary.containsEntry(group, Tools_Ensemble.STATION))
			return;
		int stationEntry = dictionary.getEntryIndex(group, Tools_Ensemble.STATION);
		// The length of velocityEntries sets the number of layers, and delayEntries is indexed
		// with the same layer, so it must be at least as long.
		for (int layer = 0; layer < velocityEntries.length; layer++)
		{
			// A negative column index marks a column the table lacks, and the checks below then
			// skip that value for every trace.
			int velocityColumn = table.column_indexOfColumn(Pecos.getColNameVel(layer));
			int delayColumn = table.column_indexOfColumn(Pecos.getColNameDT(layer));
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				int station = header.getInt(stationEntry);
				// A trace whose station has no row in the table is skipped and keeps whatever its
				// entries held.
				if (!rows.containsKey(station))
					continue;
				int row = rows.get(station);
				if (velocityColumn >= 0)
					header.putDouble(velocityEntries[layer], table.getDouble(row, velocityColumn));
				if (delayColumn >= 0)
					header.putDouble(delayEntries[layer], table.getDouble(row, delayColumn));
			}
		}
	}
}
