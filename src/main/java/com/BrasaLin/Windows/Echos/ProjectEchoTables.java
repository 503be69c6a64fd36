/*
 * The constructor scans the Echos folder once and keeps the labels sorted; every index handed out
 * is a position in that list. addTab writes the two station tables before listing the label. read
 * loads a line table and remembers its file, and saveStatics writes a table back to the file
 * remembered for it.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The tables of the open project for the echo wizards: its shot and receiver tables, and its lines,
 * each a pair of tables in the project's Echos folder (label.Shots.table and label.Receivers.table),
 * in the order of their labels. A new line takes every station of the project's tables.
 */
public class ProjectEchoTables implements EchoTableProvider
{
	public static final String FOLDER = "Echos";
	public static final String SHOTS = ".Shots.table";
	public static final String RECEIVERS = ".Receivers.table";

	protected String folder;
	protected ArrayList<String> labels = new ArrayList<String>();
	/* the file of each line table handed out */
	protected HashMap<Table_Abstract, String> files = new HashMap<Table_Abstract, String>();

	public ProjectEchoTables()
	{
		folder = RefractionContext.getInstance().projectPath() + FOLDER + File.separator;
		String[] names = new File(folder).list();
		// File.list returns null when the folder does not exist, and the project then has no
		// lines.
		if (names == null)
			return;
		for (String name : names)
		{
			if (name.endsWith(SHOTS))
				labels.add(name.substring(0, name.length() - SHOTS.length()));
		}
		Collections.sort(labels);
	}

	@Override
	public Table_Abstract getShotTable()
	{
		return RefractionContext.getInstance().shotTable();
	}

	@Override
	public Table_Abstract getRecTable()
	{
		return RefractionContext.getInstance().receiverTable();
	}

	@Override
	public int findTab(String label)
	{
		return labels.indexOf(label);
	}

	@Override
	public int addTab(String label) throws Exception
	{
		new File(folder).mkdirs();
		saveStations(getShotTable(), label, SHOTS);
		saveStations(getRecTable(), label, RECEIVERS);
		labels.add(label);
		// Sorting can shift later indexes: with A and C listed, adding B returns 1 and moves C
		// from 1 to 2, so indexes held earlier must be looked up again.
		Collections.sort(labels);
		return labels.indexOf(label);
	}

	/* a line table with the station column of that project table */
	protected void saveStations(Table_Abstract stations, String label, String kind) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(label + kind);
		// Only the first column of the project table is copied, as Int, one row per station, under
		// that column's own name.
		int column = table.column_append(stations.column_name(0), DataType.Int);
		for (int row = 0; row < stations.row_count(); row++)
			table.putInt(table.row_increment(), column, stations.getInt(row, 0));
		table.saveBinary(folder + label + kind);
	}

	@Override
	public Table_Abstract getShotTableAt(int tab) throws Exception
	{
		return read(labels.get(tab) + SHOTS);
	}

	@Override
	public Table_Abstract getRecTableAt(int tab) throws Exception
	{
		return read(labels.get(tab) + RECEIVERS);
	}

	protected Table_Abstract read(String file) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.readBinary(folder + file);
		// Keyed by the table object so that saveStatics can find the file again.
		files.put(table, folder + file);
		return table;
	}

	/* an empty static leaves no value (NaN) */
	@Override
	public void saveStatics(Table_Abstract table, String label, List<String> statics) throws Exception
	{
		int column = table.column_indexOfColumn(label);
		if (column < 0)
			column = table.column_append(label, DataType.Double);
		// Only rows that both sides have are written: 10 table rows and 8 statics write rows 0 to
		// 7 and leave rows 8 and 9 as they were.
		for (int row = 0; row < Math.min(table.row_count(), statics.size()); row++)
		{
			String value = statics.get(row);
			// A non-numeric value makes parseDouble throw, and the table is then not saved.
			table.putDouble(row, column, value.length() == 0 ? Double.NaN : Double.parseDouble(value));
		}
		table.saveBinary(files.get(table));
	}
}
