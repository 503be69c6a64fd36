package com.SoldeBex.Data.TraceTable;

/**
 * Hears how far a scan of a trace table has come.
 */
public interface ITraceTableScannerMonitor
{
	/* percent of the rows scanned, 0 to 100 */
	public void setPercentDone(double percentDone);
}
