/*
 * Broadcasts the mouse's pixel and world position on every move and drag, never taking presses.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

/*
 *	Follows the mouse over the canvas: on every move or drag it keeps the pixel (x, y) and its
 *	world coordinates (worldX, worldY) and tells its listeners. It never takes a press, so the
 *	canvas still pans and the other handlers still get their clicks.
 */

public class MouseTracker extends CanvasEventHandler
{
	public MouseTracker()
	{
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		track(e);
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		track(e);
	}

	protected void track(MouseEvent e)
	{
		try {
			// follow before locate, so the world coordinates come from the canvas the mouse is
			// over.
			follow(e);
			locate(e);
			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
