/*
 * Keeps the places picked on the survey map and a travel-time curve, fits a flat-layer model to
 * the curve for the selected place, and paints a branch view and a map view for a canvas that
 * calls it as a ModelListener. Points come in through setPoints and a place through select or
 * selectAt, and recompute joins them. The map paint records its pixel mapping in lastMap, which
 * placeAt needs before any pixel pick can find a place. addLayer, removeLayer and initialize keep
 * the map layers in step with the LAYERS list of the settings.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The refraction model that RefractionPanel2 explores: flat-layer models worked
 * out at places of the survey from travel-time curves.
 *
 * The curve is a line of points (offset in m, time in ms) drawn over the traces
 * (setPoints). A place on the map is picked with select; recompute fits the
 * curve to the selected place: each segment between two neighbouring points (by
 * offset) is a branch, whose slope gives the velocity of a layer and whose
 * intercept time, with the layers above, the thickness of the layer above it
 * (the intercept-time method: a branch's intercept is twice the sum, over the
 * layers above, of thickness * sqrt(1 / v_layer^2 - 1 / v_branch^2)). The first
 * arrival at an offset x is the earliest of the branches, intercept + x / velocity.
 *
 * As a paintable it draws two ways, by the order number it is added with: for
 * LayerType.Branch the branches of the selected place against offset (up to
 * maxOffset, on both sides of the shot; extended draws each branch over the whole
 * range instead of between its points), and for LayerType.Map the map layers
 * added with addLayer and the places (the selected one in red, those with a
 * model filled).
 *
 * The names of the map layers, project database tables, are kept in the
 * settings (the project's parameters) under LAYERS.
 */
public class RefractionDataset implements ModelListener
{
	/**
	 * The ordinal of each value is the index the canvas passes to expandBounds and paint, so
	 * Branch is 0 and Map is 1; reordering them swaps the two views.
	 */
	public enum LayerType { Branch, Map }

	/* the settings key of the map layers' names */
	public static final String LAYERS = "RefractionDatasetLayers";

	/* the layered model of a place: per branch (layer), its velocity (m/s) and intercept time (ms); per layer above the last, its thickness (m) */
	public static class Result
	{
		public double[] velocities;
		public double[] intercepts;
		public double[] thicknesses;
		/* the offsets of the points the branches run between */
		public double[] offsets;

		/* the first-arrival time (ms) at that offset: the earliest branch */
		public double timeAt(double offset)
		{
			// Both sides of the shot give the same time, because the branches are fitted against
			// absolute offset.
			double x = Math.abs(offset);
			double time = Double.MAX_VALUE;
			// The factor 1000 turns the s of x / velocity into ms; for example, branches (300 m/s,
			// 0 ms) and (1500 m/s, 20 ms) at x = 30 give 100 ms and 40 ms, so the result is 40 ms.
			for (int i = 0; i < velocities.length; i++)
				time = Math.min(time, intercepts[i] + 1000.0 * x / velocities[i]);
			return time;
		}
	}

	/* a place on the map and the model worked out there (null until recompute) */
	public static class Selection
	{
		public double x, y;
		/* the gather cell it was picked from in the interactive mode, -1 otherwise */
		public int shotIndex = -1, receiverIndex = -1;
		public Result result;
	}

	/* the reach of the branch view (m) and whether its branches run over the whole of it */
	public double maxOffset = 40.0;
	public boolean extended = false;

	/* the curve's points, set by setPoints */
	public boolean hasPoints = false;
	public double[] positions = new double[0];
	public double[] values = new double[0];

	/* the selected place; null when none is */
	public Selection selection = null;

	/**
	 * Holds every place ever added in the order added; only reload removes places, and because
	 * placeAt keeps later matches, order decides ties there.
	 */
	protected ArrayList<Selection> selections = new ArrayList<Selection>();
	protected LinkedHashMap<String, DataSeriesPaintable> layers = new LinkedHashMap<String, DataSeriesPaintable>();
	/**
	 * initialize replaces this tree, and storeLayers writes into whichever tree is current, so
	 * names stored before initialize go to this fresh tree.
	 */
	protected ParameterTree settings = new ParameterTree();

	/* the map mapping of the last paint, for picking places by pixel */
	protected CanvasLayers lastMap = null;
	/* a place is picked when its symbol lies within this many pixels */
	protected static final int PICK_DISTANCE = 8;

	public RefractionDataset()
	{
	}

	/* takes the settings and loads the map layers they name */
	public void initialize(ParameterTree settings)
	{
		try
		{
			this.settings = settings;
			// Without a LAYERS list no layer is loaded; an exception while loading a layer stops
			// the loop, and the layers loaded before it are kept.
			if (settings.stringList_exists(LAYERS))
			{
				for (String name : settings.stringList_get(LAYERS))
					layers.put(name, DatabaseNameChecker.loadLayer(name));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* starts afresh: no places, no points, the map layers of the settings */
	public void reload(ParameterTree settings)
	{
		try
		{
			// Clearing the layers before initialize means only the layers named by the new
			// settings are loaded.
			selections.clear();
			selection = null;
			hasPoints = false;
			positions = new double[0];
			values = new double[0];
			layers.clear();
			initialize(settings);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void storeLayers()
	{
		// The names are written in the LinkedHashMap's insertion order, so a reload gives back the
		// same layer order; putting an existing name again keeps its first place.
		settings.stringList_put(LAYERS, new ArrayList<String>(layers.keySet()));
	}

	/* adds the project database table of that name as a map layer */
	public void addLayer(String name)
	{
		try
		{
			layers.put(name, DatabaseNameChecker.loadLayer(name));
			storeLayers();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void removeLayer(String name)
	{
		try
		{
			layers.remove(name);
			storeLayers();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the number of places, or with computedOnly of those that have a model */
	public int count(boolean computedOnly)
	{
		int count = 0;
		for (Selection place : selections)
		{
			if (!computedOnly || place.result != null)
				count++;
		}
		return count;
	}

	public void resetSelection()
	{
		selection = null;
	}

	/* the place whose symbol lies at the pixel of the map, or null */
	protected Selection placeAt(int px, int py)
	{
		if (lastMap == null)
			return null;
		Selection best = null;
		// Distances are compared squared against 8 * 8 = 64: a symbol 5 px right and 6 px down (25
		// + 36 = 61) is picked, one at 6 and 6 (72) is not.
		double bestDistance = PICK_DISTANCE * PICK_DISTANCE;
		for (Selection place : selections)
		{
			// Uses the same linear world-to-pixel mapping that paint uses for the symbols, so a
			// pick matches what was drawn.
			double dx = lastMap.xScale() * place.x + lastMap.xOffset() - px;
			double dy = lastMap.yScale() * place.y + lastMap.yOffset() - py;
			double distance = dx * dx + dy * dy;
			if (distance <= bestDistance)
			{
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}

	/* selects the place whose symbol lies at the pixel of the map; none is selected when there is none */
	public void selectAt(int px, int py)
	{
		// A click that hits no symbol clears the selection.
		selection = placeAt(px, py);
	}

	/* selects the place at the pixel of the map, or a new place at the world point (x, y) when there is none */
	public void select(int px, int py, double x, double y)
	{
		try
		{
			// Before the first map paint placeAt finds nothing, so every click then adds a new
			// place.
			selection = placeAt(px, py);
			if (selection == null)
				selection = addPlace(x, y);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* selects the place at the world point of a gather cell, a new one when there is none there */
	public void select(double x, double y, int shotIndex, int receiverIndex)
	{
		try
		{
			selection = null;
			for (Selection place : selections)
			{
				// Coordinates must be exactly equal to match; when several places match, the last
				// one wins.
				if (place.x == x && place.y == y)
					selection = place;
			}
			if (selection == null)
				selection = addPlace(x, y);
			// The gather indices are overwritten on every select, including for a place that
			// already existed.
			selection.shotIndex = shotIndex;
			selection.receiverIndex = receiverIndex;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected Selection addPlace(double x, double y)
	{
		Selection place = new Selection();
		place.x = x;
		place.y = y;
		selections.add(place);
		return place;
	}

	/* takes the first count points of the curve */
	public void setPoints(int count, double[] positions, double[] values)
	{
		// The copies are cut to count, so later changes to the caller's arrays do not reach the
		// dataset; a count beyond an array's length pads it with zeros.
		this.positions = Arrays.copyOf(positions, count);
		this.values = Arrays.copyOf(values, count);
		hasPoints = count > 0;
	}

	/* fits the curve to the selected place; with fewer than two points of distinct offsets it has no model */
	public void recompute()
	{
		try
		{
			if (selection == null)
				return;
			// Replaces any earlier model of that place; a null fit returns the place to an
			// outlined symbol on the map.
			selection.result = fit(positions, values);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the layered model of the curve's points (see the class comment); null when there is no branch */
	protected static Result fit(double[] positions, double[] values)
	{
		int n = positions.length;
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		// Indices are sorted rather than the points, so positions and values stay paired; sorting
		// by absolute offset folds both sides of the shot onto one.
		Arrays.sort(order, (a, b) -> Double.compare(Math.abs(positions[a]), Math.abs(positions[b])));

		ArrayList<double[]> points = new ArrayList<double[]>();
		for (int i : order)
		{
			double offset = Math.abs(positions[i]);
			// Only strictly larger offsets are kept. Because the object sort is stable, the first
			// input point of each offset wins: offsets -10, 10 and 20 keep the points at -10 and
			// 20.
			if (points.isEmpty() || offset > points.get(points.size() - 1)[0])
				points.add(new double[] { offset, values[i] });
		}
		// With n distinct offsets there are n - 1 branches, n entries in offsets, and n - 2
		// thicknesses, one per layer above the last.
		int branches = points.size() - 1;
		if (branches < 1)
			return null;

		Result result = new Result();
		result.velocities = new double[branches];
		result.intercepts = new double[branches];
		result.thicknesses = new double[branches - 1];
		result.offsets = new double[branches + 1];
		for (int i = 0; i <= branches; i++)
			result.offsets[i] = points.get(i)[0];
		for (int j = 0; j < branches; j++)
		{
			double[] a = points.get(j);
			double[] b = points.get(j + 1);
			// Slowness is in ms per metre, so 1000 / slowness is m/s; for example, points (10 m,
			// 30 ms) and (40 m, 60 ms) give slowness 1, velocity 1000 m/s and intercept 30 - 10 =
			// 20 ms.
			double slowness = (b[1] - a[1]) / (b[0] - a[0]);
			result.velocities[j] = 1000.0 / slowness;
			result.intercepts[j] = a[1] - slowness * a[0];
		}
		for (int j = 1; j < branches; j++)
		{
			// Here slowness is in s/m to match velocities in m/s; the 0.0005 both turns the
			// intercept from ms into s and halves it.
			double slowness = 1.0 / result.velocities[j];
			double halfIntercept = 0.0005 * result.intercepts[j];
			// Subtracts the share of every shallower layer whose thickness is already known,
			// leaving only the share of layer j - 1 to divide out.
			for (int k = 0; k < j - 1; k++)
				halfIntercept -= result.thicknesses[k] * cosineTerm(result.velocities[k], slowness);
			// Example: velocities 500 and 1000 m/s with a second intercept of 20 ms give a
			// half-intercept of 0.01 s and cosineTerm sqrt(4e-6 - 1e-6) ≈ 0.001732, so the first
			// layer is about 5.77 m thick.
			result.thicknesses[j - 1] = halfIntercept / cosineTerm(result.velocities[j - 1], slowness);
		}
		return result;
	}

	/* sqrt(1 / v^2 - s^2): the vertical slowness in a layer of velocity v of a ray of horizontal slowness s */
	protected static double cosineTerm(double velocity, double slowness)
	{
		return Math.sqrt(1.0 / (velocity * velocity) - slowness * slowness);
	}

	/* the first-arrival time (ms) at the offset by the model of the place with a model nearest to (x, y); NaN when no place has one */
	public double timeAt(double x, double y, double offset)
	{
		// Places without a model are skipped, so the nearest modelled place answers even when an
		// unmodelled one is closer; on equal distances the earlier place is kept.
		Selection nearest = null;
		double bestDistance = Double.MAX_VALUE;
		for (Selection place : selections)
		{
			if (place.result == null)
				continue;
			double distance = (place.x - x) * (place.x - x) + (place.y - y) * (place.y - y);
			if (distance < bestDistance)
			{
				bestDistance = distance;
				nearest = place;
			}
		}
		return nearest == null ? Double.NaN : nearest.result.timeAt(offset);
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		// Neither view is ever hidden.
		return false;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try
		{
			// The map view spans the layers and every place, whether it has a model or not.
			if (index == LayerType.Map.ordinal())
			{
				for (DataSeriesPaintable layer : layers.values())
					layer.expandBounds(xRange, yRange, index);
				for (Selection place : selections)
				{
					xRange.expandRange(place.x);
					yRange.expandRange(place.y);
				}
				return;
			}
			if (selection == null || selection.result == null)
				return;
			// The branch view spans offsets from -maxOffset to maxOffset and times from 0 to the
			// first-arrival time at maxOffset; without a modelled selection it adds nothing.
			xRange.expandRange(-maxOffset);
			xRange.expandRange(maxOffset);
			yRange.expandRange(0.0);
			yRange.expandRange(selection.result.timeAt(maxOffset));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			if (handle.type != 0)
				return;
			CanvasLayers mapping = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			if (index == LayerType.Map.ordinal())
			{
				// Recorded on every map paint, so later pixel picks use the latest mapping.
				lastMap = mapping;
				for (DataSeriesPaintable layer : layers.values())
					layer.paint(handle, index);
				for (Selection place : selections)
				{
					int px = (int) Math.round(mapping.xScale() * place.x + mapping.xOffset());
					int py = (int) Math.round(mapping.yScale() * place.y + mapping.yOffset());
					g.setColor(place == selection ? Color.red : Color.blue);
					// fillRect of 9 and drawRect of 8 cover the same 9 by 9 pixel square, since an
					// outline reaches one pixel past its width.
					if (place.result != null)
						g.fillRect(px - 4, py - 4, 9, 9);
					else
						g.drawRect(px - 4, py - 4, 8, 8);
				}
				return;
			}

			if (selection == null || selection.result == null)
				return;
			Result result = selection.result;
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(2f));
			for (int j = 0; j < result.velocities.length; j++)
			{
				// Without extended, a branch runs from its own point to the next, and the last
				// branch on to maxOffset. For example, offsets 5, 20 and 50 with maxOffset 40 draw
				// branch 0 from 5 to 20 and branch 1 from 20 to 40. Ends are clipped at maxOffset,
				// and a branch starting beyond it is skipped.
				double start = extended ? 0.0 : result.offsets[j];
				double end = extended || j == result.velocities.length - 1 ? maxOffset : result.offsets[j + 1];
				end = Math.min(end, maxOffset);
				if (end <= start)
					continue;
				double startTime = result.intercepts[j] + 1000.0 * start / result.velocities[j];
				double endTime = result.intercepts[j] + 1000.0 * end / result.velocities[j];
				// Each branch is drawn twice, once at negative offsets, with the same times on
				// both sides.
				for (int side = -1; side <= 1; side += 2)
				{
					g.drawLine((int) Math.round(mapping.xScale() * side * start + mapping.xOffset()),
							(int) Math.round(mapping.yScale() * startTime + mapping.yOffset()),
							(int) Math.round(mapping.xScale() * side * end + mapping.xOffset()),
							(int) Math.round(mapping.yScale() * endTime + mapping.yOffset()));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
