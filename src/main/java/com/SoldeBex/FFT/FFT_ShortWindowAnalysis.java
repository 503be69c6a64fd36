/*
 * Turns one trace into a spectrum per sample, and the calls must come in order. insertTraceData
 * stores a copy of the trace. computeResampledTrace fills resampled at resampledInterval.
 * computeAllData transforms windows of resampled and points each original sample at one window's
 * spectrum, which fftAmp and frequencyIncrement then report.
 */
package com.SoldeBex.FFT;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Amplitude spectra of a trace in short time windows (JTransforms). The trace
 * is resampled to 1 ms (or kept at its own interval where that is finer), then
 * windows of a given length, centred every step from the first sample on, are
 * transformed, zero-padded to a power of two. Every sample of the trace gets
 * the spectrum of the window centred nearest to it. Times are in ms,
 * frequencies in Hz.
 */
public class FFT_ShortWindowAnalysis
{
	protected static final float RESAMPLED_INTERVAL = 1.0f;

	protected float[] samples = new float[0];
	protected float firstSampleCoord = 0;
	protected float sampleInterval = 0;

	protected float[] resampled = new float[0];
	/**
	 * Only computeResampledTrace changes this, and it keeps its last value when that method
	 * returns early.
	 */
	protected float resampledInterval = RESAMPLED_INTERVAL;
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	protected int fftLength = 0;
	protected FloatFFT_1D fft = null;
	protected float frequencyIncrement = 0;
	/* one spectrum (fftLength amplitudes, mirrored above the Nyquist frequency) per sample of the trace */
	protected float[][] fftAmp = new float[0][];

	public FFT_ShortWindowAnalysis()
	{
	}

	/* the trace to analyse: its samples, the time of the first and the interval */
	public void insertTraceData(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		// The clone keeps later changes to the caller's array out of the analysis.
		this.samples = samples.clone();
		this.firstSampleCoord = firstSampleCoord;
		this.sampleInterval = sampleInterval;
	}

	public void computeResampledTrace()
	{
		// A trace needs a positive interval and two samples to be interpolated; otherwise
		// resampled is empty and computeAllData yields one all-zero window.
		if (sampleInterval <= 0 || samples.length < 2)
		{
			resampled = new float[0];
			return;
		}
		resampledInterval = Math.min(sampleInterval, RESAMPLED_INTERVAL);
		// 251 samples at 4 ms span 1000 ms, giving 1 + 1000 = 1001 points at 1 ms; the cast
		// truncates, so no point falls past the last sample.
		int count = 1 + (int) ((samples.length - 1) * sampleInterval / resampledInterval);
		resampled = new float[count];
		interpolator.prepareInput(samples, firstSampleCoord, sampleInterval);
		interpolator.interpolate(resampled, firstSampleCoord, resampledInterval);
	}

	/**
	 * Computes the spectra of the resampled trace.
	 * @param windowSize the window length in ms
	 * @param step the distance of the window centres in ms
	 * @param taper apply a Hann taper to each window
	 */
	public void computeAllData(float windowSize, float step, boolean taper)
	{
		// A 100 ms window at 1 ms gives 100 samples, which the loop below pads to 128; at least 2
		// samples and a step of at least 1 are enforced.
		int windowSamples = Math.max(2, Math.round(windowSize / resampledInterval));
		int stepSamples = Math.max(1, Math.round(step / resampledInterval));
		int length = 2;
		while (length < windowSamples)
			length *= 2;
		if (length != fftLength)
		{
			fftLength = length;
			fft = new FloatFFT_1D(fftLength);
		}
		// The 1000 converts ms to Hz: 128 samples of 1 ms give 7.8125 Hz between values.
		frequencyIncrement = 1000.0f / (fftLength * resampledInterval);

		// Window centres fall on resampled samples 0, step, 2 step, and so on: 1001 samples at
		// step 10 give 101 windows, centred from 0 to 1000.
		int windowCount = 1 + Math.max(0, resampled.length - 1) / stepSamples;
		float[][] spectra = new float[windowCount][];
		float[] work = new float[fftLength];
		for (int w = 0; w < windowCount; w++)
		{
			// A window starts half its length before its centre: centre 30 with 100 samples starts
			// at -20, and indices outside the trace read as zero.
			int first = w * stepSamples - windowSamples / 2;
			for (int i = 0; i < fftLength; i++)
			{
				int index = first + i;
				float value = 0.0f;
				if (i < windowSamples && index >= 0 && index < resampled.length)
				{
					value = resampled[index];
					// The Hann weight uses sample centres (i + 0.5), so it is symmetric over the
					// window and never exactly zero at its ends.
					if (taper)
						value *= (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * (i + 0.5) / windowSamples));
				}
				work[i] = value;
			}
			fft.realForward(work);
			// Each window gets a new array because work is reused for the next window.
			float[] amplitude = new float[fftLength];
			amplitude[0] = Math.abs(work[0]);
			amplitude[fftLength / 2] = Math.abs(work[1]);
			for (int k = 1; k < fftLength / 2; k++)
			{
				amplitude[k] = (float) Math.hypot(work[2 * k], work[2 * k + 1]);
				// The mirrored upper half makes each spectrum fftLength values long, like a full
				// complex spectrum.
				amplitude[fftLength - k] = amplitude[k];
			}
			spectra[w] = amplitude;
		}

		fftAmp = new float[samples.length][];
		for (int j = 0; j < samples.length; j++)
		{
			// This is the position of original sample j on the resampled axis, and w is the
			// nearest centre, clamped. At 4 ms, sample 12 is at 48; with step 10 that gives 4.8,
			// so window 5.
			float index = j * sampleInterval / resampledInterval;
			int w = Math.round(index / stepSamples);
			// Samples that map to the same window share one array, so a change made through one
			// row of fftAmp shows in the others.
			fftAmp[j] = spectra[Math.max(0, Math.min(w, windowCount - 1))];
		}
	}

	public float[][] fftAmp()
	{
		return fftAmp;
	}

	/* the frequency step between the values of a spectrum */
	public float frequencyIncrement()
	{
		return frequencyIncrement;
	}
}
