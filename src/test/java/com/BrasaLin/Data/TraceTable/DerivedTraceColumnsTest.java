/*
 * Builds a project whose trace table holds three traces, each with one Time header set to -1,
 * along with one-station shot and receiver tables and a model file written by TomographyModelTest.
 * It opens the project and runs the attenuation and the tomography column scans on its trace
 * table. Each scan is expected to throw IndexOutOfBoundsException. The final loop confirms that
 * the first column of every row still reads -1, so neither scan wrote a value.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyModelTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The derived trace columns, each by its scan over the project's trace table: attenuation (as TracePickingDialog
 * runs it) and tomography, whose model is the project's tomography model file. Both scans stop where the scanner
 * reads each trace's amplitude from its hidden column (TraceTableScanner.java:365 name "", read at :492), before
 * any value is written.
 */
class DerivedTraceColumnsTest
{
	@Test
	void attenuationAndTomographyColumnsStopOnHiddenAmplitudeColumn(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "columns");
		File folder = new File(project, "TraceTable");
		assertTrue(folder.mkdirs());
		for (String file : new String[] { "Shots.table", "Receivers.table" })
		{
			Table_Memory stations = new Table_Memory();
			stations.setName("stations");
			// One row with Station 1; row_increment supplies the row and column_append the column
			// index within the same call.
			stations.putInt(stations.row_increment(), stations.column_append("Station", DataType.Int), 1);
			stations.saveBinary(new File(project, file).getPath());
		}
		Ensemble traces = new Ensemble();
		int time = traces.dictionary().addEntry("Trace", "Time", DataType.Float);
		for (int t = 0; t < 3; t++)
			traces.addTrace().header().putFloat(time, -1f);
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		// Model file written with the arguments 4, 1500 and 3000; the assertion below reads its
		// cell size back as 10.
		TomographyModelTest.writeModel(project.toPath().resolve("Tomography.model"), 4, 1500f, 3000f);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("columns");
		ITraceTable traceTable = context.getTraceTableWrapper().traceTable();

		AttenuationTraceColumn attenuation = new AttenuationTraceColumn();
		// The parameters are set directly on the fields before the scan, which is given null as
		// its second argument.
		attenuation.velocity = 3000.0;
		attenuation.exponent = 2.0;
		Exception stop = assertThrows(IndexOutOfBoundsException.class, () -> attenuation.scan(traceTable, null));
		// The message pins down where the scan stops: index -9999 into a list of length 1.
		assertEquals("Index -9999 out of bounds for length 1", stop.getMessage());

		TomographyTraceColumn tomography = new TomographyTraceColumn();
		// A new TomographyTraceColumn takes its model from the project opened above, so its cell
		// size matches the file.
		assertEquals(10.0, tomography.tomographyModel.getCellSize(), "the session's model is the project's file");
		assertNotNull(tomography.tomographyCalc);
		assertThrows(IndexOutOfBoundsException.class, () -> tomography.scan(traceTable, null));

		// Every row still holds the -1 written before the scans.
		for (long row = 0; row < 3; row++)
			assertEquals(-1f, traceTable.getFloat(row, 0));
	}
}
