/*
 * Collects (inline, crossline, x, y) samples into growable parallel arrays, fits an affine map
 * from grid indices to map coordinates by least squares, and inverts that map for position
 * lookups. finish or read must run before the lookups and the painting give meaningful values.
 * Until then defined is false, the outline is hidden and every grid field is 0. As a ModelListener
 * it reports the four fitted corners for the map bounds and draws them as a polygon in canvas
 * coordinates.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The bin grid of a post-stack volume: the map position of each inline and
 * crossline. The trace positions are collected with addPoint while the volume
 * is imported; finish fits the regular grid to them (the position of inline 0,
 * crossline 0 and the step along each), which is saved to and read from a
 * file. It turns a map position back into the nearest inline and crossline,
 * and paints the outline of the grid on a map.
 */
public class SeismicGeometry implements ModelListener
{
	/* the collected trace positions */
	protected int[] inlines = new int[0];
	protected int[] crosslines = new int[0];
	protected double[] xs = new double[0];
	protected double[] ys = new double[0];
	/**
	 * The number of filled slots; the arrays may be longer, and only the first pointCount entries
	 * are used.
	 */
	protected int pointCount = 0;

	/* the fitted grid: x = originX + inline * inlineStepX + crossline * crosslineStepX, y alike */
	public double originX, originY;
	public double inlineStepX, inlineStepY;
	public double crosslineStepX, crosslineStepY;
	public int minInline, maxInline, minCrossline, maxCrossline;

	/* true once the grid is fitted or read */
	protected boolean defined = false;

	public SeismicGeometry()
	{
	}

	/* makes room for the positions of that many traces */
	public void setTraceCount(long count)
	{
		// A negative count gives empty arrays; points collected earlier are discarded.
		int size = (int) Math.max(count, 0);
		inlines = new int[size];
		crosslines = new int[size];
		xs = new double[size];
		ys = new double[size];
		pointCount = 0;
	}

	public void addPoint(int inline, int crossline, double x, double y)
	{
		// Capacity doubles, with a floor of 16, so copies are avoided only when setTraceCount
		// matched the real count; after setTraceCount(0) the arrays grow to 16, then 32, then 64.
		if (pointCount == inlines.length)
		{
			int size = Math.max(16, 2 * pointCount);
			inlines = java.util.Arrays.copyOf(inlines, size);
			crosslines = java.util.Arrays.copyOf(crosslines, size);
			xs = java.util.Arrays.copyOf(xs, size);
			ys = java.util.Arrays.copyOf(ys, size);
		}
		inlines[pointCount] = inline;
		crosslines[pointCount] = crossline;
		xs[pointCount] = x;
		ys[pointCount] = y;
		pointCount++;
	}

	/**
	 * Fits the grid to the collected positions by least squares. An index that
	 * does not vary (a single inline or crossline) gets no step.
	 */
	public void finish()
	{
		try
		{
			// With no points nothing changes, not even the ranges.
			if (pointCount < 1)
				return;
			// These ranges also bound the clamping in the lookups and set the outline corners.
			minInline = maxInline = inlines[0];
			minCrossline = maxCrossline = crosslines[0];
			for (int i = 1; i < pointCount; i++)
			{
				minInline = Math.min(minInline, inlines[i]);
				maxInline = Math.max(maxInline, inlines[i]);
				minCrossline = Math.min(minCrossline, crosslines[i]);
				maxCrossline = Math.max(maxCrossline, crosslines[i]);
			}
			boolean inlineVaries = maxInline > minInline;
			boolean crosslineVaries = maxCrossline > minCrossline;

			// normal equations in the index offsets from the first inline and crossline
			int n = 1 + (inlineVaries ? 1 : 0) + (crosslineVaries ? 1 : 0);
			// One matrix serves both coordinates, with n from 1 to 3 unknowns: the constant plus a
			// step for each index that varies. A line with a single crossline gives n = 2.
			double[][] a = new double[n][n];
			double[] bx = new double[n];
			double[] by = new double[n];
			double[] row = new double[n];
			for (int i = 0; i < pointCount; i++)
			{
				int k = 0;
				// Offsets from the minimum keep the sums small; the constant then fits the
				// position at (minInline, minCrossline) and is moved back to index 0 below.
				row[k++] = 1.0;
				if (inlineVaries)
					row[k++] = inlines[i] - minInline;
				if (crosslineVaries)
					row[k++] = crosslines[i] - minCrossline;
				for (int r = 0; r < n; r++)
				{
					for (int c = 0; c < n; c++)
						a[r][c] += row[r] * row[c];
					bx[r] += row[r] * xs[i];
					by[r] += row[r] * ys[i];
				}
			}
			// copy is needed because solve pivots and eliminates in place, and the same matrix is
			// used for x and for y.
			double[] fx = solve(copy(a), bx);
			double[] fy = solve(copy(a), by);

			// k starts after the constant term and follows the same order in which each row was
			// built.
			int k = 1;
			inlineStepX = inlineStepY = crosslineStepX = crosslineStepY = 0.0;
			if (inlineVaries)
			{
				inlineStepX = fx[k];
				inlineStepY = fy[k];
				k++;
			}
			if (crosslineVaries)
			{
				crosslineStepX = fx[k];
				crosslineStepY = fy[k];
			}
			// Example: a fitted constant of 1000 at minInline 10 with inlineStepX 25 and no
			// crossline step gives originX = 1000 - 10 * 25 = 750, so getX(10, c) is 1000 again.
			originX = fx[0] - minInline * inlineStepX - minCrossline * crosslineStepX;
			originY = fy[0] - minInline * inlineStepY - minCrossline * crosslineStepY;
			// Reached only when both solves succeed; if the fit throws, defined is unchanged and
			// the ranges are new while the steps and origin keep their old values.
			defined = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static double[][] copy(double[][] a)
	{
		double[][] b = new double[a.length][];
		for (int i = 0; i < a.length; i++)
			b[i] = a[i].clone();
		return b;
	}

	/* Gaussian elimination with partial pivoting */
	protected static double[] solve(double[][] a, double[] b) throws Exception
	{
		int n = b.length;
		// x starts as a copy of b, so the caller's right-hand side is kept while a is changed in
		// place.
		double[] x = b.clone();
		for (int col = 0; col < n; col++)
		{
			int pivot = col;
			for (int r = col + 1; r < n; r++)
			{
				if (Math.abs(a[r][col]) > Math.abs(a[pivot][col]))
					pivot = r;
			}
			// A near-zero pivot stops the fit, for example when both indices vary but every
			// crossline is the inline plus a constant, so their columns are dependent.
			if (Math.abs(a[pivot][col]) < 1e-12)
				throw new Exception("The trace positions do not make a grid");
			double[] t = a[col];
			a[col] = a[pivot];
			a[pivot] = t;
			double v = x[col];
			x[col] = x[pivot];
			x[pivot] = v;
			for (int r = col + 1; r < n; r++)
			{
				double f = a[r][col] / a[col][col];
				for (int c = col; c < n; c++)
					a[r][c] -= f * a[col][c];
				x[r] -= f * x[col];
			}
		}
		// Back substitution over the upper triangle left by the elimination.
		for (int r = n - 1; r >= 0; r--)
		{
			for (int c = r + 1; c < n; c++)
				x[r] -= a[r][c] * x[c];
			x[r] /= a[r][r];
		}
		return x;
	}

	protected double getX(double inline, double crossline)
	{
		return originX + inline * inlineStepX + crossline * crosslineStepX;
	}

	protected double getY(double inline, double crossline)
	{
		return originY + inline * inlineStepY + crossline * crosslineStepY;
	}

	/* the grid indices (inline, crossline) of a map position, not rounded */
	protected double[] indicesOf(double x, double y)
	{
		double dx = x - originX;
		double dy = y - originY;
		// det is the determinant of the 2x2 step matrix; when it is not near zero, the offset is
		// inverted exactly by Cramer's rule.
		double det = inlineStepX * crosslineStepY - inlineStepY * crosslineStepX;
		if (Math.abs(det) > 1e-12)
			return new double[] { (dx * crosslineStepY - dy * crosslineStepX) / det, (inlineStepX * dy - inlineStepY * dx) / det };
		// a single line: project on the step that there is
		double il = minInline, xl = minCrossline;
		double inlineLength = inlineStepX * inlineStepX + inlineStepY * inlineStepY;
		double crosslineLength = crosslineStepX * crosslineStepX + crosslineStepY * crosslineStepY;
		if (inlineLength > 0)
			il = (dx * inlineStepX + dy * inlineStepY) / inlineLength;
		if (crosslineLength > 0)
			xl = (dx * crosslineStepX + dy * crosslineStepY) / crosslineLength;
		return new double[] { il, xl };
	}

	/* the inline nearest to the map position, within the grid */
	public int getLineNumber(double x, double y)
	{
		// Rounds to the nearest index, then clamps, so positions outside the grid snap to the
		// nearest edge line.
		int inline = (int) Math.round(indicesOf(x, y)[0]);
		return Math.max(minInline, Math.min(maxInline, inline));
	}

	/* the crossline nearest to the map position, within the grid */
	public int getFieldNumber(double x, double y)
	{
		int crossline = (int) Math.round(indicesOf(x, y)[1]);
		return Math.max(minCrossline, Math.min(maxCrossline, crossline));
	}

	public void save(String path) throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put("originX", originX);
		tree.double_put("originY", originY);
		tree.double_put("inlineStepX", inlineStepX);
		tree.double_put("inlineStepY", inlineStepY);
		tree.double_put("crosslineStepX", crosslineStepX);
		tree.double_put("crosslineStepY", crosslineStepY);
		tree.int_put("minInline", minInline);
		tree.int_put("maxInline", maxInline);
		tree.int_put("minCrossline", minCrossline);
		tree.int_put("maxCrossline", maxCrossline);
		tree.save(path);
	}

	/**
	 * Any failure in tree.read or in a get propagates before defined is set; the collected points
	 * are left untouched.
	 */
	public void read(String path) throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.read(path);
		originX = tree.double_get("originX");
		originY = tree.double_get("originY");
		inlineStepX = tree.double_get("inlineStepX");
		inlineStepY = tree.double_get("inlineStepY");
		crosslineStepX = tree.double_get("crosslineStepX");
		crosslineStepY = tree.double_get("crosslineStepY");
		minInline = tree.int_get("minInline");
		maxInline = tree.int_get("maxInline");
		minCrossline = tree.int_get("minCrossline");
		maxCrossline = tree.int_get("maxCrossline");
		defined = true;
	}

	// ---- ModelListener: the outline of the grid ----

	@Override
	public boolean isHidden(int index)
	{
		// The same answer for every index: hidden until the grid is fitted or read.
		return !defined;
	}

	/* the corners of the grid: (min,min), (max,min), (max,max), (min,max) in inline, crossline */
	protected double[][] corners()
	{
		// Going round in this order makes the four points a closed, non-crossing outline when
		// drawn as a polygon.
		int[] il = { minInline, maxInline, maxInline, minInline };
		int[] xl = { minCrossline, minCrossline, maxCrossline, maxCrossline };
		double[][] c = new double[4][];
		for (int i = 0; i < 4; i++)
			c[i] = new double[] { getX(il[i], xl[i]), getY(il[i], xl[i]) };
		return c;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		// Before the grid is defined, all four corners sit at (0, 0), so the bounds still grow to
		// include the origin.
		for (double[] c : corners())
		{
			xRange.expandRange(c[0]);
			yRange.expandRange(c[1]);
		}
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			// Only a handle of type 0 draws anything.
			if (handle.type != 0)
				return;
			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			g.setColor(Color.darkGray);
			g.setStroke(new BasicStroke(1f));
			double[][] c = corners();
			int[] px = new int[4];
			int[] py = new int[4];
			for (int i = 0; i < 4; i++)
			{
				// Map coordinates become pixels through the layers' linear scale and offset,
				// rounded to the nearest pixel.
				px[i] = (int) Math.round(layers.xScale() * c[i][0] + layers.xOffset());
				py[i] = (int) Math.round(layers.yScale() * c[i][1] + layers.yOffset());
			}
			g.drawPolygon(px, py, 4);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
