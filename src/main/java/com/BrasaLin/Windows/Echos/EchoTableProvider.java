/*
 * Callers get a line index from findTab or addTab and fetch that line's tables with getShotTableAt
 * and getRecTableAt. They then hand one of those tables back to saveStatics, with the label of the
 * column to fill.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

import java.util.List;

/**
 * The tables the echo wizards work on: the project's shot and receiver tables, and its lines (tabs,
 * found by their label), each with a shot and a receiver table, where the comparison saves its statics.
 */
public interface EchoTableProvider
{
	public Table_Abstract getShotTable();

	public Table_Abstract getRecTable();

	/* the index of the line of that label; -1 when there is none */
	public int findTab(String label);

	/* adds a line of that label; returns its index */
	public int addTab(String label) throws Exception;

	public Table_Abstract getShotTableAt(int tab) throws Exception;

	public Table_Abstract getRecTableAt(int tab) throws Exception;

	/* puts the statics, one per record, into the column of that label of a line's table, and saves the table */
	public void saveStatics(Table_Abstract table, String label, List<String> statics) throws Exception;
}
