package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;

/**
 * Chooses one trace header of an ensemble: its group (the key) and its name
 * (the sub key), each from the entries of the header dictionary it is given.
 * Each pick plane may have its own keys (setKeys), which setPickPlane selects.
 * A change of the choice by the user is broadcast.
 */
public class EnsembleKeySelector extends LinearLayoutWidget implements ItemListener
{
	protected JComboBox<String> keyCombo = new JComboBox<String>();
	protected JComboBox<String> subKeyCombo = new JComboBox<String>();
	protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
	protected HashMap<PickPlaneEnum, String[]> planeKeys = new HashMap<PickPlaneEnum, String[]>();
	protected String key = "";
	protected String subKey = "";
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected boolean updating = false;

	public EnsembleKeySelector(int gap, String title)
	{
		super(Direction.Horizontal, gap, title);
		try
		{
			addComponent(keyCombo, 10);
			addComponent(subKeyCombo, 10);
			keyCombo.addItemListener(this);
			subKeyCombo.addItemListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	/* the key and sub key chosen when the plane is set */
	public void setKeys(PickPlaneEnum plane, String key, String subKey)
	{
		planeKeys.put(plane, new String[] { key, subKey });
	}

	public void setPickPlane(PickPlaneEnum plane)
	{
		String[] keys = planeKeys.get(plane);
		if (keys != null)
			setKey(keys[0], keys[1]);
	}

	/* offers the dictionary's entries; the chosen key and sub key are kept */
	public void setHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		try
		{
			this.dictionary = dictionary;
			fillCombos();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setKey(String key, String subKey)
	{
		try
		{
			this.key = key;
			this.subKey = subKey;
			fillCombos();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the key: the group of the chosen header */
	@Override
	public String getName()
	{
		return key;
	}

	/* the sub key: the name of the chosen header within its group */
	public String getSecondaryName()
	{
		return subKey;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		keyCombo.setEnabled(enabled);
		subKeyCombo.setEnabled(enabled);
	}

	/* the groups of the dictionary, and the names of the chosen group, with the chosen ones selected */
	protected void fillCombos()
	{
		updating = true;
		try
		{
			ArrayList<String> groups = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				if (!groups.contains(entry.group))
					groups.add(entry.group);
				if (entry.group.equals(key) && !names.contains(entry.name))
					names.add(entry.name);
			}
			fill(keyCombo, groups, key);
			fill(subKeyCombo, names, subKey);
		}
		finally
		{
			updating = false;
		}
	}

	protected void fill(JComboBox<String> combo, ArrayList<String> items, String selected)
	{
		combo.removeAllItems();
		for (String item : items)
			combo.addItem(item);
		if (items.contains(selected))
			combo.setSelectedItem(selected);
		else
			combo.setSelectedIndex(-1);
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if (updating || event.getStateChange() != ItemEvent.SELECTED)
				return;
			if (event.getSource() == keyCombo)
			{
				key = (String) keyCombo.getSelectedItem();
				fillCombos();
			}
			else
				subKey = (String) subKeyCombo.getSelectedItem();
			broadcaster.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
