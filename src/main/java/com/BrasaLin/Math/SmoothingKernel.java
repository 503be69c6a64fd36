/*
 * Builds the node grid once, in the constructor, from the uphole layers' x, y and value, then only
 * serves it to the plot canvas through ModelListener. The grid covers the sites' bounding box
 * widened by maxOffset, with its origin snapped down to a multiple of step. Every node averages
 * all sites, weighted 1 / (d² + soften), where soften is 0 for exact and step² otherwise. A smooth
 * grid therefore never reaches the singular weight at a site.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Uphole.UpholeLayer;
import com.BrasaLin.Refraction.Uphole.UpholeModel;

/**
 * A regular grid of the uphole values interpolated between the uphole sites.
 * "exact" honours the site values (inverse squared distance); otherwise the
 * weights are softened over one grid step. With a positive maxOffset, nodes
 * farther than that from every site are left without value (NaN).
 * As a plot layer each node is a cell of one step, coloured from blue (low)
 * to red (high) over the canvas's value range.
 */
public class SmoothingKernel implements com.BrasaLin.Windows.Java2D.ModelListener
{
	protected double	originX	= 0.0;

	protected double	originY	= 0.0;

	protected double	step	= 100.0;

	protected int		columns	= 0;

	protected int		rows	= 0;

	// node values [row][column], node (r, c) at (originX + c*step, originY + r*step)
	protected float[][]	values	= new float[0][0];

	public SmoothingKernel(UpholeModel model, double step, boolean exact, double maxOffset)
	{
		try
		{
			this.step = step;

			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			for(UpholeLayer layer : model.layers)
			{
				minX = Math.min(minX, layer.x);
				maxX = Math.max(maxX, layer.x);
				minY = Math.min(minY, layer.y);
				maxY = Math.max(maxY, layer.y);
			}
			minX -= maxOffset;
			minY -= maxOffset;
			maxX += maxOffset;
			maxY += maxOffset;

			// Example with step 100, no offset and sites from x = 130 to 370: originX = 100 and
			// columns = 1 + ceil(270 / 100) = 4, giving nodes at 100, 200, 300 and 400.
			originX = step * Math.floor(minX / step);
			originY = step * Math.floor(minY / step);
			columns = 1 + (int) Math.ceil((maxX - originX) / step);
			rows = 1 + (int) Math.ceil((maxY - originY) / step);
			values = new float[rows][columns];

			double soften = exact ? 0.0 : step * step;
			double maxDistance2 = maxOffset * maxOffset;
			for(int r = 0; r < rows; r++)
			{
				double y = originY + r * step;
				for(int c = 0; c < columns; c++)
				{
					double x = originX + c * step;
					double sum = 0.0;
					double weightSum = 0.0;
					double nearest2 = Double.MAX_VALUE;
					float nodeValue = Float.NaN;
					boolean onSite = false;

					for(UpholeLayer layer : model.layers)
					{
						double dx = layer.x - x;
						double dy = layer.y - y;
						double distance2 = dx * dx + dy * dy;
						nearest2 = Math.min(nearest2, distance2);
						// Within 0.001 units of a site, an exact grid takes that site's value
						// outright and stops scanning.
						if(exact && distance2 < 1.0e-6)
						{
							nodeValue = (float) layer.value;
							onSite = true;
							break;
						}
						double w = 1.0 / (distance2 + soften);
						sum += w * layer.value;
						weightSum += w;
					}

					if(!onSite && weightSum > 0.0)
					{
						nodeValue = (float) (sum / weightSum);
					}
					// This is checked after the average, so it overrides any value the node
					// received.
					if(maxOffset > 0.0 && nearest2 > maxDistance2)
					{
						nodeValue = Float.NaN;
					}
					values[r][c] = nodeValue;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void adjustRange(com.SoldeBex.Shared.Range_Double range, int index)
	{
		for(float[] row : values)
			for(float value : row)
				if(!Float.isNaN(value))
					range.expandRange(value);
	}

	@Override
	public boolean isHidden(int index)
	{
		return rows < 1 || columns < 1;
	}

	@Override
	public void paint(com.BrasaLin.Windows.Java2D.ElementHandle handle, int index)
	{
		try
		{
			// Only element handles of type 0 are painted; other types return without drawing.
			if(handle.type != 0)
				return;
			com.BrasaLin.Windows.Java2D.CanvasLayers layers = handle.canvasLayers;
			com.SoldeBex.Shared.Range_Double range = handle.paintContext != null ? handle.paintContext.valueRange : new com.SoldeBex.Shared.Range_Double();
			// Without a valid range from the paint context, the grid's own values set it, and a
			// range that is still empty falls back to 0..1.
			if(!range.rangeValid())
				adjustRange(range, index);
			double low = range.rangeValid() ? range.rangeMin() : 0.0;
			double high = range.rangeValid() ? range.rangeMax() : 1.0;
			for(int r = 0; r < rows; r++)
			{
				for(int c = 0; c < columns; c++)
				{
					if(Float.isNaN(values[r][c]))
						continue;
					double x = originX + c * step, y = originY + r * step;
					int px1 = (int) Math.round(layers.xScale() * (x - 0.5 * step) + layers.xOffset());
					int px2 = (int) Math.round(layers.xScale() * (x + 0.5 * step) + layers.xOffset());
					int py1 = (int) Math.round(layers.yScale() * (y - 0.5 * step) + layers.yOffset());
					int py2 = (int) Math.round(layers.yScale() * (y + 0.5 * step) + layers.yOffset());
					// Hue 0.6667 * (1 - f) runs from blue at f = 0 to red at f = 1; a zero-width
					// range paints every node at f = 0.5, which is green.
					double f = high > low ? Math.max(0.0, Math.min(1.0, (values[r][c] - low) / (high - low))) : 0.5;
					handle.graphics.setColor(java.awt.Color.getHSBColor((float) (0.6667 * (1.0 - f)), 1f, 1f));
					// Taking the minimum and the absolute value keeps the rectangle valid when a
					// scale is negative, as with a flipped y axis, and every cell is at least one
					// pixel.
					handle.graphics.fillRect(Math.min(px1, px2), Math.min(py1, py2), Math.max(1, Math.abs(px2 - px1)), Math.max(1, Math.abs(py2 - py1)));
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandBounds(com.SoldeBex.Shared.Range_Double xRange, com.SoldeBex.Shared.Range_Double yRange, int index)
	{
		if(rows < 1 || columns < 1)
			return;
		// The bounds reach half a step beyond the outer nodes, which are the edges of the painted
		// cells.
		xRange.expandRange(originX - 0.5 * step);
		xRange.expandRange(originX + (columns - 0.5) * step);
		yRange.expandRange(originY - 0.5 * step);
		yRange.expandRange(originY + (rows - 0.5) * step);
	}
}
