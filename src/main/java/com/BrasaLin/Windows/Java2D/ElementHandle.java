/*
 * Carries the arguments of one paint call; canvasLayers gives the world-to-pixel mapping through
 * xScale, xOffset, yScale and yOffset.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/*
 *	What a paintable gets from the canvas for one paint call: the pass type, the paint context,
 *	the world-to-pixel mapping and the graphics to draw on.
 */

public class ElementHandle
{
	/** Pass: 0 is the main pass, 1.. the overlay passes (see ModelListener.countFor). */
	public int type;
	public PaintContext paintContext;
	public CanvasLayers canvasLayers;
	public Graphics2D graphics;
}
