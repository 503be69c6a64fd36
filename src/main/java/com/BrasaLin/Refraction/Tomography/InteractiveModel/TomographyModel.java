/*
 * Turns the picked points of a first-arrival line into a stack of flat layers and draws them as a
 * velocity-against-depth step line. Callers add points with addPoint, which folds each offset to
 * its distance from the shot, and then call build, which fills velocities and thicknesses; reset
 * empties everything for a new line. depths, expandBounds and paint read only those two arrays.
 * Nothing shows until build has run, and points added later change nothing drawn until build runs
 * again.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The layered model of a travel-time line being drawn (offset in m, time in
 * ms), as RefractionPanel2 shows it while the line is drawn. build sorts the
 * points by offset; each segment between neighbours is a branch whose slope
 * gives a layer's velocity and whose intercept time, with the layers above,
 * the thickness of the layer above it (intercept-time method). As a plot layer
 * (depth downwards) it draws the velocity against depth as steps, the line
 * closed back to the surface when closed is set.
 */
public class TomographyModel implements ModelListener
{
	/* draw the profile closed back to the surface */
	public boolean closed = false;

	/**
	 * Each point is { |offset| in m, time in ms }, in the order added; build works on a sorted
	 * copy and never reorders this list.
	 */
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	/* per layer: its velocity (m/s); per layer above the last: its thickness (m) */
	protected double[] velocities = new double[0];
	/**
	 * Always one shorter than velocities, or empty, because the last layer is a half-space with no
	 * thickness.
	 */
	protected double[] thicknesses = new double[0];

	public TomographyModel()
	{
	}

	/* drops the points and the layers */
	public void reset()
	{
		points.clear();
		velocities = new double[0];
		thicknesses = new double[0];
	}

	/* a point of the line: offset (m, either side of the shot) and time (ms) */
	public void addPoint(double offset, double time)
	{
		points.add(new double[] { Math.abs(offset), time });
	}

	/* works out the layers of the points; fewer than two points of distinct offsets and rising times give none */
	public void build()
	{
		try
		{
			ArrayList<double[]> sorted = new ArrayList<double[]>(points);
			// List.sort is stable, so of points sharing an offset the one added first is kept
			// below. Later points at that offset are dropped, not averaged.
			sorted.sort((a, b) -> Double.compare(a[0], b[0]));
			ArrayList<double[]> distinct = new ArrayList<double[]>();
			for (double[] p : sorted)
				if (distinct.isEmpty() || p[0] > distinct.get(distinct.size() - 1)[0])
					distinct.add(p);
			ArrayList<Double> v = new ArrayList<Double>();
			ArrayList<Double> intercepts = new ArrayList<Double>();
			for (int j = 0; j + 1 < distinct.size(); j++)
			{
				double[] a = distinct.get(j), b = distinct.get(j + 1);
				// Slowness in ms/m. From (10 m, 5 ms) to (30 m, 15 ms) it is 0.5, so the layer's
				// velocity is 1000 / 0.5 = 2000 m/s and the intercept is 5 - 0.5 × 10 = 0 ms.
				double slowness = (b[1] - a[1]) / (b[0] - a[0]);
				// The first segment whose time falls or stays flat ends the branches, so all
				// points beyond it are ignored.
				if (!(slowness > 0.0))
					break;
				v.add(1000.0 / slowness);
				intercepts.add(a[1] - slowness * a[0]);
			}
			velocities = new double[v.size()];
			for (int j = 0; j < velocities.length; j++)
				velocities[j] = v.get(j);
			thicknesses = new double[Math.max(0, velocities.length - 1)];
			for (int j = 1; j < velocities.length; j++)
			{
				double slowness = 1.0 / velocities[j];
				// Half the intercept time in seconds (ms × 0.001 / 2). The intercept-time equation
				// then subtracts the vertical times of the layers already solved (k below j - 1),
				// each at this branch's slowness.
				double half = 0.0005 * intercepts.get(j);
				for (int k = 0; k < j - 1; k++)
					half -= thicknesses[k] * cosine(velocities[k], slowness);
				double c = cosine(velocities[j - 1], slowness);
				// A layer not slower than the one below (cosine 0), or a negative remainder, gives
				// thickness 0 instead of an infinite or negative one.
				thicknesses[j - 1] = c > 0.0 ? Math.max(0.0, half / c) : 0.0;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static double cosine(double velocity, double slowness)
	{
		// The vertical slowness (s/m) in a layer of that velocity for a ray of that horizontal
		// slowness; it is zero when the ray cannot travel in the layer.
		double value = 1.0 / (velocity * velocity) - slowness * slowness;
		return value > 0.0 ? Math.sqrt(value) : 0.0;
	}

	/* the depth of the top of each layer and of the bottom of the profile (the last layer as deep as all above, at least 10 m) */
	protected double[] depths()
	{
		double[] depths = new double[velocities.length + 1];
		for (int j = 0; j < thicknesses.length; j++)
			depths[j + 1] = depths[j] + thicknesses[j];
		// Example: thicknesses [4, 6] give tops 0, 4 and 10, and a bottom at 10 + max(10, 10) = 20
		// m.
		depths[velocities.length] = depths[Math.max(0, velocities.length - 1)] + Math.max(10.0, depths[Math.max(0, velocities.length - 1)]);
		return depths;
	}

	@Override
	public boolean isHidden(int index)
	{
		return velocities.length < 1;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		double[] depths = depths();
		xRange.expandRange(0.0);
		for (double v : velocities)
			xRange.expandRange(v);
		yRange.expandRange(0.0);
		yRange.expandRange(depths[depths.length - 1]);
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			if (handle.type != 0 || velocities.length < 1)
				return;
			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			double[] depths = depths();
			java.awt.Polygon line = new java.awt.Polygon();
			for (int j = 0; j < velocities.length; j++)
			{
				// Each layer is a vertical stroke at its velocity from its top to its bottom, and
				// consecutive layers join with a horizontal step.
				int x = (int) Math.round(layers.xScale() * velocities[j] + layers.xOffset());
				line.addPoint(x, (int) Math.round(layers.yScale() * depths[j] + layers.yOffset()));
				line.addPoint(x, (int) Math.round(layers.yScale() * depths[j + 1] + layers.yOffset()));
			}
			g.setColor(Color.red);
			if (closed)
			{
				// x0 is velocity 0, so the closing edge runs along the depth axis from the bottom
				// back to the surface.
				int x0 = (int) Math.round(layers.xOffset());
				line.addPoint(x0, line.ypoints[line.npoints - 1]);
				line.addPoint(x0, line.ypoints[0]);
				g.drawPolygon(line);
			}
			else
				g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
