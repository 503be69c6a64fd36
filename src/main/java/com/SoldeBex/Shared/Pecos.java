/*
 * Static project settings and name builders. The version field is filled when the class is first
 * loaded by reading the change log, so the change-log resource is read at that point. The column
 * names are formed by appending the layer number to a fixed prefix.
 */
package com.SoldeBex.Shared;

/**
 * Settings the refraction project shares everywhere: the row limit of
 * database queries, the program version written into new files, the cell
 * size of each grid setting, and the names of the per-layer columns of the
 * shot and receiver tables.
 */
public class Pecos
{
	/* row limit handed to every table query; 0 sets no limit */
	public static final int C = 0;

	/* last choice of the flag box of the save-table dialog */
	public static boolean B = false;

	/* program version, written into the parameters of new geometry files */
	public static final String version = ChangeLog_Flatirons.singleton().currentVersion();

	/* grid settings: the standard grid, the cell size Grid3D_Conversion starts with,
	 * and the fine grid of half that size */
	protected static final String FINE_GRID = "Fine";
	/**
	 * The fine size is half the standard size: 25.0 / 2 = 12.5.
	 */
	protected static final double STANDARD_GRID_SIZE = 25.0;
	protected static final double FINE_GRID_SIZE = 12.5;

	/**
	 * Returns the cell size of the named grid setting; any name but the fine
	 * grid's is the standard grid.
	 */
	public static double gridSize(String setting)
	{
		// The call is made on the constant, so a null setting does not throw. Example: "fine" or
		// "FINE" gives 12.5, while null or any other name gives 25.0.
		if (FINE_GRID.equalsIgnoreCase(setting))
			return FINE_GRID_SIZE;
		return STANDARD_GRID_SIZE;
	}

	/* column names by layer; layer 0 is the surface (weathering) layer */
	public static String getColNameVel(int layer)
	{
		// Example: layer 2 gives "Vel2". The layer is not range-checked, so -1 gives "Vel-1".
		return "Vel" + layer;
	}

	public static String getColNameDT(int layer)
	{
		return "DT" + layer;
	}

	public static String getColNameElev(int layer)
	{
		return "Elev" + layer;
	}

	public static String getColNameDtAnisAz(int layer)
	{
		return "DtAnisAz" + layer;
	}

	public static String getColNameDtAnisMag(int layer)
	{
		return "DtAnisMag" + layer;
	}

	public static String getColNameError(int layer)
	{
		return "Error" + layer;
	}

	public static String getColNameCount(int layer)
	{
		return "Count" + layer;
	}

	/**
	 * Horizons are numbered on their own: horizon 1 gives "Horizon1".
	 */
	public static String getColNameHorizon(int horizon)
	{
		return "Horizon" + horizon;
	}
}
