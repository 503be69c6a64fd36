/*
 * Picks first breaks on every trace of an ensemble and stores them as times in a float header
 * entry, which pickEntry finds or creates. Each picker copies a trace's samples into a Samples
 * object, which returns null for unpickable traces; it then finds a break with thresholdBreak or
 * energyBreak, optionally moves it to a wavelet event with nextEvent or nearestEvent, and writes
 * NO_PICK when any step finds nothing. pickSecondary, pickExtra and the two limit methods run
 * after a picker: they only read and rewrite the picks already in the named entry. Since NO_PICK
 * is 0, a pick of exactly 0 ms counts as no pick everywhere.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.PickPhase;

/**
 * First-break picking on the traces of an ensemble, for the picker workers.
 *
 * A pick is a time in ms on the trace's own time axis (the time of its first
 * sample, with shifts, plus the sample index times the sample interval). It is
 * kept in the header entry named by the pick: the entry of that name that the
 * ensemble carries already, in any group (as when its trace-table columns were
 * loaded), else a new Float entry of the trace group. NO_PICK marks a trace
 * without a pick. Traces that are dead, killed or muted, or carry no samples,
 * get no pick.
 *
 * A break is found on the samples either by an amplitude threshold (the first
 * sample whose absolute value reaches a fraction of the largest one) or by the
 * modified energy ratio: the energy ratio of a sample (the mean energy of the
 * window from it on over that of the window before it, each plus a small
 * stabilising term) times its absolute value, cubed, which is largest just at
 * the onset of the arrival. A pick can then
 * be moved to an event of the wavelet (PickPhase): a peak is a positive local
 * maximum, a trough a negative local minimum, each at least EVENT_LEVEL of the
 * trace's largest absolute sample, so that noise wiggles are passed over.
 * Offsets are the shot-to-receiver distances of the traces (Tools_Ensemble).
 */
public class RefractionPickEngine
{
	/* the value of a trace without a pick */
	public static final float NO_PICK = 0.0f;

	/* the entry of the picks made without a pick name (pick by phase and threshold) */
	public static final String PHASE_PICK = "PhasePick";

	/* the energy-ratio window where the caller gives none (ms) */
	protected static final float ENERGY_WINDOW = 50.0f;

	/* the stabilising term of the energy ratio, as a fraction of the trace's mean energy */
	protected static final double ENERGY_STABILISER = 0.01;

	/* the smallest event a pick moves to, as a fraction of the trace's largest absolute sample */
	protected static final double EVENT_LEVEL = 0.1;

	/* the neighbours on each side whose picks predict a trace's pick (pickSecondary) */
	protected static final int NEIGHBOURS = 2;

	/* the samples and time axis of one trace */
	protected static class Samples
	{
		/**
		 * A copy of the trace's samples, so the search never reads the trace data again.
		 */
		float[] values;
		int count;
		/**
		 * Time of sample 0 in ms, shifts included.
		 */
		double first;
		double interval;
		/**
		 * Largest absolute sample, 0 for a silent trace; threshold levels and the event minimum
		 * scale with it.
		 */
		double largest;

		/* the time (ms) of a sample index, which may have a fraction */
		double time(double index)
		{
			// E.g. first 100 ms and interval 2 ms give index 3.5 at 107 ms.
			return first + index * interval;
		}

		/* the nearest sample index of a time, kept inside the trace */
		int index(double time)
		{
			// Times before the first sample clamp to index 0 and times after the last to count -
			// 1, so callers can pass any time without going out of bounds.
			long index = Math.round((time - first) / interval);
			return (int) Math.max(0, Math.min(count - 1, index));
		}

		/* the number of samples in a length of time, at least 1 */
		int samplesIn(double length)
		{
			// E.g. 50 ms at 4 ms gives round(12.5) = 13; the minimum of 1 keeps energyBreak's
			// after-window from being empty, where (end - i) would be 0.
			return (int) Math.max(1, Math.round(length / interval));
		}
	}

	/* the samples of the trace; null when it can't be picked */
	protected static Samples samples(EnsembleTrace trace)
	{
		FloatArrayWrapper data = trace.data();
		// A sample interval of 0 or less is rejected because index() divides by it.
		if (!trace.traceOkay() || !trace.hasData() || data.getSampleInterval() <= 0)
			return null;
		Samples s = new Samples();
		s.count = data.length();
		s.values = new float[s.count];
		data.copyToArray(s.values);
		s.first = data.getFirstSampleCoord_WithShifts();
		s.interval = data.getSampleInterval();
		for (int i = 0; i < s.count; i++)
			s.largest = Math.max(s.largest, Math.abs(s.values[i]));
		return s;
	}

	/* the header entry of the pick: one of that name the ensemble carries, else a new Float entry of the trace group */
	protected static int pickEntry(Ensemble ensemble, String name) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// The lookup ignores case and group, and the first match wins; once a new entry has been
		// added, later calls with the same name find it here.
		for (int i = 0; i < dictionary.size(); i++)
		{
			if (dictionary.getEntry(i).name.equalsIgnoreCase(name))
				return dictionary.getEntry(i).index;
		}
		return dictionary.addEntry(Tools_Ensemble.TRACE, name, DataType.Float);
	}

	/* the absolute offset of each trace; null when the ensemble has no offsets */
	protected static double[] offsets(Ensemble ensemble) throws Exception
	{
		// Uses offsets that computeAzimuthAndOffset produced, or an offset entry the ensemble
		// already carried; without either there is nothing to filter on.
		if (!Tools_Ensemble.computeAzimuthAndOffset(ensemble) && !ensemble.dictionary().containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET))
			return null;
		int index = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		double[] offsets = new double[ensemble.traceCount()];
		for (int t = 0; t < offsets.length; t++)
			offsets[t] = Math.abs(ensemble.trace(t).header().getDouble(index));
		return offsets;
	}

	// --------------------------------------------------------------------------------------------
	// Breaks and events on the samples

	/* the (fractional) index where the absolute amplitude first reaches level in [first, last], interpolated from the sample before; -1 when never */
	protected static double thresholdBreak(Samples s, int first, int last, double level)
	{
		for (int i = first; i <= last; i++)
		{
			double a = Math.abs(s.values[i]);
			// Samples below the level are passed over; the first one reaching it ends the search.
			if (a < level)
				continue;
			// A crossing at the very first searched index has no searched neighbour before it, so
			// no interpolation is done.
			if (i == first)
				return i;
			double b = Math.abs(s.values[i - 1]);
			// Linear interpolation between the two samples. The sample before was below the level
			// (it was passed over), so a > b and the divisor is positive. E.g. level 5, b = 2 at
			// index 9 and a = 8 at index 10 give 9.5.
			return i - 1 + (level - b) / (a - b);
		}
		return -1;
	}

	/**
	 * The first index of [first, last] whose modified energy ratio reaches
	 * fraction of the largest one there (1: the largest itself), the windows
	 * being n samples long; -1 when the trace or [first, last] carries no energy.
	 */
	protected static int energyBreak(Samples s, int first, int last, int n, double fraction)
	{
		// Prefix sums of squared samples: sums[i] is the energy of samples 0..i-1, so the energy
		// of any window is one subtraction.
		double[] sums = new double[s.count + 1];
		for (int i = 0; i < s.count; i++)
			sums[i + 1] = sums[i] + s.values[i] * s.values[i];
		// A silent trace, or a range with last before first (e.g. a start after the end), gives no
		// break.
		if (sums[s.count] <= 0.0 || last < first)
			return -1;
		// 1% of the mean energy per sample is added to both windows, so the ratio stays finite
		// over a silent before-window and noise in near-silence is not magnified.
		double stabiliser = ENERGY_STABILISER * sums[s.count] / s.count;

		double[] ratios = new double[last - first + 1];
		double largest = 0.0;
		for (int i = first; i <= last; i++)
		{
			// Both windows are cut at the trace ends; at i = 0 the before-window is empty and
			// counts as energy 0.
			int end = Math.min(s.count, i + n);
			int start = Math.max(0, i - n);
			double after = (sums[end] - sums[i]) / (end - i);
			double before = i > start ? (sums[i] - sums[start]) / (i - start) : 0.0;
			// Worked example with samples [0,0,0,4,4] and n = 2: the stabiliser is 0.064; i = 3
			// gives (16.064 / 0.064) * 4 = 1004, and i = 4 gives (16.064 / 8.064) * 4 ≈ 7.97 (both
			// before cubing), so the onset at index 3 wins.
			ratios[i - first] = Math.pow((after + stabiliser) / (before + stabiliser) * Math.abs(s.values[i]), 3);
			largest = Math.max(largest, ratios[i - first]);
		}
		if (largest <= 0.0)
			return -1;
		// With fraction 1 this is the earliest index holding the maximum; smaller fractions pick
		// earlier rising points.
		for (int i = first; i <= last; i++)
		{
			if (ratios[i - first] >= fraction * largest)
				return i;
		}
		return -1;
	}

	/* true when sample i is an event of the phase */
	protected static boolean isEvent(Samples s, int i, PickPhase phase)
	{
		// The end samples are excluded because an event needs a neighbour on both sides, which
		// also keeps nearestEvent's probes out of range from indexing the array.
		if (i <= 0 || i >= s.count - 1 || Math.abs(s.values[i]) < EVENT_LEVEL * s.largest)
			return false;
		float a = s.values[i];
		if (phase == PickPhase.Peak)
			return a > 0 && a >= s.values[i - 1] && a > s.values[i + 1];
		if (phase == PickPhase.Trough)
			return a < 0 && a <= s.values[i - 1] && a < s.values[i + 1];
		return false;
	}

	/* the first event of the phase at or after index from; from itself for NoEvent; -1 when there is none */
	protected static double nextEvent(Samples s, double from, PickPhase phase)
	{
		if (phase == PickPhase.NoEvent)
			return from;
		// The scan starts at floor(from), so for a fractional break such as 9.5 the sample at 9 is
		// checked first.
		for (int i = (int) Math.floor(from); i < s.count; i++)
		{
			if (isEvent(s, i, phase))
				return i;
		}
		return -1;
	}

	/* the event of the phase nearest to index at, at most reach samples away (the earlier on a tie); at itself when there is none, or for NoEvent */
	protected static double nearestEvent(Samples s, int at, PickPhase phase, int reach)
	{
		if (phase == PickPhase.NoEvent)
			return at;
		// The search widens one sample at a time while either side is still inside the trace;
		// isEvent rejects the index that is out of range.
		for (int d = 0; d <= reach && (at - d >= 0 || at + d < s.count); d++)
		{
			// The earlier side is tested first, which decides ties for the earlier event.
			if (isEvent(s, at - d, phase))
				return at - d;
			if (isEvent(s, at + d, phase))
				return at + d;
		}
		return at;
	}

	/* the phase of that name (any case); NoEvent for another name */
	protected static PickPhase phaseNamed(String name)
	{
		// A name matching no phase, including null, gives NoEvent.
		for (PickPhase phase : PickPhase.values())
		{
			if (phase.name().equalsIgnoreCase(name))
				return phase;
		}
		return PickPhase.NoEvent;
	}

	// --------------------------------------------------------------------------------------------
	// Pickers

	/**
	 * Energy-ratio picker: the pick of each trace is the sample, at or after
	 * start (ms), whose modified energy ratio over windows of window ms is
	 * largest.
	 */
	public static void pick(Ensemble ensemble, String name, float start, float window) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Samples s = samples(trace);
			float pick = NO_PICK;
			// Traces that end before start are left without a pick.
			if (s != null && s.time(s.count - 1) >= start)
			{
				// index() clamps start to the first sample when start lies before the trace.
				int i = energyBreak(s, s.index(start), s.count - 1, s.samplesIn(window), 1.0);
				if (i >= 0)
					pick = (float) s.time(i);
			}
			trace.header().putFloat(entry, pick);
		}
	}

	/**
	 * Threshold picker: the pick of each trace is where its absolute amplitude
	 * first reaches threshold (a fraction) of its largest absolute sample. With
	 * restrict only [start, end] ms is searched.
	 */
	public static void pick(Ensemble ensemble, String name, float threshold, boolean restrict, float start, float end) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Samples s = samples(trace);
			float pick = NO_PICK;
			// With restrict on, a trace whose time span does not overlap [start, end] gets no
			// pick.
			if (s != null && (!restrict || (s.time(0) <= end && s.time(s.count - 1) >= start)))
			{
				int first = restrict ? s.index(start) : 0;
				int last = restrict ? s.index(end) : s.count - 1;
				double level = threshold * s.largest;
				// A level of 0 (a silent trace or a threshold of 0) gives no pick, because
				// otherwise the first sample would always pass.
				double i = level > 0.0 ? thresholdBreak(s, first, last, level) : -1;
				if (i >= 0)
					pick = (float) s.time(i);
			}
			trace.header().putFloat(entry, pick);
		}
	}

	/**
	 * The refraction picker: the break of each trace is the first sample whose
	 * modified energy ratio (windows of ENERGY_WINDOW ms) reaches fraction of
	 * the largest one searched, and the pick is the first event of the phase
	 * from the break on (the break itself for NoEvent). With limit only [start,
	 * end] ms is searched for the break; with filter only the traces whose
	 * offset lies in [min, max] are picked (all, when the ensemble has no
	 * offsets).
	 */
	public static void pick(Ensemble ensemble, String name, PickPhase phase, float fraction, boolean limit, float start, float end, boolean filter, double min, double max) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		// With filter off, or with no offsets, offsets stays null and every trace counts as
		// inside.
		double[] offsets = filter ? offsets(ensemble) : null;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Samples s = samples(trace);
			float pick = NO_PICK;
			boolean inside = offsets == null || (offsets[t] >= min && offsets[t] <= max);
			if (s != null && inside && (!limit || (s.time(0) <= end && s.time(s.count - 1) >= start)))
			{
				int first = limit ? s.index(start) : 0;
				int last = limit ? s.index(end) : s.count - 1;
				int i = energyBreak(s, first, last, s.samplesIn(ENERGY_WINDOW), fraction);
				// The event search starts from the integer break; if no event of the phase follows
				// it, the trace gets no pick.
				double event = i >= 0 ? nextEvent(s, i, phase) : -1;
				if (event >= 0)
					pick = (float) s.time(event);
			}
			trace.header().putFloat(entry, pick);
		}
	}

	/**
	 * Second-order picking: the picks of the ensemble are made consistent
	 * across neighbouring traces. Each picked trace takes the event of the
	 * phase nearest to the time that its picked neighbours (up to NEIGHBOURS
	 * on either side, at least two) predict for it, by the straight line of
	 * their picks against trace number; so a pick on another cycle of the
	 * wavelet than its neighbours' moves to theirs. NoEvent leaves the picks
	 * as they are.
	 */
	public static void pickSecondary(Ensemble ensemble, String name, PickPhase phase) throws Exception
	{
		if (phase == PickPhase.NoEvent)
			return;
		int entry = pickEntry(ensemble, name);
		int count = ensemble.traceCount();
		// All picks are read before any is changed, so every prediction uses the original picks
		// rather than ones already moved in this pass.
		float[] picks = new float[count];
		for (int t = 0; t < count; t++)
			picks[t] = ensemble.trace(t).header().getFloat(entry);
		for (int t = 0; t < count; t++)
		{
			Samples s = samples(ensemble.trace(t));
			if (s == null || picks[t] == NO_PICK)
				continue;
			double n = 0.0, sx = 0.0, sy = 0.0, sxx = 0.0, sxy = 0.0;
			// Up to NEIGHBOURS on each side, cut at the ensemble ends; the trace's own pick and
			// unpicked neighbours are left out.
			for (int k = Math.max(0, t - NEIGHBOURS); k <= Math.min(count - 1, t + NEIGHBOURS); k++)
			{
				if (k == t || picks[k] == NO_PICK)
					continue;
				n++;
				sx += k;
				sy += picks[k];
				sxx += k * k;
				sxy += k * picks[k];
			}
			// A line needs two points; since the neighbour indices differ, the divisor below is
			// then never 0.
			if (n < 2)
				continue;
			// Least-squares line of pick against trace index. E.g. neighbours 1, 2, 4, 5 with
			// picks 10, 12, 16, 18 give slope 2 and intercept 8, so trace 3 is predicted at 14 ms.
			double slope = (n * sxy - sx * sy) / (n * sxx - sx * sx);
			double predicted = (sy - slope * sx) / n + slope * t;
			// The reach is the whole trace; without any event the pick becomes the predicted time
			// rounded to the nearest sample.
			double event = nearestEvent(s, s.index(predicted), phase, s.count);
			ensemble.trace(t).header().putFloat(entry, (float) s.time(event));
		}
	}

	/**
	 * Extra picks: each trace without a pick whose offset lies in [min, max]
	 * gets the time that the straight line of pick against offset, fitted by
	 * least squares to the picked traces, gives at its offset (when that is
	 * after time zero). Needs offsets and two picked traces at different
	 * offsets; else the picks stay as they are.
	 */
	public static void pickExtra(Ensemble ensemble, String name, float min, float max) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		double[] offsets = offsets(ensemble);
		if (offsets == null)
			return;
		// The fit is built before any extra pick is written, so the new picks never feed back into
		// it.
		double n = 0.0, sx = 0.0, sy = 0.0, sxx = 0.0, sxy = 0.0;
		for (int t = 0; t < offsets.length; t++)
		{
			double pick = ensemble.trace(t).header().getFloat(entry);
			if (pick == NO_PICK)
				continue;
			n++;
			sx += offsets[t];
			sy += pick;
			sxx += offsets[t] * offsets[t];
			sxy += offsets[t] * pick;
		}
		double denominator = n * sxx - sx * sx;
		// Fewer than two picks, or all picks at one offset, leave the line undefined.
		if (n < 2 || Math.abs(denominator) < 1e-9)
			return;
		double slope = (n * sxy - sx * sy) / denominator;
		double intercept = (sy - slope * sx) / n;
		// E.g. picks of 50 ms at offset 100 and 70 ms at offset 200 give slope 0.2 and intercept
		// 30, so a trace at offset 300 gets 90 ms.
		for (int t = 0; t < offsets.length; t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (trace.header().getFloat(entry) != NO_PICK || samples(trace) == null || offsets[t] < min || offsets[t] > max)
				continue;
			double pick = intercept + slope * offsets[t];
			// A line reaching 0 or below at this offset gives no pick, because 0 would read as
			// NO_PICK anyway.
			if (pick > 0.0)
				trace.header().putFloat(entry, (float) pick);
		}
	}

	/* drops the picks that are not inside (0, range] ms */
	public static void limitToRange(Ensemble ensemble, String name, float range) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			float pick = ensemble.trace(t).header().getFloat(entry);
			// Picks above range, and negative ones, become NO_PICK; 0 is already NO_PICK.
			if (pick < 0.0f || pick > range)
				ensemble.trace(t).header().putFloat(entry, NO_PICK);
		}
	}

	/* drops the picks of the traces whose offset is not in [min, max]; without offsets the picks stay */
	public static void limitToOffsetWindow(Ensemble ensemble, String name, float min, float max) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		double[] offsets = offsets(ensemble);
		if (offsets == null)
			return;
		for (int t = 0; t < offsets.length; t++)
		{
			if (offsets[t] < min || offsets[t] > max)
				ensemble.trace(t).header().putFloat(entry, NO_PICK);
		}
	}

	/**
	 * Event picker, into the entry PHASE_PICK: the pick of each trace is its
	 * first peak reaching threshold percent of its largest absolute sample, or
	 * its first trough reaching as far below zero; for NoEvent the first sample
	 * whose absolute value reaches that level.
	 */
	public static void pick(Ensemble ensemble, PickPhase phase, float threshold) throws Exception
	{
		int entry = pickEntry(ensemble, PHASE_PICK);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Samples s = samples(trace);
			float pick = NO_PICK;
			if (s != null)
			{
				// threshold is a percentage of the largest absolute sample, e.g. 20 with a largest
				// sample of 50 gives a level of 10.
				double level = 0.01 * threshold * s.largest;
				double found = -1;
				// Index 0 and the last sample are skipped because each test reads both neighbours;
				// the loop stops at the first match.
				for (int i = 1; i < s.count - 1 && found < 0; i++)
				{
					float a = s.values[i];
					if (phase == PickPhase.Peak && a > 0 && a >= level && a >= s.values[i - 1] && a > s.values[i + 1])
						found = i;
					else if (phase == PickPhase.Trough && a < 0 && a <= -level && a <= s.values[i - 1] && a < s.values[i + 1])
						found = i;
				}
				// For NoEvent the loop above finds nothing; the level is kept at least
				// Float.MIN_VALUE, so a threshold of 0 picks the first nonzero sample, and a
				// silent trace gets no pick.
				if (phase == PickPhase.NoEvent)
					found = s.largest > 0.0 ? thresholdBreak(s, 0, s.count - 1, Math.max(Math.abs(level), Float.MIN_VALUE)) : -1;
				if (found >= 0)
					pick = (float) s.time(found);
			}
			trace.header().putFloat(entry, pick);
		}
	}

	/**
	 * Picks every trace at time (ms); with snap the pick moves to the event of
	 * the phase nearest to it, with limit no farther than width samples.
	 */
	public static void pick(Ensemble ensemble, String name, PickPhase phase, float time, boolean limit, int width, boolean snap) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Samples s = samples(trace);
			float pick = NO_PICK;
			if (s != null)
			{
				pick = time;
				// Without snap every pickable trace gets time as given, even outside its samples.
				// With snap and no event in reach, the pick becomes time rounded to the nearest
				// sample inside the trace.
				if (snap)
					pick = (float) s.time(nearestEvent(s, s.index(time), phase, limit ? width : s.count));
			}
			trace.header().putFloat(entry, pick);
		}
	}

	/**
	 * Picks within a region: the pick of each trace is the sample of [start,
	 * start + length] ms whose modified energy ratio (windows of ENERGY_WINDOW ms, or
	 * the region's length when shorter) is largest; no pick when the region
	 * lies outside the trace or holds no energy.
	 */
	public static void pickRegion(Ensemble ensemble, String name, float start, float length) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Samples s = samples(trace);
			float pick = NO_PICK;
			// Only traces whose span overlaps [start, start + length] are searched.
			if (s != null && s.time(0) <= start + length && s.time(s.count - 1) >= start)
			{
				int first = s.index(start);
				int last = s.index(start + length);
				// The window shrinks to the region for short regions; samplesIn keeps it at least
				// one sample, so a length of 0 still works.
				int i = energyBreak(s, first, last, s.samplesIn(Math.min(ENERGY_WINDOW, length)), 1.0);
				if (i >= 0)
					pick = (float) s.time(i);
			}
			trace.header().putFloat(entry, pick);
		}
	}

	/**
	 * Threshold picks moved to a place on the wavelet: the break of each trace
	 * is where its absolute amplitude first reaches fraction of its largest
	 * absolute sample, and the pick is the first event from there on of the
	 * phase named by location (the break itself for another name).
	 */
	public static void computePicks(Ensemble ensemble, String location, String name, float fraction) throws Exception
	{
		int entry = pickEntry(ensemble, name);
		PickPhase phase = phaseNamed(location);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Samples s = samples(trace);
			float pick = NO_PICK;
			// A null or silent trace gets level 0, so thresholdBreak is never called with null
			// samples.
			double level = s == null ? 0.0 : fraction * s.largest;
			double i = level > 0.0 ? thresholdBreak(s, 0, s.count - 1, level) : -1;
			double event = i >= 0 ? nextEvent(s, i, phase) : -1;
			if (event >= 0)
				pick = (float) s.time(event);
			trace.header().putFloat(entry, pick);
		}
	}
}
