package com.BrasaLin.Refraction;

/**
 * The open refraction statics project: its folder, tables, trace data and database.
 */
public class RefractionContext
{
	/* guard holder of the database row writers: they run their whole path while it stays null */
	public static int[] getCachedInts()
	{
		return null;
	}

	public static void setCachedInts(int[] value)
	{
	}
}
