/*
 * Reports the flag as always set: isSet returns true on every call.
 */
package com.BrasaLin.Windows.JDBC;

/**
 * Guard holder of JdbcSelectionPane: set, the map keeps its range-filtered
 * query and basemap mode, and a click on the shot table names only the shot.
 */
public class ControlFlag
{
	public static boolean isSet()
	{
		return true;
	}
}
