/*
 * Reports the mouse position while a key is held: keyPressed records the key and broadcasts, each
 * move or drag broadcasts again while it is down, and releaseListener clears it on release.
 * Holding a key also takes mouse presses away from panning.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/*
 *	Moves things on the canvas with a key held down: a key press tells the listeners the key
 *	(keyCode) at the mouse position, and while the key stays down every move or drag of the
 *	mouse tells them again at the new position (x, y in pixels, worldX, worldY in the world).
 *	While a key is down the handler takes the mouse press, so the canvas does not pan.
 *	keyCode is 0 when no key is down.
 */

public class DragHandler extends CanvasEventHandler
{
	/** KeyEvent key code of the key held down, 0 when none */
	public int keyCode = 0;

	// the canvas hands the handlers key presses only; the release comes through this listener
	protected KeyListener releaseListener = new KeyAdapter() {
		// The canvas forwards only key presses to its handlers, so this listener sits on the
		// canvas itself to hear releases.
		@Override
		public void keyReleased(KeyEvent e)
		{
			// Only the release of the key being held clears it; if a second key replaced it,
			// releasing the first changes nothing.
			if (e.getKeyCode() == keyCode)
				keyCode = 0;
		}
	};

	public DragHandler()
	{
	}

	@Override
	public void attach(PlotCanvas owner)
	{
		super.attach(owner);

		try {
			// The listener is added to each canvas only once, however often the handler is
			// attached to it, yet it can be added to several canvases.
			for (KeyListener listener : owner.getKeyListeners())
				if (listener == releaseListener)
					return;

			owner.addKeyListener(releaseListener);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		try {
			follow(e);
			keyCode = e.getKeyCode();

			// the key has no position: use the last mouse position, in the current view
			if (canvas != null) {
				// Uses the last pixel position and converts it with the current view, since the
				// view may have changed since the mouse last moved.
				worldX = canvas.toWorldX(x);
				worldY = canvas.toWorldY(y);
			}

			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		// Takes presses of any button while a key is held, so the canvas does not pan.
		return keyCode != 0;
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		move(e);
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		move(e);
	}

	protected void move(MouseEvent e)
	{
		try {
			follow(e);
			locate(e);

			// Without a key held the position is still stored, so a later key press starts from
			// where the mouse is.
			if (keyCode != 0)
				broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void reset()
	{
		keyCode = 0;
	}
}
