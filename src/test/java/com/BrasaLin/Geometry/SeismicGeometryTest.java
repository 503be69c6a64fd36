/*
 * Checks SeismicGeometry in the order the test calls it: setTraceCount, addPoint for each
 * position, then finish before any lookup. It fits a grid to a 5 by 4 set of inline and crossline
 * positions. It then checks that an off-grid point maps to its nearest bin and that a far point is
 * clamped. Finally it saves the grid, reads it back, and covers a survey with a single inline.
 */
package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The volume grid is fitted to the trace positions, turns map positions back into bins, and keeps in its file. */
class SeismicGeometryTest
{
	@Test
	void fitsTheGridAndFindsBins(@TempDir Path dir) throws Exception
	{
		// inline steps (10, 5), crossline steps (-2, 8), inline 0 / crossline 0 at (1000, 2000)
		SeismicGeometry geometry = new SeismicGeometry();
		geometry.setTraceCount(4);
		for (int il = 20; il <= 24; il++)
			for (int xl = 100; xl <= 103; xl++)
				geometry.addPoint(il, xl, 1000 + 10 * il - 2 * xl, 2000 + 5 * il + 8 * xl);
		geometry.finish();

		// The point lies 3 east and 2 south of bin (22, 101), about 3.6 units away, which is less
		// than half of either step.
		double x = 1000 + 10 * 22 - 2 * 101 + 3, y = 2000 + 5 * 22 + 8 * 101 - 2;
		assertEquals(22, geometry.getLineNumber(x, y));
		assertEquals(101, geometry.getFieldNumber(x, y));
		assertEquals(24, geometry.getLineNumber(1e6, 0), "clamped to the grid");

		String path = dir.resolve("grid").toString();
		geometry.save(path);
		SeismicGeometry read = new SeismicGeometry();
		// The grid that is read back must answer the same lookup as the one that was saved.
		read.read(path);
		assertEquals(22, read.getLineNumber(x, y));
		assertEquals(101, read.getFieldNumber(x, y));

		// one inline only: the crossline is found along its line
		SeismicGeometry line = new SeismicGeometry();
		for (int xl = 1; xl <= 5; xl++)
			line.addPoint(7, xl, 25.0 * xl, 0);
		line.finish();
		assertEquals(7, line.getLineNumber(60, 30));
		// x = 60 is nearest crossline 2 at x = 50; the point lies 30 off the line, yet its
		// crossline is still found.
		assertEquals(2, line.getFieldNumber(60, 30));
	}
}
