/*
 * Names only the two cases; the choice between them is made wherever a value is read.
 */
package com.BrasaLin.Refraction;

/**
 * The kind of table a database pane shows: the geometry tables of the
 * refraction project, or the trace table of a stack volume.
 */
public enum RefractionSettings
{
	Geometry,
	StackTraceTable
}
