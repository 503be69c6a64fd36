/*
 * Keeps one pick line in world coordinates from a left-button press, drag and release.
 * mousePressed seeds both ends at the press point, and each drag or release moves the end through
 * update, which also derives length and angle. Listeners get this handler through broadcast on
 * every drag and once on release, and they read the public fields. dragging is the state shared by
 * all the methods: it gates drag and release handling and also whether paint draws the red line.
 * The layer, surface, index, offset and the suspended and disabled flags are only carried here for
 * the owning plot and its listeners.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/*
 *	Picks a line on the canvas with the left button: the press gives its start (x1, y1), the drag
 *	and the release its end (x2, y2), all in world coordinates, with its length (distance) and its
 *	direction (angle, radians counter-clockwise from the x axis). The listeners hear of every drag
 *	(dragging true) and of the release (dragging false); a release that barely moved from the
 *	press is a failed pick (pickFailed).
 */

public class PickHandler extends CanvasEventHandler
{
	/** pixels the mouse must move between press and release for a pick */
	protected static final int MIN_PICK_PIXELS = 3;

	/**
	 * Start (x1, y1) and end (x2, y2) of the pick; after a release they keep their values until
	 * the next press.
	 */
	public double x1, y1, x2, y2;
	public double angle;
	public double distance;
	public boolean dragging = false;
	public boolean pickFailed = false;

	/** what the pick hit on a delay-time plot; set by the plot that owns the handler */
	public int layer, surface, index;
	public double offset;
	/** the listeners skip the pick while either is set */
	public boolean suspended = false, disabled = false;

	public PickHandler()
	{
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		try {
			if (!press(e))
				return false;

			// Both ends start at the world point that press(e) left, so a release without movement
			// gives distance 0.
			x1 = x2 = worldX;
			y1 = y2 = worldY;
			// Clears the previous pick's result, so listeners on the first drag never see stale
			// values.
			angle = 0;
			distance = 0;
			pickFailed = false;
			dragging = true;
			return true;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return false;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		try {
			if (!dragging)
				return;

			follow(e);
			update(e);
			broadcast(this, null);

			if (canvas != null)
				canvas.repaint();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		try {
			// Only a left release ends the pick, so a release of another button leaves dragging
			// set and the line still follows the mouse.
			if (!dragging || e.getButton() != MouseEvent.BUTTON1)
				return;

			follow(e);
			update(e);
			dragging = false;
			// dragging is cleared before the broadcast, which is how listeners tell the final
			// release from a drag.
			pickFailed = !moved(MIN_PICK_PIXELS);
			broadcast(this, null);

			if (canvas != null)
				canvas.repaint();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/** The end of the line follows the mouse. */
	protected void update(MouseEvent e)
	{
		locate(e);

		x2 = worldX;
		y2 = worldY;
		// For example, a start at (0, 0) and an end at (3, 4) give distance 5 and angle atan2(4,
		// 3), about 0.927 radians.
		distance = Math.hypot(x2 - x1, y2 - y1);
		angle = Math.atan2(y2 - y1, x2 - x1);
	}

	@Override
	public void reset()
	{
		// Only ends the drag, so paint stops drawing; the last pick's fields are kept.
		dragging = false;
	}

	@Override
	public void paint(Graphics2D g)
	{
		try {
			if (!dragging || canvas == null)
				return;

			g.setColor(Color.red);
			g.setStroke(new BasicStroke(1.5f));
			g.drawLine(canvas.toPixelX(x1), canvas.toPixelY(y1), canvas.toPixelX(x2), canvas.toPixelY(y2));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
