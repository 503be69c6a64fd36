/*
 * Names the three choices of where a refraction pick snaps.
 */
package com.BrasaLin.Refraction;

/**
 * The event of the wavelet that a refraction pick snaps to: the peak, the
 * trough, or no event (the pick stays where it was placed).
 */
public enum PickPhase
{
	Peak,
	Trough,
	NoEvent
}
