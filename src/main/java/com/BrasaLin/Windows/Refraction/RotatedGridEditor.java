/*
 * A dialog whose constructor does all the work: ask shows the fields prefilled from the arguments,
 * and only on a true result are the entries written into the grid.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Math.RotatedGrid;

/**
 * The binning window's editor of the velocity model's rotated grid (modal), opened with the bin
 * grid it is shown over. It shows the origin and the direction (degrees counter-clockwise from the
 * x axis) of the line picked on the map, with the grid's spacing. OK puts them into the grid;
 * cancel leaves it as it was.
 */
public class RotatedGridEditor extends FieldsDialog
{
	public RotatedGridEditor(Grid3D_Conversion binGrid, RotatedGrid grid, double angle, double x, double y)
	{
		super("Velocity model grid");
		try
		{
			String[] labels = { "Origin X", "Origin Y", "Direction (degrees)", "Spacing" };
			String[] values = { Double.toString(x), Double.toString(y), Double.toString(angle), Double.toString(grid.getSpacing()) };
			// A false result returns before any setter runs, so the grid is untouched.
			if (!ask(labels, values))
				return;

			grid.setOrigin(Tools_Widget.extractDouble(fields[0], x, -1.0e12, 1.0e12), Tools_Widget.extractDouble(fields[1], y, -1.0e12, 1.0e12));
			// Entered in degrees, bounded to ±360, and handed to setRotation in radians; for
			// example, 90 becomes about 1.571.
			grid.setRotation(Math.toRadians(Tools_Widget.extractDouble(fields[2], angle, -360.0, 360.0)));
			// The current spacing is the fallback, with 10 to 1e6 passed as its range.
			grid.setSpacing(Tools_Widget.extractDouble(fields[3], grid.getSpacing(), 10.0, 1.0e6));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
