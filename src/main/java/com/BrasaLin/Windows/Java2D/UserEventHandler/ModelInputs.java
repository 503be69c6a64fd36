/*
 * Collects a polyline in world coordinates from the mouse while enabled. Left clicks append points
 * to xs and ys and mouse moves update the trailing point, each broadcasting with dragging true. A
 * right click or a left double click copies the points into positions and values and broadcasts
 * with dragging false. Escape and reset drop the points not yet finished but keep the last
 * finished line.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

/*
 *	Draws the points of a model line on the canvas. Each left click adds a point (xs, ys, count,
 *	world coordinates); while points are being drawn the last point follows the mouse (lastX,
 *	lastY) and the listeners hear of every move with dragging true. A double or right click ends
 *	the line: its points go to positions / values (pointCount of them) and the listeners hear of
 *	it with dragging false. Escape drops the points drawn so far. Nothing happens unless enabled.
 */

public class ModelInputs extends CanvasEventHandler
{
	/**
	 * While false every event is ignored and left presses may pan the canvas.
	 */
	public boolean enabled = false;
	/** true while a line is being drawn */
	public boolean dragging = false;

	/** the points clicked so far */
	public int count = 0;
	public double[] xs = new double[16];
	/**
	 * Grown by doubling when full (16, 32, 64 and so on); only the first count entries are
	 * meaningful.
	 */
	public double[] ys = new double[16];

	/** the point under the mouse */
	public double lastX, lastY;

	/** the points of the last line ended */
	public int pointCount = 0;
	/**
	 * Exact-length copies made by finish, so they stay unchanged while the next line is drawn.
	 */
	public double[] positions = new double[0];
	public double[] values = new double[0];

	public ModelInputs()
	{
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		// the left button draws, so the canvas must not pan with it
		return enabled && e.getButton() == MouseEvent.BUTTON1;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		try {
			if (!enabled)
				return;

			follow(e);
			locate(e);

			// A right click or double click with no line in progress does nothing.
			if (e.getButton() == MouseEvent.BUTTON3 || (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2)) {
				// the first click of a double click has added the last point
				if (dragging)
					finish();
				return;
			}

			if (e.getButton() != MouseEvent.BUTTON1)
				return;

			// Full arrays are doubled before the write, so count never passes their length.
			if (count == xs.length) {
				xs = Arrays.copyOf(xs, 2 * count);
				ys = Arrays.copyOf(ys, 2 * count);
			}

			xs[count] = worldX;
			ys[count] = worldY;
			count++;

			// The trailing point starts on the new point until the mouse moves.
			lastX = worldX;
			lastY = worldY;
			dragging = true;
			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		try {
			// Drags are not followed here; only plain moves between clicks update the trailing
			// point.
			if (!enabled || !dragging)
				return;

			follow(e);
			locate(e);

			lastX = worldX;
			lastY = worldY;
			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Escape drops the points without broadcasting.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			reset();
	}

	/** Ends the line: its points become positions / values. */
	protected void finish()
	{
		// The trailing point under the mouse is not part of the finished line; only clicked points
		// are.
		pointCount = count;
		positions = Arrays.copyOf(xs, count);
		values = Arrays.copyOf(ys, count);

		count = 0;
		dragging = false;
		broadcast(this, null);
	}

	@Override
	public void reset()
	{
		count = 0;
		dragging = false;
	}
}
