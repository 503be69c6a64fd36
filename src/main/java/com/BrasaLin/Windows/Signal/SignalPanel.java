/*
 * Lays the traces out in a grid whose column count comes from the current component width.
 * getPreferredSize and paintComponent share columns(), so both use the same layout. paintComponent
 * finds one common peak amplitude over all traces before drawing any cell. setEnsemble triggers
 * both a layout and a repaint.
 */
package com.BrasaLin.Windows.Signal;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/*
 *	Shows the traces of an ensemble as small signal cells of width x height pixels, left to right
 *	and row by row: each cell the trace's samples as a line about its middle, all traces on one
 *	amplitude scale. With selected, the cells of the selected traces are drawn in red.
 */

public class SignalPanel extends JComponent
{
	/** Cell size in pixels */
	public float width = 64;
	/**
	 * Half of this height is the largest deflection from a cell's middle line.
	 */
	public float height = 8;
	/** Marks the selected traces */
	public boolean selected = false;

	protected Ensemble ensemble;

	public SignalPanel()
	{
		setBackground(Color.white);
		setOpaque(true);
	}

	public void setEnsemble(Ensemble value)
	{
		ensemble = value;
		revalidate();
		repaint();
	}

	protected int columns()
	{
		int cellWidth = Math.max(1, Math.round(width));
		// Before layout gives the component a width, 400 pixels is assumed; with 64-pixel cells
		// that makes 6 columns.
		return Math.max(1, (getWidth() > 0 ? getWidth() : 400) / cellWidth);
	}

	@Override
	public Dimension getPreferredSize()
	{
		int count = ensemble == null ? 0 : ensemble.traceCount();
		// The row count rounds up: 13 traces in 6 columns need 3 rows.
		int rows = (count + columns() - 1) / columns();
		// The width covers at most one row of cells and at least one cell, even with no traces.
		return new Dimension(Math.round(width) * Math.min(Math.max(1, count), columns()), Math.max(1, Math.round(height) * rows));
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		// The graphics are copied so that the colour changes and the dispose in finally leave the
		// caller's graphics untouched.
		Graphics2D g = (Graphics2D) graphics.create();

		try {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());

			if (ensemble == null)
				return;

			// With all traces silent the peak stays 0, and every cell draws as a flat line through
			// its middle.
			float max = 0;
			for (int i = 0; i < ensemble.traceCount(); i++)
				max = Math.max(max, ensemble.trace(i).data().absoluteMax());

			int cellWidth = Math.max(1, Math.round(width));
			int cellHeight = Math.max(1, Math.round(height));
			int columns = columns();

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int left = (i % columns) * cellWidth;
				int middle = (i / columns) * cellHeight + cellHeight / 2;
				int n = trace.data().length();
				if (n == 0)
					continue;

				float[] values = new float[n];
				trace.data().copyToArray(values);

				int[] xs = new int[n];
				int[] ys = new int[n];
				for (int j = 0; j < n; j++) {
					// Samples are spread over cellWidth-1 pixels with integer division. Example: 5
					// samples in a 64-pixel cell land at x offsets 0, 15, 31, 47 and 63.
					xs[j] = left + (n > 1 ? j * (cellWidth - 1) / (n - 1) : 0);
					// Positive amplitudes go up. The peak amplitude reaches cellHeight/2 pixels,
					// for example 4 pixels in an 8-pixel cell.
					ys[j] = middle - (max > 0 ? Math.round(values[j] / max * (cellHeight / 2)) : 0);
				}

				// Red needs both the panel's selected flag and the trace's own flag.
				g.setColor(selected && trace.paintInfo.selected ? Color.red : Color.black);
				g.drawPolyline(xs, ys, n);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}
	}
}
