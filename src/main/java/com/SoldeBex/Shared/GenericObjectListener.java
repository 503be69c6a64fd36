/*
 * Keeps a list of listeners and hands each of them the same source and data object in turn. A
 * failure in one listener does not stop the others.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

/**
 * Hands an object from its source on to every registered listener.
 */
public class GenericObjectListener
{
	public interface Listener
	{
		public void handleGenericObjectListener(Object source, Object data);
	}

	protected ArrayList<Listener> listeners = new ArrayList<Listener>();

	public GenericObjectListener()
	{
	}

	public void addListener(Listener listener)
	{
		// Null listeners are ignored, and a listener that is already in the list is not added
		// again, so it gets one call per broadcast.
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void broadcast(Object source, Object data)
	{
		// Iterating over a copy lets a listener add listeners during the broadcast without
		// disturbing the loop.
		for (Listener listener : new ArrayList<Listener>(listeners))
		{
			try
			{
				listener.handleGenericObjectListener(source, data);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/* guard holder: its callers run their whole path when it stays null */
	public static String[] getState()
	{
		return null;
	}
}
