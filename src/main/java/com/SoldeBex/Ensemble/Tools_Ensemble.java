/*
 * Static helpers that read and write per-trace header values of an Ensemble by looking entries up
 * in its header dictionary and then looping over the traces. The geometry methods read shot and
 * receiver positions by entry index and derive offset, azimuth and grid cell from them.
 * offsetIndex recomputes offsets whenever positions exist, so maximumOffset and both moveout paths
 * use offsets freshly derived from the positions. The amplitude methods copy samples into a
 * scratch array that grows and is reused across traces, then write one measure per trace. Most
 * methods report exceptions to ExceptionMonitor and return quietly or false; computeNoiseLevel and
 * computeDCBias report and then rethrow.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Arrays;

/**
 * Work on whole ensembles: writing header values to every trace, the
 * geometry of the traces (offset, azimuth, inline and crossline), amplitude
 * measures, kill flags, trace selections and moveout.
 *
 * The geometry is read from the standard header entries named below: the
 * station number and position of the shot and of the receiver, and the
 * trace entries that these tools write. Times are in ms, distances in the
 * project's unit and velocities in that unit per second; azimuths are in
 * radians, from the shot towards the receiver, counter-clockwise from the
 * X axis.
 */
public class Tools_Ensemble
{
	/* header groups */
	public static final String SHOT = "Shot";
	/**
	 * Group names are always paired with an entry name: the dictionary is addressed by (group,
	 * name), so the same entry name can exist in several groups.
	 */
	public static final String RECEIVER = "Receiver";
	public static final String TRACE = "Trace";

	/* entries of the shot and receiver groups */
	public static final String STATION = "Station";
	/**
	 * X and Y are read from both the SHOT and RECEIVER groups, so one pair of names serves both
	 * positions.
	 */
	public static final String X = "X";
	public static final String Y = "Y";

	/* entries of the trace group */
	public static final String OFFSET = "Offset";
	/**
	 * Written by computeAzimuthAndOffset as Double, in radians, from -π to π as Math.atan2
	 * returns.
	 */
	public static final String AZIMUTH = "Azimuth";
	public static final String INLINE = "Inline";
	public static final String CROSSLINE = "Crossline";
	/**
	 * Written as Bool only by computeNoiseLevel; setting the in-memory killed flag elsewhere does
	 * not touch this entry.
	 */
	public static final String KILL = "Kill";
	public static final String FIRST_VALID_SAMPLE = "FirstValidSample";
	public static final String NOISE_LEVEL = "NoiseLevel";
	public static final String DC_BIAS = "DCBias";

	// --------------------------------------------------------------------------------------------
	// Header values

	/**
	 * Writes whole numbers to the entry, added as Int when missing: trace
	 * firstTrace gets value, each later trace increment more.
	 */
	public static void setHeaderValue(Ensemble ensemble, String group, String name, int firstTrace, int value, int increment)
	{
		// addEntry returns the index of the named entry, which is used for every trace, so the
		// dictionary lookup is done once per call.
		try
		{
			int index = ensemble.dictionary().addEntry(group, name, DataType.Int);
			// Traces before firstTrace are left unchanged. With firstTrace 2, value 100 and
			// increment 5, trace 2 gets 100, trace 3 gets 105 and trace 4 gets 110. The arithmetic
			// is int and wraps past Integer.MAX_VALUE. If firstTrace is at or beyond traceCount,
			// the loop writes nothing, but the entry has still been added.
			for (int t = firstTrace; t < ensemble.traceCount(); t++)
				ensemble.trace(t).header().putInt(index, value + (t - firstTrace) * increment);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * As setHeaderValue for long values; the entry is added as Long.
	 */
	public static void setHeaderLong(Ensemble ensemble, String group, String name, int firstTrace, long value, long increment)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(group, name, DataType.Long);
			// (t - firstTrace) is an int that is widened to long before it is multiplied by
			// increment, so the sum is computed in long arithmetic.
			for (int t = firstTrace; t < ensemble.traceCount(); t++)
				ensemble.trace(t).header().putLong(index, value + (t - firstTrace) * increment);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the value to the entry of every trace; the entry is added as Float when missing.
	 */
	public static void setHeaderFloat(Ensemble ensemble, String group, String name, float value)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(group, name, DataType.Float);
			// Unlike the two whole-number setters, this one always starts at trace 0 and writes
			// one value with no increment.
			for (int t = 0; t < ensemble.traceCount(); t++)
				ensemble.trace(t).header().putFloat(index, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* true when bits of mask are set in the whole-number header value at index */
	public static boolean getFlag(EnsembleTrace trace, int index, int mask) throws Exception
	{
		// The test is true when any bit of mask is set, not only when all of them are. With a
		// header value of 6 and a mask of 4, 6 & 4 = 4 gives true; with a mask of 1, 6 & 1 = 0
		// gives false.
		return (trace.header().getInt(index) & mask) != 0;
	}

	/**
	 * A table named after the group, with a column for each entry of the
	 * group and no rows, ready to take the ensemble's headers.
	 */
	public static Table_Abstract createEmptyTable(Ensemble ensemble, String group)
	{
		// The table is created outside the try, so a table is always returned. After a failure it
		// holds the columns appended up to that point.
		Table_Memory table = new Table_Memory();
		try
		{
			table.setName(group);
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				// The group name is compared ignoring case, so "shot" also selects the entries of
				// "Shot".
				if (!entry.group.equalsIgnoreCase(group))
					continue;
				// FloatIBM entries become Float columns; every other type is kept as it is.
				DataType type = entry.type == DataType.FloatIBM ? DataType.Float : entry.type;
				table.column_append(entry.name, type);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return table;
	}

	// --------------------------------------------------------------------------------------------
	// Geometry

	/* true when the ensemble carries the positions of shot and receiver */
	protected static boolean hasPositions(Ensemble ensemble)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// All four coordinates must be present; the station entries are not needed for geometry.
		return dictionary.containsEntry(SHOT, X) && dictionary.containsEntry(SHOT, Y)
			&& dictionary.containsEntry(RECEIVER, X) && dictionary.containsEntry(RECEIVER, Y);
	}

	/**
	 * Writes the distance from shot to receiver and the azimuth from shot to
	 * receiver of every trace to its trace entries. Returns false when the
	 * ensemble does not carry both positions.
	 */
	public static boolean computeAzimuthAndOffset(Ensemble ensemble)
	{
		try
		{
			// Without positions, nothing is added to the dictionary and existing Offset and
			// Azimuth entries keep their values.
			if (!hasPositions(ensemble))
				return false;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int shotX = dictionary.getEntryIndex(SHOT, X);
			int shotY = dictionary.getEntryIndex(SHOT, Y);
			int receiverX = dictionary.getEntryIndex(RECEIVER, X);
			int receiverY = dictionary.getEntryIndex(RECEIVER, Y);
			// The two entries are added as Double before the loop, so every trace gets both values
			// written.
			int offsetIndex = dictionary.addEntry(TRACE, OFFSET, DataType.Double);
			int azimuthIndex = dictionary.addEntry(TRACE, AZIMUTH, DataType.Double);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				double dx = header.getDouble(receiverX) - header.getDouble(shotX);
				double dy = header.getDouble(receiverY) - header.getDouble(shotY);
				// Example: shot at (0, 0) and receiver at (30, 40) give dx 30, dy 40, an offset of
				// 50 and an azimuth of atan2(40, 30) ≈ 0.927 rad.
				double offset = Math.sqrt(dx * dx + dy * dy);
				double azimuth = 0.0;
				// At an offset of 0.1 or less, the azimuth stays 0, so a shot and receiver at
				// nearly the same place get a fixed azimuth rather than the angle of a tiny,
				// rounding-driven difference.
				if (offset > 0.1)
					azimuth = Math.atan2(dy, dx);
				header.putDouble(offsetIndex, offset);
				header.putDouble(azimuthIndex, azimuth);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/* the index of the offset entry, computed from the positions where the ensemble has them; -1 without offsets */
	protected static int offsetIndex(Ensemble ensemble) throws Exception
	{
		// computeAzimuthAndOffset runs first, so every caller that uses this method rewrites
		// Offset and Azimuth on all traces whenever positions exist. A stored Offset entry is used
		// as it stands only when positions are missing or the computation failed.
		if (computeAzimuthAndOffset(ensemble) || ensemble.dictionary().containsEntry(TRACE, OFFSET))
			return ensemble.dictionary().getEntryIndex(TRACE, OFFSET);
		return -1;
	}

	/* the largest shot-to-receiver distance of the ensemble; 0 without offsets */
	public static double maximumOffset(Ensemble ensemble)
	{
		double maximum = 0.0;
		try
		{
			int index = offsetIndex(ensemble);
			if (index < 0)
				return maximum;
			for (int t = 0; t < ensemble.traceCount(); t++)
				maximum = Math.max(maximum, Math.abs(ensemble.trace(t).header().getDouble(index)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return maximum;
	}

	/**
	 * Writes the inline and crossline of the grid cell that holds the
	 * midpoint of shot and receiver to the trace entries of every trace.
	 * Without the positions the ensemble stays as it is.
	 */
	public static void computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid)
	{
		try
		{
			if (!hasPositions(ensemble))
				return;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int shotX = dictionary.getEntryIndex(SHOT, X);
			int shotY = dictionary.getEntryIndex(SHOT, Y);
			int receiverX = dictionary.getEntryIndex(RECEIVER, X);
			int receiverY = dictionary.getEntryIndex(RECEIVER, Y);
			int inlineIndex = dictionary.addEntry(TRACE, INLINE, DataType.Int);
			int crosslineIndex = dictionary.addEntry(TRACE, CROSSLINE, DataType.Int);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				// The midpoint is the mean of the two positions: a shot at (100, 0) and a receiver
				// at (300, 200) give (200, 100).
				double midX = 0.5 * (header.getDouble(shotX) + header.getDouble(receiverX));
				double midY = 0.5 * (header.getDouble(shotY) + header.getDouble(receiverY));
				// The grid keeps the result in its own fields inlineAt and crosslineAt. They must
				// therefore be read right after setWorldLocation for the same trace, and the grid
				// object's state changes with each trace.
				grid.setWorldLocation(midX, midY);
				header.putInt(inlineIndex, grid.inlineAt);
				header.putInt(crosslineIndex, grid.crosslineAt);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the shot number all traces share; -1 when they differ or the ensemble has none */
	public static int isShotEnsemble(Ensemble ensemble)
	{
		return commonStation(ensemble, SHOT);
	}

	/* the receiver number all traces share; -1 when they differ or the ensemble has none */
	public static int isReceiverEnsemble(Ensemble ensemble)
	{
		return commonStation(ensemble, RECEIVER);
	}

	/**
	 * Takes the station of trace 0 and compares every later trace with it; the first mismatch
	 * returns -1. A station value of -1 shared by all traces therefore cannot be told apart from a
	 * missing or mixed station.
	 */
	protected static int commonStation(Ensemble ensemble, String group)
	{
		try
		{
			// An empty ensemble or a missing Station entry gives -1 without reading any header.
			if (ensemble.traceCount() < 1 || !ensemble.dictionary().containsEntry(group, STATION))
				return -1;
			int index = ensemble.dictionary().getEntryIndex(group, STATION);
			int station = ensemble.trace(0).header().getInt(index);
			for (int t = 1; t < ensemble.traceCount(); t++)
			{
				if (ensemble.trace(t).header().getInt(index) != station)
					return -1;
			}
			return station;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	// --------------------------------------------------------------------------------------------
	// Amplitudes

	/* the samples of the trace in a scratch array of at least their length */
	protected static float[] samples(FloatArrayWrapper data, float[] scratch)
	{
		// The array only ever grows, and the caller must keep the returned array. Entries past
		// data.length() can hold values from a longer earlier trace, so every loop here is bounded
		// by data.length(), not by the array length.
		if (scratch.length < data.length())
			scratch = new float[data.length()];
		data.copyToArray(scratch);
		return scratch;
	}

	/**
	 * Writes the mean squared amplitude of the first windowLength ms of each
	 * trace to the trace entry of that name; a trace without samples gets 0.
	 */
	public static void computeEnergy(Ensemble ensemble, String name, float windowLength)
	{
		try
		{
			// The entry is placed in the TRACE group under the caller's name, so repeated calls
			// with one name overwrite the earlier values.
			int index = ensemble.dictionary().addEntry(TRACE, name, DataType.Double);
			// Starts empty; samples allocates the first array that is long enough and reuses it
			// for later traces.
			float[] scratch = new float[0];
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double energy = 0.0;
				if (trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					scratch = samples(data, scratch);
					int count = data.length();
					// The window length in samples is windowLength / sampleInterval, truncated, at
					// least 1 and at most the trace length. Example: 100 ms at a 4 ms interval
					// gives 25 samples, and 2 ms at 4 ms gives 0, raised to 1. With a non-positive
					// interval, the whole trace is used.
					if (data.getSampleInterval() > 0)
						count = Math.min(count, Math.max(1, (int) (windowLength / data.getSampleInterval())));
					for (int i = 0; i < count; i++)
						energy += scratch[i] * scratch[i];
					// The sum is divided by the number of samples in the window, which gives a
					// mean power, not a total energy.
					energy /= count;
				}
				trace.header().putDouble(index, energy);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* writes the largest absolute sample of each trace to the trace entry of that name */
	public static void computeMaximumAmplitude(Ensemble ensemble, String name)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(TRACE, name, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				trace.header().putFloat(index, trace.data().absoluteMax());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* writes the mean absolute sample of each trace to the trace entry of that name */
	public static void computeAverageAmplitude(Ensemble ensemble, String name)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(TRACE, name, DataType.Float);
			float[] scratch = new float[0];
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				scratch = samples(trace.data(), scratch);
				// meanAbsolute takes the wrapper only for its length and reads the values from
				// scratch, which samples has just filled.
				trace.header().putFloat(index, (float) meanAbsolute(trace.data(), scratch));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static double meanAbsolute(FloatArrayWrapper data, float[] samples)
	{
		// The count comes from the data, not from samples.length, because the scratch array can be
		// longer than this trace.
		int count = data.length();
		if (count < 1)
			return 0.0;
		double sum = 0.0;
		for (int i = 0; i < count; i++)
			sum += Math.abs(samples[i]);
		return sum / count;
	}

	protected static double rootMeanSquare(FloatArrayWrapper data, float[] samples)
	{
		int count = data.length();
		if (count < 1)
			return 0.0;
		double sum = 0.0;
		for (int i = 0; i < count; i++)
			sum += samples[i] * samples[i];
		// Example: samples 3 and -4 give (9 + 16) / 2 = 12.5, whose square root is about 3.54.
		return Math.sqrt(sum / count);
	}

	/**
	 * Writes the index of the first sample that is not zero to the trace entry
	 * FIRST_VALID_SAMPLE of each trace; -1 when every sample is zero.
	 */
	public static void findFirstValidSample(Ensemble ensemble)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(TRACE, FIRST_VALID_SAMPLE, DataType.Int);
			float[] scratch = new float[0];
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				scratch = samples(trace.data(), scratch);
				// Stays -1 when every sample is zero and also when the trace has no samples.
				int first = -1;
				for (int i = 0; i < trace.data().length(); i++)
				{
					if (scratch[i] != 0.0f)
					{
						first = i;
						break;
					}
				}
				trace.header().putInt(index, first);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Measures the amplitude level of each trace (RMS, or mean absolute
	 * amplitude) in percent of the median level of the ensemble's traces.
	 * A trace above upperLimit or below lowerLimit percent is noisy: its
	 * noise mute is set and, with kill, it is killed (flag and header kill
	 * entry). With store the level goes to the trace entry NOISE_LEVEL.
	 */
	public void computeNoiseLevel(Ensemble ensemble, boolean rms, boolean kill, float upperLimit, float lowerLimit, boolean store) throws Exception
	{
		try
		{
			int count = ensemble.traceCount();
			// levels is indexed by trace number, while sorted is filled densely with only the
			// measured traces, so the first measured entries of sorted can be sorted on their own.
			double[] levels = new double[count];
			double[] sorted = new double[count];
			int measured = 0;
			float[] scratch = new float[0];
			for (int t = 0; t < count; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Traces without data get no level, do not count toward the median and are skipped
				// again in the second pass, so their flags keep their values.
				if (!trace.hasData())
					continue;
				scratch = samples(trace.data(), scratch);
				levels[t] = rms ? rootMeanSquare(trace.data(), scratch) : meanAbsolute(trace.data(), scratch);
				sorted[measured++] = levels[t];
			}
			Arrays.sort(sorted, 0, measured);
			// For an even count this takes the upper of the two middle values: levels 2, 4, 6 and
			// 8 give measured 4, index 2 and a median of 6.
			double median = measured > 0 ? sorted[measured / 2] : 0.0;

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int levelIndex = store ? dictionary.addEntry(TRACE, NOISE_LEVEL, DataType.Float) : -1;
			int killIndex = kill ? dictionary.addEntry(TRACE, KILL, DataType.Bool) : -1;
			for (int t = 0; t < count; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.hasData())
					continue;
				// The level is in percent of the median: with a median of 6, a trace level of 3
				// gives 50 and a level of 12 gives 200. A zero median makes every level 0, so each
				// trace is then noisy only if 0 lies outside [lowerLimit, upperLimit].
				float level = median > 0.0 ? (float) (100.0 * levels[t] / median) : 0.0f;
				// Set or cleared on every measured trace, so the result of an earlier call is
				// overwritten.
				trace.noiseMute = level > upperLimit || level < lowerLimit;
				if (store)
					trace.header().putFloat(levelIndex, level);
				// The kill only sets killed and the Kill entry. A trace that is no longer noisy
				// keeps an earlier kill.
				if (kill && trace.noiseMute)
				{
					trace.killed = true;
					trace.header().putBool(killIndex, true);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Reported and then rethrown, so the caller sees the failure as well, unlike the
			// static helpers above.
			throw e;
		}
	}

	/**
	 * Measures the DC bias of each trace: the running mean over windowLength
	 * ms is taken as the trace's bias, and its RMS is written to the trace
	 * entry DC_BIAS in percent of the RMS of the trace without it. With mute,
	 * a trace whose bias is larger than the rest of it gets its DC-bias mute;
	 * without, the mutes are cleared. The samples stay as they are.
	 */
	public void computeDCBias(Ensemble ensemble, boolean mute, double windowLength) throws Exception
	{
		try
		{
			int index = ensemble.dictionary().addEntry(TRACE, DC_BIAS, DataType.Float);
			float[] scratch = new float[0];
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Cleared on every trace before anything else, including traces without data. A
				// call without mute therefore leaves every DC-bias mute off.
				trace.dcBiasMute = false;
				if (!trace.hasData())
					continue;
				FloatArrayWrapper data = trace.data();
				scratch = samples(data, scratch);
				int count = data.length();
				int window = count;
				if (data.getSampleInterval() > 0)
					window = Math.min(count, Math.max(1, (int) (windowLength / data.getSampleInterval())));
				// Prefix sums: sums[k] is the sum of the first k samples, so each window mean
				// costs one subtraction instead of a loop.
				double[] sums = new double[count + 1];
				for (int i = 0; i < count; i++)
					sums[i + 1] = sums[i] + scratch[i];
				double biasSquares = 0.0;
				double restSquares = 0.0;
				for (int i = 0; i < count; i++)
				{
					// The window starts half a window before sample i, clipped at 0, and ends a
					// window later, clipped at count, so it shrinks near the end. Example: with
					// count 10 and window 4, i = 0 uses samples 0..3 and i = 9 uses samples 7..9.
					int first = Math.max(0, i - window / 2);
					int last = Math.min(count, first + window);
					// first ≤ i < count and window ≥ 1, so last − first is at least 1 and the
					// division is never by zero.
					double mean = (sums[last] - sums[first]) / (last - first);
					biasSquares += mean * mean;
					restSquares += (scratch[i] - mean) * (scratch[i] - mean);
				}
				double bias = Math.sqrt(biasSquares / count);
				double rest = Math.sqrt(restSquares / count);
				// bias is the RMS of the running mean and rest is the RMS of the samples minus
				// that mean. A bias of 2 and a rest of 1 give 200 %, and with mute the trace gets
				// its DC-bias mute. A rest of 0 writes 0.
				float percent = rest > 0.0 ? (float) (100.0 * bias / rest) : 0.0f;
				trace.header().putFloat(index, percent);
				if (mute && bias > rest)
					trace.dcBiasMute = true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// --------------------------------------------------------------------------------------------
	// Kill flags and trace selection

	/* flags the traces that carry no signal (no samples, or every sample zero) dead and killed */
	public static void killTraces(Ensemble ensemble)
	{
		float[] scratch = new float[0];
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			scratch = samples(trace.data(), scratch);
			// Starts as dead and stops at the first non-zero sample, so a trace with no samples
			// counts as dead.
			boolean dead = true;
			for (int i = 0; i < trace.data().length() && dead; i++)
				dead = scratch[i] == 0.0f;
			// dead is set both ways on every trace, but killed is only ever set, so an earlier
			// kill stays.
			trace.dead = dead;
			if (dead)
				trace.killed = true;
		}
	}

	/* flags, in addition to the traces flagged already, those whose value of the entry lies in [min, max] */
	public static void flagTracesForInputEnsemble(Ensemble ensemble, String group, String name, double min, double max) throws Exception
	{
		int index = ensemble.dictionary().getEntryIndex(group, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double value = trace.header().getDouble(index);
			// The range is inclusive at both ends. When min > max, or when the value is NaN, no
			// trace is flagged, and flags that are already set are never cleared here.
			if (value >= min && value <= max)
				trace.flagged = true;
		}
	}

	/**
	 * Clears the flags that flagTracesForInputEnsemble only ever adds, on every trace.
	 */
	public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).flagged = false;
	}

	// --------------------------------------------------------------------------------------------
	// Moveout

	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity)
	{
		// Shifts only the main samples, not the supplemental series.
		return applyLinearMoveout(ensemble, velocity, false);
	}

	/**
	 * Shifts the time axis of each trace up by its offset over the velocity,
	 * so that an arrival travelling at that velocity lines up at its
	 * intercept time; with secondary the supplemental series of the trace are
	 * shifted too. Returns false when the ensemble has no offsets.
	 */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean secondary)
	{
		try
		{
			// All shifts are computed before any trace is moved, so a false return leaves every
			// trace as it was. offsetIndex also rewrites the offsets from the positions first.
			double[] shifts = linearMoveoutShifts(ensemble, velocity);
			if (shifts == null)
				return false;
			shiftTraces(ensemble, shifts, secondary);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * As applyLinearMoveout, less the mean shift of the traces with samples,
	 * so that the ensemble as a whole keeps its place in time.
	 */
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean secondary)
	{
		try
		{
			double[] shifts = linearMoveoutShifts(ensemble, velocity);
			if (shifts == null)
				return false;
			double sum = 0.0;
			int count = 0;
			// The mean is taken only over traces with data. It is subtracted from every shift, but
			// shiftTraces skips traces without data anyway. Example: offsets 0, 100 and 200 at
			// 2000 per second give -0, -50 and -100 ms, a mean of -50 and final shifts of 50, 0
			// and -50.
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				if (!ensemble.trace(t).hasData())
					continue;
				sum += shifts[t];
				count++;
			}
			if (count > 0)
			{
				double mean = sum / count;
				for (int t = 0; t < shifts.length; t++)
					shifts[t] -= mean;
			}
			shiftTraces(ensemble, shifts, secondary);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/* the shift (ms) of each trace, minus its offset over the velocity; null without offsets */
	protected static double[] linearMoveoutShifts(Ensemble ensemble, double velocity) throws Exception
	{
		int index = offsetIndex(ensemble);
		if (index < 0)
			return null;
		double[] shifts = new double[ensemble.traceCount()];
		for (int t = 0; t < shifts.length; t++)
			shifts[t] = -1000.0 * Math.abs(ensemble.trace(t).header().getDouble(index)) / velocity;
		return shifts;
	}

	protected static void shiftTraces(Ensemble ensemble, double[] shifts, boolean secondary)
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData())
				continue;
			// Only the time of the first sample moves; the sample values are not resampled. The
			// shift is narrowed to float.
			trace.data().addShiftToFirstSampleCoord((float) shifts[t]);
			if (secondary)
			{
				// The same shift is applied to every supplemental series of the trace, so they
				// stay aligned with the main data.
				for (FloatArrayWrapper series : trace.supplementalData.values())
					series.addShiftToFirstSampleCoord((float) shifts[t]);
			}
		}
	}

	/* the value at that time of the first count samples, linear between samples; 0 outside them */
	public static float sampleAt(float[] samples, int count, double firstTime, double interval, double time)
	{
		if (interval <= 0.0)
			return 0.0f;
		// position is in samples: with firstTime 0, interval 4 and time 10 it is 2.5, so below is
		// 2, fraction is 0.5 and the result is the mean of samples 2 and 3.
		double position = (time - firstTime) / interval;
		int below = (int) Math.floor(position);
		// Interpolation needs sample below + 1, so a time at or past the last sample, including
		// exactly on it, gives 0, as does any time before the first sample.
		if (below < 0 || below >= count - 1)
			return 0.0f;
		double fraction = position - below;
		return (float) ((1.0 - fraction) * samples[below] + fraction * samples[below + 1]);
	}

	/**
	 * Corrects each trace for normal moveout at the velocity: the sample at
	 * time t0 takes the value the trace has at sqrt(t0^2 + (offset/velocity)^2),
	 * interpolated; samples before time zero become 0. Traces farther than
	 * limit from the shot are muted and left as they are. Returns false when
	 * the ensemble has no offsets.
	 */
	public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double limit)
	{
		try
		{
			int index = offsetIndex(ensemble);
			if (index < 0)
				return false;
			float[] input = new float[0];
			float[] output = new float[0];
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double offset = Math.abs(trace.header().getDouble(index));
				// Far traces are only marked muted; their data is not corrected, and the flag is
				// never cleared here.
				if (offset > limit)
				{
					trace.muted = true;
					continue;
				}
				FloatArrayWrapper data = trace.data();
				int count = data.length();
				double interval = data.getSampleInterval();
				// Traces without samples or without a positive interval are skipped and are not
				// muted.
				if (count < 1 || interval <= 0)
					continue;
				input = samples(data, input);
				// Separate input and output arrays keep every interpolation reading the
				// uncorrected samples while the output is filled.
				if (output.length < count)
					output = new float[count];
				// The first-sample time includes the accumulated shifts, so a linear moveout
				// applied earlier changes which times are corrected.
				double first = data.getFirstSampleCoord_WithShifts();
				// The moveout is in ms. At offset 1000 and velocity 2000 it is 500 ms, so the
				// sample at t0 = 300 ms takes the value at sqrt(300² + 500²) ≈ 583.1 ms.
				double moveout = 1000.0 * offset / velocity;
				for (int i = 0; i < count; i++)
				{
					double zeroOffsetTime = first + i * interval;
					output[i] = 0.0f;
					if (zeroOffsetTime < 0.0)
						continue;
					output[i] = sampleAt(input, count, first, interval, Math.sqrt(zeroOffsetTime * zeroOffsetTime + moveout * moveout));
				}
				// The corrected samples replace the trace's data in place, with the same count and
				// the same first-sample time.
				data.insertArray(output, count);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
}
