/*
 * Builds a three-column SELECT on a survey table and runs it through the project's database
 * connection, returning the resulting table or null.
 */
package com.BrasaLin.Well;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Volume.VolumeProject;

/**
 * Reads well data for the volume windows: from a table (a well survey) of the
 * volume project's database, the columns of the wells' x and y and of a value
 * (the pick datum's value at the well), one row per well, in the order the
 * database gives them.
 */
public class WellDataLoader
{
	/* the three columns of the survey table; null when the project has no database or the table cannot be read */
	public static Table_Abstract load(String survey, String columnX, String columnY, String columnValue)
	{
		try
		{
			DatabaseConnection database = VolumeProject.getInstance().getDatabase();
			// No query is sent when any name is null or there is no database.
			if (database == null || survey == null || columnX == null || columnY == null || columnValue == null)
				return null;
			String sql = "SELECT " + quote(columnX) + ", " + quote(columnY) + ", " + quote(columnValue) + " FROM " + quote(survey);
			return database.queryTable(survey, sql, 0);
		}
		catch (Exception e)
		{
			// A failed query is reported, and null is returned, as when nothing was asked for.
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/* the name as a quoted SQL identifier */
	protected static String quote(String name)
	{
		// Embedded double quotes are doubled, so the name a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
