/*
 * Splits the spec list by whether each label is a trace-table column. The other specs are each
 * queried from the project database and exported at once, in list order, before the trace file is
 * written. The trace specs then drive a single pass over all rows, with column indexes resolved
 * once and each value formatted by type and padded to width; a monitor, when given, receives
 * progress.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Database.DatabaseDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Exports what a column spec list (DatabaseDialog) names into a directory.
 *
 * The specs whose label is a trace-table column make one fixed-width file,
 * TRACE_FILE: a line of the labels, then one line per trace, each value written
 * as the spec's type (Int, Short and Long as whole numbers, cut towards zero, Float and Double as
 * decimals, others as text) and padded to the spec's length. The other specs
 * name a table or view of the project database, each written to its own file
 * (the label with TABLE_EXTENSION) as fixed-width columns.
 */
public class TraceTableExporter
{
	public static final String TRACE_FILE = "TraceTable.txt";
	public static final String TABLE_EXTENSION = ".txt";

	protected String directory;
	protected ArrayList<DatabaseDialog.ColumnSpec> columns;

	public TraceTableExporter(String directory, ArrayList<DatabaseDialog.ColumnSpec> columns)
	{
		this.directory = directory;
		this.columns = columns;
	}

	protected static String pad(String text, int length)
	{
		StringBuilder field = new StringBuilder(text);
		while (field.length() < length)
			field.append(' ');
		return field.toString();
	}

	protected static String format(ITraceTable table, long row, int column, DataType type) throws Exception
	{
		switch (type)
		{
		case Int:
		case Short:
		case Long:
			return Long.toString(table.getLong(row, column));
		case Float:
			return Float.toString(table.getFloat(row, column));
		case Double:
			return Double.toString(table.getDouble(row, column));
		default:
			return table.getString(row, column);
		}
	}

	public void export(ITraceTable table, ITraceTableScannerMonitor monitor)
	{
		try
		{
			ArrayList<DatabaseDialog.ColumnSpec> traceColumns = new ArrayList<DatabaseDialog.ColumnSpec>();
			for (DatabaseDialog.ColumnSpec spec : columns)
			{
				if (table.column_exists(spec.label))
				{
					traceColumns.add(spec);
					continue;
				}
				// The label serves as both query name and table name in the SELECT, so it must
				// name an existing table or view; a failure is reported and ends the whole export.
				Table_Abstract source = RefractionContext.getInstance().getDatabase().queryTable(spec.label, "SELECT * FROM " + spec.label, 0);
				source.exportColumn(new File(directory, spec.label + TABLE_EXTENSION).getPath());
			}
			// Without trace-table specs TRACE_FILE is not written.
			if (traceColumns.isEmpty())
				return;

			int[] indexes = new int[traceColumns.size()];
			for (int i = 0; i < indexes.length; i++)
				indexes[i] = table.column_indexOfColumn(traceColumns.get(i).label);

			BufferedWriter out = new BufferedWriter(new FileWriter(new File(directory, TRACE_FILE)));
			StringBuilder line = new StringBuilder();
			for (DatabaseDialog.ColumnSpec spec : traceColumns)
				line.append(pad(spec.label, spec.length));
			out.write(line.toString());
			out.newLine();
			for (long row = 0; row < table.rowCount(); row++)
			{
				line.setLength(0);
				for (int i = 0; i < indexes.length; i++)
				{
					DatabaseDialog.ColumnSpec spec = traceColumns.get(i);
					line.append(pad(format(table, row, indexes[i], spec.type), spec.length));
				}
				out.write(line.toString());
				out.newLine();
				// Progress is sent every 10000 rows, starting with 0 percent at row 0; e.g. row
				// 20000 of 50000 reports 40, and the loop itself never reports 100.
				if (monitor != null && row % 10000 == 0)
					monitor.setPercentDone(100.0 * row / table.rowCount());
			}
			out.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
