/*
 * Builds one-row tables and runs EchoRunner with a query naming Station and Static. It checks the
 * matched count, the value stored in the query entry, and the message given when the second table
 * lacks the Station column.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;

/** A query's named columns are looked up in both tables; a column a table lacks stops the run and names both. */
class EchoRunnerTest
{
	/**
	 * Every column is Double. Row 0 gets 5 in the first column and 1.5 times the column index in
	 * the others, so for shots Static (index 1) holds 1.5 and Elev holds 3.0.
	 */
	static Table_Memory table(String name, String... columns) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		for (String column : columns)
			table.column_append(column, DataType.Double);
		table.putDouble(table.row_increment(), 0, 5);
		for (int column = 1; column < columns.length; column++)
			table.putDouble(0, column, 1.5 * column);
		return table;
	}

	@Test
	void takesTheNamedColumnsAndRefusesOnesThatAreMissing() throws Exception
	{
		Table_Memory shots = table("shots", "Station", "Static", "Elev");
		EchoQuery query = new EchoQuery("Station", "Static");
		// Both tables hold Station 5 in row 0, so that one row matches and the query entry takes
		// the Static value, read back as the text 1.5.
		EchoResult result = EchoRunner.run(shots, table("line", "Station"), query, "shots", "", " ");
		assertEquals(1, result.matchedCount);
		assertEquals("1.5", query.getEntries().get(0).getValue());

		Exception missing = assertThrows(Exception.class, () -> EchoRunner.run(shots, table("line", "Point"), query, "shots", "", ""));
		// The message starts with the label passed as the fourth argument, then names the table
		// and the missing column.
		assertEquals("shots: the table line has no column Station", missing.getMessage());
	}
}
