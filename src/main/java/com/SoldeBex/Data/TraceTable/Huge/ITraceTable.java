/*
 * Declares row-and-column access to a trace table whose rows are counted and addressed by long and
 * whose columns are found by index or case-insensitive name. The indices from column_indexOfColumn
 * or column_append feed the get and put methods, and writes stay in memory until
 * saveCurrentSection. populateTable and fillEnsembleHeaders copy whole rows out into tables or
 * ensemble headers.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

/**
 * A table of one row per trace that may be larger than memory. Rows are
 * addressed by a long; values are read and written one at a time, and the
 * part of the table in memory (its current section) is written back by
 * saveCurrentSection.
 */
public interface ITraceTable
{
	/**
	 * Valid rows run from 0 to rowCount() - 1, and the get and put methods take only rows in that
	 * range.
	 */
	public long rowCount();

	/**
	 * Column indices used by every other method run from 0 to column_count() - 1.
	 */
	public int column_count();

	public String column_name(int column) throws Exception;

	public DataType column_type(int column) throws Exception;

	public boolean column_exists(String name) throws Exception;

	/* -9999 when the table has no column of that name */
	public int column_indexOfColumn(String name) throws Exception;

	/* the index of the column of that name, added when the table has none */
	public int column_append(String name, DataType type) throws Exception;

	/* the names of all columns */
	public ArrayList<String> columns() throws Exception;

	/* the names of the columns that begin with the prefix (in any case) */
	public ArrayList<String> columns(String prefix) throws Exception;

	/* true when the table has no room left for another column of that type, so that adding one rewrites the whole table */
	public boolean needToExpandTableMemory(DataType type) throws Exception;

	/* gives the column that value in every row */
	public void setColumnValue(int column, float value) throws Exception;

	/**
	 * Each getter converts from the column's own stored type, so any getter can read any column.
	 */
	public int getInt(long row, int column) throws Exception;

	public long getLong(long row, int column) throws Exception;

	public float getFloat(long row, int column) throws Exception;

	public double getDouble(long row, int column) throws Exception;

	public String getString(long row, int column) throws Exception;

	/**
	 * A put changes only the section in memory, and it reaches the file on saveCurrentSection or
	 * when another section is loaded.
	 */
	public void putInt(long row, int column, int value) throws Exception;

	public void putFloat(long row, int column, float value) throws Exception;

	/* writes the section in memory back to its file when it was changed */
	public void saveCurrentSection() throws Exception;

	/* appends the rows firstRow .. firstRow + count - 1 (as far as the table goes) to the table, adding the columns it lacks */
	public void populateTable(Table_Abstract table, long firstRow, int count) throws Exception;

	/* fills the headers of the ensemble's traces from the rows that their row entry names */
	public void fillEnsembleHeaders(Ensemble ensemble) throws Exception;
}
