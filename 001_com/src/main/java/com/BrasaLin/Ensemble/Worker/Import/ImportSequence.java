package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

/**
 * The source of a processing sequence that reads the open project's traces,
 * samples included: shot by shot (the stations of the shot table, whose first
 * column is the station number), or in blocks of BLOCK_SIZE traces in the
 * order of the trace table (Sequential). The mode is kept in the parameters.
 */
public class ImportSequence extends EnsembleWorker_Base
{
	public enum ExecutionMode
	{
		Shot,
		Sequential
	}

	public static final String MODE_KEY = "ExecutionMode";
	protected static final int BLOCK_SIZE = 1000;

	protected Ensemble output = new Ensemble();
	protected int next = 0;
	protected int total = 0;

	public ImportSequence()
	{
		workerName = "Project traces";
		category = "Import";
		description = "Reads the traces of the open project";
		inputEnabled = false;
		sourceWorker = true;
		providesOutput = true;
	}

	public void setExecutionMode(ExecutionMode mode)
	{
		parameters.string_put(MODE_KEY, mode.name());
	}

	public ExecutionMode getExecutionMode()
	{
		return ExecutionMode.valueOf(parameters.string_get(MODE_KEY, ExecutionMode.Shot.name()));
	}

	@Override
	public String uniqueID()
	{
		return "ImportSequence";
	}

	@Override
	public boolean hasEditorWidget()
	{
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	@Override
	public void getParametersFromWidget()
	{
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	@Override
	public boolean prepareSource()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			next = 0;
			if (getExecutionMode() == ExecutionMode.Shot)
				total = context.shotTable().row_count();
			else
				total = (int) ((context.getTraceTableWrapper().traceTable().rowCount() + BLOCK_SIZE - 1) / BLOCK_SIZE);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			total = 0;
			return false;
		}
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		return next < total;
	}

	@Override
	public Ensemble nextEnsemble()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			if (getExecutionMode() == ExecutionMode.Shot)
				context.ensemble_Shot(output, context.shotTable().getInt(next, 0), true);
			else
				context.fillEnsemble(output, (long) next * BLOCK_SIZE, BLOCK_SIZE, true);
			next++;
			return output;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public double percentDone()
	{
		return total == 0 ? 100.0 : 100.0 * next / total;
	}

	/* a source takes no input: its ensembles come from nextEnsemble */
	@Override
	protected void work(Ensemble input) throws Exception
	{
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		return index == 0;
	}

	@Override
	public String outputName(int index) throws Exception
	{
		return workerName;
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		return output;
	}
}
