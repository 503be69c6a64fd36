/*
 * Checks FFT_2D_Wrapper with a forward and an inverse transform of eight identical cosine traces.
 * FFT_1D_Wrapper is checked through its frequency-spike measure on a sine, on noise and on zeros.
 */
package com.SoldeBex.FFT;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class FFTWrapperTest
{
	@Test
	void transformsKnownSignalsAndBack()
	{
		// 8 traces of 16 samples, each a cosine of 4 cycles: a line at frequency rows 4 and 12, wavenumber 0
		FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
		fft.setExternalDimensions(16, 8);
		float[] cosine = new float[16];
		for (int r = 0; r < 16; r++)
			cosine[r] = (float) Math.cos(2 * Math.PI * 4 * r / 16);
		for (int c = 0; c < 8; c++)
			fft.insertColumn_Float(c, cosine);
		fft.forward();
		// Each data row holds interleaved real and imaginary pairs per wavenumber. A 16-sample
		// cosine gives 16/2 = 8 at rows 4 and 12, and summing eight equal traces gives 8 * 8 = 64
		// at wavenumber 0, with nothing elsewhere.
		for (int r = 0; r < 16; r++)
			for (int k = 0; k < 8; k++)
				assertEquals(k == 0 && r % 8 == 4 ? 64 : 0, Math.hypot(fft.data[r][2 * k], fft.data[r][2 * k + 1]), 1e-3, r + "," + k);
		// The inverse must restore each trace to within 1e-5, so it carries the scaling the
		// forward transform leaves out.
		fft.inverse();
		for (int c = 0; c < 8; c++)
		{
			float[] back = new float[16];
			fft.getColumn_Float(c, back);
			assertArrayEquals(cosine, back, 1e-5f, "trace " + c);
		}

		// The sine runs 8 cycles per 64 samples but only 40 samples are given; the seed 1 makes
		// the noise the same on every run.
		FFT_1D_Wrapper spike = new FFT_1D_Wrapper(5);
		float[] line = new float[40], noise = new float[40];
		Random random = new Random(1);
		for (int i = 0; i < 40; i++)
		{
			line[i] = (float) Math.sin(2 * Math.PI * 8 * i / 64);
			noise[i] = (float) random.nextGaussian();
		}
		assertTrue(spike.computeFrequencySpike(line) > 3 * spike.computeFrequencySpike(noise), "a single line stands out of noise");
		assertEquals(0, spike.computeFrequencySpike(new float[40]));
	}
}
