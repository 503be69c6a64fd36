/*
 * A plain holder that paintables read while drawing; DataSeriesPaintable takes its colour-bar size
 * and shared value range from it.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/*
 *	The surface a canvas paints on: the canvas, its pixel size and the value (colour) range that
 *	the paintables gathered in adjustRange.
 */

public class PaintContext
{
	public PlotCanvas canvas;
	public int width;
	public int height;
	public Range_Double valueRange = new Range_Double();
}
