/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: makes trace buffers and reads their samples.
 */
package com.BrasaLin.Echos;

public class TraceBufferUtil
{
	public static TraceBuffer createBuffer(int length)
	{
		return new TraceBuffer(length);
	}

	public static float readFloat(TraceBuffer buffer, int index)
	{
		return buffer.samples[index];
	}
}
