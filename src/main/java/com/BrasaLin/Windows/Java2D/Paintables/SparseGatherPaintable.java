/*
 * Marks the sparse CMP gathers held by a manager on a map. expandBounds and paint both walk the
 * manager's gather centres, so the plot's extent covers every gather. paint then draws a red
 * circle at the manager's selectedX and selectedY.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/*
 *	The sparse CMP gathers of a project on the map: a small square at each gather's centre, and a
 *	circle around the gather selected last.
 */

public class SparseGatherPaintable implements ModelListener
{
	/**
	 * Set once by the constructor; a null manager hides the paintable.
	 */
	protected SparseCmpGatherManager manager;

	public SparseGatherPaintable(SparseCmpGatherManager manager)
	{
		this.manager = manager;
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		// Hidden when there is no manager or it holds no gathers.
		return manager == null || manager.size() < 1;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			// Each centre is read as an (x, y) pair in world coordinates.
			for (double[] center : manager.gatherCenters()) {
				xRange.expandRange(center[0]);
				yRange.expandRange(center[1]);
			}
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

			g.setColor(Color.darkGray);
			for (double[] center : manager.gatherCenters()) {
				int px = (int) Math.round(layers.xScale() * center[0] + layers.xOffset());
				int py = (int) Math.round(layers.yScale() * center[1] + layers.yOffset());
				// A 5-pixel square centred on the gather.
				g.fillRect(px - 2, py - 2, 5, 5);
			}

			// The selection circle is drawn on every paint, at whatever selectedX and selectedY
			// hold.
			int sx = (int) Math.round(layers.xScale() * manager.selectedX + layers.xOffset());
			int sy = (int) Math.round(layers.yScale() * manager.selectedY + layers.yOffset());
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(2f));
			// A 14-pixel circle with a 2-pixel stroke, centred on the selected point.
			g.drawOval(sx - 7, sy - 7, 14, 14);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
