/*
 * Picks rows of a DataSeriesPaintable layer by pixel position, and layer.findIndex does the actual
 * search. When lineMode is off, mouseClicked does the picking and mousePressed refuses presses.
 * When it is on, press, drag and release track a line that paint draws in red, and the release
 * picks the rows at both ends. The owning canvas is passed to the constructor, and listeners read
 * pickedIndex and pickedTrace after each broadcast.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/*
 *	Picks the stations of a point layer (shots or receivers) on the canvas. A left click picks the
 *	station nearest to it (pickedIndex, the layer's row; pickedTrace -1). In line mode the left
 *	button draws a line instead: the station nearest its start is pickedIndex and the station
 *	nearest its end pickedTrace (-1 when both ends fall on one station). -1 means nothing picked.
 */

public class TracePickHandler extends CanvasEventHandler
{
	/** pixels the mouse must move between press and release for a line */
	protected static final int MIN_LINE_PIXELS = 3;

	public DataSeriesPaintable layer;
	public boolean lineMode = false;

	public int pickedIndex = -1;
	public int pickedTrace = -1;

	/**
	 * The canvas is set here, so repaint and paint work from the start.
	 */
	public TracePickHandler(PlotCanvas owner)
	{
		canvas = owner;
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		try {
			// Outside line mode a press is refused, so the click arrives through mouseClicked
			// instead.
			return lineMode && press(e);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return false;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		try {
			if (!pressed)
				return;

			follow(e);
			// Updates x and y, the pixel end of the line that paint draws.
			locate(e);

			if (canvas != null)
				canvas.repaint();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		try {
			if (!release(e))
				return;

			// The repaint runs before the move check, so the line is erased even when no pick
			// follows.
			if (canvas != null)
				canvas.repaint();

			// A short line gives no pick and no broadcast, so the earlier picks stay as they were.
			if (!moved(MIN_LINE_PIXELS))
				return;

			// Both ends are searched by pixel; when layer is null, both results are -1.
			pickedIndex = nearest(pressX, pressY);
			pickedTrace = nearest(x, y);

			// Both ends on one row count as a single pick; two -1 results also leave pickedTrace
			// at -1.
			if (pickedTrace == pickedIndex)
				pickedTrace = -1;

			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		try {
			// In line mode the release has already picked, so the click is ignored here.
			if (lineMode || e.getButton() != MouseEvent.BUTTON1)
				return;

			follow(e);
			locate(e);

			pickedIndex = nearest(x, y);
			pickedTrace = -1;
			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/** The layer's row nearest to the pixel, -1 when there is none. */
	protected int nearest(int px, int py)
	{
		if (layer == null)
			return -1;

		return layer.findIndex(px, py);
	}

	@Override
	public void reset()
	{
		// Clears pressed only, so paint stops drawing the line while the picks are kept.
		pressed = false;
	}

	@Override
	public void paint(Graphics2D g)
	{
		try {
			if (!pressed)
				return;

			g.setColor(Color.red);
			g.setStroke(new BasicStroke(1.5f));
			// The ends are pixels already, so no canvas conversion is needed.
			g.drawLine(pressX, pressY, x, y);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
