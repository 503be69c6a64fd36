/*
 * Holds one shared, lazily created list of listeners and delivers each typed message to all of
 * them in the order they registered. Registration and the copying of the list are synchronized on
 * the singleton. Delivery runs outside the lock, on the caller's thread, and each listener's
 * exception is logged without stopping the rest.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

/**
 * The program-wide message board: a window or worker registers itself once
 * with singleton().addListener(this), and every broadcast reaches all that
 * have registered, with the sender and one object of data.
 */
public class Messenger
{
	public enum Message
	{
		ColumnsModified,
		TraceTableReloaded,
		PickColumnAdded,
		PicksChanged,
		ProjectPolygonModified,
		ProjectVersionChanged,
		ShotGeometryChanged,
		ReceiverGeometryChanged,
		ShotKilled,
		ReceiverKilled,
		ShotSelected,
		ReceiverSelected,
		Bin2DSelected,
		Bin3DSelected,
		ReloadAllGathers,
		Rebinned,
		MoveoutTrendModified,
		ProfileSemblanceRecomputed,
		UpdateBranchOptionChanged
	}

	public interface Listener
	{
		public void handleMessenger(Message message, Object sender, Object data);
	}

	protected static Messenger instance = null;

	protected ArrayList<Listener> listeners = new ArrayList<Listener>();

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized Messenger singleton()
	{
		if (instance == null)
			instance = new Messenger();
		return instance;
	}

	protected Messenger()
	{
	}

	public synchronized void addListener(Listener listener)
	{
		// Null listeners are ignored, and registering the same listener twice still gives a single
		// delivery per broadcast.
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Hands the message, its sender and its data to every registered listener.
	 */
	public static void broadcast(Message message, Object sender, Object data)
	{
		Messenger messenger = singleton();
		ArrayList<Listener> receivers;
		// The copy is taken under the lock and the handlers run after it is released, so other
		// threads can register while messages are delivered, and a new registration takes effect
		// from the next broadcast.
		synchronized (messenger)
		{
			receivers = new ArrayList<Listener>(messenger.listeners);
		}
		for (Listener listener : receivers)
		{
			try
			{
				listener.handleMessenger(message, sender, data);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
