/*
 * Builds a GatherPaintable's cells by hand, gathers samples into them, and then checks the counts,
 * the painted circles, the nearest-cell pick on a click and a single cell's record written and
 * read back. The cells list on the gather holds all state: addSample and compactCells fill the
 * counts, the canvas paints from the list, and gatherNearest searches it. The cell file named at
 * construction is used only by save and load at the end.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GatherPaintable gathers samples into cells, paints the cells that hold samples and picks the nearest
 * one for a click; a cell's record reads back as written. Hidden strings stop buildGrid (station
 * column names, lines 229-233) and save/load (RandomAccessFile mode, lines 71 and 111), so the
 * cells are made with the class's own Cell and the cell record is written to a file the test opens.
 */
class GatherPaintableTest
{
	/**
	 * Scans a 17 by 17 pixel box centred on (px, py) for a pixel with red and blue over 200 and
	 * green under 80; the caller must keep the centre at least 8 pixels inside the image or getRGB
	 * throws.
	 */
	static boolean magentaAround(BufferedImage image, int px, int py)
	{
		for (int x = px - 8; x <= px + 8; x++)
			for (int y = py - 8; y <= py + 8; y++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
				if (r > 200 && b > 200 && g < 80)
					return true;
			}
		return false;
	}

	@Test
	void cellsGatherSamplesPaintAndReadBack(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("cells.bin").toFile();
		GatherPaintable gather = new GatherPaintable(file.getPath());

		gather.buildGrid(100, 40);	// takes the radius, then finds no station range under the hidden column names
		assertFalse(gather.hasCells());

		// Cell is an inner class, so each cell is made through the gather instance; the three
		// centres are (0, 0), (500, 300) and (250, 150).
		GatherPaintable.Cell a = gather.new Cell(0, 0);
		GatherPaintable.Cell b = gather.new Cell(500, 300);
		GatherPaintable.Cell empty = gather.new Cell(250, 150);
		gather.cells.add(a);
		gather.cells.add(b);
		gather.cells.add(empty);

		// The first two samples lie about 11 and 22 units from cell a, and the third about 14
		// units from cell b.
		gather.addSample(10, 5, 1, 2, 12.5f, 1f);
		gather.addSample(-20, 10, 3, 4, 20f, 2f);
		gather.addSample(490, 310, 5, 6, 7f, 3f);
		gather.addSample(150, 150, 7, 8, 9f, 4f);	// farther than the radius from every cell
		gather.compactCells();
		// The empty cell stays in the list with a count of 0, which lets the paint check below
		// confirm that a cell without samples draws nothing.
		assertEquals(2, a.count);
		assertEquals(1, b.count);
		assertEquals(0, empty.count);

		// painted: a magenta circle at each cell with samples, none at the empty one
		PlotCanvas canvas = new PlotCanvas();
		// Basemap mode is chosen before refresh, so the image read next is rendered in it.
		canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
		canvas.addPaintable(gather, 0);
		canvas.refresh();
		BufferedImage image = canvas.getImage();
		assertTrue(magentaAround(image, canvas.toPixelX(0), canvas.toPixelY(0)));
		assertTrue(magentaAround(image, canvas.toPixelX(500), canvas.toPixelY(300)));
		assertFalse(magentaAround(image, canvas.toPixelX(250), canvas.toPixelY(150)));

		// a click near the first cell's pixel gathers that cell's samples
		Ensemble ensemble = new Ensemble();
		// The click lands 3 pixels right of and 2 pixels above cell a's pixel, so a is the nearest
		// cell; its centre goes to nearestX and nearestY and its two samples become the ensemble's
		// two traces.
		assertTrue(gather.gatherNearest(ensemble, canvas.toPixelX(0) + 3, canvas.toPixelY(0) - 2));
		assertEquals(0.0, gather.nearestX);
		assertEquals(0.0, gather.nearestY);
		assertEquals(2, ensemble.traceCount());

		// the cell record reads back as written
		try (RandomAccessFile raf = new RandomAccessFile(dir.resolve("cell.bin").toFile(), "rw")) {
			a.save(raf);
			raf.seek(0);
			GatherPaintable.Cell back = gather.new Cell(raf);
			assertEquals(0.0, back.centerX);
			assertEquals(0.0, back.centerY);
			assertEquals(2, back.count);
			assertArrayEquals(a.shotIndices, back.shotIndices);
			assertArrayEquals(a.offsets, back.offsets);
			assertArrayEquals(a.weights, back.weights);
		}

		// save stops at the hidden file mode: no cell file; load then finds none and keeps no cells
		gather.save();
		assertFalse(file.exists());
		gather.load();
		assertFalse(gather.hasCells());
	}
}
