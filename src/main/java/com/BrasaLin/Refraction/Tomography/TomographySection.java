/*
 * Draws a filled velocity section as coloured cells. TomographyModel.fillSection sets the grid
 * through setValues. setLower and setUpper can fix the colour scale; otherwise adjustRange takes
 * the scale from all the values. paint and expandBounds place cell (c, r) at c × columnSpacing
 * along the line and top - r × rowSpacing downwards, so the bounds cover exactly the painted area.
 */
package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A vertical section of a tomography model under a line (filled by
 * TomographyModel.fillSection), as a plot layer: x is the distance along the
 * line (m), y the elevation; each cell is coloured by its velocity from blue
 * (the lower end of the scale) to red (the upper end).
 */
public class TomographySection implements ModelListener
{
	protected int columns, rows;
	protected double columnSpacing, rowSpacing, top;
	/* velocity (m/s) of cell (column, row) at column * rows + row */
	protected float[] values = new float[0];
	/* the colour scale */
	protected float lower = Float.NaN, upper = Float.NaN;

	protected TomographySection()
	{
	}

	protected void setValues(int columns, int rows, double columnSpacing, double rowSpacing, double top, float[] values)
	{
		this.columns = columns;
		this.rows = rows;
		this.columnSpacing = columnSpacing;
		this.rowSpacing = rowSpacing;
		this.top = top;
		this.values = values;
	}

	/* the velocity at the blue end of the colour scale */
	public void setLower(float value)
	{
		lower = value;
	}

	/* the velocity at the red end of the colour scale, at least minimumSpan above the blue end */
	public void setUpper(float value, float minimumSpan)
	{
		// Example: lower 1500, minimumSpan 100 and value 1550 give 1600. If this is called before
		// setLower, the span is not applied.
		upper = Float.isNaN(lower) ? value : Math.max(value, lower + minimumSpan);
	}

	public float getValue(int column, int row)
	{
		return values[column * rows + row];
	}

	@Override
	public void adjustRange(Range_Double range, int index)
	{
		try
		{
			// A fixed scale needs both ends set; with only one set, the values decide the range.
			if (!Float.isNaN(lower) && !Float.isNaN(upper))
			{
				range.expandRange(lower);
				range.expandRange(upper);
				return;
			}
			for (float v : values)
				range.expandRange(v);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isHidden(int index)
	{
		return columns < 1 || rows < 1;
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			if (handle.type != 0)
				return;
			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			Range_Double range = new Range_Double();
			adjustRange(range, index);
			// If the range is not valid, the scale falls back to 0 to 1.
			double low = range.rangeValid() ? range.rangeMin() : 0.0;
			double high = range.rangeValid() ? range.rangeMax() : 1.0;
			for (int c = 0; c < columns; c++)
			{
				// Each cell is centred on its column's distance along the line, reaching half a
				// spacing either side.
				int px1 = (int) Math.round(layers.xScale() * (c - 0.5) * columnSpacing + layers.xOffset());
				int px2 = (int) Math.round(layers.xScale() * (c + 0.5) * columnSpacing + layers.xOffset());
				for (int r = 0; r < rows; r++)
				{
					int py1 = (int) Math.round(layers.yScale() * (top - r * rowSpacing) + layers.yOffset());
					int py2 = (int) Math.round(layers.yScale() * (top - (r + 1) * rowSpacing) + layers.yOffset());
					// f is the value's place on the scale, clipped to 0..1; a zero-width scale
					// puts every cell at the middle of the scale.
					double f = high > low ? Math.max(0.0, Math.min(1.0, (getValue(c, r) - low) / (high - low))) : 0.5;
					// The hue runs from 0.6667 (blue) at f = 0 down to 0 (red) at f = 1.
					g.setColor(Color.getHSBColor((float) (0.6667 * (1.0 - f)), 1f, 1f));
					// min and abs keep the rectangle valid whichever way the axes run, and the
					// one-pixel minimum keeps thin cells visible.
					g.fillRect(Math.min(px1, px2), Math.min(py1, py2), Math.max(1, Math.abs(px2 - px1)), Math.max(1, Math.abs(py2 - py1)));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try
		{
			xRange.expandRange(-0.5 * columnSpacing);
			xRange.expandRange((columns - 0.5) * columnSpacing);
			yRange.expandRange(top);
			yRange.expandRange(top - rows * rowSpacing);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
