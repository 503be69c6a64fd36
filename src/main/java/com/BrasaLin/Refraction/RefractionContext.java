/*
 * Holds the single open project and the objects built from it. openProject closes the previous
 * project's database and trace table, then reads the parameters, the station tables with their
 * index maps, the readable source files, the grid and the transform. The ensemble methods pick
 * trace-table rows, copy their values into headers and read samples from the matching source
 * files. Per-project objects (GLI work, models, stacks, history, sparse gathers) are built lazily
 * and are rebuilt when projectPath no longer matches the one they were made for. Most methods lock
 * on the instance and pass their errors to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ImportAction;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Action.Sort.SortParameters;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Windows.Action.ActionWindow;

import java.io.File;
import java.util.ArrayList;

/**
 * The open refraction statics project: its folder, tables, trace data and database.
 *
 * A project is a folder below the statics projects folder. It holds the project
 * parameters, the trace table (one row per trace), the shot and receiver tables
 * (their first column is the station number), the table of the files the traces
 * come from, the grid conversion, the map transform of a 2D line and the project
 * database. The program has one context; openProject loads a project into it.
 */
public class RefractionContext
{
	/* the project folder's layout */
	protected static final String PARAMETER_FILE = "Project.parameters";
	/**
	 * Each name is appended to projectPath, which ends in a separator, so it names a file or
	 * folder directly inside the project folder.
	 */
	protected static final String TRACE_TABLE_FOLDER = "TraceTable";
	protected static final String SHOT_TABLE_FILE = "Shots.table";
	protected static final String RECEIVER_TABLE_FILE = "Receivers.table";
	/* the files the traces come from, one row each: sequence number (the traces' file index), file name, folder */
	protected static final String FILE_TABLE_FILE = "Files.table";
	protected static final String GRID_FILE = "Grid.parameters";
	protected static final String TRANSFORM_FILE = "Transform.parameters";
	/**
	 * getDatabase hands projectPath plus this name to JdbcUtil.createSource as the database
	 * location.
	 */
	protected static final String DATABASE_FILE = "Project";
	/* the project parameter that holds the length unit */
	protected static final String UNITS_FEET = "UnitsFeet";

	/* the trace-table column that holds a trace's shot station */
	protected static final String SHOT_KEY = Tools_Ensemble.SHOT;

	/* a file the project's traces come from: the number its traces carry as file index, and the open file */
	public static class Entry
	{
		/**
		 * readSamples hands this number to the file's populateEnsembleWithData together with the
		 * ensemble; it comes from column 0 of the file table.
		 */
		public int index;
		public ISeismicFile handle;
	}

	/**
	 * Created by the first getInstance call and never replaced, so every caller shares one context
	 * across all projects.
	 */
	protected static RefractionContext instance = null;

	/**
	 * Both are null until openProject succeeds; isReady tests only projectPath.
	 */
	protected String projectName = null;
	protected String projectPath = null;
	protected ParameterTree parameters = new ParameterTree();
	protected Table_Abstract shotTable = new Table_Memory();
	protected Table_Abstract receiverTable = new Table_Memory();
	/**
	 * Built from the tables by buildIndexMaps; it is rebuilt by openProject, refresh and
	 * prepareRebin, so rows added to a table are not found until one of them runs.
	 */
	protected HashMap_Integer shotIndexMap = new HashMap_Integer();
	protected HashMap_Integer receiverIndexMap = new HashMap_Integer();
	/**
	 * Null when the project has no TraceTable folder or after closeTraceTable. ensemble_Shot,
	 * fillEnsemble, ensemble_Indices, exportColumn and expandTableMemory call it without a null
	 * test, so they need it open.
	 */
	protected ITraceTable_Wrapper traceTableWrapper = null;
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	protected RotatedGrid transform = null;
	protected DatabaseConnection database = null;
	/**
	 * Set by setDirty, fireDataChanged and TableEvents.columnAdded; cleared by openProject and
	 * save.
	 */
	protected boolean dirty = false;
	/* the actions runAction hands to the action window */
	protected ImportAction actions = new ImportAction();

	/* the map transform of a 2D line: rotation (radians), bin spacing and origin */
	public double rotation = 0.0;
	public double spacing = 100.0;
	public double originX = 0.0;
	public double originY = 0.0;

	/**
	 * Protected, so that getInstance is the way to reach the context.
	 */
	protected RefractionContext()
	{
	}

	/* the context of the program */
	public static synchronized RefractionContext getInstance()
	{
		// The static synchronized method locks on the class, so two threads cannot create two
		// contexts; it returns null only if the constructor throws.
		try
		{
			if (instance == null)
				instance = new RefractionContext();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/* makes sure the context is there */
	public static void initialize()
	{
		// Called for its side effect only: it creates the instance early.
		getInstance();
	}

	// ------------------------------------------------------------------------------------------
	// the project folder

	/* the folder that holds the statics projects */
	public String getProjectsFolder()
	{
		return SharedApplicationData.staticsProjectPath();
	}

	/* the open project's folder, ending in a separator; null while none is open */
	public String projectPath()
	{
		return projectPath;
	}

	public String getProjectName()
	{
		return projectName;
	}

	/* true while a project is open */
	public boolean isReady()
	{
		return projectPath != null;
	}

	// ------------------------------------------------------------------------------------------
	// the project's stacks and the readiness of its traces (GridImportWorker)

	/* the project's stacks by name; empty until a stack is asked for */
	protected com.BrasaLin.Stack.StackCatalog stackCatalog = new com.BrasaLin.Stack.StackCatalog();

	public com.BrasaLin.Stack.StackCatalog stackCatalog()
	{
		return stackCatalog;
	}

	/* makes the open project's trace table ready to be read: it is opened when it is closed; with reload it is read anew from the project folder */
	public synchronized void prepare(boolean reload)
	{
		try
		{
			// Does nothing while no project is open or the project has no trace-table folder.
			if (!isReady() || !Tools_FileSystem.exists_path(projectPath + TRACE_TABLE_FOLDER))
				return;
			// Without reload, an open trace table is kept as it is; with reload a new wrapper
			// replaces it.
			if (reload || traceTableWrapper == null)
				reloadTraceTable();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Opens the project of that name in the projects folder: its parameters, the
	 * shot and receiver tables with their index maps, the list of source files,
	 * the trace table, the grid conversion and the map transform. The database
	 * is opened the first time it is asked for. The project open before is closed.
	 */
	public synchronized void openProject(String name) throws Exception
	{
		try
		{
			File folder = new File(getProjectsFolder(), name);
			// Checked before anything is closed, so a missing name leaves the current project open
			// and untouched.
			if (!folder.isDirectory())
				throw new Exception("There is no project " + name + " in " + getProjectsFolder());

			// The database and the trace table are let go before projectPath changes;
			// closeTraceTable saves the old table's current section, which must still be written
			// to the old project.
			closeDatabase();
			closeTraceTable();
			String path = folder.getAbsolutePath() + File.separator;
			projectName = name;
			projectPath = path;
			dirty = false;

			parameters = new ParameterTree();
			// A project without a parameter file gets an empty tree, so units_feet falls back to
			// metres.
			if (Tools_FileSystem.exists_file(path + PARAMETER_FILE))
				parameters.read(path + PARAMETER_FILE);

			shotTable = readTable(path + SHOT_TABLE_FILE);
			receiverTable = readTable(path + RECEIVER_TABLE_FILE);
			// Must follow the two table reads, because the maps are made from the new tables.
			buildIndexMaps();

			// Needs projectPath, set above, because it reads the file table from the new project
			// folder.
			loadEntries();
			stackCatalog = new com.BrasaLin.Stack.StackCatalog();

			gridConversion = new Grid3D_Conversion();
			if (Tools_FileSystem.exists_file(path + GRID_FILE))
				gridConversion.read(path + GRID_FILE);

			// The drawn region does not carry over from the previous project.
			region = new com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion();
			// Cleared first so that a project without a transform file is 3D; takeTransform also
			// copies the rotation, spacing and origin.
			transform = null;
			if (Tools_FileSystem.exists_file(path + TRANSFORM_FILE))
			{
				RotatedGrid grid = new RotatedGrid();
				grid.load(path + TRANSFORM_FILE);
				takeTransform(grid);
			}

			// When the folder is missing, the wrapper stays null from closeTraceTable above.
			if (Tools_FileSystem.exists_path(path + TRACE_TABLE_FOLDER))
				traceTableWrapper = new TraceTable_Huge_Wrapper(path + TRACE_TABLE_FOLDER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Logged and thrown again, so callers such as resetState see the failure; fields set
			// before it keep their new values.
			throw e;
		}
	}

	/* the table kept in that file, or an empty one when there is none */
	protected static Table_Abstract readTable(String path) throws Exception
	{
		// An absent file gives an empty table rather than an error, so a new project opens with
		// empty station tables.
		Table_Memory table = new Table_Memory();
		if (Tools_FileSystem.exists_file(path))
			table.readBinary(path);
		return table;
	}

	/* the station number (first column) of the shot and receiver tables to their rows */
	protected void buildIndexMaps() throws Exception
	{
		shotIndexMap = shotTable.createMapID();
		receiverIndexMap = receiverTable.createMapID();
	}

	/* the source files of the file table that can be read */
	protected void loadEntries() throws Exception
	{
		// Started afresh so that files of the previous project are not kept.
		entries = new ArrayList<Entry>();
		Table_Abstract files = readTable(projectPath + FILE_TABLE_FILE);
		for (int row = 0; row < files.row_count(); row++)
		{
			// Column 2 holds the folder and column 1 the file name, for example folder "/data" and
			// name "a.sgy" give "/data/a.sgy".
			String path = new File(files.getString(row, 2), files.getString(row, 1)).getPath();
			// Missing or unreadable files are skipped without notice, so their traces get no
			// samples in readSamples.
			if (!Tools_FileSystem.exists_file(path))
				continue;
			Segy segy = new Segy();
			segy.setFileName(path);
			if (!segy.isFileOK())
				continue;
			Entry entry = new Entry();
			entry.index = files.getInt(row, 0);
			entry.handle = segy;
			entries.add(entry);
		}
	}

	/* the files the project's traces come from */
	public ArrayList<Entry> entries()
	{
		return entries;
	}

	// ------------------------------------------------------------------------------------------
	// stacking and stacked lines (StackDialog, SeismicLine, StackPanel)

	/* the folder of the project's stacked lines */
	protected static final String STACK_FOLDER = "Stacks";

	protected com.BrasaLin.Stack.StackStore stackStore = null;
	protected com.BrasaLin.Stack.StackConfig stackParameters = new com.BrasaLin.Stack.StackConfig();
	protected boolean menuEnabled = true;
	protected int updateLevel = 0;

	/* the most samples per trace of the project's source files */
	public int getSampleCount()
	{
		// Zero when no source file could be opened.
		int count = 0;
		for (Entry entry : entries)
			count = Math.max(count, entry.handle.samplesPerTrace());
		return count;
	}

	/* the stacked lines of the open project */
	public synchronized com.BrasaLin.Stack.StackStore stackStore() throws Exception
	{
		String folder = projectPath + STACK_FOLDER;
		// Rebuilt when the folder differs from the store's, which happens after another project
		// was opened.
		if (stackStore == null || !new File(stackStore.directory()).equals(new File(folder)))
			stackStore = new com.BrasaLin.Stack.StackStore(folder);
		return stackStore;
	}

	/* the parameters of the project's velocity analyses, handed to the lines they make */
	public com.BrasaLin.Stack.StackConfig stackParameters()
	{
		return stackParameters;
	}

	/* true while a stacked line may be saved into the project, which is while one is open */
	public boolean isSaveAvailable()
	{
		return isReady();
	}

	public boolean isMenuEnabled()
	{
		return menuEnabled;
	}

	/* enables or disables the menus of the main window (a long job shuts them while it runs) */
	public void setMenuEnabled(boolean enabled)
	{
		// The flag is kept even when there is no main frame or menu bar to change.
		menuEnabled = enabled;
		javax.swing.JFrame frame = SharedApplicationData.singleton().appFrame();
		if (frame == null || frame.getJMenuBar() == null)
			return;
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
		{
			if (frame.getJMenuBar().getMenu(i) != null)
				frame.getJMenuBar().getMenu(i).setEnabled(enabled);
		}
	}

	/* a job starts to change the project's data; jobs may nest */
	public synchronized void beginUpdate()
	{
		// Each call must be paired with endUpdate; the level counts how many jobs are running.
		updateLevel++;
	}

	/* a job has changed the project's data; when the last one ends, the windows are told to read their gathers anew */
	public void endUpdate()
	{
		// Example: begin, begin, end leaves level 1 and no message; the next end reaches 0 and
		// broadcasts. An extra end at level 0 returns without a message.
		synchronized (this)
		{
			if (updateLevel < 1)
				return;
			updateLevel--;
			if (updateLevel > 0)
				return;
		}
		// Sent after the lock is released, so listeners that call back into the context do not run
		// while this thread holds it.
		com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ReloadAllGathers, this, null);
	}

	/* the settings of OptionsDialog: the project's interactive processing sequence and whether it runs by itself; a value range that is on or off; the view's rotation and tilt (radians) and whether they are locked */
	protected com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence sequence = new com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence(com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Interactive);
	protected boolean automatic = false;
	protected boolean enabled = false;
	protected double minValue = 0.0;
	protected double maxValue = 100.0;
	protected boolean locked = false;
	protected double viewRotation = 0.0;
	/**
	 * A quarter of pi, which is 45 degrees.
	 */
	protected double tilt = 0.25 * Math.PI;

	public com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence getSequence() { return sequence; }
	public boolean isAutomatic() { return automatic; }
	public void setAutomatic(boolean value) { automatic = value; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean value) { enabled = value; }
	public double getMinValue() { return minValue; }
	public void setMinValue(double value) { minValue = value; }
	public double getMaxValue() { return maxValue; }
	public void setMaxValue(double value) { maxValue = value; }
	public boolean isLocked() { return locked; }
	public void setLocked(boolean value) { locked = value; }
	public double getRotation() { return viewRotation; }
	public void setRotation(double value) { viewRotation = value; }
	public double getTilt() { return tilt; }
	public void setTilt(double value) { tilt = value; }

	/* the record of what was done to the project, a text file in its folder */
	protected static final String HISTORY_FILE = "History.txt";
	protected com.SoldeBex.Data.History history = null;

	/* the open project's history; its entries are written by save() */
	public com.SoldeBex.Data.History getHistory()
	{
		String file = projectPath + HISTORY_FILE;
		// The file name contains projectPath, so opening another project makes a new history for
		// its folder.
		if (history == null || !file.equals(history.getFileName()))
			history = new com.SoldeBex.Data.History(file);
		return history;
	}

	// ------------------------------------------------------------------------------------------
	// picking (the picking menu and its windows)

	/* the project polygon that an export may be limited to; null while none is drawn */
	public com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion getFilter()
	{
		// An undefined region counts as none, so callers get null rather than an empty polygon.
		return region.isDefined() ? region : null;
	}

	/* the map transform of a 2D line, whose bins the line's traces fall in; null for a 3D project */
	public RotatedGrid getBinGrid2D()
	{
		return transform;
	}

	protected com.SoldeBex.Data.Seismic.SparseCmpGatherManager sparseGathers = null;

	/* the sparse common-midpoint gathers kept in the project folder, read when they are first asked for */
	public synchronized com.SoldeBex.Data.Seismic.SparseCmpGatherManager getSparseCmpGatherManager()
	{
		try
		{
			// Rebuilt when the project path differs from the one the manager was made for; on
			// failure the previous manager is returned.
			if (sparseGathers == null || !projectPath.equals(sparseGathersPath))
			{
				sparseGathers = new com.SoldeBex.Data.Seismic.SparseCmpGatherManager(projectPath);
				sparseGathersPath = projectPath;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return sparseGathers;
	}

	protected String sparseGathersPath = null;

	/**
	 * Fills the ensemble with one trace for each of the first count trace-table
	 * rows given, with the row's values as headers; with readSamples the samples
	 * are read from the source files too.
	 */
	public synchronized void ensemble_Indices(Ensemble ensemble, long[] rows, int count, boolean readSamples)
	{
		try
		{
			// Cleared first, so the ensemble holds only the rows given here.
			ensemble.clearTraces(false);
			// The row number of each trace goes in this entry; fillEnsembleHeaders reads it to
			// find the row whose values it copies.
			int rowEntry = ensemble.dictionary().addEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME, DataType.Long);
			// Bounded by both count and the array length, so a count larger than the array does
			// not overrun it; a count of zero gives an empty ensemble.
			for (int i = 0; i < count && i < rows.length; i++)
				ensemble.addTrace().header().putLong(rowEntry, rows[i]);
			traceTableWrapper.traceTable().fillEnsembleHeaders(ensemble);
			if (readSamples)
				readSamples(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the ensemble picked last on a map, which the picking windows work on; null before one is picked */
	protected Ensemble selectedEnsemble = null;

	public void selectEnsemble(Ensemble ensemble)
	{
		selectedEnsemble = ensemble;
	}

	public Ensemble getSelectedEnsemble()
	{
		return selectedEnsemble;
	}

	/* gives the shot table a Double column of that name, filled with the value, unless it has one */
	public void ensureShotColumn(String name, double value) throws Exception
	{
		ensureColumn(shotTable, name, value);
	}

	/* gives the receiver table a Double column of that name, filled with the value, unless it has one */
	public void ensureReceiverColumn(String name, double value) throws Exception
	{
		ensureColumn(receiverTable, name, value);
	}

	protected void ensureColumn(Table_Abstract table, String name, double value) throws Exception
	{
		// An existing column keeps its values; the value given is then not applied to it.
		if (table.column_exists(name))
			return;
		int column = table.column_append(name, DataType.Double);
		table.column_setToValue(column, value);
	}

	/**
	 * Writes a trace-table column to the text file <column>.txt in the project
	 * folder: a line of column names, then one line per trace with its shot and
	 * receiver station and its value. Unless allTraces, a trace without a value
	 * (-9999, as in a new pick column) is left out.
	 */
	public void exportColumn(String column, boolean allTraces) throws Exception
	{
		com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = traceTableWrapper.traceTable();
		// Looked up by name in the trace table; the value is written as a float whatever the
		// column's type.
		int valueColumn = table.column_indexOfColumn(column);
		int shotColumn = table.column_indexOfColumn(Tools_Ensemble.SHOT);
		int receiverColumn = table.column_indexOfColumn(Tools_Ensemble.RECEIVER);
		try (java.io.PrintWriter out = new java.io.PrintWriter(new java.io.FileWriter(projectPath + column + ".txt")))
		{
			out.println(Tools_Ensemble.SHOT + " " + Tools_Ensemble.RECEIVER + " " + column);
			for (long row = 0; row < table.rowCount(); row++)
			{
				float value = table.getFloat(row, valueColumn);
				// Exact comparison with -9999, the marker of a missing value; any other value,
				// including 0, is written.
				if (!allTraces && value == -9999.0f)
					continue;
				// A table without a station column writes -9999 in its place; a line reads for
				// example "101 2005 12.5".
				int shot = shotColumn < 0 ? -9999 : table.getInt(row, shotColumn);
				int receiver = receiverColumn < 0 ? -9999 : table.getInt(row, receiverColumn);
				out.println(shot + " " + receiver + " " + value);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// parameters and saving

	public ParameterTree getParameters()
	{
		return parameters;
	}

	/* true when the project's lengths are in feet, false for metres */
	public boolean units_feet()
	{
		// Missing parameter means metres.
		return parameters.bool_get(UNITS_FEET, false);
	}

	public void saveParameters()
	{
		try
		{
			// Written whether or not anything changed; an error is logged and not thrown.
			parameters.save(projectPath + PARAMETER_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// delay time: the delay table, the delay-time manager, grids of a bin size, the grid layout

	/* set: DelayTimeCalculator reads a gather's traces anew in every pass of its position fit, not only in the first */
	public boolean reloadTraces = false;

	/* what the delay-time position fit found, by table (group), column and station */
	protected DelayTable delayTable = new DelayTable();
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeManager delayTimeManager = new com.BrasaLin.Refraction.DelayTime.DelayTimeManager();
	/* the lookup of trace positions by grid position; none unless a project sets one */
	protected com.BrasaLin.Math.GridLayout2 gridLayout = null;

	/**
	 * Values by table (group), column and station: putValue(group, column,
	 * value) sets the value of the stations that have none of their own,
	 * putValue(group, column, station, value) the station's own.
	 */
	public static class DelayTable
	{
		protected java.util.HashMap<String, Double> defaults = new java.util.HashMap<String, Double>();
		/**
		 * The outer key joins group and column with a dot, for example group "A" and column "B"
		 * give "A.B"; the inner map is by station.
		 */
		protected java.util.HashMap<String, java.util.HashMap<Integer, Double>> values = new java.util.HashMap<String, java.util.HashMap<Integer, Double>>();

		public void putValue(String group, String column, double value)
		{
			defaults.put(group + "." + column, value);
		}

		public void putValue(String group, String column, int station, double value)
		{
			// The station map is made on the first value of that key; a second value for the same
			// station replaces the first.
			values.computeIfAbsent(group + "." + column, key -> new java.util.HashMap<Integer, Double>()).put(station, value);
		}
	}

	public DelayTable getDelayTable()
	{
		return delayTable;
	}

	public static com.BrasaLin.Refraction.DelayTime.DelayTimeManager getDelayTimeManager()
	{
		// The manager is made once with the context and not replaced by openProject, so it is
		// shared by every project opened.
		return getInstance().delayTimeManager;
	}

	/**
	 * A survey grid of the project grid's orientation with the bin sizes
	 * given, over the bins that hold every shot and receiver position with a
	 * margin of that width around each. Its values and weights are zero.
	 */
	public com.BrasaLin.Math.SurveyGrid createGrid(double inlineBinSize, double crosslineBinSize, double margin)
	{
		try
		{
			// A clone, so the project grid keeps its own bin sizes and range.
			Grid3D_Conversion grid = gridConversion.clone();
			grid.setBinSize(inlineBinSize, crosslineBinSize);
			// Recomputed after the bin sizes change, before any position is added to the range.
			grid.computeInternals(true);
			for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable })
			{
				// A table without X or Y adds nothing to the range; the other table may still do
				// so.
				if (!table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
					continue;
				int x = table.column_indexOfColumn(Tools_Ensemble.X);
				int y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int row = 0; row < table.row_count(); row++)
					grid.addToRangeFinder(table.getDouble(row, x), table.getDouble(row, y), margin);
			}
			return new com.BrasaLin.Math.SurveyGrid(grid);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public com.BrasaLin.Math.GridLayout2 getGridLayout()
	{
		return gridLayout;
	}

	/* true when the project looks trace positions up in its grid layout rather than computing them from the grid conversion */
	public boolean useLookupTable()
	{
		return gridLayout != null;
	}

	/* writes what is held in memory to the project folder: the trace table's open section and the shot and receiver tables */
	public synchronized void flush()
	{
		try
		{
			// Only the trace table's current section is written; the rest of the table is not
			// touched here.
			if (traceTableWrapper != null)
				traceTableWrapper.traceTable().saveCurrentSection();
			shotTable.saveBinary(projectPath + SHOT_TABLE_FILE);
			receiverTable.saveBinary(projectPath + RECEIVER_TABLE_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* writes the project: its tables and parameters */
	public void save()
	{
		// The tables go before the parameters; dirty is cleared even when a write failed, because
		// both calls log their errors instead of throwing.
		flush();
		saveParameters();
		dirty = false;
	}

	public void setDirty(boolean value)
	{
		dirty = value;
	}

	/* true when the project was marked changed or its shot or receiver table changed since it was last written */
	public boolean hasUnsavedChanges()
	{
		// Parameter changes alone do not count unless setDirty or fireDataChanged marked them.
		return dirty || shotTable.modifiedSinceLastSave() || receiverTable.modifiedSinceLastSave();
	}

	/**
	 * Brings the context up to date with its files and tables: the trace table
	 * takes in rows and columns added since it was opened, and the index maps
	 * are built anew from the shot and receiver tables.
	 */
	public static void refresh()
	{
		RefractionContext context = getInstance();
		try
		{
			// Locks the instance explicitly because the method is static; it then excludes the
			// synchronized instance methods.
			synchronized (context)
			{
				if (!context.isReady())
					return;
				if (context.traceTableWrapper != null)
					context.traceTableWrapper.recreateIndexers();
				context.buildIndexMaps();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// program mode, sort parameters, reset and refresh (RefractionMenu)

	/* the program setting that shows the advanced menu items; on until it is set off */
	protected static final String ADVANCED_MODE = "AdvancedMode";

	/* the memory the trace sort works in */
	protected SortParameters sortParameters = new SortParameters();

	/* true while the program runs in advanced mode: the menus then show their advanced items too */
	public boolean isAdvancedMode()
	{
		// The advanced items show unless the program's parameters set this off.
		return SharedApplicationData.singleton().getParameterTree().bool_get(ADVANCED_MODE, true);
	}

	public SortParameters getSortParameters()
	{
		return sortParameters;
	}

	public void setSortParameters(SortParameters parameters)
	{
		sortParameters = parameters;
	}

	/* drops what is held in memory and opens the project again from its folder */
	public void resetState()
	{
		try
		{
			// Nothing happens without an open project. Tables edited in memory but not saved are
			// dropped, because openProject reads them from their files again.
			if (isReady())
				openProject(projectName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* brings the context up to date with its files and tables, as refresh does */
	public void refreshState()
	{
		refresh();
	}

	// ------------------------------------------------------------------------------------------
	// tables

	public Table_Abstract shotTable()
	{
		return shotTable;
	}

	public Table_Abstract receiverTable()
	{
		return receiverTable;
	}

	/* shot station number to its row in the shot table */
	public HashMap_Integer shotIndexMap()
	{
		return shotIndexMap;
	}

	/* receiver station number to its row in the receiver table */
	public HashMap_Integer receiverIndexMap()
	{
		return receiverIndexMap;
	}

	/* tells the windows that columns of the shot and receiver tables were changed */
	public void notifyTablesChanged()
	{
		com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ColumnsModified, this, null);
	}

	/* true while a project with a trace table is open, which is what the named job works on (the name is not told apart) */
	public boolean isAvailable(String part)
	{
		// The part name has no effect; only an open project with a trace table counts.
		return isReady() && traceTableWrapper != null;
	}

	// ------------------------------------------------------------------------------------------
	// trace table

	/* the trace table with its indexes; null while it is closed */
	public ITraceTable_Wrapper getTraceTableWrapper()
	{
		return traceTableWrapper;
	}

	/* lets go of the trace table, so that its files can be replaced */
	public synchronized void closeTraceTable()
	{
		try
		{
			// The wrapper is dropped even when the save fails, so the table is closed either way.
			if (traceTableWrapper != null)
				traceTableWrapper.traceTable().saveCurrentSection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		traceTableWrapper = null;
	}

	/* opens the trace table anew from the project folder */
	public synchronized void reloadTraceTable()
	{
		try
		{
			// When opening fails, the old wrapper stays in place.
			traceTableWrapper = new TraceTable_Huge_Wrapper(projectPath + TRACE_TABLE_FOLDER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the ensemble with the traces of one shot: one trace per trace-table
	 * row of that shot station, with the row's values as headers; with
	 * readSamples the samples are read from the source files too.
	 */
	public synchronized void ensemble_Shot(Ensemble ensemble, int shot, boolean readSamples)
	{
		try
		{
			ensemble.clearTraces(false);
			// The shot is both ends of the range, so only rows of that one station are taken.
			traceTableWrapper.populateEnsemble(ensemble, SHOT_KEY, shot, shot);
			if (readSamples)
				readSamples(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the ensemble with one trace for each of count trace-table rows from
	 * firstRow on (fewer at the end of the table), with the row's values as
	 * headers; with readSamples the samples are read from the source files too.
	 */
	public synchronized void fillEnsemble(Ensemble ensemble, long firstRow, int count, boolean readSamples)
	{
		try
		{
			ensemble.clearTraces(false);
			// Example: a table of 100 rows, firstRow 90 and count 20 give rows 90 to 99. With
			// firstRow 120, lastRow is 100 and the range starts and ends at 120, so the ensemble
			// is empty.
			long lastRow = Math.min(traceTableWrapper.traceTable().rowCount(), firstRow + count);
			long[] rows = java.util.stream.LongStream.range(firstRow, Math.max(firstRow, lastRow)).toArray();
			ensemble_Indices(ensemble, rows, rows.length, readSamples);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// ensemble workers: the geometry search's ensemble writer, the moveout trend, the trace-selection columns

	protected EnsembleWriter ensembleWriter = new EnsembleWriter();

	/* keeps the ensembles that workers store under a name (GeometryGridSolver's trials) */
	public EnsembleWriter getWriter()
	{
		return ensembleWriter;
	}

	/* the project's moveout trend: linear moveout at the typical velocity of the picks (setVelocities) */
	public MoveoutTrend getMoveoutTrend()
	{
		// A new trend on each call, made from the current velocity; a later setVelocities does not
		// change trends already handed out.
		return new MoveoutTrend(velocity);
	}

	/* the column names of the shot, receiver and trace tables, by header group */
	public ColumnIndex getColumnIndex()
	{
		return new ColumnIndex(this);
	}

	/**
	 * Brings an ensemble in line with the trace table: the traces that name
	 * their trace-table row (TraceTable_Huge.ROW_GROUP ROW_NAME) get that row's
	 * values as headers (withHeaders) and their samples from the source files
	 * (withSamples). An ensemble without the row entry is left as it is.
	 */
	public synchronized void prepareEnsemble(Ensemble ensemble, boolean withHeaders, boolean withSamples)
	{
		try
		{
			// Without a trace table, or without the row entry in the ensemble, the traces keep
			// their headers and samples.
			if (traceTableWrapper == null || !ensemble.dictionary().containsEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME))
				return;
			if (withHeaders)
				traceTableWrapper.traceTable().fillEnsembleHeaders(ensemble);
			if (withSamples)
				readSamples(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// sites: the folders that the per-site result files go to (TraceFileWriter, DirectoryExport)

	/* the folder that holds one sub-folder per site; the project folder until setSiteFolder names another */
	protected String siteFolder = null;

	public void setSiteFolder(String folder)
	{
		// A null folder brings back the project folder.
		siteFolder = folder;
	}

	/* the site of that number: its files go to the sub-folder named by the number in the site folder, made when missing; null for a negative number */
	public RefractionSession.SiteInfo getSiteInfo(int site)
	{
		try
		{
			if (site < 0)
				return null;
			RefractionSession.SiteInfo info = new RefractionSession.SiteInfo();
			// Example: site 3 goes to the sub-folder "3" of the site folder, made when missing.
			info.folder = Tools_FileSystem.confirmSubDirectoryExists(siteFolder != null ? siteFolder : projectPath, Integer.toString(site));
			return info;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/* reads each trace's samples from the source file its file index names */
	protected void readSamples(Ensemble ensemble) throws Exception
	{
		// Every source file is handed the whole ensemble with its index, so a trace whose file
		// index matches no entry gets no samples.
		for (Entry entry : entries)
			entry.handle.populateEnsembleWithData(ensemble, entry.index);
	}

	// ------------------------------------------------------------------------------------------
	// GLI and Hybrid GLI (GLI.RefractionDialog, the HybridGliDt windows, PickingWidget2, the model time-shift workers)

	/* the project sub-folders of the saved GLI sessions and of the Hybrid GLI projects */
	protected static final String GLI_FOLDER = "GLI";
	protected static final String HYBRID_GLI_FOLDER = "HybridGLI";

	/* the GLI and Hybrid GLI work of the project open when they were made (gliPath) */
	protected String gliPath = null;
	/**
	 * Made together by checkGliProject and replaced together when the project changes, so the
	 * handle always wraps the engine of the same project.
	 */
	protected com.BrasaLin.Refraction.GLI.GliAnalysis gliAnalysis = null;
	protected com.BrasaLin.Refraction.GLI.GliSession gliSession = null;
	protected com.BrasaLin.Refraction.HybridGLI.HybridGLI hybridGli = null;
	protected com.BrasaLin.Refraction.HybridGLI.HybridGLIEngine hybridEngine = null;
	protected com.BrasaLin.Refraction.HybridGLI.HybridGliHandle hybridGliHandle = null;

	/* starts the GLI and Hybrid GLI work afresh when another project was opened since it was made */
	protected synchronized void checkGliProject()
	{
		// Only gliAnalysis is tested for being made; Objects.equals lets a null projectPath match
		// a null gliPath. Opening another project drops all GLI work held in memory.
		if (gliAnalysis != null && java.util.Objects.equals(gliPath, projectPath))
			return;
		gliPath = projectPath;
		gliAnalysis = new com.BrasaLin.Refraction.GLI.GliAnalysis();
		gliSession = new com.BrasaLin.Refraction.GLI.GliSession();
		hybridGli = new com.BrasaLin.Refraction.HybridGLI.HybridGLI();
		hybridEngine = new com.BrasaLin.Refraction.HybridGLI.HybridGLIEngine();
		hybridGliHandle = new com.BrasaLin.Refraction.HybridGLI.HybridGliHandle(hybridEngine);
	}

	/* the GLI analysis of the project: the models fitted at places of the survey */
	public com.BrasaLin.Refraction.GLI.GliAnalysis getGliAnalysis()
	{
		checkGliProject();
		return gliAnalysis;
	}

	/* keeps the analysis's models as the session (its name set) in the project's GLI folder; it becomes the current session */
	public void addSession(com.BrasaLin.Refraction.GLI.GliSession session)
	{
		try
		{
			checkGliProject();
			// The session takes the analysis's models before it is saved; the current session
			// changes only when the save succeeds, since an exception skips the assignment.
			session.takeModels(gliAnalysis);
			session.save(getGliFolder());
			gliSession = session;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the GLI session the model time shifts come from: the one saved last; it loads itself from the GLI folder */
	public com.BrasaLin.Refraction.GLI.GliSession gliSession()
	{
		checkGliProject();
		return gliSession;
	}

	/* the folder of the saved GLI sessions, made when missing */
	public String getGliFolder() throws Exception
	{
		// Ends with a separator, so file names can be appended directly.
		return Tools_FileSystem.confirmSubDirectoryExists(projectPath, GLI_FOLDER) + File.separator;
	}

	/* the names of the saved GLI sessions */
	public ArrayList<String> getStringList()
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			// Example: a file named "Run1" followed by the session suffix gives the name "Run1";
			// files without the suffix are ignored. The list is empty on error.
			for (String file : Tools_FileSystem.files(getGliFolder(), false))
				if (file.endsWith(com.BrasaLin.Refraction.GLI.GliSession.SUFFIX))
					names.add(file.substring(0, file.length() - com.BrasaLin.Refraction.GLI.GliSession.SUFFIX.length()));
			java.util.Collections.sort(names);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/* the Hybrid GLI projects of the project and the one selected */
	public com.BrasaLin.Refraction.HybridGLI.HybridGLI getHybridGli()
	{
		checkGliProject();
		return hybridGli;
	}

	/* the Hybrid GLI solution: refractor tracks and station delay times */
	public com.BrasaLin.Refraction.HybridGLI.HybridGLIEngine getHybridEngine()
	{
		checkGliProject();
		return hybridEngine;
	}

	/* applies the Hybrid GLI solution to ensembles */
	public com.BrasaLin.Refraction.HybridGLI.HybridGliHandle hybridGliHandle()
	{
		checkGliProject();
		return hybridGliHandle;
	}

	/* the folder of the Hybrid GLI projects (one sub-folder each), made when missing */
	public String getOutputFolder()
	{
		try
		{
			// Null when the folder cannot be made.
			return Tools_FileSystem.confirmSubDirectoryExists(projectPath, HYBRID_GLI_FOLDER) + File.separator;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Completes a gather of trace-table traces: each trace gets the station
	 * numbers of its row (the SHOT and RECEIVER columns) and their positions
	 * from the shot and receiver tables as the SHOT and RECEIVER header
	 * entries STATION, X and Y; then its offset and azimuth, and the traces
	 * are put in order of offset.
	 */
	public synchronized void finishEnsemble(Ensemble ensemble)
	{
		try
		{
			// A gather without trace-table row numbers is left unchanged.
			if (traceTableWrapper == null || !ensemble.dictionary().containsEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME))
				return;
			com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = traceTableWrapper.traceTable();
			int shotColumn = table.column_indexOfColumn(Tools_Ensemble.SHOT);
			int receiverColumn = table.column_indexOfColumn(Tools_Ensemble.RECEIVER);
			// A table without either station column leaves the gather as it was.
			if (shotColumn < 0 || receiverColumn < 0)
				return;
			com.BrasaLin.Refraction.GLI.StationPositions positions = new com.BrasaLin.Refraction.GLI.StationPositions(this);
			com.SoldeBex.Ensemble.EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int rowEntry = dictionary.getEntryIndex(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME);
			// Kept in this order: 0 to 2 are the shot station, X and Y; 3 to 5 the receiver's.
			int[] entries = {
				dictionary.addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.STATION, DataType.Int),
				dictionary.addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double),
				dictionary.addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double),
				dictionary.addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.STATION, DataType.Int),
				dictionary.addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double),
				dictionary.addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double) };
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				com.SoldeBex.Data.Column_Abstract header = ensemble.trace(t).header();
				long row = header.getLong(rowEntry);
				int shot = table.getInt(row, shotColumn);
				int receiver = table.getInt(row, receiverColumn);
				double[] shotXY = positions.shot(shot);
				double[] receiverXY = positions.receiver(receiver);
				header.putInt(entries[0], shot);
				header.putInt(entries[3], receiver);
				// A station without a position keeps whatever X and Y its header held before.
				if (shotXY != null)
				{
					header.putDouble(entries[1], shotXY[0]);
					header.putDouble(entries[2], shotXY[1]);
				}
				if (receiverXY != null)
				{
					header.putDouble(entries[4], receiverXY[0]);
					header.putDouble(entries[5], receiverXY[1]);
				}
			}
			// The traces are sorted only when offsets and azimuths could be computed; otherwise
			// they stay in their previous order.
			if (Tools_Ensemble.computeAzimuthAndOffset(ensemble))
				ensemble.sortDouble(1, Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the bins of a 2D line: its map transform; null for a 3D project */
	public com.BrasaLin.Math.GridLayout2 getGrid2D()
	{
		// The same object as getBinGrid2D, here seen through its layout type.
		return transform;
	}

	/**
	 * Fills the ensemble with the traces whose midpoint falls in the bin of
	 * that inline and crossline of the grid conversion, or within halfWidth
	 * bins of it in both directions (a square of 2 * halfWidth + 1 bins), as
	 * finishEnsemble leaves them; with readSamples the samples are read too.
	 */
	public synchronized void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int halfWidth, boolean readSamples)
	{
		try
		{
			// A clone, because setWorldLocation changes inlineAt and crosslineAt, and the test
			// sets them once for every trace-table row.
			Grid3D_Conversion grid = gridConversion.clone();
			// A zero increment counts as 1, so the window is never empty. Example: inline 100,
			// halfWidth 1 and an increment of 2 accept inlines 98 to 102, so the bins 98, 100 and
			// 102.
			int inlineStep = Math.max(1, Math.abs(grid.inlineIncrement));
			int crosslineStep = Math.max(1, Math.abs(grid.crosslineIncrement));
			fillMidpointEnsemble(ensemble, (x, y) -> {
				grid.setWorldLocation(x, y);
				return Math.abs(grid.inlineAt - inline) <= halfWidth * inlineStep && Math.abs(grid.crosslineAt - crossline) <= halfWidth * crosslineStep;
			}, readSamples);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* as ensemble_Bin3D, for the bins of a 2D line (getGrid2D): the traces whose midpoint falls within halfWidth bins of that bin */
	public synchronized void ensemble_Bin2D(Ensemble ensemble, int bin, int halfWidth, boolean readSamples)
	{
		try
		{
			// Null for a 3D project, so this needs a project with a transform.
			com.BrasaLin.Math.GridLayout2 grid = getGrid2D();
			fillMidpointEnsemble(ensemble, (x, y) -> Math.abs(grid.binIndex(x, y) - bin) <= halfWidth, readSamples);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the trace-table traces whose midpoint (of the shot and receiver positions) the test takes, as finishEnsemble leaves them */
	protected void fillMidpointEnsemble(Ensemble ensemble, java.util.function.BiPredicate<Double, Double> takes, boolean readSamples) throws Exception
	{
		// Every trace-table row is tested, so the time grows with the size of the table.
		ensemble.clearTraces(false);
		com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = traceTableWrapper.traceTable();
		int shotColumn = table.column_indexOfColumn(Tools_Ensemble.SHOT);
		int receiverColumn = table.column_indexOfColumn(Tools_Ensemble.RECEIVER);
		if (shotColumn < 0 || receiverColumn < 0)
			return;
		com.BrasaLin.Refraction.GLI.StationPositions positions = new com.BrasaLin.Refraction.GLI.StationPositions(this);
		int rowEntry = ensemble.dictionary().addEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME, DataType.Long);
		for (long row = 0; row < table.rowCount(); row++)
		{
			double[] shot = positions.shot(table.getInt(row, shotColumn));
			double[] receiver = positions.receiver(table.getInt(row, receiverColumn));
			// Rows whose shot or receiver has no position are never taken.
			if (shot == null || receiver == null)
				continue;
			// Example: shot (0, 0) and receiver (200, 100) give the midpoint (100, 50).
			if (takes.test(0.5 * (shot[0] + receiver[0]), 0.5 * (shot[1] + receiver[1])))
				ensemble.addTrace().header().putLong(rowEntry, row);
		}
		// The headers are copied first; finishEnsemble then adds the station entries and offsets
		// and sorts by offset, so the traces come in offset order, not row order.
		table.fillEnsembleHeaders(ensemble);
		finishEnsemble(ensemble);
		if (readSamples)
			readSamples(ensemble);
	}

	// ------------------------------------------------------------------------------------------
	// grids

	/* the conversion between map coordinates and inline / crossline bins */
	public Grid3D_Conversion getGridConversion()
	{
		return gridConversion;
	}

	public boolean hasTransform()
	{
		return transform != null;
	}

	/* a 3D project: its traces are binned on the grid conversion; a 2D line has a map transform instead */
	public boolean is3D()
	{
		// True whenever there is no transform, including while no project is open.
		return transform == null;
	}

	/* drops the map transform; rotation, spacing and origin keep its values */
	public synchronized void resetTransform()
	{
		try
		{
			transform = null;
			// The file is deleted too, so the project opens as 3D next time.
			Tools_FileSystem.deleteFile(projectPath + TRANSFORM_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* makes the grid the project's map transform and keeps it in the project folder */
	public synchronized void setTransform(RotatedGrid grid)
	{
		try
		{
			// The transform is taken before it is saved, so the in-memory one changes even when
			// the save fails.
			takeTransform(grid);
			grid.save(projectPath + TRANSFORM_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// binning (RefractionPanel): the velocity model, the bin grid a rebin works on and its fold

	/* the traces per bin of the last rebin, over the project grid */
	protected com.BrasaLin.Math.SurveyGrid foldGrid = null;

	/* refraction work is on (RefractionManager): the binning window then shows and edits the bin grid */
	public boolean isRefractionEnabled()
	{
		return RefractionManager.enabled;
	}

	/* the layout of the velocity model: the map transform of a 2D line; without one, a rotated grid at the transform's rotation, spacing and origin */
	public com.BrasaLin.Math.GridLayout2 getVelocityModel()
	{
		// Without a transform, a new grid is built on each call, so changing it leaves the context
		// unchanged.
		if (transform != null)
			return transform;
		RotatedGrid grid = new RotatedGrid();
		grid.setRotation(rotation);
		grid.setSpacing(spacing);
		grid.setOrigin(originX, originY);
		return grid;
	}

	/* makes the layout the velocity model, which is the project's map transform */
	public void setVelocityModel(com.BrasaLin.Math.GridLayout2 model)
	{
		// The cast throws for a layout that is not a RotatedGrid, before setTransform is reached.
		setTransform((RotatedGrid) model);
	}

	/* a 2D line: a rebin gives each trace its bin along the velocity model */
	public boolean isLayerUpdateNeeded()
	{
		return hasTransform();
	}

	/* the bin grid a rebin works on: the project grid, whose range the rebin extends over the stations */
	public Grid3D_Conversion getExtendedBinGrid()
	{
		// The project grid itself, not a copy: a rebin changes it in place, and rebuildGrids
		// writes it to the project folder.
		return gridConversion;
	}

	/* readies a rebin: the trace table open and the station index maps up to date with the tables */
	public synchronized void prepareRebin()
	{
		try
		{
			// Opens the trace table only when it is closed, then rebuilds the index maps from the
			// current tables.
			prepare(false);
			buildIndexMaps();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* keeps the project grid in the project folder and builds the fold grid anew over its range, all bins zero */
	public synchronized void rebuildGrids()
	{
		try
		{
			// The grid is saved before the fold grid is built, so a failed save leaves the old
			// fold grid in place.
			gridConversion.save(projectPath + GRID_FILE);
			foldGrid = new com.BrasaLin.Math.SurveyGrid(gridConversion);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the fold grid that rebuildGrids built; null before the first */
	public com.BrasaLin.Math.SurveyGrid getFoldGrid()
	{
		return foldGrid;
	}

	protected void takeTransform(RotatedGrid grid)
	{
		// The rotation, spacing and origin are copied, so getVelocityModel still has them after
		// resetTransform.
		transform = grid;
		rotation = grid.getRotation();
		spacing = grid.getSpacing();
		originX = grid.getOriginX();
		originY = grid.getOriginY();
	}

	/* flipped by SegyMenu's toggle item */
	public boolean toggleEnabled = false;

	/* the option that SegyMenu's toggle item switches (SegyBatchConvertDialog keeps it) */
	public boolean isOptionEnabled()
	{
		return toggleEnabled;
	}

	/**
	 * The survey grid: the grid conversion over the inline / crossline range that
	 * holds every shot and receiver position (the X and Y columns of the station
	 * tables). A new grid on each call, its values and weights zero.
	 */
	public com.BrasaLin.Math.SurveyGrid getGrid()
	{
		try
		{
			// Unlike createGrid, this keeps the project's bin sizes and adds no margin around the
			// stations.
			Grid3D_Conversion grid = gridConversion.clone();
			for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable })
			{
				if (!table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
					continue;
				int x = table.column_indexOfColumn(Tools_Ensemble.X);
				int y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int row = 0; row < table.row_count(); row++)
					grid.addToRangeFinder(table.getDouble(row, x), table.getDouble(row, y));
			}
			return new com.BrasaLin.Math.SurveyGrid(grid);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// database

	/* the project database, opened when it is first asked for */
	public synchronized DatabaseConnection getDatabase()
	{
		try
		{
			// Stays null without an open project or when opening fails; the next call tries again.
			if (database == null && projectPath != null)
				database = JdbcUtil.createSource(JdbcUtil.readSetting(projectPath), false, projectPath + DATABASE_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return database;
	}

	/* closes the project database, so that its files can be copied; getDatabase opens it again */
	public synchronized void closeDatabase()
	{
		try
		{
			// The connection is dropped even when close fails, so getDatabase opens a new one.
			if (database != null)
				database.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		database = null;
	}

	// ------------------------------------------------------------------------------------------
	// database windows: the tables and columns they offer, the geometry conflicts, SQL edits

	/* the conflicts found between the traces and the shot (primary) and receiver (secondary) tables, by station */
	protected com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> primaryConflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();
	protected com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> secondaryConflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();

	public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> getPrimaryConflicts()
	{
		return primaryConflicts;
	}

	public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> getSecondaryConflicts()
	{
		return secondaryConflicts;
	}

	/* the tables of the project database */
	public ArrayList<String> getTableNames() throws Exception
	{
		return getDatabase().listTableNames();
	}

	/* the columns of the table that the shot table (first key) has too */
	public ArrayList<String> getFirstValues(String table) throws Exception
	{
		return getDatabase().listTableNames(table, shotTable.name());
	}

	/* the columns of the table that the receiver table (second key) has too */
	public ArrayList<String> getSecondValues(String table) throws Exception
	{
		return getDatabase().listTableNames(table, receiverTable.name());
	}

	/* the columns of the table that both the shot and the receiver table have (both), or that either has */
	public ArrayList<String> getCommonValues(String table, boolean both) throws Exception
	{
		// Example: first [a, b] and second [b, c]: both gives [b] in the first list's order;
		// either adds the columns missing from the first, gives [a, b, c] and sorts them.
		ArrayList<String> values = getFirstValues(table);
		ArrayList<String> second = getSecondValues(table);
		if (both)
			values.retainAll(second);
		else
		{
			second.removeAll(values);
			values.addAll(second);
			java.util.Collections.sort(values);
		}
		return values;
	}

	/* SqlEditDialog ran its SQL on the shot table (first) or the receiver table (second) */
	public void onFirstQueryExecuted()
	{
		com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ShotGeometryChanged, this, null);
	}

	public void onSecondQueryExecuted()
	{
		com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ReceiverGeometryChanged, this, null);
	}

	// ------------------------------------------------------------------------------------------
	// delay time, the project region and trace-table room

	/* the project's delay-time work and model, and the settings of the delay-time dialogs */
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeCounter delayTimeCounter = new com.BrasaLin.Refraction.DelayTime.DelayTimeCounter();
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option delayTimeOption = com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option.SoftwareDeterminesBest;
	/**
	 * The count the delay-time dialogs start with.
	 */
	protected int delayTimeCount = 4;
	/* the region drawn on the project map; empty until one is drawn */
	protected com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion region = new com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion();

	public static com.BrasaLin.Refraction.DelayTime.DelayTimeCounter getDelayTimeCounter()
	{
		return getInstance().delayTimeCounter;
	}

	public com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option getDelayTimeOption()
	{
		return delayTimeOption;
	}

	public void setDelayTimeOption(com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option option)
	{
		delayTimeOption = option;
	}

	public int getDelayTimeCount()
	{
		return delayTimeCount;
	}

	public void setDelayTimeCount(int count)
	{
		delayTimeCount = count;
	}

	public com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion getRegion()
	{
		return region;
	}

	/* gives the trace table room for another float column; the whole table is rewritten */
	public synchronized void expandTableMemory() throws Exception
	{
		com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = traceTableWrapper.traceTable();
		// The table is expanded only when it has no room for another float column.
		if (table.needToExpandTableMemory(DataType.Float))
			((TraceTable_Huge) table).expand(DataType.Float);
	}

	// ------------------------------------------------------------------------------------------
	// statics, tomography, FWI and uphole models, gathers by bin (StaticsFrame, ElevationStatics,
	// FwiPanel, UpholePanel, RefractionPanel2, TomographySegyExporter, RefractionTomographyRunner)

	/* the file of the project folder that holds its near-surface (VNS) model */
	protected static final String NEAR_SURFACE_FILE = "NearSurface.model";
	/* the project folder's folder of FWI models, and the file of the refraction-model gather cells */
	protected static final String FWI_FOLDER = "FWI";
	protected static final String GATHER_FILE = "Gather.cells";

	/* the project the models below were taken for; they are taken anew for another project */
	protected String modelsProject = null;
	protected com.BrasaLin.Refraction.Tomography.TomographyModel tomography = null;
	protected com.BrasaLin.Refraction.Tomography.VNS.TomographyModel nearSurfaceModel = null;
	protected com.BrasaLin.Refraction.FWI.FwiModel fwiModel = null;
	protected com.BrasaLin.Refraction.Uphole.UpholeModel upholeModel = null;
	protected com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable gatherPaintable = null;

	/* forgets the models of another project than the open one */
	protected synchronized void checkModels()
	{
		// Nothing changes while the open project is the one the models belong to. With no project
		// open, every call clears the models.
		if (projectPath != null && projectPath.equals(modelsProject))
			return;
		modelsProject = projectPath;
		tomography = null;
		nearSurfaceModel = null;
		fwiModel = null;
		upholeModel = null;
		gatherPaintable = null;
	}

	/* the project's tomography model, read once from its folder; null when it has none */
	public synchronized com.BrasaLin.Refraction.Tomography.TomographyModel getTomography()
	{
		checkModels();
		// A null model is asked for again on the next call.
		if (tomography == null)
			tomography = RefractionSession.getInstance().getTomographyModel();
		return tomography;
	}

	/* the project's near-surface model, read once from its folder; null when it has none */
	public synchronized com.BrasaLin.Refraction.Tomography.VNS.TomographyModel tomographyModel()
	{
		try
		{
			checkModels();
			// Read only when the file exists; a read error is logged and the model stays null.
			if (nearSurfaceModel == null && projectPath != null && Tools_FileSystem.exists_file(projectPath + NEAR_SURFACE_FILE))
				nearSurfaceModel = new com.BrasaLin.Refraction.Tomography.VNS.TomographyModel(projectPath + NEAR_SURFACE_FILE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return nearSurfaceModel;
	}

	/* the folder of the project's FWI models, one sub-folder each; made when missing */
	public String fwiDirectory() throws Exception
	{
		// Unlike getGliFolder, the path has no separator at the end.
		return Tools_FileSystem.confirmSubDirectoryExists(projectPath, FWI_FOLDER);
	}

	/* the FWI model open in the project; null while none is */
	public synchronized com.BrasaLin.Refraction.FWI.FwiModel fwiModel()
	{
		checkModels();
		return fwiModel;
	}

	public synchronized void setFwiModel(com.BrasaLin.Refraction.FWI.FwiModel model)
	{
		// Checked first, so that the next call for the same project does not clear the model just
		// set.
		checkModels();
		fwiModel = model;
	}

	/* the project's uphole survey, empty until upholes are read into it */
	public synchronized com.BrasaLin.Refraction.Uphole.UpholeModel getUpholeModel()
	{
		checkModels();
		// Made empty on first use and kept until another project is opened.
		if (upholeModel == null)
			upholeModel = new com.BrasaLin.Refraction.Uphole.UpholeModel();
		return upholeModel;
	}

	/* the cells of the refraction-model explorer, kept in the project folder (read by their load) */
	public synchronized com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable getGatherPaintable()
	{
		checkModels();
		if (gatherPaintable == null)
			gatherPaintable = new com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable(projectPath + GATHER_FILE);
		return gatherPaintable;
	}

	/* the project's data changed (an uphole survey read or written): the project is marked changed and the windows are told */
	public void fireDataChanged()
	{
		// Marks the project and sends the same message that TableEvents sends.
		dirty = true;
		com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ColumnsModified, this, null);
	}

	/* tells the windows of columns added to the shot, receiver or trace tables */
	public class TableEvents
	{
		/* the column was added to the table: the project is marked changed and the windows are told */
		public void columnAdded(Table_Abstract table, String column)
		{
			dirty = true;
			com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ColumnsModified, table, column);
		}
	}

	protected TableEvents tableEvents = new TableEvents();

	public TableEvents tableEvents()
	{
		return tableEvents;
	}

	/* the stations selected on the maps, in the refraction session */
	public static RefractionSession session()
	{
		return RefractionSession.getInstance();
	}

	// ------------------------------------------------------------------------------------------
	// actions

	/* runs the action in the main window's action window */
	public void runAction(ProcessAction action)
	{
		try
		{
			// The list is cleared first, so the window is given only this action.
			actions.clear();
			actions.add(action);
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			// The action's title names the window and is its caption; the window is shown and
			// locked before it gets the action.
			ActionWindow window = (ActionWindow) manager.showAndLockComponent(ActionWindow.class.getName(), action.title, action.title);
			// The mode is set before open, which starts the window on the action list.
			window.mode = ActionWindow.Mode.Refraction;
			window.open(actions);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// trace-table window and quick refine of the picks (TraceTablePanel, TraceVelocityAction)

	/* opens the project database anew: TraceTablePanel's reconnect command and its hourly timer */
	public synchronized void reconnect()
	{
		// Closed first, so the new connection does not open beside the old one.
		closeDatabase();
		getDatabase();
	}

	/* the velocities of the picking menu's quick refine: the typical velocity, and the highest and lowest apparent velocity of a first-break pick */
	protected double velocity = 5000.0;
	/**
	 * The defaults until setVelocities is called; getMoveoutTrend builds the trend from velocity.
	 */
	protected double maxVelocity = 30000.0;
	protected double minVelocity = 1000.0;

	public void setVelocities(double velocity, double maxVelocity, double minVelocity)
	{
		// Taken as given, with no check that the lowest velocity is below the highest.
		this.velocity = velocity;
		this.maxVelocity = maxVelocity;
		this.minVelocity = minVelocity;
	}

	public double getMaxVelocity()
	{
		return maxVelocity;
	}

	public double getMinVelocity()
	{
		return minVelocity;
	}

	// ------------------------------------------------------------------------------------------
	// guard holders: their callers run their whole path with these values; arming them does nothing

	public static int[] getCachedInts()
	{
		return null;
	}

	public static void setCachedInts(int[] value)
	{
	}

	public static int[] getCurrent()
	{
		return null;
	}

	public static int[] current()
	{
		return null;
	}

	public static int[] getSettings()
	{
		return null;
	}

	public static RefractionContext getActive()
	{
		return null;
	}

	public static int[] getActiveObject()
	{
		return null;
	}

	public static int[] getActiveSession()
	{
		return null;
	}

	public static int[] activeSession()
	{
		return null;
	}

	public static int[] getCurrentState()
	{
		return null;
	}

	public static int[] getConfiguration()
	{
		return null;
	}

	public static int[] getLoaded()
	{
		return null;
	}

	public static int[] getSortGuard()
	{
		return null;
	}

	public static int[] sentinel()
	{
		return null;
	}

	public static int[] flag()
	{
		return null;
	}

	/* non-null: RefractionPickerWorker then keeps the state the pickers read after a pick */
	public static int[] getCurrentView()
	{
		// Never null, because it returns an empty array made once.
		return CURRENT_VIEW;
	}

	protected static final int[] CURRENT_VIEW = new int[0];

	public static void sync()
	{
	}

	public static void update(int[] value)
	{
	}

	public static void initialize(int[] value)
	{
	}

	public static void apply(int[] value)
	{
	}

	public static void fill(int[] value)
	{
	}

	public static void process(int[] value)
	{
	}

	public static void setBuffer(int[] value)
	{
	}

	public static void setCounts(int[] value)
	{
	}

	public static void setFlags(int[] value)
	{
	}

	public static void setMarkers(int[] value)
	{
	}

	public static void setSharedArray(int[] value)
	{
	}

	public static void verify(int[] value)
	{
	}

	public static void initSharedState(int[] value)
	{
	}
}
