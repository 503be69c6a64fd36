/*
 * Keeps one shared session object that reads the open project's tomography model from a file in
 * the project folder. It also reports which shot and receiver rows are selected in the project
 * tables. Both methods ask RefractionContext afresh on each call, so they follow whichever project
 * is open and cache nothing.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

/**
 * The refraction session of the program: what the statics runs of the open
 * project share beside RefractionContext.
 */
public class RefractionSession
{
	/* a site of the project: the folder its result files are written to */
	public static class SiteInfo
	{
		public String folder;
	}

	protected static RefractionSession instance = null;

	protected RefractionSession()
	{
	}

	public static synchronized RefractionSession getInstance()
	{
		if (instance == null)
			instance = new RefractionSession();
		return instance;
	}

	/* the file in the project folder that holds the project's tomography model */
	protected static final String TOMOGRAPHY_FILE = "Tomography.model";

	/* the tomography model of the open project, read from its folder; null when it has none */
	public TomographyModel getTomographyModel()
	{
		try
		{
			String path = RefractionContext.getInstance().projectPath() + TOMOGRAPHY_FILE;
			// Checked first so that a missing file gives null without an exception; when the file
			// is there, a new model is read from it on every call.
			if (Tools_FileSystem.exists_file(path))
				return new TomographyModel(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Reached both when the file is absent and when reading it fails, the failure having been
		// reported to ExceptionMonitor.
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// the stations selected on the maps (FwiPanel's sources)

	/* the stations selected: the shot and the receiver picked on a map (the tables' selected rows) */
	public static class Selection
	{
		public java.util.ArrayList<Integer> shots = new java.util.ArrayList<Integer>();
		public java.util.ArrayList<Integer> receivers = new java.util.ArrayList<Integer>();

		public int count()
		{
			return shots.size() + receivers.size();
		}
	}

	/* the stations selected now in the shot and receiver tables of the open project */
	public Selection selection()
	{
		Selection selection = new Selection();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			com.SoldeBex.Data.Table_Abstract shots = context.shotTable();
			com.SoldeBex.Data.Table_Abstract receivers = context.receiverTable();
			// A selectedRow outside 0 to row_count - 1, such as -1, adds nothing, so each list
			// holds at most one station, read from column 0 of the row.
			if (shots.selectedRow >= 0 && shots.selectedRow < shots.row_count())
				selection.shots.add(shots.getInt(shots.selectedRow, 0));
			if (receivers.selectedRow >= 0 && receivers.selectedRow < receivers.row_count())
				selection.receivers.add(receivers.getInt(receivers.selectedRow, 0));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Returned even after an exception, holding whatever was added before it.
		return selection;
	}
}
