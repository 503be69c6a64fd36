/*
 * Contract for a seismic data file that reports its trace length and fills ensemble traces with
 * samples.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

/**
 * A seismic data file that a plugin reads.
 */
public interface ISeismicFile
{
	public int samplesPerTrace();

	/**
	 * Reads the samples of the ensemble's traces that come from this file: those
	 * whose file entry holds fileIndex.
	 */
	public void populateEnsembleWithData(Ensemble ensemble, int fileIndex) throws Exception;
}
