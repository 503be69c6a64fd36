/*
 * Reads a geometry's ASCII data files into memory tables named by their section keys and records
 * which key serves as the header table or the detail table. The inherited index building and
 * saving then use those tables. Sections are created on demand and cached by key. loadPrimary or
 * loadSecondary must run before process, since loading is what fills tables and sets the table
 * names that process hands to load. store saves whichever tables exist when it is called.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A geometry element being made (GeometryDialog): the geometry of that name,
 * whose sections (its ASCII tables, by key) are read from their data files
 * with their column layouts. The primary section becomes the header table of
 * the index, the secondary one its detail table; process builds the index
 * over them and store writes the settings and the tables into the geometry's
 * folder.
 */
public class ElementHandle extends GeometryIndex
{
	/** one ASCII table of the element */
	public class Section
	{
		public final String key;

		public Section(String key)
		{
			this.key = key;
		}

		/** reads the section as the header table of the index */
		public void loadPrimary()
		{
			// The name changes only after a successful read, so a failed load keeps the previous
			// header table name.
			if (read())
				headerTableName = key;
		}

		/** reads the section as the detail table of the index */
		public void loadSecondary()
		{
			if (read())
				detailTableName = key;
		}

		/* parses each line of the data file into a table of the section's layout */
		protected boolean read()
		{
			try
			{
				String fileName = getFileName(key);
				// A missing file, or a layout whose createColumns fails, returns false and leaves
				// tables unchanged.
				if (!Tools_FileSystem.exists_file(fileName))
					return false;
				AsciiFormat format = getFormat(key);
				Table_Abstract table = new Table_Memory();
				table.setName(key);
				if (!format.createColumns(table))
					return false;
				BufferedReader in = new BufferedReader(new FileReader(fileName));
				try
				{
					String line;
					// Every line, any title line included, goes to parseLine, and its result is
					// not checked.
					while ((line = in.readLine()) != null)
						format.parseLine(table, line, 0);
				}
				finally
				{
					in.close();
				}
				// Replaces any table with the same key, so loading a section twice keeps only the
				// latest read.
				tables.put(key, table);
				return true;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return false;
		}
	}

	protected Map<String, Section> sections = new HashMap<>();

	public ElementHandle(String geometryName) throws Exception
	{
		super(geometryName);
	}

	public Section getSection(String key)
	{
		// One Section per key, kept for the life of this object.
		Section section = sections.get(key);
		if (section == null)
		{
			section = new Section(key);
			sections.put(key, section);
		}
		return section;
	}

	/** builds the index over the header and detail tables; valid tells whether it could */
	public void process()
	{
		// valid is overwritten on every call, so a failed rerun marks an index that was built
		// before as invalid.
		valid = load();
	}

	/** writes the settings and each table read into the geometry's folder */
	public void store()
	{
		try
		{
			storeParameters();
			// Every entry in tables is written as geometryPath + key + ".table"; a failure stops
			// the remaining writes, but the settings are already saved.
			for (Map.Entry<String, Table_Abstract> entry : tables.entrySet())
				entry.getValue().saveBinary(geometryPath + entry.getKey() + ".table");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
