/*
 * Sets an origin, bin sizes and a quarter-turn angle, saves the model through a RandomAccessFile,
 * reads it into a fresh Model2D and checks the angle and the bins of one world point.
 */
package com.SoldeBex.Data.Model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A model saved to its binary file loads into a new model that bins points as the first did. */
class Model2DTest
{
	@Test
	void savesAndLoads(@TempDir java.nio.file.Path dir) throws Exception
	{
		Model2D model = new Model2D();
		model.setOrigin(300, 400);
		model.setBinSize(20, 40);
		model.setAngle(Math.PI / 2);
		String path = dir.resolve("model.bin").toString();
		try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
		{
			model.save(file);
		}
		Model2D back = new Model2D();
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			back.read(file);
		}
		assertEquals(Math.PI / 2, back.angle());
		// x points north: 100 m north is 5 bins of 20 m, 80 m west is 2 bins of 40 m
		back.setWorldLocation(300 - 80, 400 + 100);
		// Both indices come out right only if the origin, both bin sizes and the angle all came
		// back from the file.
		assertEquals(5, back.binIndexX);
		assertEquals(2, back.binIndexY);
	}
}
