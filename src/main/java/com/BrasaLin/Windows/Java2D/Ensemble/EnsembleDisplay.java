/*
 * Extends EnsemblePanel with slice-wise amplitude balancing, keeping the given ensembles in
 * sources. updatePlots builds a balanced copy of each into the panel's ensembles slot, hands it to
 * the paintable with the common scale and fits the view. rebuild runs the panel rebuild, adds
 * SliceLines over the traces and calls updatePlots. The slice and order setters only store values,
 * so they take effect at the next updatePlots or rebuild.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/*
 *	Ensemble panels that share one time window and one amplitude scale. The window [min, max] is
 *	cut into slices of equal length; each slice of each trace can be balanced by its own norm of
 *	an order (1: mean absolute value, 2: RMS, ...; 0: not balanced). The slice borders and the
 *	window position are drawn over the traces. The ensembles given are kept; the panels show
 *	balanced copies of them.
 */

public class EnsembleDisplay extends EnsemblePanel
{
	/** The number of slices shown from the top of the window; 0 shows them all. */
	public int cycleCount = 0;

	protected int sliceCount = 1;
	protected int[] orders = new int[1];
	protected Ensemble[] sources;

	protected boolean windowSet = false;
	protected double position, windowMin, windowMax;

	/** The amplitude that all panels scale to; 0 lets each panel scale to its own ensemble. */
	protected float commonScale = 0;

	protected SliceLines sliceLines = new SliceLines();

	public EnsembleDisplay(int panelCount)
	{
		super(panelCount);
		sources = new Ensemble[panelCount];
		// sources must exist before rebuild, since updatePlots reads it.
		rebuild();
	}

	public void setSliceCount(int count)
	{
		sliceCount = Math.max(1, count);
		int[] kept = orders;
		orders = new int[sliceCount];
		// Existing orders are kept and new slices get order 0: going from 2 to 4 slices turns [a,
		// b] into [a, b, 0, 0]. A count below 1 becomes 1.
		System.arraycopy(kept, 0, orders, 0, Math.min(kept.length, sliceCount));
	}

	/** The norm order that balances a slice (0: none). */
	public void setOrder(int slice, int order)
	{
		if (slice >= 0 && slice < orders.length)
			orders[slice] = Math.max(0, order);
	}

	/** The ensemble of a panel; it is shown after the next updatePlots or rebuild. */
	@Override
	public void setEnsemble(int panel, Ensemble ensemble)
	{
		sources[panel] = ensemble;
	}

	public void clearEnsembles()
	{
		for (int i = 0; i < sources.length; i++)
			sources[i] = null;

		commonScale = 0;
		rebuild();
	}

	/** The time window [min, max] of all panels, with a line at position. */
	public void setWindow(double windowPosition, double min, double max)
	{
		position = windowPosition;
		windowMin = Math.min(min, max);
		windowMax = Math.max(min, max);
		// Equal bounds mean no window: balancing then slices each trace's own span, the slice
		// lines are hidden and the y range is automatic.
		windowSet = windowMax > windowMin;
		rebuild();
	}

	/** One amplitude scale for all panels: the largest balanced amplitude of all ensembles. */
	public void autoScale()
	{
		try {
			commonScale = 0;

			// Each ensemble is balanced just to measure it; the new scale reaches the panels only
			// at the next updatePlots.
			for (Ensemble source : sources) {
				if (source == null)
					continue;

				Ensemble shown = balanced(source);
				for (int i = 0; i < shown.traceCount(); i++)
					commonScale = Math.max(commonScale, shown.trace(i).data().absoluteMax());
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Balances the ensembles anew and fits the panels to them. */
	public void updatePlots()
	{
		try {
			for (int i = 0; i < views.length; i++) {
				ensembles[i] = sources[i] == null ? null : balanced(sources[i]);
				prepare(i);
				paintables[i].scale = commonScale;

				PlotCanvas canvas = views[i].getCanvas();
				double[] window = shownWindow();
				canvas.getLayers().setSecondaryRange(window[0], window[1], !windowSet);
				canvas.fitToData();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Draws each panel anew: its balanced ensemble and the slice lines. */
	@Override
	public void rebuild()
	{
		try {
			super.rebuild();

			for (int i = 0; i < views.length; i++)
				views[i].getCanvas().addPaintable(sliceLines, 1);

			updatePlots();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The part of the window shown: the first cycleCount slices, or all. */
	protected double[] shownWindow()
	{
		double length = (windowMax - windowMin) / sliceCount;
		// With window [0, 1000], 4 slices and cycleCount 2, each slice is 250 long and [0, 500] is
		// shown. A cycleCount of 6 is capped at 4 and shows [0, 1000].
		int shown = cycleCount > 0 ? Math.min(cycleCount, sliceCount) : sliceCount;
		return new double[] { windowMin, windowMin + shown * length };
	}

	/** A copy of the ensemble whose traces have each slice divided by its norm of the slice's order. */
	protected Ensemble balanced(Ensemble source) throws Exception
	{
		Ensemble copy = new Ensemble();
		source.copyToOtherEnsemble(copy);

		for (int i = 0; i < copy.traceCount(); i++) {
			EnsembleTrace trace = copy.trace(i);
			int n = trace.data().length();
			float[] values = new float[n];
			trace.data().copyToArray(values);

			double t0 = trace.data().getFirstSampleCoord_WithShifts();
			double dt = trace.data().getSampleInterval();
			double start = windowSet ? windowMin : t0;
			// Without a window the slices divide the trace's own span, from t0 to its last sample
			// at t0 + (n - 1) * dt.
			double length = ((windowSet ? windowMax : t0 + (n - 1) * dt) - start) / sliceCount;

			for (int slice = 0; slice < sliceCount; slice++) {
				int order = orders[slice];
				// Slices of order 0, and a length or sample interval that is zero or not a number,
				// leave the samples unchanged.
				if (order <= 0 || !(length > 0) || !(dt > 0))
					continue;

				// ceil and floor keep only samples inside the slice, clamped to the trace: with t0
				// = 0, dt = 3 and slice length 100, slice 0 covers samples 0 to 33 and slice 1
				// samples 34 to 66.
				int first = Math.max(0, (int) Math.ceil((start + slice * length - t0) / dt));
				int last = Math.min(n - 1, (int) Math.floor((start + (slice + 1) * length - t0) / dt));
				// A slice lying wholly outside the trace gives last < first and is skipped.
				if (last < first)
					continue;

				double sum = 0;
				for (int j = first; j <= last; j++)
					sum += Math.pow(Math.abs(values[j]), order);

				// Takes the mean of |v| to the power order, then the order-th root: values [2, -2]
				// with order 2 give sum 8, mean 4 and norm 2, and become [1, -1].
				double norm = Math.pow(sum / (last - first + 1), 1.0 / order);
				// A silent slice has norm 0 and is left as it is, avoiding a division by zero.
				if (norm > 0)
					for (int j = first; j <= last; j++)
						values[j] = (float) (values[j] / norm);
			}

			trace.data().insertArray(values, n);
		}

		return copy;
	}

	/** The slice borders (grey) and the window position (blue) across a panel. */
	protected class SliceLines implements ModelListener
	{
		/**
		 * Hidden while no window is set. expandBounds adds nothing, so the lines do not widen the
		 * fitted view.
		 */
		@Override public boolean isHidden(int index) { return !windowSet; }
		@Override public void expandBounds(Range_Double xRange, Range_Double yRange, int index) {}

		@Override
		public void paint(ElementHandle handle, int index)
		{
			try {
				CanvasLayers m = handle.canvasLayers;
				Graphics2D g = handle.graphics;
				int width = handle.paintContext.width;
				double length = (windowMax - windowMin) / sliceCount;

				g.setColor(Color.gray);
				// Draws sliceCount + 1 grey lines, both window ends included, across the full
				// paint width.
				for (int slice = 0; slice <= sliceCount; slice++) {
					int py = (int) Math.round(m.yScale() * (windowMin + slice * length) + m.yOffset());
					g.drawLine(0, py, width, py);
				}

				g.setColor(Color.blue);
				int py = (int) Math.round(m.yScale() * position + m.yOffset());
				g.drawLine(0, py, width, py);
			} catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}
}
