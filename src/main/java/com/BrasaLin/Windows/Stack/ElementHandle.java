/*
 * controlFlags always returns null, so no caller ever receives any flags.
 */
package com.BrasaLin.Windows.Stack;

/**
 * The control flags that the stack dialog reads before it builds lines. Its only
 * use is an early stop of the build while flags are set; none are set, so the
 * dialog builds its lines to the end.
 */
public class ElementHandle
{
	public static String[] controlFlags()
	{
		return null;
	}
}
