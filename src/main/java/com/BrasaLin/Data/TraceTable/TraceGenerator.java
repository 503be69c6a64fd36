/*
 * Trace-table scanner that feeds every trace into a GatherPaintable, one addSample per trace, and
 * compacts the gather's cells once the scan has finished.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;

/**
 * Fills a gather paintable from the trace table: each trace is added as a
 * sample at its midpoint, with its shot and receiver, its offset and its
 * amplitude as weight, to the cells whose radius holds the midpoint.
 */
public class TraceGenerator extends TraceTableScanner
{
	protected GatherPaintable gather;

	public TraceGenerator(GatherPaintable gather)
	{
		this.gather = gather;
	}

	@Override
	public void process() throws Exception
	{
		try
		{
			// The offset is narrowed to float for the gather.
			gather.addSample(midX, midY, shotId, receiverId, (float) offset, amplitude);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void finish() throws Exception
	{
		// Compaction runs once, after all samples are in.
		gather.compactCells();
	}
}
