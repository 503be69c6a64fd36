/*
 * Builds a natural cubic spline over equally spaced samples and evaluates it at any coordinate.
 * prepareInput must run before interpolate: it copies the samples and solves for the second
 * derivative at each sample. interpolate then combines the two neighbouring samples with those
 * derivatives. The work arrays grow only when a longer trace arrives.
 */
package com.SoldeBex.Data.Seismic;

/**
 * Resamples a trace with a natural cubic spline through its samples.
 * prepareInput takes the samples, the coordinate (time) of the first one and
 * the sample interval; interpolate gives the value at any coordinate, 0
 * outside the trace.
 */
public class CubicTraceInterpolator
{
	protected float[] samples = new float[0];
	/* second derivatives of the spline at the samples */
	protected float[] curvature = new float[0];
	/**
	 * Holds the right-hand sides during forward elimination in prepareInput.
	 */
	protected float[] scratch = new float[0];
	protected int count = 0;
	protected float firstCoord = 0.0f;
	protected float interval = 0.0f;

	public CubicTraceInterpolator()
	{
	}

	public void prepareInput(float[] input, float firstCoord, float interval)
	{
		this.count = input.length;
		this.firstCoord = firstCoord;
		this.interval = interval;
		if (samples.length < count)
		{
			samples = new float[count];
			curvature = new float[count];
			scratch = new float[count];
		}
		System.arraycopy(input, 0, samples, 0, count);
		// With fewer than three samples there is no interior point. All curvatures are then 0, and
		// interpolate reduces to straight lines.
		if (count < 3)
		{
			for (int i = 0; i < count; i++)
				curvature[i] = 0.0f;
			return;
		}

		// tridiagonal system of the natural spline on equal spacing
		curvature[0] = 0.0f;
		scratch[0] = 0.0f;
		for (int i = 1; i < count - 1; i++)
		{
			// On equal spacing the spline equations are M[i-1] + 4M[i] + M[i+1] = 6d/h², halved
			// here. During this pass, curvature[i] holds the elimination factor; back substitution
			// then overwrites it with the curvature.
			float p = 0.5f * curvature[i - 1] + 2.0f;
			curvature[i] = -0.5f / p;
			float d = samples[i + 1] - 2.0f * samples[i] + samples[i - 1];
			scratch[i] = (3.0f * d / (interval * interval) - 0.5f * scratch[i - 1]) / p;
		}
		curvature[count - 1] = 0.0f;
		// Back substitution runs from the end, because curvature[count - 1] is fixed at 0 by the
		// natural end condition.
		for (int i = count - 2; i >= 0; i--)
			curvature[i] = curvature[i] * curvature[i + 1] + scratch[i];
	}

	/* true when a trace of at least two samples with a positive interval is prepared */
	public boolean inputValid()
	{
		return count >= 2 && interval > 0.0f;
	}

	/* the trace's value at the coordinate */
	public float interpolate(float coord)
	{
		if (!inputValid())
			return 0.0f;
		// Example: firstCoord 100, interval 4 and coord 110 give position 2.5. That takes low 2, a
		// 0.5 and b 0.5.
		float position = (coord - firstCoord) / interval;
		if (position < 0.0f || position > count - 1)
			return 0.0f;
		// Clamping low keeps low + 1 in range at the last sample, where position equals count - 1
		// and b becomes 1.
		int low = Math.min((int) position, count - 2);
		float b = position - low;
		float a = 1.0f - b;
		float h2 = interval * interval / 6.0f;
		return a * samples[low] + b * samples[low + 1]
				+ ((a * a * a - a) * curvature[low] + (b * b * b - b) * curvature[low + 1]) * h2;
	}

	/* fills the output with the trace's values from the coordinate start on, every interval */
	public void interpolate(float[] output, float start, float interval)
	{
		for (int i = 0; i < output.length; i++)
			output[i] = interpolate(start + i * interval);
	}
}
