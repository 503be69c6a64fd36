/*
 * Stores and reloads a seismic line's section time axis in a small binary file. The constructor
 * reads it when it exists and its MAGIC matches; write sets the fields first and then rewrites the
 * file. isValid tells callers whether the stored axis has at least two samples.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The time axis of a seismic line's analysed section (written by the velocity
 * analysis of the line): the time of the first and last sample (ms) and the
 * sample count. The file is big-endian: MAGIC, the first and last time (double)
 * and the count (int). A section is valid once it was written with at least two
 * samples.
 */
public class SectionFile
{
    public static final int MAGIC = 7733402;

    protected String fileName;
    protected double start = 0.0;
    protected double end = 0.0;
    protected int count = 0;
    /**
     * Kept in step with count: both the constructor and write set it from count > 1, so a single
     * sample or none counts as no section.
     */
    protected boolean valid = false;

    /* the section kept in that file; not valid when there is none */
    public SectionFile(String fileName)
    {
        this.fileName = fileName;
        try
        {
            if (!Tools_FileSystem.exists_file(fileName))
                return;
            DataInputStream in = new DataInputStream(new FileInputStream(fileName));
            try
            {
                // A file whose first int is not MAGIC is left unread, keeping the zero defaults
                // and valid false.
                if (in.readInt() != MAGIC)
                    return;
                start = in.readDouble();
                end = in.readDouble();
                count = in.readInt();
                valid = count > 1;
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public int getCount()
    {
        return count;
    }

    public double getStart()
    {
        return start;
    }

    public double getEnd()
    {
        return end;
    }

    public boolean isValid()
    {
        return valid;
    }

    /* sets the time axis and writes it to the file */
    public void write(double start, double end, int count) throws Exception
    {
        this.start = start;
        this.end = end;
        this.count = count;
        // The file is overwritten whole, in the order the constructor reads: MAGIC, start, end,
        // count.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName));
        try
        {
            out.writeInt(MAGIC);
            out.writeDouble(start);
            out.writeDouble(end);
            out.writeInt(count);
        }
        finally
        {
            out.close();
        }
        // Set only after the file was closed; e.g. write(0, 4000, 1001) makes the section valid,
        // write(0, 0, 1) does not.
        valid = count > 1;
    }
}
