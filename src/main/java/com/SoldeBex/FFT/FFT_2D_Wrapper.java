/*
 * Holds one zero-padded complex panel that forward, filter and inverse change in place.
 * setExternalDimensions must come first, since it sizes data and the transform. insertColumn_Float
 * then fills real values, and getColumn_Float reads the real part back after inverse.
 */
package com.SoldeBex.FFT;

import org.jtransforms.fft.FloatFFT_2D;

/**
 * A 2-D Fourier transform of a panel of traces (JTransforms): one column per
 * trace, one row per time sample. The panel is held zero-padded to powers of two
 * in both directions; forward gives its frequency-wavenumber spectrum, filter
 * removes parts of it and inverse brings the panel back.
 */
public class FFT_2D_Wrapper
{
	protected int rows = 0;
	protected int columns = 0;
	protected int internalRows = 0;
	protected int internalColumns = 0;
	/* complex values, real and imaginary part next to each other along a row */
	protected float[][] data = new float[0][0];
	protected FloatFFT_2D fft = null;

	public FFT_2D_Wrapper()
	{
	}

	/**
	 * The smallest power of two, at least 2, that holds count: 0 and 1 give 2, 5 gives 8.
	 */
	protected static int powerOfTwo(int count)
	{
		int length = 2;
		while (length < count)
			length *= 2;
		return length;
	}

	/* the panel has rows samples in each of columns traces; it starts out zero */
	public void setExternalDimensions(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		internalRows = powerOfTwo(rows);
		internalColumns = powerOfTwo(columns);
		// Each row holds internalColumns complex values as interleaved pairs, the layout
		// complexForward uses for a 2-D float array.
		data = new float[internalRows][2 * internalColumns];
		fft = new FloatFFT_2D(internalRows, internalColumns);
	}

	/* the first rows values of the samples become the column */
	public void insertColumn_Float(int column, float[] samples)
	{
		// Only the first rows entries are written; padded rows keep their contents, which are zero
		// only right after setExternalDimensions.
		for (int row = 0; row < rows; row++)
		{
			data[row][2 * column] = samples[row];
			// The imaginary part is cleared so the column goes in as a real signal.
			data[row][2 * column + 1] = 0.0f;
		}
	}

	/* the real part of the column into the first rows values of the samples */
	public void getColumn_Float(int column, float[] samples)
	{
		for (int row = 0; row < rows; row++)
			samples[row] = data[row][2 * column];
	}

	public void forward()
	{
		fft.complexForward(data);
	}

	public void inverse()
	{
		// With scaling on, the inverse divides by internalRows * internalColumns, so forward
		// followed by inverse gives back the panel.
		fft.complexInverse(data, true);
	}

	/**
	 * Zeroes the spectrum where the frequency is below lowCut of the Nyquist
	 * frequency (low-cut along time) or the wavenumber above 1 - highCut of the
	 * Nyquist wavenumber (high-cut across the traces). Both cuts are fractions
	 * from 0 to 1.
	 */
	public void filter(double highCut, double lowCut)
	{
		for (int row = 0; row < internalRows; row++)
		{
			// Row r and row internalRows - r hold the same positive and negative frequency and get
			// the same fraction of Nyquist: with 8 rows, row 6 gives min(6, 2) / 4 = 0.5.
			double frequency = Math.min(row, internalRows - row) / (0.5 * internalRows);
			for (int column = 0; column < internalColumns; column++)
			{
				double wavenumber = Math.min(column, internalColumns - column) / (0.5 * internalColumns);
				// With 16 columns and highCut 0.25, column 7 (0.875) is zeroed and column 6
				// (exactly 0.75) is kept. lowCut 0 and highCut 0 zero nothing, and any lowCut
				// above 0 removes row 0.
				if (frequency < lowCut || wavenumber > 1.0 - highCut)
				{
					data[row][2 * column] = 0.0f;
					data[row][2 * column + 1] = 0.0f;
				}
			}
		}
	}
}
