/*
 * Measures how strongly one frequency dominates a trace's spectrum. computeFrequencySpike calls
 * prepare, which sizes the shared transform and work buffer. It then removes the mean, zero-pads
 * the trace into work and transforms it in place. Finally it compares the largest spectral
 * amplitude with the mean amplitude.
 */
package com.SoldeBex.FFT;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Real Fourier transforms of traces (JTransforms). A trace is transformed
 * zero-padded to the smallest power of two that holds it, at least 2^power
 * samples.
 */
public class FFT_1D_Wrapper
{
	/**
	 * 2^power, the floor for the padded length; length is the padded length of the current plan, 0
	 * until the first call.
	 */
	protected int minimumLength;
	protected int length = 0;
	protected FloatFFT_1D fft = null;
	protected float[] work = new float[0];

	/* transforms at least 2^power samples long */
	public FFT_1D_Wrapper(int power)
	{
		minimumLength = 1 << power;
	}

	/* sets up the transform for a trace of count samples */
	protected void prepare(int count)
	{
		// Doubling from the minimum gives the smallest power-of-two multiple that holds the trace:
		// with a minimum of 256 and 1000 samples, 256, 512, then 1024.
		int wanted = minimumLength;
		while (wanted < count)
			wanted *= 2;
		// The plan and buffer are rebuilt whenever the padded length changes, shorter or longer,
		// so traces with the same padded length reuse them.
		if (wanted != length)
		{
			length = wanted;
			fft = new FloatFFT_1D(length);
			work = new float[length];
		}
	}

	/**
	 * How strongly one frequency stands out in the trace: the largest amplitude
	 * of its spectrum over the mean amplitude, both without the zero frequency
	 * (the trace's mean is removed first). A single noise line gives a large
	 * value, broad-band signal a small one; a trace of zeros gives 0.
	 */
	public float computeFrequencySpike(float[] samples)
	{
		prepare(samples.length);
		double mean = 0;
		for (float sample : samples)
			mean += sample;
		// Dividing by at least 1 keeps an empty trace from giving 0/0; its mean stays 0.
		mean /= Math.max(1, samples.length);
		// Positions past the trace are set to zero after the mean is removed, so the padding adds
		// no offset.
		for (int i = 0; i < length; i++)
			work[i] = i < samples.length ? (float) (samples[i] - mean) : 0.0f;
		fft.realForward(work);

		// realForward keeps Re[0], Re[n/2], then Re[k], Im[k] for 0 < k < n/2
		double max = Math.abs(work[1]);
		double sum = max;
		for (int k = 1; k < length / 2; k++)
		{
			double amplitude = Math.hypot(work[2 * k], work[2 * k + 1]);
			max = Math.max(max, amplitude);
			sum += amplitude;
		}
		// n/2 amplitudes were summed, the Nyquist one and k = 1 .. n/2 - 1; with n = 8 that is 4.
		double average = sum / (length / 2);
		if (average <= 0)
			return 0.0f;
		return (float) (max / average);
	}
}
