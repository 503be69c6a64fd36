/*
 * Holds the velocity picks of every point of a seismic line, reads them back from a binary file at
 * construction and rewrites that file with save. getProfile turns one layer's picks into a
 * velocity array on the time axis set by configure. The same grid is drawn as one plot element:
 * isHidden, expandBounds and paint all walk every layer and pick, so the element index passed to
 * them plays no part.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The velocity profiles of a seismic line: one Layer per point of the line,
 * with the velocity picks of the point's semblance. getProfile gives a point's
 * velocity function on the time axis that configure sets. On a section plot
 * (x the point index, y the time) it marks the picks. The file is big-endian:
 * MAGIC, the layer count, and per layer its pick count and the picks (time and
 * velocity, double).
 */
public class ProfileGrid implements ModelListener
{
    public static final int MAGIC = 7733403;

    /**
     * Read by the constructor and overwritten by save, which writes the same layout the
     * constructor reads back.
     */
    protected String fileName;
    /**
     * One Layer per point, made in point order with index i; the file's layer blocks are read into
     * them in that order, so the i-th block belongs to point i.
     */
    protected ArrayList<Layer> layers = new ArrayList<Layer>();
    /**
     * Time axis of getProfile; with the default sampleCount of 0, getProfile returns an empty
     * array until configure is called.
     */
    protected double startTime = 0.0;
    protected double timeStep = 1.0;
    protected int sampleCount = 0;

    /* the profiles of the line's points kept in that file; empty ones when there is none or it belongs to another line */
    public ProfileGrid(String fileName, int pointCount, SeismicLine line)
    {
        this.fileName = fileName;
        for (int i = 0; i < pointCount; i++)
            layers.add(new Layer(i));
        try
        {
            if (!Tools_FileSystem.exists_file(fileName))
                return;
            DataInputStream in = new DataInputStream(new FileInputStream(fileName));
            try
            {
                // The stored layer count has to equal pointCount, otherwise every layer stays
                // empty; a file cut short raises an exception that is reported, leaving the layers
                // read so far with their picks.
                if (in.readInt() != MAGIC || in.readInt() != pointCount)
                    return;
                for (Layer layer : layers)
                {
                    int picks = in.readInt();
                    // Each pick is two doubles, time first and then velocity; Java evaluates the
                    // arguments left to right, so the first read is the time.
                    for (int k = 0; k < picks; k++)
                        layer.addPick(in.readDouble(), in.readDouble());
                }
            }
            finally
            {
                // Closed in finally, so the early return on a mismatched header also releases the
                // file.
                in.close();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /* the number of layers (points of the line) */
    public int getCount()
    {
        return layers.size();
    }

    public Layer getLayer(int index)
    {
        return layers.get(index);
    }

    /* the number of layers with picks */
    public int getSize()
    {
        int size = 0;
        for (Layer layer : layers)
        {
            if (layer.getCount() > 0)
                size++;
        }
        return size;
    }

    /* the time axis of getProfile */
    public void configure(double startTime, double timeStep, int sampleCount)
    {
        this.startTime = startTime;
        this.timeStep = timeStep;
        this.sampleCount = sampleCount;
    }

    /* the velocity of the layer at each time of the axis; 0 where it has no picks */
    public float[] getProfile(int index)
    {
        // Sample i lies at startTime + i*timeStep; e.g. start 0, step 4 ms and 3 samples ask the
        // layer for 0, 4 and 8 ms.
        float[] profile = new float[sampleCount];
        Layer layer = layers.get(index);
        for (int i = 0; i < sampleCount; i++)
            profile[i] = (float) layer.velocityAt(startTime + i * timeStep);
        return profile;
    }

    /* writes the picks to the file */
    public void save() throws Exception
    {
        // Overwrites the file whole; the header count is layers.size(), which a later constructor
        // accepts only with the same pointCount.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName));
        try
        {
            out.writeInt(MAGIC);
            out.writeInt(layers.size());
            for (Layer layer : layers)
            {
                out.writeInt(layer.getCount());
                for (int k = 0; k < layer.getCount(); k++)
                {
                    out.writeDouble(layer.getTime(k));
                    out.writeDouble(layer.getVelocity(k));
                }
            }
        }
        finally
        {
            out.close();
        }
    }

    // ---- ModelListener: the picks as black marks at (point index, time) ----

    @Override
    public boolean isHidden(int index)
    {
        // Ignores index: the whole grid is one element, hidden while no layer has a pick.
        return getSize() < 1;
    }

    @Override
    public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
    {
        // Covers every pick of every layer, whatever the index; a layer without picks does not
        // widen the ranges, so an empty grid leaves both as they were.
        for (Layer layer : layers)
        {
            for (int k = 0; k < layer.getCount(); k++)
            {
                xRange.expandRange(layer.distance);
                yRange.expandRange(layer.getTime(k));
            }
        }
    }

    @Override
    public void paint(ElementHandle handle, int index)
    {
        try
        {
            // Draws only for handles of type 0 and ignores the rest.
            if (handle.type != 0)
                return;
            CanvasLayers mapping = handle.canvasLayers;
            Graphics2D g = handle.graphics;
            g.setColor(Color.black);
            for (Layer layer : layers)
            {
                for (int k = 0; k < layer.getCount(); k++)
                {
                    // Data to pixel is scale times value plus offset, rounded, with x the layer's
                    // distance and y the pick time; the 5 by 5 square starting 2 pixels up and
                    // left is centred on that pixel.
                    int px = (int) Math.round(mapping.xScale() * layer.distance + mapping.xOffset());
                    int py = (int) Math.round(mapping.yScale() * layer.getTime(k) + mapping.yOffset());
                    g.fillRect(px - 2, py - 2, 5, 5);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
