/*
 * Holds a delay model's layers, its station selection and its listeners. The station tables are
 * fetched from the project's RefractionContext on every call, so counts follow the open project
 * and nothing is cached. Views learn of changes only through notifyChanged, which callers invoke
 * after editing layers or the selection.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * The layers of a delay model over the open project's stations: the
 * receiver table (primary) and the shot table (secondary), and the station
 * chosen in the model's views. Listeners hear of every change
 * (notifyChanged). Not the trace window of the delay-time menu
 * (com.BrasaLin.Windows.Refraction.DelayTime.ElementCollection).
 */
public class ElementCollection
{
	protected ArrayList<Layer> layers = new ArrayList<Layer>();
	protected ArrayList<ModelListener> listeners = new ArrayList<ModelListener>();
	protected SelectionState selection = new SelectionState();

	/* guard holder: null, under which the layer table's cells run their whole path */
	public static String[] getLabels()
	{
		return null;
	}

	public Table_Abstract getPrimaryTable()
	{
		return RefractionContext.getInstance().receiverTable();
	}

	public Table_Abstract getSecondaryTable()
	{
		return RefractionContext.getInstance().shotTable();
	}

	public SelectionState getSelection()
	{
		return selection;
	}

	public int getShotCount()
	{
		return getSecondaryTable().row_count();
	}

	public int getReceiverCount()
	{
		return getPrimaryTable().row_count();
	}

	public void addListener(ModelListener listener)
	{
		// Duplicates, by equals, are ignored, so a listener added twice hears each change once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/* the number of layers */
	public int getSize()
	{
		return layers.size();
	}

	public Layer getLayerAt(int index)
	{
		// Throws IndexOutOfBoundsException outside 0 to getSize() − 1.
		return layers.get(index);
	}

	public Object getElementAt(int index)
	{
		return layers.get(index);
	}

	/* tells the listeners that the layers changed */
	public void notifyChanged()
	{
		// Iterates over a copy, so a listener may add listeners while being told; a failing
		// listener is reported and the rest still hear the change.
		for (ModelListener listener : new ArrayList<ModelListener>(listeners))
		{
			try
			{
				listener.onModelChanged(this, "");
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
