package com.SoldeBex.Seismic;

/**
 * A seismic data file that a plugin reads.
 */
public interface ISeismicFile
{
}
