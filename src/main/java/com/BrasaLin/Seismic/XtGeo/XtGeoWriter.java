/*
 * Writes everything through one buffered little-endian stream that the constructor opens. The call
 * order is writeHeader once, then writeTrace once per gather, then close. Nothing checks that the
 * number of gathers written matches the count given to writeHeader.
 */
package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes shot gathers to a file that the XtGeo tools read with numpy: a text
 * header of five lines (MAGIC, the survey name, the unit, the number of
 * gathers and the samples per trace), then per gather its shot number, x and y
 * (-9999 when unknown), its trace count and its traces, each samplesPerTrace
 * 32-bit floats (shorter traces are padded with 0, longer ones cut). The binary
 * part is little-endian, as numpy reads it by default.
 */
public class XtGeoWriter
{
    public static final String MAGIC = "XTGEO-SHOTS 1";

    protected DataOutputStream out;
    protected int samplesPerTrace;

    public XtGeoWriter(String fileName, int samplesPerTrace) throws Exception
    {
        this.samplesPerTrace = samplesPerTrace;
        // Opening happens at once and replaces any file already at that name.
        out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
    }

    public void writeHeader(String name, String unit, int gatherCount) throws Exception
    {
        // Lines end in a bare newline, and the text is UTF-8.
        String header = MAGIC + "\n" + name + "\n" + unit + "\n" + gatherCount + "\n" + samplesPerTrace + "\n";
        out.write(header.getBytes(StandardCharsets.UTF_8));
    }

    public void writeTrace(Ensemble gather, int shot, double x, double y) throws Exception
    {
        // One gather record, in this order: int shot, double x, double y, int trace count, then
        // the samples of each trace.
        writeInt(shot);
        writeDouble(x);
        writeDouble(y);
        writeInt(gather.traceCount());
        // One buffer serves every trace and is replaced only when a trace's length differs from
        // the one before.
        float[] samples = new float[0];
        for (int t = 0; t < gather.traceCount(); t++)
        {
            EnsembleTrace trace = gather.trace(t);
            if (samples.length != trace.data().length())
                samples = new float[trace.data().length()];
            trace.data().copyToArray(samples);
            // Every trace takes exactly samplesPerTrace floats, so a reader can step through
            // gathers by the counts alone.
            for (int i = 0; i < samplesPerTrace; i++)
                writeFloat(i < samples.length ? samples[i] : 0.0f);
        }
    }

    public void close() throws Exception
    {
        // Closing flushes the buffer; data written without close may never reach the file.
        out.close();
    }

    protected void writeInt(int value) throws Exception
    {
        // DataOutputStream writes big-endian, so reversing the bytes first gives little-endian;
        // for example, 1 is written as 01 00 00 00. writeDouble and writeFloat use the same trick.
        out.writeInt(Integer.reverseBytes(value));
    }

    protected void writeDouble(double value) throws Exception
    {
        out.writeLong(Long.reverseBytes(Double.doubleToLongBits(value)));
    }

    protected void writeFloat(float value) throws Exception
    {
        out.writeInt(Integer.reverseBytes(Float.floatToIntBits(value)));
    }
}
