/*
 * Builds receiver and relation tables in memory and checks how CrosslineGeometry maps a channel to
 * a receiver row. As the assertions show, findIndex looks through the given relation rows for the
 * one whose channel range holds the channel. It spreads that row's first-to-last points over the
 * range and returns the receiver row with that line and point, or -1. A point that has no receiver
 * row is also recorded in the result table.
 */
package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A channel of a relation row lies on the point that the row's channel range spreads to; missing points are listed. */
class CrosslineGeometryTest
{
	static Table_Memory table(String[] names, int[]... rows) throws Exception
	{
		// All columns are Int and appended in the given order, so each row's values fill columns
		// 0, 1, 2 and so on.
		Table_Memory table = new Table_Memory();
		for (String name : names)
			table.column_append(name, DataType.Int);
		for (int[] values : rows)
		{
			int row = table.row_increment();
			for (int c = 0; c < values.length; c++)
				table.putInt(row, c, values[c]);
		}
		return table;
	}

	@Test
	void findsTheCrosslineRowOfAChannel() throws Exception
	{
		Table_Memory receivers = table(new String[] { CrosslineGeometry.LINE, CrosslineGeometry.POINT }, new int[] { 7, 100 }, new int[] { 7, 102 }, new int[] { 7, 104 }, new int[] { 8, 50 });
		String[] relation = { CrosslineGeometry.RECEIVER_LINE, CrosslineGeometry.FIRST_CHANNEL, CrosslineGeometry.LAST_CHANNEL, CrosslineGeometry.FIRST_POINT, CrosslineGeometry.LAST_POINT };
		// channels 1-3 on points 104, 102, 100 (descending, two apart); channels 4-5 on line 8 from point 50 to 51
		Table_Memory aux = table(relation, new int[] { 7, 1, 3, 104, 100 }, new int[] { 8, 4, 5, 50, 51 });

		CrosslineGeometry geometry = new CrosslineGeometry(receivers, aux, new HashMap_Integers<String>());
		assertTrue(geometry.isValid());
		// Only relation rows 0 and 1 are searched by findIndex.
		ArrayList<Integer> rows = new ArrayList<>(List.of(0, 1));
		// Channel 1 is the first of 1..3, so it falls on point 104, which is receiver row 2.
		assertEquals(2, geometry.findIndex(rows, 1));
		assertEquals(1, geometry.findIndex(rows, 2));
		assertEquals(0, geometry.findIndex(rows, 3));
		assertEquals(3, geometry.findIndex(rows, 4));
		assertEquals(-1, geometry.findIndex(rows, 5), "point 51 of line 8 is not a crossline row");
		assertEquals(-1, geometry.findIndex(rows, 6), "no relation row holds channel 6");
		assertEquals(-1, geometry.findIndex(new ArrayList<>(List.of(0)), 4), "channel 4 is not in the shot's rows");
		assertEquals(1, geometry.getResultTable().row_count());
		// Column 1 of the recorded row holds the missing point, 51.
		assertEquals(51, geometry.getResultTable().getInt(0, 1));

		// A relation table with only the line column lacks the channel and point columns, so
		// isValid rejects it and the error message names them.
		CrosslineGeometry incomplete = new CrosslineGeometry(receivers, table(new String[] { CrosslineGeometry.RECEIVER_LINE }), new HashMap_Integers<String>());
		assertFalse(incomplete.isValid());
		assertTrue(incomplete.getErrorMessage().contains(CrosslineGeometry.FIRST_CHANNEL));
	}
}
