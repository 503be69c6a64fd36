/*
 * Runs one directory export as an action. execute points the shared RefractionContext's site
 * folder at outputPath, then has a fresh writer from createWriter scan the whole trace table,
 * forwarding each percent to the window's monitor, and always clears the site folder afterwards.
 * createWriter is the hook that subclasses override to change which traces are written.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Data.TraceTable.TraceFileWriter;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Exports the project's trace table as per-site text files into a directory:
 * a TraceFileWriter scans the trace table, and each site's file goes to the
 * site's sub-folder of outputPath (RefractionContext.getSiteInfo).
 */
public class DirectoryExport extends ProcessAction
{
	/* the directory the site folders go to */
	public String outputPath;

	public DirectoryExport()
	{
		isExport = true;
		requiresProject = true;
		title = "Directory export";
		bufferSize = 512;
	}

	/* the writer that scans the trace table */
	protected TraceFileWriter createWriter() throws Exception
	{
		return new TraceFileWriter();
	}

	@Override
	public boolean execute(final IProgressMonitor monitor)
	{
		RefractionContext context = RefractionContext.getInstance();
		try
		{
			context.setSiteFolder(outputPath);
			createWriter().scan(context.getTraceTableWrapper().traceTable(), percent -> monitor.setPercentDone(percent));
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
		finally
		{
			// Runs on success and on failure alike, so no later user of the context sees this
			// export's folder.
			context.setSiteFolder(null);
		}
	}
}
