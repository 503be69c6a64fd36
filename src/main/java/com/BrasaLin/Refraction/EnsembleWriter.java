/*
 * Keeps a name-to-ensemble map that several workers can write to, with each store synchronized on
 * the writer.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;

import java.util.HashMap;

/**
 * Keeps ensembles that workers store under a name, such as the trial
 * positions of GeometryGridSolver's search; a later store under the same name
 * takes the place of the one before.
 */
public class EnsembleWriter
{
	protected HashMap<String, Ensemble> stored = new HashMap<String, Ensemble>();

	/* keeps the ensemble under the name: a copy of it as it stands now, or with copy false the ensemble itself */
	public synchronized void store(Ensemble ensemble, String name, boolean copy)
	{
		// With copy false, the map holds the caller's own object, so any change the caller makes
		// afterwards shows in the stored entry.
		stored.put(name, copy ? ensemble.clone() : ensemble);
	}
}
