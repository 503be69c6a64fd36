package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/*
 *	The paintable interface of the plot canvas: anything added to a PlotCanvas with an order number.
 *	The canvas hands the order number back as the index argument of every call, so one object added
 *	twice with two numbers can draw itself two ways.
 */

public interface ModelListener
{
	/** Widens the value (colour) range with the values the paintable shows for this index. */
	public default void adjustRange(Range_Double range, int index) {}

	/** A hidden paintable is neither painted nor counted in the data bounds. */
	public boolean isHidden(int index);

	/** Called once when the paintable is added to a canvas; the handle carries no graphics. */
	public default void onAttach(ElementHandle handle) {}

	/** The number of overlay passes after the main pass (handle.type 0): the paintable is painted
	 *  again with handle.type 1..count, after every layer's main pass. */
	public default int countFor(int index) { return 0; }

	/** Paints the paintable for this index; handle.type is the pass. */
	public void paint(ElementHandle handle, int index);

	/** Widens the x and y ranges with the world bounds of what the paintable shows. */
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index);
}
