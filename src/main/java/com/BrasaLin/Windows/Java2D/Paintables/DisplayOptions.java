/*
 * Draws the plot's grid, edge labels, zero axes and selection frame in pixel space, behind the
 * data. On each paint it inverts the canvas mapping to find the visible world window, asks
 * XScaleRenderer for a round step in x and in y, and walks the multiples of that step inside the
 * window. It never hides and adds nothing to the bounds, so it cannot change the plot's extent.
 * The public flags are read on every paint, so a change shows on the next repaint.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.XScaleRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/*
 *	The decoration behind a plot's data: grid lines at round world values (horizontal, vertical or
 *	both), their values at the edges, the x = 0 and y = 0 axes, and a frame when the plot is selected.
 */

public class DisplayOptions implements ModelListener
{
	/** horizontal and vertical grid lines */
	public boolean gridVisible = false;
	/** horizontal grid lines (lines of constant y) */
	public boolean showHorizontal = false;
	/** vertical grid lines (lines of constant x) */
	public boolean showVertical = false;
	/** the grid values at the left and bottom edges */
	public boolean labelsVisible = false;
	/** the lines x = 0 and y = 0 */
	public boolean showAxes = false;
	/** a frame around the plot */
	public boolean selected = false;

	/**
	 * A light grey so the grid lines stay behind the data visually; the labels use darkGray.
	 */
	protected static final Color GRID_COLOR = new Color(220, 220, 220);

	public DisplayOptions()
	{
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
			// Only handles of type 0 are painted; any other type returns without drawing.
			if (handle.type != 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			int w = handle.paintContext.width;
			int h = handle.paintContext.height;

			// the visible world window
			double x0 = (0 - layers.xOffset()) / layers.xScale();
			double x1 = (w - layers.xOffset()) / layers.xScale();
			// The mapping is pixel = scale * world + offset, so world = (pixel - offset) / scale;
			// y0 uses the bottom pixel row h and y1 the top row 0. For example, yScale -2, yOffset
			// 400 and h 400 give y0 = 0 and y1 = 200.
			double y0 = (h - layers.yOffset()) / layers.yScale();
			double y1 = (0 - layers.yOffset()) / layers.yScale();
			// min and max order the window whatever the sign of each scale, which the step loops
			// below need because they count upwards from the low end.
			double xLo = Math.min(x0, x1), xHi = Math.max(x0, x1);
			double yLo = Math.min(y0, y1), yHi = Math.max(y0, y1);

			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
			g.setStroke(new BasicStroke(1f));

			boolean vertical = gridVisible || showVertical;
			boolean horizontal = gridVisible || showHorizontal;

			if (vertical || labelsVisible) {
				// The second argument grows with the width, 10 for an 800-pixel plot, so wider
				// plots get more vertical lines for the same world span.
				double step = XScaleRenderer.niceStep(xHi - xLo, w / 80.0);
				// Starts at the first multiple of step not below xLo: xLo = -3.7 and step 2 give
				// ceil(-1.85) = -1, so the first line is at x = -2.
				for (double x = Math.ceil(xLo / step) * step; x <= xHi; x += step) {
					int px = (int) Math.round(layers.xScale() * x + layers.xOffset());
					if (vertical) {
						g.setColor(GRID_COLOR);
						g.drawLine(px, 0, px, h);
					}
					if (labelsVisible) {
						g.setColor(Color.darkGray);
						// Each label sits 2 pixels right of its line and 3 pixels above the bottom
						// edge, formatted to the precision of the step.
						g.drawString(XScaleRenderer.format(x, step), px + 2, h - 3);
					}
				}
			}

			if (horizontal || labelsVisible) {
				// Uses one line per 50 pixels of height, against 80 pixels of width for x.
				double step = XScaleRenderer.niceStep(yHi - yLo, h / 50.0);
				for (double y = Math.ceil(yLo / step) * step; y <= yHi; y += step) {
					int py = (int) Math.round(layers.yScale() * y + layers.yOffset());
					if (horizontal) {
						g.setColor(GRID_COLOR);
						g.drawLine(0, py, w, py);
					}
					if (labelsVisible) {
						g.setColor(Color.darkGray);
						// Each label sits at the left edge, 2 pixels above its line.
						g.drawString(XScaleRenderer.format(y, step), 2, py - 2);
					}
				}
			}

			if (showAxes) {
				g.setColor(Color.gray);
				// World 0 maps to pixel = offset, so the axes are drawn at the offsets themselves;
				// each is drawn only when 0 lies inside the visible window.
				int px = (int) Math.round(layers.xOffset());
				int py = (int) Math.round(layers.yOffset());
				if (xLo <= 0 && xHi >= 0)
					g.drawLine(px, 0, px, h);
				if (yLo <= 0 && yHi >= 0)
					g.drawLine(0, py, w, py);
			}

			if (selected) {
				g.setColor(Color.black);
				g.setStroke(new BasicStroke(3f));
				// Inset by 1 pixel and shrunk by 3 so the 3-pixel stroke stays inside the plot;
				// this stroke stays set on g after paint returns.
				g.drawRect(1, 1, w - 3, h - 3);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
