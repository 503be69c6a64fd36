/*
 * The constructor fills an in-memory table from the project's trace table and shows it in a table
 * view. fill chooses the columns, then copies the trace table row by row, skipping unpicked rows
 * in Picks mode. fill runs only once, so the window keeps the values copied when it opened.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A window that lists the traces of the open project for the delay time:
 * with Kind.Picks the traces with a first-break pick, each with the layer of
 * the delay-time model that takes it; with Kind.Traces every trace. Each row
 * gives the trace-table row, the shot and receiver stations, the offset and
 * the pick (columns the trace table lacks stay out). The constructor shows
 * the window, modal when asked.
 */
public class ElementCollection extends JDialog
{
	protected DelayTimeMode.Kind kind;
	protected Table_Abstract elements = new Table_Memory();

	public ElementCollection(DelayTimeMode.Kind kind, boolean modal)
	{
		this.kind = kind;
		try
		{
			// fill runs before the view is built, so the table model sees every column and row
			// from the start.
			fill();
			setTitle(kind == DelayTimeMode.Kind.Picks ? "Picked traces" : "Traces");
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(new JTable(new TableAbstractModel(elements))), BorderLayout.CENTER);
			setModal(modal);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(600, 400);
			setLocationRelativeTo(null);
			// With modal set, setVisible blocks until the window closes, so the constructor
			// returns only then; otherwise it returns at once.
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void fill() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		elements.setName(kind.name());
		// Without a trace table the window opens with an empty table that still carries its name.
		if (context.getTraceTableWrapper() == null)
			return;
		ITraceTable traces = context.getTraceTableWrapper().traceTable();
		DelayTimeModel model = RefractionContext.getDelayTimeCounter().getModel();
		String[] names = { Tools_Ensemble.SHOT, Tools_Ensemble.RECEIVER, Tools_Ensemble.OFFSET, DelayTimeModel.PICK_COLUMN };
		int[] from = new int[names.length];
		int[] to = new int[names.length];
		// The Row column always comes first; the others follow in the order of names, leaving out
		// any the trace table lacks, and Layer comes last in Picks mode.
		int rowColumn = elements.column_append("Row", DataType.Long);
		for (int i = 0; i < names.length; i++)
		{
			// from holds each name's trace-table index, negative when the column is missing, and
			// to holds the matching column in elements; the two stations are stored as Int, the
			// offset and the pick as Float.
			from[i] = traces.column_indexOfColumn(names[i]);
			if (from[i] >= 0)
				to[i] = elements.column_append(names[i], i < 2 ? DataType.Int : DataType.Float);
		}
		int layerColumn = kind == DelayTimeMode.Kind.Picks ? elements.column_append("Layer", DataType.Int) : -1;
		int pick = from[3];
		int offset = from[2];
		for (long row = 0; row < traces.rowCount(); row++)
		{
			// In Picks mode a missing pick column skips every row, so the list is empty; a pick of
			// 0, a negative pick or NaN also skips the row.
			if (kind == DelayTimeMode.Kind.Picks && (pick < 0 || !(traces.getFloat(row, pick) > 0.0f)))
				continue;
			int r = elements.row_increment();
			elements.putLong(r, rowColumn, row);
			for (int i = 0; i < names.length; i++)
			{
				if (from[i] < 0)
					continue;
				if (i < 2)
					elements.putInt(r, to[i], traces.getInt(row, from[i]));
				else
					elements.putFloat(r, to[i], traces.getFloat(row, from[i]));
			}
			if (layerColumn >= 0)
				elements.putInt(r, layerColumn, model.findIndex(0.0, 0.0, offset >= 0 ? traces.getFloat(row, offset) : 0.0));
		}
	}
}
