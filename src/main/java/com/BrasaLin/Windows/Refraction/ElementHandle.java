/*
 * Copies the project's bin-grid definition into a given grid inside the constructor. Creating the
 * object is the whole operation, and the instance itself holds nothing afterwards.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.DatabaseNameChecker;

/**
 * Resets a bin grid to the project's bin grid (DatabaseNameChecker.getGrid): its origin, the inline
 * and crossline numbers and increments at the origin, its bin sizes and its angle. The binning
 * window's reset button makes its working grid the project's again this way; with
 * prepareRangeFinder the grid's inline and crossline range is emptied, to be found anew.
 */
public class ElementHandle
{
	public ElementHandle(Grid3D_Conversion grid, boolean prepareRangeFinder)
	{
		Grid3D_Conversion project = DatabaseNameChecker.getGrid();
		grid.originX = project.originX;
		grid.originY = project.originY;
		grid.inlineAtOrigin = project.inlineAtOrigin;
		grid.crosslineAtOrigin = project.crosslineAtOrigin;
		grid.inlineIncrement = project.inlineIncrement;
		grid.crosslineIncrement = project.crosslineIncrement;
		grid.inlineBinSize = project.inlineBinSize;
		grid.crosslineBinSize = project.crosslineBinSize;
		grid.inlineAngle = project.inlineAngle;
		// This is called after all nine copies, so the grid's derived values come from the
		// project's settings. The range-finder flag is passed through unchanged.
		grid.computeInternals(prepareRangeFinder);
	}
}
