package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The named trace-header entries of an ensemble. An entry is known by its group
 * and name (in any case) and has a preferred type and the index at which each
 * trace header holds its value. Indices count up from 0 in the order of adding.
 */
public class EnsembleHeaderDictionary
{
	public static class Entry
	{
		public String group;
		public String name;
		public int index;
		public DataType type;
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected HashMap<String, Entry> lookup = new HashMap<String, Entry>();

	protected static String key(String group, String name)
	{
		return group.toLowerCase(Locale.ROOT) + '\u0000' + name.toLowerCase(Locale.ROOT);
	}

	/* the index of the entry, added with the type when the dictionary has none of that group and name */
	public int addEntry(String group, String name, DataType type)
	{
		String key = key(group, name);
		Entry entry = lookup.get(key);
		if (entry == null)
		{
			entry = new Entry();
			entry.group = group;
			entry.name = name;
			entry.index = entries.size();
			entry.type = type;
			entries.add(entry);
			lookup.put(key, entry);
		}
		return entry.index;
	}

	/* a dictionary with the same entries at the same indices */
	public EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary copy = new EnsembleHeaderDictionary();
		for (Entry entry : entries)
			copy.addEntry(entry.group, entry.name, entry.type);
		return copy;
	}

	public int size()
	{
		return entries.size();
	}

	/* the entry at that index */
	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	public boolean containsEntry(String group, String name)
	{
		return lookup.containsKey(key(group, name));
	}

	public int getEntryIndex(String group, String name) throws Exception
	{
		return entry(group, name).index;
	}

	public DataType getPreferredType(String group, String name) throws Exception
	{
		return entry(group, name).type;
	}

	protected Entry entry(String group, String name) throws Exception
	{
		Entry entry = lookup.get(key(group, name));
		if (entry == null)
			throw new Exception("The trace header has no entry " + group + " " + name);
		return entry;
	}
}
