/*
 * Draws the current ensemble on a pick plane, plus a cross-hair. Each paint looks up the x and y
 * header columns by name, reads one point per trace and draws red dots, collecting their extent
 * for the optional blue box. It adds nothing to the bounds and is never hidden, so it does not
 * change the plot's extent. The cross-hair is in pixels and is independent of the ensemble.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/*
 *	The current ensemble on a pick plane: each trace at its xColumn, yColumn header values (with
 *	showTraces), the box around them (with showOverlay), all faded when dimmed, and a cross-hair at
 *	the cursor pixel (cursorColumn, cursorRow; -9999 for none).
 */

public class PickPaintable implements ModelListener
{
	public Ensemble ensemble;
	public String xColumn;
	public String yColumn;
	/**
	 * -9999 marks no cursor; paint draws the cross-hair only when both cursor values are above it.
	 */
	public int cursorRow = -9999;
	public int cursorColumn = -9999;
	public boolean showTraces = true;
	public boolean showOverlay = false;
	public boolean dimmed = false;
	/** The kind of gathers the ensemble is one of. */
	public com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum pickPlane = com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum.Shot;

	public PickPaintable()
	{
	}

	/** The traces' (x, y) header positions; null when the ensemble lacks a column. */
	protected double[][] positions() throws Exception
	{
		// A null group makes headerIndex take the first entry of that name, ignoring case.
		int xEntry = EnsemblePaintable.headerIndex(ensemble, null, xColumn);
		int yEntry = EnsemblePaintable.headerIndex(ensemble, null, yColumn);
		if (xEntry < 0 || yEntry < 0)
			return null;

		double[][] points = new double[ensemble.traceCount()][];
		for (int t = 0; t < points.length; t++)
			points[t] = new double[] { ensemble.trace(t).header().getDouble(xEntry), ensemble.trace(t).header().getDouble(yEntry) };

		return points;
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		return false;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			// Dimming applies alpha 80 to the dots, the box and the cross-hair alike.
			int alpha = dimmed ? 80 : 255;
			double[][] points = ensemble == null ? null : positions();

			if (points != null && points.length > 0) {
				Range_Double xr = new Range_Double();
				Range_Double yr = new Range_Double();

				g.setColor(new Color(255, 0, 0, alpha));
				for (double[] p : points) {
					// A point with either coordinate NaN is neither drawn nor counted in the box.
					if (Double.isNaN(p[0]) || Double.isNaN(p[1]))
						continue;

					xr.expandRange(p[0]);
					yr.expandRange(p[1]);

					if (showTraces) {
						int px = (int) Math.round(layers.xScale() * p[0] + layers.xOffset());
						int py = (int) Math.round(layers.yScale() * p[1] + layers.yOffset());
						// A 5-pixel dot centred on the point.
						g.fillOval(px - 2, py - 2, 5, 5);
					}
				}

				// xr and yr are expanded together, so a valid x range means the y range is valid
				// too.
				if (showOverlay && xr.rangeValid()) {
					g.setColor(new Color(0, 0, 255, alpha));
					g.setStroke(new BasicStroke(1f));
					// drawBounds is given the box in world coordinates.
					layers.drawBounds(g, xr.rangeMin(), yr.rangeMin(), xr.rangeMax(), yr.rangeMax());
				}
			}

			if (cursorColumn > -9999 && cursorRow > -9999) {
				g.setColor(new Color(0, 0, 0, alpha));
				g.setStroke(new BasicStroke(1f));
				// The cursor values are used directly as pixel coordinates, spanning the full
				// paint area.
				g.drawLine(cursorColumn, 0, cursorColumn, handle.paintContext.height);
				g.drawLine(0, cursorRow, handle.paintContext.width, cursorRow);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
