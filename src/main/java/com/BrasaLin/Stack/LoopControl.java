/*
 * Holds control points read from a text file and answers queries at any place and time by
 * inverse-squared-distance weighting of each point's piecewise-linear function. paint records the
 * world-to-pixel mapping it last drew with, and select turns a pixel into a point through that
 * mapping, so select does nothing until the model has been painted once. The selection is held as
 * a reference to the point's own place object: moveTo moves the point itself, and paint recognises
 * the selected point by identity.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * A stack: control points on the map, each with a function of time given by
 * (time, value) pairs. Between its pairs a function is linear, before the first
 * and after the last it keeps the end value; between the points the stack is
 * weighted by inverse squared distance, so at a point it is that point's
 * function. interpolate gives the whole trace on the time axis that configure
 * sets. On a map it draws its points; one of them can be selected (location)
 * with a click and moved.
 *
 * The stack file that loadFile reads is text, one control point a line:
 * x y time value [time value ...], the numbers apart by blanks or commas.
 */
public class LoopControl implements ModelListener
{
    /* a control point: its place and its function of time, times rising */
    protected static class ControlPoint
    {
        /**
         * From loadFile there is at least one pair, and times and values have the same length; the
         * times stay in file order and are not sorted.
         */
        Point2D.Double place;
        double[] times;
        double[] values;
    }

    /* how close (pixels) a click must come to a point to select it */
    protected static final int SELECT_DISTANCE = 8;

    /**
     * Replaced as a whole list by loadFile, never merged.
     */
    protected ArrayList<ControlPoint> points = new ArrayList<ControlPoint>();

    /* the place of the selected point, null when none is selected */
    public Point2D.Double location = null;

    /* the time axis of interpolate */
    protected float firstTime = 0.0F;
    /**
     * The defaults give 500 samples at 4 ms, from 0 to 1996 ms.
     */
    protected float sampleInterval = 4.0F;
    protected int sampleCount = 500;

    /* the world-to-pixel mapping of the last drawing, for selecting by pixel */
    protected CanvasLayers drawnLayers = null;

    public LoopControl()
    {
    }

    /* the time axis of the traces interpolate gives */
    public void configure(float firstTime, float sampleInterval, int sampleCount)
    {
        // The values are stored as given, with no checks.
        this.firstTime = firstTime;
        this.sampleInterval = sampleInterval;
        this.sampleCount = sampleCount;
    }

    /* the number of control points */
    public int count()
    {
        return points.size();
    }

    /* the stack's value at that place and time; 0 when it has no points */
    public double sample(double x, double y, double time)
    {
        try
        {
            // Worked example: a point at distance 1 with value 10 and one at distance 2 with value
            // 20 give weights 1 and 0.25, so the result is (10 + 5) / 1.25 = 12.
            double weightSum = 0.0;
            double valueSum = 0.0;
            for (ControlPoint point : points)
            {
                double value = valueAt(point, time);
                double dx = x - point.place.x;
                double dy = y - point.place.y;
                double distance2 = dx * dx + dy * dy;
                // A query exactly on a point returns that point's value at once, which also avoids
                // dividing by zero; if two points share a place, the first in the list wins.
                if (distance2 == 0.0)
                    return value;
                weightSum += 1.0 / distance2;
                valueSum += value / distance2;
            }
            // With no points the sum stays 0, and the result falls through to 0.0.
            if (weightSum > 0.0)
                return valueSum / weightSum;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return 0.0;
    }

    /* the stack's trace at that place on the configured time axis */
    public float[] interpolate(double x, double y)
    {
        float[] trace = new float[sampleCount];
        // Each time is computed in double from the index, not by repeated adding; for example, i =
        // 3 with interval 4 and start 0 gives 12 ms.
        for (int i = 0; i < sampleCount; i++)
            trace[i] = (float) sample(x, y, firstTime + i * (double) sampleInterval);
        return trace;
    }

    /* the point's function at that time */
    protected static double valueAt(ControlPoint point, double time)
    {
        // Same rule as Layer.velocityAt: reaching index i means time is later than t[i - 1], so
        // the interpolation never divides by zero, even with duplicate times.
        double[] t = point.times;
        if (time <= t[0])
            return point.values[0];
        for (int i = 1; i < t.length; i++)
        {
            if (time <= t[i])
                return point.values[i - 1] + (point.values[i] - point.values[i - 1]) * (time - t[i - 1]) / (t[i] - t[i - 1]);
        }
        return point.values[t.length - 1];
    }

    /* reads the stack's points from the file (see above); they take the place of those held; nothing is selected */
    public void loadFile(String fileName)
    {
        try
        {
            // Points are gathered in a separate list, so a file that fails part way leaves the old
            // points untouched.
            ArrayList<ControlPoint> loaded = new ArrayList<ControlPoint>();
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            try
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Commas become blanks, so commas and blanks mix freely as separators.
                    ArrayList<String> tokens = Tools_Strings.tokenizer(line.replace(',', ' '));
                    // Fewer than four tokens cannot hold a place and a full pair, so the line is
                    // skipped.
                    if (tokens.size() < 4)
                        continue;
                    ControlPoint point = new ControlPoint();
                    // A token that is not a number throws and ends the whole load in the catch
                    // below.
                    point.place = new Point2D.Double(Double.parseDouble(tokens.get(0)), Double.parseDouble(tokens.get(1)));
                    // A trailing odd token is ignored; 7 tokens give 2 pairs.
                    int pairs = (tokens.size() - 2) / 2;
                    point.times = new double[pairs];
                    point.values = new double[pairs];
                    for (int i = 0; i < pairs; i++)
                    {
                        point.times[i] = Double.parseDouble(tokens.get(2 + 2 * i));
                        point.values[i] = Double.parseDouble(tokens.get(3 + 2 * i));
                    }
                    loaded.add(point);
                }
            }
            finally
            {
                reader.close();
            }
            // The new list takes the place of the old only after the whole file has been read.
            points = loaded;
            // The old selected place belongs to the discarded list, so the selection is dropped.
            location = null;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /* selects the point nearest to the pixel of the last drawing, if it is near enough; true when the selection changed */
    public boolean select(int px, int py)
    {
        try
        {
            // Until the first paint there is no mapping from pixels, so nothing can be selected.
            if (drawnLayers == null)
                return false;
            Point2D.Double nearest = null;
            // The limit is 8 pixels squared, 64. Because of <=, a point exactly 8 pixels away
            // still counts, and of two points at the same distance the later one wins.
            double best = SELECT_DISTANCE * SELECT_DISTANCE;
            for (ControlPoint point : points)
            {
                // The same mapping as paint, but unrounded, so the distance is measured to the
                // exact pixel position.
                double dx = drawnLayers.xScale() * point.place.x + drawnLayers.xOffset() - px;
                double dy = drawnLayers.yScale() * point.place.y + drawnLayers.yOffset() - py;
                if (dx * dx + dy * dy <= best)
                {
                    best = dx * dx + dy * dy;
                    nearest = point.place;
                }
            }
            // A click far from every point, or on the point already selected, keeps the current
            // selection and returns false.
            if (nearest == null || nearest == location)
                return false;
            location = nearest;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    /* moves the selected point to that place */
    public void moveTo(double x, double y)
    {
        // The place object is changed in place, so the selected point moves and stays selected.
        if (location != null)
            location.setLocation(x, y);
    }

    // ---- ModelListener: the points on a map, the selected one in red ----

    @Override
    public boolean isHidden(int index)
    {
        // Hidden only when there are no points, whatever the order.
        return points.isEmpty();
    }

    @Override
    public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
    {
        for (ControlPoint point : points)
        {
            xRange.expandRange(point.place.x);
            yRange.expandRange(point.place.y);
        }
    }

    @Override
    public void paint(ElementHandle handle, int index)
    {
        try
        {
            if (handle.type != 0)
                return;
            // This mapping is what select uses later to turn a click into a point.
            drawnLayers = handle.canvasLayers;
            Graphics2D g = handle.graphics;
            for (ControlPoint point : points)
            {
                int px = (int) Math.round(drawnLayers.xScale() * point.place.x + drawnLayers.xOffset());
                int py = (int) Math.round(drawnLayers.yScale() * point.place.y + drawnLayers.yOffset());
                // Compared by reference, so only the very object held in location turns red.
                g.setColor(point.place == location ? Color.red : Color.black);
                // A 7-pixel square centred on the point.
                g.fillRect(px - 3, py - 3, 7, 7);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
