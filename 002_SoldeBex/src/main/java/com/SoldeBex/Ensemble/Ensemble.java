package com.SoldeBex.Ensemble;

import java.util.ArrayList;

/**
 * A gather of seismic traces with their headers. The dictionary names the
 * header entries; each trace holds its header values by entry index.
 */
public class Ensemble
{
	protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();

	public Ensemble()
	{
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	/* appends an empty trace and gives it back */
	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		traces.add(trace);
		return trace;
	}
}
