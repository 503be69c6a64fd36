/*
 * Writes one ensemble to a binary file and reads it back into a new Ensemble. Both methods report
 * any error to ExceptionMonitor and then rethrow it, and both close the stream in a finally block
 * even on failure. readEnsemble checks the file's first two ints against the MAGIC and VERSION
 * constants before reading anything else.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps ensembles in files (the traces and data files of a seismic line): the
 * header dictionary, each trace's header values and its samples within a time
 * window. The file is big-endian: MAGIC, VERSION, the entry count and per entry
 * its group, name and type description (UTF); the trace count and per trace its
 * header values (double), the time of its first kept sample and the sample
 * interval (float, ms), the sample count and the samples (float).
 */
public class EnsembleStore
{
    /**
     * Both must match exactly on reading, or readEnsemble throws before building anything.
     */
    public static final int MAGIC = 7733401;
    public static final int VERSION = 1000;

    public EnsembleStore()
    {
    }

    /**
     * Writes at most maxTraces traces of the ensemble (all when maxTraces < 1),
     * each with its samples from startTime to endTime (ms; all of them when
     * endTime is not above startTime).
     */
    public void writeEnsemble(String fileName, Ensemble ensemble, float startTime, float endTime, int maxTraces) throws Exception
    {
        try
        {
            // The stream opens outside the inner try, so the finally block only closes a stream
            // that was actually opened.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
            try
            {
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                out.writeInt(dictionary.size());
                for (int e = 0; e < dictionary.size(); e++)
                {
                    EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(e);
                    out.writeUTF(entry.group);
                    out.writeUTF(entry.name);
                    out.writeUTF(entry.type.Description);
                }
                int count = ensemble.traceCount();
                // With a limit, the first maxTraces traces are kept.
                if (maxTraces > 0)
                    count = Math.min(count, maxTraces);
                out.writeInt(count);
                // One buffer is reused across traces and replaced only when a trace's length
                // differs.
                float[] samples = new float[0];
                for (int t = 0; t < count; t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    // Every header value is stored as a double, whatever its type in the
                    // dictionary.
                    for (int e = 0; e < dictionary.size(); e++)
                        out.writeDouble(trace.header().getDouble(e));
                    FloatArrayWrapper data = trace.data();
                    if (samples.length != data.length())
                        samples = new float[data.length()];
                    data.copyToArray(samples);
                    // The written start time includes the trace's shifts; on reading, it comes
                    // back as a plain first sample time.
                    float first = data.getFirstSampleCoord_WithShifts();
                    float interval = data.getSampleInterval();
                    int from = 0;
                    int to = samples.length;
                    // The window applies only when it is non-empty and the interval is positive;
                    // otherwise all samples are kept.
                    if (endTime > startTime && interval > 0.0f)
                    {
                        // from is the first sample at or after startTime, and to is one past the
                        // last sample at or before endTime. Worked example: first 0, interval 4,
                        // window 10 to 30 gives from = ceil(2.5) = 3 and to = floor(7.5) + 1 = 8,
                        // so samples 3 to 7 (12 to 28 ms) are kept.
                        from = Math.max(0, (int) Math.ceil((startTime - first) / interval));
                        to = Math.min(samples.length, (int) Math.floor((endTime - first) / interval) + 1);
                        // A window wholly before or after the trace gives to = from, so the trace
                        // is written with zero samples.
                        to = Math.max(to, from);
                    }
                    // This is the time of the first kept sample: 0 + 3 * 4 = 12 ms in the example
                    // above.
                    out.writeFloat(first + from * interval);
                    out.writeFloat(interval);
                    out.writeInt(to - from);
                    for (int i = from; i < to; i++)
                        out.writeFloat(samples[i]);
                }
            }
            finally
            {
                out.close();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /* the ensemble kept in the file */
    public Ensemble readEnsemble(String fileName) throws Exception
    {
        try
        {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
            try
            {
                // Both checks run before any data is read, so a file of another kind yields an
                // exception, not a half-built ensemble.
                if (in.readInt() != MAGIC)
                    throw new Exception("Not an ensemble file: " + fileName);
                if (in.readInt() != VERSION)
                    throw new Exception("Unknown version of the ensemble file " + fileName);
                Ensemble ensemble = new Ensemble();
                int entries = in.readInt();
                // The slot that addEntry returns is kept for each file entry, and header values
                // are stored by that slot, not by their position in the file.
                int[] indices = new int[entries];
                for (int e = 0; e < entries; e++)
                {
                    String group = in.readUTF();
                    String name = in.readUTF();
                    DataType type = DataType.typeFromDescription(in.readUTF());
                    // The type is rebuilt from the description that writeEnsemble wrote.
                    indices[e] = ensemble.dictionary().addEntry(group, name, type);
                }
                int count = in.readInt();
                for (int t = 0; t < count; t++)
                {
                    EnsembleTrace trace = ensemble.addTrace();
                    for (int e = 0; e < entries; e++)
                        trace.header().putDouble(indices[e], in.readDouble());
                    float first = in.readFloat();
                    float interval = in.readFloat();
                    float[] samples = new float[in.readInt()];
                    for (int i = 0; i < samples.length; i++)
                        samples[i] = in.readFloat();
                    // The samples are inserted first; the start time and interval are set on the
                    // data afterwards.
                    trace.data().insertArray(samples, samples.length);
                    trace.data().setFirstSampleCoord(first);
                    trace.data().setSampleInterval(interval);
                }
                return ensemble;
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
