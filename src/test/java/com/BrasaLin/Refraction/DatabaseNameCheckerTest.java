/*
 * Writes a project with a shot table and a receiver table into a temporary home and opens it
 * through the RefractionContext singleton. The static look-ups of DatabaseNameChecker then read
 * that open project: column names, value ranges, the grid fitted to the station coordinates, a
 * column spread over a SurveyGrid, and the name check. The second test writes a delay from an
 * ensemble to a shot station through RefractionGlobalInfo and moves that station. Both tests call
 * openProject first, so each one runs against a newly written project.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Math.SurveyGrid;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The look-ups over the open project's station tables: shared names, ranges, the grid fitted to the stations, a column gridded, and a delay pick written to a station. */
class DatabaseNameCheckerTest
{
	/* stations: number, X, Y, then the extra column's value */
	static void saveStations(File file, String extra, double[][] rows) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("stations");
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		int elev = table.column_append("Elev1", DataType.Double);
		// The extra column's name differs between the tables, so it appears in only one of them.
		int other = table.column_append(extra, DataType.Double);
		for (double[] values : rows)
		{
			int row = table.row_increment();
			table.putInt(row, station, (int) values[0]);
			table.putDouble(row, x, values[1]);
			table.putDouble(row, y, values[2]);
			table.putDouble(row, elev, values[3]);
			// The fourth value goes to Elev1; the extra column starts at 0.0 in every row.
			table.putDouble(row, other, 0.0);
		}
		table.saveBinary(file.getPath());
	}

	static RefractionContext openProject(Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		// mkdirs must succeed because the temporary home is new, and the folder depends on the
		// home path set just before.
		File project = new File(SharedApplicationData.staticsProjectPath(), "grid1");
		assertTrue(project.mkdirs());
		// Shots 1 and 2 lie at (0,0) and (100,0) with Elev1 values 10 and 20; receivers 7 and 8
		// lie at (0,50) and (100,50) with values 30 and 40.
		saveStations(new File(project, "Shots.table"), "DT1", new double[][] { { 1, 0, 0, 10 }, { 2, 100, 0, 20 } });
		saveStations(new File(project, "Receivers.table"), "Vel0", new double[][] { { 7, 0, 50, 30 }, { 8, 100, 50, 40 } });
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("grid1");
		return context;
	}

	@Test
	void namesRangesAndGridOfTheStations(@TempDir Path home) throws Exception
	{
		openProject(home);
		// DT1 and Vel0 each occur in only one table, so four shared names remain, sorted; the
		// filter "elev" matches Elev1 regardless of case.
		assertEquals(List.of("Elev1", "Station", "X", "Y"), DatabaseNameChecker.getNames());
		assertEquals(List.of("Elev1"), DatabaseNameChecker.getNames("elev"));

		// With these flags only the shot rows count, so the largest Elev1 is 20.
		Range_Double shots = DatabaseNameChecker.valueRange("Elev1", true, false);
		assertEquals(20.0, shots.rangeMax());
		Range_Double all = DatabaseNameChecker.valueRange("Vel0", true, true);
		assertTrue(all.rangeValid(), "the shot table has no Vel0 and is left out");

		// The clone lets updateGrid fit a copy rather than the grid that getGrid returns.
		Grid3D_Conversion grid = DatabaseNameChecker.getGrid().clone();
		DatabaseNameChecker.updateGrid(grid);
		// 25 m bins over x from 0 to 100 give 100/25 + 1 = 5 lines; over y from 0 to 50 they give
		// 50/25 + 1 = 3.
		assertEquals(5, grid.numInline(), "25 m bins from x 0 to 100");
		assertEquals(3, grid.numCrossline());
		Grid3D_Conversion single = grid.clone();
		single.setBinCounts(1, 1);
		assertEquals(1, single.numInline(), "a grid of one line has that line");
		assertEquals(1, single.numCrossline());

		SurveyGrid survey = new SurveyGrid(grid);
		DatabaseNameChecker.loadColumn(survey, "Elev1", 2);
		// (100,50) is receiver 8 itself, so the value is its 40; (50,25) is the centre of the four
		// stations, so it gets the mean (10+20+30+40)/4 = 25.
		assertEquals(40.0f, survey.valueAt(100, 50), 1e-4);
		assertEquals(25.0f, survey.valueAt(50, 25), 1e-4, "equally far from all four stations");

		Table_Memory bad = new Table_Memory();
		bad.setName("t");
		bad.column_append("2nd pick", DataType.Double);
		// checkNames throws for a table whose column name is "2nd pick".
		assertThrows(Exception.class, () -> DatabaseNameChecker.checkNames(bad));
	}

	@Test
	void delayPickMovesAndAssignsTheShot(@TempDir Path home) throws Exception
	{
		RefractionContext context = openProject(home);
		Ensemble ensemble = new Ensemble();
		// The entry's group and name match the DT1 column of the shot table.
		int delay = ensemble.dictionary().addEntry("Shot", "DT1", DataType.Double);
		ensemble.addTrace().header().putDouble(delay, 12.0);
		ensemble.addTrace().header().putDouble(delay, 18.0);

		RefractionGlobalInfo info = RefractionGlobalInfo.singleton();
		// Station 2 receives the mean of 12 and 18, which is 15, in row 1 of the shot table.
		info.assignShotDelays(ensemble, 2);
		info.moveShot(2, 105.0, 3.0);
		assertEquals(15.0, context.shotTable().getDouble(1, context.shotTable().column_indexOfColumn("DT1")));
		assertEquals(105.0, context.shotTable().getDouble(1, context.shotTable().column_indexOfColumn("X")));
		// The edits stay in memory and mark the project as changed.
		assertTrue(context.hasUnsavedChanges());
	}
}
