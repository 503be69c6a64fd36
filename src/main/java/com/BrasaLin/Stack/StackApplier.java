/*
 * Applies a normal moveout correction to every trace of an ensemble, with velocities sampled from
 * a LoopControl at each trace's midpoint. apply computes offsets and azimuths first, then for each
 * trace copies its samples, builds the corrected samples in a second buffer and writes them back
 * over the trace. The two buffers are shared by all traces and grown when a longer trace comes
 * along.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * Applies a stack to ensembles (the stack-derived moveout of StackMoveoutWorker):
 * the stack's value at a trace's midpoint and time is the velocity of a normal
 * moveout correction. SegyMenu's stack item makes one.
 */
public class StackApplier
{
    public StackApplier()
    {
    }

    /**
     * Corrects each trace for normal moveout with the velocities of the stack
     * at the midpoint of its shot and receiver (at 0,0 when the ensemble has no
     * positions): the sample at time t0 takes the value the trace has at
     * sqrt(t0^2 + (offset/v(t0))^2), interpolated. Samples before startTime
     * stay as they are; a sample stretched by more than stretchLimit percent,
     * or whose velocity is not positive, becomes 0. Returns false when the
     * ensemble has no offsets.
     */
    public boolean apply(Ensemble ensemble, LoopControl stack, float startTime, double stretchLimit) throws Exception
    {
        // Fills the offset headers from the positions; its result says whether shot and receiver
        // positions exist, which decides between real midpoints and 0,0.
        boolean positions = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        if (!dictionary.containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET))
            return false;
        int offsetIndex = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
        float[] input = new float[0];
        float[] output = new float[0];
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            FloatArrayWrapper data = trace.data();
            int count = data.length();
            double interval = data.getSampleInterval();
            // Traces with no samples or no positive sample interval are left untouched.
            if (count < 1 || interval <= 0)
                continue;
            double midX = 0.0;
            double midY = 0.0;
            if (positions)
            {
                midX = 0.5 * (trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X)) + trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X)));
                midY = 0.5 * (trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y)) + trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y)));
            }
            // Only the size of the offset matters, so negative and positive offsets of the same
            // size are corrected alike.
            double offset = Math.abs(trace.header().getDouble(offsetIndex));
            // Grown only, never shrunk; only the first count values are read and written back, so
            // values left over from a longer trace are ignored.
            if (input.length < count)
            {
                input = new float[count];
                output = new float[count];
            }
            data.copyToArray(input);
            double first = data.getFirstSampleCoord_WithShifts();
            for (int i = 0; i < count; i++)
            {
                double zeroOffsetTime = first + i * interval;
                output[i] = input[i];
                // Samples earlier than startTime keep their input value, because output[i] was
                // copied just before.
                if (zeroOffsetTime < startTime)
                    continue;
                output[i] = 0.0f;
                double velocity = stack.sample(midX, midY, zeroOffsetTime);
                if (velocity <= 0.0)
                    continue;
                // The 1000 turns offset over velocity from seconds into ms, matching the ms times;
                // e.g. offset 1000 and velocity 2000 give 500 ms, so t0 = 500 reads the input at
                // sqrt(500² + 500²) ≈ 707.1 ms.
                double moveout = 1000.0 * offset / velocity;
                double time = Math.sqrt(zeroOffsetTime * zeroOffsetTime + moveout * moveout);
                // Stretch is the added time measured against t0: in the example 207.1 ms against
                // 0.01 × 50 × 500 = 250 ms for a limit of 50, so the sample is kept; at t0 = 0 any
                // non-zero offset is muted, while zero offset adds no time.
                if (time - zeroOffsetTime > 0.01 * stretchLimit * zeroOffsetTime)
                    continue;
                // Interpolates in the unchanged input copy, not in output, so corrected samples
                // never feed later ones.
                output[i] = Tools_Ensemble.sampleAt(input, count, first, interval, time);
            }
            data.insertArray(output, count);
        }
        return true;
    }
}
