/*
 * Matches a line table against a project table by station number and writes one static per line
 * record into the query. run resolves the three column indices through columnOf, parses the black
 * list into a set, and indexes the project rows by station in a map. It then walks the line rows
 * in order, counting each one as matched or unmatched.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Compares a project table of stations (shots or receivers) with a line's table of stations. Each
 * record of the line is looked up in the project table by its station number, in the query's key
 * column of both tables; a station on the black list is not looked up. A station found takes the
 * project's static (the query's value column), one not found takes the survey line's value. The
 * statics go to the query's entries, one per line record, in the line's order.
 */
public class EchoRunner
{
	/**
	 * @param table       the project table
	 * @param lineTable   the line's table
	 * @param query       the columns; gets the statics
	 * @param description names the run in its error messages
	 * @param lineValue   the static of stations the project table lacks
	 * @param blackList   station numbers not to look up, separated by commas or blanks
	 */
	public static EchoResult run(Table_Abstract table, Table_Abstract lineTable, EchoQuery query, String description, String lineValue, String blackList) throws Exception
	{
		// An empty key name gives column 0 and an empty value name gives the project table's last
		// column; the line table is keyed by the same name.
		int key = columnOf(table, query.keyColumn, 0, description);
		int value = columnOf(table, query.valueColumn, table.column_count() - 1, description);
		int lineKey = columnOf(lineTable, query.keyColumn, 0, description);

		HashSet<Integer> skipped = new HashSet<Integer>();
		// Commas, semicolons and whitespace all separate stations, e.g. " 101, 102 ;103" gives
		// {101, 102, 103}; trim keeps a leading blank from producing an extra token.
		for (String station : blackList.trim().split("[,;\\s]+"))
		{
			// A blank list splits into one empty token, which this check skips; a token that is
			// not an integer makes parseInt throw and the run fails.
			if (station.length() > 0)
				skipped.add(Integer.parseInt(station));
		}

		HashMap<Integer, Integer> rows = new HashMap<Integer, Integer>();
		// When a station appears twice in the project table, the later row overwrites the earlier
		// one in the map, so the last row's static is the one used.
		for (int row = 0; row < table.row_count(); row++)
			rows.put(table.getInt(row, key), row);

		EchoResult result = new EchoResult();
		result.totalCount = table.row_count();
		result.labelCount = lineTable.row_count();
		// Clearing first keeps the entries of an earlier run from being mixed into this one.
		query.entries.clear();
		for (int row = 0; row < lineTable.row_count(); row++)
		{
			int station = lineTable.getInt(row, lineKey);
			// A black-listed station is treated as not found even when the project table has it,
			// so it gets lineValue and counts as unmatched.
			Integer found = skipped.contains(station) ? null : rows.get(station);
			if (found == null)
			{
				result.unmatchedCount++;
				query.entries.add(new StaticEntry(lineValue));
				continue;
			}
			result.matchedCount++;
			query.entries.add(new StaticEntry(table.getString(found, value)));
		}
		return result;
	}

	/* the column of that name; the given one when the name is empty */
	protected static int columnOf(Table_Abstract table, String name, int column, String description) throws Exception
	{
		// Only an empty name falls back to the given default column; any other name must exist, or
		// the run fails with a message naming the description, the table and the column.
		if (name.length() == 0)
			return column;
		int index = table.column_indexOfColumn(name);
		if (index < 0)
			throw new Exception(description + ": the table " + table.name() + " has no column " + name);
		return index;
	}
}
