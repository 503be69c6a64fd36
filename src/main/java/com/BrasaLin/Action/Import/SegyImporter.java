package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionWindow;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SegyImporter extends ProcessAction
{
  public boolean compressOutput;
  
  protected Table_Abstract shotTable;
  protected Table_Abstract receiverTable;

	protected TableParser shotParser;
  protected TableParser receiverParser;

  protected TraceTable_Huge_Wrapper traceTableWrapper;
  protected TraceTable_Huge traceTable;

	protected String projectFolder;
	protected ArrayList<String> segyFileNames;
	protected ArrayList<Segy> segyFiles;

 	protected Table_Abstract headerTable;
 	protected Table_Abstract fileNameTable;
  protected int sequenceColumn;
  protected int nameColumn;
  protected int pathColumn;
  
  protected int fileNameColumn;
  protected int fileFolderColumn;
  
  protected int recordCounter;

	protected Segy_Dictionary segyDictionary;

  protected Grid3D_Conversion gridConversion;
  
	protected long totalTraces;
  protected long tracesProcessed;
  protected long tracesAppended;
	
	protected int maxHeaderValue;
	protected int minHeaderValue;
  
  protected float[] sampleBuffer;
  protected float[] interpolatedSamples;
  protected int inputSampleCount;
  protected float inputSampleInterval;
  protected int compressedSampleCount;
  protected float compressedSampleInterval; 
  protected float compressedDuration;
  protected int bufferSize;
  protected int outputSampleCount;
  protected int samplesPerGroup;
  protected int groupCount; 
  protected int groupStride; 
  protected int bytesPerTrace; 
  protected long storedTraceCount;
  
  protected RmsAmplitudeWorker amplitudeWorker;
  protected CubicTraceInterpolator interpolator;

  private static final String[] strings;

  static {
    String[] decoded = new String[89]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    outer: while (true) {
      int key = 74;
      position++;
      String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            switch (mode) {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\n';
                position = -1;
                break;
            }
            key = 34;
            position++;
            chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            mode = 0;
            break;
          }
          int mask;
          switch (index % 7) {
            case 0:
              mask = 68;
              break;
            case 1:
              mask = 69;
              break;
            case 2:
              mask = 59;
              break;
            case 3:
              mask = 4;
              break;
            case 4:
              mask = 63;
              break;
            case 5:
              mask = 117;
              break;
            default:
              mask = 47;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
  
  public SegyImporter()
  {
    runInBackground = true;
    title = SegyImporter.strings[74];
    showDialog = false;
    super.bufferSize = 512;
    refreshDisplay = true;
    confirmBeforeRun = false;

  	this.segyFiles = new ArrayList<Segy>();

  	this.sequenceColumn = -1;
  	this.nameColumn = -1;
  	this.pathColumn = -1;
  	this.fileNameColumn = -1;
  	this.fileFolderColumn = -1;

  	this.segyDictionary = new Segy_Dictionary();

  	this.totalTraces = 0;
    this.tracesProcessed = 0;
    this.tracesAppended = 0;
  	
  	this.maxHeaderValue = Integer.MIN_VALUE;
    this.minHeaderValue = Integer.MAX_VALUE;
    
    samplesPerGroup = 10;

    amplitudeWorker = new RmsAmplitudeWorker();
    interpolator = new CubicTraceInterpolator();
  }

  @Override
  public boolean execute(IProgressMonitor progressMonitor)
  {
  	String[] guardState = FlowGuard.state();
  	try
  	{
  		if (!checkSegyDictionary())
      {
        return false;
      }

  		if (!collectSegyFiles())
  		{
  			return false;
  		}

  		try
  		{
  			compressOutput = RefractionContext.getInstance().getParameters().bool_get(SegyImporter.strings[63], false);
  			
        if (compressOutput)
        {
          storedTraceCount = RefractionContext.getInstance().getTraceTableWrapper().traceTable().rowCount();
        }
  		}
  		catch (Exception e)
  		{
  			throw wrapException(e);
  		}

  		RefractionContext context = RefractionContext.getInstance();
  		projectFolder = context.projectPath();
  		
  		if (!openTables())
  		{
  			return false;
  		}

  		boolean finishAppending = true;
  		for (Segy segy : this.segyFiles)
  		{
  			try
  			{
  				if (guardState != null) {
  				  finishAppending = false;
            break;
          }
  				
  				if (!this.cancelled) {
            importSegyFile(segy, progressMonitor);
          }
  			}
  			catch (Exception e)
  			{
  				throw wrapException(e);
        }
      }

      if (finishAppending)
      {
        traceTable.finishedAppending(null);

        RefractionContext.getInstance().flush();
        RefractionContext.getInstance().getTraceTableWrapper().recreateIndexers();
      }
  		if (this.cancelled)
  		{
  			this.errorMessage = SegyImporter.strings[20];failed = true;
  			return false;
  		}

  		headerTable.saveToPath(RefractionContext.getInstance().projectPath());
  		fileNameTable.saveToPath(RefractionContext.getInstance().projectPath());

  		replaceNullValues(shotTable);
  		replaceNullValues(receiverTable);

  		saveTablesToDatabase();
  		saveProjectParameters();

  		RefractionContext.getInstance().setDirty(false);
  		context.refresh();

  		if (context.hasTransform())
  		{
  			context.resetTransform();

  			RotatedGrid transform = new RotatedGrid();

  			transform.setRotation(context.rotation);
  			transform.setSpacing(context.spacing);
  			transform.setOrigin(context.originX, context.originY);

  			context.setTransform(transform);
  		}

      new RefractionWindow(false, true);

      return true;
  	}
  	catch (Exception e)
  	{
  		ExceptionMonitor.add(e);
  	}
  	return false;
  }

  protected boolean openTables()
  {
    try {
      String server = RefractionContext.getInstance().projectPath() + "";
      
      try {
        this.headerTable = Table_Memory.readTable(server, SegyImporter.strings[53]);
        if (this.headerTable == null) {
          throw new Exception(SegyImporter.strings[39]);
        }
      }
      catch (Exception e) {
        throw wrapException(e);
      }
      
      this.recordCounter = (999 + this.headerTable.row_count());
      
      this.sequenceColumn = this.headerTable.column_indexOfColumn(SegyImporter.strings[21]);
      this.nameColumn = this.headerTable.column_indexOfColumn(SegyImporter.strings[13]);
      this.pathColumn = this.headerTable.column_indexOfColumn(SegyImporter.strings[55]);
      
      if ((this.sequenceColumn < 0) || (this.nameColumn < 0) || (this.pathColumn < 0)) {
        throw new Exception(SegyImporter.strings[78]);
      }
      
      String fileName = SegyImporter.strings[58];
      String filePath = RefractionContext.getInstance().projectPath() + "" + fileName;
      String fileLabel;
      try
      {
        if (!Tools_FileSystem.exists_file(filePath)) {
          fileLabel = SegyImporter.strings[48];throw new Exception(fileLabel);
        }
      } catch (Exception e) {
        throw wrapException(e);
      }
      
      this.fileNameTable = Table_Memory.readTable(server, SegyImporter.strings[72]);
      
      this.fileNameColumn = this.fileNameTable.column_indexOfColumn(SegyImporter.strings[13]);
      this.fileFolderColumn = this.fileNameTable.column_indexOfColumn(SegyImporter.strings[16]);
      
      this.shotTable = RefractionContext.getInstance().shotTable();
      this.receiverTable = RefractionContext.getInstance().receiverTable();
      
      this.shotParser = new TableParser(this.shotTable, false);
      this.receiverParser = new TableParser(this.receiverTable, false);
      
      String parameterPath = RefractionContext.getInstance().projectPath() + SegyImporter.strings[75];
      
      ParameterTree parameters = new ParameterTree();
      
      parameters.read(parameterPath);
      
      this.maxHeaderValue = parameters.int_get(SegyImporter.strings[69], this.maxHeaderValue);
      this.minHeaderValue = parameters.int_get(SegyImporter.strings[70], this.minHeaderValue);
      
      this.gridConversion = RefractionContext.getInstance().getGridConversion();
      
      String tracePath = RefractionContext.getInstance().projectPath() + SegyImporter.strings[46];
      
      this.traceTable = new TraceTable_Huge(tracePath, SegyImporter.strings[23]);
      this.traceTable.createAppender();
      this.traceTable.seekToEnd();

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      this.failed = true;
    }
    return false;
  }

  protected boolean collectSegyFiles()
  {
    String[] guardState = FlowGuard.state();
    try {
      ParameterTree parameters = this.parameters;
      
      if (!parameters.stringList_exists(SegyImporter.strings[80])) {
        this.errorMessage = SegyImporter.strings[31];failed = true;
        return false;
      }
      
      ParameterTree parameters1 = this.parameters;
      
      this.segyFileNames = parameters1.stringList_get(SegyImporter.strings[53]);
      this.segyFiles.clear();
      
      if (this.segyFileNames.size() < 1) {
        this.errorMessage = SegyImporter.strings[76];failed = true;
        return false;
      }
      
      Iterator segyIterator = this.segyFileNames.iterator();
      while (segyIterator.hasNext())
      {
        String segyFileName = (String)segyIterator.next();
        
        String baseName = segyFileName.substring(segyFileName.lastIndexOf("") + 1, segyFileName.length());
        try
        {
          if (guardState != null) {
            break;
          }
          
          if (baseName.length() < 1) {
            baseName = segyFileName.substring(0, segyFileName.length() - 1);
            baseName = baseName.substring(segyFileName.lastIndexOf(""), baseName.length());
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }
        
        String path = RefractionContext.getInstance().projectPath() + "";
        
        Table_Abstract table = Table_Memory.readTable(path, SegyImporter.strings[54]);
        
        int nameColumn = table.column_indexOfColumn(SegyImporter.strings[5]);
        
        boolean duplicate = false;
        
        for (int row = 0; row < table.row_count(); row++)
        {
          String fileName = table.getString(row, nameColumn);
          boolean valid = fileName.equalsIgnoreCase(baseName);
          
          if (valid) {
            duplicate = true;
          }
        }

        Segy segy = new Segy();
        
        try
        {
          segy.setFileName(segyFileName);
          if ((segy.isFileOK()) && (!duplicate))
          {
            segy.setSegyDictionary(this.segyDictionary);
            
            this.segyFiles.add(segy);
            
            this.totalTraces += segy.traceCount();
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }
      }

      if (segyFiles.size() < 1) {
        this.errorMessage = SegyImporter.strings[0];failed = true;
        return false;
      }
      
      if (this.totalTraces < 1L)
      {
        this.errorMessage = SegyImporter.strings[33];failed = true;
        return false;
      }
      
      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      this.failed = true;
    }
    return false;
  }

  protected boolean checkSegyDictionary()
  {
    try
    {
      ParameterTree parameters = this.parameters;
      
      if (!parameters.string_exists(SegyImporter.strings[17])) {
        this.errorMessage = SegyImporter.strings[25];failed = true;
        return false;
      }
      
      ParameterTree parameters1 = this.parameters;
      
      String openFileName = parameters1.string_get(SegyImporter.strings[86]);
      
      this.segyDictionary.setOpenFileName(openFileName);
      
      if (!this.segyDictionary.isFileNameValid()) {
        this.errorMessage = SegyImporter.strings[1];failed = true;
        return false;
      }
      
      if (this.segyDictionary.isValidPreStack()) {
        return true;
      }
      
      this.errorMessage = SegyImporter.strings[44];
      this.failed = true;
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      this.failed = true;
    }
    
    return false;
  }
  
  protected void importSegyFile(Segy segy, IProgressMonitor progressMonitor)
  {
    String[] guardState = FlowGuard.state();
    try {
      if (this.cancelled) {
        return;
      }
      
      String fileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
      File file = new File(fileName);
      
      this.recordCounter += 1;
      
      if (!compressOutput)
      {
        int row = this.headerTable.row_increment();
        
        this.headerTable.putInt(row, this.sequenceColumn, this.recordCounter);
        this.headerTable.putString(row, this.nameColumn, file.getName());
        this.headerTable.putString(row, this.pathColumn, file.getParent());
      }
      
      int row = this.fileNameTable.row_increment();
      
      this.fileNameTable.putString(row, this.fileNameColumn, file.getName());
      this.fileNameTable.putString(row, this.fileFolderColumn, file.getParent());
      
      segy.setSegyDictionary(this.segyDictionary);
      
      Ensemble ensemble = new Ensemble();
      long ensembleTraces = 0L;
          
      int batchSize = 2000;
      long[] traceNumbers = new long[batchSize];
      int negativeOnes;
      for (int traceIndex = 0; traceIndex < segy.traceCount(); traceIndex += batchSize)
      {
        if (this.cancelled || guardState != null) {
          break;
        }
        
        negativeOnes = 0;
        
        for (int index = 0; index < traceNumbers.length; index++)
        {
          traceNumbers[index] = (index + traceIndex);
          
          if (traceNumbers[index] < segy.traceCount()) {
            negativeOnes++;
          }
        }

        ensemble.clearTraces(false);
        
        segy.populateEnsemble(ensemble, traceNumbers, traceNumbers.length, true, this.compressOutput);
        
        amplitudeWorker.performWork(ensemble);
        
        ensemble = amplitudeWorker.output(0);
        if (ensemble.traceCount() > 0) {
          writeEnsemble(traceIndex, ensemble);
        }
        this.tracesProcessed += ensemble.traceCount();
        ensembleTraces += ensemble.traceCount();
        
        String messageOne = String.format(SegyImporter.strings[85], new Object[] { Long.valueOf(this.tracesProcessed), Integer.valueOf(this.shotTable.row_count()), Integer.valueOf(this.receiverTable.row_count()) });
        
        progressMonitor.setMessage_Level1(messageOne);
        
        String messageTwo = String.format(SegyImporter.strings[11], new Object[] { Integer.valueOf(this.shotParser.totalConflicts()), Integer.valueOf(this.receiverParser.totalConflicts()) });
        
        progressMonitor.setMessage_Level2(messageTwo);
        
        progressMonitor.setPercentDone(100.0D * this.tracesProcessed / this.totalTraces);
      }
      
      if (!this.compressOutput) {
        return;
      }
      
      this.storedTraceCount += ensembleTraces;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void writeEnsemble(long startTrace, Ensemble ensemble)
  {
    String[] guardState = FlowGuard.state();
    try {
      try {
        updateSampleRange(ensemble);
        
        Tools_Ensemble.setHeaderValue(ensemble, SegyImporter.strings[23], SegyImporter.strings[81], 0, 0, 0);
        if (compressOutput) {
          Tools_Ensemble.setHeaderValue(ensemble, SegyImporter.strings[23], SegyImporter.strings[52], 0, 1000, 0);
        }
        if (!compressOutput || guardState != null) {
          Tools_Ensemble.setHeaderValue(ensemble, SegyImporter.strings[23], SegyImporter.strings[21], 0, this.recordCounter, 0);
        }
      }
      catch (Exception e) {
        throw wrapException(e);
      }
      
      if (this.compressOutput)
      {
        long binaryPosition = this.storedTraceCount + startTrace;
        
        Tools_Ensemble.setHeaderLong(ensemble, SegyImporter.strings[23], SegyImporter.strings[77], 0, binaryPosition, 1L);
      }
      if (!this.compressOutput || guardState != null)
      {
        Tools_Ensemble.setHeaderLong(ensemble, SegyImporter.strings[23], SegyImporter.strings[6], 0, startTrace, 1L);
      }

      try
      {
        Tools_Ensemble.setHeaderValue(ensemble, SegyImporter.strings[23], SegyImporter.strings[9], 0, 0, 0);
        
        this.shotParser.handleEnsemble(ensemble);
        this.receiverParser.handleEnsemble(ensemble);
        
        if (!this.segyDictionary.hasEntry(SegyImporter.strings[23], SegyImporter.strings[4])) {
          Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[36], -9999.0F);
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      
      if (!ensemble.dictionary().containsEntry(SegyImporter.strings[23], SegyImporter.strings[36])) {
        Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[36], -9999.0F);
      }
      
      Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[88], -9999.0F);
      Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[22], -9999.0F);
      Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[66], -9999.0F);
      Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[45], -9999.0F);
      Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[19], -9999.0F);
      Tools_Ensemble.setHeaderFloat(ensemble, SegyImporter.strings[23], SegyImporter.strings[51], -9999.0F);
      
      Tools_Ensemble.computeInlineCrossline(ensemble, this.gridConversion);
      
      int appended = this.traceTable.appendEnsemble(ensemble);
      
      try
      {
        if (this.compressOutput)
        {
          prepareCompression(ensemble);
          writeCompressedTraces(ensemble);
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      
      this.tracesAppended += appended;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void updateSampleRange(Ensemble ensemble)
  {
    String[] guardState = FlowGuard.state();
    try {
      if (!ensemble.dictionary().containsEntry(SegyImporter.strings[50], SegyImporter.strings[30])) {
        return;
      }
      
      int headerIndex = ensemble.dictionary().getEntryIndex(SegyImporter.strings[23], SegyImporter.strings[84]);
      
      for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
      {
        EnsembleTrace trace = ensemble.trace(traceIndex);
        
        int headerValue = trace.header().getInt(headerIndex);
        try
        {
          this.maxHeaderValue = Math.max(this.maxHeaderValue, headerValue);
          this.minHeaderValue = Math.min(this.minHeaderValue, headerValue);
        }
        catch (Exception e)
        {
          throw wrapException(e);
        }
        
        if (guardState != null) {
          return;
        }
      }
      
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void saveProjectParameters()
  {
    try {
      ParameterTree parameters = RefractionContext.getInstance().getParameters();
      
      Date date = new Date();
      
      String dateLabel = date.toString();

      long currentTraces = parameters.long_get(SegyImporter.strings[61]);
      long newTraces = currentTraces + this.tracesAppended;

      parameters.string_put(SegyImporter.strings[37], dateLabel);

      parameters.int_put(SegyImporter.strings[62], this.shotTable.row_count());
      parameters.int_put(SegyImporter.strings[49], this.receiverTable.row_count());
      parameters.long_put(SegyImporter.strings[68], newTraces);
      
      parameters.int_put(SegyImporter.strings[87], this.maxHeaderValue);
      parameters.int_put(SegyImporter.strings[67], this.minHeaderValue);
      
      String parameterPath = RefractionContext.getInstance().projectPath() + SegyImporter.strings[73];
      
      parameters.save(parameterPath);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void saveTablesToDatabase()
  {
    try {
      DatabaseConnection database = RefractionContext.getInstance().getDatabase();
      
      long startTime = System.currentTimeMillis();
      
      if (database.hasTable(SegyImporter.strings[79])) database.dropTable(SegyImporter.strings[79]);
      database.insertTable(this.shotTable); database.exportRows(this.shotTable, 0);
      database.createIndex(this.shotTable.name(), this.shotTable.column_name(0));
      
      if (database.hasTable(SegyImporter.strings[10])) database.dropTable(SegyImporter.strings[10]);
      database.insertTable(this.receiverTable); database.exportRows(this.receiverTable, 0);
      database.createIndex(this.receiverTable.name(), this.receiverTable.column_name(0));
      
      if (database.hasTable(SegyImporter.strings[53])) database.dropTable(SegyImporter.strings[53]);
      database.insertTable(this.headerTable); database.exportRows(this.headerTable, 0);
      database.createIndex(this.headerTable.name(), this.headerTable.column_name(0));
      
      if (database.hasTable(SegyImporter.strings[72])) database.dropTable(SegyImporter.strings[72]);
      database.insertTable(this.fileNameTable); database.exportRows(this.fileNameTable, 0);
      database.createIndex(this.fileNameTable.name(), this.fileNameTable.column_name(0));
      
      long endTime = System.currentTimeMillis();
      
      System.out.println(SegyImporter.strings[43] + Long.toString(endTime - startTime));
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void replaceNullValues(Table_Abstract table)
  {
    String[] guardState = FlowGuard.state();
    
    try
    {
      int xColumn = table.column_indexOfColumn(SegyImporter.strings[83]);
      int yColumn = table.column_indexOfColumn(SegyImporter.strings[32]);
      
      int dpColumn = table.column_indexOfColumn(SegyImporter.strings[41]);
      int dqColumn = table.column_indexOfColumn(SegyImporter.strings[15]);
      
      table.column_indexOfColumn(SegyImporter.strings[28]);
      int pxColumn = -1;
      int qyColumn = -1;
      int sxColumn = -1;
      int syColumn = -1;
      int ieColumn = -1;
      int rmsColumn = -1;
      int weatheringColumn = -1;
      int byteColumn = -1;
      int hixColumn = -1;
      int hiyColumn = -1;
      
      if (table.column_exists(SegyImporter.strings[7])) {
        pxColumn = table.column_indexOfColumn(SegyImporter.strings[8]);
      }
      if (table.column_exists(SegyImporter.strings[29])) {
        qyColumn = table.column_indexOfColumn(SegyImporter.strings[40]);
      }
      if (table.column_exists(SegyImporter.strings[82])) {
        sxColumn = table.column_indexOfColumn(SegyImporter.strings[71]);
      }
      if (table.column_exists(SegyImporter.strings[56])) {
        syColumn = table.column_indexOfColumn(SegyImporter.strings[14]);
      }
      if (table.column_exists(SegyImporter.strings[27])) {
        ieColumn = table.column_indexOfColumn(SegyImporter.strings[34]);
      }
      if (table.column_exists(SegyImporter.strings[2])) {
        rmsColumn = table.column_indexOfColumn(SegyImporter.strings[65]);
      }
      if (table.column_exists(SegyImporter.strings[3])) {
        weatheringColumn = table.column_indexOfColumn(SegyImporter.strings[64]);
      }
      if (table.column_exists(SegyImporter.strings[38])) {
        byteColumn = table.column_indexOfColumn(SegyImporter.strings[59]);
      }
      if (table.column_exists(SegyImporter.strings[12])) {
        hixColumn = table.column_indexOfColumn(SegyImporter.strings[18]);
      }
      if (table.column_exists(SegyImporter.strings[60])) {
        hiyColumn = table.column_indexOfColumn(SegyImporter.strings[35]);
      }
      
      for (int row = 0; row < table.row_count(); row++)
      {
        double xValue = table.getDouble(row, xColumn);
        double yValue = table.getDouble(row, yColumn);
        double dpValue;
        double dqValue;
        try
        {
          if (guardState != null) {
            return;
          }
          
          if (xValue < -900000.0D) {
            dpValue = table.getDouble(row, dpColumn);
            
            table.putDouble(row, xColumn, dpValue);
          }
        }
        catch (Exception e)
        {
          throw wrapException(e);
        }
        
        if (yValue < -900000.0D) {
          dqValue = table.getDouble(row, dqColumn);
          
          table.putDouble(row, yColumn, dqValue);
        }
        
        double pxValue;
        if (table.column_exists(SegyImporter.strings[8]))
        {
          pxValue = table.getDouble(row, pxColumn);
          try
          {
            if (pxValue < -900000.0D) {
              table.putDouble(row, pxColumn, 1.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        double qyValue;
        if (table.column_exists(SegyImporter.strings[40]))
        {
          qyValue = table.getDouble(row, qyColumn);
          try
          {
            if (qyValue < -900000.0D) {
              table.putDouble(row, qyColumn, 0.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        int sxValue;
        if (table.column_exists(SegyImporter.strings[71]))
        {
          sxValue = table.getInt(row, sxColumn);
          try
          {
            if (sxValue < -900000) {
              table.putInt(row, sxColumn, 0);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        int syValue;
        if (table.column_exists(SegyImporter.strings[14]))
        {
          syValue = table.getInt(row, syColumn);
          try
          {
            if (syValue < -900000) {
              table.putInt(row, syColumn, 0);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        double ieValue;
        if (table.column_exists(SegyImporter.strings[34]))
        {
          ieValue = table.getDouble(row, ieColumn);
          try
          {
            if (ieValue < -900000.0D) {
              table.putDouble(row, ieColumn, 0.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        double rmsValue;
        if (table.column_exists(SegyImporter.strings[65]))
        {
          rmsValue = table.getDouble(row, rmsColumn);
          try
          {
            if (rmsValue < -900000.0D) {
              table.putDouble(row, rmsColumn, 0.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        double weatheringValue;
        if (table.column_exists(SegyImporter.strings[64]))
        {
          weatheringValue = table.getDouble(row, weatheringColumn);
          try
          {
            if (weatheringValue < -900000.0D) {
              table.putDouble(row, weatheringColumn, 0.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        double byteValue;
        if (table.column_exists(SegyImporter.strings[59]))
        {
          byteValue = table.getDouble(row, byteColumn);
          try
          {
            if (byteValue < -900000.0D) {
              table.putDouble(row, byteColumn, 0.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        double hixValue;
        if (table.column_exists(SegyImporter.strings[18]))
        {
          hixValue = table.getDouble(row, hixColumn);
          try
          {
            if (hixValue < -900000.0D) {
              table.putDouble(row, hixColumn, 0.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
        double hiyValue;
        if (table.column_exists(SegyImporter.strings[35]))
        {
          hiyValue = table.getDouble(row, hiyColumn);
          try
          {
            if (hiyValue < -900000.0D) {
              table.putDouble(row, hiyColumn, 0.0D);
            }
          }
          catch (Exception e) {
            throw wrapException(e);
          }
        }
      }
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void writeCompressedTraces(Ensemble ensemble)
  {
    String[] guardState = FlowGuard.state();
    try {
      if (ensemble.traceCount() < 1) {
        return;
      }
      
      int dataSize = bytesPerTrace * ensemble.traceCount();
      
      ByteBuffer buffer = ByteBuffer_Shared.buffer(1, dataSize);
      byte[] byteArray = buffer.array();
      
      for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
        EnsembleTrace trace = ensemble.trace(traceIndex);
        
        FloatArrayWrapper samples = trace.data();
        
        try
        {
          if (guardState != null) {
            return;
          }
          
          if (sampleBuffer.length < samples.length()) {
            sampleBuffer = new float[samples.length()];
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }

        samples.copyToArray(sampleBuffer);
        
        interpolator.prepareInput(sampleBuffer, 0.0F, inputSampleInterval);

        interpolator.interpolate(interpolatedSamples, 0.0F, compressedSampleInterval);
        
        // Per trace: a leading float, then for each group a float scale followed by one byte per sample
        int bufferPosition = traceIndex * bytesPerTrace;
        float scale = 0.0F;
        
        buffer.putFloat(bufferPosition, 0.0F);
        bufferPosition += 4;
        
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
          scale = 1.E-20F;
          
          for (int sampleIndex = 0; sampleIndex < samplesPerGroup; sampleIndex++) {
            float sampleValue = interpolatedSamples[(sampleIndex + groupIndex * samplesPerGroup)];
            scale = Math.max(scale, Math.abs(sampleValue));
          }

          scale = 125.0F / scale;
          
          buffer.putFloat(bufferPosition, scale);
          bufferPosition += 4;
          
          for (int sampleIndex = 0; sampleIndex < samplesPerGroup; sampleIndex++) {
            float sampleValue = interpolatedSamples[(sampleIndex + groupIndex * samplesPerGroup)];
            try
            {
              byteArray[(bufferPosition++)] = ((byte)(int)(scale * sampleValue));
            }
            catch (Exception e) {
              throw wrapException(e);
            }
          }
        }
      }
      
      String projectPath = RefractionContext.getInstance().projectPath();
      String projectName = RefractionContext.getInstance().getProjectName();
      
      String fileName = projectPath + SegyImporter.strings[47] + projectName + SegyImporter.strings[24];

      RandomAccessFile file = new RandomAccessFile(fileName, SegyImporter.strings[26]);

      long positionEOF = file.length();
      
      file.seek(positionEOF);
      file.write(buffer.array(), 0, dataSize);
      file.close();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void prepareCompression(Ensemble outputEnsemble)
  {
    try
    {
      int samplesPerTrace = outputEnsemble.trace(0).data().length();
      float sampleInterval = outputEnsemble.trace(0).data().getSampleInterval();
      
      try
      {
        inputSampleCount = samplesPerTrace;
        inputSampleInterval = sampleInterval;
        
        sampleBuffer = new float[bufferSize];
        
        if (inputSampleInterval < 0.1F) {
          inputSampleInterval = 0.1F;
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      
      CompressedSeismicFile compressFile = new CompressedSeismicFile();
      
      String projectPath = RefractionContext.getInstance().projectPath();
      String projectName = RefractionContext.getInstance().getProjectName();
      
      String fileName = projectPath + SegyImporter.strings[42] + projectName + SegyImporter.strings[57];
      
      try
      {
        compressFile.setFileName(fileName);
        
        compressedSampleCount = compressFile.samplesPerTrace();
        compressedSampleInterval = compressFile.sampleInterval();
        compressedDuration = (compressedSampleCount * compressedSampleInterval);
        
        if (compressedDuration < 0.0F) {
          compressedDuration = 0.0F;
        }
      }
      catch (Exception e) {
        throw wrapException(e);
      }
      
      outputSampleCount = ((int)(0.5D + compressedDuration / compressedSampleInterval));
      
      groupCount = (outputSampleCount / samplesPerGroup);
      groupCount = Math.max(groupCount, 1);
      outputSampleCount = (samplesPerGroup * groupCount);
      
      interpolatedSamples = new float[outputSampleCount];
      
      groupStride = 4 + samplesPerGroup;
      bytesPerTrace = 4 + groupStride * groupCount;
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  private static Exception wrapException(Exception e)
  {
    return e;
  }
}
