/*
 * Checks that TraceVelocityAction blanks each first-break pick whose offset over pick time falls
 * outside the context's velocity range, using the project builder from TraceTableActionTest.
 */
package com.BrasaLin.Action.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TraceVelocityAction (the picking menu's quick refine) removes the picks whose apparent velocity lies outside the context's range. */
class TraceVelocityActionTest
{
	@Test
	void removesPicksOutsideVelocityRange(@TempDir Path home) throws Exception
	{
		// offset (ft) and pick (ms): 2000 ft/s, 500 ft/s (too slow), 50000 ft/s (too fast), zero offset, no pick
		RefractionContext context = TraceTableActionTest.openProject(home, "refine",
			new float[] { 100, 100, 1000, 0, 500 }, new float[] { 50, 200, 20, 10, -9999 });
		// The expected array keeps the 2000 ft/s pick and the zero-offset pick, and blanks the 500
		// and 50000 ft/s picks; the no-pick trace stays at -9999.
		context.setVelocities(5000, 30000, 1000);
		assertTrue(new TraceVelocityAction().perform(TraceTableActionTest.MONITOR));

		// Reloads the table so the rows read below are the ones the action stored.
		context.reloadTraceTable();
		ITraceTable table = context.getTraceTableWrapper().traceTable();
		int pick = table.column_indexOfColumn("FirstBreak");
		float[] kept = new float[5];
		for (int row = 0; row < 5; row++)
			kept[row] = table.getFloat(row, pick);
		assertArrayEquals(new float[] { 50, -9999, -9999, 10, -9999 }, kept);
	}
}
