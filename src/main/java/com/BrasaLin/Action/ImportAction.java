/*
 * Keeps an ordered, synchronized list of ProcessActions and hands itself to an ActionWindow, which
 * runs them.
 */
package com.BrasaLin.Action;

import com.BrasaLin.Windows.Action.ActionWindow;

import java.util.ArrayList;

/**
 * A list of actions that an action window runs one after the other.
 */
public class ImportAction
{
	protected ArrayList<ProcessAction> actions = new ArrayList<ProcessAction>();

	public ImportAction()
	{
	}

	public synchronized void add(ProcessAction action)
	{
		actions.add(action);
	}

	public synchronized void clear()
	{
		actions.clear();
	}

	/* the actions, in the order they run */
	public synchronized ArrayList<ProcessAction> actions()
	{
		// A copy, so the caller can walk it while add or clear change the list.
		return new ArrayList<ProcessAction>(actions);
	}

	/* runs the one action in an action window of its own */
	public void execute(ProcessAction action) throws Exception
	{
		// Any earlier actions are dropped, so the window gets only this one.
		clear();
		add(action);
		new ActionWindow(this);
	}
}
