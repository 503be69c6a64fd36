/*
 * Adds branches out of order and checks the layers a GliModel works out from their velocities and
 * intercepts. It also checks branch replacement, the behaviour for a slower refractor, and
 * validity.
 */
package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The layers of a GLI model from its branches' intercepts, and branches that overlap. */
class GliModelTest
{
	/**
	 * This is the vertical slowness term sqrt(1/v² − 1/vr²) of a layer at v above a refractor at
	 * vr.
	 */
	static double slowness(double v, double vr)
	{
		return Math.sqrt(1.0 / (v * v) - 1.0 / (vr * vr));
	}

	@Test
	void layersFromTheInterceptsOfTheBranches()
	{
		GliModel model = new GliModel();
		model.addBranch(2000.0, 10.0, 60.0, 120.0);
		model.addBranch(500.0, 0.0, 0.0, 20.0);
		model.addBranch(1000.0, 5.0, 60.0, 20.0);
		assertEquals(500.0, model.branch(0).velocity, "kept in order of offset");
		assertEquals(2000.0, model.replacementVelocity());

		// The 1000 m/s branch's 5 ms intercept is twice the layer's time, so half of it (0.0025 s)
		// divided by the term gives h1.
		double h1 = 0.0025 / slowness(500.0, 1000.0);
		// The 2000 m/s branch's 10 ms intercept, halved to 0.005 s, less the first layer's share,
		// leaves the time through the second layer.
		double h2 = (0.005 - h1 * slowness(500.0, 2000.0)) / slowness(1000.0, 2000.0);
		assertArrayEquals(new double[] { h1, h2 }, model.thicknesses(), 1e-9);
		assertEquals(1000.0 * h2 * (1.0 / 1000.0 - 1.0 / 2000.0), model.layerShift(2), 1e-9);
		assertEquals(0.0, model.layerShift(3), "no layer below the deepest refractor");

		// The new branch's offsets overlap the 1000 m/s branch, so it replaces that branch and the
		// count stays at 3.
		model.addBranch(1200.0, 6.0, 30.0, 50.0);
		assertEquals(3, model.branchCount(), "a branch over another's offsets takes its place");
		assertEquals(1200.0, model.branch(1).velocity);

		GliModel slower = new GliModel();
		slower.addBranch(1000.0, 0.0, 0.0, 10.0);
		slower.addBranch(800.0, 5.0, 10.0, 50.0);
		// A refractor slower than the layer above gives that layer a thickness of 0.
		assertArrayEquals(new double[] { 0.0 }, slower.thicknesses(), "a slower refractor hides no layer");
		assertTrue(slower.isValid());
		slower.addBranch(0.0, 1.0, 60.0, 70.0);
		assertFalse(slower.isValid(), "a branch without velocity");
	}
}
