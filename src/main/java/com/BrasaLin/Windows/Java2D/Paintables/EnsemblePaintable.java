/*
 * Draws an ensemble's traces as wiggles or as an image. Every pass uses position() to place a
 * trace along x and shown() to apply the range filter; spacing() derives the gap between shown
 * traces from those same two methods. expandBounds pads each shown trace by one spacing and covers
 * its time span. paint picks a gain from scale, the ensemble's largest amplitude or the trace's
 * own, turns each sample into a clipped swing in trace spacings, then draws image cells or filled
 * lobes, then the trace line. Subclasses that override position() change spacing, bounds and paint
 * together.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;

/*
 *	Draws the traces of an ensemble: each trace at its position along x (its trace number, or the
 *	value of a trace header), time along y. As wiggles: the trace line, positive lobes filled with
 *	the primary colour and negative lobes with the secondary colour. As an image: each sample a
 *	cell coloured from white towards the primary (positive) or secondary (negative) colour.
 *	The settings are those the EnsembleColorWidget applies.
 */

public class EnsemblePaintable implements ModelListener
{
	/**
	 * Read on every call; while null the paintable is hidden, adds no bounds and paints nothing.
	 */
	public Ensemble ensemble;
	/** false hides the paintable */
	public boolean enabled = true;

	/** true: one amplitude scale for all traces (the ensemble's largest amplitude); false: each trace its own */
	public boolean linked = true;
	/** gain: the largest amplitude swings this many trace spacings */
	public float lowerValue = 1.2f;
	/** clip: no swing goes beyond this many trace spacings; the image colours saturate there */
	public float upperValue = 1.2f;
	/** draws the trace lines */
	public boolean visible = true;
	/**
	 * When false the positive lobes are not filled, and positive image cells stay white.
	 */
	public boolean primaryColorEnabled = true;
	public Color primaryColor = Color.black;
	/**
	 * When false the negative lobes are not filled, and negative image cells stay white.
	 */
	public boolean secondaryColorEnabled = false;
	public Color secondaryColor = Color.red;
	/** draws the traces as an image (the colours go to the image instead of the lobes) */
	public boolean optionEnabled = false;
	/** true: continuous image colours; false: count colour levels */
	public boolean firstOption = true;
	/**
	 * The number of colour levels when firstOption is false; values below 2 are treated as 2.
	 */
	public int count = 5;

	/** header index giving each trace's position along x; -1: the trace number (1, 2, ...) */
	public int positionHeader = -1;
	/** when enabled, only traces positioned within [rangeMin, rangeMax] are shown */
	public boolean rangeEnabled = false;
	/**
	 * Inclusive limits in the same units as position(); read only when rangeEnabled.
	 */
	public double rangeMin, rangeMax;
	/** amplitude that swings one gain; 0: taken from the ensemble (see linked) */
	public float scale = 0;

	public EnsemblePaintable()
	{
	}

	/** The colour of a sample that swings a trace spacings (image display). */
	public Color colorOf(double a)
	{
		// t is the swing as a fraction of the clip, held to [-1, 1].
		double t = Math.max(-1, Math.min(1, a / upperValue));

		if (!firstOption) {
			int n = Math.max(2, count);
			// Cuts [-1, 1] into n bands and moves t to its band's level: count 5 and t = 0.3 give
			// floor(3.25) = 3, so t = -1 + 6/4 = 0.5; t = 1 gives floor(5) = 5, held to k = 4, so
			// t = 1.
			int k = (int) Math.min(n - 1, Math.floor((t + 1) / 2 * n));
			t = -1 + 2.0 * k / (n - 1);
		}

		// Zero and positive swings blend towards the primary colour, negative ones towards the
		// secondary; a disabled side blends white to white.
		Color end = t >= 0 ? (primaryColorEnabled ? primaryColor : Color.white)
				: (secondaryColorEnabled ? secondaryColor : Color.white);
		double f = Math.abs(t);

		// A linear blend from white by f: f = 0.5 towards black gives round(127.5) = 128 in each
		// channel.
		return new Color((int) Math.round(255 + f * (end.getRed() - 255)),
				(int) Math.round(255 + f * (end.getGreen() - 255)),
				(int) Math.round(255 + f * (end.getBlue() - 255)));
	}

	protected double position(EnsembleTrace trace, int index) throws Exception
	{
		// A header value when positionHeader is set, otherwise the 1-based trace number.
		return positionHeader >= 0 ? trace.header().getDouble(positionHeader) : index + 1;
	}

	protected boolean shown(double position)
	{
		// With the range disabled every trace is shown; otherwise both limits are inclusive.
		return !rangeEnabled || (position >= rangeMin && position <= rangeMax);
	}

	/** Distance between neighbouring traces along x: the positions' span over the gaps (1 when none). */
	protected double spacing() throws Exception
	{
		Range_Double range = new Range_Double();
		int n = 0;

		for (int i = 0; i < ensemble.traceCount(); i++) {
			double x = position(ensemble.trace(i), i);
			if (shown(x)) {
				range.expandRange(x);
				n++;
			}
		}

		// Positions from 10 to 40 over 4 shown traces give 30 / 3 = 10. One shown trace, or all at
		// the same position, gives 0, which becomes 1.
		double s = n > 1 ? range.range() / (n - 1) : 0;
		return s > 0 ? s : 1;
	}

	/** The index of the header entry of that group and name; a null or unknown group takes the first entry of that name. -1 when there is none. */
	protected static int headerIndex(Ensemble ens, String group, String name) throws Exception
	{
		if (ens == null || name == null)
			return -1;

		EnsembleHeaderDictionary dictionary = ens.dictionary();

		// An exact group and name match wins over the name-only search.
		if (group != null && dictionary.containsEntry(group, name))
			return dictionary.getEntryIndex(group, name);

		for (int i = 0; i < dictionary.size(); i++) {
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			// The fallback ignores case and returns the first match in dictionary order.
			if (entry.name.equalsIgnoreCase(name))
				return entry.index;
		}

		return -1;
	}

	protected static float[] samples(EnsembleTrace trace)
	{
		// Copies the samples into a fresh float array sized to the trace length.
		float[] values = new float[trace.data().length()];
		trace.data().copyToArray(values);
		return values;
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		return !enabled || ensemble == null;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			if (ensemble == null)
				return;

			// Computed once, since it walks every trace.
			double s = spacing();

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				double x = position(trace, i);
				if (!shown(x))
					continue;

				// Each shown position is padded by one spacing on both sides.
				xRange.expandRange(x - s);
				xRange.expandRange(x + s);

				double t0 = trace.data().getFirstSampleCoord_WithShifts();
				yRange.expandRange(t0);
				// The last sample's time is t0 + (n - 1) * dt; the max keeps an empty trace at t0
				// alone.
				yRange.expandRange(t0 + Math.max(0, trace.data().length() - 1) * trace.data().getSampleInterval());
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0 || ensemble == null)
				return;

			CanvasLayers m = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			double s = spacing();

			// Taken over every trace, including those the range filter hides, so the linked gain
			// does not change with the filter.
			float ensembleMax = 0;
			for (int i = 0; i < ensemble.traceCount(); i++)
				ensembleMax = Math.max(ensembleMax, ensemble.trace(i).data().absoluteMax());

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				double x = position(trace, i);
				int n = trace.data().length();
				if (!shown(x) || n == 0)
					continue;

				// A positive scale overrides both choices; otherwise linked uses the ensemble
				// maximum and unlinked the trace's own.
				float norm = scale > 0 ? scale : (linked ? ensembleMax : trace.data().absoluteMax());
				// lowerValue 1.2 and norm 50 give gain 0.024: an amplitude of 50 swings 1.2
				// spacings and 100 would swing 2.4, clipped below to upperValue. A zero norm gives
				// gain 0, so every swing is 0.
				double gain = norm > 0 ? lowerValue / norm : 0;
				double t0 = trace.data().getFirstSampleCoord_WithShifts();
				double dt = trace.data().getSampleInterval();
				float[] values = samples(trace);

				// swing of each sample in trace spacings, clipped
				double[] a = new double[n];
				for (int j = 0; j < n; j++)
					a[j] = Math.max(-upperValue, Math.min(upperValue, gain * values[j]));

				if (optionEnabled) {
					// Each image column spans half a spacing either side of the trace position.
					int left = (int) Math.round(m.xScale() * (x - 0.5 * s) + m.xOffset());
					int right = (int) Math.round(m.xScale() * (x + 0.5 * s) + m.xOffset());

					for (int j = 0; j < n; j++) {
						// Each cell spans half a sample interval either side of its sample's time.
						int top = (int) Math.round(m.yScale() * (t0 + (j - 0.5) * dt) + m.yOffset());
						int bottom = (int) Math.round(m.yScale() * (t0 + (j + 0.5) * dt) + m.yOffset());
						g.setColor(colorOf(a[j]));
						// min and abs keep the rectangle valid when a scale is negative; the size
						// is at least 1 pixel so no cell vanishes.
						g.fillRect(Math.min(left, right), Math.min(top, bottom),
								Math.max(1, Math.abs(right - left)), Math.max(1, Math.abs(bottom - top)));
					}
				}

				// The polygon arrays carry two extra points, one before the first sample and one
				// after the last.
				int[] py = new int[n + 2];
				int[] pxLine = new int[n];
				int[] pxPositive = new int[n + 2];
				int[] pxNegative = new int[n + 2];
				int base = (int) Math.round(m.xScale() * x + m.xOffset());

				for (int j = 0; j < n; j++) {
					// Filling from index 1 leaves slots 0 and n + 1 for the baseline points set
					// below.
					py[j + 1] = (int) Math.round(m.yScale() * (t0 + j * dt) + m.yOffset());
					pxLine[j] = (int) Math.round(m.xScale() * (x + a[j] * s) + m.xOffset());
					// The positive outline follows the swing where it is positive and the baseline
					// elsewhere; the negative outline is the mirror case.
					pxPositive[j + 1] = (int) Math.round(m.xScale() * (x + Math.max(0, a[j]) * s) + m.xOffset());
					pxNegative[j + 1] = (int) Math.round(m.xScale() * (x + Math.min(0, a[j]) * s) + m.xOffset());
				}

				// The end points repeat the first and last sample times at the baseline, closing
				// each lobe polygon along the trace's zero line.
				py[0] = py[1];
				py[n + 1] = py[n];
				pxPositive[0] = pxPositive[n + 1] = base;
				pxNegative[0] = pxNegative[n + 1] = base;

				// In image mode the colours go to the cells, so the lobes are not filled.
				if (!optionEnabled && primaryColorEnabled) {
					g.setColor(primaryColor);
					g.fillPolygon(pxPositive, py, n + 2);
				}

				if (!optionEnabled && secondaryColorEnabled) {
					g.setColor(secondaryColor);
					g.fillPolygon(pxNegative, py, n + 2);
				}

				if (visible) {
					int[] pyLine = new int[n];
					// Drops the two baseline slots so the line runs through the samples alone.
					System.arraycopy(py, 1, pyLine, 0, n);
					// The trace line is always black, whatever the colour settings.
					g.setColor(Color.black);
					g.drawPolyline(pxLine, pyLine, n);
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
