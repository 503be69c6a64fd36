/*
 * Wraps a PlotCanvas that is sized once in the constructor and set to Inverted mode, so yStart
 * lies at the top row. render fixes both axis ranges from Axes, fits the canvas and asks it for
 * its image.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

/*
 *	Draws trace layers into an image of a fixed size, off screen: a plot canvas of that size (time
 *	downwards) whose x and y windows are the axes set here. Add layers to canvas.getLayers(), call
 *	render(), then take canvas.getImage().
 */

public class EnsembleImageRenderer
{
	/** The axes of the image: x from left to right, y from top to bottom. */
	public static class Axes
	{
		protected double xStart, xEnd, yStart, yEnd;

		/** step: the tick spacing (the scale renderers choose their own ticks) */
		public void setXAxis(double start, double end, double step)
		{
			xStart = start;
			xEnd = end;
		}

		public void setYAxis(double start, double end, double step)
		{
			yStart = start;
			yEnd = end;
		}

		public double getXStart() { return xStart; }
		public double getXEnd() { return xEnd; }
		public double getYStart() { return yStart; }
		public double getYEnd() { return yEnd; }
	}

	public Axes axes = new Axes();
	public PlotCanvas canvas = new PlotCanvas();

	public EnsembleImageRenderer(int width, int height)
	{
		try {
			canvas.setSize(width, height);
			canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Draws the layers as they are now into the canvas's image, within the axes. */
	public void render()
	{
		try {
			// Both ranges are fixed, not automatic; a start equal to its end still falls back to
			// automatic in CanvasLayers.
			canvas.getLayers().setPrimaryRange(axes.xStart, axes.xEnd, false);
			canvas.getLayers().setSecondaryRange(axes.yStart, axes.yEnd, false);
			canvas.fitToData();
			// The returned image is not kept here; callers take it from canvas.getImage().
			canvas.getImage();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
