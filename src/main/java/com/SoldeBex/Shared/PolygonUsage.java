/*
 * The three ways a polygon can limit a computation; reordering the constants changes which
 * choice-list position maps to each.
 */
package com.SoldeBex.Shared;

/**
 * How a project polygon limits a computation: not at all, to the points
 * inside it, or to the points outside it. The order is that of the choice
 * lists that offer it.
 */
public enum PolygonUsage
{
	NotUsed,
	Inside,
	Outside
}
