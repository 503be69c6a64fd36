/*
 * Wraps a string combo box so that a preferred string lasts across list changes, and broadcasts
 * changes through a GenericObjectListener. The item listener turns a user's pick into the new
 * preference and broadcasts it. setStringArray silences that listener with the filling flag while
 * it rebuilds the list, then sends one broadcast of what ended up selected.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * A combo box of strings. A new list selects the preferred string when the
 * list holds it, else the first one. The user's choice becomes the preferred
 * string. Its listener hears (this, selected string) when the user picks a
 * string and when a new list is set.
 */
public class ComboStringListWrapper extends JComboBox<String>
{
	protected GenericObjectListener listener = new GenericObjectListener();
	protected String preferred = null;
	/* set while the list is refilled, so that the refill is told once */
	protected boolean filling = false;

	public ComboStringListWrapper()
	{
		addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED events count; each change also raises DESELECTED for the old item,
				// which would otherwise broadcast twice.
				if (filling || e.getStateChange() != ItemEvent.SELECTED)
					return;
				preferred = getSelectedString();
				listener.broadcast(ComboStringListWrapper.this, preferred);
			}
		});
	}

	public ComboStringListWrapper(String preferred)
	{
		this();
		this.preferred = preferred;
	}

	public GenericObjectListener listener()
	{
		return listener;
	}

	/* the selected string; null when the list is empty */
	public String getSelectedString()
	{
		return (String) getSelectedItem();
	}

	/* selects the string now if the list holds it, and whenever a new list holds it */
	public void setPreferredSelected(String name)
	{
		// The preference is stored even when the current list lacks the string, so a later
		// setStringArray can select it. When the list holds it and it isn't already selected, the
		// item listener broadcasts the change.
		preferred = name;
		/* a combo box that can't be edited selects only what its list holds */
		setSelectedItem(name);
	}

	public void setStringArray(ArrayList<String> strings)
	{
		String keep = preferred;
		filling = true;
		try
		{
			// The model selects the first added string by itself, so a list without the preferred
			// string ends with its first string selected, and an empty list leaves nothing
			// selected.
			removeAllItems();
			for (String string : strings)
				addItem(string);
			if (strings.contains(keep))
				setSelectedItem(keep);
		}
		finally
		{
			filling = false;
		}
		// The preference stays as it was, so a list that lacks it doesn't replace it with the
		// first string.
		preferred = keep;
		// The listener hears once per refill, with null when the list is empty.
		listener.broadcast(this, getSelectedString());
	}
}
