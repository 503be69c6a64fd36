/*
 * Holds one static query, state, which always returns null.
 */
package com.BrasaLin.Action.Import;

/**
 * Guard holder for SegyImporter: with no state held it reads every file and
 * batch of traces and finishes the appended trace table.
 */
public class FlowGuard
{
	public static String[] state()
	{
		return null;
	}
}
