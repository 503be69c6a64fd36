/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the buffer the host reads a trace into, as floats.
 */
package com.BrasaLin.Echos;

public class TraceBuffer
{
	protected float[] samples;

	protected TraceBuffer(int length)
	{
		samples = new float[length];
	}
}
