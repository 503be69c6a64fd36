/*
 * Base class for the handlers a PlotCanvas forwards its mouse and key events to; every callback
 * does nothing until a subclass overrides it. A subclass calls follow and then locate to store the
 * event's pixel position and its world coordinates from that canvas's mapping. press and release
 * track one left-button gesture in pressX, pressY and pressed, and moved measures how far it has
 * gone. mousePressed returning true tells the canvas not to pan.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/*
 *	Base of the mouse and key handlers of a plot canvas. The canvas hands each handler its events;
 *	the handler keeps the last pixel position (x, y) and its world coordinates (worldX, worldY) and
 *	tells its listeners (source = the handler) when it has something for them.
 */

public abstract class CanvasEventHandler extends GenericObjectListener
{
	/** Last pixel position on the canvas */
	public int x, y;
	/** World coordinates of the last pixel position */
	public double worldX, worldY;

	/**
	 * Set by attach and replaced by follow; null until then, and locate then keeps the old world
	 * coordinates.
	 */
	protected PlotCanvas canvas;

	// pixel position of the last left-button press taken by press(), and whether it is still down
	protected int pressX, pressY;
	/**
	 * Set by press and cleared by release; subclasses may also clear it themselves.
	 */
	protected boolean pressed;

	public void attach(PlotCanvas owner)
	{
		canvas = owner;
	}

	public PlotCanvas getCanvas()
	{
		return canvas;
	}

	/** Stores the event's pixel position and its world coordinates. */
	protected void locate(MouseEvent e)
	{
		// The pixel position is stored even without a canvas; only the world coordinates need the
		// mapping.
		x = e.getX();
		y = e.getY();

		if (canvas != null) {
			worldX = canvas.toWorldX(x);
			worldY = canvas.toWorldY(y);
		}
	}

	/** Takes a left-button press (false for another button): its canvas, its position and pressX, pressY. */
	protected boolean press(MouseEvent e)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return false;

		// follow comes before locate, so the world coordinates use the mapping of the canvas that
		// sent the event.
		follow(e);
		locate(e);
		pressX = x;
		pressY = y;
		pressed = true;
		return true;
	}

	/** Ends the press on the left button's release, at the release's position; false when no press is down. */
	protected boolean release(MouseEvent e)
	{
		if (!pressed || e.getButton() != MouseEvent.BUTTON1)
			return false;

		pressed = false;
		follow(e);
		locate(e);
		return true;
	}

	/** Whether the mouse is this many pixels or more away from the press, along x or y. */
	protected boolean moved(int pixels)
	{
		// Measured per axis, not diagonally: a press at (100, 100) with the mouse at (102, 102) is
		// not moved(3).
		return Math.abs(x - pressX) >= pixels || Math.abs(y - pressY) >= pixels;
	}

	/** @return true when the handler takes the press (the canvas then does not pan) */
	public boolean mousePressed(MouseEvent e) { return false; }
	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void keyPressed(KeyEvent e) {}

	/** Forgets any gesture in progress. */
	public void reset() {}

	/** Draws what the handler shows over the canvas (pixel coordinates). */
	public void paint(Graphics2D g) {}

	// ---- h10: one handler on several canvases (UpholePanel adds its handlers to two plots) ----

	/** Takes the canvas the event comes from as the handler's canvas, so that its world
	 *  coordinates use that canvas's mapping. */
	protected void follow(java.util.EventObject e)
	{
		// Events from anything other than a PlotCanvas leave the current canvas as it is.
		if (e.getSource() instanceof PlotCanvas)
			canvas = (PlotCanvas) e.getSource();
	}
}
