/*
 * Selects how EnsemblePanel.prepare positions traces: TraceHeader makes it look up the annotation
 * header in the ensemble.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

/*
 *	Where an ensemble panel takes the position and the x-axis annotation of each trace from:
 *	the trace number (1, 2, ...) or the value of the panel's annotation header.
 */

public enum AnnotationSource
{
	TraceNumber,
	TraceHeader
}
