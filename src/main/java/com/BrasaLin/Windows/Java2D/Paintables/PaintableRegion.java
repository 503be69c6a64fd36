/*
 * Holds a polygon as two public corner arrays and keeps a world-space Path2D built from them.
 * shape() rebuilds that path only when an array reference differs from the one it was built from;
 * contains, isDefined and isHidden all go through it. paint does not use the cached path: it maps
 * the corners to pixels into a fresh outline on each call. load and save move the corners to and
 * from a text file of "x y" lines.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A polygon region in world coordinates.
 */
public class PaintableRegion implements ModelListener
{
	/**
	 * The cached world-space polygon; replaced, never edited, by shape().
	 */
	protected Path2D.Double polygon = new Path2D.Double();

	/** the corners; the polygon follows them when the arrays are replaced */
	public double[] x;
	public double[] y;
	/** the fill; none when null */
	public Color fillColor = null;

	// the arrays the polygon was built from
	protected double[] builtX, builtY;

	public PaintableRegion()
	{
	}

	public boolean contains(double x, double y)
	{
		// Tested in world coordinates; an empty path contains no point.
		return shape().contains(x, y);
	}

	/* true once the region has a polygon */
	public boolean isDefined()
	{
		// An empty path has no current point, which is what shape() leaves for null arrays or
		// fewer than three corners.
		return shape().getCurrentPoint() != null;
	}

	/** The polygon of the corners x, y (at least three). */
	protected synchronized Path2D.Double shape()
	{
		// Compares references, not contents, so the polygon is rebuilt only after x or y is
		// assigned.
		if (x != builtX || y != builtY) {
			polygon = new Path2D.Double();

			// With arrays of different lengths only the shorter length's corners are used; fewer
			// than three leaves the path empty.
			if (x != null && y != null && Math.min(x.length, y.length) >= 3) {
				polygon.moveTo(x[0], y[0]);
				for (int i = 1; i < Math.min(x.length, y.length); i++)
					polygon.lineTo(x[i], y[i]);
				// Closing joins the last corner back to the first.
				polygon.closePath();
			}

			// The arrays are recorded even when the path stays empty, so an undefined region is
			// not rebuilt on every call.
			builtX = x;
			builtY = y;
		}

		return polygon;
	}

	/** No corners: the region is not defined. */
	public void clear()
	{
		x = null;
		y = null;
	}

	/** Reads the corners from a text file, one "x y" pair a line; no file gives no region. */
	public void load(String path)
	{
		try {
			// Clearing first means a missing file, or an exception while reading, leaves the
			// region undefined, since x and y are set only at the end.
			clear();

			if (path == null || !new File(path).isFile())
				return;

			ArrayList<double[]> corners = new ArrayList<double[]>();
			try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// Splits on runs of whitespace; lines with fewer than two tokens are skipped,
					// extra tokens are ignored, and a token that is not a number throws.
					String[] parts = line.trim().split("\\s+");
					if (parts.length >= 2)
						corners.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
				}
			}

			double[] cx = new double[corners.size()];
			double[] cy = new double[corners.size()];
			for (int i = 0; i < corners.size(); i++) {
				cx[i] = corners.get(i)[0];
				cy[i] = corners.get(i)[1];
			}

			x = cx;
			y = cy;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Writes the corners to a text file, one "x y" pair a line. */
	public void save(String path)
	{
		// PrintWriter creates or truncates the file, so with no corners the file is left empty.
		try (PrintWriter writer = new PrintWriter(path)) {
			if (x != null && y != null)
				for (int i = 0; i < Math.min(x.length, y.length); i++)
					writer.println(x[i] + " " + y[i]);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		return !isDefined();
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			if (!isDefined())
				return;

			// isDefined has already shown that both arrays are non-null.
			xRange.expandRange(x);
			yRange.expandRange(y);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0 || !isDefined())
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			Path2D.Double outline = new Path2D.Double();
			// Uses the shorter array length, as shape() does.
			int n = Math.min(x.length, y.length);

			for (int i = 0; i < n; i++) {
				// The outline keeps double precision; corners are not rounded to whole pixels.
				double px = layers.xScale() * x[i] + layers.xOffset();
				double py = layers.yScale() * y[i] + layers.yOffset();
				if (i == 0)
					outline.moveTo(px, py);
				else
					outline.lineTo(px, py);
			}
			outline.closePath();

			if (fillColor != null) {
				g.setColor(fillColor);
				// The fill is drawn before the outline so the black edge stays on top.
				g.fill(outline);
			}

			g.setColor(Color.black);
			g.setStroke(new BasicStroke(1f));
			g.draw(outline);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
