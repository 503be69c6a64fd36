/*
 * Holds a copy of the analysis's places, apart from later edits in GliAnalysis, and serves
 * per-trace time shifts from it. points come from takeModels or load, and either one clears the
 * per-station caches, since those were worked out from the old places. prepareLayer must run for
 * each wanted layer before timeShift, which reads only the caches. Each layer's share is added
 * into shotShifts and receiverShifts, so a trace's shift is the sum over the layers prepared so
 * far. save and load share one binary layout, written and read in the same order.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A named GLI session: the places and models of the GLI analysis, kept in
 * the file name + SUFFIX of the project's GLI folder. The model time shifts
 * (TimeShiftWorker) come from it: prepareLayer works out each layer's share
 * of the statics at every shot and receiver station (as GliAnalysis.process
 * does), and timeShift gives a trace's shift, the sum of its shot's and its
 * receiver's share of the prepared layers, in seconds.
 *
 * A session without a name loads the session saved last.
 */
public class GliSession
{
	public static final String SUFFIX = ".gli";
	/**
	 * Marks the file as a session; load rejects a file that does not start with it.
	 */
	protected static final int MAGIC = 4771203;

	protected String name = null;
	protected ArrayList<GliAnalysis.Point> points = new ArrayList<GliAnalysis.Point>();
	/**
	 * Set only by takeModels or by a load that read the whole file.
	 */
	protected boolean loaded = false;

	/* per station the statics (s) of the prepared layers */
	protected HashMap<Integer, Double> shotShifts = new HashMap<Integer, Double>();
	protected HashMap<Integer, Double> receiverShifts = new HashMap<Integer, Double>();
	/**
	 * Layers already added into the maps; this keeps a layer from being added twice.
	 */
	protected HashSet<Integer> prepared = new HashSet<Integer>();

	public GliSession()
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/* takes a copy of the analysis's places and models */
	public void takeModels(GliAnalysis analysis)
	{
		points = new ArrayList<GliAnalysis.Point>();
		for (GliAnalysis.Point point : analysis.points())
		{
			GliAnalysis.Point copy = new GliAnalysis.Point();
			copy.x = point.x;
			copy.y = point.y;
			copy.value = point.value;
			// Each model gets new branches through GliModel.copy, so later edits in the analysis
			// never reach the session.
			copy.model = point.model.copy();
			points.add(copy);
		}
		// The old caches belong to the old places.
		reset();
		loaded = true;
	}

	protected void reset()
	{
		shotShifts.clear();
		receiverShifts.clear();
		prepared.clear();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/* writes the session to its file in the folder */
	public void save(String folder) throws Exception
	{
		// Layout: MAGIC and the place count, then per place x, y, value and branch count, and per
		// branch velocity, intercept, min and max offset; the file is closed even when a write
		// fails.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(folder, name + SUFFIX)))))
		{
			out.writeInt(MAGIC);
			out.writeInt(points.size());
			for (GliAnalysis.Point point : points)
			{
				out.writeDouble(point.x);
				out.writeDouble(point.y);
				out.writeDouble(point.value);
				out.writeInt(point.model.branchCount());
				for (int b = 0; b < point.model.branchCount(); b++)
				{
					GliModel.Branch branch = point.model.branch(b);
					out.writeDouble(branch.velocity);
					out.writeDouble(branch.intercept);
					out.writeDouble(branch.minOffset);
					out.writeDouble(branch.maxOffset);
				}
			}
		}
	}

	/* reads the session from the project's GLI folder: the one of its name, or without a name the one saved last */
	public void load()
	{
		try
		{
			String folder = RefractionContext.getInstance().getGliFolder();
			if (name == null)
			{
				// The newest file by modification time wins; the name found is kept, so later
				// loads read that same session.
				long newest = Long.MIN_VALUE;
				for (File file : new File(folder).listFiles())
				{
					if (file.getName().endsWith(SUFFIX) && file.lastModified() > newest)
					{
						newest = file.lastModified();
						name = file.getName().substring(0, file.getName().length() - SUFFIX.length());
					}
				}
				// The folder holds no file with the suffix.
				if (name == null)
					throw new Exception("No GLI session is saved in " + folder);
			}
			ArrayList<GliAnalysis.Point> read = new ArrayList<GliAnalysis.Point>();
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(folder, name + SUFFIX)))))
			{
				if (in.readInt() != MAGIC)
					throw new Exception("Not a GLI session file: " + name + SUFFIX);
				int count = in.readInt();
				for (int p = 0; p < count; p++)
				{
					GliAnalysis.Point point = new GliAnalysis.Point();
					point.x = in.readDouble();
					point.y = in.readDouble();
					point.value = in.readDouble();
					point.model = new GliModel();
					int branches = in.readInt();
					for (int b = 0; b < branches; b++)
						point.model.addBranch(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
					read.add(point);
				}
			}
			// Replaced only after the whole file is read, so a failed load keeps the earlier
			// places and loaded state; the failure goes to ExceptionMonitor, not to the caller.
			points = read;
			reset();
			loaded = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the number of layers above the deepest refractor */
	public int layerCount()
	{
		return GliAnalysis.layerCount(points);
	}

	/* works out the layer's share of the statics at every shot and receiver station, once */
	public void prepareLayer(int layer)
	{
		try
		{
			// add returns false for a layer already prepared.
			if (!prepared.add(layer))
				return;
			// Positions are read afresh from the current tables for each layer.
			StationPositions positions = new StationPositions(RefractionContext.getInstance());
			add(shotShifts, positions.shots(), layer);
			add(receiverShifts, positions.receivers(), layer);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void add(HashMap<Integer, Double> shifts, HashMap<Integer, double[]> positions, int layer)
	{
		for (java.util.Map.Entry<Integer, double[]> station : positions.entrySet())
		{
			// Using the same first and last layer gives that layer's share alone, in ms, turned
			// into seconds: 5.8 ms becomes 0.0058 s.
			double shift = GliAnalysis.staticsAt(points, station.getValue()[0], station.getValue()[1], layer, layer) / 1000.0;
			// merge adds onto the sum of the layers prepared earlier for this station.
			shifts.merge(station.getKey(), shift, Double::sum);
		}
	}

	/* the time shift (s) of a trace from that shot to that receiver: the sum of their statics of the prepared layers; a station without them adds 0 */
	public double timeShift(int shot, int receiver)
	{
		// A shot at 0.004 s and a receiver at 0.006 s give 0.010 s; before any prepareLayer every
		// trace gets 0.
		return shotShifts.getOrDefault(shot, 0.0) + receiverShifts.getOrDefault(receiver, 0.0);
	}
}
