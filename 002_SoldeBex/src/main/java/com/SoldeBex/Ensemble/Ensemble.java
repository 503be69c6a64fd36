package com.SoldeBex.Ensemble;

/**
 * A gather of seismic traces with their headers.
 */
public class Ensemble
{
}
