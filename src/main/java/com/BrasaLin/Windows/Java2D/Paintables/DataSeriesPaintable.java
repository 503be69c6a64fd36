/*
 * Draws one table's rows as points on a canvas. expandBounds feeds the x and y columns into the
 * plot bounds, and adjustRange can add the value column to the canvas's shared colour range. paint
 * maps each row through the canvas scale and offset to draw lines, symbols, labels, a legend and a
 * colour bar. paint and onAttach keep that mapping in lastLayers, so findIndex can later hit-test
 * a pixel against it. Rows with NaN in x or y are skipped everywhere and break the connecting
 * line, and unnamed x and y fall back to columns 0 and 1.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/*
 *	A series of points from a table: x and y columns (the table's first two columns when none are
 *	named), drawn as symbols and/or a line, optionally coloured by a value column.
 */

public class DataSeriesPaintable implements ModelListener
{
	public boolean visible;
	public Java2D_PointSymbol symbol;
	/**
	 * Size is in pixels; values below 1 are drawn as 1.
	 */
	public int symbolSize;
	public boolean showSymbols;
	/** filled symbols are drawn filled; false draws their outline */
	public boolean filled;
	public boolean drawLines;
	/** writes each point's value (or row number) beside it */
	public boolean showLabels;
	/** writes the title and label in the top left corner */
	public boolean legendVisible;
	public Color color;
	/** colours each point by its value, blue (low) to red (high) */
	public boolean valueColored;
	/** the colour scale spans the values of every layer of the canvas, not only this one's */
	public boolean rangeEnabled;
	/** draws the colour scale with its limits at the right edge */
	public boolean showRange;
	/** opacity, 0 to 1 */
	public double setting;

	protected Table_Abstract table;
	protected String xColumn;
	protected String yColumn;
	/**
	 * Used for colouring and labels only when named; unlike x and y it has no fallback column.
	 */
	protected String valueColumn;
	protected String title = "";
	protected String label = "";

	// mapping of the last paint, for findIndex
	protected CanvasLayers lastLayers;

	public DataSeriesPaintable()
	{
		// The defaults live in initialize, so a caller can restore the same look later.
		initialize();
	}

	/** Back to the default look: visible square symbols, no line, no value colours. */
	public void initialize()
	{
		visible = true;
		symbol = Java2D_PointSymbol.FilledSquare;
		symbolSize = 5;
		showSymbols = true;
		filled = true;
		drawLines = false;
		showLabels = false;
		legendVisible = false;
		color = Color.black;
		valueColored = false;
		rangeEnabled = false;
		showRange = false;
		setting = 1.0;
	}

	public void setTable(Table_Abstract value) { table = value; }
	public void setXColumn(String name) { xColumn = name; }
	public void setYColumn(String name) { yColumn = name; }
	public void setValueColumn(String name) { valueColumn = name; }
	public void setTitle(String text) { title = text == null ? "" : text; }
	public void setLabel(String text) { label = text == null ? "" : text; }

	/**
	 * Returns -1 when there is no table, or when no name is given and the fallback column does not
	 * exist. For example, a one-column table with yColumn unset gives -1, and nothing is drawn.
	 */
	protected int columnIndex(String name, int fallback) throws Exception
	{
		if (table == null)
			return -1;

		if (name == null)
			return fallback < table.column_count() ? fallback : -1;

		return table.column_indexOfColumn(name);
	}

	/** The row whose point lies nearest to the pixel (px, py) in the last paint; -1 when none. */
	public int findIndex(int px, int py)
	{
		try {
			// Without a previous paint or attach there is no mapping to compare against.
			if (table == null || lastLayers == null)
				return -1;

			int xc = columnIndex(xColumn, 0);
			int yc = columnIndex(yColumn, 1);
			if (xc < 0 || yc < 0)
				return -1;

			int best = -1;
			double bestDistance = Double.MAX_VALUE;

			// This scans every row, comparing squared pixel distances. The first row wins a tie,
			// since only a strictly smaller distance replaces it. There is no distance limit, so
			// any pixel returns a row whenever one is valid.
			for (int row = 0; row < table.row_count(); row++) {
				double x = table.getDouble(row, xc);
				double y = table.getDouble(row, yc);
				if (Double.isNaN(x) || Double.isNaN(y))
					continue;

				double dx = lastLayers.xScale() * x + lastLayers.xOffset() - px;
				double dy = lastLayers.yScale() * y + lastLayers.yOffset() - py;
				double d = dx * dx + dy * dy;

				if (d < bestDistance) {
					bestDistance = d;
					best = row;
				}
			}

			return best;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	/** The range of the value column */
	protected Range_Double ownValueRange() throws Exception
	{
		Range_Double range = new Range_Double();
		// The -1 fallback means no column is used unless one is named.
		int vc = valueColumn == null ? -1 : columnIndex(valueColumn, -1);

		// A missing table also ends here, since columnIndex returns -1 when there is none.
		if (vc < 0)
			return range;

		for (int row = 0; row < table.row_count(); row++) {
			double v = table.getDouble(row, vc);
			if (!Double.isNaN(v))
				range.expandRange(v);
		}

		return range;
	}

	// ---- ModelListener ----

	@Override
	public void adjustRange(Range_Double range, int index)
	{
		try {
			// Only a value-coloured layer that shares the range adds to it, so the shared range
			// spans just those layers.
			if (valueColored && rangeEnabled && table != null)
				range.expandRange(ownValueRange());
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public boolean isHidden(int index)
	{
		return !visible;
	}

	@Override
	public void onAttach(ElementHandle handle)
	{
		// Taking the mapping at attach lets findIndex work before the first paint.
		lastLayers = handle.canvasLayers;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			// With no table, columnIndex gives -1 and nothing is added.
			int xc = columnIndex(xColumn, 0);
			int yc = columnIndex(yColumn, 1);
			if (xc < 0 || yc < 0)
				return;

			for (int row = 0; row < table.row_count(); row++) {
				double x = table.getDouble(row, xc);
				double y = table.getDouble(row, yc);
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
			// Only handles of type 0 draw this layer.
			if (handle.type != 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			// Stored so that findIndex hit-tests against the mapping last drawn.
			lastLayers = layers;

			int xc = columnIndex(xColumn, 0);
			int yc = columnIndex(yColumn, 1);
			if (xc < 0 || yc < 0)
				return;

			// vc stays -1 unless value colouring is on and a column is named. That also switches
			// labels to row numbers.
			int vc = valueColored && valueColumn != null ? columnIndex(valueColumn, -1) : -1;
			// With rangeEnabled the scale comes from the shared range in the paint context;
			// otherwise only this table's values set it.
			Range_Double range = rangeEnabled && handle.paintContext != null ? handle.paintContext.valueRange : ownValueRange();
			// Colouring also needs a valid range; if the column has no numeric values, the points
			// keep the base colour.
			boolean colored = vc >= 0 && range.rangeValid();
			double vMin = colored ? range.rangeMin() : 0;
			double vMax = colored ? range.rangeMax() : 1;

			// setting is clamped to 0..1 and scaled to 0..255, so 0.5 gives alpha round(127.5) =
			// 128.
			int alpha = (int) Math.round(255 * Math.max(0, Math.min(1, setting)));
			Color base = color == null ? Color.black : color;
			base = new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);

			int rows = table.row_count();
			int size = Math.max(1, symbolSize);
			// half is rounded down, so size 6 gives a square covering px-3 to px+2, one pixel off
			// centre.
			int half = size / 2;
			int lastX = 0, lastY = 0;
			boolean hasLast = false;

			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));

			for (int row = 0; row < rows; row++) {
				double x = table.getDouble(row, xc);
				double y = table.getDouble(row, yc);

				// A NaN row breaks the line, so the next valid point starts fresh instead of
				// joining across the gap.
				if (Double.isNaN(x) || Double.isNaN(y)) {
					hasLast = false;
					continue;
				}

				int px = (int) Math.round(layers.xScale() * x + layers.xOffset());
				int py = (int) Math.round(layers.yScale() * y + layers.yOffset());

				Color pointColor = base;
				if (colored)
					pointColor = scaleColor(table.getDouble(row, vc), vMin, vMax, alpha);

				// Segments use the base colour even for value-coloured points. They are drawn
				// before the symbol, so the symbol sits on top.
				if (drawLines && hasLast) {
					g.setColor(base);
					g.setStroke(new BasicStroke(1f));
					g.drawLine(lastX, lastY, px, py);
				}

				if (showSymbols) {
					g.setColor(pointColor);
					drawSymbol(g, symbol, filled, px, py, size, half);
				}

				if (showLabels) {
					g.setColor(base);
					// A label shows the value column's text when one is in use, otherwise the row
					// index.
					String text = vc >= 0 ? table.getString(row, vc) : Integer.toString(row);
					g.drawString(text, px + half + 2, py - half - 1);
				}

				lastX = px;
				lastY = py;
				hasLast = true;
			}

			// The legend sits at fixed pixels in the top left, and only when there is text; trim
			// drops the space when either part is empty.
			if (legendVisible && (title.length() > 0 || label.length() > 0)) {
				g.setColor(base);
				drawSymbol(g, symbol, filled, 8, 10, size, half);
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
				g.drawString((title + " " + label).trim(), 16, 14);
			}

			// The bar is sized from the canvas pixel size in the paint context.
			if (showRange && colored)
				drawColorBar(g, handle.paintContext.width, handle.paintContext.height, vMin, vMax, alpha);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Draws the symbol (a filled square when null) around the pixel; TracePaintable draws its symbols with it too. */
	protected static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, boolean filled, int px, int py, int size, int half)
	{
		g.setStroke(new BasicStroke(1f));
		// A null symbol is drawn as a square.
		Java2D_PointSymbol s = symbol == null ? Java2D_PointSymbol.FilledSquare : symbol;

		// HollowSquare is always an outline and Plus and X are lines, so filled affects only the
		// square and the oval.
		switch (s) {
		case FilledSquare:
			if (filled) g.fillRect(px - half, py - half, size, size);
			else g.drawRect(px - half, py - half, size, size);
			break;
		case FilledOval:
			if (filled) g.fillOval(px - half, py - half, size, size);
			else g.drawOval(px - half, py - half, size, size);
			break;
		case HollowSquare:
			g.drawRect(px - half, py - half, size, size);
			break;
		case Plus:
			g.drawLine(px - half, py, px + half, py);
			g.drawLine(px, py - half, px, py + half);
			break;
		case X:
			g.drawLine(px - half, py - half, px + half, py + half);
			g.drawLine(px - half, py + half, px + half, py - half);
			break;
		}
	}

	/** Blue at the low end, through cyan, green and yellow, to red at the high end. */
	protected static Color scaleColor(double value, double min, double max, int alpha)
	{
		// A flat range (max equal to min) gives the middle colour, and values outside the range
		// are clamped to the end colours.
		double f = max > min ? (value - min) / (max - min) : 0.5;
		f = Math.max(0, Math.min(1, f));

		// The hue goes from 0.6667 at f = 0 to 0 at f = 1; the midpoint f = 0.5 gives hue 0.333.
		Color c = Color.getHSBColor((float) (0.6667 * (1 - f)), 1f, 1f);
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}

	protected void drawColorBar(Graphics2D g, int width, int height, double min, double max, int alpha)
	{
		int barWidth = 12;
		// The bar runs from 20 pixels below the top to 20 above the bottom, at least 10 pixels
		// tall. It sits 40 pixels in from the right edge to leave room for the limit labels.
		int top = 20, bottom = Math.max(top + 10, height - 20);
		int left = width - barWidth - 40;

		for (int py = top; py <= bottom; py++) {
			// The top row gets max and the bottom row min, linear in between; with top 20 and
			// bottom 220, row 120 gets the middle value.
			double v = max - (max - min) * (py - top) / (double) (bottom - top);
			g.setColor(scaleColor(v, min, max, alpha));
			g.drawLine(left, py, left + barWidth, py);
		}

		g.setColor(Color.black);
		g.drawRect(left, top, barWidth, bottom - top);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
		g.drawString(String.format("%.4g", max), left + barWidth + 2, top + 8);
		g.drawString(String.format("%.4g", min), left + barWidth + 2, bottom);
	}
}
