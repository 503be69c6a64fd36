/*
 * Lets callers read the open table, fill an ensemble with the rows whose key lies in a range, and
 * drop the cached indexes once the table has changed.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * An open trace table together with the indexes that find its rows by the
 * value of a key column.
 */
public interface ITraceTable_Wrapper
{
	public ITraceTable traceTable();

	/* adds to the ensemble one trace per row whose key column lies in [from, to], with all the row's values as headers */
	public void populateEnsemble(Ensemble ensemble, String key, long from, long to) throws Exception;

	/* drops the indexes, so that they are built anew from the table's present rows */
	public void recreateIndexers();
}
