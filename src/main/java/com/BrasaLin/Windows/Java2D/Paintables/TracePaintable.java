/*
 * Draws an ensemble's traces in one of two modes, chosen by whether a value column is set. In
 * symbol mode expandBounds and paint look up the axis and value headers on each call and place one
 * symbol per trace. Without a value column both calls go to EnsemblePaintable. There the
 * overridden position() applies header spacing, so spacing, bounds and the wiggle or image drawing
 * all follow the scaled header values.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/*
 *	The traces of an ensemble placed by their headers. With a value column each trace is a symbol at
 *	x = its axis-column header (its index when there is none) and y = its value-column header plus
 *	offset. Without one the traces are drawn as seismic traces (EnsemblePaintable), side by side or,
 *	with header spacing, at a header value times a scale.
 */

public class TracePaintable extends EnsemblePaintable
{
	/**
	 * The symbol's size in pixels; values below 1 are drawn as 1.
	 */
	public int symbolSize = 5;
	public Color symbolColor = Color.black;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledSquare;
	public boolean filled = true;
	/** added to the value of each trace */
	public double offset = 0;

	/**
	 * Looked up in the ensemble's dictionary on each call, so a new ensemble needs no reset.
	 */
	protected String axisGroup, axisName;
	protected String valueGroup, valueName;

	/**
	 * Keeps the spacing header and scale, so switching back to header spacing reuses them.
	 */
	protected boolean headerSpacing = false;
	protected String spacingHeader;
	protected double spacingScale = 1.0;

	public TracePaintable()
	{
	}

	public void setEnsemble(Ensemble value)
	{
		ensemble = value;
	}

	/** The header (group, name) that gives each trace's x. */
	public void setAxisColumns(String group, String name)
	{
		axisGroup = group;
		axisName = name;
	}

	/** The header (group, name) that gives each trace's y; the traces are then drawn as symbols. */
	public void setValueColumn(String group, String name)
	{
		valueGroup = group;
		valueName = name;
	}

	/** Places the traces at the header's value times scale. */
	public void setHeaderSpacing(String header, double scale)
	{
		spacingHeader = header;
		spacingScale = scale;
		headerSpacing = true;
	}

	/** Spaces the traces evenly, or at the header set with setHeaderSpacing. */
	public void setSpacingMode(com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode mode)
	{
		// Every mode other than TraceHeader spaces the traces evenly; spacingHeader and
		// spacingScale are kept.
		headerSpacing = mode == com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode.TraceHeader;
	}

	protected boolean symbolMode()
	{
		// A value name alone selects symbol mode; if no header of that name exists nothing is
		// drawn or bounded.
		return valueName != null;
	}

	@Override
	protected double position(EnsembleTrace trace, int traceIndex) throws Exception
	{
		// The header is found by name alone; when it is missing, or spacing is off, the position
		// falls back to positionHeader or the trace number.
		int entry = headerSpacing ? headerIndex(ensemble, null, spacingHeader) : -1;
		if (entry < 0)
			return super.position(trace, traceIndex);

		// A header value of 250 with scale 0.01 puts the trace at x = 2.5.
		return spacingScale * trace.header().getDouble(entry);
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			if (!symbolMode()) {
				super.expandBounds(xRange, yRange, index);
				return;
			}

			int xEntry = headerIndex(ensemble, axisGroup, axisName);
			int yEntry = headerIndex(ensemble, valueGroup, valueName);
			// yEntry is -1 when ensemble is null, so this test also guards the loop below.
			if (ensemble == null || yEntry < 0)
				return;

			for (int t = 0; t < ensemble.traceCount(); t++) {
				// Without an axis column x is the 0-based trace index, unlike the 1-based number
				// EnsemblePaintable uses.
				double x = xEntry < 0 ? t : ensemble.trace(t).header().getDouble(xEntry);
				// offset shifts every value equally, so the whole set of symbols moves along y.
				double y = ensemble.trace(t).header().getDouble(yEntry) + offset;
				if (Double.isNaN(x) || Double.isNaN(y))
					continue;

				xRange.expandRange(x);
				yRange.expandRange(y);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (!symbolMode()) {
				super.paint(handle, index);
				return;
			}

			if (handle.type != 0 || ensemble == null)
				return;

			int xEntry = headerIndex(ensemble, axisGroup, axisName);
			int yEntry = headerIndex(ensemble, valueGroup, valueName);
			if (yEntry < 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			int size = Math.max(1, symbolSize);
			// size 5 gives half 2, so the symbol spans 2 pixels either side of its centre.
			int half = size / 2;

			g.setColor(symbolColor == null ? Color.black : symbolColor);
			g.setStroke(new BasicStroke(1f));

			for (int t = 0; t < ensemble.traceCount(); t++) {
				double x = xEntry < 0 ? t : ensemble.trace(t).header().getDouble(xEntry);
				double y = ensemble.trace(t).header().getDouble(yEntry) + offset;
				if (Double.isNaN(x) || Double.isNaN(y))
					continue;

				int px = (int) Math.round(layers.xScale() * x + layers.xOffset());
				int py = (int) Math.round(layers.yScale() * y + layers.yOffset());

				// Hands the pixel centre, size and half size to DataSeriesPaintable.drawSymbol,
				// with the colour and stroke set above.
				DataSeriesPaintable.drawSymbol(g, symbol, filled, px, py, size, half);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
