package com.SoldeBex.Ensemble.Worker;

/**
 * A processing step that works on one ensemble at a time.
 */
public abstract class EnsembleWorker_Base
{
}
