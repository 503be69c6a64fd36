/*
 * Holds a list of header entries and moves it to and from a tab-separated text file. load replaces
 * the list with the file's lines, save writes the list back line for line, and getEntries hands
 * out the live list for editing in between.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The header entries of an ASCII table, kept in a text file, one entry a line:
 * its name, the trace header byte (1-239) its value goes to, the value type,
 * and whether it is reversed, enabled and highlighted, separated by tabs.
 */
public class ASCII
{
	/** one header entry */
	public static class Entry
	{
		public String name;

		/** trace header byte, 1-based */
		public int number;

		public DataType type;

		public boolean reverse;

		public boolean enabled;

		public boolean highlight;
	}

	/** the file of the entries */
	protected String path;

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	public ASCII(String path)
	{
		this.path = path;
	}

	public ArrayList<Entry> getEntries()
	{
		return entries;
	}

	/** reads the entries from the file, replacing the ones held */
	public void load()
	{
		try
		{
			// Cleared before the file is opened, so a missing file leaves an empty list.
			entries.clear();
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					if (line.trim().isEmpty())
						continue;
					// A line with fewer than six fields, or a number that does not parse, throws;
					// the entries read before that line stay.
					String[] fields = line.split("\t");
					Entry entry = new Entry();
					// The name is kept untrimmed, as written.
					entry.name = fields[0];
					entry.number = Integer.parseInt(fields[1].trim());
					entry.type = DataType.typeFromDescription(fields[2].trim());
					// Boolean.parseBoolean gives false for anything but true in any letter case.
					entry.reverse = Boolean.parseBoolean(fields[3].trim());
					entry.enabled = Boolean.parseBoolean(fields[4].trim());
					entry.highlight = Boolean.parseBoolean(fields[5].trim());
					entries.add(entry);
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes the entries to the file */
	public void save()
	{
		try
		{
			PrintWriter writer = new PrintWriter(new FileWriter(path));
			try
			{
				for (Entry entry : entries)
					writer.println(entry.name + "\t" + entry.number + "\t" + entry.type.Description + "\t" + entry.reverse + "\t" + entry.enabled + "\t" + entry.highlight);
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
