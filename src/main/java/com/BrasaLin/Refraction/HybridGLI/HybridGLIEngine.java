/*
 * Splits first-break picks into refractor tracks by offset, solves station delay times for each
 * track, and keeps and reloads the results per project. compute builds the tracks with
 * tracksFromModels and puts each pick's residual after moveout into the first track whose offsets
 * hold it. It then runs solve per track, writes the layer and track tables, and sets the tracks in
 * memory so no reload follows. tracks() reloads from the selected project's folder whenever the
 * selection has moved, so trackAt and DelayTimes always follow the selected project.
 */
package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.GLI.GliAnalysis;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.GLI.StationPositions;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Hybrid GLI / delay-time solution of the selected Hybrid GLI project.
 *
 * The GLI models of the analysis set the refractors (tracks): track k is the
 * (k + 1)th branch of the models, with their mean velocity, and takes the
 * offsets from the mean crossover distance to the branch before it up to the
 * one to the branch after it. Without a GLI model of two branches there is
 * one track over all offsets, of the project's velocity.
 *
 * compute then solves, for each track, the delay times of the stations from
 * the first-break picks of the trace table (DelayTimeModel.PICK_COLUMN, ms)
 * whose offset the track takes: pick = shot delay + receiver delay
 * + 1000 * offset / velocity, by least squares (Gauss-Seidel sweeps). Offsets
 * are the distances between the stations' positions. Each track is written to
 * the project as layer "Layer k" (see HybridGLI), the tracks to TRACK_FILE.
 */
public class HybridGLIEngine
{
	public static final String TRACK_FILE = "Tracks.table";
	public static final String LAYER_PREFIX = "Layer ";
	/**
	 * A fixed number of sweeps for each track, with no convergence test.
	 */
	protected static final int SWEEPS = 50;

	/* a refractor: its velocity, the offsets it takes and the delay times (ms) of its stations */
	public static class Track
	{
		public double velocity;
		public double minOffset;
		public double maxOffset;
		/**
		 * Keyed by station number; filled by solve or by load.
		 */
		public HashMap<Integer, Double> shotDelays = new HashMap<Integer, Double>();
		public HashMap<Integer, Double> receiverDelays = new HashMap<Integer, Double>();
	}

	/* the station delay times of the solution, and the track of each trace */
	public class DelayTimes
	{
		/* the number of station delay times over all tracks */
		public int getCount()
		{
			// A station used by two tracks is counted once for each.
			int count = 0;
			for (Track track : tracks())
				count += track.shotDelays.size() + track.receiverDelays.size();
			return count;
		}

		/* writes each trace's track (1 ..; 0 for none) to the TRACE entry of that name, by the trace's offset (see offsetEntry) */
		public void assignHeader(Ensemble ensemble, String name)
		{
			try {
				int entry = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, name, DataType.Int);
				int offset = offsetEntry(ensemble);
				for (int t = 0; t < ensemble.traceCount(); t++) {
					Column_Abstract header = ensemble.trace(t).header();
					// Without an offset entry every trace gets 0.
					header.putInt(entry, offset < 0 ? 0 : trackAt(header.getDouble(offset)));
				}
			} catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	protected ArrayList<Track> tracks = new ArrayList<Track>();
	/* the project folder the tracks belong to */
	protected String loadedPath = null;
	protected DelayTimes delayTimes = new DelayTimes();

	public HybridGLIEngine()
	{
	}

	public DelayTimes getDelayTimes()
	{
		return delayTimes;
	}

	/* the tracks of the selected project, read from its folder when another was held */
	public ArrayList<Track> tracks()
	{
		try {
			// The path of the project selected in the context's HybridGLI.
			String path = RefractionContext.getInstance().getHybridGli().getProjectPath();
			if (path == null) {
				tracks = new ArrayList<Track>();
				loadedPath = null;
			} else if (!path.equals(loadedPath)) {
				load(path);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
		return tracks;
	}

	/* the track (1 ..) that takes a trace of that offset; 0 for none */
	public int trackAt(double offset)
	{
		// Ranges are half-open: with tracks 40..120 and 120 and up, offset -130 gives 2 and offset
		// 30 gives 0, since offsets below the first crossover belong to the top branch, which has
		// no track.
		double x = Math.abs(offset);
		ArrayList<Track> list = tracks();
		for (int k = 0; k < list.size(); k++)
			if (x >= list.get(k).minOffset && x < list.get(k).maxOffset)
				return k + 1;
		return 0;
	}

	/* the ensemble's offset entry, computed from the positions where it has them (trace-table traces get them by RefractionContext.finishEnsemble); -1 without offsets */
	protected static int offsetEntry(Ensemble ensemble) throws Exception
	{
		// finishEnsemble is called only when the ensemble has no shot station entry.
		if (!ensemble.dictionary().containsEntry(Tools_Ensemble.SHOT, Tools_Ensemble.STATION))
			RefractionContext.getInstance().finishEnsemble(ensemble);
		// Offsets computed from positions come first; when they can't be computed, an existing
		// offset entry is used as it is.
		if (Tools_Ensemble.computeAzimuthAndOffset(ensemble) || ensemble.dictionary().containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET))
			return ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		return -1;
	}

	/* the tracks set by the GLI models of the analysis; one track of the velocity without them */
	protected static ArrayList<Track> tracksFromModels(ArrayList<GliAnalysis.Point> points, double velocity)
	{
		// The valid model with the most branches sets the track count: one fewer than its
		// branches.
		int branches = 0;
		for (GliAnalysis.Point point : points)
			if (point.model.isValid())
				branches = Math.max(branches, point.model.branchCount());
		ArrayList<Track> result = new ArrayList<Track>();
		// Without a refracting branch, one track takes every offset at the project's velocity.
		if (branches < 2) {
			Track track = new Track();
			track.velocity = velocity;
			track.minOffset = 0.0;
			track.maxOffset = Double.MAX_VALUE;
			result.add(track);
			return result;
		}
		// Indexed by branch; crossovers[0] is not used.
		double[] crossovers = new double[branches];
		for (int b = 1; b < branches; b++) {
			double velocitySum = 0.0, crossoverSum = 0.0;
			int count = 0;
			for (GliAnalysis.Point point : points) {
				GliModel model = point.model;
				// branches is the most of any valid model, so for each b at least one model counts
				// and count is never 0.
				if (!model.isValid() || model.branchCount() <= b)
					continue;
				GliModel.Branch above = model.branch(b - 1);
				GliModel.Branch branch = model.branch(b);
				velocitySum += branch.velocity;
				double slownessStep = 1.0 / above.velocity - 1.0 / branch.velocity;
				// The crossover is where the two lines meet: x = (t_b - t_{b-1}) / (1000
				// (1/v_{b-1} - 1/v_b)); 1000 m/s at 0 ms over 2000 m/s at 20 ms gives 20 / 0.5 =
				// 40 m. A branch that is not faster never meets the one above, so the middle of
				// the gap between them is used.
				crossoverSum += slownessStep > 0.0 ? (branch.intercept - above.intercept) / (1000.0 * slownessStep) : 0.5 * (above.maxOffset + branch.minOffset);
				count++;
			}
			Track track = new Track();
			track.velocity = velocitySum / count;
			// A negative mean is clamped to 0.
			crossovers[b] = Math.max(0.0, crossoverSum / count);
			result.add(track);
		}
		for (int k = 0; k < result.size(); k++) {
			// Track k runs from the crossover to its branch k + 1 to the next crossover; the last
			// track is open-ended.
			result.get(k).minOffset = crossovers[k + 1];
			result.get(k).maxOffset = k + 2 < branches ? crossovers[k + 2] : Double.MAX_VALUE;
		}
		return result;
	}

	/* works the project's solution out and writes its layers and tracks to the project folder */
	public void compute(HybridGLI project, IProgressMonitor monitor) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		String path = project.getProjectPath();
		if (path == null)
			throw new Exception("No Hybrid GLI project is selected");
		// Both checks come before anything is read or written, so a failure leaves the folder as
		// it was.
		if (context.getTraceTableWrapper() == null)
			throw new Exception("The project has no trace table");
		ITraceTable table = context.getTraceTableWrapper().traceTable();
		int pickColumn = table.column_indexOfColumn(DelayTimeModel.PICK_COLUMN);
		int shotColumn = table.column_indexOfColumn(Tools_Ensemble.SHOT);
		int receiverColumn = table.column_indexOfColumn(Tools_Ensemble.RECEIVER);
		if (pickColumn < 0 || shotColumn < 0 || receiverColumn < 0)
			throw new Exception("The trace table lacks the column " + (pickColumn < 0 ? DelayTimeModel.PICK_COLUMN : shotColumn < 0 ? Tools_Ensemble.SHOT : Tools_Ensemble.RECEIVER));

		// The tracks follow the analysis as it is now, not a saved session.
		ArrayList<Track> solved = tracksFromModels(context.getGliAnalysis().points(), project.getVelocity());
		StationPositions positions = new StationPositions(context);

		// the picks of each track: shot, receiver, time less the refractor moveout
		ArrayList<ArrayList<double[]>> picks = new ArrayList<ArrayList<double[]>>();
		for (int k = 0; k < solved.size(); k++)
			picks.add(new ArrayList<double[]>());
		long rows = table.rowCount();
		for (long row = 0; row < rows; row++) {
			float time = table.getFloat(row, pickColumn);
			// The negated comparison also skips NaN picks.
			if (!(time > 0.0f))
				continue;
			int shot = table.getInt(row, shotColumn);
			int receiver = table.getInt(row, receiverColumn);
			double[] s = positions.shot(shot);
			double[] r = positions.receiver(receiver);
			// Traces whose stations have no position are skipped, so every solved station has a
			// position, which layerTable relies on.
			if (s == null || r == null)
				continue;
			// The offset comes from station positions, not trace headers, and is never negative.
			double offset = Math.hypot(r[0] - s[0], r[1] - s[1]);
			for (int k = 0; k < solved.size(); k++) {
				Track track = solved.get(k);
				// A pick goes only to the first track that holds its offset; offsets no track
				// holds drop out.
				if (offset >= track.minOffset && offset < track.maxOffset) {
					// The residual is what shot delay plus receiver delay must fit; station
					// numbers are stored as doubles and cast back exactly in solve.
					picks.get(k).add(new double[] { shot, receiver, time - 1000.0 * offset / track.velocity });
					break;
				}
			}
			// Reading reports 0 to 50 percent, solving 50 to 100 percent.
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(50.0 * row / Math.max(1, rows));
		}

		for (int k = 0; k < solved.size(); k++) {
			solve(solved.get(k), picks.get(k));
			if (monitor != null)
				monitor.setPercentDone(50.0 + 50.0 * (k + 1) / solved.size());
		}

		// Old layer files go first, so a run with fewer tracks leaves none of the earlier ones
		// behind.
		for (String old : project.getLayerNames())
			Tools_FileSystem.deleteFile(path + old + HybridGLI.LAYER_SUFFIX);
		for (int k = 0; k < solved.size(); k++)
			layerTable(solved.get(k), positions).saveBinary(path + LAYER_PREFIX + (k + 1) + HybridGLI.LAYER_SUFFIX);
		trackTable(solved).saveBinary(path + TRACK_FILE);
		// Sets the cache so tracks() does not reload what was just written.
		tracks = solved;
		loadedPath = path;
	}

	/* the delay times of the track's stations by Gauss-Seidel sweeps of the least-squares equations, starting from zero receiver delays */
	protected static void solve(Track track, ArrayList<double[]> picks)
	{
		HashMap<Integer, double[]> shotSums = new HashMap<Integer, double[]>();
		HashMap<Integer, double[]> receiverSums = new HashMap<Integer, double[]>();
		// Every station of the track starts at 0 and is a key of both maps before the sweeps, so
		// the get calls below never miss.
		for (double[] pick : picks) {
			track.shotDelays.put((int) pick[0], 0.0);
			track.receiverDelays.put((int) pick[1], 0.0);
		}
		for (int sweep = 0; sweep < SWEEPS; sweep++) {
			shotSums.clear();
			// A shot's delay is the mean over its picks of residual less receiver delay; the
			// receivers then follow with the new shot delays. The equations can't split a constant
			// between shots and receivers (adding c to every shot and taking c from every receiver
			// fits equally well); starting the receivers at 0 picks the split. A lone pick with
			// residual 30 ms gives shot 30 and receiver 0.
			for (double[] pick : picks)
				add(shotSums, (int) pick[0], pick[2] - track.receiverDelays.get((int) pick[1]));
			for (java.util.Map.Entry<Integer, double[]> entry : shotSums.entrySet())
				track.shotDelays.put(entry.getKey(), entry.getValue()[0] / entry.getValue()[1]);
			receiverSums.clear();
			for (double[] pick : picks)
				add(receiverSums, (int) pick[1], pick[2] - track.shotDelays.get((int) pick[0]));
			for (java.util.Map.Entry<Integer, double[]> entry : receiverSums.entrySet())
				track.receiverDelays.put(entry.getKey(), entry.getValue()[0] / entry.getValue()[1]);
		}
	}

	protected static void add(HashMap<Integer, double[]> sums, int station, double value)
	{
		// Index 0 holds the sum, index 1 the count.
		double[] sum = sums.computeIfAbsent(station, key -> new double[2]);
		sum[0] += value;
		sum[1] += 1.0;
	}

	protected static Table_Memory layerTable(Track track, StationPositions positions) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(LAYER_PREFIX.trim());
		int kind = table.column_append(HybridGLI.KIND, DataType.Int);
		int station = table.column_append(HybridGLI.STATION, DataType.Int);
		int x = table.column_append(HybridGLI.X, DataType.Double);
		int y = table.column_append(HybridGLI.Y, DataType.Double);
		int delay = table.column_append(HybridGLI.DELAY, DataType.Double);
		// Shots are written first as kind 0, then receivers as kind 1, the kinds load reads back.
		for (int k = 0; k < 2; k++) {
			HashMap<Integer, Double> delays = k == 0 ? track.shotDelays : track.receiverDelays;
			for (java.util.Map.Entry<Integer, Double> entry : delays.entrySet()) {
				// Never null, since compute kept only picks whose stations both have positions.
				double[] xy = k == 0 ? positions.shot(entry.getKey()) : positions.receiver(entry.getKey());
				int row = table.row_increment();
				table.putInt(row, kind, k);
				table.putInt(row, station, entry.getKey());
				table.putDouble(row, x, xy[0]);
				table.putDouble(row, y, xy[1]);
				table.putDouble(row, delay, entry.getValue());
			}
		}
		return table;
	}

	protected static Table_Memory trackTable(ArrayList<Track> list) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("Tracks");
		// The column order matters: load reads velocity, min and max offset by index 0, 1 and 2.
		int velocity = table.column_append("Velocity", DataType.Double);
		int minOffset = table.column_append("MinOffset", DataType.Double);
		int maxOffset = table.column_append("MaxOffset", DataType.Double);
		for (Track track : list) {
			int row = table.row_increment();
			table.putDouble(row, velocity, track.velocity);
			table.putDouble(row, minOffset, track.minOffset);
			table.putDouble(row, maxOffset, track.maxOffset);
		}
		return table;
	}

	/* reads the tracks and their station delay times from a project folder; none when it was not run */
	protected void load(String path) throws Exception
	{
		tracks = new ArrayList<Track>();
		loadedPath = path;
		// A project never run has no tracks, so trackAt gives 0 for every offset.
		if (!Tools_FileSystem.exists_file(path + TRACK_FILE))
			return;
		Table_Memory table = new Table_Memory();
		table.readBinary(path + TRACK_FILE);
		for (int row = 0; row < table.row_count(); row++) {
			Track track = new Track();
			track.velocity = table.getDouble(row, 0);
			track.minOffset = table.getDouble(row, 1);
			track.maxOffset = table.getDouble(row, 2);
			// Named as compute names it: the row number plus one.
			String layer = path + LAYER_PREFIX + (row + 1) + HybridGLI.LAYER_SUFFIX;
			// Without its layer file a track keeps no delays.
			if (Tools_FileSystem.exists_file(layer)) {
				Table_Memory delays = new Table_Memory();
				delays.readBinary(layer);
				int kind = delays.column_indexOfColumn(HybridGLI.KIND);
				int station = delays.column_indexOfColumn(HybridGLI.STATION);
				int delay = delays.column_indexOfColumn(HybridGLI.DELAY);
				for (int r = 0; r < delays.row_count(); r++)
					(delays.getInt(r, kind) == 0 ? track.shotDelays : track.receiverDelays).put(delays.getInt(r, station), delays.getDouble(r, delay));
			}
			tracks.add(track);
		}
	}
}
