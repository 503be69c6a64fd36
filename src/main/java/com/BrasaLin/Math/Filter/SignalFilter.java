/*
 * Designs a symmetric FIR operator from the trapezoid response of its FilterCorners and convolves
 * traces with it in place. design() takes a cosine transform of the sampled ideal response for
 * each tap and tapers it with a Hamming-type window. apply() designs again only when
 * currentSettings() differs from the snapshot taken at the last design, so a change made through
 * the corners object's set() is noticed as well.
 */
package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Zero-phase FIR band-pass with a trapezoid amplitude response given by
 * FilterCorners. The operator (Hamming-windowed, odd length) is designed
 * again whenever the corners, the length or the sample interval change.
 * The sample interval is in milliseconds, the corners in Hz.
 */
public class SignalFilter
{
	protected FilterCorners	corners			= new FilterCorners();

	protected int			length			= 21;

	protected float			sampleInterval	= 4.0f;

	// operator taps 0..half (symmetric) and the settings they were designed for
	protected double[]		taps			= null;

	protected float[]		designedFor		= null;

	/**
	 * Reused copy of the input, grown but never shrunk, so the convolution reads unfiltered
	 * samples while data is overwritten.
	 */
	protected float[]		buffer			= new float[0];

	public void setCorners(FilterCorners corners)
	{
		this.corners = corners;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public void setSampleInterval(float sampleInterval)
	{
		this.sampleInterval = sampleInterval;
	}

	protected float[] currentSettings()
	{
		return new float[] { corners.lowCut, corners.lowPass, corners.highPass, corners.highCut, length, sampleInterval };
	}

	/**
	 * Trapezoid amplitude response at a frequency.
	 */
	protected double response(double f)
	{
		// With the defaults, f = 7.5 Hz on the low ramp gives (7.5 - 5) / (10 - 5) = 0.5, and f =
		// 40 Hz gives (45 - 40) / (45 - 35) = 0.5.
		if(f <= corners.lowCut || f >= corners.highCut)
		{
			return 0.0;
		}
		if(f < corners.lowPass)
		{
			return (f - corners.lowCut) / (corners.lowPass - corners.lowCut);
		}
		if(f > corners.highPass)
		{
			return (corners.highCut - f) / (corners.highCut - corners.highPass);
		}
		return 1.0;
	}

	protected void design()
	{
		int half = length / 2;
		double dt = 0.001 * sampleInterval;
		// The interval is in ms: 4 ms gives dt = 0.004 s, a Nyquist of 125 Hz and df = 125 / 4000
		// = 0.03125 Hz for the midpoint sum below.
		double nyquist = 0.5 / dt;
		int steps = 4000;
		double df = nyquist / steps;

		taps = new double[half + 1];
		for(int k = 0; k <= half; k++)
		{
			// h(k) = 2 dt * integral over 0..nyquist of H(f) cos(2 pi f k dt) df
			double sum = 0.0;
			for(int s = 0; s < steps; s++)
			{
				double f = (s + 0.5) * df;
				sum += response(f) * Math.cos(2.0 * Math.PI * f * k * dt);
			}
			double window = 0.54 + 0.46 * Math.cos(Math.PI * k / (half + 1));
			taps[k] = 2.0 * dt * sum * df * window;
		}
		designedFor = currentSettings();
	}

	/**
	 * Filters the first n samples of the trace in place.
	 */
	public void apply(float[] data, int n)
	{
		try
		{
			if(taps == null || !java.util.Arrays.equals(designedFor, currentSettings()))
			{
				design();
			}

			if(buffer.length < n)
			{
				buffer = new float[n];
			}
			System.arraycopy(data, 0, buffer, 0, n);

			int half = taps.length - 1;
			for(int i = 0; i < n; i++)
			{
				double sum = taps[0] * buffer[i];
				for(int k = 1; k <= half; k++)
				{
					// Near the trace ends the missing neighbours are skipped, so edge samples get
					// a shortened operator with no renormalisation.
					if(i - k >= 0)
					{
						sum += taps[k] * buffer[i - k];
					}
					if(i + k < n)
					{
						sum += taps[k] * buffer[i + k];
					}
				}
				data[i] = (float) sum;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
