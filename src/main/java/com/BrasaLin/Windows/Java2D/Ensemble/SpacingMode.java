/*
 * Two named choices with no behaviour; callers choose the spacing on them.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

/*
 *	How a trace display spaces its traces along x: evenly, or at the value of a trace header.
 */

public enum SpacingMode
{
	UniformSpacing,
	TraceHeader
}
