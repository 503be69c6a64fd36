/*
 * Holds only the Kind enum that ElementCollection uses to choose its row filter and its Layer
 * column.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

/**
 * What the delay-time element windows (ElementCollection) list: the picked
 * traces or all traces.
 */
public class DelayTimeMode
{
	public enum Kind
	{
		Picks,
		Traces
	}
}
