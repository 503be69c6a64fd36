/*
 * Copies the samples of two traces and draws them against each other as one connected line in a
 * MapView. The panel registers itself as the canvas's paintable at index 0. sampleRange turns the
 * time limits into sample indices, and isHidden, expandBounds and paint all call it, so the fitted
 * bounds and the drawn line always cover the same samples. Both setTraces and setLimits refit the
 * canvas.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A result panel of the shear analysis: the particle motion of two channels, the
 * first trace's sample against the second's at each time, within the time limits
 * (ms; all times until limits are set).
 */
public class ShearResultPanel extends JPanel implements ModelListener
{
	protected MapView view = new MapView(false);
	protected float[] first = new float[0];
	protected float[] second = new float[0];
	protected double firstTime = 0.0;
	/**
	 * An interval of zero or less makes sampleRange ignore the limits and show every sample.
	 */
	protected double interval = 1.0;
	protected boolean limited = false;
	protected double minTime = 0.0;
	protected double maxTime = 0.0;

	public ShearResultPanel()
	{
		super(new BorderLayout());
		add(view, BorderLayout.CENTER);
		PlotCanvas canvas = view.getCanvas();
		canvas.addPaintable(this, 0);
		canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
	}

	public void setTraces(EnsembleTrace a, EnsembleTrace b)
	{
		first = new float[a.data().length()];
		a.data().copyToArray(first);
		second = new float[b.data().length()];
		b.data().copyToArray(second);
		// The time axis is taken from the first trace only; the second is indexed with the same
		// sample numbers.
		firstTime = a.data().getFirstSampleCoord_WithShifts();
		interval = a.data().getSampleInterval();
		view.getCanvas().fitToData();
	}

	public void setLimits(double min, double max)
	{
		limited = true;
		// The limits may be given in either order; they are sorted here.
		minTime = Math.min(min, max);
		maxTime = Math.max(min, max);
		view.getCanvas().fitToData();
	}

	/* the samples shown: the first and the one after the last */
	public int[] sampleRange()
	{
		int count = Math.min(first.length, second.length);
		if (!limited || interval <= 0.0)
			return new int[] { 0, count };
		// The window is rounded inward. Example: firstTime 100, interval 4 and limits 110 to 130
		// give from = ceil(10/4) = 3 and to = floor(30/4)+1 = 8. That is samples 3 to 7, at times
		// 112 to 128.
		int from = Math.max(0, (int) Math.ceil((minTime - firstTime) / interval));
		int to = Math.min(count, (int) Math.floor((maxTime - firstTime) / interval) + 1);
		// When the window lies outside the data, to can fall below from; the max makes the range
		// empty instead of negative.
		return new int[] { from, Math.max(from, to) };
	}

	// ---- ModelListener: the particle motion as a line ----

	@Override
	public boolean isHidden(int index)
	{
		int[] range = sampleRange();
		// The element is hidden only when no sample lies in the range.
		return range[1] - range[0] < 1;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		int[] range = sampleRange();
		for (int i = range[0]; i < range[1]; i++)
		{
			xRange.expandRange(first[i]);
			yRange.expandRange(second[i]);
		}
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			// Only handle type 0 is drawn; every other handle type returns without painting.
			if (handle.type != 0)
				return;
			CanvasLayers mapping = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			g.setColor(Color.blue);
			int[] range = sampleRange();
			// Each step draws the segment from the previous sample, so a range of one sample draws
			// nothing even though it is not hidden.
			for (int i = range[0] + 1; i < range[1]; i++)
			{
				// Each data value is mapped to pixels as scale × value + offset, using the
				// canvas's current layer mapping.
				g.drawLine((int) Math.round(mapping.xScale() * first[i - 1] + mapping.xOffset()), (int) Math.round(mapping.yScale() * second[i - 1] + mapping.yOffset()),
					(int) Math.round(mapping.xScale() * first[i] + mapping.xOffset()), (int) Math.round(mapping.yScale() * second[i] + mapping.yOffset()));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
