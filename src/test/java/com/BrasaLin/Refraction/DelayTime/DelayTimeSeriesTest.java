/*
 * Sets up a three-layer series by hand and checks the delay of each refractor against the
 * vertical-slowness sum. Delays come out in ms.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The three-layer delay times that ShotExport and DelayTimeExport add to the head waves. */
class DelayTimeSeriesTest
{
	@Test
	void delayOfEachRefractor()
	{
		DelayTimeSeries layers = new DelayTimeSeries();
		layers.lastLayer = 2;
		layers.velocities[0] = 1000.0;
		layers.velocities[1] = 2000.0;
		layers.velocities[2] = 4000.0;
		layers.thicknesses[0] = 30.0;
		layers.thicknesses[1] = 100.0;
		// Refractor 1's delay is the first layer's thickness times sqrt(1/v0² − 1/v1²). Here 30 ×
		// sqrt(1e-6 − 0.25e-6) ≈ 0.02598 s, or about 25.98 ms.
		double top = 30.0 * Math.sqrt(1.0 / 1000.0 / 1000.0 - 1.0 / 2000.0 / 2000.0);
		assertEquals(1000.0 * top, layers.delay(1), 1e-9);
		// Refractor 2 adds up each layer above it, each measured against the refractor's velocity
		// of 4000 m/s.
		double deep = 30.0 * Math.sqrt(1e-6 - 1.0 / 16e6) + 100.0 * Math.sqrt(1.0 / 4e6 - 1.0 / 16e6);
		assertEquals(1000.0 * deep, layers.delay(2), 1e-9);
		assertEquals(0.0, layers.delay(0), "the direct wave has no delay");
	}
}
