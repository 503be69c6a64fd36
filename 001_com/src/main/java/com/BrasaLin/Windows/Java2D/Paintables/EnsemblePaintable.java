package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/*
 *	An ensemble drawn as seismic traces: trace i at x = position(i) (its index), time downwards in y.
 *	Each trace is a wiggle line (primary colour) and/or a variable-area fill of its positive lobes
 *	(secondary colour). A normalised sample of 1 swings upperValue trace spacings to the right,
 *	-1 swings lowerValue to the left (lowerValue follows upperValue while linked). Samples are
 *	normalised by the largest amplitude of the ensemble; with optionEnabled by that of each trace
 *	(firstOption) or of the count traces around it.
 */

public class EnsemblePaintable implements ModelListener
{
	public Ensemble ensemble;
	/** the layer is drawn */
	public boolean enabled = true;
	/** the traces are drawn */
	public boolean visible = true;

	/** lowerValue follows upperValue */
	public boolean linked = true;
	public float upperValue = 1.2f;
	public float lowerValue = 1.2f;

	public boolean primaryColorEnabled = true;
	public Color primaryColor = Color.black;
	public boolean secondaryColorEnabled = false;
	public Color secondaryColor = Color.red;

	/** normalise trace by trace instead of over the ensemble */
	public boolean optionEnabled = false;
	/** each trace by its own maximum; otherwise by the maximum of the count traces around it */
	public boolean firstOption = true;
	public int count = 5;

	public EnsemblePaintable()
	{
	}

	/** The x position of trace i in world units: its index. */
	protected double position(int traceIndex) throws Exception
	{
		return traceIndex;
	}

	/** The trace spacing in world units, the width one normalised sample swings. */
	protected double spacing() throws Exception
	{
		return 1.0;
	}

	/** The index of the header entry of that group and name; a null or unknown group takes the first entry of that name. -1 when there is none. */
	protected static int headerIndex(Ensemble ens, String group, String name) throws Exception
	{
		if (ens == null || name == null)
			return -1;

		EnsembleHeaderDictionary dictionary = ens.dictionary();

		if (group != null && dictionary.containsEntry(group, name))
			return dictionary.getEntryIndex(group, name);

		for (int i = 0; i < dictionary.size(); i++) {
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			if (entry.name.equalsIgnoreCase(name))
				return entry.index;
		}

		return -1;
	}

	protected float[] samples(EnsembleTrace trace)
	{
		float[] values = new float[trace.data().length()];
		trace.data().copyToArray(values);
		return values;
	}

	/** The amplitude each trace is divided by. */
	protected float[] norms() throws Exception
	{
		int traces = ensemble.traceCount();
		float[] max = new float[traces];

		for (int t = 0; t < traces; t++)
			max[t] = ensemble.trace(t).data().absoluteMax();

		float[] norm = new float[traces];

		if (!optionEnabled) {
			float all = 0;
			for (float m : max)
				all = Math.max(all, m);
			java.util.Arrays.fill(norm, all);
		} else if (firstOption) {
			norm = max;
		} else {
			int half = Math.max(1, count) / 2;
			for (int t = 0; t < traces; t++)
				for (int k = Math.max(0, t - half); k <= Math.min(traces - 1, t + half); k++)
					norm[t] = Math.max(norm[t], max[k]);
		}

		return norm;
	}

	// ---- ModelListener ----

	@Override
	public void adjustRange(Range_Double range, int index)
	{
	}

	@Override
	public boolean isHidden(int index)
	{
		return !enabled || ensemble == null;
	}

	@Override
	public void onAttach(ElementHandle handle)
	{
	}

	@Override
	public int countFor(int index)
	{
		return 0;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			if (ensemble == null)
				return;

			double swing = spacing() * Math.max(upperValue, linked ? upperValue : lowerValue);

			for (int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				double x = position(t);
				if (Double.isNaN(x))
					continue;

				xRange.expandRange(x - swing);
				xRange.expandRange(x + swing);

				int n = trace.data().length();
				if (n < 1)
					continue;

				double start = trace.data().getFirstSampleCoord_WithShifts();
				yRange.expandRange(start);
				yRange.expandRange(start + (n - 1) * trace.data().getSampleInterval());
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0 || ensemble == null || !visible)
				return;
			if (!primaryColorEnabled && !secondaryColorEnabled)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;

			float[] norm = norms();
			double width = spacing();
			double up = upperValue;
			double down = linked ? upperValue : lowerValue;

			g.setStroke(new BasicStroke(1f));

			for (int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				double x0 = position(t);
				if (Double.isNaN(x0))
					continue;

				float[] values = samples(trace);
				if (values.length < 1)
					continue;

				double start = trace.data().getFirstSampleCoord_WithShifts();
				double interval = trace.data().getSampleInterval();
				double scale = norm[t] > 0 ? 1.0 / norm[t] : 0;

				Path2D.Double wiggle = new Path2D.Double();
				Path2D.Double fill = new Path2D.Double();
				double px0 = layers.xScale() * x0 + layers.xOffset();

				for (int s = 0; s < values.length; s++) {
					double v = values[s] * scale;
					double x = x0 + width * v * (v >= 0 ? up : down);
					double px = layers.xScale() * x + layers.xOffset();
					double py = layers.yScale() * (start + s * interval) + layers.yOffset();

					if (s == 0) {
						wiggle.moveTo(px, py);
						fill.moveTo(px0, py);
					} else {
						wiggle.lineTo(px, py);
					}
					fill.lineTo(Math.max(px0, px), py);
				}

				if (secondaryColorEnabled) {
					fill.lineTo(px0, layers.yScale() * (start + (values.length - 1) * interval) + layers.yOffset());
					fill.closePath();
					g.setColor(secondaryColor);
					g.fill(fill);
				}

				if (primaryColorEnabled) {
					g.setColor(primaryColor);
					g.draw(wiggle);
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
