/*
 * Holds a gather's traces in order with the dictionary that maps a header group and name to the
 * index every trace header uses. Filters and removals build a list of the kept traces and replace
 * the old list, while sorts write the new order into the existing list. copyToOtherEnsemble gives
 * the target its own dictionary, copied traces, pick settings, coordinates and index arrays. The
 * per-layer index arrays stay null until prepDelayTimeAnalysisIndices has run.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A gather of seismic traces with their headers. The dictionary names the
 * header entries; each trace holds its header values by entry index.
 *
 * Besides its traces an ensemble carries what the windows and workers note
 * about the gather as a whole: the picks to plot on it, how a map shows it,
 * the position a geometry search found for its shot or receiver, the
 * shift the delay-time refinement predicts for it, and the header indices
 * of the per-layer velocities and delays of its shot and receiver stations.
 */
public class Ensemble
{
	/* layers of the per-layer station columns (Pecos column names), 0 being the surface layer */
	protected static final int LAYER_COUNT = 10;

	/**
	 * Replaced rather than changed by clearTraces(true) and copyToOtherEnsemble; group ensembles
	 * from EnsembleGroupManager keep referring to the old object.
	 */
	protected EnsembleHeaderDictionary dictionary;
	/**
	 * Filters and removals swap in a new list, so a reference held to the old list no longer
	 * follows the ensemble.
	 */
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();

	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	/**
	 * copyToOtherEnsemble copies into this object and pickPlotData rather than replacing them.
	 */
	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	/* the result of a geometry search: whether it found a position, and the position found */
	public boolean geometryValid = false;
	public double azimuth = 0.0;
	public double offset = 0.0;
	public double centerX = 0.0;
	public double centerY = 0.0;

	/* how a map shows the station of this ensemble */
	public Color displayColor = Color.black;
	public boolean displayEnabled = false;
	public String displayLabel = "";

	/* header indices by layer, set by prepDelayTimeAnalysisIndices: the velocity of the shot
	   (first) and of the receiver (second) station, and the delay of each */
	public int[] firstVelocityIndex;
	public int[] secondVelocityIndex;
	public int[] shotDelayIndex;
	public int[] receiverDelayIndex;

	/**
	 * Where the delay-time refinement puts the shot or receiver of the
	 * ensemble: its station number, its position, and the shift found.
	 */
	public static class PredictedCoordinates
	{
		public boolean valid = false;
		public int ensembleNumber = -1;
		public double x = 0.0;
		public double y = 0.0;
		public double deltaX = 0.0;
		public double deltaY = 0.0;

		protected void copyFrom(PredictedCoordinates other)
		{
			valid = other.valid;
			ensembleNumber = other.ensembleNumber;
			x = other.x;
			y = other.y;
			deltaX = other.deltaX;
			deltaY = other.deltaY;
		}
	}

	public Ensemble()
	{
		this(new EnsembleHeaderDictionary());
	}

	/**
	 * An empty ensemble whose headers are named by the given dictionary.
	 */
	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		// An index outside 0 to traceCount() - 1 throws IndexOutOfBoundsException.
		return traces.get(index);
	}

	/* appends an empty trace and gives it back */
	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		traces.add(trace);
		return trace;
	}

	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	/**
	 * Removes every trace; with clearDictionary the header entries go too,
	 * else the dictionary stays for the traces loaded next.
	 */
	public void clearTraces(boolean clearDictionary)
	{
		// The dictionary is replaced rather than emptied, so group ensembles that share the old
		// one keep its entries.
		traces.clear();
		if (clearDictionary)
			dictionary = new EnsembleHeaderDictionary();
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/**
	 * A copy of this ensemble: its dictionary, its traces with their headers,
	 * samples and flags, and what it carries as a whole.
	 */
	@Override
	public Ensemble clone()
	{
		// The fresh ensemble's own dictionary and default state are all overwritten by
		// copyToOtherEnsemble.
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);
		return copy;
	}

	/**
	 * Makes the other ensemble a copy of this one; what it held before is dropped.
	 */
	public void copyToOtherEnsemble(Ensemble other)
	{
		// Copying onto itself would swap in an empty trace list and then iterate over that list,
		// and pickPlotData.copyFrom would clear the list it reads, so traces and picks would be
		// lost.
		if (other == this)
			return;
		other.dictionary = dictionary.createExactCopy();
		other.traces = new ArrayList<EnsembleTrace>(traces.size());
		for (EnsembleTrace trace : traces)
			other.traces.add(trace.copy());
		other.pickPlotData.copyFrom(pickPlotData);
		other.predictedCoordinates.copyFrom(predictedCoordinates);
		other.geometryValid = geometryValid;
		other.azimuth = azimuth;
		other.offset = offset;
		other.centerX = centerX;
		other.centerY = centerY;
		// Color and String values cannot change, so sharing them is enough; the index arrays below
		// are cloned so that writes into one ensemble's arrays do not show in the other.
		other.displayColor = displayColor;
		other.displayEnabled = displayEnabled;
		other.displayLabel = displayLabel;
		other.firstVelocityIndex = copyOf(firstVelocityIndex);
		other.secondVelocityIndex = copyOf(secondVelocityIndex);
		other.shotDelayIndex = copyOf(shotDelayIndex);
		other.receiverDelayIndex = copyOf(receiverDelayIndex);
	}

	protected static int[] copyOf(int[] array)
	{
		return array == null ? null : array.clone();
	}

	/**
	 * Keeps the traces whose header value of the entry lies in [min, max] and
	 * removes the others.
	 */
	public void filter(String group, String name, double min, double max) throws Exception
	{
		// A missing entry throws here, before any trace is touched; a NaN value fails both bounds
		// and its trace is removed.
		int index = dictionary.getEntryIndex(group, name);
		ArrayList<EnsembleTrace> kept = new ArrayList<EnsembleTrace>(traces.size());
		for (EnsembleTrace trace : traces)
		{
			double value = trace.header().getDouble(index);
			if (value >= min && value <= max)
				kept.add(trace);
		}
		traces = kept;
	}

	/**
	 * Keeps the traces whose source-to-receiver azimuth the selector selects and
	 * removes the others. The azimuths are computed from the shot and receiver
	 * positions first; without them the ensemble stays as it is.
	 */
	public void filterAzimuth(AzimuthSelector selector)
	{
		try
		{
			// A false result removes nothing, and an exception is only reported; either way the
			// list stays as it was, since traces is replaced only at the end.
			if (!Tools_Ensemble.computeAzimuthAndOffset(this))
				return;
			int index = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
			ArrayList<EnsembleTrace> kept = new ArrayList<EnsembleTrace>(traces.size());
			for (EnsembleTrace trace : traces)
			{
				if (selector.isSelected(trace.header().getDouble(index)))
					kept.add(trace);
			}
			traces = kept;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Removes the killed traces: those flagged killed and those whose header
	 * kill entry is set.
	 */
	public void removeKilledTraces()
	{
		try
		{
			// When the dictionary has no kill entry this is -1, and then only the killed flag
			// decides.
			int killIndex = killEntryIndex();
			ArrayList<EnsembleTrace> kept = new ArrayList<EnsembleTrace>(traces.size());
			for (EnsembleTrace trace : traces)
			{
				if (trace.killed)
					continue;
				if (killIndex >= 0 && trace.header().getBool(killIndex))
					continue;
				kept.add(trace);
			}
			traces = kept;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Clears the kill flag and the header kill entry of every trace.
	 */
	public void resetAllKillFlags()
	{
		try
		{
			int killIndex = killEntryIndex();
			for (EnsembleTrace trace : traces)
			{
				trace.killed = false;
				if (killIndex >= 0)
					trace.header().putBool(killIndex, false);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the index of the header kill entry, -1 when the dictionary has none */
	protected int killEntryIndex() throws Exception
	{
		if (!dictionary.containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.KILL))
			return -1;
		return dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.KILL);
	}

	/* a trace with the header values it is sorted by */
	protected static class SortKey
	{
		EnsembleTrace trace;
		long first;
		long second;
		double value;
	}

	/**
	 * Sorts the traces by the whole-number values of two header entries, the
	 * first deciding; equal traces keep their order. A direction below zero
	 * puts the largest first.
	 */
	public void sortInt(int direction, String group, String name, String secondGroup, String secondName) throws Exception
	{
		// Both lookups come first, so a missing entry throws with the order untouched.
		int first = dictionary.getEntryIndex(group, name);
		int second = dictionary.getEntryIndex(secondGroup, secondName);
		ArrayList<SortKey> keys = new ArrayList<SortKey>(traces.size());
		for (EnsembleTrace trace : traces)
		{
			SortKey key = new SortKey();
			key.trace = trace;
			// Int values widen into the long keys, so sortInt and sortLong share one comparator.
			key.first = trace.header().getInt(first);
			key.second = trace.header().getInt(second);
			keys.add(key);
		}
		sort(direction, keys);
	}

	/**
	 * Sorts the traces by the long values of two header entries, as sortInt.
	 */
	public void sortLong(int direction, String group, String name, String secondGroup, String secondName) throws Exception
	{
		int first = dictionary.getEntryIndex(group, name);
		int second = dictionary.getEntryIndex(secondGroup, secondName);
		ArrayList<SortKey> keys = new ArrayList<SortKey>(traces.size());
		for (EnsembleTrace trace : traces)
		{
			SortKey key = new SortKey();
			key.trace = trace;
			key.first = trace.header().getLong(first);
			key.second = trace.header().getLong(second);
			keys.add(key);
		}
		sort(direction, keys);
	}

	/**
	 * Sorts the traces by the value of one header entry, as sortInt.
	 */
	public void sortDouble(int direction, String group, String name) throws Exception
	{
		int index = dictionary.getEntryIndex(group, name);
		ArrayList<SortKey> keys = new ArrayList<SortKey>(traces.size());
		for (EnsembleTrace trace : traces)
		{
			SortKey key = new SortKey();
			key.trace = trace;
			// Only value is set here; first and second stay 0 on every key and always tie, so
			// value alone decides.
			key.value = trace.header().getDouble(index);
			keys.add(key);
		}
		sort(direction, keys);
	}

	/* a stable sort of the traces by their keys, reversed for a direction below zero */
	protected void sort(int direction, ArrayList<SortKey> keys)
	{
		Comparator<SortKey> comparator = new Comparator<SortKey>()
		{
			public int compare(SortKey a, SortKey b)
			{
				// Keys compare by first, then second, then value; Double.compare puts NaN after
				// every number and -0.0 before 0.0.
				int result = Long.compare(a.first, b.first);
				if (result == 0)
					result = Long.compare(a.second, b.second);
				if (result == 0)
					result = Double.compare(a.value, b.value);
				return result;
			}
		};
		// Reversing the comparator keeps ties at zero, so the stable Collections.sort still keeps
		// equal traces in order: first values 3, 1, 3 with direction -1 give 3, 3, 1, with the two
		// 3s as before.
		if (direction < 0)
			comparator = Collections.reverseOrder(comparator);
		Collections.sort(keys, comparator);
		// The order is written into the existing list, so its size and identity stay the same.
		for (int i = 0; i < keys.size(); i++)
			traces.set(i, keys.get(i).trace);
	}

	/**
	 * Finds or adds, for each layer, the header entries of the velocity and
	 * the delay of the shot and of the receiver station (Pecos column names),
	 * so that the delay-time analysis can read and record them by layer.
	 */
	public void prepDelayTimeAnalysisIndices() throws Exception
	{
		// The arrays are made anew on each call. addEntry gives back the index of an entry already
		// present, so repeated calls reuse the same indices without growing the dictionary.
		firstVelocityIndex = new int[LAYER_COUNT];
		secondVelocityIndex = new int[LAYER_COUNT];
		shotDelayIndex = new int[LAYER_COUNT];
		receiverDelayIndex = new int[LAYER_COUNT];
		for (int layer = 0; layer < LAYER_COUNT; layer++)
		{
			// New entries are appended per layer as shot velocity, receiver velocity, shot delay,
			// receiver delay; in an empty dictionary with all names new, layer 0 takes indices 0
			// to 3 and layer 1 takes 4 to 7.
			firstVelocityIndex[layer] = dictionary.addEntry(Tools_Ensemble.SHOT, Pecos.getColNameVel(layer), DataType.Double);
			secondVelocityIndex[layer] = dictionary.addEntry(Tools_Ensemble.RECEIVER, Pecos.getColNameVel(layer), DataType.Double);
			shotDelayIndex[layer] = dictionary.addEntry(Tools_Ensemble.SHOT, Pecos.getColNameDT(layer), DataType.Double);
			receiverDelayIndex[layer] = dictionary.addEntry(Tools_Ensemble.RECEIVER, Pecos.getColNameDT(layer), DataType.Double);
		}
	}
}
