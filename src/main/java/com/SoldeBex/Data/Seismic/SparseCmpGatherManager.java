/*
 * Builds sparse midpoint gathers, stores them and selects from them. After prepare sets the
 * spacings and empties the set, repeated calls to append bin each trace by midpoint cell and
 * offset bin. For each cell and bin, append keeps only the row of the trace nearest the cell
 * centre. flush writes everything to the binary file, which the constructor reads back.
 * selectNearestCMP fills an ensemble with the rows of one gather, and gatherCenters lists the cell
 * centres.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sparse common-midpoint gathers of a project: the midpoints are binned in
 * square cells of the gather spacing, and a cell's gather keeps one trace per
 * offset bin, the one whose midpoint lies nearest the cell's centre. Traces
 * are known by their row in the project's trace table. Only traces whose
 * offset lies between lowerLimit and upperLimit are taken.
 *
 * A trace's shot and receiver positions are the standard header entries of
 * Tools_Ensemble; its row is the entry TraceTable_Huge.ROW_GROUP ROW_NAME.
 * The gathers are kept in a file in the manager's directory, read when the
 * manager is made and written by flush.
 */
public class SparseCmpGatherManager
{
	protected static final String GATHER_FILE = "SparseCmpGathers.bin";
	protected static final int MAGIC = 5120634;
	protected static final int VERSION = 1000;

	/**
	 * One offset bin of a gather: the trace-table row chosen for that bin, and its midpoint's
	 * distance from the cell centre.
	 */
	protected class Member
	{
		public int offsetBin;
		public long row;
		public double distance;
	}

	protected class Gather
	{
		public int cellX;
		public int cellY;
		/**
		 * Keyed by offset bin, so a gather holds at most one member per bin.
		 */
		public HashMap_Integers<Member> members = new HashMap_Integers<Member>();
	}

	/* the offset range of the traces taken */
	public double upperLimit = 100000;
	public double lowerLimit = 0;

	/* the centre of the gather selected last */
	public double selectedX = 0;
	public double selectedY = 0;

	protected String directory;
	protected double spacing = 0;
	protected double offsetSpacing = 0;
	/**
	 * Keyed by the cell pair (cellX, cellY).
	 */
	protected HashMap_Integers<Gather> gathers = new HashMap_Integers<Gather>();
	/**
	 * Set only by a completed read or flush. prepare and a releasing flush set it back to false.
	 */
	protected boolean ready = false;

	public SparseCmpGatherManager(String directory) throws Exception
	{
		try
		{
			this.directory = directory;
			// Without a file, the manager starts empty with zero spacings, and valid() stays false
			// until a flush.
			if (new File(directory, GATHER_FILE).isFile())
				read();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* true when the manager holds the gathers of its file */
	public boolean valid()
	{
		return ready;
	}

	/* the number of gathers */
	public int size()
	{
		return gathers.size();
	}

	/* starts an empty set of gathers of that spacing, whose traces are binned by offset at offsetSpacing */
	public void prepare(double spacing, double offsetSpacing)
	{
		this.spacing = spacing;
		this.offsetSpacing = offsetSpacing;
		gathers.clear();
		ready = false;
	}

	/* takes the ensemble's traces into the gathers of their midpoints */
	public void append(Ensemble ensemble) throws Exception
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// The header entry indexes are looked up once per ensemble, so every trace's header is
			// read through the same dictionary.
			int sourceX = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
			int sourceY = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
			int receiverX = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
			int receiverY = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
			int rowEntry = dictionary.getEntryIndex(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME);

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				double sx = header.getDouble(sourceX);
				double sy = header.getDouble(sourceY);
				double rx = header.getDouble(receiverX);
				double ry = header.getDouble(receiverY);
				double offset = Math.hypot(rx - sx, ry - sy);
				// Both limits are inclusive, so a trace whose offset equals either limit is taken.
				if (offset < lowerLimit || offset > upperLimit)
					continue;

				double midX = 0.5 * (sx + rx);
				double midY = 0.5 * (sy + ry);
				// Cells are centred on multiples of the spacing. Example: spacing 25 and midX 37.5
				// give round(1.5) = 2, so the centre is at 50 and the x distance is 12.5.
				int cellX = (int) Math.round(midX / spacing);
				int cellY = (int) Math.round(midY / spacing);
				double distance = Math.hypot(midX - cellX * spacing, midY - cellY * spacing);
				// The cast truncates. Example: offset 130 with offsetSpacing 50 falls in bin 2,
				// which covers 100 up to but not including 150.
				int offsetBin = (int) (offset / offsetSpacing);

				Gather gather = gathers.get(cellX, cellY);
				if (gather == null)
				{
					gather = new Gather();
					gather.cellX = cellX;
					gather.cellY = cellY;
					gathers.put(gather, cellX, cellY);
				}
				Member member = gather.members.get(offsetBin);
				if (member == null)
				{
					member = new Member();
					member.offsetBin = offsetBin;
					gather.members.put(member, offsetBin);
				}
				else if (member.distance <= distance)
					continue;
				member.row = header.getLong(rowEntry);
				member.distance = distance;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* writes the gathers to the manager's file; with release they are let go afterwards */
	public void flush(boolean release) throws Exception
	{
		try
		{
			// The file is overwritten from the start. Its field order must stay the one that read
			// expects.
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, GATHER_FILE))));
			try
			{
				output.writeInt(MAGIC);
				output.writeInt(VERSION);
				output.writeDouble(spacing);
				output.writeDouble(offsetSpacing);
				output.writeDouble(lowerLimit);
				output.writeDouble(upperLimit);
				ArrayList<Gather> list = gathers.getValues();
				output.writeInt(list.size());
				for (Gather gather : list)
				{
					output.writeInt(gather.cellX);
					output.writeInt(gather.cellY);
					ArrayList<Member> members = gather.members.getValues();
					output.writeInt(members.size());
					for (Member member : members)
					{
						output.writeInt(member.offsetBin);
						output.writeLong(member.row);
						output.writeDouble(member.distance);
					}
				}
			}
			finally
			{
				output.close();
			}
			// ready is set only after the stream has closed without error, so a failed write
			// leaves the previous state.
			ready = true;
			if (release)
			{
				gathers.clear();
				ready = false;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void read() throws Exception
	{
		File file = new File(directory, GATHER_FILE);
		DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try
		{
			// The magic and version checks come first, so a foreign or differently versioned file
			// fails before any field is overwritten.
			if (input.readInt() != MAGIC)
				throw new Exception("Not a sparse gather file: " + file.getPath());
			int version = input.readInt();
			if (version != VERSION)
				throw new Exception("Unknown sparse gather file version " + version + ": " + file.getPath());
			spacing = input.readDouble();
			offsetSpacing = input.readDouble();
			// The stored limits replace the current ones, so later appends use the range the file
			// was built with.
			lowerLimit = input.readDouble();
			upperLimit = input.readDouble();
			gathers.clear();
			int gatherCount = input.readInt();
			for (int g = 0; g < gatherCount; g++)
			{
				Gather gather = new Gather();
				gather.cellX = input.readInt();
				gather.cellY = input.readInt();
				int memberCount = input.readInt();
				for (int m = 0; m < memberCount; m++)
				{
					Member member = new Member();
					member.offsetBin = input.readInt();
					member.row = input.readLong();
					member.distance = input.readDouble();
					gather.members.put(member, member.offsetBin);
				}
				gathers.put(gather, gather.cellX, gather.cellY);
			}
		}
		finally
		{
			input.close();
		}
		ready = true;
	}

	/**
	 * Makes the ensemble the gather nearest to the point: one trace per
	 * member in offset order, each with its trace-table row in the row entry
	 * (its other headers come from the trace table). selectedX and selectedY
	 * become the gather's centre.
	 */
	public void selectNearestCMP(double x, double y, Ensemble ensemble) throws Exception
	{
		try
		{
			Gather nearest = null;
			// Distance is measured to the cell centres, and on equal distances the gather met
			// first wins.
			double nearestDistance = Double.MAX_VALUE;
			for (Gather gather : gathers.getValues())
			{
				double distance = Math.hypot(gather.cellX * spacing - x, gather.cellY * spacing - y);
				if (distance < nearestDistance)
				{
					nearest = gather;
					nearestDistance = distance;
				}
			}

			// The ensemble is emptied even when there are no gathers, so an empty manager leaves
			// it with no traces.
			ensemble.clearTraces(false);
			if (nearest == null)
				return;
			selectedX = nearest.cellX * spacing;
			selectedY = nearest.cellY * spacing;

			ArrayList<Member> members = nearest.members.getValues();
			// Members come out of the map in no stated order, so they are sorted to give ascending
			// offset bins.
			Collections.sort(members, (a, b) -> Integer.compare(a.offsetBin, b.offsetBin));
			// The row entry is added to the ensemble's dictionary, and its index is used for each
			// new trace's header.
			int rowEntry = ensemble.dictionary().addEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME, DataType.Long);
			for (Member member : members)
				ensemble.addTrace().header().putLong(rowEntry, member.row);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ---- h8 (plot framework): for SparseGatherPaintable ----

	/* the centre (x, y) of each gather */
	public ArrayList<double[]> gatherCenters()
	{
		ArrayList<double[]> centers = new ArrayList<double[]>();
		for (Gather gather : gathers.getValues())
			centers.add(new double[] { gather.cellX * spacing, gather.cellY * spacing });
		return centers;
	}
}
