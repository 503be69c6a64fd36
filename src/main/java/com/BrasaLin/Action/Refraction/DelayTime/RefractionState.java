/*
 * Loads into static fields, shared by every user, the pieces one line update needs from the open
 * project: the trace table's column indexes, the highest inline bin as the line count, the grid,
 * and the shot and receiver tables wrapped as LineTables. load must run before these fields are
 * read, and each call replaces all of them.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

/**
 * What the line table update (DelayTimeTableUpdate) works on, taken from the
 * open project by load: its trace table with the columns of the line (the
 * inline bin), the first-break pick, the offset, the trace status (Kill, 0
 * for a live trace) and the inline and crossline bins; the number of lines
 * (the largest inline bin); the survey grid to work in; and the line tables,
 * the shot (primary) and receiver (secondary) tables, whose stations of a
 * line take the grid's values in the velocity column of the first refractor.
 */
public class RefractionState
{
	/**
	 * A station table as a line table: storeLine writes the grid's value at
	 * each station of the line (its inline bin, from its X and Y) to the column.
	 */
	public static class LineTable
	{
		public Table_Abstract table;
		public String column = Pecos.getColNameVel(1);
		public boolean modified = false;

		public LineTable(Table_Abstract table)
		{
			this.table = table;
		}

		/**
		 * Writes only the rows whose station falls on the given inline bin of the grid; other rows
		 * keep their value, and a table without X or Y is left untouched.
		 */
		public void storeLine(SurveyGrid grid, int line) throws Exception
		{
			if (!table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
				return;
			int x = table.column_indexOfColumn(Tools_Ensemble.X);
			int y = table.column_indexOfColumn(Tools_Ensemble.Y);
			int target = table.column_append(column, DataType.Double);
			for (int row = 0; row < table.row_count(); row++)
			{
				double stationX = table.getDouble(row, x);
				double stationY = table.getDouble(row, y);
				if (grid.inlineAt(stationX, stationY) == line)
					table.putDouble(row, target, grid.valueAt(stationX, stationY));
			}
		}

		/* the project's station maps are built anew from the tables */
		public void recalculate()
		{
			RefractionContext.refresh();
		}

		/* the windows are told that the table's columns changed */
		public void redraw()
		{
			Messenger.broadcast(Messenger.Message.ColumnsModified, table, column);
		}
	}

	public static TraceTable_Huge traceTable;
	public static int lineCount;
	public static SurveyGrid workGrid;
	public static int lineColumn, timeColumn, offsetColumn, statusColumn, inlineColumn, crosslineColumn;
	public static LineTable primaryTable, secondaryTable;

	/* takes the open project's trace table, grid and station tables */
	public static void load(RefractionContext context) throws Exception
	{
		// The cast throws ClassCastException unless the project's trace table is a
		// TraceTable_Huge.
		traceTable = (TraceTable_Huge) context.getTraceTableWrapper().traceTable();
		inlineColumn = traceTable.column_indexOfColumn(Tools_Ensemble.INLINE);
		crosslineColumn = traceTable.column_indexOfColumn(Tools_Ensemble.CROSSLINE);
		// Lines are counted by inline bin, so lineColumn and inlineColumn hold the same index.
		lineColumn = inlineColumn;
		timeColumn = traceTable.column_indexOfColumn(DelayTimeModel.PICK_COLUMN);
		offsetColumn = traceTable.column_indexOfColumn(Tools_Ensemble.OFFSET);
		statusColumn = traceTable.column_indexOfColumn(Tools_Ensemble.KILL);
		// Starts at 0, so a table with no rows or only negative bins gives a line count of 0; with
		// bins 1 to 12 it is 12.
		lineCount = 0;
		for (long row = 0; row < traceTable.rowCount(); row++)
			lineCount = Math.max(lineCount, traceTable.getInt(row, lineColumn));
		workGrid = context.getGrid();
		// Shots become the primary table and receivers the secondary one, and each writes to the
		// first refractor's velocity column.
		primaryTable = new LineTable(context.shotTable());
		secondaryTable = new LineTable(context.receiverTable());
	}
}
