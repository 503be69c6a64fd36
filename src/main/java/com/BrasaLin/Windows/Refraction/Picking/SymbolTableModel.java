/*
 * A process-wide table model that drives the editing of the symbol table and also decides which
 * picks an ensemble plots. setEnsemble rebuilds the row list from the ensemble's header dictionary
 * and writes the shown rows into its pickPlotData. A cell edit changes its row and notifies the
 * table, then the model's listeners. An edit reaches an ensemble only when setEnsemble is called
 * with that ensemble again.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The look of the first-break picks on the picking displays, one row per pick
 * column (a Float header of the ensembles): whether it is shown, and its
 * colour, size and symbol. setEnsemble offers the pick columns of an ensemble
 * (rows of columns seen before keep their look) and shows the picks of the
 * shown rows on it. An edit is broadcast.
 */
@SuppressWarnings("serial")
public class SymbolTableModel extends AbstractTableModel
{
	/**
	 * Made lazily by the synchronized getInstance, so every picking window shares one set of rows.
	 */
	protected static SymbolTableModel instance = null;

	protected static class Row
	{
		String name;
		boolean shown = false;
		Color color = Color.red;
		int size = 9;
		Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledOval;
	}

	protected static final String[] COLUMNS = { "Pick", "Show", "Colour", "Size", "Symbol" };
	/**
	 * Parallel to COLUMNS by index. The symbol is handed out as a String and turned back into a
	 * symbol by valueOf when it is edited.
	 */
	protected static final Class<?>[] TYPES = { String.class, Boolean.class, Color.class, Integer.class, String.class };

	protected ArrayList<Row> rows = new ArrayList<Row>();
	protected GenericObjectListener listener = new GenericObjectListener();

	public static synchronized SymbolTableModel getInstance()
	{
		if (instance == null)
			instance = new SymbolTableModel();
		return instance;
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			if (ensemble == null)
				return;
			// A fresh list in dictionary order: it takes only Float entries, keeps one row per
			// name regardless of case, and reuses the current row of that name so its look
			// survives. Rows whose column is missing from this ensemble are dropped, so if that
			// column appears later its row comes back with the defaults.
			ArrayList<Row> offered = new ArrayList<Row>();
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				if (entry.type != DataType.Float || find(offered, entry.name) != null)
					continue;
				Row row = find(rows, entry.name);
				if (row == null)
				{
					row = new Row();
					row.name = entry.name;
				}
				offered.add(row);
			}
			rows = offered;
			fireTableDataChanged();

			// Cleared first, so the plot data ends up holding only the rows shown now.
			ensemble.pickPlotData().clear();
			for (Row row : rows)
			{
				if (row.shown)
					ensemble.pickPlotData().add(row.name, row.color, row.size, row.symbol);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static Row find(ArrayList<Row> list, String name)
	{
		for (Row row : list)
		{
			// Case is ignored, so headers named FB and fb share one row.
			if (row.name.equalsIgnoreCase(name))
				return row;
		}
		return null;
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return TYPES[column];
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column > 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int column)
	{
		Row row = rows.get(rowIndex);
		switch (column)
		{
			case 0:
				return row.name;
			case 1:
				return row.shown;
			case 2:
				return row.color;
			case 3:
				return row.size;
			default:
				return row.symbol.toString();
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int column)
	{
		try
		{
			Row row = rows.get(rowIndex);
			if (column == 1)
				row.shown = (Boolean) value;
			else if (column == 2)
				row.color = (Color) value;
			else if (column == 3)
				row.size = Math.max(1, (Integer) value);
			else if (column == 4)
				row.symbol = Java2D_PointSymbol.valueOf(value.toString());
			// The table is notified first, then the listeners. A failed cast or symbol conversion
			// above skips both, so listeners hear only of edits that took effect.
			fireTableCellUpdated(rowIndex, column);
			listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
