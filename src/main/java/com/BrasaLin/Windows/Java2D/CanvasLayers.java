/*
 * Keeps a canvas's paintable layers sorted by order and turns a world window and a pixel size into
 * a linear mapping. setWindow, setSize and setRenderMode each recompute the four mapping values.
 * drawBounds, the getters and toWorldX/Y read those values, so the window and size must be set
 * before pixels are computed.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Graphics2D;
import java.util.ArrayList;

/*
 *	The layers of a plot canvas and their world-to-pixel mapping: the ordered list of paintables,
 *	the render mode, the visible world window and the fixed axis ranges.
 *	A pixel is  px = xScale() * x + xOffset(),  py = yScale() * y + yOffset().
 */

public class CanvasLayers
{
	/** Basemap: equal scales in x and y, y upwards. Normal: independent scales, y upwards.
	 *  Inverted: independent scales, y downwards (depth or time sections). */
	public enum RenderMode { Basemap, Normal, Inverted }

	protected ArrayList<PaintableLayer> layers = new ArrayList<PaintableLayer>();
	protected RenderMode renderMode = RenderMode.Normal;

	// visible world window
	protected double viewMinX = 0, viewMaxX = 1, viewMinY = 0, viewMaxY = 1;

	// fixed axis ranges (primary = x, secondary = y); used when not automatic
	protected boolean primaryAutomatic = true, secondaryAutomatic = true;
	protected double primaryMin, primaryMax, secondaryMin, secondaryMax;

	// pixel size and mapping
	protected int width = 1, height = 1;
	/**
	 * These starting values are the Normal mapping of the default window [0, 1] on a 1 by 1 pixel
	 * area.
	 */
	protected double xScale = 1, xOffset = 0, yScale = -1, yOffset = 1;

	public void setRenderMode(RenderMode mode)
	{
		try {
			renderMode = mode;
			updateMapping();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public RenderMode getRenderMode()
	{
		return renderMode;
	}

	/** Fixes the x axis to [min, max] unless automatic (then the data bounds are used). */
	public void setPrimaryRange(double min, double max, boolean automatic)
	{
		primaryMin = Math.min(min, max);
		primaryMax = Math.max(min, max);
		// Equal bounds cannot form a range, so they force automatic: setPrimaryRange(5, 5, false)
		// leaves the axis automatic. Reversed bounds are swapped.
		primaryAutomatic = automatic || primaryMax <= primaryMin;
	}

	/** Fixes the y axis to [min, max] unless automatic (then the data bounds are used). */
	public void setSecondaryRange(double min, double max, boolean automatic)
	{
		secondaryMin = Math.min(min, max);
		secondaryMax = Math.max(min, max);
		secondaryAutomatic = automatic || secondaryMax <= secondaryMin;
	}

	public void add(PaintableLayer layer)
	{
		try {
			if (layer == null || layer.paintable == null)
				return;

			// stable insertion by order
			int position = layers.size();
			// Walks back past layers of greater order only, so a layer goes after those of equal
			// order: adding order 1 to orders [0, 1, 1, 2] puts it at position 3.
			while (position > 0 && layers.get(position - 1).order > layer.order)
				position--;

			layers.add(position, layer);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public double xScale() { return xScale; }
	public double xOffset() { return xOffset; }
	public double yScale() { return yScale; }
	public double yOffset() { return yOffset; }

	/** Draws the outline of the world rectangle (x1,y1)-(x2,y2). */
	public void drawBounds(Graphics2D g, double x1, double y1, double x2, double y2)
	{
		try {
			int px1 = (int) Math.round(xScale * x1 + xOffset);
			int px2 = (int) Math.round(xScale * x2 + xOffset);
			int py1 = (int) Math.round(yScale * y1 + yOffset);
			int py2 = (int) Math.round(yScale * y2 + yOffset);

			// min and abs give a rectangle of positive size whatever the corner order, which
			// matters because yScale is negative in Basemap and Normal mode.
			g.drawRect(Math.min(px1, px2), Math.min(py1, py2), Math.abs(px2 - px1), Math.abs(py2 - py1));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ---- used by the canvas ----

	protected ArrayList<PaintableLayer> list()
	{
		// Returns the live list, so changes to it change the layers.
		return layers;
	}

	protected void setWindow(double minX, double maxX, double minY, double maxY)
	{
		// A window of zero, negative or NaN width becomes one unit centred on the minimum, so
		// updateMapping has a positive width for finite input. For example, [3, 3] becomes [2.5,
		// 3.5] and [5, 3] becomes [4.5, 5.5].
		if (!(maxX > minX)) { double c = minX; minX = c - 0.5; maxX = c + 0.5; }
		if (!(maxY > minY)) { double c = minY; minY = c - 0.5; maxY = c + 0.5; }

		viewMinX = minX; viewMaxX = maxX;
		viewMinY = minY; viewMaxY = maxY;

		updateMapping();
	}

	protected void setSize(int w, int h)
	{
		// Sizes below 1 are raised to 1 so the scales stay finite.
		width = Math.max(1, w);
		height = Math.max(1, h);

		updateMapping();
	}

	protected void updateMapping()
	{
		double w = width, h = height;
		double dx = viewMaxX - viewMinX;
		double dy = viewMaxY - viewMinY;

		if (renderMode == RenderMode.Basemap) {
			// Basemap takes the smaller scale so the whole window fits with equal units, and
			// centres it. A 200 by 100 area with window [0, 10] by [0, 10] gives s = 10, xOffset =
			// 50 and yOffset = 100, so x runs from pixel 50 to 150 and y from 100 up to 0.
			double s = Math.min(w / dx, h / dy);
			xScale = s;
			yScale = -s;
			xOffset = 0.5 * w - s * 0.5 * (viewMinX + viewMaxX);
			yOffset = 0.5 * h + s * 0.5 * (viewMinY + viewMaxY);
			return;
		}

		xScale = w / dx;
		xOffset = -viewMinX * xScale;

		if (renderMode == RenderMode.Inverted) {
			yScale = h / dy;
			yOffset = -viewMinY * yScale;
		} else {
			// Normal puts viewMinY at the bottom row: height 100 with y window [0, 5] gives yScale
			// = -20 and yOffset = 100. Inverted instead puts viewMinY at the top row.
			yScale = -h / dy;
			yOffset = h - viewMinY * yScale;
		}
	}

	/**
	 * Inverse of the mapping, turning pixels back into world coordinates.
	 */
	protected double toWorldX(double px) { return (px - xOffset) / xScale; }
	protected double toWorldY(double py) { return (py - yOffset) / yScale; }
}
