/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the dictionary of trace headers a session reads holds no entries.
 */
package com.BrasaLin.Seismic.Echos;

import com.BrasaLin.Echos.XtValueType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

import java.util.ArrayList;

public class SessionGuard
{
	/* one header: its name, its index and type in the gather, whether the gather has it, the ensemble column and the value used when missing */
	public static class Entry
	{
		public int index;
		public XtValueType type;
		public String name;
		public boolean checked;
		public int column;
		public double defaultDouble;
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected EnsembleHeaderDictionary dictionary;

	public int getCount()
	{
		return entries.size();
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
	}
}
