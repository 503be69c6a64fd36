/*
 * A plain mutable holder: amplitudes starts null and the numbers start at zero until the reader or
 * writer sets them.
 */
package com.BrasaLin.Seismic;

/**
 * One trace record of a seismic line's point files and of the pages of its
 * SeismicPageTable: the trace's inline, crossline and channel numbers and its
 * samples as 16-bit values, each the sample times scale.
 */
public class TraceRecord
{
    public short[] amplitudes;
    public float scale;
    public int inlineNumber;
    public int crosslineNumber;
    public int channel;
}
