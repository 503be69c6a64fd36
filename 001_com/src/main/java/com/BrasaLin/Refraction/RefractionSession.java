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
			if (Tools_FileSystem.exists_file(path))
				return new TomographyModel(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
}
