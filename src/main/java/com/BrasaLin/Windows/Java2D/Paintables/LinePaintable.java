/*
 * Draws two grey reference segments through the world origin: one along y = 0 and one along x = 0,
 * each shown by its own flag. expandBounds adds the segment's ends on its own axis and 0 on the
 * other, so the origin line is in view. The paintable is hidden only when both are off.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/*
 *	Two reference lines through the origin: the first along the x (primary) axis from firstStart to
 *	firstEnd, the second along the y (secondary) axis from secondStart to secondEnd.
 */

public class LinePaintable implements ModelListener
{
	public boolean firstVisible = false;
	public double firstStart = 0;
	public double firstEnd = 0;

	public boolean secondVisible = false;
	public double secondStart = 0;
	public double secondEnd = 0;

	public LinePaintable()
	{
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		// Hidden only when neither line is visible.
		return !firstVisible && !secondVisible;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			if (firstVisible) {
				xRange.expandRange(firstStart);
				xRange.expandRange(firstEnd);
				// The first line lies on y = 0, so 0 must be inside the y range.
				yRange.expandRange(0.0);
			}

			if (secondVisible) {
				yRange.expandRange(secondStart);
				yRange.expandRange(secondEnd);
				// The second line lies on x = 0, so 0 must be inside the x range.
				xRange.expandRange(0.0);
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
			g.setColor(Color.gray);
			g.setStroke(new BasicStroke(1f));

			// World 0 maps to pixel = offset on each axis, giving the pixel row and column of the
			// origin.
			int px0 = (int) Math.round(layers.xOffset());
			int py0 = (int) Math.round(layers.yOffset());

			// A horizontal segment at the origin row, from firstStart to firstEnd mapped to
			// pixels.
			if (firstVisible)
				g.drawLine((int) Math.round(layers.xScale() * firstStart + layers.xOffset()), py0,
						(int) Math.round(layers.xScale() * firstEnd + layers.xOffset()), py0);

			// A vertical segment at the origin column, from secondStart to secondEnd mapped to
			// pixels.
			if (secondVisible)
				g.drawLine(px0, (int) Math.round(layers.yScale() * secondStart + layers.yOffset()),
						px0, (int) Math.round(layers.yScale() * secondEnd + layers.yOffset()));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
