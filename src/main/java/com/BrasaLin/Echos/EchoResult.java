/*
 * Plain counters that EchoRunner.run fills; matchedCount plus unmatchedCount always equals
 * labelCount, and totalCount counts project rows, duplicate stations included.
 */
package com.BrasaLin.Echos;

/**
 * The counts of an echo run (EchoRunner): the records of the project table, the records of the
 * line, and of those the ones whose station was found in the project table and the ones that were
 * not (not there, or on the black list).
 */
public class EchoResult
{
	public int totalCount;
	public int labelCount;
	public int matchedCount;
	public int unmatchedCount;
}
