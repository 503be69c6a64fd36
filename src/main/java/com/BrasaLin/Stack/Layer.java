/*
 * A list of (time, velocity) picks that stays sorted by time because every pick goes through
 * addPick. velocityAt reads the list by index through getTime and getVelocity.
 */
package com.BrasaLin.Stack;

import java.util.ArrayList;

/**
 * The velocity profile of one point of a seismic line (a layer of its
 * ProfileGrid): the point's index along the line (distance) and the velocity
 * picks of its semblance, each a time (ms) and a velocity, times rising.
 * Between the picks the velocity is linear; before the first and after the
 * last it keeps the end value.
 */
public class Layer
{
    public int distance;
    /**
     * Each element is {time, velocity}.
     */
    protected ArrayList<double[]> picks = new ArrayList<double[]>();

    public Layer(int distance)
    {
        this.distance = distance;
    }

    /* the number of picks */
    public int getCount()
    {
        return picks.size();
    }

    public double getTime(int index)
    {
        return picks.get(index)[0];
    }

    public double getVelocity(int index)
    {
        return picks.get(index)[1];
    }

    /* adds a pick at its place in time */
    public void addPick(double time, double velocity)
    {
        // The search steps back from the end past later times only, so a pick with an equal time
        // goes after the existing ones; adding 200 to times 100, 200 places it last.
        int position = picks.size();
        while (position > 0 && picks.get(position - 1)[0] > time)
            position--;
        picks.add(position, new double[] { time, velocity });
    }

    public void clear()
    {
        picks.clear();
    }

    /* the velocity at that time; 0 without picks */
    public double velocityAt(double time)
    {
        if (picks.isEmpty())
            return 0.0;
        // At or before the first pick, the first velocity is returned.
        if (time <= getTime(0))
            return getVelocity(0);
        // Reaching index i means time is later than getTime(i - 1), so when time <= getTime(i) the
        // two times differ and the division is never by zero, even with duplicate times. Worked
        // example: picks (100, 1500) and (200, 2000) give 1750 at time 150.
        for (int i = 1; i < picks.size(); i++)
        {
            if (time <= getTime(i))
                return getVelocity(i - 1) + (getVelocity(i) - getVelocity(i - 1)) * (time - getTime(i - 1)) / (getTime(i) - getTime(i - 1));
        }
        return getVelocity(picks.size() - 1);
    }
}
