/*
 * The combos fire action events whenever code changes their items or selection. Every change made
 * in code therefore raises updating, and actionPerformed ignores events while it is set. setKey
 * and setHeaderDictionary end in one broadcast of their own. A group picked by the user refills
 * the names first and then broadcasts, and a picked name just broadcasts.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Chooses a trace-header entry of an ensemble: its group in one combo, its
 * name within the group in the other, from the entries of the ensemble's
 * header dictionary. Each pick plane (shot, receiver, bin ...) can have a key
 * of its own that the selector takes when that plane is chosen. A change is
 * broadcast to the listeners of getBroadcaster().
 */
public class EnsembleKeySelector extends LinearLayoutWidget implements ActionListener
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected JComboBox<String> groupCombo = new JComboBox<String>();
	protected JComboBox<String> nameCombo = new JComboBox<String>();
	protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
	/* the key (group, name) of each pick plane */
	protected HashMap<Enum<?>, String[]> planeKeys = new HashMap<Enum<?>, String[]>();
	/* while the combos are filled their changes are not told */
	protected boolean updating = false;

	public EnsembleKeySelector(int gap, String title)
	{
		super(Direction.Horizontal, gap, title);
		try
		{
			addComponent(groupCombo, 1);
			addComponent(nameCombo, 1);
			groupCombo.addActionListener(this);
			nameCombo.addActionListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	/* the group of the chosen entry */
	@Override
	public String getName()
	{
		// Overrides Component.getName; groupCombo is still null if this runs before the field
		// initializers, as it can from the superclass constructor.
		return groupCombo == null || groupCombo.getSelectedItem() == null ? "" : groupCombo.getSelectedItem().toString();
	}

	/* the name of the chosen entry */
	public String getSecondaryName()
	{
		return nameCombo.getSelectedItem() == null ? "" : nameCombo.getSelectedItem().toString();
	}

	/* the combos offer the entries of the dictionary; the chosen entry stays where the dictionary has it */
	public void setHeaderDictionary(EnsembleHeaderDictionary headerDictionary)
	{
		try
		{
			// The choice is read before the groups are removed and then put back by setKey, which
			// adds it if the new dictionary lacks it.
			String group = getName();
			String name = getSecondaryName();
			dictionary = headerDictionary;
			updating = true;
			groupCombo.removeAllItems();
			for (int i = 0; i < dictionary.size(); i++)
			{
				// Each group appears once, in the order of its first entry.
				if (((DefaultComboBoxModel<String>) groupCombo.getModel()).getIndexOf(dictionary.getEntry(i).group) < 0)
					groupCombo.addItem(dictionary.getEntry(i).group);
			}
			updating = false;
			setKey(group, name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		finally { updating = false; }
	}

	/* the key the selector takes when the plane is chosen */
	public void setKeys(Enum<?> plane, String group, String name)
	{
		// A later call for the same plane replaces its key; the combos do not change until
		// setPickPlane.
		planeKeys.put(plane, new String[] { group, name });
	}

	/* takes the key of the plane, if it has one */
	public void setPickPlane(Enum<?> plane)
	{
		String[] key = planeKeys.get(plane);
		// A plane with no stored key leaves the choice as it is and broadcasts nothing.
		if (key != null)
			setKey(key[0], key[1]);
	}

	/* chooses the entry; a group or name the dictionary lacks is offered as well */
	public void setKey(String group, String name)
	{
		try
		{
			updating = true;
			selectOrAdd(groupCombo, group);
			// Names are refilled for the new group before the name is chosen, so a name from
			// another group is added at the end.
			fillNames();
			selectOrAdd(nameCombo, name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		finally { updating = false; }
		// Outside the try, so listeners are told even when filling failed.
		broadcaster.broadcast(this, null);
	}

	protected static void selectOrAdd(JComboBox<String> combo, String item)
	{
		// For example, a plane key whose group is not in the dictionary is appended and selected
		// rather than dropped.
		if (((DefaultComboBoxModel<String>) combo.getModel()).getIndexOf(item) < 0)
			combo.addItem(item);
		combo.setSelectedItem(item);
	}

	/* the names of the chosen group */
	protected void fillNames()
	{
		String group = getName();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < dictionary.size(); i++)
		{
			// Groups match regardless of case, so group GEOM also collects the entries of group
			// geom; repeated names appear once.
			if (dictionary.getEntry(i).group.equalsIgnoreCase(group) && !names.contains(dictionary.getEntry(i).name))
				names.add(dictionary.getEntry(i).name);
		}
		nameCombo.removeAllItems();
		for (String name : names)
			nameCombo.addItem(name);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Passed to both combos, since disabling the panel alone does not disable its children.
		super.setEnabled(enabled);
		groupCombo.setEnabled(enabled);
		nameCombo.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (updating)
				return;
			if (event.getSource() == groupCombo)
			{
				updating = true;
				// Refilling the names fires events that would each broadcast; with updating raised
				// they are ignored, and only the one broadcast below follows.
				fillNames();
				updating = false;
			}
			broadcaster.broadcast(this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		finally { updating = false; }
	}
}
