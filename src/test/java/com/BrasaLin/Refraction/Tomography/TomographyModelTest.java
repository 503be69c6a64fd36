/*
 * Writes a small model with DataOutputStream (big-endian ints, doubles and floats), loads it into
 * TomographyModel and checks two ways of getting a travel time. computeDirect gives the
 * straight-ray time into directValue. A TomographyCalculation is filled by prepare for a shot and
 * receiver position, given the shot elevation, and then compute puts the first arrival in value.
 * The model has two 500 m/s layers over four of 2000 m/s, so the near receiver gets the direct
 * wave and the far one the head wave.
 */
package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Travel times through a tomography model: the straight ray, and the first arrival through the section under a line. */
public class TomographyModelTest
{
	/* a model file of nx by 1 by nz cells of 10 m from (0, 0) down from elevation 100; the layer of each depth index has its velocity */
	public static void writeModel(Path file, int nx, float... layerVelocities) throws Exception
	{
		// Five ints, then the four doubles the class comment describes (x and y origin, top
		// elevation, cell size), then the velocities.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file.toFile())))
		{
			out.writeInt(7302451);
			out.writeInt(1000);
			out.writeInt(nx);
			out.writeInt(1);
			out.writeInt(layerVelocities.length);
			out.writeDouble(0.0);
			out.writeDouble(0.0);
			out.writeDouble(100.0);
			out.writeDouble(10.0);
			// x is the outer loop and depth the inner one, so each x column is written top to
			// bottom; with one y index there is one value for each (x, depth) pair.
			for (int x = 0; x < nx; x++)
				for (float v : layerVelocities)
					out.writeFloat(v);
		}
	}

	@Test
	void directRayAndFirstArrival(@TempDir Path dir) throws Exception
	{
		// 500 m/s over 20 m, then 2000 m/s
		writeModel(dir.resolve("m"), 60, 500f, 500f, 2000f, 2000f, 2000f, 2000f);
		TomographyModel model = new TomographyModel(dir.resolve("m").toString());
		assertEquals(10.0, model.getCellSize());

		// From (5, 5, 95) to (25, 5, 95): 20 m level inside the top 500 m/s layer, 20 / 500 = 0.04
		// s, which is checked as 40 ms.
		model.computeDirect(5, 5, 95, 25, 5, 95);
		assertEquals(40.0, model.directValue, 1e-6, "20 m at 500 m/s");

		// at 20 m the direct wave comes first
		TomographyCalculation calculation = model.createCalculation();
		model.prepare(calculation, 5, 5, 25, 5);
		calculation.setShotZ(95f);
		calculation.compute(95.0, 0f);
		assertEquals(40.0, calculation.value, 1e-4);

		// at 500 m the head wave along the 2000 m/s layer: 500 / 2000 s plus twice the delay of 15 m at 500 m/s over it
		model.prepare(calculation, 5, 5, 505, 5);
		// The expected value below is the head-wave time plus 2.0, so this argument comes out
		// added to the arrival time.
		calculation.compute(95.0, 2f);
		// The shot at elevation 95 lies 15 m above the 2000 m/s layer at 80: sqrt(1/250000 -
		// 1/4000000) = 0.0019365 s/m, times 15 gives 0.02905 s, so the head wave takes 250 + 58.1
		// = 308.1 ms, and with the added 2 it is 310.1 ms, well under the direct wave's 500 / 500
		// = 1000 ms.
		double delay = 15.0 * Math.sqrt(1.0 / (500.0 * 500.0) - 1.0 / (2000.0 * 2000.0));
		double headWave = 1000.0 * (500.0 / 2000.0 + 2.0 * delay);
		assertTrue(calculation.value < 1000.0, "faster than the direct wave");
		// A 3 % tolerance, about 9 ms here, lets the grid's discretised path differ from the
		// layered formula.
		assertEquals(headWave + 2.0, calculation.value, 0.03 * headWave);
	}
}
