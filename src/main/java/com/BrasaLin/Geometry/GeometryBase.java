/*
 * Keeps a geometry's settings tree and its loaded tables, reads the layouts and header entries for
 * each key on demand, and copies the header entries into the layouts. getFormat caches layouts in
 * formats and getTable caches header entries in headerEntries on first request. refreshValidity
 * therefore only sees header entries that were already requested, while refreshSettings requests
 * them for the header and auxiliary keys. Calling refreshValidity first lets refreshSettings skip
 * the entries that do not fit the trace header, since applyEntries copies only enabled ones.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.ASCII;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a geometry project: its name and folder, the settings file that
 * describes it (read through reader) and the tables loaded for it, by name.
 *
 * A geometry has three ASCII tables, by key: the header table (TABLE_ONE), the
 * auxiliary table (TABLE_TWO) and the detail table (TABLE_THREE). The data file
 * of each is kept in the settings under its key. Its column layout (syntax) is
 * kept in the folder of the geometry projects, so that every geometry reads
 * its files alike; its header entries (the trace header byte each column goes
 * to) are kept in the geometry's own folder.
 */
public class GeometryBase
{
	/* keys of the three ASCII tables */
	public static final String TABLE_ONE = "Header";

	public static final String TABLE_TWO = "Aux";

	public static final String TABLE_THREE = "Detail";

	// tables of the geometry, keyed by table name
	public Map<String, Table_Abstract>	tables		= new HashMap<>();

	// names of the header, auxiliary and detail tables in tables
	protected String					headerTableName	= TABLE_ONE;

	protected String					auxTableName	= TABLE_TWO;

	protected String					detailTableName	= TABLE_THREE;

	protected String					geometryName;

	protected String					geometryPath;

	// path of the settings file of the geometry
	protected String					indexPath;

	// settings of the geometry, read from indexPath
	protected ParameterTree				reader		= new ParameterTree();

	protected boolean					ready		= false;

	// column layouts and header entries of the tables, by key, read when first asked for
	protected Map<String, AsciiFormat>	formats		= new HashMap<>();

	protected Map<String, ASCII>		headerEntries	= new HashMap<>();

	/**
	 * Guard of the index loops: null lets them run through.
	 */
	protected static String[] debugMarker()
	{
		return null;
	}

	/**
	 * Guard of the header-table loops: null lets them run through.
	 */
	public static String[] getLayerNames()
	{
		return null;
	}

	public ParameterTree getParameters()
	{
		return reader;
	}

	/** writes the settings to the settings file */
	public void storeParameters()
	{
		try
		{
			// A failed save is only reported to ExceptionMonitor, so callers such as setFileName
			// are not told that the settings did not reach the file.
			reader.save(indexPath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the data file of the table; "" when none is set */
	public String getFileName(String key)
	{
		return reader.string_get(key, "");
	}

	/** sets the data file of the table and stores the settings */
	public void setFileName(String key, String path)
	{
		// Each call writes the whole settings tree, so setting several files saves it several
		// times.
		reader.string_put(key, path);
		storeParameters();
	}

	/** the file of the table's column layout */
	public String getSyntax(String key)
	{
		// Concatenated with no separator added: key Aux gives the project path followed by
		// Aux.layout.
		return SharedApplicationData.geometryProjectPath() + key + ".layout";
	}

	/** the column layout of the table, read from its file when there is one */
	public AsciiFormat getFormat(String key)
	{
		// A missing layout file still caches an empty AsciiFormat, so the file is not read again
		// for the life of this object, and changes to the returned format are shared with every
		// later caller.
		AsciiFormat format = formats.get(key);
		if (format == null)
		{
			format = new AsciiFormat();
			if (Tools_FileSystem.exists_file(getSyntax(key)))
				format.readFile(getSyntax(key));
			formats.put(key, format);
		}
		return format;
	}

	/** the header entries of the table, read from their file when there is one */
	public ASCII getTable(String key)
	{
		ASCII table = headerEntries.get(key);
		if (table == null)
		{
			// Kept per geometry, unlike layouts; if the file is missing, an empty ASCII bound to
			// that path is cached just like a loaded one.
			String path = geometryPath + key + ".headers";
			table = new ASCII(path);
			if (Tools_FileSystem.exists_file(path))
				table.load();
			headerEntries.put(key, table);
		}
		return table;
	}

	/** disables each header entry whose value would reach past the 240 bytes of the trace header */
	public void refreshValidity()
	{
		try
		{
			for (ASCII table : headerEntries.values())
			{
				for (ASCII.Entry entry : table.getEntries())
				{
					// Short values take 2 bytes and every other type takes 4. Bytes are numbered
					// from 1, so an Int at 239 ends at 242 and is disabled, while a Short at 239
					// ends at 240 and stays enabled.
					int size = entry.type == DataType.Short ? 2 : 4;
					// Entries are only ever disabled here, never enabled again; a number of 0 or
					// below is disabled too.
					if (entry.number < 1 || entry.number + size - 1 > 240)
						entry.enabled = false;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Applies the enabled header entries of the header and auxiliary tables to
	 * the columns of the same name in their layouts: the header byte, the value
	 * type, and whether the value is scaled (highlighted entries; by the inline
	 * scale for the header table, by the crossline scale for the auxiliary one).
	 */
	public void refreshSettings()
	{
		try
		{
			// An error in the header table skips the auxiliary one, and the detail table is never
			// touched.
			applyEntries(TABLE_ONE, true);
			applyEntries(TABLE_TWO, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void applyEntries(String key, boolean inline)
	{
		AsciiFormat format = getFormat(key);
		for (ASCII.Entry entry : getTable(key).getEntries())
		{
			if (!entry.enabled)
				continue;
			for (AsciiFormat.AsciiColumn column : format.getColumns())
			{
				// Names match case-insensitively, and every column with that name takes the entry;
				// a later entry with the same name overwrites an earlier one.
				if (!column.name.equalsIgnoreCase(entry.name))
					continue;
				column.byteOffset = entry.number;
				column.dataType = entry.type;
				// Only one scale flag is set per table; the other flag keeps whatever value the
				// layout had.
				if (inline)
					column.inlineScaled = entry.highlight;
				else
					column.crosslineScaled = entry.highlight;
			}
		}
	}
}
