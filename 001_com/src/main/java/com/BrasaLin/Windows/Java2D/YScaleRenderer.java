package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/*
 *	Draws a vertical axis scale (line at the right edge, ticks and numbers) from start at the top
 *	to end at the bottom into an image of the given size.
 */

public class YScaleRenderer
{
	public Color background = Color.white;
	public Color foreground = Color.black;

	public YScaleRenderer()
	{
	}

	public BufferedImage render(int width, int height, double start, double end)
	{
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(background);
			g.fillRect(0, 0, width, height);
			g.setColor(foreground);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
			FontMetrics fm = g.getFontMetrics();

			g.drawLine(width - 1, 0, width - 1, height);

			if (height < 2 || end == start)
				return image;

			double step = XScaleRenderer.niceStep(Math.abs(end - start), height / 50.0);
			double lo = Math.min(start, end), hi = Math.max(start, end);
			double scale = (height - 1) / (end - start);

			for (double v = Math.ceil(lo / step) * step; v <= hi + 1e-9 * step; v += step) {
				int py = (int) Math.round((v - start) * scale);
				g.drawLine(width - 6, py, width - 1, py);

				String text = XScaleRenderer.format(v, step);
				int ty = Math.max(fm.getAscent(), Math.min(height - 1, py + fm.getAscent() / 2));
				g.drawString(text, Math.max(0, width - 8 - fm.stringWidth(text)), ty);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}

		return image;
	}
}
