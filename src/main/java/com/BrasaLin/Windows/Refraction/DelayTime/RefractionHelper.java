/*
 * Base of the station-correction helpers. A click on Shots or Receivers loads the station ensemble
 * from the trace table with loadStations and lets the subclass write its values through
 * applyShotCorrections or applyReceiverCorrections. The helper then saves the project history and
 * reports how many values were written. Each written value goes through the inner ChangeLog, whose
 * count actionPerformed reads before and after to measure one click's writes. Subclasses read
 * percentField and delayType and use the ensemble filled just before their call.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A window that copies per-station values from the project's traces into the
 * shot and receiver tables (tomography statics, elevations, delay times, pick
 * statics). Its "Shots" button fills the station ensemble with one trace per
 * trace-table row, the trace standing for the row's shot station (trace.A) and
 * carrying the row's values as headers, then calls applyShotCorrections; the
 * "Receivers" button does the same for the receiver stations. The subclass
 * writes the values it takes and records each change in changeLog().
 */
public abstract class RefractionHelper extends LinearLayoutWidget implements ActionListener
{
	/* the helper's number, named in the change log */
	protected int id;
	/* the station ensemble the apply methods work on */
	protected Ensemble ensemble = new Ensemble();
	/* the share (%) of a correction that is applied */
	protected JTextField percentField = new JTextField("50");
	/* the delay-time layer the delay helper writes */
	protected int delayType = 0;
	protected JButton shotButton;
	protected JButton receiverButton;
	protected JLabel statusLabel = new JLabel(" ");
	protected ChangeLog changeLog = new ChangeLog();

	/* records each value a helper writes into the project history */
	public class ChangeLog
	{
		protected int count = 0;

		/* one value written: the table, its column, the station and the value */
		public void record(String table, String column, int station, double value)
		{
			try
			{
				// Each history entry is one space-separated line: helper 3 writing 12.5 to column
				// "elev" of station 1001 in table "shots" gives "3 shots elev 1001 12.5".
				RefractionContext.getInstance().getHistory().add(id + " " + table + " " + column + " " + station + " " + value);
				// The count rises only after the history accepts the entry, so a failed add is
				// reported to ExceptionMonitor and not counted.
				count++;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/* the number of values recorded since the helper opened */
		public int getCount()
		{
			return count;
		}
	}

	public RefractionHelper(int id)
	{
		super(Direction.Vertical, 0, null);
		this.id = id;
		try
		{
			addHorzPair(new JLabel("Percent applied"), 0, percentField, 10);
			LinearLayoutWidget buttons = createHorizontal(0, null, 0);
			shotButton = buttons.createButton("Shots", this, 0);
			receiverButton = buttons.createButton("Receivers", this, 0);
			addComponent(statusLabel, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* copies the shot values of the station ensemble into the shot table */
	public abstract void applyShotCorrections();

	/* copies the receiver values of the station ensemble into the receiver table */
	public abstract void applyReceiverCorrections();

	public ChangeLog changeLog()
	{
		return changeLog;
	}

	/* the project database */
	public DatabaseConnection getDatabase()
	{
		return RefractionContext.getInstance().getDatabase();
	}

	/* guard holder: callers run their whole path with a non-null array */
	public static RefractionContext[] getContexts()
	{
		// Always returns a new empty array, never null.
		return new RefractionContext[0];
	}

	/**
	 * Fills the station ensemble: one trace per trace-table row with the row's
	 * values as headers, standing for the station of the given trace-table
	 * column (Tools_Ensemble.SHOT or RECEIVER).
	 */
	protected void loadStations(String stationColumn) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		ITraceTable table = context.getTraceTableWrapper().traceTable();
		// rowCount is cast to int, and the ensemble is filled from rows 0 to rows-1 of the trace
		// table.
		int rows = (int) table.rowCount();
		context.fillEnsemble(ensemble, 0, rows, false);
		int column = table.column_indexOfColumn(stationColumn);
		// Trace t is given the station of trace-table row t, so this relies on fillEnsemble
		// producing one trace per row, in row order.
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).A = table.getInt(t, column);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Taking the count before the click lets the status show only this click's writes: 120
			// before and 168 after gives "48 values written".
			int before = changeLog.getCount();
			if (e.getSource() == shotButton)
			{
				loadStations(Tools_Ensemble.SHOT);
				applyShotCorrections();
			}
			else if (e.getSource() == receiverButton)
			{
				loadStations(Tools_Ensemble.RECEIVER);
				applyReceiverCorrections();
			}
			else
				return;
			// The history is saved once per click, after every value of the pass has been
			// recorded.
			RefractionContext.getInstance().getHistory().save();
			statusLabel.setText((changeLog.getCount() - before) + " values written");
		}
		catch (Exception ex)
		{
			// On any failure the status label keeps its previous text, and values recorded before
			// the failure are not saved here.
			ExceptionMonitor.add(ex);
		}
	}
}
