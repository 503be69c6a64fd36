/*
 * Collects polygon corners in world coordinates from left clicks and ends the polygon by a double
 * click, by autoClose, by a right click or by Escape. Each click resets a finished polygon before
 * it starts a new one, so one handler draws any number of polygons one after another. complete
 * keeps the corners so listeners can read them through getX and getY, while cancel clears them.
 * paint draws an open polyline while drawing and a closed polygon once completed.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/*
 *	Draws a polygon on the canvas with the left button: each click adds a corner, a double click
 *	ends it, and with autoClose a click near the first corner closes it. A right click or Escape
 *	cancels it. The listeners hear of the end (completed) or of the cancel (cancelled); the
 *	corners are in world coordinates.
 */

public class PolygonHandler extends CanvasEventHandler
{
	/** close the polygon when a click falls near its first corner */
	public boolean autoClose = false;
	public boolean completed = false;
	public boolean cancelled = false;

	/** pixel distance to the first corner that closes the polygon */
	protected static final int CLOSE_DISTANCE = 6;

	/**
	 * Each entry is {worldX, worldY}, kept in click order.
	 */
	protected ArrayList<double[]> points = new ArrayList<double[]>();

	public PolygonHandler()
	{
	}

	public int getPointCount()
	{
		return points.size();
	}

	public double getX(int index)
	{
		return points.get(index)[0];
	}

	public double getY(int index)
	{
		return points.get(index)[1];
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		// the left button draws, so the canvas must not pan with it
		return e.getButton() == MouseEvent.BUTTON1;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		try {
			if (e.getButton() == MouseEvent.BUTTON3) {
				cancel();
				return;
			}

			if (e.getButton() != MouseEvent.BUTTON1)
				return;

			// The first left click after an end or a cancel starts a new polygon.
			if (completed || cancelled)
				reset();

			locate(e);

			// Swing sends a click count of 1 and then 2 for a double click, so the first half has
			// already added the last corner. The second half adds none; it ends the line only when
			// there are at least two corners, and otherwise it is ignored.
			if (e.getClickCount() >= 2) {
				if (points.size() >= 2)
					complete();
				return;
			}

			// x and y are compared as pixels. For example, a first corner at pixel (100, 100) and
			// a click at (104, 97) differ by 4 and 3, both at most 6, so the polygon closes and
			// this click adds no corner.
			if (autoClose && points.size() >= 3 && canvas != null) {
				int fx = canvas.toPixelX(getX(0));
				int fy = canvas.toPixelY(getY(0));

				if (Math.abs(fx - x) <= CLOSE_DISTANCE && Math.abs(fy - y) <= CLOSE_DISTANCE) {
					complete();
					return;
				}
			}

			points.add(new double[] { worldX, worldY });
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// A cancel also broadcasts when no corner has been drawn.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			cancel();
	}

	@Override
	public void reset()
	{
		points.clear();
		completed = false;
		cancelled = false;
	}

	protected void complete()
	{
		completed = true;
		cancelled = false;
		broadcast(this, null);
	}

	protected void cancel()
	{
		// Unlike complete, a cancel drops the corners, so listeners find getPointCount() of 0.
		points.clear();
		completed = false;
		cancelled = true;
		broadcast(this, null);
	}

	@Override
	public void paint(Graphics2D g)
	{
		try {
			if (canvas == null || points.isEmpty() || cancelled)
				return;

			// The corners are converted to pixels on every paint, so the drawing follows the
			// canvas as it pans or zooms.
			int n = points.size();
			int[] px = new int[n];
			int[] py = new int[n];

			for (int i = 0; i < n; i++) {
				px[i] = canvas.toPixelX(getX(i));
				py[i] = canvas.toPixelY(getY(i));
			}

			g.setColor(Color.red);
			g.setStroke(new BasicStroke(1.5f));

			// drawPolygon adds the closing edge from the last corner back to the first.
			if (completed)
				g.drawPolygon(px, py, n);
			else
				g.drawPolyline(px, py, n);

			// Marks each corner with a 5x5 square centred on it.
			for (int i = 0; i < n; i++)
				g.fillRect(px[i] - 2, py[i] - 2, 5, 5);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
