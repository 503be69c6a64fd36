package com.SoldeBex.Project;

/**
 * A seismic project that a plugin reads.
 */
public interface ISeismicProject
{
}
