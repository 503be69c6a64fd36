/*
 * Resolves and holds the header entry indices that the delay-time refinement reads from each
 * trace. resolve first has Tools_Ensemble compute azimuths and offsets, so that the azimuth entry
 * can be looked up. It then takes the shot and receiver coordinates from the ensemble's dictionary
 * and probes each of the LAYER_COUNT per-layer delay names. The same instance can be resolved
 * again for another ensemble, since every index is overwritten on each call.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;

/**
 * The header indices the delay-time geometry refinement reads from an
 * ensemble: shot and receiver positions, the azimuth between them, the
 * pick (set by the caller) and the per-layer delays of shot and receiver
 * station, -1 for a layer whose delay the ensemble does not carry.
 */
public class EnsembleHeaderKeys
{
	/* layers of the per-layer delay columns (Pecos column names) */
	protected static final int LAYER_COUNT = 10;

	/**
	 * Not set by resolve; the caller assigns it once it knows the pick entry.
	 */
	public int pickIndex = -1;
	public int shotXIndex = -1;
	public int shotYIndex = -1;
	public int receiverXIndex = -1;
	public int receiverYIndex = -1;
	public int azimuthIndex = -1;
	/**
	 * Allocated once, with one slot per layer 0..LAYER_COUNT-1, and refilled in place by every
	 * resolve.
	 */
	public int[] shotDelayIndices = new int[LAYER_COUNT];
	public int[] receiverDelayIndices = new int[LAYER_COUNT];

	public EnsembleHeaderKeys()
	{
	}

	/**
	 * Looks the indices up in the ensemble's dictionary; the azimuths are
	 * computed from the positions first.
	 */
	public void resolve(Ensemble ensemble) throws Exception
	{
		// Must run before the azimuth lookup below, since the azimuth entry is computed here.
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		shotXIndex = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
		shotYIndex = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
		receiverXIndex = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
		receiverYIndex = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		azimuthIndex = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
		for (int layer = 0; layer < LAYER_COUNT; layer++)
		{
			// The delay columns are optional, so they go through indexOrNone; the coordinate and
			// azimuth lookups above call getEntryIndex directly.
			shotDelayIndices[layer] = indexOrNone(dictionary, Tools_Ensemble.SHOT, Pecos.getColNameDT(layer));
			receiverDelayIndices[layer] = indexOrNone(dictionary, Tools_Ensemble.RECEIVER, Pecos.getColNameDT(layer));
		}
	}

	protected static int indexOrNone(EnsembleHeaderDictionary dictionary, String group, String name) throws Exception
	{
		// Checking containsEntry first turns a missing layer into -1 instead of relying on what
		// getEntryIndex does with an unknown name.
		if (!dictionary.containsEntry(group, name))
			return -1;
		return dictionary.getEntryIndex(group, name);
	}
}
