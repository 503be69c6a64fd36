package com.SoldeBex.Windows.Parameter;

/**
 * Hears that the user changed the value of a parameter widget.
 */
public interface IParameterWidgetListener
{
	/* source is the widget that changed */
	public void handleParameterWidgetChanged(Object source);
}
