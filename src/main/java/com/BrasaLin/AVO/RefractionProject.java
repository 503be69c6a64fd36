package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Import.TraceTableCsvImport;
import com.BrasaLin.Action.ImportAction;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Geometry.SeismicGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;
import com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/** Singleton object for tracking the project being run through the refraction application. */
public class RefractionProject
{
  /** Default settings object, use it to retrieve per-project settings. */
  protected ParameterTree settings;
  protected String settingsPath;
  /** Count of the number of times the application has been opened with this project. */
  protected int runCount = 0;
  protected int traceIndex = 0;
  protected int[] headerIndices = new int[50];
  protected DataType[] columnTypes = new DataType[50];
  protected boolean[] columnIsReal = new boolean[50];
  protected Table_Abstract fileTable;
  protected ArrayList<SourceFile> files = new ArrayList<>();
  /** Single project. */
  protected static RefractionProject instance;
  /** Coordinates for the project. */
  protected SeismicGeometry geometry = new SeismicGeometry();
  protected String geometryPath;
  /** Project polygon shapes. */
  protected PaintableRegion polygons = new PaintableRegion();
  protected String polygonPath = "";
  /** Actions run by the action window. */
  protected ImportAction actions = new ImportAction();
  protected String projectName = null;
  protected String projectPath;
  protected String subDirectory;
  protected DatabaseConnection database;
  protected TraceTable_Huge_Wrapper traceTable;
  protected Table_Abstract dataTable;
  protected HashMap_Integer idMap;
  /** Original segy file info from which the binary/EBCDIC header origniates. */
  public String segyFileName;
  public Segy_FileHeader binaryHeader;
  public byte[] ebcdicHeader;
  protected double spacing;
  protected double[] primaryValues;
  protected double[] secondaryValues;

  protected double binSize;
  protected double[] rawValues;
  protected double[] rawCoords;

  protected boolean averageComputed = false;
  protected double averageValue = 1;

  /** Data holder class indicating where the trace data came from. */
  public static class SourceFile
  {
    public int index;
    public String fileName;
    public String directory;
    public String fullPath;
    public ISeismicFile data;
  }

  /** Project settings. */
  public ParameterTree getSettings()
  {
    return settings;
  }

  /** Source files listed in the project file table. */
  public ArrayList<SourceFile> getFiles()
  {
    return files;
  }

  /** Retrieve file path of the requested source file index. */
  public String getFilePath(int fi) throws Exception
  {
    try
    {
      for(SourceFile f : files)
        if(f.index == fi)
          return f.fullPath;
      throw new Exception(strings[4] + fi);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /** Look through all loaded data for the longest trace. */
  public int getMaxSamplesPerTrace()
  {
    try
    {
      int retval = 0;
      for(SourceFile sf : files)
      {
        if(sf.data != null)
          retval = Math.max(retval, sf.data.samplesPerTrace());
      }
      return retval;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return 0;
  }

  protected RefractionProject() {}

  /** Get the single instance of the project. */
  public static RefractionProject getInstance()
  {
    try
    {
      if(instance == null)
        instance = new RefractionProject();
      return instance;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  /** Project geometry. */
  public SeismicGeometry getGeometry()
  {
    return geometry;
  }
  public String getGeometryPath()
  {
    return geometryPath;
  }

  /** Project polygon shapes. */
  public PaintableRegion getPolygons()
  {
    return polygons;
  }

  public void savePolygons()
  {
    try
    {
      polygons.save(polygonPath);
      Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Actions run by the action window. */
  public ImportAction getActions()
  {
    return actions;
  }

  public void openRefractionWindow()
  {
    try
    {
      IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
      ActionWindow window = (ActionWindow) manager.showAndLockComponent(ActionWindow.class.getName(), strings[15], strings[39]);
      window.mode = ActionWindow.Mode.Refraction;
      window.open(actions);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void runAction(ProcessAction action)
  {
    try
    {
      actions.clear();
      actions.add(action);
      openRefractionWindow();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  /** Top path to the project */
  public String getProjectPath()
  {
    return projectPath;
  }
  /** Path to the subDirectory currently being used. */
  public String getSubDirectory()
  {
    return subDirectory;
  }

  /** Per-project database. */
  public DatabaseConnection getDatabase()
  {
    return database;
  }

  /** Trace table, used to populate ensembles. */
  public TraceTable_Huge_Wrapper getTraceTable()
  {
    return traceTable;
  }
  public void closeTraceTable()
  {
    traceTable = null;
  }
  public void openTraceTable()
  {
    try
    {
      String p = projectPath + strings[24];
      traceTable = new TraceTable_Huge_Wrapper(p);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Runs an export action followed by an import action in the action window. */
  public void runExport()
  {
    try
    {
      // Create export action and supply its parameter.
      TraceTableTextExporter action = new TraceTableTextExporter();
      action.parameters.string_put(strings[41], strings[12]);

      // Create import action and supply its parameter.
      TraceTableCsvImport imp = new TraceTableCsvImport();
      imp.parameters.string_put(strings[41], strings[1]);

      // Assign actions to operate on the GUI and show the window.
      actions.clear();
      actions.add(action);
      actions.add(imp);
      openRefractionWindow();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Data table associated with each file / trace in the trace table. */
  public Table_Abstract getDataTable()
  {
    return dataTable;
  }
  /** Maps ID values to rows of the data table. */
  public HashMap_Integer getIdMap()
  {
    return idMap;
  }

  /** Define headers in the ensemble dictionary for each column of the given
   * data table, and remember each column's type. */
  protected void registerColumns(Ensemble e, Table_Abstract data)
  {
    try
    {
      // Grow the column arrays if needed.
      try
      {
        if(headerIndices.length <= data.column_count())
          headerIndices = new int[20 + data.column_count()];
      }
      catch (Exception err) { throw err;  }
      try
      {
        if(columnTypes.length <= data.column_count())
          columnTypes = new DataType[20 + data.column_count()];
      }
      catch (Exception err) { throw err;  }
      try
      {
        if(columnIsReal.length <= data.column_count())
          columnIsReal = new boolean[20 + data.column_count()];
      }
      catch (Exception err) { throw err;  }

      // Scan table columns.
      String name = data.name();
      for (int c = 0; c < data.column_count(); c++)
      {
        String columnName = data.column_name(c);
        columnTypes[c] = data.column_type(c);
        headerIndices[c] = e.dictionary().addEntry(name, columnName, columnTypes[c]);
        try
        {
          columnIsReal[c] = columnTypes[c] == DataType.Double || columnTypes[c] == DataType.Float;
        }
        catch (Exception err) { throw err; }
      }
    }
    catch(Exception err)
    {
      ExceptionMonitor.add(err);
    }
  }

  /** Copies the data table's data to the headers of the target ensemble, where
   * the header index is determine by the association with the header dictionary. */
  public void fillEnsembleFromTable(Ensemble target)
  {
    try
    {
      if(!target.dictionary().containsEntry(strings[36],strings[27]))
        return;

      // Cross-reference the ensemble trace header with the ID map and data table.
      int tiIndex = target.dictionary().getEntryIndex(strings[36], strings[27]);
      int ttIndex = target.dictionary().addEntry(strings[26], strings[20], DataType.Int);
      registerColumns(target, dataTable);

      for(int t = 0; t < target.traceCount(); t++)
      {
        // Get table row being referenced from the trace header.
        EnsembleTrace et = target.trace(t);
        Column_Abstract header = et.header();
        int traceIndex = header.getInt(tiIndex);
        int tableRow = idMap.get(traceIndex);

        header.putInt(ttIndex, tableRow);

        for(int c=0; c<dataTable.column_count(); c++)
        {
          int headerIndex = headerIndices[c];
          boolean readDouble = columnIsReal[c];
          try
          {
            if(readDouble)
              header.putDouble(headerIndex, dataTable.getDouble(tableRow, c));
            else
              header.putInt(headerIndex, dataTable.getInt(tableRow, c));
          }
          catch (Exception e) { throw e; }
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }


  /** Clear the live and keep flags of every trace in the ensemble, then fill
   * the trace headers from the data table.  The flag arguments are not used. */
  public void resetTraceFlags(Ensemble target, boolean deadKeep, boolean mute)
  {
    try
    {
      for(int t = 0; t < target.traceCount(); t++)
      {
        try
        {
          target.trace(t).live = false;
          target.trace(t).keep = false;
        }
        catch (Exception e) { throw e; }
      }
      fillEnsembleFromTable(target);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void setBinHeaders(Ensemble target)
  {
    try
    {
      target.dictionary().getEntryIndex(strings[36], strings[9]);

      int offsetIndex = target.dictionary().getEntryIndex(strings[36], strings[32]);
      int minIndex = target.dictionary().addEntry(strings[36], strings[14], DataType.Double);
      int maxIndex = target.dictionary().addEntry(strings[36], strings[47], DataType.Double);
      int shiftIndex = target.dictionary().getEntryIndex(strings[36], strings[17]);

      for (int t = 0; t < target.traceCount(); t++)
      {
        double minOffset = 0;
        double maxOffset = 0;
        EnsembleTrace trace = target.trace(t);
        int wantRef = trace.header().getInt(shiftIndex);
        // Use the sample given in the header when set, else look up both curves by offset.
        if(wantRef > 0)
        {
          minOffset = trace.data().getFirstSampleCoord_WithShifts() + wantRef * trace.data().getSampleInterval();
          maxOffset = minOffset + 20;
        }
        else
        {
          double dist = trace.header().getDouble(offsetIndex);
          int binCode = (int)(dist / binSize);
          binCode = Math.max(0, binCode);
          binCode = Math.min(binCode, rawCoords.length - 1);
          minOffset = rawCoords[binCode];
          binCode = (int)(dist / spacing);
          binCode = Math.max(0, binCode);
          binCode = Math.min(binCode, secondaryValues.length - 1);
          maxOffset = secondaryValues[binCode];
        }

        trace.header().putDouble(minIndex, minOffset);
        trace.header().putDouble(maxIndex, maxOffset);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Fetches the trace headers of the given ensemble from the trace table, fills them
   * from the data table, optionally loads the trace data from the source files, and
   * sets the bin headers. */
  public void loadEnsemble(Ensemble target, int ensembleID, boolean deadTrim)
  {
    try
    {
      long startTime = System.currentTimeMillis();

      // Fetch all traces with the given value and fill their headers.
      try
      {
        target.clearTraces(false);
        traceTable.populateEnsemble(target, strings[40], ensembleID, ensembleID);
        resetTraceFlags(target, true, true);
        if (deadTrim)
          populateFromFiles(target, false, true);
      }
      catch (Exception e1) { throw e1; }

      setBinHeaders(target);
      long stopTime = System.currentTimeMillis();
      System.out.println(strings[49] + Long.toString(stopTime - startTime));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Load the traces of the ensemble from all files. */
  public void populateFromFiles(Ensemble target, boolean goToTraces, boolean goToSamples)
  {
    try
    {
      // Sort the ensemble in order to order the files.
      target.sortLong(0, strings[51], strings[34], strings[36], strings[38]);

      for(SourceFile f : files)
      {
        if(f.data != null)
        {
          try
          {
            if(f.data instanceof Segy)
            {
              Segy se = (Segy)f.data;
              se.keepSamples = true;
              se.populateEnsembleWithData(target, f.index);
              binaryHeader = se.binaryHeader();
              segyFileName = se.fileName();
              ebcdicHeader = se.ebcdicBytes();
            }
            else
            {
              f.data.populateEnsembleWithData(target, f.index);
            }
          }
          catch(Exception e)
          {
            throw e;
          }
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Loads all project data, and connects source files.
   * @param name Name of the project directory below the project root path. */
  @SuppressWarnings("AssignmentToMethodParameter")
  public void loadProject(String name)throws Exception
  {
    boolean loading = false;
    try
    {
      if(projectName != null)
        throw new Exception(strings[21]);
      projectName = name;
      loading = true;
      String root = SharedApplicationData.avoProjectPath();

      // Set up project path.
      try {this.projectPath = root + "" + projectName;}
      catch (Exception e) { throw e; }
      if(!Tools_FileSystem.exists_path(projectPath))
        throw new Exception(strings[44]);

      // Open project settings.
      settingsPath = projectPath + strings[5];
      settings = new ParameterTree();
      settings.read(settingsPath);
      runCount = settings.int_get(strings[18], 1);
      settings.int_put(strings[11], runCount + 1);

      String dbType = settings.string_get(strings[19], strings[6]);
      subDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[35]);

      // Load SEGY files listed in the file list.
      loadFileList(true);

      polygonPath = projectPath + strings[13];
      polygons.load(polygonPath);

      String dbPath = projectPath + strings[10];
      database = JdbcUtil.createSource(dbType, false, dbPath);

      // Open the data table.
      loadDataTable();

      String tracePath = projectPath + strings[3];
      traceTable = new TraceTable_Huge_Wrapper(tracePath);

      loadInterpolatedCurve(strings[30],false);
      loadInterpolatedCurve(strings[0],true);
      computeAverage();

      geometryPath = projectPath + strings[2];
      geometry.read(geometryPath);
    }
    catch(Exception e)
    {
      if(loading)
        projectName = null;
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /** Reads a curve file of flagged values and coordinates; coordinates outside the flagged
   * range are extended from its ends, unflagged ones inside it are interpolated linearly. */
  protected void loadInterpolatedCurve(String local,boolean binned)
  {
    try
    {
      double size;
      double[] values;
      double[] coords;
      String f = projectPath + "" + local;
      BufferedReader r = new BufferedReader(new FileReader(f));
      String line = r.readLine();
      ArrayList<String> pieces = Tools_Strings.tokenizer_space(line, false);
      int count = Integer.parseInt(pieces.get(0));
      size = Double.parseDouble(pieces.get(1));
      values = new double[count];
      coords = new double[count];

      int maxValue = -9999;
      int currentValue = 0;

      line = r.readLine();
      int i = 0;
      while(line != null)
      {
        pieces = Tools_Strings.tokenizer_space(line, false);
        coords[i] = Double.parseDouble(pieces.get(0));
        values[i] = Double.parseDouble(pieces.get(1));
        if(values[i] > 0.5)
        {
          if(maxValue < 0)
            maxValue = i;
          currentValue = i;
        }
        line = r.readLine();
        i++;
      }
      r.close();

      for(i=currentValue; i<count; i++)
        coords[i] = coords[currentValue];
      for(i=0; i<maxValue; i++)
        coords[i] = coords[maxValue];

      i=maxValue+1;
      while(i<currentValue)
      {
        if(values[i] < 0.5)
        {
          int t1 = i + 1;
          while(values[t1] < 0.5)
            t1++;
          int t2 = i - 1;
          while(values[t2] < 0.5)
            t2--;
          double m = (coords[t1] - coords[t2]) / (t1 - t2);
          double b = coords[t1] - m * t1;
          coords[i] = m * i + b;
        }
        System.out.println(String.format(strings[25], i, (int) values[i], (float) coords[i]));
        i++;
      }

      if(binned)
      {
        binSize = size;
        rawValues = values;
        rawCoords = coords;
      }
      else
      {
        spacing = size;
        primaryValues = values;
        secondaryValues = coords;
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** Scans the file table and creates the database/file association. */
  public void loadFileList(boolean firstTime) throws Exception
  {
    try
    {
      files.clear();
      String fileMode = settings.string_get(strings[23]);
      boolean useNew = fileMode.equalsIgnoreCase(strings[42]);
      useNew = fileMode.equalsIgnoreCase(strings[37]);

      fileTable = Table_Memory.readTable(projectPath, strings[31]);
      if(fileTable != null)
      {
        // Open the file list table and set up file list.
        boolean report = false;
        int fileIDIndex = fileTable.column_indexOfColumn(strings[50]);
        int nameIndex = fileTable.column_indexOfColumn(strings[7]);
        int dirIndex = fileTable.column_indexOfColumn(strings[45]);
        for (int r = 0; r < fileTable.row_count(); r++)
        {
          SourceFile sf = new SourceFile();
          try
          {
            sf.index = fileTable.getInt(r, fileIDIndex);
            sf.fileName = fileTable.getString(r, nameIndex);
            sf.directory = fileTable.getString(r, dirIndex);

            sf.fullPath = sf.directory + "" + sf.fileName;
            boolean fileExists = Tools_FileSystem.exists_file(sf.fullPath);
            if(fileExists)
            {
              Segy se = new Segy();
              se.setFileName(sf.fullPath);
              if(se.isFileOK())
              {
                sf.data = se;
              }
            }
          }
          catch (Exception e) { throw e; }
          files.add(sf);
        }

        if(report)
        {
          JOptionPane.showMessageDialog(null, strings[28], "", JOptionPane.ERROR_MESSAGE);
          if(firstTime)
          {
            new DatabaseEditorDialog();
            loadFileList(false);
          }
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public void loadDataTable()
  {
    try
    {
      dataTable = database.queryTable(strings[46], strings[43], 0);
      idMap = dataTable.createMapID();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public boolean isAverageComputed()
  {
    return averageComputed;
  }

  public double getAverageValue()
  {
    return averageValue;
  }

  /** Weighted average over the data table rows with positive values. */
  public void computeAverage()
  {
    try
    {
      averageComputed = false;
      if(!dataTable.column_exists(strings[29]))
        return;

      int fIndex = dataTable.column_indexOfColumn(strings[48]);
      int sIndex = dataTable.column_indexOfColumn(strings[8]);
      int dIndex = dataTable.column_indexOfColumn(strings[22]);
      int aIndex = dataTable.column_indexOfColumn(strings[16]);
      int wIndex = dataTable.column_indexOfColumn(strings[33]);
      double s = 0;
      double w = 1.0e-20;
      for(int r = 0; r < dataTable.row_count(); r++)
      {
        double alpha = dataTable.getDouble(r, aIndex);
        double weight = dataTable.getDouble(r, wIndex);
        double dist = dataTable.getDouble(r, dIndex);
        if(dist > 0 && weight > 0 && alpha > 0)
        {
          weight *= alpha;
          s += weight * dist;
          w += weight;
        }
      }
      averageValue = s / w;
      averageComputed = true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  private static final String[] strings;

  private static Exception wrapException(Exception e)
  {
    return e;
  }

  static
  {
    String[] decoded = new String[52]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\r';
    int position = -1;
    outer:
    while(true)
    {
      int key = 117;
      position++;
      String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
      int mode = -1;
      while(true)
      {
        char[] chars = chunk.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
          int mask;
          switch(i % 7)
          {
            case 0: mask = 120; break;
            case 1: mask = 43; break;
            case 2: mask = 46; break;
            case 3: mask = 3; break;
            case 4: mask = 63; break;
            case 5: mask = 52; break;
            default: mask = 68; break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch(mode)
        {
          case 0:
            decoded[count++] = value;
            if((position += chunkLength) < sourceLength)
            {
              chunkLength = source.charAt(position);
              break;
            }
            strings = decoded;
            instance = null;
            break outer;
          default:
            decoded[count++] = value;
            if((position += chunkLength) < sourceLength)
            {
              chunkLength = source.charAt(position);
              continue outer;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            break;
        }
        key = 65;
        position++;
        chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
        mode = 0;
      }
    }
  }
}
