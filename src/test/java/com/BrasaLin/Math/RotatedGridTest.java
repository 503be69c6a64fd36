/*
 * Sets up a grid of 50 m bins turned 60 degrees about the origin (500, -200). It checks that bin
 * centres lie along the rotated axis and that points map back to their bins.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** World points map to the bin index along the rotated axis, and bins back to points. */
class RotatedGridTest
{
	@Test
	void mapsPointsToBinsAndBack()
	{
		double a = Math.toRadians(60), c = Math.cos(a), s = Math.sin(a);
		RotatedGrid grid = new RotatedGrid();
		grid.setSpacing(50);
		grid.setRotation(a);
		grid.setOrigin(500, -200);

		double x = grid.binX(7), y = grid.binY(7);
		assertEquals(500 + 350 * c, x, 1e-9);
		assertEquals(-200 + 350 * s, y, 1e-9);
		// 20 m across and 20 m along the axis stays in bin 7; 30 m along is bin 8
		assertEquals(7, grid.binIndex(x - 20 * s + 20 * c, y + 20 * c + 20 * s));
		// 30 m along puts the point 380 m from the origin, past the edge at 375 m. So bins are
		// centred on binX/binY and the point rounds to bin 8, where flooring would give 7.
		assertEquals(8, grid.binIndex(x + 30 * c, y + 30 * s));
		assertEquals(-3, grid.binIndex(grid.binX(-3), grid.binY(-3)));
	}
}
