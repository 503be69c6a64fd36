/*
 * Rescales a trace's samples in place so amplitudes become comparable along it, and measures how
 * far a trace departs from its own smoothing. The methods share prefix sums: absoluteSums builds
 * them once per call, and windowMean turns any window into a mean in constant time, clipping
 * windows that run past either end. Sums are taken before any sample changes, so every window sees
 * the original amplitudes.
 */
package com.SoldeBex.Data;

/**
 * Amplitude balancing of trace samples in place: AGC, logarithmic amplitude,
 * balancing in steps, scaling to unit RMS, and a measure of the noise on a trace.
 * Amplitude levels are mean absolute amplitudes; windows are counted in samples.
 */
public class ArrayRenormalization
{
	/* where the AGC window sits: centred on the sample, or ending at it */
	public enum AgcMethod
	{
		Center, Bottom
	}

	/* sums[i] = |data[0]| + ... + |data[i - 1]| */
	protected static double[] absoluteSums(float[] data)
	{
		// Example: {1, -2, 3} gives {0, 1, 3, 6}.
		double[] sums = new double[data.length + 1];
		for (int i = 0; i < data.length; i++)
			sums[i + 1] = sums[i] + Math.abs(data[i]);
		return sums;
	}

	/* the mean over the window [first, first + window), cut to the trace, from prefix sums of the trace */
	protected static double windowMean(double[] sums, int first, int window)
	{
		// Clipping keeps the divisor to the samples really in the window. With sums {0, 1, 3, 6},
		// first -1 and window 3, the mean is (3 - 0) / 2 = 1.5.
		int last = Math.min(sums.length - 1, first + window);
		first = Math.max(0, first);
		return (sums[last] - sums[first]) / (last - first);
	}

	/*
	 * Divides each sample by the level of the window of window samples around it
	 * (method). gain percent of the whole trace's level is added to each window's
	 * level, so quiet parts are not raised without bound.
	 */
	public void applyAGC(float[] data, float gain, int window, AgcMethod method)
	{
		window = Math.max(1, window);
		double[] sums = absoluteSums(data);
		// Example: gain 10 on a trace of mean level 2 adds 0.2 to every window's level.
		double stabilizer = 0.01 * gain * sums[data.length] / Math.max(1, data.length);
		for (int i = 0; i < data.length; i++)
		{
			// With window 5 at sample 10, Center uses samples 8 to 12 and Bottom uses 6 to 10.
			// Both always contain the sample itself, so the window is never empty.
			int first = method == AgcMethod.Center ? i - window / 2 : i - window + 1;
			double level = windowMean(sums, first, window) + stabilizer;
			// A level of zero or below leaves the sample unchanged instead of dividing by it.
			if (level > 0)
				data[i] = (float) (data[i] / level);
		}
	}

	/*
	 * Logarithmic amplitude: each sample becomes sign * ln(1 + |sample| / (gain * level)),
	 * level that of the window of window samples centred on it. The smaller the gain,
	 * the more the large amplitudes are compressed.
	 */
	public void applyLogAmp(float[] data, double gain, int window)
	{
		window = Math.max(1, window);
		double[] sums = absoluteSums(data);
		for (int i = 0; i < data.length; i++)
		{
			double reference = gain * windowMean(sums, i - window / 2, window);
			if (reference > 0)
				data[i] = (float) (Math.signum(data[i]) * Math.log(1 + Math.abs(data[i]) / reference));
			else
				data[i] = 0;
		}
	}

	/*
	 * Balances the trace in steps of interval samples: each step is scaled to unit level,
	 * factor times the whole trace's level added to the step's so quiet steps are not
	 * raised without bound. With smooth, a sample's scale is interpolated between the
	 * step before it and the step after it (at the steps' centres); otherwise it is its
	 * own step's. With excludeSpikes, samples above four times the trace's level count
	 * in no level.
	 */
	public void applyPrePost(float[] data, float factor, int interval, boolean smooth, boolean excludeSpikes)
	{
		int n = data.length;
		if (n == 0)
			return;
		interval = Math.max(1, interval);
		// This rounds up: 10 samples in steps of 4 give 3 steps, the last holding only samples 8
		// and 9.
		int steps = (n + interval - 1) / interval;

		double limit = excludeSpikes ? 4 * absoluteSums(data)[n] / n : Double.MAX_VALUE;
		double[] stepSums = new double[steps];
		int[] stepCounts = new int[steps];
		double traceSum = 0;
		int traceCount = 0;
		for (int i = 0; i < n; i++)
		{
			double value = Math.abs(data[i]);
			// A spike counts in no level but is still scaled below.
			if (value > limit)
				continue;
			stepSums[i / interval] += value;
			stepCounts[i / interval]++;
			traceSum += value;
			traceCount++;
		}
		double traceLevel = traceCount > 0 ? traceSum / traceCount : 0;

		double[] scales = new double[steps];
		for (int s = 0; s < steps; s++)
		{
			double level = (stepCounts[s] > 0 ? stepSums[s] / stepCounts[s] : 0) + factor * traceLevel;
			scales[s] = level > 0 ? 1 / level : 0;
		}

		for (int i = 0; i < n; i++)
		{
			double scale = scales[i / interval];
			if (smooth)
			{
				// Step centres fall on whole positions. With interval 4, sample 5 lies at 0.875,
				// so it takes 0.125 of step 0's scale plus 0.875 of step 1's. Samples before the
				// first centre or after the last keep their own step's scale.
				double position = (i + 0.5) / interval - 0.5;
				int before = (int) Math.floor(position);
				if (before >= 0 && before + 1 < steps)
				{
					double t = position - before;
					scale = (1 - t) * scales[before] + t * scales[before + 1];
				}
			}
			data[i] = (float) (data[i] * scale);
		}
	}

	/* scales the trace to an RMS amplitude of 1; a silent trace stays as it is */
	public void rms(float[] data)
	{
		double sum = 0;
		for (float value : data)
			sum += value * value;
		if (sum <= 0)
			return;
		double scale = 1 / Math.sqrt(sum / data.length);
		for (int i = 0; i < data.length; i++)
			data[i] = (float) (data[i] * scale);
	}

	/*
	 * The share of the trace that its moving average over smooth samples does not follow:
	 * the RMS of the trace minus that centred average, over the RMS of the trace. 0 for a
	 * silent trace; the noisier the trace, the nearer 1.
	 */
	public float computeNoiseLevel(float[] data, int smooth)
	{
		smooth = Math.max(1, smooth);
		double[] sums = new double[data.length + 1];
		double total = 0;
		for (int i = 0; i < data.length; i++)
		{
			sums[i + 1] = sums[i] + data[i];
			total += data[i] * data[i];
		}
		if (total <= 0)
			return 0;
		double residual = 0;
		for (int i = 0; i < data.length; i++)
		{
			// With smooth 1 the average is the sample itself, so the result is 0. A constant trace
			// also gives 0.
			double difference = data[i] - windowMean(sums, i - smooth / 2, smooth);
			residual += difference * difference;
		}
		return (float) Math.sqrt(residual / total);
	}
}
