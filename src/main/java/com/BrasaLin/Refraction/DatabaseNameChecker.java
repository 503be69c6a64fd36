/*
 * Every method reads the project through the single RefractionContext instance, so all results
 * depend on the shot table, receiver table, grid and database open at the time of the call. Most
 * methods catch their own failures, hand them to ExceptionMonitor and return what they have built
 * so far. The check methods instead throw on the first failure. The grid helpers run in a fixed
 * order: prepare, then add the stations, then compute.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Static look-ups and checks over the open project's shot and receiver
 * tables and its database: the column names the two tables share (all of
 * them, or those of a kind: the per-layer columns share a prefix), the range
 * of a column's values, whether a table exists, the project grid fitted to
 * the stations, a column's station values gridded, a column written to the
 * database, and whether a table's column names are fit for the database.
 *
 * The stations' positions are the X and Y columns of the two tables.
 */
public class DatabaseNameChecker
{
	/* guard holder: its callers run their whole path with false */
	public static boolean check()
	{
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// names

	/* the names of the columns that both tables have, sorted */
	public static ArrayList<String> getNames(Table_Abstract first, Table_Abstract second)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			// The names follow the first table's order until the sort runs. If a look-up throws
			// partway, the list comes back partial and unsorted.
			for (String name : first.column_listOfNames())
				if (second.column_exists(name))
					names.add(name);
			Collections.sort(names);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/* the names of the columns that the project's shot and receiver tables both have, sorted */
	public static ArrayList<String> getNames()
	{
		RefractionContext context = RefractionContext.getInstance();
		return getNames(context.shotTable(), context.receiverTable());
	}

	/* those of getNames() that begin with the kind, in any case */
	public static ArrayList<String> getNames(String kind)
	{
		ArrayList<String> names = new ArrayList<String>();
		// The match is a prefix test without case, so kind "Ab" keeps "ABC" and "abd" but not
		// "xAb".
		for (String name : getNames())
			if (Tools_Strings.startsWithIgnoreCase(name, kind))
				names.add(name);
		return names;
	}

	/* the range of the column's values over the shot table, the receiver table or both; tables without the column are left out */
	public static Range_Double valueRange(String column, boolean shots, boolean receivers)
	{
		// Both tables write into this one range object, so when both flags are set the result
		// covers both tables. A failure leaves whatever was set before it.
		Range_Double range = new Range_Double();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			if (shots && context.shotTable().column_exists(column))
				context.shotTable().column_range(column, range);
			if (receivers && context.receiverTable().column_exists(column))
				context.receiverTable().column_range(column, range);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return range;
	}

	/* true when a table of that name is in the project database (inDatabase) or a file or folder of that name in the project folder (inFolder) */
	public static boolean tableExists(String name, boolean inDatabase, boolean inFolder)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			// When inDatabase is false, hasTable is never called; a database match returns before
			// the folder is looked at.
			if (inDatabase && context.getDatabase().hasTable(name))
				return true;
			// The name is appended straight to projectPath(), and both a file test and a folder
			// test are made on that path.
			String path = context.projectPath() + name;
			if (inFolder && (Tools_FileSystem.exists_file(path) || Tools_FileSystem.exists_path(path)))
				return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/* throws when a column name of the table is not a database name: a letter, then letters, digits and underscores */
	public static void checkNames(Table_Abstract table) throws Exception
	{
		for (String name : table.column_listOfNames())
		{
			// The length test comes first, so charAt never runs on an empty name. A name such as
			// "1st" fails on its first character. Checking stops at the first bad name.
			if (name.length() < 1 || !Character.isLetter(name.charAt(0)) || !Tools_Strings.isAlphaNumeric(name, true, false))
				throw new Exception("Not a database column name: " + name + " (table " + table.name() + ")");
		}
	}

	/* writes the column of the project's shot and receiver tables to their tables in the project database */
	public static void saveColumn(String column)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			DatabaseConnection database = context.getDatabase();
			// The shot table is written before the receiver table, so if the shot write throws,
			// the receiver table is not written.
			database.updateColumnValues(context.shotTable(), column);
			database.updateColumnValues(context.receiverTable(), column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// grids

	/* the project grid */
	public static Grid3D_Conversion getGrid()
	{
		return RefractionContext.getInstance().getGridConversion();
	}

	/* the inline direction of the project grid, in radians counter-clockwise from the X axis */
	public static double getAngle()
	{
		return getGrid().inlineAngle();
	}

	/* sets the grid's inline and crossline range to the bins that hold the project's shots and receivers */
	public static void updateGrid(Grid3D_Conversion grid)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			// The finder is prepared once before both tables feed it, so shots and receivers
			// together decide the range.
			grid.prepareRangeFinder();
			for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
			{
				// A table without X or Y adds nothing. If both tables lack them, the grid is only
				// prepared.
				if (!table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
					continue;
				int x = table.column_indexOfColumn(Tools_Ensemble.X);
				int y = table.column_indexOfColumn(Tools_Ensemble.Y);
				// Every row is added, with no filter on its values.
				for (int row = 0; row < table.row_count(); row++)
					grid.addToRangeFinder(table.getDouble(row, x), table.getDouble(row, y));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills every bin of the grid from the column's values at the project's
	 * shots and receivers, by inverse-distance weighting with that power.
	 */
	public static void loadColumn(SurveyGrid grid, String column, int power)
	{
		try
		{
			// The compute works on the points added just before it, and a failure while adding
			// skips the compute.
			addStations(grid, column);
			grid.compute(power);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* starts the grid afresh with the column's value at each shot and receiver of the tables that have the column as its points */
	static void addStations(SurveyGrid grid, String column) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		// Resetting and clearing first keeps the points of an earlier column out of this one.
		grid.reset();
		grid.clear();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			if (!table.column_exists(column) || !table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
				continue;
			int x = table.column_indexOfColumn(Tools_Ensemble.X);
			int y = table.column_indexOfColumn(Tools_Ensemble.Y);
			int value = table.column_indexOfColumn(column);
			// Each value is narrowed to float, and every station gets the same weight 1.0f.
			for (int row = 0; row < table.row_count(); row++)
				grid.addPoint(table.getDouble(row, x), table.getDouble(row, y), (float) table.getDouble(row, value), 1.0f);
		}
	}

	/**
	 * A map layer of the project database table of that name: a point at each
	 * row's X and Y. An empty layer when the table can't be read.
	 */
	public static DataSeriesPaintable loadLayer(String table)
	{
		return createPaintable(table, null);
	}

	/* a map layer of the table, as loadLayer, whose points are coloured by the column's values */
	public static DataSeriesPaintable createPaintable(String table, String column)
	{
		// The layer is made before the try, so a failed query still returns it with whatever title
		// and columns were set before the failure.
		DataSeriesPaintable layer = new DataSeriesPaintable();
		try
		{
			layer.setTitle(table);
			layer.setXColumn(Tools_Ensemble.X);
			layer.setYColumn(Tools_Ensemble.Y);
			if (column != null)
			{
				layer.setValueColumn(column);
				// Colouring is switched on only when a value column is given; loadLayer passes
				// null.
				layer.valueColored = true;
			}
			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			// The query selects every row and column of the named table.
			layer.setTable(database.queryTable(table, "SELECT * FROM " + table, 0));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return layer;
	}

	// ------------------------------------------------------------------------------------------
	// checks of the delay-time work

	/**
	 * Checks a table of points (its first two columns are x and y) for the
	 * database: with names its column names must be database names (throws
	 * otherwise). Returns false when two successive points lie farther apart
	 * than the spacing.
	 */
	public static boolean check(Table_Abstract table, double spacing, boolean names) throws Exception
	{
		// The name check runs first, so a bad name throws even when the spacing test would also
		// fail.
		if (names)
			checkNames(table);
		// Each row is compared with the row before it, so a table with 0 or 1 row returns true.
		for (int row = 1; row < table.row_count(); row++)
		{
			double dx = table.getDouble(row, 0) - table.getDouble(row - 1, 0);
			double dy = table.getDouble(row, 1) - table.getDouble(row - 1, 1);
			// The test is strict. Points (0,0) then (3,4) are 5 apart, which gives false for
			// spacing 4 and true for spacing 5.
			if (Math.sqrt(dx * dx + dy * dy) > spacing)
				return false;
		}
		return true;
	}

	/**
	 * Throws when the column name is no database name, or when it is the
	 * reserved column and the region is not used (the whole reserved column
	 * would be replaced).
	 */
	public static void checkName(String reserved, String column, com.SoldeBex.Shared.PolygonUsage usage) throws Exception
	{
		if (column.length() < 1 || !Character.isLetter(column.charAt(0)) || !Tools_Strings.isAlphaNumeric(column, true, false))
			throw new Exception("Not a database column name: " + column);
		// Both conditions are needed: the reserved name matches without case, and only the NotUsed
		// setting throws.
		if (column.equalsIgnoreCase(reserved) && usage == com.SoldeBex.Shared.PolygonUsage.NotUsed)
			throw new Exception("The column " + reserved + " would be replaced in full");
	}

	/* throws when a number of the table lies outside min .. max */
	public static void checkRange(Table_Abstract table, double min, double max) throws Exception
	{
		for (int column = 0; column < table.column_count(); column++)
		{
			// Text columns are skipped, so only number columns are tested.
			if (table.column_type(column) == com.SoldeBex.Data.DataType.Text)
				continue;
			for (int row = 0; row < table.row_count(); row++)
			{
				double value = table.getDouble(row, column);
				// Both bounds are inclusive. With min 0 and max 10, the value 10 passes and 10.5
				// throws at the first such cell.
				if (value < min || value > max)
					throw new Exception(table.column_name(column) + " " + value + " lies outside " + min + " .. " + max);
			}
		}
	}
}
