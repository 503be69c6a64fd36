/*
 * Tracks which Hybrid GLI project is selected and reads what a run left in its folder.
 * selectProject sets the name and the refractor velocity, which HybridGLIEngine.compute reads
 * through getProjectPath and getVelocity. The other methods build their paths from the selected
 * name, so they give an empty list or null while none is selected. getLayerNames and getLayerTable
 * read the layer files compute wrote, and getGrid turns one of them into a survey grid.
 */
package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;

/**
 * The Hybrid GLI / delay-time projects of the open statics project: one
 * folder each in RefractionContext.getOutputFolder(), and the one selected.
 * A project keeps its refractor velocity in its parameter file; a run
 * (HybridGLIEngine.compute) writes its layers there, one table each
 * (name + LAYER_SUFFIX) of the delay time (ms) of every shot and receiver
 * station of that refractor, with the station's position. A layer's grid is
 * the inverse-distance (power 2) interpolation of its delay times over the
 * bins of the project's grid conversion that reach a bin beyond its stations.
 */
public class HybridGLI
{
	public static final String PARAMETER_FILE = "HybridGLI.parameters";
	public static final String VELOCITY = "Velocity";
	public static final double DEFAULT_VELOCITY = 3000.0;
	public static final String LAYER_SUFFIX = ".layer";

	/* the columns of a layer table: shot (0) or receiver (1) station, station number, position and delay time (ms) */
	public static final String KIND = "Kind";
	public static final String STATION = "Station";
	public static final String X = "X";
	public static final String Y = "Y";
	public static final String DELAY = "Delay";

	protected String projectName = null;
	/**
	 * Keeps its last value when the selection is cleared.
	 */
	protected double velocity = DEFAULT_VELOCITY;

	public HybridGLI()
	{
	}

	/**
	 * Selects the project of that name, whose folder is made when missing. A
	 * positive velocity becomes its refractor velocity; otherwise the one it
	 * keeps is taken (DEFAULT_VELOCITY for a new project). An empty name
	 * selects none.
	 */
	public void selectProject(String name, double velocity)
	{
		try
		{
			if (name == null || name.length() < 1)
			{
				projectName = null;
				return;
			}
			String path = Tools_FileSystem.confirmSubDirectoryExists(RefractionContext.getInstance().getOutputFolder(), name) + File.separator;
			projectName = name;
			ParameterTree parameters = new ParameterTree();
			// A new project starts with empty parameters, so DEFAULT_VELOCITY applies unless a
			// velocity is given.
			if (Tools_FileSystem.exists_file(path + PARAMETER_FILE))
				parameters.read(path + PARAMETER_FILE);
			// Saved only when positive, so passing 0 just reads the kept value: selectProject("A",
			// 0) gives 2500 for a project that saved 2500, and 3000 for a new one.
			if (velocity > 0.0)
			{
				parameters.double_put(VELOCITY, velocity);
				parameters.save(path + PARAMETER_FILE);
			}
			this.velocity = parameters.double_get(VELOCITY, DEFAULT_VELOCITY);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the selected project's name; null while none is */
	public String getProjectName()
	{
		return projectName;
	}

	/* the selected project's folder, ending in a separator; null while none is selected */
	public String getProjectPath()
	{
		return projectName == null ? null : RefractionContext.getInstance().getOutputFolder() + projectName + File.separator;
	}

	public double getVelocity()
	{
		return velocity;
	}

	/* the layers the selected project's last run wrote, in name order */
	public ArrayList<String> getLayerNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		if (projectName == null)
			return names;
		// The suffix is cut off so the names fit getLayerTable.
		for (String file : Tools_FileSystem.files(getProjectPath(), false))
			if (file.endsWith(LAYER_SUFFIX))
				names.add(file.substring(0, file.length() - LAYER_SUFFIX.length()));
		return names;
	}

	/* the layer's table of station delay times; null when the selected project has no such layer */
	public Table_Abstract getLayerTable(String layer) throws Exception
	{
		// A missing file gives null, not an exception.
		if (projectName == null || layer == null || !Tools_FileSystem.exists_file(getProjectPath() + layer + LAYER_SUFFIX))
			return null;
		Table_Memory table = new Table_Memory();
		table.readBinary(getProjectPath() + layer + LAYER_SUFFIX);
		return table;
	}

	/* the layer's delay times interpolated over the survey grid; null when there is no such layer or no grid */
	public SurveyGrid getGrid(String layer)
	{
		try
		{
			Table_Abstract table = getLayerTable(layer);
			if (table == null)
				return null;
			int x = table.column_indexOfColumn(X);
			int y = table.column_indexOfColumn(Y);
			int delay = table.column_indexOfColumn(DELAY);
			// A clone, so widening its range for this layer leaves the project's shared conversion
			// unchanged.
			Grid3D_Conversion conversion = RefractionContext.getInstance().getGridConversion().clone();
			for (int row = 0; row < table.row_count(); row++)
				conversion.addToRangeFinder(table.getDouble(row, x), table.getDouble(row, y), conversion.inlineBinSize());
			SurveyGrid grid = new SurveyGrid(conversion);
			// A layer with no stations can leave the grid without bins.
			if (grid.numInline() < 1 || grid.numCrossline() < 1)
				return null;
			for (int row = 0; row < table.row_count(); row++)
				grid.addPoint(table.getDouble(row, x), table.getDouble(row, y), (float) table.getDouble(row, delay), 1.0f);
			// Inverse-distance interpolation with power 2.
			grid.compute(2);
			return grid;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
}
