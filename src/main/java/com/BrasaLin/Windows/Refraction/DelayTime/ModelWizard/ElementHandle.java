/*
 * Wraps one Layer for a layer-table cell; getLayer returns exactly the instance passed to the
 * constructor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * A handle to a layer of a delay model, as a cell of the layer table holds
 * it. Not the paint-call handle of the plot canvas
 * (com.BrasaLin.Windows.Java2D.ElementHandle).
 */
public class ElementHandle
{
	protected Layer layer;

	public ElementHandle(Layer layer)
	{
		this.layer = layer;
	}

	public Layer getLayer()
	{
		return layer;
	}
}
