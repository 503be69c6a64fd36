/*
 * Writes a statics project to disk and then opens it: the shot and receiver tables, a trace table
 * of one trace per shot and receiver, and a two-layer delay-time model file. The files must exist
 * before RefractionContext.openProject reads the folder. The model is loaded after the project
 * opens and is set on the shared DelayTimeCounter, so every later call on that counter uses it.
 * The velocity helper turns a 1-based layer number into the model's 0-based array index.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;

/**
 * A statics project for the delay-time tests, opened: shots 101 and 102 at y 0 and 300, x 75 (inline bin 3 of the
 * project grid of 25 m bins), receivers 1 to 4 at y 0, 100, 200, 300, x 25 (inline bin 1), each with surface elevation
 * 100, weathering velocity 600, the delays and velocities of two layers (DT1, DT2, Vel1 2500, Vel2 4000) and
 * no delay anisotropy (DtAnisMag1 0); a trace for each shot and receiver with its offset, inline bin 1, the
 * receiver's crossline bin, a live status and a first-break pick offset / 2000 s + 10 ms; and a two-layer
 * delay-time model (layer 1 up to offset 150, velocities 2000 and 4000).
 */
public class DelayProject
{
	public static final double[] SHOT_Y = { 0, 300 };
	public static final double[] RECEIVER_Y = { 0, 100, 200, 300 };

	/**
	 * Station numbers count up from first, one per y value, and all stations share the given x.
	 */
	public static void saveStations(File file, String name, int first, double x, double[] y, double dt1, double dt2) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		// The putInt/putDouble calls below write by column index, so this order must stay in step
		// with them.
		String[] columns = { "Station", "X", "Y", "Elev0", "Vel0", "Vel1", "Vel2", "DT1", "DT2", "DtAnisMag1" };
		for (String column : columns)
			table.column_append(column, column.equals("Station") ? DataType.Int : DataType.Double);
		for (int i = 0; i < y.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, 0, first + i);
			table.putDouble(row, 1, x);
			table.putDouble(row, 2, y[i]);
			table.putDouble(row, 3, 100.0);
			table.putDouble(row, 4, 600.0);
			table.putDouble(row, 5, 2500.0);
			table.putDouble(row, 6, 4000.0);
			// DT1 and DT2 grow by 1 ms per station. The shots get DT1 10, 11 and DT2 20, 21; the
			// receivers get DT1 5 to 8 and DT2 30 to 33.
			table.putDouble(row, 7, dt1 + i);
			table.putDouble(row, 8, dt2 + i);
			table.putDouble(row, 9, 0.0);
		}
		table.saveBinary(file.getPath());
	}

	/* the model file of two layers */
	public static String saveModel(File folder) throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.int_put(DelayTimeModel.LAYER_COUNT, 2);
		// Model keys are a constant plus the 1-based layer number. The last layer's upper offset
		// of 1e9 makes it cover every offset.
		tree.double_put(DelayTimeModel.UPPER_OFFSET + 1, 150.0);
		tree.double_put(DelayTimeModel.UPPER_OFFSET + 2, 1.0e9);
		tree.double_put(DelayTimeModel.VELOCITY + 1, 2000.0);
		tree.double_put(DelayTimeModel.VELOCITY + 2, 4000.0);
		String path = new File(folder, "model.parameters").getPath();
		tree.save(path);
		return path;
	}

	/* makes the project in the statics projects folder of the home and opens it, with its two-layer model */
	public static RefractionContext open(Path home, String name) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), name);
		File folder = new File(project, "TraceTable");
		// This also creates the project folder. The assert fails if the name was already used in
		// this home.
		assertTrue(folder.mkdirs());
		saveStations(new File(project, "Shots.table"), "shots", 101, 75.0, SHOT_Y, 10.0, 20.0);
		saveStations(new File(project, "Receivers.table"), "receivers", 1, 25.0, RECEIVER_Y, 5.0, 30.0);
		Ensemble traces = new Ensemble();
		String[] names = { "Shot", "Receiver", "Offset", "FirstBreak", "Inline", "Crossline", "Kill" };
		DataType[] types = { DataType.Int, DataType.Int, DataType.Float, DataType.Float, DataType.Int, DataType.Int, DataType.Int };
		int[] entry = new int[names.length];
		for (int i = 0; i < names.length; i++)
			entry[i] = traces.dictionary().addEntry("Trace", names[i], types[i]);
		for (int s = 0; s < SHOT_Y.length; s++)
		{
			for (int r = 0; r < RECEIVER_Y.length; r++)
			{
				EnsembleTrace trace = traces.addTrace();
				// Offset is taken from y alone, leaving out the 50 m x gap between shot and
				// receiver lines.
				double offset = Math.abs(SHOT_Y[s] - RECEIVER_Y[r]);
				trace.header().putInt(entry[0], 101 + s);
				trace.header().putInt(entry[1], 1 + r);
				trace.header().putFloat(entry[2], (float) offset);
				// This is a pick at 2000 m/s plus 10 ms. For example, offset 300 gives 150 + 10 =
				// 160 ms.
				trace.header().putFloat(entry[3], (float) (1000.0 * offset / 2000.0 + 10.0));
				trace.header().putInt(entry[4], 1);
				// The crossline bin is y / 25, so receivers at y 0, 100, 200 and 300 fall in bins
				// 0, 4, 8 and 12.
				trace.header().putInt(entry[5], (int) (RECEIVER_Y[r] / 25.0));
				trace.header().putInt(entry[6], 0);
			}
		}
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), "Trace", traces, 4);
		table.appendEnsemble(traces);
		// Appending is finished before the project is opened and its TraceTable folder is read.
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(name);
		DelayTimeModel model = new DelayTimeModel();
		model.load(saveModel(project));
		// The model goes on the counter that RefractionContext.getDelayTimeCounter() hands out, so
		// later computations on that counter use it.
		RefractionContext.getDelayTimeCounter().setModel(model);
		return context;
	}

	/* the velocity of layer n of the model */
	public static double velocity(DelayTimeModel model, int layer)
	{
		// The model stores velocities from index 0, while layers are numbered from 1.
		return model.velocities[layer - 1];
	}
}
