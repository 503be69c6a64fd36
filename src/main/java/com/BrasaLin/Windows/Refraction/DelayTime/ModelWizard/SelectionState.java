/*
 * Holds which station is selected across a delay model's views, as plain mutable fields that the
 * views share.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The station chosen in a delay model's views: a shot (shot) or a receiver,
 * by its row in its table (index, -1 for none).
 */
public class SelectionState
{
	public boolean shot = true;
	public int index = -1;
}
