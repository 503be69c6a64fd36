/*
 * Static helpers that build map layers from the open project through DatabaseNameChecker.
 * createGrid sets up a binned grid and fills it from a station column, and loadOverlay loads a
 * table layer and styles it. A failure in createGrid is reported and gives null.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.awt.Color;

/**
 * Map layers made from the open project: a grid of a station column over
 * the project's shots and receivers.
 */
public class RefractionShapes
{
	/**
	 * A grid on the project grid's origin and direction, with the given bin
	 * sizes, covering the project's shots and receivers. Each bin holding
	 * stations takes the mean of their values of the column; with
	 * interpolate every bin is filled by inverse-distance weighting (power 2).
	 * Null when the stations span no bins.
	 */
	public static SurveyGrid createGrid(double inlineBinSize, double crosslineBinSize, String column, boolean interpolate)
	{
		try
		{
			Grid3D_Conversion grid = DatabaseNameChecker.getGrid().clone();
			grid.setBinSize(inlineBinSize, crosslineBinSize);
			DatabaseNameChecker.updateGrid(grid);
			SurveyGrid survey = new SurveyGrid(grid);
			// A grid with no inline or crossline bins gives null before any station is added.
			if (survey.numInline() < 1 || survey.numCrossline() < 1)
				return null;
			DatabaseNameChecker.addStations(survey, column);
			// Interpolation runs only after the stations are added, since it spreads their bin
			// values over the empty bins.
			if (interpolate)
				survey.compute(2);
			return survey;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/* the project database table of that name as a map overlay: its points drawn with symbols of that size and colour */
	public static DataSeriesPaintable loadOverlay(String table, int symbolSize, Color color)
	{
		// The style is set after loading, so it replaces whatever symbol size and colour loadLayer
		// gave the layer.
		DataSeriesPaintable overlay = DatabaseNameChecker.loadLayer(table);
		overlay.symbolSize = symbolSize;
		overlay.color = color;
		return overlay;
	}
}
