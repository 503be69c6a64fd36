/*
 * Holds the state shared by the Echos import wizard: every page reads and writes these public
 * fields on one instance. A new instance starts with no files, an empty header mapping, new echo
 * settings, and the queries given by EchoQuery.getPrimaryQuery and getSecondaryQuery.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Windows.Echos.EchoSettings;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.util.ArrayList;

/**
 * What the Echos import wizard's pages share: the SEG-Y files, the mapping of their trace headers,
 * the echo settings (survey and line) and the shot (primary) and receiver (secondary) queries.
 */
public class ImportContext
{
	public ArrayList<String> files = new ArrayList<String>();
	public Segy_Dictionary headerMapping = new Segy_Dictionary();
	public EchoSettings echoSettings = new EchoSettings();
	public EchoQuery echoParameters = EchoQuery.getPrimaryQuery();
	public EchoQuery echoOptions = EchoQuery.getSecondaryQuery();
}
