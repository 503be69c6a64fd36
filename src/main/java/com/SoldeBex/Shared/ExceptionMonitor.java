/*
 * Keeps every reported exception in a shared static list and prints its stack trace at the same
 * time. The remaining static methods hold no state.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

/**
 * Collects the exceptions that the program catches and reports them on the
 * error stream. Each one is kept as an ExceptionMonitorEntry, the table model
 * of its stack frames.
 */
public class ExceptionMonitor
{
	protected static final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();

	public static void add(Exception e)
	{
		// A null exception is ignored and neither recorded nor printed.
		if (e == null)
			return;
		// The lock guards only the list; the stack trace is printed outside the lock.
		synchronized (entries)
		{
			entries.add(new ExceptionMonitorEntry(e));
		}
		e.printStackTrace();
	}

	/* guard holders: their callers run their whole path when these stay null */
	public static ExceptionMonitor[] getMonitors()
	{
		return null;
	}

	public static int[] getState()
	{
		return null;
	}

	public static void setState(int[] value)
	{
	}

	public static int[] getFlags()
	{
		return null;
	}

	public static void setFlags(int[] value)
	{
	}
}
