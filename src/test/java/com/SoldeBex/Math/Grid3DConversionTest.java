/*
 * Builds a Grid3D_Conversion rotated 30 degrees and checks one inline/crossline pair against world
 * coordinates worked out by hand. It then saves and reads the grid and maps a nearby world point
 * back to the same pair.
 */
package com.SoldeBex.Math;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** World points map to inline/crossline and back; the layout survives the binary file. */
class Grid3DConversionTest
{
	@Test
	void mapsPointsAndSurvivesItsFile(@TempDir java.nio.file.Path dir) throws Exception
	{
		double a = Math.toRadians(30);
		// The inline and crossline increments are 2 and 4: inline 110 is (110 - 100) / 2 = 5 bins
		// and crossline 520 is (520 - 500) / 4 = 5 bins.
		Grid3D_Conversion grid = new Grid3D_Conversion(1000, 2000, 100, 500, 2, 4, 25, 12.5, a);
		// inline 110 is 5 bins of 25 m, crossline 520 is 5 bins of 12.5 m
		double x = 1000 + 125 * Math.cos(a) - 62.5 * Math.sin(a);
		// The inline axis runs along the angle, (cos a, sin a), and the crossline axis 90 degrees
		// to its left, (-sin a, cos a).
		double y = 2000 + 125 * Math.sin(a) + 62.5 * Math.cos(a);
		grid.setInlineCrossline(110, 520);
		assertEquals(x, grid.worldX, 1e-9);
		assertEquals(y, grid.getWorldY(110, 520), 1e-9);

		String path = dir.resolve("grid.bin").toString();
		try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
		{
			grid.save(file);
		}
		Grid3D_Conversion back = new Grid3D_Conversion();
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			back.read(file);
		}
		// The shift of (4, -3) is 5 m, less than half of either bin size (6.25 and 12.5), so the
		// point still maps to inline 110 and crossline 520.
		back.setWorldLocation(x + 4, y - 3);
		assertEquals(110, back.inlineAt);
		assertEquals(520, back.crosslineAt);
		assertEquals(x, back.getWorldX(110, 520), 1e-9);
	}
}
