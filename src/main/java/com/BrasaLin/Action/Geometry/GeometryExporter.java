package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DatabaseNameChecker;

import java.io.File;

public class GeometryExporter extends ProcessAction
{
	public  String outputPath;
	
	// Batch export. Loop through all the projects and export their geometry.
	
	protected String shotPrefix;
	protected String recPrefix;
	protected String tracePrefix;
	
	protected String fileSuffix;
	
	protected Table_Abstract resultTable;
	protected int            pathColumn;
	protected int            shotRowCountColumn;
	protected int            recRowCountColumn;
	protected int            traceRowCountColumn;

	protected int            shotDetailColumn;
	protected int            recDetailColumn;
	
	private static final String[] strings;
	
	// Decodes the packed string table.
	static
	{
		String[] decoded = new String[61]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		outer: while (true) {
			int key = 54;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 90;
						position++;
						chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 29;
							break;
						case 1:
							mask = 112;
							break;
						case 2:
							mask = 12;
							break;
						case 3:
							mask = 113;
							break;
						case 4:
							mask = 99;
							break;
						case 5:
							mask = 108;
							break;
						default:
							mask = 44;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public  GeometryExporter() 
	{
		super();
		
		outputPath = "";
		shotPrefix = strings[43];
		recPrefix  = strings[4];
		tracePrefix= strings[52];
		
		fileSuffix = strings[24];
		
		title = strings[49];
		bufferSize = 1024;
	}
	
	@Override
	protected void reset()
	{
		
	}
	
	// Helper function to export the tables of one project database.
	// prefix: the left part of the export file name.
	// path  : the middle part of the export file name.
	
	public void exportTables(String prefix, String path, DatabaseConnection connection, IProgressMonitor monitor)
	{
		  try
	      {
		     Table_Abstract recTable  = connection.queryTable(strings[14], strings[26], Pecos.C);
		     Table_Abstract shotTable = connection.queryTable(strings[39], strings[40], Pecos.C);
		
		     int            resultRow = -9999;
		
		     if (resultTable != null)
		     {
				     resultRow = resultTable.row_increment();
				
				     resultTable.putString(resultRow, pathColumn, path);
		     }
		
		     String fileNamePrefix = prefix + "";
	          
	         String  filePath;
	             
	         Table_Abstract rowData;
	
	         // 1. Export the shot table.
	             
				  try
				  {
				   	 if (monitor != null) monitor.setMessage_Level2(strings[54]);
				  }
				  catch (Exception e) {throw e;}
	                 
	             DatabaseNameChecker.checkNames(shotTable);
	             connection.updateColumnValues(shotTable, strings[58]);

	             DatabaseNameChecker.checkNames(recTable);
	             connection.updateColumnValues(recTable, strings[22]);
	
	             filePath = shotPrefix + strings[42] + fileSuffix;
	                 
	             rowData  = connection.queryTable(strings[0], filePath, Pecos.C);
	                 
	             try
	             {
				 	 if (resultRow >= 0) resultTable.putInt(resultRow, shotRowCountColumn, rowData.row_count());  
				 }
				 catch (Exception e) {throw e;}
	                 
	             try
	             {
				     if (rowData.row_count() > 0) rowData.exportColumn(fileNamePrefix + path + strings[23]);
				 }
				 catch (Exception e) {throw e;}  
					 
	             // 2. Export the receiver table.
	
	             filePath = recPrefix + strings[29];
	                 
	             rowData  = connection.queryTable(strings[0], filePath, Pecos.C);
	                 
	             try
	             {
				 	 if (resultRow >= 0) resultTable.putInt(resultRow, recRowCountColumn, rowData.row_count());  
				 }
				 catch (Exception e) {throw e;}
	                 
	             try
	             {
				     if (rowData.row_count() > 0) rowData.exportColumn(fileNamePrefix + path + strings[9]);
				 }
				 catch (Exception e) {throw e;}  
					 
	             // 3. Export the trace table.

	             filePath = tracePrefix + strings[46];
	                 
	             rowData  = connection.queryTable(strings[0], filePath, Pecos.C);

	             try
	             {
				 	 if (resultRow >= 0) resultTable.putInt(resultRow, traceRowCountColumn, rowData.row_count());  
				 }
				 catch (Exception e) {throw e;}
	                 
	             try
	             {
				     if (rowData.row_count() > 0) rowData.exportColumn(fileNamePrefix + path + strings[51]);
				 }
				 catch (Exception e) {throw e;}  
					 
	             // 4. Export the shot detail.

	             filePath = shotPrefix + strings[37] + fileSuffix;
	                 
	             rowData  = connection.queryTable(strings[44], filePath, Pecos.C);

	             try
	             {
				 	 if (resultRow >= 0) resultTable.putInt(resultRow, shotDetailColumn, rowData.row_count());  
				 }
				 catch (Exception e) {throw e;}
	                 
	             try
	             {
				     if (rowData.row_count() > 0) rowData.exportColumn(fileNamePrefix + path + strings[55]);
				 }
				 catch (Exception e) {throw e;}  
					 
	             // 5. Export the receiver detail.

	             filePath = recPrefix + strings[56];
	                 
	             rowData  = connection.queryTable(strings[44], filePath, Pecos.C);
	
	             try
	             {
				 	 if (resultRow >= 0) resultTable.putInt(resultRow, recDetailColumn, rowData.row_count());  
				 }
				 catch (Exception e) {throw e;}
	                 
	             try
	             {
				     if (rowData.row_count() > 0) rowData.exportColumn(fileNamePrefix + path + strings[25]);
				 }
				 catch (Exception e) {throw e;}  
					 	
	             // 6. Export the joined table.
				 
				 if (connection == RefractionContext.getInstance().getDatabase()) exportJoinedTable(fileNamePrefix, path);
	      }
	      catch (Exception e) {ExceptionMonitor.add(e);}
	}

	protected void processProject(IProgressMonitor monitor, String refractionName)
	{
		try
		{
			// Skip one project by name.
			
			if (refractionName.equalsIgnoreCase(strings[35])) return;
			
			monitor.setMessage_Level1(strings[2] + refractionName);
			
			monitor.setMessage_Level2(strings[34]);
			
			System.out.println   (strings[18] + refractionName);
			
			boolean           isCurrent  = RefractionContext.getInstance().getProjectName().equalsIgnoreCase(refractionName);
			
			DatabaseConnection connection= null; 
			
			// Get the database connection of the specified project.
			
			if (isCurrent)
			{
				connection = RefractionContext.getInstance().getDatabase();
			}
			else
			{
				String projectPath = SharedApplicationData.staticsProjectPath();
				
		    	String projectPath_suffix       = projectPath    + refractionName;
				String parameterFile            = projectPath_suffix + strings[5];
				
				ParameterTree parameter         = new ParameterTree();
				
				parameter.read(parameterFile);
		 		   
		 		String folderName  =  parameter.string_get(strings[6], strings[13]); 
				String projectPath_middle       = projectPath_suffix + strings[20];
				String projectPath_full         = projectPath_middle + folderName;
				String databaseFile             = projectPath_full + strings[50];
				
				String databaseType = parameter.string_get(strings[60], strings[8]); 
						
				connection = JdbcUtil.createSource(databaseType, false, databaseFile);
			}
			
			// Export the data of the database into files.
			
			exportTables(outputPath, refractionName, connection, monitor);
		}
		catch (Exception e) { ExceptionMonitor.add(e);}
	}
	
	// Export a table that joins each used trace with its shot and receiver data.
	
	protected void exportJoinedTable(String prefix, String path)
	{
		try
		{
			Table_Memory joinedTable = new Table_Memory();
			
			int shotIDColumn  = joinedTable.column_append(strings[47], DataType.Int);
		    int recIDColumn   = joinedTable.column_append(strings[10], DataType.Int);
		    int traceIdColumn = joinedTable.column_append(strings[59], DataType.Bool);
		    int offsetColumn  = joinedTable.column_append(strings[19], DataType.Int);
		    int shotXColumn   = joinedTable.column_append(strings[31], DataType.Double);
		    int shotYColumn   = joinedTable.column_append(strings[11], DataType.Double);
		    int recXColumn    = joinedTable.column_append(strings[27], DataType.Double);
		    int recYColumn    = joinedTable.column_append(strings[17], DataType.Double);
		    
		    Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
			
			HashMap_Integer shotMap         = shotTable.createMapID();
			int             shotLiveColumn  = shotTable.column_indexOfColumn(strings[45]);
			int             shotXColumn1    = shotTable.column_indexOfColumn(strings[38]);
			int             shotYColumn1    = shotTable.column_indexOfColumn(strings[1]);
			
			Table_Abstract recTable         = RefractionContext.getInstance().receiverTable();
			
			HashMap_Integer recMap          = recTable.createMapID();
			int             recXColumn1     = recTable.column_indexOfColumn(strings[12]);
			int             recYColumn1     = recTable.column_indexOfColumn(strings[15]);

			ITraceTable   traceTable        = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			
			int             shotIDColumn1   = traceTable.column_indexOfColumn(strings[36]);
			int             recIDColumn1    = traceTable.column_indexOfColumn(strings[53]);
			int             traceIDColumn1  = traceTable.column_indexOfColumn(strings[57]);
			int             traceUseColumn1 = traceTable.column_indexOfColumn(strings[41]);
			int             offsetColumn1   = traceTable.column_indexOfColumn(strings[32]);
			
			int             i = 0;
			
			for (long row = 0; row < traceTable.rowCount(); row++)
			{
				try 
				{
					if (traceTable.getInt(row, traceUseColumn1) != 1) continue;
					
				} catch (Exception e) {throw e;}
				
				joinedTable.row_increment();
				
				int shotID1  = traceTable.getInt(row, shotIDColumn1);
				int recID1   = traceTable.getInt(row, recIDColumn1);
				int traceID1 = traceTable.getInt(row, traceIDColumn1);
				int offset1  = traceTable.getInt(row, offsetColumn1);
			
				int shotRow1 = shotMap.get(shotID1);
				
				shotID1      = shotTable.getInt(    shotRow1, shotLiveColumn);
				double shotX = shotTable.getDouble( shotRow1, shotXColumn1);
				double shotY = shotTable.getDouble( shotRow1, shotYColumn1);

				int recRow1  = recMap.get(recID1);
				
				double recX  = recTable.getDouble( recRow1, recXColumn1);			
				double recY  = recTable.getDouble( recRow1, recYColumn1);			
			
				joinedTable.putInt(i, shotIDColumn,  shotID1);
				joinedTable.putInt(i, recIDColumn,   recID1);
				joinedTable.putBool(i, traceIdColumn, true);
				joinedTable.putInt(i, offsetColumn,  offset1);
				
				joinedTable.putDouble(i, shotXColumn,  shotX);
				joinedTable.putDouble(i, shotYColumn,  shotY);
				joinedTable.putDouble(i, recXColumn,   recX);
				joinedTable.putDouble(i, recYColumn,   recY);
				
				i++;
			}
	
			try 
			{
				if (joinedTable.row_count() > 0) joinedTable.exportColumn(prefix + path + strings[48]); 
			}
			catch (Exception e) {throw e;}
		}
		catch (Exception e) { }		
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		 try
	     {
		     resultTable        = new Table_Memory();
		
		     pathColumn         = resultTable.column_append(strings[30], DataType.Text);
		     
		     shotRowCountColumn = resultTable.column_append(strings[28], DataType.Int);
		     recRowCountColumn  = resultTable.column_append(strings[3],  DataType.Int);
		     traceRowCountColumn= resultTable.column_append(strings[33], DataType.Int);

		     shotDetailColumn   = resultTable.column_append(strings[7],  DataType.Int);
		     recDetailColumn    = resultTable.column_append(strings[16], DataType.Int);
		         
		     String projectPath = SharedApplicationData.staticsProjectPath();

		     File projectFolder = new File(projectPath);
		
		     File[] folderList  = projectFolder.listFiles();
		
		     for (int i = 0; i < folderList.length; i++)
		     {
			     if (folderList[i].isDirectory())
			     {
				     String refractionName = folderList[i].getName();
				
				     processProject(monitor, refractionName);
			     }
			     
			     // Stop the loop when the action was cancelled.
			     if (cancelled) i = 10000000;
		     }
		
		     String filePath = outputPath + strings[21];
			
		     resultTable.exportColumn(filePath);
		
		     return true;
	      }
	      catch (Exception e) {try { ExceptionMonitor.add(e); this.errorMessage = e.getMessage(); failed = true; return false; } catch (Exception e0) { throw e0; } }		
	}

}
