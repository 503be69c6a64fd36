/*
 * Fills a TraceTable_Huge in batches from one reusable Ensemble of 1000 traces, with enough rows
 * to need three section files. It then reads the folder back through TraceTable_Huge_Wrapper,
 * checks every row's Id and Time, and runs an Id range query.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTableHugeTest
{
	@Test
	void appendsOverSectionsSavesAndReadsEveryRowBack(@TempDir Path dir) throws Exception
	{
		Ensemble batch = new Ensemble();
		int id = batch.dictionary().addEntry("Trace", "Id", DataType.Int);
		int time = batch.dictionary().addEntry("Trace", "Time", DataType.Float);
		for (int t = 0; t < 1000; t++)
			batch.addTrace();
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "Trace", batch, 4);
		// Two full sections plus 500 rows, so the third section file is only partly filled.
		int rows = 2 * TraceTable_Huge.SECTION_ROWS + 500;
		for (int first = 0; first < rows; first += 1000)
		{
			// Only the last batch is trimmed, from the end, down to the rows still wanted; for
			// example, with 2500 rows the batches would hold 1000, 1000 and 500 traces.
			while (batch.traceCount() > rows - first)
				batch.removeTrace(batch.traceCount() - 1);
			for (int t = 0; t < batch.traceCount(); t++)
			{
				// Id is 7 times the global row number and Time is half of it, so the expected
				// values of any row follow from its index.
				batch.trace(t).header().putInt(id, 7 * (first + t));
				batch.trace(t).header().putFloat(time, 0.5f * (first + t));
			}
			// appendEnsemble returns the number of rows it took, which must equal the batch size.
			assertEquals(batch.traceCount(), table.appendEnsemble(batch));
		}
		// Called once after the last batch and before the section files are checked.
		table.finishedAppending(null);
		for (int s = 0; s < 3; s++)
			assertTrue(Files.isRegularFile(dir.resolve("TraceTable_Section_" + s + ".bin")));

		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(dir.toString());
		ITraceTable read = wrapper.traceTable();
		assertEquals(rows, read.rowCount());
		int idColumn = read.column_indexOfColumn("Id"), timeColumn = read.column_indexOfColumn("Time");
		assertEquals(DataType.Float, read.column_type(timeColumn));
		for (long row = 0; row < rows; row++)
		{
			assertEquals(7 * row, read.getInt(row, idColumn), "row " + row);
			assertEquals(0.5f * row, read.getFloat(row, timeColumn), "row " + row);
		}

		Ensemble across = new Ensemble();
		// Both ends of the Id range are included: 7*99998 through 7*100001 gives four rows, in row
		// order.
		wrapper.populateEnsemble(across, "Id", 7 * 99998, 7 * 100001);
		assertEquals(4, across.traceCount());
		for (int t = 0; t < 4; t++)
			assertEquals(0.5f * (99998 + t), across.trace(t).header().getFloat(across.dictionary().getEntryIndex("Trace", "Time")));
	}
}
