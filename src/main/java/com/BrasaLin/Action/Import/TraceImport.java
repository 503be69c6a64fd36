/*
 * Imports a text file of node, link, group, segment, cell-set and vertex-set records into
 * in-memory tables, saves those tables as files and into two databases, and builds a trace table
 * that pairs vertices with cells. execute drives the run in a fixed order: it reads and checks the
 * grid-size, result-mode, input-file and sub-folder parameters, confirms the output folder is new,
 * and defines the table columns before loading the file, because later steps use the column
 * indices and paths that earlier steps fill in. buildTraces turns each group's column range and
 * each matching segment's row range into vertex/cell pairs. It places each trace on the grid at
 * the pair's midpoint and passes rows in batches to a trace writer rooted in the work folder. A
 * property file with the settings and counts is written last, and column names, parameter keys and
 * messages come from a string table unpacked once in a static initializer.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * A process action whose state lives in instance fields shared by all its methods, so one instance
 * is meant to carry out one import from parameter checks to property file.
 */
public class TraceImport extends ProcessAction
{
	//====================================================================================================================================================
	//%%%%% INSTANCE --- INFORMATION
	//====================================================================================================================================================
			
		//----------------------------------------------------------------------
		//----- references
		//----------------------------------------------------------------------
	
	
		//----------------------------------------------------------------------
		//----- internal data
		//----------------------------------------------------------------------
			protected String sourcePath = "";
			/**
			 * Appended directly to sourcePath to form outputPath, so it must be read before
			 * checkOutputPath runs.
			 */
			protected String subFolderName = "";
			
			/**
			 * The folder that receives the main tables, the database, the grid file and the
			 * property file; it is empty until checkOutputPath succeeds.
			 */
			protected String outputPath = "";
			/**
			 * A subdirectory of outputPath created in setupTables, where the trace writer keeps
			 * its data.
			 */
			protected String workPath = "";
			
			/**
			 * Stays null until readInputFile finds an existing file; loadInputData opens whatever
			 * path is stored here.
			 */
			protected String inputFile = null; 
			
			/**
			 * After the read methods succeed, each holds either the accepted parameter value or a
			 * fallback entry, and both are copied into the property file.
			 */
			protected String gridSize = "", resultMode = "";
			/**
			 * Gets its bin size in readGridSize, is moved to each trace midpoint in
			 * addTraceRecord, and is saved to disk after the traces are built.
			 */
			protected Grid3D_Conversion grid = new Grid3D_Conversion();
			
			protected Table_Abstract nodeTable = new Table_Memory();
			/**
			 * Column indices returned by column_append in setupTables; the same pattern holds for
			 * every int group below, and they are meaningless until setupTables has run.
			 */
			protected int nodeX, nodeY, nodeZ, nodeWeight, nodeType;
			
			protected Table_Abstract linkTable = new Table_Memory();
			protected int linkFrom, linkTo, linkLayer, linkLength, linkClass, linkLabel;
			
			protected Table_Abstract segmentTable = new Table_Memory();
			/**
			 * segmentKey holds the group id from the most recent segment header, and segmentFrom
			 * is the cell index used as the first key of the cell lookup.
			 */
			protected int segmentKey, segmentFrom, segmentRowStart, segmentRowEnd, segmentStep;
			
			protected Table_Abstract groupTable = new Table_Memory();
			/**
			 * groupStart is the vertex index used as the first key of the vertex lookup, while
			 * groupFirst, groupLast and groupStep give the column range walked for that vertex
			 * index.
			 */
			protected int groupId, groupStart, groupFirst, groupLast, groupStep;
			
			protected Table_Abstract vertexTable = new Table_Memory();
			protected HashMap_Integer vertexLookup = new HashMap_Integer();
			/**
			 * Filled in buildTraces so that the two-key get in addTraceRecord returns a row of
			 * vertexTable for an (index, row) pair; it is empty before buildTraces runs.
			 */
			protected HashMap_Integers<Integer> vertexIndexMap = new HashMap_Integers();
			protected int vertexSeq, vertexRow, vertexIndex, vertexFlag, vertexLat, vertexLon, vertexElevation;
			
			protected Table_Abstract cellTable = new Table_Memory();
			protected HashMap_Integer cellLookup = new HashMap_Integer();
			/**
			 * Counterpart of vertexIndexMap for cellTable; a pair that is absent here makes
			 * addTraceRecord skip the trace.
			 */
			protected HashMap_Integers<Integer> cellIndexMap = new HashMap_Integers();
			protected int cellSeq, cellRow, cellIndex, cellFlag, cellLat, cellLon, cellElevation;
			
			/**
			 * Acts only as a buffer: it holds at most a little over 5000 rows before
			 * addTraceRecord hands them to traceWriter and clears it.
			 */
			protected Table_Abstract traceTable = new Table_Memory();
			protected int traceSeq, traceSource, traceTarget, traceRow, traceCol, traceValue;
			/**
			 * traceSeqCounter is incremented before each use, so the first trace gets 1000;
			 * traceCount counts the traces written and ends up in the property file.
			 */
			protected int traceCount = 0, traceSeqCounter = 999;
			/**
			 * Created in setupTables and set to null at the end of buildTraces, so addTraceRecord
			 * works only between those two points.
			 */
			protected TraceTable_Huge traceWriter;
			
			/**
			 * Filled once by the static initializer; every name, key and message in the class is
			 * read from it by index.
			 */
			private static final String[] STRINGS;
			
		//----------------------------------------------------------------------
		//----- decode the packed string table
		//----------------------------------------------------------------------
			static
				{
					// The array is sized to the highest index used and pre-filled, so any slot
					// that the decode calls do not reach still holds a non-null value.
					String[] decoded = new String[93]; java.util.Arrays.fill(decoded, "");
					// The first call returns the next free index, and the second call starts
					// writing there, so the two packed sources end up in one contiguous array.
					int count = decodeStrings(decoded, 0, "", '\t', 61);
					decodeStrings(decoded, count, "", '\n', 91);
					STRINGS = decoded;
				}
		
	
	//====================================================================================================================================================
	//%%%%% INSTANCE --- CREATION
	//====================================================================================================================================================
		
		//----------------------------------------------------------------------
		//----- constructor
		//----------------------------------------------------------------------
			public TraceImport()
				{
					// Both fields belong to ProcessAction and are set here, before any parameter
					// is read.
					title = STRINGS[2];
					bufferSize = 1024;
				}
		
			
		//----------------------------------------------------------------------
		//----- initialize
		//----------------------------------------------------------------------
			@Override
			protected void reset()
				{
				}
	
	
			/**
			 * Defines the column layout of every table; a column's index is its append order, so
			 * reordering these calls changes the stored layout. It must run after checkOutputPath
			 * because workPath is derived from outputPath, and any exception marks the action as
			 * failed and returns false.
			 */
			protected boolean setupTables()
				{
				try
					{
					//----- setup the link table
					//===============================================
						linkTable.setName(STRINGS[79]);
						linkFrom = linkTable.column_append(STRINGS[23], DataType.Int);
						linkTo = linkTable.column_append(STRINGS[26], DataType.Int);
						linkLayer = linkTable.column_append(STRINGS[90], DataType.Int);
						linkLength = linkTable.column_append(STRINGS[68], DataType.Float);
						linkClass = linkTable.column_append(STRINGS[19], DataType.Int);
						linkLabel = linkTable.column_append(STRINGS[74], DataType.Text);
						
					//----- setup node table
					//===============================================
						nodeTable.setName(STRINGS[6]);
						nodeX = nodeTable.column_append(STRINGS[58], DataType.Int);
						nodeY = nodeTable.column_append(STRINGS[27], DataType.Int);
						nodeZ = nodeTable.column_append(STRINGS[14], DataType.Int);
						nodeWeight = nodeTable.column_append(STRINGS[59], DataType.Float);
						nodeType = nodeTable.column_append(STRINGS[20], DataType.Int);
											
					//----- setup the segment table
					//===============================================
						segmentTable.setName(STRINGS[80]);
						segmentKey = segmentTable.column_append(STRINGS[15], DataType.Int);
						segmentFrom = segmentTable.column_append(STRINGS[58], DataType.Int);
						segmentRowStart = segmentTable.column_append(STRINGS[27], DataType.Int);
						segmentRowEnd = segmentTable.column_append(STRINGS[14], DataType.Int);
						segmentStep = segmentTable.column_append(STRINGS[59], DataType.Float);
	                
					//----- setup the group table
					//===============================================
						groupTable.setName(STRINGS[60]);
						groupId = groupTable.column_append(STRINGS[15], DataType.Int);
						groupStart = groupTable.column_append(STRINGS[58], DataType.Int);
						groupFirst = groupTable.column_append(STRINGS[27], DataType.Int);
						groupLast = groupTable.column_append(STRINGS[14], DataType.Int);
						groupStep = groupTable.column_append(STRINGS[59], DataType.Float);
	
					//----- setup the trace table
					//===============================================
						traceTable.setName(STRINGS[47]);
						traceSeq = traceTable.column_append(STRINGS[13], DataType.Int);
						traceSource = traceTable.column_append(STRINGS[32], DataType.Int);
						traceTarget = traceTable.column_append(STRINGS[56], DataType.Int);
						traceRow = traceTable.column_append(STRINGS[1], DataType.Int);
						traceCol = traceTable.column_append(STRINGS[3], DataType.Int);
						traceValue = traceTable.column_append(STRINGS[5], DataType.Float);
									
						// Creates or confirms the work subdirectory and returns its path; the
						// trace writer is built here so that addTraceRecord has somewhere to flush
						// during buildTraces.
						workPath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[33]);
						int columnBlockWidth = 8;

						traceWriter = new TraceTable_Huge(workPath, STRINGS[9], traceTable, columnBlockWidth);

					//----- setup the cell table
					//===============================================
						cellTable.setName(STRINGS[12]);
						cellSeq = cellTable.column_append(STRINGS[77], DataType.Int);
						cellRow = cellTable.column_append(STRINGS[36], DataType.Int);
						cellIndex = cellTable.column_append(STRINGS[4], DataType.Int);
						cellFlag = cellTable.column_append(STRINGS[29], DataType.Int);
						cellLat = cellTable.column_append(STRINGS[11], DataType.Double);
						cellLon = cellTable.column_append(STRINGS[45], DataType.Double);
						cellElevation = cellTable.column_append(STRINGS[88], DataType.Double);

					//----- setup the vertex table
					//===============================================
						vertexTable.setName(STRINGS[48]);
						vertexSeq = vertexTable.column_append(STRINGS[73], DataType.Int);
						vertexRow = vertexTable.column_append(STRINGS[30], DataType.Int);
						vertexIndex = vertexTable.column_append(STRINGS[84], DataType.Int);
						vertexFlag = vertexTable.column_append(STRINGS[75], DataType.Int);
						vertexLat = vertexTable.column_append(STRINGS[82], DataType.Double);
						vertexLon = vertexTable.column_append(STRINGS[57], DataType.Double);
						vertexElevation = vertexTable.column_append(STRINGS[0], DataType.Double);
												
					//----- return output
					//===============================================						
						return true;		
					}
					
				catch (Exception e)
					{
						// Each exception is recorded for the monitor and its message becomes the
						// action's error, so execute can stop at the first failed step.
						ExceptionMonitor.add(e);
						failed = true;
						errorMessage = e.getMessage();
					}
				
				return false;
				}
			
			
			/**
			 * Requires a source-path parameter that names an existing folder, then succeeds only
			 * if the output folder under it does not exist yet, so a run never writes into a
			 * folder that is already there.
			 */
			protected boolean checkOutputPath()
				{
				try
					{
					//----- check for the source path parameter
					//===============================================
						if (!parameters.string_exists(STRINGS[76]))
							{
								errorMessage = STRINGS[63];
								failed = true;
								return false;
							}
						
					//----- check for the path itself
					//===============================================
						sourcePath = parameters.string_get(STRINGS[91]);
						// The source path has to exist before outputPath is built from it; on
						// failure outputPath keeps its previous value.
						if (!Tools_FileSystem.exists_path(sourcePath))
							{
								errorMessage = STRINGS[86];
								failed = true;
								return false;
							}
						
					//----- check to see if the output folder already exists
					//===============================================
						outputPath = sourcePath + "" + subFolderName;
						
						// Returning true only for a missing folder is what guarantees that every
						// file written later starts fresh.
						if (!Tools_FileSystem.exists_path(outputPath))
							return true;
						
				//----- error:  the output folder already exists
				//===============================================
					errorMessage = STRINGS[70];
					failed = true;
					return false;
					}
				
				catch (Exception e)
					{
						ExceptionMonitor.add(e);
						failed = true;
						errorMessage = e.getMessage();
					}
				
				return false;
				}
			
			
			//----------------------------------------------------------------------
			//----- readResultMode
			//----------------------------------------------------------------------
				protected boolean readResultMode()
					{
					// Fails when the parameter is missing; otherwise any value that does not match
					// the accepted entry, ignoring case, is replaced by the fallback entry, so
					// resultMode matches one of two entries.
					try
						{
							 //----- check for the result mode parameter
									//==================================================================
										if (!parameters.string_exists(STRINGS[53]))
											{
												errorMessage = STRINGS[39];
												failed = true;
												return false;
											}
											
										try
											{
												resultMode = parameters.string_get(STRINGS[65]);
												if (!resultMode.equalsIgnoreCase(STRINGS[25]))
													resultMode = STRINGS[69];
												
												return true;
											}
					
										catch (Exception e)
											{
												// The inner handler rethrows unchanged, so the outer
												// handler below logs the exception and sets the
												// error.
												throw e;
											}
					
								}
												
							catch (Exception e)
								{
									ExceptionMonitor.add(e);
									errorMessage = e.getMessage();
									failed = true;
								}
		
						return false;
						}
					
				
			//----------------------------------------------------------------------
			//----- readGridSize
			//----------------------------------------------------------------------
				protected boolean readGridSize()
					{
					// Works like readResultMode, but also converts the chosen value into a numeric
					// bin size for the grid; it must run before buildTraces, which places traces
					// on that grid.
					try
						{
							 //----- check for the grid size parameter
									//==================================================================
										if (!parameters.string_exists(STRINGS[92]))
											{
												errorMessage = STRINGS[10];
												failed = true;
												return false;
											}
											
										try
											{
												gridSize = parameters.string_get(STRINGS[71]);
												// Any value other than the accepted entry, compared
												// case-insensitively, is replaced by the fallback
												// entry, so Pecos.gridSize sees only these two
												// forms.
												if (!gridSize.equalsIgnoreCase(STRINGS[31]))
													gridSize = STRINGS[67];
											}
					
										catch (Exception e)
											{
												throw e;
											}
					
							//----- setup the grid
									//==================================================================
										double size = Pecos.gridSize(gridSize);
										// The same size is used for both axes, so every grid bin
										// is square.
										grid.setBinSize(size, size);
										
									//return output
									//==================================================================
										return true;
								}
												
							catch (Exception e)
								{
									ExceptionMonitor.add(e);
									errorMessage = e.getMessage();
									failed = true;
								}
		
						return false;
						}
					
				
	
		//----------------------------------------------------------------------
		//----- readInputFile
		//----------------------------------------------------------------------
			protected boolean readInputFile()
				{
				// Succeeds only when the parameter exists and names an existing file; a folder
				// path or a missing file both lead to the error message.
				try
					{
					//----- check for the input file parameter
					//===============================================
						if (!parameters.string_exists(STRINGS[55]))
							{
								errorMessage = STRINGS[87];
								failed = true;
								return false;
							}
						
					//----- check for the file itself
					//===============================================
						inputFile = parameters.string_get(STRINGS[17]);
						if (Tools_FileSystem.exists_file(inputFile))
							return true;
					
				//----- error:  file does not exist
				//===============================================
					errorMessage = STRINGS[28];
					failed = true;
					return false;
					}
					
				catch (Exception e)
					{
						ExceptionMonitor.add(e);
						failed = true;
						errorMessage = e.getMessage();
					}
				
				return false;
				}
			
			protected boolean readSubFolderName()
				{
				// Requires the sub-folder parameter and a name of at least two characters; for
				// example "a" is rejected and "ab" is accepted.
				try
					{
					//----- check for the sub-folder parameter
					//===============================================
						if (!parameters.string_exists(STRINGS[43]))
							{
							errorMessage = STRINGS[41];
							failed = true;
							return false;
							}
						
					//----- check the name itself
					//===============================================
						subFolderName = parameters.string_get(STRINGS[46]);
						if (subFolderName.length() > 1)
							return true;
					
				//----- error:  invalid sub-folder name
				//===============================================
					errorMessage = STRINGS[81];
					failed = true;
					return false;
					}
					
				catch (Exception e)
					{
						ExceptionMonitor.add(e);
						failed = true;
						errorMessage = e.getMessage();
					}
				
				return false;
				}

		
			
	//====================================================================================================================================================
	//----- functions for implementation
	//====================================================================================================================================================

		//----------------------------------------------------------------------
		//----- internal behavior
		//----------------------------------------------------------------------
			@Override
			public boolean execute(IProgressMonitor progress)
				{
				// The order of the steps matters: checkOutputPath needs subFolderName, setupTables
				// needs outputPath, loadInputData needs the columns, and buildTraces needs the
				// loaded group, segment, vertex and cell tables together with the grid and the
				// trace writer. Each check method returns false and sets failed itself, so this
				// method returns false without adding a message.
				try
					{				
					//----- read in the grid-size
					//===============================================
						if (!readGridSize())
							return false;
						
					//----- read in the result mode
					//===============================================
						if (!readResultMode())
							return false;

					//----- read in the input file
					//===============================================
						if (!readInputFile())
							return false;
					
					//----- read in the subfolder name
					//===============================================
						if (!readSubFolderName())
							return false;
						
					//----- check the output path
					//===============================================
						if (!checkOutputPath())
							return false;
					
					//----- setup the output tables
					//===============================================
						if (!setupTables())
							return false;
					
					//----- process the input file
					//===============================================
						loadInputData(progress);

					//----- create the spatial sub-directories
					//===============================================
						String tempPath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[34]);
						// The spatial folder is nested one level inside another subdirectory of
						// outputPath.
						String spatialPath = Tools_FileSystem.confirmSubDirectoryExists(tempPath, STRINGS[83]);
					
					//----- save most of the tables
					//===============================================
						groupTable.saveToPath(outputPath);
						// The tables are saved before buildTraces runs; buildTraces only reads
						// them and fills the separate trace output.
						segmentTable.saveToPath(outputPath);
						nodeTable.saveToPath(outputPath);
						linkTable.saveToPath(outputPath);
						
						// Vertex and cell tables go to the spatial folder rather than to
						// outputPath.
						vertexTable.saveToPath(spatialPath);
						cellTable.saveToPath(spatialPath);
							
					//----- create the database and populate it
					//===============================================
						String connectionName = outputPath + STRINGS[49];
						String connectionU = STRINGS[44];
						boolean autoCommit = false;
						// The main database file lives under outputPath and is opened with
						// auto-commit turned off.
						DatabaseConnection connection = JdbcUtil.createSource(connectionU, autoCommit, connectionName);
	
						// For each table, insertTable is called before exportRows, and exportRows
						// starts at row 0 so every loaded row is sent.
						connection.insertTable(groupTable);
						connection.exportRows(groupTable, 0);
				
						connection.insertTable(segmentTable);
						connection.exportRows(segmentTable, 0);
						
						connection.insertTable(nodeTable);
						connection.exportRows(nodeTable, 0);
						
						connection.insertTable(linkTable);
						connection.exportRows(linkTable, 0);
	
						//----- create the spatial database
							connectionName = spatialPath + STRINGS[40];
							connectionU = STRINGS[64];
							// The variable is reused for a second database in the spatial folder,
							// so only this connection is reachable after this point.
							connection = JdbcUtil.createSource(connectionU, autoCommit, connectionName);
	
							// m1 and m2 bracket only the vertex and cell export, and the elapsed
							// milliseconds are printed to standard output.
							long m1 = System.currentTimeMillis();
						
						connection.insertTable(vertexTable);
						connection.exportRows(vertexTable, 0);
					
						connection.insertTable(cellTable);
						connection.exportRows(cellTable, 0);		
	
						long m2 = System.currentTimeMillis();
						System.out.println(STRINGS[8] + Long.toString(m2-m1));
						
					//----- process the grid
					//===============================================
						buildTraces(progress);
						
					//----- save the grid
					//===============================================
						String gridPath = outputPath + STRINGS[61];
						// The grid is saved after buildTraces, so the file reflects the bin size
						// used for the traces.
						grid.save(gridPath);
						
					//----- create a property file
					//===============================================
						ParameterTree currentTree = new ParameterTree();
						// The property file records the normalized grid size and result mode,
						// three fixed flags, the vertex, cell and trace counts, a fixed entry, and
						// the run time as text from Date.toString.
						Date tempDate = new Date();
						String graphTime = tempDate.toString();
						
						currentTree.string_put(STRINGS[71], gridSize);
						currentTree.string_put(STRINGS[65], resultMode);
						currentTree.bool_put(STRINGS[50], false);
						currentTree.bool_put(STRINGS[89], true);
						currentTree.bool_put(STRINGS[66], true);
						currentTree.int_put(STRINGS[52], vertexTable.row_count());
						currentTree.int_put(STRINGS[22], cellTable.row_count());
						// Read after buildTraces, so it counts the traces written even if
						// buildTraces stopped early on an exception it only logged.
						currentTree.int_put(STRINGS[35], traceCount);
						currentTree.string_put(STRINGS[21], STRINGS[18]);
						currentTree.string_put(STRINGS[37], graphTime);
						
						tempPath = outputPath + STRINGS[85];
						currentTree.save(tempPath);
		
					return true;						
					}
				
				catch (Exception e)
					{
						// Reached by exceptions from the table saves and database steps, and also
						// by input errors that loadInputData rethrows, such as a token that does
						// not parse as a number.
						ExceptionMonitor.add(e);
						failed = true;
						errorMessage = e.getMessage();
					}
				
				return false;
				}
					
		
	//====================================================================================================================================================
	//----- private (internal) functions
	//====================================================================================================================================================
	
		//----------------------------------------------------------------------
		//----- addTraceRecord
		//---------------------------------------------------------------------- 
			protected void addTraceRecord(int vertex_L, int vertex_C, int cell_L, int cell_C)
				{
				// Adds one trace only when both the vertex (vertex_L, vertex_C) and the cell
				// (cell_L, cell_C) are present in the lookups built at the start of buildTraces;
				// otherwise it returns without any effect. It needs traceWriter to be open,
				// because it may flush the buffer.
				try
					{
					//---- check if the lookups both exist
					//===============================================
						if (!vertexIndexMap.containsKey(vertex_L, vertex_C))
							return;
						
						if (!cellIndexMap.containsKey(cell_L, cell_C))
							return;
						
					//----- get the source and target information
					//===============================================
						int vertexRecord = vertexIndexMap.get(vertex_L, vertex_C);
						int cellRecord = cellIndexMap.get(cell_L, cell_C);
						
						// A trace stores the sequence ids of its vertex and cell (1000 and up),
						// not their table row numbers.
						int vSeq = vertexTable.getInt(vertexRecord, vertexSeq);
						int cSeq = cellTable.getInt(cellRecord, cellSeq);

						double vLat = vertexTable.getDouble(vertexRecord, vertexLat);
						double vLon = vertexTable.getDouble(vertexRecord, vertexLon);
															
						double cLat = cellTable.getDouble(cellRecord, cellLat);
						double cLon = cellTable.getDouble(cellRecord, cellLon);
						
						// The trace sits halfway between vertex and cell: for example, a vertex at
						// lat 10.0, lon 20.0 and a cell at lat 12.0, lon 24.0 give a midpoint of
						// 11.0, 22.0.
						double tLat = 0.5 * (vLat + cLat);
						double tLon = 0.5 * (vLon + cLon);
						
						// The grid is stateful, so setWorldLocation has to come before inlineAt
						// and crosslineAt are read; reading them first would return the previous
						// trace's position.
						grid.setWorldLocation(tLat, tLon);
						
						int TraceRow = grid.inlineAt;
						int TraceCol = grid.crosslineAt;
						
					//----- setup the new trace record
					//===============================================
						traceSeqCounter++;
						traceCount++;
						
						int row = traceTable.row_increment();
						
						traceTable.putInt(row, traceSeq, traceSeqCounter);
						traceTable.putInt(row, traceSource, vSeq);
						traceTable.putInt(row, traceTarget, cSeq);
						traceTable.putInt(row, traceRow, TraceRow);
						traceTable.putInt(row, traceCol, TraceCol);
						// Every trace is written with the fixed value -9999.0.
						traceTable.putFloat(row, traceValue, -9999.0F);
												
					//----- flush the buffered rows to the trace writer
					//===============================================
						int size = 5000;
						if (traceTable.row_count() > size)
							{
								traceWriter.appendTable(traceTable);
								traceTable.row_clear(false);
							}
					}
				catch (Exception e)
					{
						// Errors are logged only, so a failing trace does not stop the loop in
						// buildTraces.
						ExceptionMonitor.add(e);
					}
			}


		//----------------------------------------------------------------------
		//----- buildTraces
		//----------------------------------------------------------------------
			protected void buildTraces(IProgressMonitor progress)
				{
				// Builds both lookups, then for every group walks each segment whose key equals
				// the group id and tries a trace for every column and row pair in their ranges. It
				// finishes by flushing and closing the trace writer.
				try
					{
					//----- process the overlapping areas
					//===============================================
						progress.setMessage_Level1(STRINGS[62]);
								
					//---- set up the seqence counter
					//===============================================	
						traceSeqCounter = 999;
						traceCount = 0;
						
					//---- copy all vertex over into the lookup
					//===============================================
						for (int i = 0, ni = vertexTable.row_count(); i < ni; i++)
							{
								// Each table row is stored under its (index, row) pair; a repeated
								// pair is stored again, and which row wins depends on
								// HashMap_Integers.
								int indexValue = vertexTable.getInt(i, vertexIndex);
								int rowValue = vertexTable.getInt(i, vertexRow);
								
								vertexIndexMap.put(i, indexValue, rowValue);
							}
								
					//---- copy all cell over into the lookup
					//===============================================
						for (int i = 0, ni = cellTable.row_count(); i < ni; i++)
							{
								int indexValue = cellTable.getInt(i, cellIndex);
								int rowValue = cellTable.getInt(i, cellRow);
									
								cellIndexMap.put(i, indexValue, rowValue);
							}
						
					//----- iterate over each group
					//===============================================
						for (int g = 0, ng = groupTable.row_count(); g < ng; g++)
							{
								// Progress is measured before a group is processed, so with 4
								// groups it reports 0, 25, 50 and 75 and never reaches 100 inside
								// the loop.
								double percent = (100.0 * (double) g) / ((double) groupTable.row_count());
								progress.setPercentDone(percent);
								
								int groupIdValue = groupTable.getInt(g, groupId);
								int groupStartValue = groupTable.getInt(g, groupStart);
								int groupFirstValue = groupTable.getInt(g, groupFirst);
								int groupLastValue = groupTable.getInt(g, groupLast);
								float groupStepValue = groupTable.getFloat(g, groupStep);
								// The float step is rounded and held at least at 1, so a step of
								// 0.4 rounds to 0 and becomes 1; this keeps the column loop from
								// never ending on a zero step.
								int groupStepSize = Math.round(groupStepValue);
								groupStepSize = Math.max(groupStepSize, 1);
								
							//---- iterate over each segment
							//===============================================
								for (int s = 0, ns = segmentTable.row_count(); s < ns; s++)	
									{
										int segmentKeyValue = segmentTable.getInt(s, segmentKey);
										// Every segment is scanned for every group, so the work
										// grows with groups times segments, and segments with no
										// matching group produce no traces.
										if (segmentKeyValue != groupIdValue)
											continue;
										
									//---- read the segment range
									//===============================================	
										int segmentFromValue = segmentTable.getInt(s, segmentFrom);
										int segmentRowStartValue = segmentTable.getInt(s, segmentRowStart);
										int segmentRowEndValue = segmentTable.getInt(s, segmentRowEnd);
										
										float segmentStepFloat = segmentTable.getFloat(s, segmentStep);
										int segmentStepValue = Math.round(segmentStepFloat);
										segmentStepValue = Math.max(segmentStepValue, 1);
										
										// The columns of the group pair with the rows of the
										// segment: columns 1 to 5 with step 2 give 1, 3 and 5,
										// rows 10 to 12 with step 1 give three rows, and together
										// they make 9 attempted traces. If first is greater than
										// last, or start is greater than end, that loop does not
										// run.
										for (int c = groupFirstValue; c <= groupLastValue; c += groupStepSize)	
											{											
												for (int i = segmentRowStartValue; i <= segmentRowEndValue; i += segmentStepValue)
													addTraceRecord(groupStartValue, c, segmentFromValue, i);
											}
									}
								
							//---- update the progress monitor
							//===============================================	
								int sequenceNumber = traceSeqCounter + 1;
								int firstsequenceNumber = 1000;
								int sequenceDelta = (sequenceNumber - firstsequenceNumber);
								
								String message2 = String.format(STRINGS[7], sequenceDelta);
								System.out.println(message2);
								
								progress.setMessage_Level2(message2);
							}
						
					//----- write the remaining trace rows
					//===============================================
					int array_size = traceTable.row_count();
					
					try
						{
							// Sends the rows still buffered below the flush threshold, so the
							// writer receives every trace before it is finished.
							if (array_size > 0)
								{
									traceWriter.appendTable(traceTable);
									traceTable.row_clear(false);
								}
						}
											
					catch (Exception e)
						{
							throw e;
						}
					
					// Finishing must come after the last append; the reference is cleared
					// afterwards, so addTraceRecord cannot be used again in this instance.
					traceWriter.finishedAppending(null);		
					traceWriter = null;
					
					progress.setMessage_Level1(STRINGS[78]);
					TraceTable_Huge_Wrapper tableWrapper = new TraceTable_Huge_Wrapper(workPath);					
				}
				
			catch (Exception e)
				{
					// Exceptions are logged but not rethrown, so execute goes on to save the grid
					// and the property file even after a failed build.
					ExceptionMonitor.add(e);
				}
			}
		
		//----------------------------------------------------------------------
		//----- loadInputData
		//----------------------------------------------------------------------
			protected void loadInputData(IProgressMonitor progress) throws Exception
				{
				// Reads the file one line at a time until it ends or cancelled is set, and sends
				// each line to the record kind named by its first token, compared
				// case-insensitively. A line must also have at least the token count that kind
				// needs; lines that match no kind are ignored, and extra tokens are ignored too.
				try
					{
					//----- open the input file
					//===============================================
						BufferedReader br = new BufferedReader(new FileReader(inputFile));
							
						String inputString = "";
						
						inputString = br.readLine();
					
					//----- set the defaults
					//=============================================== 	
						int groupValue = -9999, segmentValue = -9999,vertexSeqC = 999,cellSeqC = 999;
	
					// Group and segment records take their id from the most recent header line,
					// and they get -9999 if no header has come yet. Vertex and cell sequences
					// start at 999 and are incremented before use, so the first of each is 1000
					// and numbering runs on across all sets in the file.
					while (inputString != null && !cancelled)
						{
						// Tokens are produced by Tools_Strings.tokenizer, and each branch below
						// reads them by position.
						ArrayList<String> values = Tools_Strings.tokenizer(inputString);

						//----- check for a node
						//===============================================
							if (values.size() >= 6 && values.get(0).equalsIgnoreCase(STRINGS[24]))
								{
									// Any token that does not parse throws, which ends the load
									// through the handler at the end of this method.
									int xNum = Integer.parseInt(values.get(1));
									int yNum = Integer.parseInt(values.get(2));
									int zNum = Integer.parseInt(values.get(3));
									float weight = Float.parseFloat(values.get(4));									
									int type = Integer.parseInt(values.get(5));	
								
								//----- setup the new node record
								//===============================================
									int row = nodeTable.row_increment();
									
									nodeTable.putInt(row, nodeX, xNum);
									nodeTable.putInt(row, nodeY, yNum);
									nodeTable.putInt(row, nodeZ, zNum);
									nodeTable.putFloat(row, nodeWeight, weight);
									nodeTable.putInt(row, nodeType , type);
								}					
							
						//----- check for a link
						//===============================================
							if (values.size() >= 7 && values.get(0).equalsIgnoreCase(STRINGS[51]))
								{
									// The label is taken as a single token, so it cannot contain
									// whatever separates tokens.
									int from = Integer.parseInt(values.get(1));
									int to = Integer.parseInt(values.get(2));
									int layer = Integer.parseInt(values.get(3));
									float length = Float.parseFloat(values.get(4));									
									int type = Integer.parseInt(values.get(5));
									String label = values.get(6);
									
								//----- setup the new link record
								//===============================================
									int row = linkTable.row_increment();
									
									linkTable.putInt(row, linkFrom, from);
									linkTable.putInt(row, linkTo, to);
									linkTable.putInt(row, linkLayer, layer);
									linkTable.putFloat(row, linkLength, length);
									linkTable.putInt(row, linkClass , type);
									linkTable.putString(row, linkLabel, label);
								}	
															
						//----- check for a group
						//===============================================
							if (values.size() >= 2 && values.get(0).equalsIgnoreCase(STRINGS[38]))
								groupValue = Integer.parseInt(values.get(1));
	
						//----- check for a group record
						//===============================================
							if (values.size() >= 5 && values.get(0).equalsIgnoreCase(STRINGS[72]))
								{
									// The record is tied to the current group header value, so
									// reordering lines in the input can move records from one
									// group to another.
									int startN = Integer.parseInt(values.get(1));
									int firstN = Integer.parseInt(values.get(2));
									int lastN = Integer.parseInt(values.get(3));
									float stepN = Float.parseFloat(values.get(4));
												
								//----- setup the new group record
								//===============================================						
									int row = groupTable.row_increment();
									
									groupTable.putInt(row, groupId, groupValue);
									groupTable.putInt(row, groupStart, startN);
									groupTable.putInt(row, groupFirst, firstN);
									groupTable.putInt(row, groupLast, lastN);
									groupTable.putFloat(row, groupStep, stepN);
								}															
						
						//----- check for a segment
						//===============================================
							if (values.size() >= 2 && values.get(0).equalsIgnoreCase(STRINGS[15]))
								segmentValue = Integer.parseInt(values.get(1));
	
						//----- check for a segment record
						//===============================================
							if (values.size() >= 5 && values.get(0).equalsIgnoreCase(STRINGS[16]))
								{
									// Uses segmentValue from the last segment header in the same
									// way group records use groupValue.
									int fromN = Integer.parseInt(values.get(1));
									int rowStartN = Integer.parseInt(values.get(2));
									int rowEndN = Integer.parseInt(values.get(3));
									float stepN = Float.parseFloat(values.get(4));
												
								//----- setup the new segment record
								//===============================================
									int row = segmentTable.row_increment();
	
									segmentTable.putInt(row, segmentKey, segmentValue);
									segmentTable.putInt(row, segmentFrom, fromN);
									segmentTable.putInt(row, segmentRowStart, rowStartN);
									segmentTable.putInt(row, segmentRowEnd, rowEndN);
									segmentTable.putFloat(row, segmentStep, stepN);
								}						
	
						//----- check for a cell set
						//===============================================
							if (values.size() >= 10 && values.get(0).equalsIgnoreCase(STRINGS[54]))
								{								
									// A cell set describes a run of rows sharing one index and one
									// elevation, with latitude and longitude interpolated linearly
									// between the given start and end points.
									int cellIndexValue = Integer.parseInt(values.get(1));
									int cellRowStart = Integer.parseInt(values.get(2));
									int cellRowEnd = Integer.parseInt(values.get(3));
									float cellStep = Float.parseFloat(values.get(4));
									// The step is rounded and held at least at 1, as in
									// buildTraces, so a step below 0.5 is treated as 1.
									int cellStepSize = Math.round(cellStep);
									cellStepSize = Math.max(cellStepSize, 1);
									
									double cellLatStart = Double.parseDouble(values.get(5));
									double cellLonStart = Double.parseDouble(values.get(6));
									double cellLatEnd = Double.parseDouble(values.get(7));
									double cellLonEnd = Double.parseDouble(values.get(8));
									double cellEle = Double.parseDouble(values.get(9));
															
									double latStep = 0.0, lonStep = 0.0;
								//----- interpolate between the start and end cells to get the step size
								//===============================================
									if (cellRowEnd > cellRowStart)
										{
											// The step is per row number, not per generated cell.
											// For example, rows 10 to 20 with latitudes 5.0 to 6.0
											// give 0.1 per row, and with equal start and end rows
											// it stays 0, so the start point is used.
											latStep = (cellLatEnd - cellLatStart) / (cellRowEnd - cellRowStart);
											lonStep = (cellLonEnd - cellLonStart) / (cellRowEnd - cellRowStart);
										}
									
								//----- setup the new cell records
								//===============================================
									int cellCount = 1 + (cellRowEnd - cellRowStart) / cellStepSize;
									for (int i = 0; i < cellCount; i++)
										{	
											// The sequence keeps running across cell sets, which
											// is what makes the sequence ids unique within
											// cellTable.
											cellSeqC++;
											
											int cellRowC = cellRowStart + i * cellStepSize;
											double cLat = cellLatStart + latStep * (cellRowC - cellRowStart);
											double cLon = cellLonStart + lonStep * (cellRowC - cellRowStart);

											int row = cellTable.row_increment();
											
											cellTable.putInt(row, cellSeq, cellSeqC);
											cellTable.putInt(row, cellRow, cellRowC);
											cellTable.putInt(row, cellIndex, cellIndexValue);
											cellTable.putInt(row, cellFlag, 1);
											cellTable.putDouble(row, cellLat, cLat);
											cellTable.putDouble(row, cellLon, cLon);
											cellTable.putDouble(row, cellElevation, cellEle);
										}
								}	
				
						//----- check for a vertex set
						//===============================================
							if (values.size() >= 10 && values.get(0).equalsIgnoreCase(STRINGS[42]))
								{								
									// Same scheme as the cell set above, for vertexTable: a row
									// run with one index, interpolated positions and one
									// elevation.
									int vertexIndexValue = Integer.parseInt(values.get(1));
									int vertexRowStart = Integer.parseInt(values.get(2));
									int vertexRowEnd = Integer.parseInt(values.get(3));
									float vertexStep = Float.parseFloat(values.get(4));
									int vertexStepSize = Math.round(vertexStep);
									vertexStepSize = Math.max(vertexStepSize, 1);
									
									double vertexLatStart = Double.parseDouble(values.get(5));
									double vertexLonStart = Double.parseDouble(values.get(6));
									double vertexLatEnd = Double.parseDouble(values.get(7));
									double vertexLonEnd = Double.parseDouble(values.get(8));
									double vertexEle = Double.parseDouble(values.get(9));
															
									double latStep = 0.0, lonStep = 0.0;
								//----- interpolate between the start and end vertexs to get the step size
								//===============================================
									if (vertexRowEnd > vertexRowStart)
										{
											latStep = (vertexLatEnd - vertexLatStart) / (vertexRowEnd - vertexRowStart);
											lonStep = (vertexLonEnd - vertexLonStart) / (vertexRowEnd - vertexRowStart);
										}
									
								//----- setup the new vertex records
								//===============================================
									int vertexCount = 1 + (vertexRowEnd - vertexRowStart) / vertexStepSize;
									for (int i = 0; i < vertexCount; i++)
										{	
											vertexSeqC++;
											
											int vertexRowC = vertexRowStart + i * vertexStepSize;
											double cLat = vertexLatStart + latStep * (vertexRowC - vertexRowStart);
											double cLon = vertexLonStart + lonStep * (vertexRowC - vertexRowStart);

											int row = vertexTable.row_increment();
											
											vertexTable.putInt(row, vertexSeq, vertexSeqC);
											vertexTable.putInt(row, vertexRow, vertexRowC);
											vertexTable.putInt(row, vertexIndex, vertexIndexValue);
											vertexTable.putInt(row, vertexFlag, 1);
											vertexTable.putDouble(row, vertexLat, cLat);
											vertexTable.putDouble(row, vertexLon, cLon);
											vertexTable.putDouble(row, vertexElevation, vertexEle);
										}
								}	
						
					//----- read in the next line
					//===============================================
						inputString = br.readLine();
						}
							
					//	close the file
					//===============================================
						br.close();
	    		}
						
	 		catch (Exception e)
				{
					// The exception is logged and rethrown, so execute's handler marks the action
					// failed; rows read before the error stay in the tables.
					ExceptionMonitor.add(e);
					throw e;
				}		
		}
	
			

	//====================================================================================================================================================
	//----- static (class) functions
	//====================================================================================================================================================
		
		//----------------------------------------------------------------------
		//----- decodeStrings
		//----------------------------------------------------------------------
			private static int decodeStrings(String[] target, int index, String encoded, char firstLength, int key)
				{
					// Unpacks the encoded text into consecutive slots of target starting at index,
					// and returns the next free index. The first segment's length comes from
					// firstLength, and each later segment starts with one char giving its own
					// length.
					int length = encoded.length();
					// The char argument is used as a number, so '\t' gives a first segment of 9
					// chars and '\n' gives one of 10.
					int segmentLength = firstLength;
					int position = 0;
					
				//----- each segment after the first is prefixed by its length
				//===============================================
					while (encoded.length() > 0)
						{
							// Unless the stored lengths sum exactly to the text length, substring
							// runs past the end and throws.
							char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
							
							for (int i = 0; i < chars.length; i++)
								{
									int mask;
									// The mask depends on the position within the segment and
									// repeats every seven chars, so position 7 reuses the mask of
									// position 0; it restarts at 0 for each segment.
									switch (i % 7)
										{
											case 0:
												mask = 25;
												break;
											case 1:
												mask = 118;
												break;
											case 2:
												mask = 116;
												break;
											case 3:
												mask = 113;
												break;
											case 4:
												mask = 28;
												break;
											case 5:
												mask = 78;
												break;
											default:
												mask = 79;
												break;
										}
									// Each char is XORed with the key combined with the mask; XOR
									// undoes itself, so applying the same step to plain text
									// produces the packed form.
									chars[i] = (char) (chars[i] ^ (key ^ mask));
								}
							
							// Each result is interned, and index advances, so the returned value
							// counts the slots filled.
							target[index++] = new String(chars).intern();
							
							position += segmentLength;
							// Stopping once position reaches the length means a final segment with
							// no length prefix after it ends the decode.
							if (position >= length)
								return index;
							
							// The char after a segment is its successor's length, and position
							// moves past that prefix before the next substring is taken.
							segmentLength = encoded.charAt(position);
							position++;
						}
					return index;
				}

}
