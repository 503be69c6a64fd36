/*
 * Lists a layer's per-station quantities; LayerTreeModel shows one node per constant, in this
 * order.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The quantities a layer of a delay model has by station, each kept in the
 * shot and receiver tables' column of that layer (LayerList.getColumnName).
 */
public enum ModelContext
{
	Elevation,
	Velocity,
	Delay
}
