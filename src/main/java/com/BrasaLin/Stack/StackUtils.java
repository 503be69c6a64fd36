/*
 * Smooths an ensemble by replacing each trace, sample by sample, with the mean of its neighbours,
 * repeated over several passes. It keeps a reference to the ensemble it smoothed last, so
 * applyShift can move those traces in time afterwards; applyShift does nothing before
 * computeStacks has run on the same instance.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * The stack computation of StackWorker: a running stack of neighbouring traces.
 * Traces lie spacing apart along the line, and each trace is replaced by the
 * mean of the traces within half the bandwidth on each side of it (at least one
 * on each side), the pass repeated count times. reset() drops the stack state
 * that its instances share; none is kept, so there is nothing to drop.
 */
public class StackUtils
{
    /* the ensemble stacked last */
    protected Ensemble stacked = null;

    public static void reset()
    {
    }

    /* stacks the ensemble's traces in place, as above */
    public void computeStacks(Ensemble ensemble, int count, float bandwidth, float spacing)
    {
        stacked = ensemble;
        // Half-width in traces; e.g. bandwidth 100 and spacing 25 give 2, averaging 5 traces,
        // while bandwidth 30 gives 0.6, cut to 0 and raised to 1.
        int half = Math.max(1, (int) (bandwidth / (2.0f * spacing)));
        int traceCount = ensemble.traceCount();
        for (int pass = 0; pass < count; pass++)
        {
            // All traces are copied before any is rewritten, so each pass averages the previous
            // pass's values and not neighbours already updated in this pass.
            float[][] samples = new float[traceCount][];
            for (int t = 0; t < traceCount; t++)
            {
                samples[t] = new float[ensemble.trace(t).data().length()];
                ensemble.trace(t).data().copyToArray(samples[t]);
            }
            for (int t = 0; t < traceCount; t++)
            {
                float[] mean = new float[samples[t].length];
                for (int i = 0; i < mean.length; i++)
                {
                    double sum = 0.0;
                    int used = 0;
                    // The window is cut at the ends of the ensemble, so the first trace averages
                    // only itself and the traces after it.
                    for (int n = Math.max(0, t - half); n <= Math.min(traceCount - 1, t + half); n++)
                    {
                        // A neighbour shorter than this sample index is left out; the trace itself
                        // always counts, so used is at least 1.
                        if (i >= samples[n].length)
                            continue;
                        sum += samples[n][i];
                        used++;
                    }
                    mean[i] = (float) (sum / used);
                }
                ensemble.trace(t).data().insertArray(mean, mean.length);
            }
        }
    }

    /* moves the traces stacked last shift ms later in time */
    public void applyShift(double shift)
    {
        if (stacked == null)
            return;
        for (int t = 0; t < stacked.traceCount(); t++)
        {
            FloatArrayWrapper data = stacked.trace(t).data();
            // Adds shift to each trace's first sample coordinate without moving samples; repeated
            // calls add up.
            data.addShiftToFirstSampleCoord((float) shift);
        }
    }
}
