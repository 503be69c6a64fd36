/*
 * Draws a world-space rectangle as a translucent fill and a solid outline in one colour. paint
 * maps both corners to pixels and orders them so either corner may come first. The region adds
 * nothing to the bounds, and it is hidden and not painted while x1 holds the no-region value.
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
 *	A picked rectangle between the world corners (x1, y1) and (x2, y2), filled (in the outline colour
 *	at fillAlpha) and/or outlined. x1 below -9999 means no region: nothing is drawn.
 */

public class PickRegion implements ModelListener
{
	/**
	 * -99999 lies below the -9999 test, so a new PickRegion has no region.
	 */
	public double x1 = -99999, y1 = -99999, x2 = -99999, y2 = -99999;

	public boolean filled = true;
	public boolean outlined = true;
	/** opacity of the fill, 0 to 255 */
	public int fillAlpha = 64;
	public Color outlineColor = Color.blue;

	public PickRegion()
	{
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		// Only x1 is tested; the other corners are not checked.
		return x1 < -9999;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0 || x1 < -9999)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			// A null outline colour is drawn as black.
			Color color = outlineColor == null ? Color.black : outlineColor;

			int px1 = (int) Math.round(layers.xScale() * x1 + layers.xOffset());
			int px2 = (int) Math.round(layers.xScale() * x2 + layers.xOffset());
			int py1 = (int) Math.round(layers.yScale() * y1 + layers.yOffset());
			int py2 = (int) Math.round(layers.yScale() * y2 + layers.yOffset());
			// min and abs let the fill work whatever the corner order and whatever the sign of
			// each scale.
			int left = Math.min(px1, px2), top = Math.min(py1, py2);
			int width = Math.abs(px2 - px1), height = Math.abs(py2 - py1);

			if (filled) {
				// fillAlpha is held to 0 to 255, so 300 gives an opaque fill and -5 an invisible
				// one.
				g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0, Math.min(255, fillAlpha))));
				g.fillRect(left, top, width, height);
			}

			if (outlined) {
				g.setColor(color);
				g.setStroke(new BasicStroke(1f));
				// The outline goes through drawBounds with the world corners rather than the pixel
				// rectangle used for the fill.
				layers.drawBounds(g, x1, y1, x2, y2);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
