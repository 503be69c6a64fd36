package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;

/**
 * The binning window's bin-grid editor (modal; not the import wizard's page of the same name). It
 * shows the origin and the inline angle (degrees counter-clockwise from the x axis) of the line
 * picked on the map, with the grid's bin sizes and its inline and crossline numbers at the origin.
 * OK puts them into the grid; cancel leaves it as it was.
 */
public class SegyImportWidget extends FieldsDialog
{
	public SegyImportWidget(Grid3D_Conversion grid, double angle, double x, double y)
	{
		super("Bin grid");
		try
		{
			String[] labels = { "Origin X", "Origin Y", "Inline angle (degrees)", "Inline bin size", "Crossline bin size",
					"Inline at origin", "Crossline at origin" };
			String[] values = { Double.toString(x), Double.toString(y), Double.toString(angle), Double.toString(grid.inlineBinSize()),
					Double.toString(grid.crosslineBinSize()), Integer.toString(grid.inlineAtOrigin()), Integer.toString(grid.crosslineAtOrigin()) };
			if (!ask(labels, values))
				return;

			grid.setOrigin(Tools_Widget.extractDouble(fields[0], x, -1.0e12, 1.0e12), Tools_Widget.extractDouble(fields[1], y, -1.0e12, 1.0e12));
			grid.setInlineAngle(Math.toRadians(Tools_Widget.extractDouble(fields[2], angle, -360.0, 360.0)));
			grid.setBinSize(Tools_Widget.extractDouble(fields[3], grid.inlineBinSize(), 10.0, 1.0e6),
					Tools_Widget.extractDouble(fields[4], grid.crosslineBinSize(), 10.0, 1.0e6));
			grid.setInlineAtOrigin(Tools_Widget.extractInteger(fields[5], grid.inlineAtOrigin(), -1000000000, 1000000000));
			grid.setCrosslineAtOrigin(Tools_Widget.extractInteger(fields[6], grid.crosslineAtOrigin(), -1000000000, 1000000000));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
