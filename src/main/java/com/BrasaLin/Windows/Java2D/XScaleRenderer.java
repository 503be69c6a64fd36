/*
 * Renders a horizontal number scale into a new ARGB image and leaves the layout to two hooks that
 * a subclass can replace. render fills the background, asks axis for the axis length in pixels,
 * picks a round tick step with niceStep, and passes each tick's pixel position and label to tick.
 * YScaleRenderer reuses the whole loop by overriding only axis and tick.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/*
 *	Draws a horizontal axis scale (line, ticks and numbers) from start at the left edge to end at
 *	the right edge into an image of the given size.
 */

public class XScaleRenderer
{
	public Color background = Color.white;
	public Color foreground = Color.black;

	/** about how many pixels apart the ticks are */
	protected double tickSpacing = 80.0;

	public XScaleRenderer()
	{
	}

	public BufferedImage render(int width, int height, double start, double end)
	{
		// BufferedImage rejects a zero or negative size, so the image is at least 1x1.
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(background);
			g.fillRect(0, 0, width, height);
			g.setColor(foreground);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
			FontMetrics fm = g.getFontMetrics();

			int length = axis(g, width, height);

			// Without this guard a zero range would make scale infinite.
			if (length < 2 || end == start)
				return image;

			// For example, start 0, end 1000 and width 400 give a count of 5 and a raw step of
			// 200. That is 2 times 100, so the step is 200.
			double step = niceStep(Math.abs(end - start), length / tickSpacing);
			double lo = Math.min(start, end), hi = Math.max(start, end);
			// The scale maps start to pixel 0 and end to length - 1. It is negative when end <
			// start, so a reversed range runs from right to left.
			double scale = (length - 1) / (end - start);

			// The first tick is the first multiple of step at or above lo. The tolerance lets hi
			// get its tick despite rounding in the repeated additions; with the step of 200 above,
			// the ticks are 0, 200, ..., 1000.
			for (double v = Math.ceil(lo / step) * step; v <= hi + 1e-9 * step; v += step)
				tick(g, fm, format(v, step), (int) Math.round((v - start) * scale), width, height);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}

		return image;
	}

	/** Draws the axis line (along the top edge); returns the axis length in pixels. */
	protected int axis(Graphics2D g, int width, int height)
	{
		g.drawLine(0, 0, width, 0);
		return width;
	}

	/** Draws the tick at pixel p along the axis, with its number below it. */
	protected void tick(Graphics2D g, FontMetrics fm, String text, int p, int width, int height)
	{
		g.drawLine(p, 0, p, 5);
		// The label is centred under the tick but clamped inside the image, so the ticks at both
		// edges stay readable.
		int tx = Math.max(0, Math.min(width - fm.stringWidth(text), p - fm.stringWidth(text) / 2));
		g.drawString(text, tx, 6 + fm.getAscent());
	}

	/** A step of 1, 2 or 5 times a power of ten that divides the range into about count parts. */
	public static double niceStep(double range, double count)
	{
		double raw = range / Math.max(1.0, count);
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / power;

		// For example, a raw step of 0.03 gives a power of 0.01 and f = 3, so the result is 0.05.
		if (f <= 1) return power;
		if (f <= 2) return 2 * power;
		if (f <= 5) return 5 * power;
		return 10 * power;
	}

	/** The value with as many decimals as the step needs. */
	public static String format(double value, double step)
	{
		// A tick sum such as 1e-17 would otherwise print as "-0.00".
		if (Math.abs(value) < step * 1e-6)
			value = 0;

		// For example, a step of 0.05 gives ceil(1.30), which is 2 decimals, and a step of 200
		// gives 0 decimals.
		int decimals = (int) Math.max(0, Math.ceil(-Math.log10(step)));
		return String.format("%." + decimals + "f", value);
	}
}
