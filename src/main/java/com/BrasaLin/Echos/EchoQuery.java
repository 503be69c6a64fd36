/*
 * Holds the two column names an echo run reads and the list of statics it fills. Both factory
 * methods return a query with empty names, so EchoRunner falls back to each table's first column
 * as the key and the project table's last column as the value. The query owns the entries list,
 * which EchoRunner.run clears before each run, so the list only ever holds the statics of the
 * latest run.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

/**
 * What an echo run (EchoRunner) compares: the column of station numbers that ties a line's records
 * to the project table, and the project column whose statics the run takes; and the statics that
 * the last run found, one per line record. An empty key column stands for a table's first column
 * (the station, as the project tables keep it), an empty value column for its last one (the
 * statics added last).
 */
public class EchoQuery
{
	public String keyColumn;
	public String valueColumn;
	/**
	 * Filled by EchoRunner.run after clearing, so it only ever holds one entry per line record of
	 * the latest run.
	 */
	protected List<StaticEntry> entries = new ArrayList<StaticEntry>();

	public EchoQuery(String keyColumn, String valueColumn)
	{
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
	}

	/* the query of the shot tables: the station in the first column, the statics added last */
	public static EchoQuery getPrimaryQuery()
	{
		return new EchoQuery("", "");
	}

	/* the query of the receiver tables, which the project keeps in the same layout */
	public static EchoQuery getSecondaryQuery()
	{
		return new EchoQuery("", "");
	}

	/* the statics of the last run, in the order of the line's records */
	public List<StaticEntry> getEntries()
	{
		return entries;
	}
}
