package com.SoldeBex.Ensemble;

/**
 * The named trace-header entries of an ensemble.
 */
public class EnsembleHeaderDictionary
{
}
