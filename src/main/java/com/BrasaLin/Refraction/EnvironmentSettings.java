/*
 * Gives the refraction windows one shared entry point to the project database, a survey grid and a
 * refraction model; each is fetched or built anew on every call rather than kept.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;

/**
 * What the refraction windows work in: the open project's database, its
 * survey grid and its near-surface model, taken from RefractionContext.
 */
public class EnvironmentSettings
{
	protected static EnvironmentSettings instance = null;

	protected EnvironmentSettings()
	{
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized EnvironmentSettings getInstance()
	{
		if (instance == null)
			instance = new EnvironmentSettings();
		return instance;
	}

	/* the project database */
	public DatabaseConnection getDatabase()
	{
		return RefractionContext.getInstance().getDatabase();
	}

	/* a survey grid on the project grid that covers the project's shots and receivers, its values zero */
	public SurveyGrid getSurveyGrid()
	{
		try
		{
			// updateGrid is applied to a clone, not to the grid that getGrid returns.
			Grid3D_Conversion grid = DatabaseNameChecker.getGrid().clone();
			DatabaseNameChecker.updateGrid(grid);
			return new SurveyGrid(grid);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Callers get null when the grid cannot be built, with the exception recorded by
		// ExceptionMonitor.
		return null;
	}

	/* the near-surface model of the open project, as its shot and receiver tables hold it now */
	public RefractionModel getRefractionModel()
	{
		// A new model is built on each call, so changes a caller makes to one are not seen by the
		// next call.
		return new RefractionModel();
	}
}
