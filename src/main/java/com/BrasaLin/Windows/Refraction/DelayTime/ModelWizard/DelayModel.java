/*
 * prepare sets the page defaults and empty tables, and the wizard pages then set the public
 * fields. run turns those fields into one result table per station table plus a one-row range
 * table, and apply reruns run and writes the results back. For every station row, compute combines
 * the surface, layerDatum, layerVelocity and the model datum into one delay. run then shifts all
 * delays of both tables by one common amount. Result rows keep the order of the station rows,
 * which write relies on.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;

/**
 * The delay model that the delay-model editor's wizard builds for a layer
 * list: for each shot and receiver, the time from the surface (its Elev
 * column of layer 0) down to the layer datum at the layer velocity, plus the
 * time from the layer datum to the model datum at the model velocity, in ms:
 *
 *   delay = 1000 (surface - layer datum) / layer velocity + 1000 (layer datum - model datum) / model velocity
 *
 * The layer datum (layerType) is a fixed elevation, a fixed depth below the
 * surface, the surface of a layer of the list (its Elev column, the layer
 * above giving the velocity) or the surface itself lowered by an offset; the
 * layer velocity is the stations' weathering velocity (Vel of layer 0)
 * unless an override is used. The model datum (modelType) is a fixed
 * elevation or a fixed depth below the surface. The delays are then shifted
 * to a mean of zero, or to the mean of another model's column (tieTarget).
 *
 * run computes the tables the pages show (shots, receivers, and the range of
 * the delays); apply writes the delays to the shot and receiver tables in
 * the column of the model's name, and to the project database.
 */
public class DelayModel
{
	public enum LayerType
	{
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth"),
		LayerSurface("Layer surface"),
		Surface("Surface");

		public final String Description;

		LayerType(String description)
		{
			Description = description;
		}
	}

	public enum ModelType
	{
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth");

		public final String Description;

		ModelType(String description)
		{
			Description = description;
		}
	}

	/**
	 * The list supplies both station tables: its secondary table gives the first result and its
	 * primary table the second.
	 */
	protected LayerList layers;

	public String modelName;
	public String tieTarget;
	public DelayTimeSettings2.ShiftMode shiftMode;
	public Table_Abstract firstTableData;
	public Table_Abstract secondTableData;
	public Table_Abstract modelData;

	public LayerType layerType;
	public double layerElevation, layerDepth;
	public int layerIndex;
	public boolean useOverride;
	public double overrideVelocity, overrideOffset;
	public double surfaceVelocity, surfaceOffset;

	public ModelType modelType;
	public double modelVelocity, modelDepth, modelDepthOffset, modelElevation;

	/* the shift found: what was added to every delay */
	protected double shift = 0.0;

	public DelayModel(LayerList layers)
	{
		this.layers = layers;
		prepare();
	}

	public LayerList getLayers()
	{
		return layers;
	}

	/* starts afresh: the list's name and the pages' first values, no tables yet */
	public void prepare()
	{
		// Every field returns to its first value and the tables are emptied, so getDetails gives
		// empty text until run is called.
		modelName = layers.getName();
		tieTarget = "";
		shiftMode = DelayTimeSettings2.ShiftMode.ZeroMean;
		layerType = LayerType.FixedElevation;
		layerElevation = 0.0;
		layerDepth = 200.0;
		layerIndex = 1;
		useOverride = false;
		overrideVelocity = 100.0;
		overrideOffset = 0.0;
		surfaceVelocity = 100.0;
		surfaceOffset = 0.0;
		modelType = ModelType.FixedElevation;
		modelVelocity = 200.0;
		modelDepth = 200.0;
		modelDepthOffset = 0.0;
		modelElevation = 0.0;
		firstTableData = new Table_Memory();
		secondTableData = new Table_Memory();
		modelData = new Table_Memory();
	}

	/* computes the delays of the shots (first table) and receivers (second table), shifted, and their range (model data) */
	public void run()
	{
		try
		{
			// Both results are computed unshifted; the shift is then found from both tables
			// together, so shots and receivers move by the same amount.
			firstTableData = compute(layers.getSecondaryTable());
			secondTableData = compute(layers.getPrimaryTable());
			shift = 0.0;
			if (shiftMode == DelayTimeSettings2.ShiftMode.ZeroMean)
				shift = -mean(firstTableData, secondTableData);
			else if (shiftMode == DelayTimeSettings2.ShiftMode.TieToAnother)
				shift = targetMean() - mean(firstTableData, secondTableData);
			// min and max start reversed, so with no rows min stays above max and both are stored
			// as 0.0.
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (Table_Abstract table : new Table_Abstract[] { firstTableData, secondTableData })
			{
				int delay = table.column_indexOfColumn("Delay");
				for (int row = 0; row < table.row_count(); row++)
				{
					// The shift is written back in place, so from here on the result tables hold
					// the shifted delays.
					double value = table.getDouble(row, delay) + shift;
					table.putDouble(row, delay, value);
					min = Math.min(min, value);
					max = Math.max(max, value);
				}
			}
			modelData = new Table_Memory();
			modelData.setName(modelName);
			// getDetails reads Minimum and Maximum at positions 0 and 1, so these columns must
			// keep this order.
			int minColumn = modelData.column_append("Minimum", DataType.Double);
			int maxColumn = modelData.column_append("Maximum", DataType.Double);
			int shiftColumn = modelData.column_append("Shift", DataType.Double);
			int row = modelData.row_increment();
			modelData.putDouble(row, minColumn, min <= max ? min : 0.0);
			modelData.putDouble(row, maxColumn, min <= max ? max : 0.0);
			modelData.putDouble(row, shiftColumn, shift);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the station, surface, datum and delay of each row of the station table */
	protected Table_Abstract compute(Table_Abstract stations) throws Exception
	{
		Table_Memory result = new Table_Memory();
		result.setName(stations.name());
		int stationColumn = result.column_append("Station", DataType.Int);
		int surfaceColumn = result.column_append("Surface", DataType.Double);
		int datumColumn = result.column_append("Datum", DataType.Double);
		int delayColumn = result.column_append("Delay", DataType.Double);
		for (int row = 0; row < stations.row_count(); row++)
		{
			// A table without the layer-0 Elev column gives a surface of 0.0 on every row.
			double surface = value(stations, row, Pecos.getColNameElev(0), 0.0);
			double datum = layerDatum(stations, row, surface);
			double velocity = layerVelocity(stations, row);
			// A fixed depth is measured from each station's own surface: surface 100, depth 200
			// and offset 10 give a model datum of -110.
			double modelDatum = modelType == ModelType.FixedElevation ? modelElevation : surface - modelDepth - modelDepthOffset;
			int r = result.row_increment();
			// The station number is read from column 0 of the station table, by position.
			result.putInt(r, stationColumn, stations.getInt(row, 0));
			result.putDouble(r, surfaceColumn, surface);
			result.putDouble(r, datumColumn, datum);
			// Example: surface 100, layer datum 80, layer velocity 500, model datum 50 and model
			// velocity 2000 give 1000 × 20 / 500 + 1000 × 30 / 2000 = 40 + 15 = 55 ms; a zero
			// velocity makes the double division infinite or NaN rather than throwing.
			result.putDouble(r, delayColumn, 1000.0 * (surface - datum) / velocity + 1000.0 * (datum - modelDatum) / modelVelocity);
		}
		return result;
	}

	protected double layerDatum(Table_Abstract stations, int row, double surface) throws Exception
	{
		if (layerType == LayerType.FixedElevation)
			return layerElevation;
		if (layerType == LayerType.FixedDepth)
			return surface - layerDepth;
		if (layerType == LayerType.LayerSurface)
			return value(stations, row, Pecos.getColNameElev(layerIndex), surface) - (useOverride ? overrideOffset : 0.0);
		// For the Surface type the datum is the station's surface lowered by surfaceOffset, e.g.
		// 100 - 5 = 95.
		return surface - surfaceOffset;
	}

	protected double layerVelocity(Table_Abstract stations, int row) throws Exception
	{
		if (layerType == LayerType.Surface)
			return surfaceVelocity;
		if (useOverride)
			return overrideVelocity;
		// For a layer surface the velocity is that of the layer above, so layerIndex 2 reads Vel
		// of layer 1; other types read Vel of layer 0, and a missing column falls back to
		// surfaceVelocity.
		int layer = layerType == LayerType.LayerSurface ? layerIndex - 1 : 0;
		return value(stations, row, Pecos.getColNameVel(layer), surfaceVelocity);
	}

	/* the row's value of the column; the default when the table has no such column */
	protected static double value(Table_Abstract table, int row, String column, double defaultValue) throws Exception
	{
		if (!table.column_exists(column))
			return defaultValue;
		return table.getDouble(row, table.column_indexOfColumn(column));
	}

	/**
	 * Every row of both tables counts equally, so the table with more stations weighs more; with
	 * no rows the mean is 0.0.
	 */
	protected static double mean(Table_Abstract first, Table_Abstract second) throws Exception
	{
		double sum = 0.0;
		int count = 0;
		for (Table_Abstract table : new Table_Abstract[] { first, second })
		{
			int delay = table.column_indexOfColumn("Delay");
			for (int row = 0; row < table.row_count(); row++)
			{
				sum += table.getDouble(row, delay);
				count++;
			}
		}
		return count > 0 ? sum / count : 0.0;
	}

	/* the mean of the tie target's column over the shots and receivers that have it */
	protected double targetMean() throws Exception
	{
		double sum = 0.0;
		int count = 0;
		// Uses the same table order as run; a table without the tie column is skipped, and when
		// neither table has it the mean is 0.0.
		for (Table_Abstract table : new Table_Abstract[] { layers.getSecondaryTable(), layers.getPrimaryTable() })
		{
			if (!table.column_exists(tieTarget))
				continue;
			int column = table.column_indexOfColumn(tieTarget);
			for (int row = 0; row < table.row_count(); row++)
			{
				sum += table.getDouble(row, column);
				count++;
			}
		}
		return count > 0 ? sum / count : 0.0;
	}

	/* writes the delays to the shot and receiver tables, in the column of the model's name, and to the project database */
	public void apply()
	{
		try
		{
			// run is repeated so that the written delays match the current field values even if
			// the pages changed them after the last run.
			run();
			write(firstTableData, layers.getSecondaryTable());
			write(secondTableData, layers.getPrimaryTable());
			DatabaseNameChecker.saveColumn(modelName);
			RefractionContext.getInstance().setDirty(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void write(Table_Abstract delays, Table_Abstract stations) throws Exception
	{
		// Row i of the result goes to row i of the station table, which holds because compute
		// makes one result row per station row, in order.
		int target = stations.column_append(modelName, DataType.Double);
		int delay = delays.column_indexOfColumn("Delay");
		for (int row = 0; row < delays.row_count(); row++)
			stations.putDouble(row, target, delays.getDouble(row, delay));
	}

	/* the settings of the pages, as text */
	public String getSettingsText()
	{
		String text = "Layer datum: " + layerType.Description;
		if (layerType == LayerType.FixedElevation)
			text += " " + layerElevation;
		else if (layerType == LayerType.FixedDepth)
			text += " " + layerDepth;
		else if (layerType == LayerType.LayerSurface)
			text += " of layer " + layerIndex + (useOverride ? ", velocity " + overrideVelocity + ", offset " + overrideOffset : "");
		else
			text += ", velocity " + surfaceVelocity + ", offset " + surfaceOffset;
		// For a fixed-depth model, the depth and its offset are shown as their sum: 200 and 10
		// show as 210.0.
		text += "; model datum: " + modelType.Description + " " + (modelType == ModelType.FixedElevation ? modelElevation : modelDepth + modelDepthOffset);
		return text + ", velocity " + modelVelocity;
	}

	/* what run found, in brief */
	public String getSummary()
	{
		// The shift is shown with two decimals, so -15.0 appears as -15.00 ms.
		return firstTableData.row_count() + " shots, " + secondTableData.row_count() + " receivers, shift " + String.format("%.2f", shift) + " ms";
	}

	/* the range of the delays */
	public String getDetails()
	{
		try
		{
			if (modelData.row_count() < 1)
				return "";
			return String.format("Delays from %.2f to %.2f ms", modelData.getDouble(0, 0), modelData.getDouble(0, 1));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}
}
