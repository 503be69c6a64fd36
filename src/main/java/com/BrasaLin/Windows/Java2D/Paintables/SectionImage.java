/*
 * Holds a section as a row-major grid of floats and shows it as a colour image. setPixel stores a
 * value and drops the cached image; image() rebuilds it on the next paint, scaling every value by
 * the largest magnitude then present. setAxis moves only where the rows are drawn, so it does not
 * drop the image. paint stretches the image over the world rectangle that expandBounds reports.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/*
 *	A section as an image: columns (profile positions, x = column index) by rows (samples, y = start
 *	+ row * step). Values are coloured blue (negative) through white to red (positive), scaled by the
 *	largest magnitude; cells without a value (NaN) stay clear.
 */

public class SectionImage implements ModelListener
{
	protected int columns;
	protected int rows;
	/**
	 * Index row * columns + column; every cell starts as NaN, meaning no value.
	 */
	protected float[] values;
	protected double start = 0;
	protected double step = 1;

	/**
	 * The cached image; null means it must be rebuilt before drawing.
	 */
	protected BufferedImage image;

	public SectionImage(int columns, int rows)
	{
		// Negative sizes become 0, which makes the image hidden.
		this.columns = Math.max(0, columns);
		this.rows = Math.max(0, rows);
		values = new float[this.columns * this.rows];
		java.util.Arrays.fill(values, Float.NaN);
	}

	public void setPixel(int column, int row, float value)
	{
		// The caller keeps column in [0, columns) and row in [0, rows).
		values[row * columns + column] = value;
		// Any new value can change the largest magnitude, so the whole image must be rebuilt.
		image = null;
	}

	/** The y of the first row and the step between rows. */
	public void setAxis(double start, double step)
	{
		this.start = start;
		this.step = step;
	}

	protected BufferedImage image()
	{
		if (image != null)
			return image;

		// NaN cells are left out of the maximum, so they never set the scale.
		float max = 0;
		for (float v : values)
			if (!Float.isNaN(v))
				max = Math.max(max, Math.abs(v));

		// BufferedImage needs a size of at least 1 in each direction, so an empty grid still gets
		// a 1 by 1 image.
		image = new BufferedImage(Math.max(1, columns), Math.max(1, rows), BufferedImage.TYPE_INT_ARGB);

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				float v = values[r * columns + c];
				if (Float.isNaN(v))
					continue;

				// With max 10, v = -5 gives f = -0.5 and fade 128, so the cell is (128, 128, 255);
				// a zero max leaves every cell white.
				float f = max > 0 ? Math.max(-1f, Math.min(1f, v / max)) : 0f;
				int fade = Math.round(255 * (1 - Math.abs(f)));
				Color color = f >= 0 ? new Color(255, fade, fade) : new Color(fade, fade, 255);
				image.setRGB(c, r, color.getRGB());
			}
		}

		return image;
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		return columns < 1 || rows < 1;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			// Half a cell either side puts column c's centre at x = c and row r's centre at start
			// + r * step.
			xRange.expandRange(-0.5);
			xRange.expandRange(columns - 0.5);
			yRange.expandRange(start - 0.5 * step);
			yRange.expandRange(start + (rows - 0.5) * step);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;

			// the image's edges on screen; drawImage flips it where the mapping runs backwards
			int px1 = (int) Math.round(layers.xScale() * -0.5 + layers.xOffset());
			// The same edges that expandBounds reports, mapped to pixels.
			int px2 = (int) Math.round(layers.xScale() * (columns - 0.5) + layers.xOffset());
			int py1 = (int) Math.round(layers.yScale() * (start - 0.5 * step) + layers.yOffset());
			int py2 = (int) Math.round(layers.yScale() * (start + (rows - 0.5) * step) + layers.yOffset());

			// Nearest-neighbour scaling keeps each cell a flat block instead of blending
			// neighbours.
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			// The whole image is mapped to the rectangle between the two pixel corners.
			g.drawImage(image(), px1, py1, px2, py2, 0, 0, columns, rows, null);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
