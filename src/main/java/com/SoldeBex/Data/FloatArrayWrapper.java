/*
 * Holds a trace's samples in a buffer that is reused and may be longer than the trace, together
 * with the trace's time axis. length, not samples.length, bounds every loop and copy. Shifts add
 * up separately from the first-sample coordinate, so both the coordinate as set and the shifted
 * one stay available. setPolarity negates the stored samples in place, and fillShortArray scales
 * them into 16-bit values.
 */
package com.SoldeBex.Data;

/**
 * The samples of a trace with their time axis: the sample interval and the
 * coordinate of the first sample. Time shifts add up on top of the first
 * sample's coordinate as it was set.
 */
public class FloatArrayWrapper
{
	/**
	 * The capacity of this array can exceed length; only its first length entries belong to the
	 * trace.
	 */
	protected float[] samples = new float[0];
	protected int length = 0;

	protected float sampleInterval = 0;
	protected float firstSampleCoord = 0;
	protected float shift = 0;

	/* 1, or -1 when the samples are held flipped */
	protected int polarity = 1;

	public int length()
	{
		return length;
	}

	/* copies the samples into the start of array, as many as fit */
	public void copyToArray(float[] array)
	{
		System.arraycopy(samples, 0, array, 0, Math.min(length, array.length));
	}

	/* the trace becomes the first count values of array */
	public void insertArray(float[] array, int count)
	{
		// The buffer is reallocated only when it is too small. A shorter trace reuses it, and the
		// entries past count are left as they were.
		if (samples.length < count)
			samples = new float[count];
		System.arraycopy(array, 0, samples, 0, count);
		length = count;
	}

	public float getSampleInterval()
	{
		return sampleInterval;
	}

	public void setSampleInterval(float interval)
	{
		sampleInterval = interval;
	}

	/* a new first-sample coordinate, with no shifts on it */
	public void setFirstSampleCoord(float coord)
	{
		firstSampleCoord = coord;
		shift = 0;
	}

	public float getFirstSampleCoord_Initial()
	{
		return firstSampleCoord;
	}

	public float getFirstSampleCoord_WithShifts()
	{
		return firstSampleCoord + shift;
	}

	public void addShiftToFirstSampleCoord(float value)
	{
		shift += value;
	}

	/* flips the samples when the polarity (1 or -1) differs from the one they have */
	public void setPolarity(int value)
	{
		// When the requested polarity is the one already held, nothing happens. So calling
		// setPolarity(-1) twice flips the samples only once.
		if (value == polarity)
			return;
		for (int i = 0; i < length; i++)
			samples[i] = -samples[i];
		polarity = value;
	}

	public float absoluteMax()
	{
		float max = 0;
		for (int i = 0; i < length; i++)
			max = Math.max(max, Math.abs(samples[i]));
		return max;
	}

	/* the samples scaled so the largest is 30000, as many as fit; gives back the scale (sample = short / scale) */
	public float fillShortArray(short[] array)
	{
		// The scale maps the largest absolute sample to 30000. Example: largest 15 gives scale
		// 2000, so the sample -7.5 becomes -15000. The 1e-20 floor keeps an all-zero trace from
		// dividing by zero; its shorts all come out 0.
		float scale = 30000f / Math.max(absoluteMax(), 1e-20f);
		int count = Math.min(length, array.length);
		for (int i = 0; i < count; i++)
			array[i] = (short) (scale * samples[i]);
		return scale;
	}

	public String getStringValue(int index)
	{
		return Float.toString(samples[index]);
	}
}
