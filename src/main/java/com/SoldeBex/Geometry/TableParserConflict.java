/*
 * Gathers the differences of one station, one ConflictColumn per column name. TableParser creates
 * it on the station's first difference. It adds differences through addDifference and counts
 * traces in d, and createSimpleTable turns each column into a row.
 */
package com.SoldeBex.Geometry;

import java.util.ArrayList;

/**
 * What a TableParser found wrong with one station of its table: traces that
 * carry the station's number with other values than the station's row.
 * a - the station number (the value of the table's key column)
 * c - the station's row in the table
 * d - the number of traces found in conflict with the row
 * e - the number of the handled ensemble in which the first of them was found
 * f - the columns in conflict
 */
public class TableParserConflict
{
	/**
	 * One column in conflict: a - its name, b - the largest difference found
	 * between a trace's value and the row's.
	 */
	public static class ConflictColumn
	{
		public String a;
		public double b;

		public ConflictColumn(String name)
		{
			a = name;
			// addDifference overwrites this right after construction.
			b = 0.0;
		}
	}

	public int a;
	public int c;
	public int d;
	public int e;
	public ArrayList<ConflictColumn> f = new ArrayList<ConflictColumn>();

	public TableParserConflict(int station, int row, int ensemble)
	{
		a = station;
		c = row;
		// Starts at zero; TableParser adds one per conflicting trace.
		d = 0;
		e = ensemble;
	}

	/**
	 * Records a difference in the named column, keeping the largest one.
	 */
	public void addDifference(String column, double difference)
	{
		// Columns are matched by exact name in a linear search and stay in the order they were
		// first reported.
		for (ConflictColumn conflictColumn : f)
		{
			if (conflictColumn.a.equals(column))
			{
				// Keeps the largest: 0.5, 2.0, then 1.0 on one column leave 2.0.
				conflictColumn.b = Math.max(conflictColumn.b, difference);
				return;
			}
		}
		ConflictColumn conflictColumn = new ConflictColumn(column);
		conflictColumn.b = difference;
		f.add(conflictColumn);
	}
}
