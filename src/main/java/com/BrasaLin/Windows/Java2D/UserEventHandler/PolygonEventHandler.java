/*
 * Wraps the corner clicks of PolygonHandler so that listeners also hear of each corner as it is
 * added. mouseClicked lets the parent add, complete or cancel, and then broadcasts with drawing
 * set for a plain corner. The overrides of complete and cancel set drawing and polygon before the
 * parent broadcasts, so every message carries state that matches it.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

/*
 *	A PolygonHandler that also tells its listeners of every corner while the line is drawn
 *	(drawing true). When the line ends, drawing is false and polygon tells whether it is a
 *	closed polygon: with computePolygon set, a line of at least three corners is closed into one.
 *	A cancel ends it with polygon false.
 */

public class PolygonEventHandler extends PolygonHandler
{
	/** close the drawn line into a polygon */
	public boolean computePolygon = false;
	public boolean drawing = false;
	public boolean polygon = false;

	public PolygonEventHandler()
	{
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		try {
			// follow runs before the parent handles the click, so the parent already sees this
			// event.
			follow(e);
			super.mouseClicked(e);

			// a single left click that did not end the line has added a corner
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 && !completed && !cancelled) {
				drawing = true;
				polygon = false;
				broadcast(this, null);
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	protected void complete()
	{
		drawing = false;
		// For example, with computePolygon set, two corners give false and three give true. When
		// computePolygon is not set, the result is always false.
		polygon = computePolygon && points.size() >= 3;
		// The flags are set first because super.complete broadcasts.
		super.complete();
	}

	@Override
	protected void cancel()
	{
		drawing = false;
		polygon = false;
		super.cancel();
	}

	@Override
	public void reset()
	{
		super.reset();
		drawing = false;
		polygon = false;
	}
}
