/*
 * Holds a flat layered model under one station and computes the head-wave delay time along the top
 * of any layer from the layers above it.
 */
package com.BrasaLin.Refraction.DelayTime;

/**
 * The flat layers under one station, for the delay time of a head wave: layer
 * i has velocities[i] (m/s) and, above the last layer, thicknesses[i] (m).
 * lastLayer is the number of the deepest layer.
 *
 * delay(n) is the one-way delay time, in ms, of a wave refracted along the top
 * of layer n: the time it takes through the layers above layer n less the time
 * its slant path saves against travelling the same horizontal distance along
 * layer n, that is 1000 * sum over i < n of thicknesses[i] * sqrt(1 / v_i^2 - 1 / v_n^2).
 * The first arrival at an offset x is then x / v_n plus the delay times of the
 * shot and of the receiver.
 */
public class DelayTimeSeries
{
	/* the number of the deepest layer */
	public int lastLayer = 0;
	/**
	 * There is room for ten layers; delay reads velocities[layer], so a layer of 10 or more
	 * throws.
	 */
	public double[] velocities = new double[10];
	public double[] thicknesses = new double[10];

	public DelayTimeSeries()
	{
	}

	/* the one-way delay time, in ms, of the head wave along the top of that layer */
	public double delay(int layer)
	{
		// delay(0) is 0 because the loop is empty. Example: v0 = 500, v1 = 2000 and thicknesses[0]
		// = 10 give 1000 * 10 * sqrt(1/500² - 1/2000²) = 10000 * sqrt(3.75e-6), about 19.4 ms.
		double refractorSlowness = 1.0 / velocities[layer];
		double time = 0.0;
		for (int i = 0; i < layer; i++)
		{
			double slowness = 1.0 / velocities[i];
			// Each layer above must be slower than the refractor; an equal velocity adds nothing,
			// and a faster one gives a negative root argument and NaN.
			time += thicknesses[i] * Math.sqrt(slowness * slowness - refractorSlowness * refractorSlowness);
		}
		return 1000.0 * time;
	}
}
