package com.BrasaLin.Refraction;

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
}
