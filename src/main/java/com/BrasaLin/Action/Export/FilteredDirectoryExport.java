/*
 * Narrows the directory export by handing it a writer whose process step is skipped for traces
 * outside the filter region.
 */
package com.BrasaLin.Action.Export;

import com.BrasaLin.Data.TraceTable.TraceFileWriter;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

/**
 * The directory export of the traces inside a region: with the filter enabled,
 * only the traces whose shot and receiver both lie in the filter's polygon are
 * written.
 */
public class FilteredDirectoryExport extends DirectoryExport
{
	public boolean filterEnabled = false;
	public PaintableRegion filter = null;

	public FilteredDirectoryExport()
	{
		title = "Filtered directory export";
	}

	@Override
	protected TraceFileWriter createWriter() throws Exception
	{
		return new TraceFileWriter()
		{
			@Override
			public void process() throws Exception
			{
				// Only a trace whose shot and receiver points are both inside the region goes on
				// to super.process; with the filter off or unset, every trace is written.
				if (filterEnabled && filter != null && !(filter.contains(shotX, shotY) && filter.contains(receiverX, receiverY)))
					return;
				super.process();
			}
		};
	}
}
