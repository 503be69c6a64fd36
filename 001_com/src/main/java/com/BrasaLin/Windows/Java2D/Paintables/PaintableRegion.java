package com.BrasaLin.Windows.Java2D.Paintables;

import java.awt.geom.Path2D;

/**
 * A polygon region in world coordinates.
 */
public class PaintableRegion
{
	protected Path2D.Double polygon = new Path2D.Double();

	public PaintableRegion()
	{
	}

	public boolean contains(double x, double y)
	{
		return polygon.contains(x, y);
	}

	/* true once the region has a polygon */
	public boolean isDefined()
	{
		return polygon.getCurrentPoint() != null;
	}
}
