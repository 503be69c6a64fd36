package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Math.LineFit;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/***
 * Import a list of SEG-Y files into a trace table and a database
 * 
 */
public class SegyImporter2 extends ProcessAction 
{
	// Directory settings
	protected String inputDirectory = "";
	protected String outputSubdirName = "";
	protected String outputDirectory = "";
	protected String traceTablePath = "";
	// Input files
	protected ArrayList<String> segyFileNames = null;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	// Bin size settings
	protected String binSizeSetting = "";
	// Misc info
	protected String extraInfo = "";
	protected long totalTraceCount = 0l;
	protected long tracesImported = 0;
	// Dictionary object
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary(); // The dictionary object for the SEGY files
	public Segy_Dictionary presetSegyDictionary = null; // predefined dictionary
	// Layout conversion object
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	// Trace header table
	protected Table_Abstract traceHeaderTable = new Table_Memory();
	protected TableParser traceHeaderParser; // Parser to find duplicates
	// Ensemble header table
	protected Table_Abstract ensembleTable = new Table_Memory();
	protected TableParser ensembleParser; // Parser to find duplicates
	// Table of all imported files
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int fileDirColumn;
	// Trace table huge object
	protected TraceTable_Huge traceTableHuge;
	protected long appendedTraceCount = 0; // how many traces were appended to huge table object
	protected int minInline = Integer.MAX_VALUE;
	protected int maxInline = Integer.MIN_VALUE;
	protected int fileCounter = 999; // incremented for each imported file
	protected long maxCount = 999;
	// Project
	double cellSize = 20; // spacing used to snap coordinates along the fitted line
	protected ProjectCreator projectCreator = null;
	protected LineFit coordinateTransform = new LineFit();
	private static final String[] STRINGS;

	// Decodes the encoded string table
	static
	{
		String[] decoded = new String[100]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 57;
		boolean lastBlob = false;
		while (blob.length() > 0)
		{
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0:
						mask = 97;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 37;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 42;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < blobLength)
			{
				chunkLength = blob.charAt(position);
				continue;
			}
			if (lastBlob)
			{
				break;
			}
			// Switch to the second encoded block
			blob = "";
			blobLength = blob.length();
			chunkLength = '\u0015';
			position = -1;
			key = 58;
			lastBlob = true;
		}
		STRINGS = decoded;
	}
	
	/***
	 * Constructor
	 */
	public SegyImporter2()
	{
		this.title = STRINGS[20];
		this.bufferSize = 1024;
	}
	/*
	 * Get ready to run
	 * 
	 * @see com.BrasaLin.Action.ProcessAction#reset()
	 */
	@Override
	protected void reset()
	{
	}
	/****
	 * Setup tables
	 * @return bool - success
	 */
	protected boolean setupTables()
	{
		try
        {
        
	        // Initialize File Table
			fileTable.setName(STRINGS[15]);
	        fileIdColumn = fileTable.column_append(STRINGS[83], DataType.Int);
	        fileNameColumn = fileTable.column_append(STRINGS[71], DataType.Text);
	        fileDirColumn = fileTable.column_append(STRINGS[13], DataType.Text);
			// Trace table location inside the output directory
	        traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[66]);
	        // Initialize Ensemble Table
	        ensembleTable.setName(STRINGS[97]);
	        ensembleParser = new TableParser(ensembleTable);
	        // Trace Header Table
	        traceHeaderTable.setName(STRINGS[3]);
	        // Parser
	        traceHeaderParser = new TableParser(traceHeaderTable);
	        
	        return true;
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
	        this.errorMessage = e.getMessage();
	        this.failed = true;
	        return false;
        }
	}
	/***
	 * Override this to check readiness
	 * @return true
	 */
	protected boolean checkReady()
	{
		return true;
	}
	/***
	 * Read and process bin size.
	 * @return whether setup is successful.
	 */
	protected boolean readBinSize()
	{
		try
        {
			// Bin size
			if (!parameters.string_exists(STRINGS[31]))
			{
				this.errorMessage = STRINGS[60];
				this.failed = true;
				return false;
			}
			//
			try
			{
				binSizeSetting = parameters.string_get(STRINGS[65]);
				if (!binSizeSetting.equalsIgnoreCase(STRINGS[76]))
				{
					binSizeSetting = STRINGS[34];
				}
			}
			catch (Exception e)
			{
	            throw e;
			}
	        double size = Pecos.gridSize(binSizeSetting);
			// Set the grid size
			gridConversion.setBinSize(size, size);
			// Return success
			return true;
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        failed = true;
	        return false;
        }
	}
	/***
	 * Load SEGY files.
	 * @return whether setup is successful.
	 */
	protected boolean loadSegyFiles()
	{
        try
        {
	        if (!parameters.stringList_exists(STRINGS[12]))
			{
				this.errorMessage = STRINGS[23];
				this.failed = true;
				return false;
			}
			// Get segy file names
			segyFileNames = parameters.stringList_get(STRINGS[12]);
	        for (String fileName : segyFileNames)
	        {
		        Segy segy = new Segy(); // Create new segy
		        segy.setFileName(fileName);
		        if (segy.isFileOK())
		        {
		        	// Give the dictionary
		        	segy.setSegyDictionary(segyDictionary);
		        	// Add
		        	segyFiles.add(segy);
		    		// Compute true length
		    		totalTraceCount += segy.traceCount();
		        }
	        }
	        // Check something found
			if (totalTraceCount < 1)
			{
				this.errorMessage = STRINGS[29];
				this.failed = true;
				return false;
			}
			// Return success
			return true;
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        failed = true;
	        return false;
        }
	}
	/***
	 * Resolve actual path for output files.
	 * @return whether setup is successful.
	 */
	protected boolean resolveOutputPath()
	{
        try
        {
			if (!parameters.string_exists(STRINGS[82]))
			{
				this.errorMessage = STRINGS[16];
				this.failed = true;
				return false;
			}
			inputDirectory = parameters.string_get(STRINGS[51]);
			if (!Tools_FileSystem.exists_path(inputDirectory))
			{
				this.errorMessage = STRINGS[18];
				this.failed = true;
				return false;
			}
			outputDirectory = inputDirectory +""+ outputSubdirName;
			if (Tools_FileSystem.exists_path(outputDirectory))
			{
				this.errorMessage = STRINGS[2];
				this.failed = true;
				return false;
			}
			// Return success
			return true;
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        failed = true;
	        return false;
        }		
	}
	/***
	 * Prepare SEG-Y dictionary
	 * @return whether setup is successful.
	 */
	protected boolean prepareDictionary()
	{
	    try
        {
	        // Dictionary
	        if (presetSegyDictionary != null)
	        {
	        	segyDictionary = presetSegyDictionary;
				return true;
	        }
	        //
			if (!parameters.string_exists(STRINGS[36]))
			{
				this.errorMessage = STRINGS[59];
				this.failed = true;
				return false;
			}
			String fileName = parameters.string_get(STRINGS[79]);
			segyDictionary.setOpenFileName(fileName);
			if (!segyDictionary.isFileNameValid())
			{
				this.errorMessage = STRINGS[33];
				this.failed = true;
				return false;
			}
			// Return success
			return true;
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        failed = true;
	        return false;
        }
	}	
	/***
	 * Read output name.
	 * @return whether setup is successful.
	 */
	protected boolean readOutputName()
	{
	    try
        {
	        if (!parameters.string_exists(STRINGS[30]))
			{
				this.errorMessage = STRINGS[49];
				this.failed = true;
				return false;
			}
			// Extract name
			outputSubdirName = parameters.string_get(STRINGS[72]);
			if (outputSubdirName.length() <= 1)
			{
				this.errorMessage = STRINGS[53];
				this.failed = true;
				return false;
			}
			// Return success
			return true;
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        failed = true;
	        return false;
        }		
	}
	/***
	 * Run the step
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			//
			String dbType = STRINGS[70];
			//
			if (!readBinSize())
			{
				return false;
			}
			//
			if (!checkReady())
			{
				return false;
			}
			//
			if (!prepareDictionary())
			{
				return false;
			}
			//
			if (!loadSegyFiles())
			{
				return false;
			}
			//
			if (!readOutputName())
			{
				return false;
			}
			//
			if (!resolveOutputPath())
			{
				return false;
			}
			// Confirm that the output directory exists
			this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory, outputSubdirName);
			// Setup additional tables
			if (!setupTables())
			{
				return false;
			}
	    	// Scan by going through segy files
	    	for (Segy segy : segyFiles)
	    	{
	    		if (cancelled) break;
	    		scanSegyFile(segy, monitor);
	    	}
	    	coordinateTransform.fit();
	    	
			// Go through the segy files
	    	for (Segy segy : segyFiles)
	    	{
	    		if (cancelled) break;
	    		importSegyFile(segy, monitor);
	    	}
	    	if (traceTableHuge != null) traceTableHuge.finishedAppending(null);
			// Cancel?
			if (cancelled)
			{
				// Delete target directory
				Tools_FileSystem.deletePathIfExists(this.outputDirectory);
				// Return
				this.errorMessage = STRINGS[39];
				this.failed = true;
				// Return
				return false;
			}
			// Release the huge object
	    	traceTableHuge = null;
			// Open database
			monitor.setMessage_Level1(STRINGS[41]);
			new TraceTable_Huge_Wrapper(traceTablePath);
			monitor.setMessage_Level1(STRINGS[47]);
			//
			String temp1 = Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory, STRINGS[7]);
			String temp2 = Tools_FileSystem.confirmSubDirectoryExists(temp1, STRINGS[73]);
			// Save temp tables
			this.fileTable.saveToPath(this.outputDirectory);
			//
			String sqlDbName = temp2 + STRINGS[50];
			DatabaseConnection sqldb = JdbcUtil.createSource(dbType, false, sqlDbName);
	        long t1 = System.currentTimeMillis();
	        sqldb.insertTable(traceHeaderTable);
	        sqldb.exportRows(traceHeaderTable, 0);
	        sqldb.insertTable(ensembleTable);
	        sqldb.exportRows(ensembleTable, 0);
	        sqldb.insertTable(fileTable);
	        sqldb.exportRows(fileTable, 0);
	        long t2 = System.currentTimeMillis();
	        System.out.println(STRINGS[17] + Long.toString(t2-t1));

			sqldb.ensureColumn(STRINGS[35], STRINGS[48], DataType.Bool);
			sqldb.execute(String.format(STRINGS[90], STRINGS[99]));
			sqldb.ensureColumn(STRINGS[74], STRINGS[99], DataType.Bool);
			sqldb.execute(String.format(STRINGS[93], STRINGS[99]));
			sqldb.ensureColumn(STRINGS[35], STRINGS[22], DataType.Double);
			sqldb.execute(String.format(STRINGS[28], STRINGS[43], STRINGS[10]));
			sqldb.ensureColumn(STRINGS[35], STRINGS[64], DataType.Double);
			sqldb.execute(String.format(STRINGS[32], STRINGS[37], STRINGS[21]));
			sqldb.ensureColumn(STRINGS[35], STRINGS[46], DataType.Double);
			sqldb.execute(String.format(STRINGS[32], STRINGS[0], STRINGS[19]));
			sqldb.ensureColumn(STRINGS[74], STRINGS[43], DataType.Double);
			sqldb.execute(String.format(STRINGS[27], STRINGS[43], STRINGS[26]));
			sqldb.ensureColumn(STRINGS[74], STRINGS[37], DataType.Double);
			sqldb.execute(String.format(STRINGS[1], STRINGS[37], STRINGS[84]));
			sqldb.ensureColumn(STRINGS[74], STRINGS[0], DataType.Double);
			sqldb.execute(String.format(STRINGS[1], STRINGS[0], STRINGS[91]));
			//
			String dictionaryName = outputDirectory +STRINGS[67]+ Segy_Dictionary.FILE_EXTENSIONS;
			segyDictionary.setFileName(dictionaryName);
			//
			String gridConversionName = outputDirectory + STRINGS[98];
			gridConversion.save(gridConversionName);
			// Create master parameter file
			ParameterTree parMaster = new ParameterTree();
			java.util.Date currentTime_1 = new java.util.Date();
			String name_datecreated = currentTime_1.toString();
			//
			parMaster.string_put(STRINGS[86], dbType);
			parMaster.string_put(STRINGS[65], binSizeSetting);
			parMaster.string_put(STRINGS[63], extraInfo);
			parMaster.bool_put(STRINGS[57], true);
			parMaster.bool_put(STRINGS[78], true);
			parMaster.bool_put(STRINGS[54], true);
			parMaster.int_put(STRINGS[92], traceHeaderTable.row_count());
			parMaster.int_put(STRINGS[11], ensembleTable.row_count());
			parMaster.long_put(STRINGS[25], appendedTraceCount);
			parMaster.string_put(STRINGS[38], STRINGS[94]);
			parMaster.string_put(STRINGS[79], dictionaryName);
			parMaster.string_put(STRINGS[52], name_datecreated);
			parMaster.string_put(STRINGS[5], name_datecreated);
			parMaster.string_put(STRINGS[61], name_datecreated);
			parMaster.int_put(STRINGS[69], minInline);
			parMaster.int_put(STRINGS[68], maxInline);
			//
			String masterParName = outputDirectory + STRINGS[4];
			parMaster.save(masterParName);	
			//
			String tracePars = outputDirectory + STRINGS[14];
			traceHeaderParser.saveConflicts(tracePars);
			//
			String tracePars2 = outputDirectory + STRINGS[8];
			ensembleParser.saveConflicts(tracePars2);
			// Done
			return true;
		}
		catch (Exception e)
		{
	        ExceptionMonitor.add(e);
	        this.errorMessage = e.getMessage();
	        this.failed = true;
	        return false;			
		}
	}
	/***
	 * Update min and max inline settings
	 */
	protected void updateInlineRange(Ensemble ensemble)
	{
		try
		{
			// Update min and max inline
			EnsembleHeaderDictionary headerDic = ensemble.dictionary();
			if (!headerDic.containsEntry(STRINGS[24], STRINGS[81]))
			{
				return;
			}
	        int inlineColumn = headerDic.getEntryIndex(STRINGS[24], STRINGS[6]);
	        // Go through traces
	        for (int i=0; i<ensemble.traceCount(); i++)
	        {
	        	EnsembleTrace trace = ensemble.trace(i);
	        	int inline = trace.header().getInt(inlineColumn);
	        	minInline = Math.min(minInline, inline);
	        	maxInline = Math.max(maxInline, inline);
	        }
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/***
	 * Append one ensemble to target table
	 */
	protected void appendEnsemble(long fileId, Ensemble ensemble)
	{
		try
        {
	        // Update min inline and max inline
	        updateInlineRange(ensemble);
	        //
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[40], 0, 0, 0);
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[95], 0, fileCounter, 0);
	        Tools_Ensemble.setHeaderLong(ensemble, STRINGS[24], STRINGS[96], 0, fileId, 1);
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[99], 0, 0, 0);
	        // Fix all of the ensemble conflicts
	        traceHeaderParser.handleEnsemble(ensemble);
	        ensembleParser.handleEnsemble(ensemble);
	        // 
	        if (!segyDictionary.hasEntry(STRINGS[24], STRINGS[85]))
	        {
	        	Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[58], 0, -9999, 0);
	        }
	        if (!ensemble.dictionary().containsEntry(STRINGS[24], STRINGS[58]))
	        {
	        	Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[58], 0, -9999, 0);
	        }
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[42], 0, -9999, 0);
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[56], 0, -9999, 0);
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[62], 0, -9999, 0);
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[9], 0, -9999, 0);
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[80], 0, -9999, 0);
	        Tools_Ensemble.setHeaderValue(ensemble, STRINGS[24], STRINGS[89], 0, -9999, 0);
	        // Compute inline and crossline
	        Tools_Ensemble.computeInlineCrossline(ensemble, this.gridConversion);
	        // Create the huge table on first use
	        if (traceTableHuge == null)
	        {
	        	traceTableHuge = new TraceTable_Huge(traceTablePath, STRINGS[24], ensemble, 6); 
	        }
	        // Append to huge object
	        long count = traceTableHuge.appendEnsemble(ensemble);
	        appendedTraceCount += count;
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
        }
		
	}
	/****
	 * Run through all traces in given segy file and import to target table
	 */
	protected void importSegyFile(Segy segy, IProgressMonitor progress)
	{
		try
        {
			if (cancelled) return;
	        String fileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
        	File selectedFile = new File(fileName);
        	// Increment the ID
        	fileCounter++;
        	// Update File Table
        	int fileRow = fileTable.row_increment();
        	fileTable.putInt(fileRow, fileIdColumn, fileCounter);
        	fileTable.putString(fileRow, fileNameColumn, selectedFile.getName());
        	fileTable.putString(fileRow, fileDirColumn, selectedFile.getParent());
	        // Create the ensemble object
			Ensemble ensemble = new Ensemble();
	        // Prepare header
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
	        // Add the custom file definitions
			ensemble.dictionary().addEntry(STRINGS[55], STRINGS[95], DataType.Int);
	        // Create a byte buffer to hold the contents of one block of traces
			long fileTrace = 0; // go through all traces of the file
			int batchSize = 2000;
			// Create a byte buffer
			int bufferSize = segy.bytesPerTrace() * batchSize; // size in bytes
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
			buffer.order(segy.binaryHeader().byteOrder);
			// Create a random access file
			RandomAccessFile fileBytes = new RandomAccessFile(segy.fileName(), "");
			while ((fileTrace < segy.traceCount()) && !cancelled)
			{
				// Calculate how many traces to read
				long traceToProcess_1 = fileTrace + batchSize - 1;
				traceToProcess_1 = Math.min(traceToProcess_1, segy.traceCount() - 1); // total minus one
				long traceBlockSize = traceToProcess_1 - fileTrace + 1;
				if (traceBlockSize > Integer.MAX_VALUE)
				{
					throw new Exception(STRINGS[45]);
				}
				int intTraceBlockSize = (int) traceBlockSize;
				// Clear off previous ensemble
				ensemble.clearTraces(false);
				// Process trace headers in bulk
				if (intTraceBlockSize >= 1)
				{
					// Retrieve from file into the buffer
					long readStartPoint = 3600 + fileTrace * segy.bytesPerTrace();
					fileBytes.seek(readStartPoint);
					int blockLen2 = intTraceBlockSize * segy.bytesPerTrace();
					// Get the raw bytes
					fileBytes.read(buffer.array(), 0, blockLen2);
					// Process headers
					for (int i=0; i<intTraceBlockSize; i++)
					{
						EnsembleTrace trace = ensemble.addTrace();
						int startPosition = i * segy.bytesPerTrace();
						// Extract the headers
						segyDictionary.fillTraceHeader(buffer, startPosition, trace.header());
					}
					// Snap the ensemble coordinates onto the fitted line
					int ensembleXColumn = ensemble.dictionary().getEntryIndex(STRINGS[74], STRINGS[84]);
					int ensembleYColumn = ensemble.dictionary().getEntryIndex(STRINGS[74], STRINGS[91]);
					int inlineColumn = ensemble.dictionary().addEntry(STRINGS[74], STRINGS[77], DataType.Int);
					// Correct the coordinates
					for (int j=0; j<ensemble.traceCount(); j++)
					{
						EnsembleTrace trace = ensemble.trace(j);
		        		double xCoord = trace.header().getDouble(ensembleXColumn);
		        		double yCoord = trace.header().getDouble(ensembleYColumn);
		        		coordinateTransform.project(xCoord, yCoord);
		        		// Compute the inline
		        		int inline = (int) (0.5 + coordinateTransform.distanceAlongLine / cellSize); // Integer
		        		double snapXCoord = inline * cellSize;
		        		double newXCoord = snapXCoord / Math.sqrt(1 + coordinateTransform.slope * coordinateTransform.slope);
		        		double newYCoord = newXCoord * coordinateTransform.slope + coordinateTransform.intercept;
		        		// Update
		        		trace.header().putInt(inlineColumn, inline);
		        		trace.header().putDouble(ensembleXColumn, newXCoord);
		        		trace.header().putDouble(ensembleYColumn, newYCoord);
					}
					// Update trace coordinates to local
					int traceXColumn = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[84]);
					int traceYColumn = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[91]);
					for (int j=0; j<ensemble.traceCount(); j++)
					{
						EnsembleTrace trace = ensemble.trace(j);
		        		double xCoord = trace.header().getDouble(traceXColumn);
		        		double yCoord = trace.header().getDouble(traceYColumn);
		        		coordinateTransform.project(xCoord, yCoord);
		        		// Set coordinates by the layout
		        		double newXCoord = coordinateTransform.localX;
		        		double newYCoord = coordinateTransform.localY;
		        		// Update
		        		trace.header().putDouble(traceXColumn, newXCoord);
		        		trace.header().putDouble(traceYColumn, newYCoord);
					}
					// Append trace header to master table
					this.appendEnsemble(fileTrace, ensemble);
				}
				// Update count
				tracesImported += ensemble.traceCount();
				// Update progress bar
				String msg = String.format(STRINGS[75], tracesImported, traceHeaderTable.row_count(), ensembleTable.row_count());
				progress.setMessage_Level1(msg);
		        String msg2 = String.format(STRINGS[88], this.traceHeaderParser.totalConflicts(), ensembleParser.totalConflicts());
				progress.setMessage_Level2(msg2);
				//
				progress.setPercentDone( 100.0 * tracesImported / totalTraceCount);
				// Jump to next section
				fileTrace += batchSize;
			}
			// Done
			fileBytes.close();
			//
			System.out.println(String.format(STRINGS[44], tracesImported, traceHeaderTable.row_count(), ensembleTable.row_count()));
			// Garbage collection
			System.gc();
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
        }
	}	
	
	/****
	 * Scan this file
	 * @param segy
	 * @param progress
	 */
	protected void scanSegyFile(Segy segy, IProgressMonitor progress)
	{
		try
        {
			if (cancelled) return;
	        String fileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
        	File selectedFile = new File(fileName);
	        // Create the ensemble object
			Ensemble ensemble = new Ensemble();
	        // Prepare header
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
	        // Create a byte buffer to hold the contents of one block of traces
			long fileTrace = 0; // go through all traces of the file
			int batchSize = 2000;
			// Create a byte buffer
			int bufferSize = segy.bytesPerTrace() * batchSize; // size in bytes
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
			buffer.order(segy.binaryHeader().byteOrder);
			// Create a random access file
			RandomAccessFile fileBytes = new RandomAccessFile(segy.fileName(), "");
			while ((fileTrace < segy.traceCount()) && !cancelled)
			{
				// Calculate how many traces to read
				long traceToProcess_1 = fileTrace + batchSize - 1;
				traceToProcess_1 = Math.min(traceToProcess_1, segy.traceCount() - 1); // total minus one
				long traceBlockSize = traceToProcess_1 - fileTrace + 1;
				if (traceBlockSize > Integer.MAX_VALUE)
				{
					throw new Exception(STRINGS[87]);
				}
				int intTraceBlockSize = (int) traceBlockSize;
				// Clear off previous ensemble
				ensemble.clearTraces(false);
				// Process trace headers in bulk
				if (intTraceBlockSize >= 1)
				{
					// Retrieve from file into the buffer
					long readStartPoint = 3600 + fileTrace * segy.bytesPerTrace();
					fileBytes.seek(readStartPoint);
					int blockLen2 = intTraceBlockSize * segy.bytesPerTrace();
					// Get the raw bytes
					fileBytes.read(buffer.array(), 0, blockLen2);
					// Process headers
					for (int i=0; i<intTraceBlockSize; i++)
					{
						EnsembleTrace trace = ensemble.addTrace();
						int startPosition = i * segy.bytesPerTrace();
						// Extract the headers
						segyDictionary.fillTraceHeader(buffer, startPosition, trace.header());
					}
				}
				// Collect the trace coordinates for the line fit
				if (ensemble.traceCount() >= 1)
				{
					int traceXColumn = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[84]);
					int traceYColumn = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[91]);
					// Go through all traces
					for (int j=0; j<ensemble.traceCount(); j++)
					{
						EnsembleTrace trace = ensemble.trace(j);
		        		double xCoord = trace.header().getDouble(traceXColumn);
		        		double yCoord = trace.header().getDouble(traceYColumn);
		        		coordinateTransform.addPoint(xCoord, yCoord);
					}
				}
				// Go to the next section
				fileTrace += batchSize;
			}
			// Done
			fileBytes.close();
        }
        catch (Exception e)
        {
	        ExceptionMonitor.add(e);
        }
	}
	
	
	
}
