/*
 * A plain pair with public fields and no behaviour of its own.
 */
package com.BrasaLin.Windows.Java2D;

/*
 *	One entry of a canvas's layer list: a paintable and its order number (draw order, and the index
 *	the paintable is called with).
 */

public class PaintableLayer
{
	public ModelListener paintable;
	public int order;
}
