/*
 * Keeps one shared instance holding the analysis page number and a list of data worked out for it,
 * and passes the project folder and the chosen Hybrid GLI action through to RefractionContext.
 * Callers get the instance with singleton, then read or set it.
 */
package com.BrasaLin.Refraction;

import java.util.ArrayList;

/**
 * The working page of the GLI analysis (1 to 10) and what was worked out on
 * it, the folder the Hybrid GLI projects of the open project are kept in, and
 * the Hybrid GLI action set last.
 */
public class RefractionData
{
	protected static RefractionData instance = null;

	protected int page = 1;
	/**
	 * getPageData returns this list itself, so callers fill and clear it in place; setPage only
	 * stores the number.
	 */
	protected ArrayList<Object> pageData = new ArrayList<Object>();

	protected RefractionData()
	{
	}

	/**
	 * Synchronized, so two threads making the first call cannot each create an instance; every
	 * later call returns the same object.
	 */
	public static synchronized RefractionData singleton()
	{
		if (instance == null)
			instance = new RefractionData();
		return instance;
	}

	/* the working page, 1 to 10 */
	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	/* what was worked out on the working page; cleared when another page is chosen */
	public ArrayList<Object> getPageData()
	{
		return pageData;
	}

	/* the folder the Hybrid GLI projects of the open project are kept in, ending in a separator */
	public String getProjectPath()
	{
		return RefractionContext.getInstance().getOutputFolder();
	}

	/* the Hybrid GLI action set last (HybridGliMenu's new project); it runs in the action window */
	protected com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction currentAction = null;

	public void setCurrentAction(com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction action)
	{
		currentAction = action;
		// The action is both remembered and handed to RefractionContext to run, so setting it also
		// starts it.
		RefractionContext.getInstance().runAction(action);
	}
}
