/*
 * Keeps the GLI places of the survey and turns their models into statics. setLocation picks or
 * starts the current place, whose model the caller edits through getModel. A new place is not in
 * points, so neither process nor the map sees it until applyModel adds it. process reads the
 * station positions once and counts layers over all valid models; writeStatics then fills each
 * shot and receiver row through staticsAt. staticsAt and layerCount are static and shared with
 * GliSession, so both give the same statics from the same places.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The GLI analysis of the project: GLI models fitted at places of the survey.
 *
 * setLocation makes a place current: the stored place within the given
 * distance of it, or a new one that starts from a copy of the model of the
 * nearest stored place. getModel is the current place's model, which the
 * analysis window fits; applyModel stores the place with its model.
 *
 * process works the statics out from the stored models: at each shot and
 * receiver station the vertical time shift of each layer is the
 * inverse-distance weighted (power 2) mean of the places' shifts of that
 * layer, and their sum (ms) is written to the STATICS_COLUMN of the shot and
 * receiver tables.
 *
 * As a paintable it draws the places on the map: a circle each, filled where
 * the model is valid, and the current place as a red cross.
 */
public class GliAnalysis implements ModelListener
{
	/* the shot and receiver table column of the GLI statics (ms) */
	public static final String STATICS_COLUMN = "GliStatics";

	/* a place of the analysis: its position, the value given with it, its model */
	public static class Point
	{
		public double x, y, value;
		public GliModel model;
	}

	/**
	 * The places in the order applyModel added them; points() hands out this list itself, so
	 * callers see later changes.
	 */
	protected ArrayList<Point> points = new ArrayList<Point>();
	/**
	 * May be a place not yet stored in points.
	 */
	protected Point current = null;

	public GliAnalysis()
	{
	}

	/* the stored places */
	public ArrayList<Point> points()
	{
		return points;
	}

	/* the model of the current place; null before a place is set */
	public GliModel getModel()
	{
		return current == null ? null : current.model;
	}

	/* makes the stored place within distance of (x, y) current, or a new place there with the nearest stored model */
	public void setLocation(double x, double y, double value, double distance)
	{
		try {
			Point nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			for (Point point : points) {
				// Only a strictly smaller distance replaces the nearest, so of two equally near
				// places the first found wins.
				double d = Math.hypot(point.x - x, point.y - y);
				if (d < nearestDistance) {
					nearest = point;
					nearestDistance = d;
				}
			}
			// A negative distance never reuses a place; a reused place keeps its own value, and
			// the value given is dropped.
			if (nearest != null && nearestDistance <= distance) {
				current = nearest;
				return;
			}
			current = new Point();
			current.x = x;
			current.y = y;
			current.value = value;
			// The copy lets the new place be edited without touching the nearest place's model;
			// with no places yet the model starts empty and so invalid.
			current.model = nearest == null ? new GliModel() : nearest.model.copy();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* stores the current place with its model */
	public void applyModel()
	{
		try {
			if (current == null)
				return;
			// Marked applied even when already stored, so the model paints solid from now on.
			current.model.setApplied(true);
			// contains compares by identity, since Point keeps Object's equals, so applying the
			// same place twice stores it once.
			if (!points.contains(current))
				points.add(current);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* the statics (ms) at a position: the sum over layers of the weighted mean layer shift of the places with a valid model; 0 without such places */
	public static double staticsAt(ArrayList<Point> places, double x, double y, int firstLayer, int lastLayer)
	{
		// Example for one layer: places at distance 1 and 2 with shifts 10 and 20 ms get weights 1
		// and 0.25, so (10 + 5) / 1.25 = 12 ms.
		double total = 0.0;
		for (int layer = firstLayer; layer <= lastLayer; layer++) {
			double sum = 0.0, weights = 0.0;
			for (Point point : places) {
				// Places with invalid models drop out of both sums, so they never pull the mean
				// toward 0.
				if (!point.model.isValid())
					continue;
				double d2 = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
				double shift = point.model.layerShift(layer);
				// A place within 1e-3 of the position (d2 below 1e-6) takes the layer alone: it
				// overwrites what was summed and ends the scan, which also keeps 1/d2 from blowing
				// up.
				if (d2 < 1.0e-6) {
					sum = shift;
					weights = 1.0;
					break;
				}
				sum += shift / d2;
				weights += 1.0 / d2;
			}
			// A layer that no valid place has adds nothing, so with no valid places the result is
			// 0.
			if (weights > 0.0)
				total += sum / weights;
		}
		return total;
	}

	/* the most layers above the deepest refractor of the places' valid models */
	public static int layerCount(ArrayList<Point> places)
	{
		// Models of 2 and 4 branches give 3 layers; invalid models are not counted, and with no
		// valid model the count is 0.
		int count = 0;
		for (Point point : places)
			if (point.model.isValid())
				count = Math.max(count, point.model.branchCount() - 1);
		return count;
	}

	/* writes the statics of the stored models to the STATICS_COLUMN of the shot and receiver tables */
	public void process()
	{
		try {
			RefractionContext context = RefractionContext.getInstance();
			StationPositions positions = new StationPositions(context);
			// Counted over all places, so a place with fewer layers adds 0 for the ones it lacks,
			// through layerShift's range check.
			int layers = layerCount(points);
			writeStatics(context.shotTable(), positions.shots(), layers);
			writeStatics(context.receiverTable(), positions.receivers(), layers);
			// Both tables are written before listeners are told.
			context.notifyTablesChanged();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void writeStatics(Table_Abstract table, java.util.HashMap<Integer, double[]> positions, int layers) throws Exception
	{
		// Column 0 holds the station number, so a table without columns is left unchanged.
		if (table.column_count() < 1)
			return;
		// An existing column is overwritten, so running process again replaces the old statics.
		int column = table.column_exists(STATICS_COLUMN) ? table.column_indexOfColumn(STATICS_COLUMN) : table.column_append(STATICS_COLUMN, DataType.Double);
		for (int row = 0; row < table.row_count(); row++) {
			double[] xy = positions.get(table.getInt(row, 0));
			// A station without a position gets 0; with 0 layers the range 1..0 is empty and every
			// row gets 0.
			table.putDouble(row, column, xy == null ? 0.0 : staticsAt(points, xy[0], xy[1], 1, layers));
		}
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		// Hidden only when there is nothing at all to draw.
		return points.isEmpty() && current == null;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			// Only stored places widen the bounds, so a current place not yet applied may fall
			// outside them.
			for (Point point : points) {
				xRange.expandRange(point.x);
				yRange.expandRange(point.y);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			g.setStroke(new BasicStroke(1.5f));
			g.setColor(Color.BLUE);
			for (Point point : points) {
				// Map coordinates become pixels through the canvas's scale and offset; the circle
				// is 9 pixels wide, centred on the place.
				int px = (int) Math.round(layers.xScale() * point.x + layers.xOffset());
				int py = (int) Math.round(layers.yScale() * point.y + layers.yOffset());
				if (point.model.isValid())
					g.fillOval(px - 4, py - 4, 9, 9);
				else
					g.drawOval(px - 4, py - 4, 9, 9);
			}
			// The cross is drawn after the circles so it stays on top when the current place is
			// also stored.
			if (current != null) {
				int px = (int) Math.round(layers.xScale() * current.x + layers.xOffset());
				int py = (int) Math.round(layers.yScale() * current.y + layers.yOffset());
				g.setColor(Color.RED);
				g.drawLine(px - 6, py, px + 6, py);
				g.drawLine(px, py - 6, px, py + 6);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
