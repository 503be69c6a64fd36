/*
 * A panel that paints itself onto its MapView canvas as a single paintable. It rebuilds its point
 * list from the model's current selection on every bounds query and every paint. Nothing is
 * cached, so a change of selection shows on the next refresh, which the hierarchy listener
 * triggers whenever the panel becomes visible.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionDataset;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.HierarchyEvent;

import javax.swing.JPanel;

/**
 * A profile of the refraction model of the place selected in the explorer
 * (RefractionPanel2): in Velocity mode the layers' velocities against depth,
 * in Time mode the first-arrival time against offset up to the model's reach.
 * It is drawn anew each time it is shown.
 */
public class ProfilePanel extends JPanel implements ModelListener
{
	public enum Mode { Velocity, Time }

	protected RefractionDataset model;
	protected Mode mode;
	protected MapView view = new MapView(false);

	public ProfilePanel(RefractionDataset model, Mode mode)
	{
		super(new BorderLayout());
		this.model = model;
		this.mode = mode;
		try
		{
			add(view, BorderLayout.CENTER);
			view.setXAxisLabel(mode == Mode.Velocity ? "Velocity (m/s)" : "Offset (m)");
			view.setYAxisLabel(mode == Mode.Velocity ? "Depth (m)" : "Time (ms)");
			view.getCanvas().addPaintable(this, 0);
			view.getCanvas().getLayers().setRenderMode(mode == Mode.Velocity ? CanvasLayers.RenderMode.Inverted : CanvasLayers.RenderMode.Normal);
			addHierarchyListener(e -> {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
					view.getCanvas().refresh();
			});
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the model of the selected place; null when there is none */
	protected RefractionDataset.Result result()
	{
		// Null when no place is selected, or when the selected place has no result.
		return model.selection == null ? null : model.selection.result;
	}

	/* the profile's points: (velocity, depth) steps, or (offset, time) samples */
	protected double[][] points()
	{
		RefractionDataset.Result result = result();
		if (result == null)
			return new double[0][];
		if (mode == Mode.Time)
		{
			// 101 samples from zero to maxOffset in equal steps; for example, a maxOffset of 2000
			// gives one sample every 20 m.
			double[][] points = new double[101][];
			for (int i = 0; i <= 100; i++)
			{
				double offset = model.maxOffset * i / 100.0;
				points[i] = new double[] { offset, result.timeAt(offset) };
			}
			return points;
		}
		int layers = result.velocities.length;
		// Two points per layer, its top and its bottom at the same velocity, so the joined lines
		// form a staircase.
		double[][] points = new double[2 * layers][];
		double depth = 0.0;
		for (int j = 0; j < layers; j++)
		{
			points[2 * j] = new double[] { result.velocities[j], depth };
			// Layers without a thickness, such as the last, get max(10, depth so far). For
			// example, thicknesses {5, 15} with three velocities give depths 0, 5, 20 and 40, and
			// a single velocity alone spans 0 to 10.
			depth += j < result.thicknesses.length ? result.thicknesses[j] : Math.max(10.0, depth);
			points[2 * j + 1] = new double[] { result.velocities[j], depth };
		}
		return points;
	}

	@Override
	public boolean isHidden(int index)
	{
		// Hidden whenever no result is selected, whatever the index.
		return result() == null;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		for (double[] p : points())
		{
			xRange.expandRange(p[0]);
			yRange.expandRange(p[1]);
		}
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			if (handle.type != 0)
				return;
			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			double[][] points = points();
			g.setColor(Color.blue);
			// Each consecutive pair of points becomes a line, mapped to pixels as scale times
			// value plus offset, then rounded; fewer than two points draw nothing.
			for (int i = 1; i < points.length; i++)
				g.drawLine((int) Math.round(layers.xScale() * points[i - 1][0] + layers.xOffset()), (int) Math.round(layers.yScale() * points[i - 1][1] + layers.yOffset()),
						(int) Math.round(layers.xScale() * points[i][0] + layers.xOffset()), (int) Math.round(layers.yScale() * points[i][1] + layers.yOffset()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
