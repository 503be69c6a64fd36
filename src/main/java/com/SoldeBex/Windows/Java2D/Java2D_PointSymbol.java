/*
 * Five point shapes as plain constants, with no fields or methods.
 */
package com.SoldeBex.Windows.Java2D;

/**
 * The symbols a plot draws points with.
 */
public enum Java2D_PointSymbol
{
	FilledSquare, FilledOval, HollowSquare, Plus, X
}
