/*
 * Source worker that turns the open project into ensembles, either one shot gather per call or a
 * block of trace-table rows per call. prepareSource takes the shot stations and row count from
 * RefractionContext and resets both cursors. hasMoreEnsembles prepares on demand and checks the
 * cursor of the current mode, and nextEnsemble fills an ensemble and advances that cursor. The
 * mode lives only in the parameters as a name: the combo box writes it there and every method
 * reads it back, so a change takes effect on the next call. The outputs hand on the ensemble last
 * passed to work, not the one nextEnsemble builds.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The source worker of a processing sequence over the open project: it gives
 * the project's traces with their trace-table headers and samples, one shot
 * gather after the other in the order of the shot table (ExecutionMode.Shot),
 * or in blocks of BLOCK_SIZE traces in trace-table order (Sequential). The mode
 * is kept in the parameters by its name (EnsembleIterator reads it there).
 */
public class ImportSequence extends EnsembleWorker_Base implements ActionListener
{
	public enum ExecutionMode
	{
		Shot, Sequential
	}

	/**
	 * Parameter key of the mode name. A stored name that is not a constant makes
	 * ExecutionMode.valueOf throw IllegalArgumentException.
	 */
	protected static final String MODE = "ExecutionMode";
	/**
	 * Rows asked for per Sequential ensemble; the last block may reach past rowCount.
	 */
	protected static final int BLOCK_SIZE = 1000;

	/**
	 * Stays null until prepareSource succeeds; hasMoreEnsembles uses that to prepare on demand.
	 */
	protected RefractionContext context = null;
	/* Shot: the shot stations and the next one to give */
	protected int[] shots = new int[0];
	protected int nextShot = 0;
	/* Sequential: the trace-table rows and the next one to give */
	protected long rowCount = 0;
	protected long nextRow = 0;

	protected Ensemble inputEnsemble = null;

	protected LinearLayoutWidget editorLayout = null;
	protected JComboBox<ExecutionMode> modeCombo;

	public ImportSequence()
	{
		try
		{
			workerName = "Project traces";
			category = "Import";
			description = "Gives the traces of the open project, by shot or in trace-table order.";
			enabled = true;
			editable = true;
			sourceWorker = true;
			inputEnabled = false;
			providesOutput = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public String uniqueID()
	{
		return "ImportSequence";
	}

	public void setExecutionMode(ExecutionMode mode)
	{
		parameters.string_put(MODE, mode.name());
	}

	protected ExecutionMode executionMode()
	{
		// Falls back to Shot when no mode has been stored.
		return ExecutionMode.valueOf(parameters.string_get(MODE, ExecutionMode.Shot.name()));
	}

	/* takes the shot stations (the shot table's first column) or the trace count of the open project; false without one */
	@Override
	public boolean prepareSource()
	{
		try
		{
			context = RefractionContext.getInstance();
			// The cursors are reset on every preparation, so a new run starts at the first shot
			// and row.
			nextShot = 0;
			nextRow = 0;
			if (!context.isAvailable(MODE))
			{
				statusMessage = "No project with a trace table is open";
				// Clearing the context makes the next hasMoreEnsembles call try to prepare again.
				context = null;
				return false;
			}
			Table_Abstract table = context.shotTable();
			// One station per shot-table row, read from column 0, in table order.
			shots = new int[table.row_count()];
			for (int row = 0; row < shots.length; row++)
				shots[row] = table.getInt(row, 0);
			// Both the shot list and the row count are read whatever the mode, so the mode can
			// change after preparing.
			rowCount = context.getTraceTableWrapper().traceTable().rowCount();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			context = null;
			return false;
		}
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		if (context == null && !prepareSource())
			return false;
		if (executionMode() == ExecutionMode.Shot)
			return nextShot < shots.length;
		return nextRow < rowCount;
	}

	@Override
	public Ensemble nextEnsemble()
	{
		Ensemble ensemble = new Ensemble();
		try
		{
			if (executionMode() == ExecutionMode.Shot)
			{
				// Must follow a true hasMoreEnsembles, or the index passes the end of shots.
				int shot = shots[nextShot++];
				context.ensemble_Shot(ensemble, shot, true);
				statusMessage = "Shot " + shot;
			}
			else
			{
				context.fillEnsemble(ensemble, nextRow, BLOCK_SIZE, true);
				statusMessage = "Trace " + nextRow;
				// The cursor advances by a full block; e.g. with 2500 rows, blocks start at 0,
				// 1000 and 2000, and nextRow then reaches 3000, which ends the run.
				nextRow += BLOCK_SIZE;
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		// After an exception the ensemble is returned as far as it was filled, and the error is
		// recorded in ExceptionMonitor.
		return ensemble;
	}

	@Override
	public double percentDone()
	{
		if (executionMode() == ExecutionMode.Shot)
			return shots.length > 0 ? 100.0 * nextShot / shots.length : 0.0;
		// Math.min keeps the last, overshooting block at 100%, e.g. min(3000, 2500) / 2500.
		return rowCount > 0 ? 100.0 * Math.min(nextRow, rowCount) / rowCount : 0.0;
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The editor is built once and reused; the combo box starts at the stored mode.
			if (editorLayout == null)
			{
				editorLayout = LinearLayoutWidget.vert(3, null);
				modeCombo = new JComboBox<ExecutionMode>(ExecutionMode.values());
				modeCombo.setSelectedItem(executionMode());
				modeCombo.addActionListener(this);
				editorLayout.addComponent(modeCombo, 0);
				editorLayout.addStretch(10);
			}
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Copies the selection into the parameters first, then broadcasts the change under the
			// MODE key.
			getParametersFromWidget();
			broadcast(this, MODE);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void getParametersFromWidget()
	{
		// Before the editor exists, the parameters keep what setExecutionMode last stored.
		if (editorLayout == null)
			return;
		setExecutionMode((ExecutionMode) modeCombo.getSelectedItem());
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
		if (editorLayout != null)
			modeCombo.setSelectedItem(executionMode());
	}

	/* a source takes no input: what it is given is handed on */
	@Override
	protected void work(Ensemble input) throws Exception
	{
		inputEnsemble = input;
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		// Valid only once work has been given a non-null ensemble.
		return index == 0 && inputEnsemble != null;
	}

	@Override
	public String outputName(int index) throws Exception
	{
		return index == 0 ? "Traces" : "";
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		return index == 0 ? inputEnsemble : null;
	}
}
