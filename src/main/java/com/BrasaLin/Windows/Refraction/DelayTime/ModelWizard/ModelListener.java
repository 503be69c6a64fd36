package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Told when a delay model's layers (ElementCollection, LayerList) change:
 * the source is the collection, the event names what changed. Not the canvas
 * paintable of the same name (com.BrasaLin.Windows.Java2D.ModelListener).
 */
public interface ModelListener
{
	public void onModelChanged(Object source, String event);
}
