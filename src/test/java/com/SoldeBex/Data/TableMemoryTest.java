/*
 * Builds a two-row table with Int, Double and Text columns and checks it three ways. readBinary
 * must give back the names, the row count and the values. exportColumn must write a header line
 * and one fixed-width line per row, and exportCSV must write three lines in row order. Last,
 * importXML of a file that does not exist leaves the table read back earlier with no columns and
 * no rows.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Binary round trip, fixed-width and CSV exports, XML import of a missing file. */
class TableMemoryTest
{
	@Test
	void savesReadsAndExports(@TempDir Path dir) throws Exception
	{
		Table_Memory t = new Table_Memory();
		t.setName("stations");
		t.column_append("Id", DataType.Int);
		t.column_append("X", DataType.Double);
		t.column_append("Label", DataType.Text);
		Object[][] rows = { { 7, 1.5, "north" }, { -3, 250.25, "south" } };
		for (Object[] r : rows)
		{
			// row_increment adds a row and returns its index, which the put calls then fill column
			// by column.
			int row = t.row_increment();
			t.putInt(row, 0, (Integer) r[0]);
			t.putDouble(row, 1, (Double) r[1]);
			t.putString(row, 2, (String) r[2]);
		}

		String bin = dir.resolve("t.bin").toString();
		t.saveBinary(bin);
		Table_Memory back = new Table_Memory();
		back.readBinary(bin);
		// Column names come back in the order they were appended.
		assertEquals(List.of("Id", "X", "Label"), back.column_listOfNames());
		assertEquals(2, back.row_count());
		for (int i = 0; i < 2; i++)
			assertArrayEquals(rows[i], new Object[] { back.getInt(i, 0), back.getDouble(i, 1), back.getString(i, 2) });

		Path cols = dir.resolve("t.txt");
		t.exportColumn(cols.toString());
		List<String> lines = Files.readAllLines(cols);
		assertEquals(3, lines.size());
		// The first 13 characters of the header line hold the first column name padded to width.
		assertEquals("Id", lines.get(0).substring(0, 13).trim(), "columns are 13 wide");
		for (int i = 0; i < 2; i++)
		{
			// Each line is trimmed and split on runs of spaces, which works here because neither
			// label contains a space.
			String[] f = lines.get(i + 1).trim().split("\\s+");
			assertArrayEquals(rows[i], new Object[] { Integer.parseInt(f[0]), Double.parseDouble(f[1]), f[2] });
		}

		Path csv = dir.resolve("t.csv");
		t.exportCSV(csv.toString());
		List<String> csvLines = Files.readAllLines(csv);
		assertEquals(3, csvLines.size());
		// The last CSV line is the second row: its Id comes first and its label last.
		assertTrue(csvLines.get(2).startsWith("-3") && csvLines.get(2).endsWith("south"));

		back.importXML(dir.resolve("missing.xml").toString());
		assertEquals(0, back.column_count());
		assertEquals(0, back.row_count());
	}
}
