/*
 * Drives the RefractionDataset that RefractionPanel2 uses. It selects a place, gives it a drawn
 * curve and recomputes the fitted layers. It then checks times at the nearest place, the effect of
 * clearing the selection, and the effect of a reload.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.ParameterTree;

import org.junit.jupiter.api.Test;

/** RefractionPanel2's model: a drawn travel-time curve fitted at a picked place gives layer velocities and thicknesses. */
class RefractionDatasetTest
{
	@Test
	void curveFittedAtPlaceGivesLayers()
	{
		RefractionDataset model = new RefractionDataset();
		model.initialize(new ParameterTree());
		model.select(0, 0, 500.0, 200.0);
		assertEquals(500.0, model.selection.x);
		// Recomputing with no points leaves the result null, and no place counts as fitted.
		model.recompute();
		assertNull(model.selection.result, "no curve yet");
		assertEquals(0, model.count(true));

		// direct wave at 500 m/s to 20 m, then a 2000 m/s head wave with intercept 30 ms; drawn out of order, on the negative side too
		model.setPoints(3, new double[] { 100.0, -20.0, 0.0, 99.0 }, new double[] { 80.0, 40.0, 0.0, 1.0 });
		model.recompute();
		RefractionDataset.Result result = model.selection.result;
		assertArrayEquals(new double[] { 500.0, 2000.0 }, result.velocities, 1e-9);
		assertArrayEquals(new double[] { 0.0, 30.0 }, result.intercepts, 1e-9);
		// The first layer's thickness is half the 30 ms intercept (0.015 s) divided by sqrt(1/500²
		// − 1/2000²).
		double thickness = 0.015 / Math.sqrt(1.0 / 500.0 / 500.0 - 1.0 / 2000.0 / 2000.0);
		assertEquals(thickness, result.thicknesses[0], 1e-9);
		assertEquals(1, model.count(true));

		// At offset 10 the direct wave arrives at 10 / 500 s = 20 ms.
		assertEquals(20.0, model.timeAt(0.0, 0.0, 10.0), 1e-9, "the nearest place's direct wave");
		// Offset −100 is read as 100 m on the head wave: 30 + 50 = 80 ms.
		assertEquals(80.0, model.timeAt(0.0, 0.0, -100.0), 1e-9, "and its head wave");
		model.resetSelection();
		assertNull(model.selection);
		model.reload(new ParameterTree());
		// After a reload no place is left, so timeAt gives NaN.
		assertTrue(Double.isNaN(model.timeAt(0.0, 0.0, 10.0)), "no place after a reload");
	}
}
