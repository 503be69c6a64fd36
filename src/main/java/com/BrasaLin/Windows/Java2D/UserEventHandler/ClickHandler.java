/*
 * Tells the listeners where the chosen mouse button was clicked, in pixels and world coordinates,
 * and whether Ctrl was held.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

/*
 *	Tells its listeners about a click of one mouse button on the canvas: the pixel (x, y) and its
 *	world coordinates (worldX, worldY). broadcast is false for a click with Ctrl held: the
 *	listener then keeps the pick to itself instead of telling the whole program.
 */

public class ClickHandler extends CanvasEventHandler
{
	/** MouseEvent button number the handler answers to (1 = left) */
	protected int button;

	/** false when Ctrl was held: the pick stays local */
	public boolean broadcast = true;

	public ClickHandler(int mouseButton)
	{
		button = mouseButton;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		try {
			// Clicks of other buttons are ignored; the button number is compared with
			// MouseEvent.getButton.
			if (e.getButton() != button)
				return;

			locate(e);
			// Read by listeners from the field while broadcast runs, together with the position
			// that locate stored.
			broadcast = !e.isControlDown();

			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
