/*
 * Turns one layer's delay column into plotted values and paints them as a polyline on the plot
 * canvas. apply must run first: it stores the display settings, reads the shot or receiver table
 * and passes each value through plotValue. paint and expandBounds then use only the stored values.
 * The import of the canvas's ElementHandle takes precedence over this package's ElementHandle, so
 * paint gets the canvas handle.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * One curve of the delay-model plots: the delays of one layer of a delay
 * model (its Delay column) at the shots (surface 0) or the receivers (any
 * other surface), in the order of their table rows, shifted by the offset
 * and scaled by scale percent; with log the values are drawn on a
 * logarithmic scale (sign kept). The station of the given index is marked.
 */
public class PlotItem implements ModelListener
{
	protected Object owner;
	public int plotNumber = 0;
	public Color color = Color.black;
	public int layer = 0;
	public int surface = 0;
	public int index = -1;
	public double offset = 0.0;
	protected boolean log = false;
	protected double scale = 100.0;
	protected double[] values = new double[0];

	public PlotItem(Object owner)
	{
		this.owner = owner;
	}

	/* takes the curve of the layer and stations from the model's tables */
	public void apply(LayerList list, int layer, int surface, int index, double offset, boolean log, double scale)
	{
		this.layer = layer;
		this.surface = surface;
		this.index = index;
		this.offset = offset;
		this.log = log;
		this.scale = scale;
		// Emptied first, so a null list, a missing column or a read failure leaves an empty curve,
		// which isHidden then hides.
		values = new double[0];
		try
		{
			if (list == null)
				return;
			Table_Abstract table = surface == 0 ? list.getSecondaryTable() : list.getPrimaryTable();
			String column = list.getColumnName(layer, ModelContext.Delay);
			if (!table.column_exists(column))
				return;
			int c = table.column_indexOfColumn(column);
			values = new double[table.row_count()];
			for (int row = 0; row < values.length; row++)
				values[row] = plotValue(table.getDouble(row, c));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected double plotValue(double value)
	{
		// E.g. value 20, offset 5, scale 50: (20 + 5) × 50 / 100 = 12.5.
		double scaled = (value + offset) * scale / 100.0;
		if (!log)
			return scaled;
		// Adding 1 keeps 0 at 0 and avoids log10(0); the sign is restored, so −99 plots as −2.
		return Math.signum(scaled) * Math.log10(1.0 + Math.abs(scaled));
	}

	/* the curve's values, by station row */
	public double[] getValues()
	{
		return values;
	}

	@Override
	public boolean isHidden(int order)
	{
		return values.length < 1;
	}

	@Override
	public void paint(ElementHandle handle, int order)
	{
		try
		{
			Graphics2D g = handle.graphics;
			g.setColor(color);
			int lastX = 0, lastY = 0;
			for (int i = 0; i < values.length; i++)
			{
				// x is the row number mapped by the canvas's scale and offset; y is the stored
				// value.
				int px = (int) Math.round(handle.canvasLayers.xScale() * i + handle.canvasLayers.xOffset());
				int py = (int) Math.round(handle.canvasLayers.yScale() * values[i] + handle.canvasLayers.yOffset());
				if (i > 0)
					g.drawLine(lastX, lastY, px, py);
				if (i == index)
					g.fillOval(px - 4, py - 4, 8, 8);
				lastX = px;
				lastY = py;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int order)
	{
		for (int i = 0; i < values.length; i++)
		{
			// Bounds run over rows 0 to length − 1 and all values, so an empty curve leaves them
			// unchanged.
			xRange.expandRange(i);
			yRange.expandRange(values[i]);
		}
	}
}
