/*
 * Indexes the crossline table by (line, point) once, in the constructor, and then findIndex maps a
 * shot's channel to a crossline row on demand. The constructor checks the required columns and
 * caches their indices. It then builds rowByPoint and walks every channel of every auxiliary row
 * to record unmatched points. valid becomes true only if all of that finishes. findIndex and
 * pointOf read the auxiliary table live through the cached column indices, so they depend on the
 * constructor having passed the column checks.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * The crossline lookup of the SEG-Y trace export: which row of the crossline
 * (receiver) table a trace of a shot belongs to. Each row of the auxiliary
 * (relation) table spreads a channel range over a range of points of one
 * receiver line; a trace's channel within a row's range gives its point, and
 * the crossline row of that line and point is the trace's. The result table
 * lists the points that the auxiliary rows reach but the crossline table lacks.
 * Built the way TableMerger is for the inline side.
 */
public class CrosslineGeometry
{
	/* columns of the crossline table */
	public static final String LINE = "Line";

	public static final String POINT = "Point";

	/* columns of the auxiliary table */
	public static final String RECEIVER_LINE = "ReceiverLine";

	public static final String FIRST_CHANNEL = "FirstChannel";

	public static final String LAST_CHANNEL = "LastChannel";

	public static final String FIRST_POINT = "FirstPoint";

	public static final String LAST_POINT = "LastPoint";

	/**
	 * Stays false if a column is missing or any step throws; errorMessage then holds the reason,
	 * which for an exception is its message and may be null.
	 */
	protected boolean valid = false;

	protected String errorMessage = "";

	protected Table_Abstract crosslineTable;

	protected Table_Abstract auxTable;

	protected Table_Abstract resultTable = new Table_Memory();

	/**
	 * Indices into auxTable, reused by pointOf and findIndex; they stay 0 if construction stopped
	 * before they were set.
	 */
	protected int receiverLineColumn, firstChannelColumn, lastChannelColumn, firstPointColumn, lastPointColumn;

	/* row of the crossline table by (line, point) */
	protected HashMap_Integers<Integer> rowByPoint = new HashMap_Integers<>();

	/**
	 * @param crosslineTable the crossline table
	 * @param auxTable the auxiliary table
	 * @param names the names of the files the tables were read from, by file number
	 */
	public CrosslineGeometry(Table_Abstract crosslineTable, Table_Abstract auxTable, HashMap_Integers<String> names)
	{
		try
		{
			this.crosslineTable = crosslineTable;
			this.auxTable = auxTable;
			// The result columns are added before any check, so getResultTable always has these
			// three columns, possibly with no rows, even when the geometry is invalid.
			resultTable.setName("MissingPoints");
			int lineResult = resultTable.column_append(LINE, DataType.Int);
			int pointResult = resultTable.column_append(POINT, DataType.Int);
			int rowResult = resultTable.column_append("AuxRow", DataType.Int);

			// A missing column ends construction with valid false and names the first missing
			// column; the crossline columns are checked before the auxiliary ones.
			for (String name : new String[] { LINE, POINT })
			{
				if (!crosslineTable.column_exists(name))
				{
					errorMessage = "The crossline table has no column " + name;
					return;
				}
			}
			for (String name : new String[] { RECEIVER_LINE, FIRST_CHANNEL, LAST_CHANNEL, FIRST_POINT, LAST_POINT })
			{
				if (!auxTable.column_exists(name))
				{
					errorMessage = "The auxiliary table has no column " + name;
					return;
				}
			}
			int lineColumn = crosslineTable.column_indexOfColumn(LINE);
			int pointColumn = crosslineTable.column_indexOfColumn(POINT);
			receiverLineColumn = auxTable.column_indexOfColumn(RECEIVER_LINE);
			firstChannelColumn = auxTable.column_indexOfColumn(FIRST_CHANNEL);
			lastChannelColumn = auxTable.column_indexOfColumn(LAST_CHANNEL);
			firstPointColumn = auxTable.column_indexOfColumn(FIRST_POINT);
			lastPointColumn = auxTable.column_indexOfColumn(LAST_POINT);

			// the first row of each point counts
			for (int row = 0; row < crosslineTable.row_count(); row++)
			{
				int line = crosslineTable.getInt(row, lineColumn);
				int point = crosslineTable.getInt(row, pointColumn);
				// A duplicate (line, point) keeps the earlier row, so findIndex always answers
				// with the lowest matching row index.
				if (!rowByPoint.containsKey(line, point))
					rowByPoint.put(row, line, point);
			}

			// the points the auxiliary rows reach that the crossline table lacks
			for (int row = 0; row < auxTable.row_count(); row++)
			{
				int line = auxTable.getInt(row, receiverLineColumn);
				int first = auxTable.getInt(row, firstChannelColumn);
				int last = auxTable.getInt(row, lastChannelColumn);
				// Channels run from the smaller bound to the larger, so a reversed range such as
				// FirstChannel 10, LastChannel 1 covers channels 1 to 10. A point that several
				// channels or rows reach is listed once for each of them.
				for (int channel = Math.min(first, last); channel <= Math.max(first, last); channel++)
				{
					int point = pointOf(row, channel);
					if (rowByPoint.containsKey(line, point))
						continue;
					int result = resultTable.row_increment();
					resultTable.putInt(result, lineResult, line);
					resultTable.putInt(result, pointResult, point);
					// AuxRow records which auxiliary row reached the missing point.
					resultTable.putInt(result, rowResult, row);
				}
			}
			valid = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public Table_Abstract getResultTable()
	{
		return resultTable;
	}

	/* the point of the channel in the auxiliary row: the channels spread evenly over the row's points */
	protected int pointOf(int row, int channel) throws Exception
	{
		int firstChannel = auxTable.getInt(row, firstChannelColumn);
		int lastChannel = auxTable.getInt(row, lastChannelColumn);
		int firstPoint = auxTable.getInt(row, firstPointColumn);
		int lastPoint = auxTable.getInt(row, lastPointColumn);
		// A single-channel row maps every channel to FirstPoint, which also avoids dividing by
		// zero.
		if (lastChannel == firstChannel)
			return firstPoint;
		// Linear interpolation rounded to the nearest point: FirstChannel 1, LastChannel 11,
		// FirstPoint 100, LastPoint 120 gives channel 6 the point 100 + round(5 * 20 / 10) = 110.
		// A reversed point range counts down.
		return firstPoint + (int) Math.round((channel - firstChannel) * (double) (lastPoint - firstPoint) / (lastChannel - firstChannel));
	}

	/**
	 * The crossline row of the channel.
	 * @param rowIds the auxiliary rows of the trace's shot
	 * @return the row of the crossline table; -1 when no auxiliary row holds the
	 * channel or the crossline table lacks its point
	 */
	public int findIndex(ArrayList<Integer> rowIds, int channel)
	{
		try
		{
			// Rows are tried in the given order, and the first row whose channel range holds the
			// channel and whose point exists wins. A row that holds the channel but whose point is
			// missing does not stop the search.
			for (int row : rowIds)
			{
				int first = auxTable.getInt(row, firstChannelColumn);
				int last = auxTable.getInt(row, lastChannelColumn);
				if (channel < Math.min(first, last) || channel > Math.max(first, last))
					continue;
				int line = auxTable.getInt(row, receiverLineColumn);
				int point = pointOf(row, channel);
				if (rowByPoint.containsKey(line, point))
					return rowByPoint.get(line, point);
			}
		}
		catch (Exception e)
		{
			// An error on any row ends the search with -1, even if a later row would have matched.
			ExceptionMonitor.add(e);
		}
		return -1;
	}
}
