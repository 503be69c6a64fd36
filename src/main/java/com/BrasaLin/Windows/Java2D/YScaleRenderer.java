/*
 * Reuses the loop of XScaleRenderer for a vertical scale: axis returns the height, so tick
 * positions are rows, and tick draws each label to the left of the axis line at the right edge.
 * Ticks are set 50 pixels apart instead of 80.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/*
 *	Draws a vertical axis scale (line at the right edge, ticks and numbers) from start at the top
 *	to end at the bottom into an image of the given size.
 */

public class YScaleRenderer extends XScaleRenderer
{
	public YScaleRenderer()
	{
		tickSpacing = 50.0;
	}

	@Override
	protected int axis(Graphics2D g, int width, int height)
	{
		g.drawLine(width - 1, 0, width - 1, height);
		// Returning the height turns p in tick into a y pixel, with start at the top.
		return height;
	}

	@Override
	protected void tick(Graphics2D g, FontMetrics fm, String text, int p, int width, int height)
	{
		g.drawLine(width - 6, p, width - 1, p);
		// The baseline centres the label on its tick and is clamped so the label stays inside the
		// image.
		int ty = Math.max(fm.getAscent(), Math.min(height - 1, p + fm.getAscent() / 2));
		// The label is right-aligned 8 pixels left of the axis, and at least at x 0.
		g.drawString(text, Math.max(0, width - 8 - fm.stringWidth(text)), ty);
	}
}
