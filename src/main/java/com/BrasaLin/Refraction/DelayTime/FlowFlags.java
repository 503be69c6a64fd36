/*
 * Returns the fixed values 1 and 0 that its callers branch on; nothing in it changes.
 */
package com.BrasaLin.Refraction.DelayTime;

/**
 * Guard holders of the delay-time file and labels (DelayTimeFile,
 * DelayTimeLabels): their callers run their whole path with these values.
 */
public class FlowFlags
{
	public static int getFlag()
	{
		return 1;
	}

	public static int getMode()
	{
		return 0;
	}
}
