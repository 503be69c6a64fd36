/*
 * Turns a parent ensemble into a list of group ensembles. setParentEnsemble sets the parent and
 * drops the old groups, then one prepare method fills the groups anew from the parent's current
 * traces. Each prepare clears the groups first and leaves them empty when there is no parent.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Splits an ensemble into groups of traces: all traces in one group, groups
 * of a given number of consecutive traces, or one group for each value of a
 * whole-number header entry. Each group is an ensemble of its own that holds
 * the parent's traces themselves and shares its dictionary, so that work done
 * on a group changes the parent's traces; sorting or removing traces in a
 * group leaves the parent's order as it is.
 */
public class EnsembleGroupManager
{
	public static class GroupInfo
	{
		/* the group number, or the header value the traces share */
		public int groupKey;
		public Ensemble ensemble;
	}

	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

	protected Ensemble parent = null;

	public void setParentEnsemble(Ensemble ensemble)
	{
		parent = ensemble;
		groups.clear();
	}

	/* one group, key 0, with every trace */
	public void prepareNoGrouping()
	{
		groups.clear();
		if (parent == null)
			return;
		GroupInfo group = addGroup(0);
		group.ensemble.traces.addAll(parent.traces);
	}

	/* groups of count consecutive traces, numbered from 0; the last may be smaller */
	public void prepareGroupsBasedOnCount(int count)
	{
		groups.clear();
		if (parent == null)
			return;
		// A count of zero or less is treated as 1, which avoids a division by zero and gives one
		// trace per group.
		count = Math.max(1, count);
		GroupInfo group = null;
		for (int t = 0; t < parent.traceCount(); t++)
		{
			// A new group starts at every multiple of count; 7 traces with a count of 3 give group
			// 0 with traces 0 to 2, group 1 with traces 3 to 5, and group 2 with trace 6.
			if (t % count == 0)
				group = addGroup(t / count);
			group.ensemble.traces.add(parent.trace(t));
		}
	}

	/**
	 * One group for each value of the header entry, in ascending order of the
	 * value; the traces keep their order within a group.
	 */
	public void prepareGroupsBasedOnInteger(String group, String name)
	{
		groups.clear();
		if (parent == null)
			return;
		try
		{
			int index = parent.dictionary().getEntryIndex(group, name);
			// The TreeMap orders the groups by value. Groups are added only after every trace is
			// read, so a failure midway leaves no groups.
			TreeMap<Integer, ArrayList<EnsembleTrace>> byValue = new TreeMap<Integer, ArrayList<EnsembleTrace>>();
			for (int t = 0; t < parent.traceCount(); t++)
			{
				EnsembleTrace trace = parent.trace(t);
				int value = trace.header().getInt(index);
				ArrayList<EnsembleTrace> traces = byValue.get(value);
				if (traces == null)
				{
					traces = new ArrayList<EnsembleTrace>();
					byValue.put(value, traces);
				}
				traces.add(trace);
			}
			for (Integer value : byValue.keySet())
				addGroup(value).ensemble.traces.addAll(byValue.get(value));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected GroupInfo addGroup(int key)
	{
		GroupInfo group = new GroupInfo();
		group.groupKey = key;
		// Sharing the parent's dictionary keeps the header indices valid for the shared traces; an
		// entry added through a group is added to the parent as well.
		group.ensemble = new Ensemble(parent.dictionary());
		groups.add(group);
		return group;
	}
}
