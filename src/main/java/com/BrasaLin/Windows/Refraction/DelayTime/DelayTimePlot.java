/*
 * setEnsemble clears the stored points and has read copy the picked traces' offsets and pick times
 * into two parallel arrays. It then refreshes the canvas and tells the broadcaster's listeners.
 * The plot registers itself on its own canvas as a paintable, so paint and expandBounds draw and
 * size from those arrays on every repaint. pickPlane only sets the title. The arrays are shared by
 * read, paint and expandBounds and are only ever replaced whole, never edited in place.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The plot of the delay-time pick widget: the first-break picks of a gather
 * (its traces' Trace FirstBreak entry, in ms) over their offsets (the Trace
 * Offset entry, computed from the shot and receiver positions where the
 * gather has them). Traces without a pick are left out. The broadcaster tells
 * the listeners when the plot shows another gather.
 */
public class DelayTimePlot extends MapView implements ModelListener
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	protected double[] offsets = new double[0];
	protected double[] picks = new double[0];

	public DelayTimePlot()
	{
		super(false);
		setXAxisLabel("Offset");
		setYAxisLabel("Time (ms)");
		// Registering at PLOT_ITEM places the dots between the STATIONS and POINTS layers of
		// DisplayLayers.Order.
		getCanvas().addPaintable(this, DisplayLayers.Order.PLOT_ITEM);
	}

	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	public void setPickPlane(PickPlaneEnum plane)
	{
		pickPlane = plane;
		setTitle(plane.name());
	}

	/* shows the gather's picks; null shows none */
	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			// Clearing first means a null gather, or one without the pick or offset entry, shows
			// an empty plot rather than the previous gather's dots; if read throws, broadcast is
			// skipped and the cleared arrays stay.
			offsets = new double[0];
			picks = new double[0];
			if (ensemble != null)
				read(ensemble);
			getCanvas().refresh();
			broadcaster.broadcast(this, ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void read(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		if (!dictionary.containsEntry(Tools_Ensemble.TRACE, DelayTimeModel.PICK_COLUMN))
			return;
		// The offsets are computed before the second check, so a gather that lacked the Offset
		// entry can still pass once its positions give it one.
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		if (!dictionary.containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET))
			return;
		int pickEntry = dictionary.getEntryIndex(Tools_Ensemble.TRACE, DelayTimeModel.PICK_COLUMN);
		int offsetEntry = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		int count = 0;
		double[] x = new double[ensemble.traceCount()];
		double[] t = new double[ensemble.traceCount()];
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract header = ensemble.trace(i).header();
			float pick = header.getFloat(pickEntry);
			// The negated test also skips NaN, so a pick of 0, -5 or NaN is left out; with picks
			// 12, 0 and 30 the arrays end with two entries, 12 and 30.
			if (!(pick > 0.0f))
				continue;
			x[count] = header.getDouble(offsetEntry);
			t[count] = pick;
			count++;
		}
		// Trimming both arrays to count keeps offsets[i] and picks[i] the same length and paired
		// for paint and expandBounds.
		offsets = java.util.Arrays.copyOf(x, count);
		picks = java.util.Arrays.copyOf(t, count);
	}

	// ---- ModelListener: the picks as dots ----

	@Override
	public boolean isHidden(int index)
	{
		// Every dot is always drawn; the index is not consulted.
		return false;
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			Graphics2D g = handle.graphics;
			g.setColor(Color.red);
			for (int i = 0; i < picks.length; i++)
			{
				// World values map to pixels as scale times value plus offset, rounded; the
				// 6-pixel oval starts 3 pixels up and left of that point, so it is centred on it.
				int px = (int) Math.round(handle.canvasLayers.xScale() * offsets[i] + handle.canvasLayers.xOffset());
				int py = (int) Math.round(handle.canvasLayers.yScale() * picks[i] + handle.canvasLayers.yOffset());
				g.fillOval(px - 3, py - 3, 6, 6);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		// An empty plot leaves both ranges as they were.
		for (int i = 0; i < picks.length; i++)
		{
			xRange.expandRange(offsets[i]);
			yRange.expandRange(picks[i]);
		}
	}
}
