/*
 * Loads, builds, saves and renames a delay model's layer list as one ParameterTree file per model.
 * It also applies region-filtered value edits across the station tables. A named model is read on
 * construction if its file exists; otherwise it is built from the project's delay-time layer count
 * and written at once. applyEdit and setModelName call notifyChanged themselves.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A named delay model of the open project (the delay-model editor's model):
 * its layers, the surface layer 0 and one per layer of the project's
 * delay-time model, kept by name in the project's DelayModels folder (one
 * parameter file per model: its title and, per layer, name, kind, inverted,
 * included and comment). The unnamed list (new LayerList()) is not kept.
 * The values of a layer by station are the shot and receiver tables'
 * columns of that layer (getColumnName).
 */
public class LayerList extends ElementCollection
{
	public static final String FOLDER = "DelayModels";
	public static final String EXTENSION = ".model";
	/* the project parameter that names the project's chosen delay model */
	public static final String SELECTED_MODEL = "DelayModel";

	protected String name = "";
	protected String title = "";
	protected HashMap<Integer, Boolean> flags = new HashMap<Integer, Boolean>();

	/* the unnamed model of the project's layers */
	public LayerList()
	{
		buildLayers();
	}

	/* the model of that name: read when it is kept, else made from the project's layers and kept */
	public LayerList(String name)
	{
		this.name = name;
		// The title defaults to the name; load replaces it with the stored Title.
		this.title = name;
		try
		{
			if (exists(name))
				load();
			else
			{
				buildLayers();
				// Saving straight away means the name now exists, so a later constructor call with
				// it loads the file.
				save();
			}
		}
		catch (Exception e)
		{
			// A failed read or write is reported, not thrown; the list then holds whatever layers
			// were added before the failure.
			ExceptionMonitor.add(e);
		}
	}

	/* the project's folder of delay models, ending in a separator */
	public static String folder()
	{
		return RefractionContext.getInstance().projectPath() + FOLDER + File.separator;
	}

	public static boolean exists(String name)
	{
		return name != null && name.length() > 0 && Tools_FileSystem.exists_file(folder() + name + EXTENSION);
	}

	/* the names of the kept models, sorted */
	public static ArrayList<String> getNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String file : Tools_FileSystem.files(folder(), false))
		{
			if (file.endsWith(EXTENSION))
				names.add(file.substring(0, file.length() - EXTENSION.length()));
		}
		Collections.sort(names);
		return names;
	}

	protected void buildLayers()
	{
		layers.clear();
		layers.add(new Layer(this, "Surface", 0));
		layers.get(0).setType(LayerType.Base);
		// One layer per layer of the project's delay-time model follows the surface: a size of 3
		// gives Surface (index 0, Base) and Layer 1 to Layer 3, four layers in all.
		int count = RefractionContext.getDelayTimeCounter().getModel().size();
		for (int i = 1; i <= count; i++)
			layers.add(new Layer(this, "Layer " + i, i));
	}

	protected void load() throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.read(folder() + name + EXTENSION);
		title = tree.string_get("Title", name);
		layers.clear();
		// Keys are numbered by position (Name0, Type0, …); a file without LayerCount gives no
		// layers, and a missing key falls back to the default shown.
		int count = tree.int_get("LayerCount", 0);
		for (int i = 0; i < count; i++)
		{
			Layer layer = new Layer(this, tree.string_get("Name" + i, "Layer " + i), i);
			// An unknown kind name makes valueOf throw IllegalArgumentException, which ends load
			// early.
			layer.setType(LayerType.valueOf(tree.string_get("Type" + i, LayerType.Refracting.name())));
			layer.setInverted(tree.bool_get("Inverted" + i, false));
			layer.setIncluded(tree.bool_get("Included" + i, true));
			layer.setComment(tree.string_get("Comment" + i, ""));
			layers.add(layer);
		}
	}

	/* keeps the model in the project's folder of delay models */
	public void save() throws Exception
	{
		// Runs before the write so that the DelayModels folder is there to hold the file.
		Tools_FileSystem.confirmSubDirectoryExists(RefractionContext.getInstance().projectPath(), FOLDER);
		ParameterTree tree = new ParameterTree();
		tree.string_put("Title", title);
		tree.int_put("LayerCount", layers.size());
		for (int i = 0; i < layers.size(); i++)
		{
			Layer layer = layers.get(i);
			tree.string_put("Name" + i, layer.getName());
			tree.string_put("Type" + i, layer.getType().name());
			tree.bool_put("Inverted" + i, layer.getInverted());
			tree.bool_put("Included" + i, layer.getIncluded());
			tree.string_put("Comment" + i, layer.getComment());
		}
		tree.save(folder() + name + EXTENSION);
	}

	public String getName()
	{
		return name;
	}

	/* the title, as the layer tree shows the model */
	@Override
	public String toString()
	{
		return title;
	}

	public String getTitle()
	{
		return title;
	}

	/* renames the model and gives it a title; it is kept under the new name only */
	public void setModelName(String newName, String newTitle)
	{
		try
		{
			// The old file is deleted only when a kept name changes; the unnamed list has none, so
			// renaming it simply creates its first file.
			if (name.length() > 0 && !name.equals(newName))
				Tools_FileSystem.deleteFile(folder() + name + EXTENSION);
			name = newName;
			title = newTitle;
			// Written before listeners are told, so getNames already lists the new name when they
			// react.
			save();
			notifyChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* keeps a named model */
	public void close()
	{
		try
		{
			if (name.length() > 0)
				save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the model's flags by number (the editor sets flag 0 while it shows the model) */
	public void setFlag(int flag, Boolean value)
	{
		flags.put(flag, value);
	}

	/* the tables' column that holds the quantity of the layer of that index */
	public String getColumnName(int layerIndex, ModelContext context)
	{
		if (context == ModelContext.Elevation)
			return Pecos.getColNameElev(layerIndex);
		if (context == ModelContext.Velocity)
			return Pecos.getColNameVel(layerIndex);
		// Any other context, null included, gives the delay column.
		return Pecos.getColNameDT(layerIndex);
	}

	/**
	 * An edit of a layer node: every shot and receiver that the region use of
	 * the settings takes (all of them, or those inside or outside the project
	 * region) gets the value in the model (and its table column). Stations
	 * without a position count as outside.
	 */
	public void applyEdit(DelayTimeSettings settings, Layer layer, DelayTimeModel model, double value)
	{
		try
		{
			// The region and tables are read once per edit; the same value goes to every taken
			// shot row and receiver row.
			PaintableRegion region = RefractionContext.getInstance().getRegion();
			Table_Abstract shots = getSecondaryTable();
			for (int row = 0; row < shots.row_count(); row++)
			{
				if (takes(settings.polygonUsage, region, shots, row))
					model.setShotDelay(row, value);
			}
			Table_Abstract receivers = getPrimaryTable();
			for (int row = 0; row < receivers.row_count(); row++)
			{
				if (takes(settings.polygonUsage, region, receivers, row))
					model.setReceiverDelay(row, value);
			}
			notifyChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected boolean takes(PolygonUsage usage, PaintableRegion region, Table_Abstract table, int row) throws Exception
	{
		// With no usage, NotUsed or an undefined region, every station is taken.
		if (usage == null || usage == PolygonUsage.NotUsed || !region.isDefined())
			return true;
		boolean inside = false;
		// Without X and Y columns a station counts as outside.
		if (table.column_exists(Tools_Ensemble.X) && table.column_exists(Tools_Ensemble.Y))
			inside = region.contains(table.getDouble(row, table.column_indexOfColumn(Tools_Ensemble.X)), table.getDouble(row, table.column_indexOfColumn(Tools_Ensemble.Y)));
		// Inside takes stations whose X, Y lie in the region; any other usage takes the rest,
		// including stations without positions.
		return usage == PolygonUsage.Inside ? inside : !inside;
	}

	/* with selected, the named model becomes the project's chosen delay model (a project parameter) */
	public void setItemSelected(String modelName, boolean selected)
	{
		// A false selection changes nothing; the stored choice is not cleared.
		if (!selected)
			return;
		RefractionContext context = RefractionContext.getInstance();
		context.getParameters().string_put(SELECTED_MODEL, modelName);
		// Saved at once, so the choice is kept without a separate save of the project parameters.
		context.saveParameters();
	}
}
