/*
 * Holds the parameters of a velocity analysis and computes from them the semblance panel and a
 * stack of a gather. Both computations first collect the usable traces through the inner Traces
 * class, which copies their samples, offsets and time axes once. They then read every trace along
 * the moveout curve of each time and velocity through Traces.along. The offset limits are read
 * when Traces is built, so changing them affects only later calls.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * The parameters of a velocity analysis of a gather (the stack panel's view, the
 * velocity analysis of a seismic line and the project's stack parameters): the
 * trial velocities, the times, offsets, time step and window of the semblance,
 * and the velocity limits of the picks. valid is false until a computation used
 * the parameters. semblance() is the analysis both windows run.
 */
public class StackConfig
{
    /**
     * Set only by semblance after a computation and never cleared here.
     */
    public boolean valid = false;
    /* the stack panel shows the gather beside its semblance */
    public boolean dualMode = false;

    public double minTime = 0.0;
    public double maxTime = 2000.0;
    public double minVelocity = 1000.0;
    public double maxVelocity = 7000.0;
    public int velocityCount = 50;
    public double lowerVelocity = 0.0;
    public double upperVelocity = 30000.0;
    public double minOffset = 0.0;
    public double maxOffset = 100000.0;
    /**
     * step, sampleInterval and window are only stored; semblance and stack take their time axis
     * and window from their arguments.
     */
    public double step = 8.0;
    public double sampleInterval = 8.0;
    public double window = 25.0;

    public StackConfig()
    {
    }

    public void setTimeRange(double min, double max)
    {
        minTime = min;
        maxTime = max;
    }

    public void setVelocityRange(double min, double max)
    {
        minVelocity = min;
        maxVelocity = max;
    }

    public void setVelocityCount(int count)
    {
        velocityCount = count;
    }

    /* the velocities between which a pick is taken */
    public void setVelocityLimits(double lower, double upper)
    {
        lowerVelocity = lower;
        upperVelocity = upper;
    }

    /* the offsets of the traces that take part */
    public void setOffsetRange(double min, double max)
    {
        minOffset = min;
        maxOffset = max;
    }

    public void setStep(double step)
    {
        this.step = step;
    }

    public void setSampleInterval(double interval)
    {
        sampleInterval = interval;
    }

    public void setWindow(double window)
    {
        this.window = window;
    }

    /* the trial velocity of that index, velocityCount of them evenly from minVelocity to maxVelocity */
    public double velocity(int index)
    {
        // With fewer than two trial velocities every index gives minVelocity, which also avoids
        // dividing by zero below.
        if (velocityCount < 2)
            return minVelocity;
        // E.g. 1000 to 7000 with 50 velocities spaces them 6000/49 ≈ 122.45 apart, so index 49
        // gives 7000.
        return minVelocity + index * (maxVelocity - minVelocity) / (velocityCount - 1);
    }

    /**
     * The semblance of the gather for each trial velocity (first index) and time
     * (second index; count times from firstTime, timeStep ms apart): along the
     * normal-moveout curve t(x) = sqrt(t0^2 + (1000 x / v)^2) of each time t0 (ms)
     * and velocity v, the squared sum of the traces over the sum of their squares
     * times their number, summed over a window (ms) centred on the curve. Only
     * the live traces whose offset (TRACE OFFSET, or the azimuth-and-offset of the
     * positions) lies between minOffset and maxOffset take part. Semblance runs
     * from 0 to 1; it is 0 where no trace has samples.
     */
    public float[][] semblance(Ensemble gather, double firstTime, double timeStep, int count, double windowLength) throws Exception
    {
        // At least one velocity row; with velocityCount 0 or 1 that row is computed for
        // minVelocity.
        float[][] result = new float[Math.max(velocityCount, 1)][Math.max(count, 0)];
        Traces traces = new Traces(gather);
        // No usable trace (no offsets, or none in the offset range) leaves every value 0.
        if (traces.size() < 1)
            return result;
        // Window half-width in samples; e.g. a 25 ms window at 8 ms steps gives round(1.5625) = 2,
        // so each value sums over 5 times. The 1e-6 floor keeps a zero step from dividing by zero.
        int half = (int) Math.max(0, Math.round(0.5 * windowLength / Math.max(timeStep, 1e-6)));
        double[] sum = new double[count];
        double[] energy = new double[count];
        for (int v = 0; v < result.length; v++)
        {
            double velocity = velocity(v);
            // A trial velocity that is not positive leaves its row at 0, since the moveout divides
            // by it.
            if (velocity <= 0.0)
                continue;
            // First pass: for each time, the sum and the energy (sum of squares) of the traces on
            // this velocity's curve; both arrays are reused across velocities and fully rewritten
            // each time.
            for (int i = 0; i < count; i++)
            {
                sum[i] = 0.0;
                energy[i] = 0.0;
                for (int k = 0; k < traces.size(); k++)
                {
                    float value = traces.along(k, firstTime + i * timeStep, velocity);
                    sum[i] += value;
                    energy[i] += value * value;
                }
            }
            for (int i = 0; i < count; i++)
            {
                double numerator = 0.0;
                double denominator = 0.0;
                // The window is cut at the ends of the axis, so the first and last times sum fewer
                // samples.
                for (int j = Math.max(0, i - half); j <= Math.min(count - 1, i + half); j++)
                {
                    numerator += sum[j] * sum[j];
                    denominator += energy[j];
                }
                if (denominator > 0.0)
                    result[v][i] = (float) (numerator / (traces.size() * denominator));
            }
        }
        valid = true;
        return result;
    }

    /**
     * The stack of the gather's traces (the same ones as for the semblance) at
     * count times from firstTime, timeStep ms apart: the mean along the moveout
     * curve of each time's velocity; 0 where the velocity is not positive.
     */
    public float[] stack(Ensemble gather, double firstTime, double timeStep, double[] velocities) throws Exception
    {
        // One output per velocity: time i is firstTime + i*timeStep with velocities[i], so the
        // array's length sets the sample count.
        float[] result = new float[velocities.length];
        Traces traces = new Traces(gather);
        if (traces.size() < 1)
            return result;
        for (int i = 0; i < velocities.length; i++)
        {
            if (velocities[i] <= 0.0)
                continue;
            double sum = 0.0;
            for (int k = 0; k < traces.size(); k++)
                sum += traces.along(k, firstTime + i * timeStep, velocities[i]);
            // Divided by the number of usable traces, so a single trace gives its own value on the
            // curve.
            result[i] = (float) (sum / traces.size());
        }
        return result;
    }

    /* the samples, offsets and time axes of the gather's traces that take part */
    protected class Traces
    {
        protected java.util.ArrayList<float[]> samples = new java.util.ArrayList<float[]>();
        protected java.util.ArrayList<double[]> axes = new java.util.ArrayList<double[]>();

        protected Traces(Ensemble gather) throws Exception
        {
            EnsembleHeaderDictionary dictionary = gather.dictionary();
            // When there is no TRACE OFFSET header it is computed from the positions; if there is
            // still none, no trace is used.
            if (!dictionary.containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET))
                Tools_Ensemble.computeAzimuthAndOffset(gather);
            if (!dictionary.containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET))
                return;
            int offsetIndex = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
            for (int t = 0; t < gather.traceCount(); t++)
            {
                EnsembleTrace trace = gather.trace(t);
                // Dead, killed and empty traces are skipped, as are traces whose absolute offset
                // lies outside the enclosing config's range.
                if (trace.dead || trace.killed || !trace.hasData())
                    continue;
                double offset = Math.abs(trace.header().getDouble(offsetIndex));
                if (offset < minOffset || offset > maxOffset)
                    continue;
                // The samples go into a new array, so the computation does not read the gather's
                // data again.
                float[] data = new float[trace.data().length()];
                trace.data().copyToArray(data);
                samples.add(data);
                // The axis holds offset, first sample time with shifts and sample interval, in the
                // order along reads them.
                axes.add(new double[] { offset, trace.data().getFirstSampleCoord_WithShifts(), trace.data().getSampleInterval() });
            }
        }

        protected int size()
        {
            return samples.size();
        }

        /* trace k's value on the moveout curve of time t0 (ms) and that velocity */
        protected float along(int k, double t0, double velocity)
        {
            double[] axis = axes.get(k);
            // Both callers pass only positive velocities; the 1000 turns offset over velocity into
            // ms, as in StackApplier.
            double moveout = 1000.0 * axis[0] / velocity;
            return Tools_Ensemble.sampleAt(samples.get(k), samples.get(k).length, axis[1], axis[2], Math.sqrt(t0 * t0 + moveout * moveout));
        }
    }
}
