/*
 * Five constants in a fixed order, which values() and ordinal() follow.
 */
package com.SoldeBex.Windows.Refraction.Picking;

/**
 * The gathers that picking works on: shot and receiver gathers, bins, sparse
 * common-midpoint gathers and offset bins.
 */
public enum PickPlaneEnum
{
	Shot,
	Receiver,
	Bin,
	Sparse,
	Offset
}
