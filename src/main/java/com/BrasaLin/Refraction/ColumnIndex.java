/*
 * Chooses the table whose column names a header group offers and lists those names. The group is
 * compared without case to the shot and receiver group names; any other group uses the trace
 * table, or gets an empty list when the context has no trace-table wrapper.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * The column names that a trace selection can use for a header group: the
 * shot table's for the shot group, the receiver table's for the receiver
 * group, and the trace table's for any other group (SequenceSettingsWidget).
 */
public class ColumnIndex
{
	protected RefractionContext context;

	public ColumnIndex(RefractionContext context)
	{
		this.context = context;
	}

	/* the columns of the group's table; none when it is not open */
	public ArrayList<String> columnsFor(String group)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			Table_Abstract table = null;
			// Only the shot and receiver branches copy names from a table, while the trace branch
			// returns the trace table's list as is. A null group or a failing look-up is passed to
			// ExceptionMonitor and yields the names gathered so far.
			if (group.equalsIgnoreCase(Tools_Ensemble.SHOT))
				table = context.shotTable();
			else if (group.equalsIgnoreCase(Tools_Ensemble.RECEIVER))
				table = context.receiverTable();
			else if (context.getTraceTableWrapper() != null)
				return context.getTraceTableWrapper().traceTable().columns();
			if (table != null)
			{
				for (int c = 0; c < table.column_count(); c++)
					names.add(table.column_name(c));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}
}
