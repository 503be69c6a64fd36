/*
 * Opens an FWI model folder and reads its sizes, velocities, optional gradient and station
 * corrections into memory. It turns the cell block into map grids: the mean column velocity, a
 * level slice of velocity or gradient, or the depth a vertical time reaches. addSource appends
 * sources at the session's selected stations to the sources file and logs them in the history.
 * compute turns a station position into a vertical delay held in predicted. create, readCells and
 * cell share one cell order, with x slowest and z fastest.
 */
package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * A full-waveform-inversion (FWI) model of the project: a folder below
 * RefractionContext.fwiDirectory() holding a block of nx by ny by nz cells,
 * nx along x and ny along y from (originX, originY) at spacing(), nz levels
 * down from the elevation top, level k at depth origin() + k * interval().
 *
 * Files of the folder: MODEL_FILE (ParameterTree: the sizes above),
 * VELOCITY_FILE and GRADIENT_FILE (big-endian floats, z fastest, then y, then
 * x: the velocity in m/s and the gradient of the inversion; a model without a
 * gradient file has a zero gradient), SOURCES_FILE (the sources added, one line
 * each: shot or receiver, station, x, y, frequency, 1 or 0 for enabled),
 * CORRECTIONS_FILE (station corrections in ms, one line each: S or R, station,
 * delay) and HISTORY_FILE.
 */
public class FwiModel
{
	public static final String MODEL_FILE = "Model.parameters";
	public static final String VELOCITY_FILE = "Velocity.bin";
	public static final String GRADIENT_FILE = "Gradient.bin";
	public static final String SOURCES_FILE = "Sources.txt";
	public static final String CORRECTIONS_FILE = "Corrections.txt";
	public static final String HISTORY_FILE = "History.txt";

	/* a correction of a station found by the inversion (ms) */
	public static class StationCorrection
	{
		public double delay;
	}

	/**
	 * Keyed by station number and filled from CORRECTIONS_FILE when the model opens; both maps
	 * stay empty when that file is absent.
	 */
	public HashMap_Integers<StationCorrection> shotCorrections = new HashMap_Integers<StationCorrection>();
	public HashMap_Integers<StationCorrection> receiverCorrections = new HashMap_Integers<StationCorrection>();

	/* the delay (ms) of the last compute */
	public double predicted;

	protected String folder;
	protected String name;
	protected int nx, ny, nz;
	protected double spacing, interval, origin, originX, originY, top;
	/* velocity and gradient of cell (ix, iy, iz) at ((ix * ny) + iy) * nz + iz */
	protected float[] velocities;
	protected float[] gradients;
	protected History history;

	/* opens the model of that folder, a name in the FWI folder of the project or a full path */
	public FwiModel(String path) throws Exception
	{
		// Any failure is recorded with ExceptionMonitor and rethrown, so a caller never gets a
		// partly read model.
		try
		{
			File file = new File(path);
			if (!file.isAbsolute())
				file = new File(RefractionContext.getInstance().fwiDirectory(), path);
			folder = file.getAbsolutePath() + File.separator;
			name = file.getName();
			ParameterTree parameters = new ParameterTree();
			parameters.read(folder + MODEL_FILE);
			nx = parameters.int_get("nx");
			ny = parameters.int_get("ny");
			nz = parameters.int_get("nz");
			spacing = parameters.double_get("spacing");
			interval = parameters.double_get("interval");
			origin = parameters.double_get("origin", 0.0);
			originX = parameters.double_get("originX", 0.0);
			originY = parameters.double_get("originY", 0.0);
			top = parameters.double_get("top", 0.0);
			// The !(x > 0) tests also reject a NaN spacing or interval, which would make every
			// depth and column lookup meaningless.
			if (nx < 1 || ny < 1 || nz < 1 || !(spacing > 0.0) || !(interval > 0.0))
				throw new Exception("The FWI model " + folder + " holds no cells");
			velocities = readCells(folder + VELOCITY_FILE);
			// A missing gradient file gives an all-zero gradient of the same size, so
			// gradientSlice always has cells to read.
			gradients = Tools_FileSystem.exists_file(folder + GRADIENT_FILE) ? readCells(folder + GRADIENT_FILE) : new float[nx * ny * nz];
			readCorrections();
			history = new History(folder + HISTORY_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes a new model folder: the sizes, and the velocities of the cells
	 * (((ix * ny) + iy) * nz + iz); its gradient is zero.
	 */
	public static void create(String folder, int nx, int ny, int nz, double spacing, double interval, double origin, double originX, double originY, double top, float[] velocities) throws Exception
	{
		String path = Tools_FileSystem.confirmSubDirectoryExists(new File(folder).getParent(), new File(folder).getName());
		ParameterTree parameters = new ParameterTree();
		parameters.int_put("nx", nx);
		parameters.int_put("ny", ny);
		parameters.int_put("nz", nz);
		parameters.double_put("spacing", spacing);
		parameters.double_put("interval", interval);
		parameters.double_put("origin", origin);
		parameters.double_put("originX", originX);
		parameters.double_put("originY", originY);
		parameters.double_put("top", top);
		parameters.save(path + MODEL_FILE);
		// The velocities are written in array order, so the caller must lay them out as cell()
		// does; readCells reads back exactly nx*ny*nz values.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path + VELOCITY_FILE))))
		{
			for (float v : velocities)
				out.writeFloat(v);
		}
	}

	protected float[] readCells(String path) throws Exception
	{
		// Exactly nx*ny*nz floats are read; a shorter file makes readFloat throw EOFException, and
		// bytes past that count are ignored.
		float[] cells = new float[nx * ny * nz];
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			for (int i = 0; i < cells.length; i++)
				cells[i] = in.readFloat();
		}
		return cells;
	}

	protected void readCorrections() throws Exception
	{
		if (!Tools_FileSystem.exists_file(folder + CORRECTIONS_FILE))
			return;
		try (BufferedReader in = new BufferedReader(new FileReader(folder + CORRECTIONS_FILE)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				// Lines are trimmed and split on runs of whitespace; a line with fewer than three
				// fields, such as a blank one, is skipped.
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 3)
					continue;
				StationCorrection correction = new StationCorrection();
				correction.delay = Double.parseDouble(parts[2]);
				// Only S, in either case, marks a shot; any other first field, R included, is
				// taken as a receiver.
				if (parts[0].equalsIgnoreCase("S"))
					shotCorrections.put(correction, Integer.parseInt(parts[1]));
				else
					receiverCorrections.put(correction, Integer.parseInt(parts[1]));
			}
		}
	}

	/* the folder's name */
	public String name()
	{
		return name;
	}

	public double spacing()
	{
		return spacing;
	}

	public double interval()
	{
		return interval;
	}

	public double origin()
	{
		return origin;
	}

	public int nx()
	{
		return nx;
	}

	public int ny()
	{
		return ny;
	}

	public int nz()
	{
		return nz;
	}

	/* the record of what was done with the model */
	public History history()
	{
		return history;
	}

	protected int cell(int ix, int iy, int iz)
	{
		// Example: with ny 4 and nz 10, cell (2, 1, 3) is (2*4+1)*10+3 = 93.
		return (ix * ny + iy) * nz + iz;
	}

	/* a map grid with one bin per column of the model, its values zero */
	protected SurveyGrid createGrid()
	{
		// The grid starts as one bin at the origin, and the range finder is widened so its far
		// corner lies at least one spacing away, even when nx or ny is 1.
		Grid3D_Conversion grid = new Grid3D_Conversion(originX, originY, 1, 1, 1, 1, spacing, spacing, 0.0);
		grid.addToRangeFinder(originX, originY);
		grid.addToRangeFinder(originX + Math.max(1, nx - 1) * spacing, originY + Math.max(1, ny - 1) * spacing);
		return new SurveyGrid(grid);
	}

	/* the map of a value of each column of cells */
	protected interface ColumnValue
	{
		float of(int ix, int iy);
	}

	protected SurveyGrid map(ColumnValue value)
	{
		SurveyGrid grid = createGrid();
		float[][] values = grid.getValues();
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
				values[i][j] = i < nx && j < ny ? value.of(i, j) : Float.NaN;
		return grid;
	}

	/* the map of the mean velocity of each column: its thickness over its vertical time */
	public SurveyGrid overviewGrid()
	{
		// Total thickness over summed time, e.g. two levels of 10 m at 1000 and 2000 m/s give 20 /
		// (0.01 + 0.005), about 1333 m/s.
		return map((ix, iy) -> {
			double time = 0.0;
			for (int k = 0; k < nz; k++)
				time += interval / velocities[cell(ix, iy, k)];
			return (float) (nz * interval / time);
		});
	}

	/* the map of the velocities of level k */
	public SurveyGrid modelSlice(int k)
	{
		// Levels outside 0..nz-1 are clamped, so slice -3 shows level 0.
		int level = Math.max(0, Math.min(nz - 1, k));
		return map((ix, iy) -> velocities[cell(ix, iy, level)]);
	}

	/* the map of the gradient at level k */
	public SurveyGrid gradientSlice(int k)
	{
		int level = Math.max(0, Math.min(nz - 1, k));
		return map((ix, iy) -> gradients[cell(ix, iy, level)]);
	}

	/* the map of the depth (m) that the vertical time (ms) from the top of the model reaches; NaN below the model */
	public SurveyGrid timeSlice(float time)
	{
		return map((ix, iy) -> {
			double elapsed = 0.0;
			double depth = origin;
			for (int k = 0; k < nz; k++)
			{
				// The depth is interpolated linearly inside the level where the summed time first
				// reaches the target. Example: interval 10 with velocities 1000 then 2000 gives
				// steps of 10 and 5 ms, so time 12 lands at origin + 10 + 10 * 2 / 5 = origin +
				// 14.
				double step = 1000.0 * interval / velocities[cell(ix, iy, k)];
				if (elapsed + step >= time)
					return (float) (depth + interval * (time - elapsed) / step);
				elapsed += step;
				depth += interval;
			}
			return Float.NaN;
		});
	}

	/**
	 * Adds a source at the selected stations (RefractionSession.selection()),
	 * at that frequency, enabled or not, to the sources of the model.
	 */
	public void addSource(float frequency, boolean enabled)
	{
		// The file is opened for appending, so each call adds lines after the earlier sources and
		// never rewrites them.
		try (PrintWriter out = new PrintWriter(new FileWriter(folder + SOURCES_FILE, true)))
		{
			RefractionContext context = RefractionContext.getInstance();
			RefractionSession.Selection selection = RefractionSession.getInstance().selection();
			for (int shot : selection.shots)
				writeSource(out, "S", shot, context.shotTable(), context.shotIndexMap().get(shot), frequency, enabled);
			for (int receiver : selection.receivers)
				writeSource(out, "R", receiver, context.receiverTable(), context.receiverIndexMap().get(receiver), frequency, enabled);
			// The history entry is made only after every station line is printed; if a lookup
			// throws part way, the lines already printed stay in the file without an entry.
			history.addWithTime("Source added at " + frequency + " Hz, " + selection.count() + " stations");
			history.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void writeSource(PrintWriter out, String kind, int station, Table_Abstract table, int row, float frequency, boolean enabled) throws Exception
	{
		double x = table.getDouble(row, table.column_indexOfColumn(Tools_Ensemble.X));
		double y = table.getDouble(row, table.column_indexOfColumn(Tools_Ensemble.Y));
		out.println(kind + " " + station + " " + x + " " + y + " " + frequency + " " + (enabled ? 1 : 0));
	}

	/**
	 * The delay (ms) of a station at (x, y) and elevation z into predicted: the
	 * vertical time through the model from z down to the datum elevation, the
	 * path cut to window metres, plus shift (ms). Above the model the first
	 * level's velocity holds, below it the last level's.
	 */
	public void compute(double x, double y, double z, double datum, double shift, double window)
	{
		try
		{
			// Picks the nearest column by floor of value plus 0.5, clamped, so a station outside
			// the block uses the edge column.
			int ix = Math.max(0, Math.min(nx - 1, (int) Math.floor((x - originX) / spacing + 0.5)));
			int iy = Math.max(0, Math.min(ny - 1, (int) Math.floor((y - originY) / spacing + 0.5)));
			// sign is +1 for a station above the datum, giving a positive delay, and -1 below it,
			// giving a negative one.
			double sign = z >= datum ? 1.0 : -1.0;
			// Example: z 120, datum 80 and window 30 give a 30 m path, summed in steps of a
			// quarter interval.
			double length = Math.min(Math.abs(z - datum), window);
			double time = 0.0;
			double step = 0.25 * interval;
			for (double travelled = 0.0; travelled < length; travelled += step)
			{
				double part = Math.min(step, length - travelled);
				// The depth below top of the middle of each piece, walking from z towards the
				// datum; pieces above the model clamp to level 0 and pieces below it to nz-1.
				double depth = top - (z - sign * (travelled + 0.5 * part));
				int k = Math.max(0, Math.min(nz - 1, (int) Math.floor((depth - origin) / interval)));
				time += part / velocities[cell(ix, iy, k)];
			}
			// The time is in seconds until this line, e.g. 30 m at 1500 m/s is 0.02 s, giving 20
			// ms before the shift is added.
			predicted = sign * 1000.0 * time + shift;
		}
		catch (Exception e)
		{
			// On failure, predicted keeps the value of the previous call.
			ExceptionMonitor.add(e);
		}
	}
}
