package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceImport2 extends ProcessAction
{
   protected String baseDirectory = "";
   protected String projectName = "";
   protected String outputPath = "";
   protected String traceTablePath = "";
   
   protected ArrayList<String> fileList = null;
   protected String gridSizeName = "";
   protected String analysisMode = "";
   protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
   
   protected Table_Abstract nodeTable = new Table_Memory();
   protected HashMap_Integer nodeIdMap = new HashMap_Integer();
   
   protected int nodeIdColumn;
   protected int nodeNumberColumn;
   protected int sourceIndexColumn;
   protected int flagColumn;
   
   protected int startXColumn;
   protected int startYColumn;
   protected int endXColumn;
   protected int endYColumn;
   protected int valueColumn;

   protected Table_Abstract pointTable = new Table_Memory();
   protected HashMap_Integer pointIdMap = new HashMap_Integer();
   
   protected int pointIdColumn;
   protected int pointNumberColumn;
   protected int pointFlagColumn;
   protected int pointTypeColumn;
   
   protected int pointXColumn;
   protected int pointYColumn;
   protected int pointValueColumn;
   
   protected Table_Abstract fileTable = new Table_Memory();
   protected int fileIdColumn;
   protected int fileNameColumn;
   protected int fileParentColumn;
   
   protected Table_Abstract traceBuffer = new Table_Memory();
   
   protected int traceKeyColumn;
   protected int traceSequenceColumn;
   protected int traceFileColumn;
   protected int traceNodeColumn;
   protected int tracePointColumn;
   protected int traceGridXColumn;
   protected int traceGridYColumn;
   protected int traceValueColumn;
   
   protected long recordCount = 0;
   
   protected TraceTable_Huge traceTable;
   
   protected int currentNodeNumber;
   protected double previousX;
   protected double previousY;
   
   protected int fileCounter = 999;
   protected int traceCounter = 999;
   protected int nodeCounter = 999;

   private static final String[] STRINGS;

   // Decodes the string table used by this action.
   static
   {
      String[] strings = new String[101]; java.util.Arrays.fill(strings, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0007';
      int position = -1;
      int key = 117;
      boolean secondPart = false;
      while (true)
      {
         position++;
         char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            switch (index % 7)
            {
               case 0: mask = 83; break;
               case 1: mask = 79; break;
               case 2: mask = 79; break;
               case 3: mask = 119; break;
               case 4: mask = 24; break;
               case 5: mask = 32; break;
               default: mask = 98; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         strings[count++] = new String(chars).intern();
         if ((position += chunkLength) < dataLength)
         {
            chunkLength = data.charAt(position);
            continue;
         }
         if (secondPart)
         {
            STRINGS = strings;
            break;
         }
         data = "";
         dataLength = "".length();
         chunkLength = '\u0017';
         position = -1;
         key = 113;
         secondPart = true;
      }
   }

public TraceImport2()
{  
   this.title = STRINGS[49];
   this.bufferSize  = 1024; 
}
//=========================================================
@Override
protected void reset()
{
}
//=========================================================
protected boolean createTables()
{
   try
   {
      fileTable.setName(STRINGS[90]);
      fileIdColumn = fileTable.column_append(STRINGS[2], DataType.Int);
      fileNameColumn = fileTable.column_append(STRINGS[11], DataType.Text);
      fileParentColumn = fileTable.column_append(STRINGS[95], DataType.Text);
      
      traceBuffer.setName(STRINGS[92]);
      traceKeyColumn = traceBuffer.column_append(STRINGS[68], DataType.Int);
      traceSequenceColumn = traceBuffer.column_append(STRINGS[73], DataType.Int);
      traceFileColumn = traceBuffer.column_append(STRINGS[71], DataType.Int);
      traceNodeColumn = traceBuffer.column_append(STRINGS[72], DataType.Int);
      tracePointColumn = traceBuffer.column_append(STRINGS[78], DataType.Int);
      traceGridXColumn = traceBuffer.column_append(STRINGS[36], DataType.Int);
      traceGridYColumn = traceBuffer.column_append(STRINGS[15], DataType.Int);
      traceValueColumn = traceBuffer.column_append(STRINGS[5], DataType.Float);
      
      traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[40]);
      traceTable = new TraceTable_Huge(traceTablePath, STRINGS[65], traceBuffer, 8);
      
      pointTable.setName(STRINGS[31]);

      pointIdColumn = pointTable.column_append(STRINGS[87], DataType.Int);
      pointNumberColumn = pointTable.column_append(STRINGS[69], DataType.Int);
      pointFlagColumn = pointTable.column_append(STRINGS[54], DataType.Int);
      pointTypeColumn = pointTable.column_append(STRINGS[61], DataType.Int);

      pointXColumn = pointTable.column_append(STRINGS[0], DataType.Double);
      pointYColumn = pointTable.column_append(STRINGS[50], DataType.Double);
      pointValueColumn = pointTable.column_append(STRINGS[32], DataType.Double);
      
      nodeTable.setName(STRINGS[46]);
      nodeIdColumn = nodeTable.column_append(STRINGS[41], DataType.Int);
      nodeNumberColumn = nodeTable.column_append(STRINGS[26], DataType.Int);
      sourceIndexColumn = nodeTable.column_append(STRINGS[13], DataType.Int);
      flagColumn = nodeTable.column_append(STRINGS[82], DataType.Int);
      
      startXColumn = nodeTable.column_append(STRINGS[55], DataType.Double);
      startYColumn = nodeTable.column_append(STRINGS[38], DataType.Double);
      endXColumn = nodeTable.column_append(STRINGS[23], DataType.Double);
      endYColumn = nodeTable.column_append(STRINGS[70], DataType.Double);
      valueColumn = nodeTable.column_append(STRINGS[44], DataType.Double);
      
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
//=========================================================
protected boolean readAnalysisMode()
{
   try
   {
      if (!this.parameters.string_exists(STRINGS[27]))
      {
         this.errorMessage = STRINGS[1];
         this.failed = true;
         return false;
      }

      try
      {         
         analysisMode = this.parameters.string_get(STRINGS[27]);
         if (!analysisMode.equalsIgnoreCase(STRINGS[12])) analysisMode = STRINGS[39];
         return true;
      }
      catch (Exception e){ throw e; }
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      this.failed = true;
      return false;
   }
}
//=========================================================
protected boolean readGridSize()
{
   try
   {
      if (!this.parameters.string_exists(STRINGS[14]))
      {
         this.errorMessage = STRINGS[81];
         this.failed = true;
         return false;
      }
      
      try
      {
         gridSizeName = this.parameters.string_get(STRINGS[14]);
         if (!gridSizeName.equalsIgnoreCase(STRINGS[74])) gridSizeName = STRINGS[25];
      }
      catch (Exception e){ throw e; }
      
      double size = Pecos.gridSize(gridSizeName);
      gridConverter.setBinSize(size, size);
      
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
//=========================================================
protected boolean readFileList()
{
   try
   {
      if (!this.parameters.stringList_exists(STRINGS[83]))
      {
         errorMessage = STRINGS[60];
         this.failed = true;
         return false;
      }
      
      fileList = this.parameters.stringList_get(STRINGS[83]);
      
      if (fileList.size() < 1)
      {
         errorMessage = STRINGS[80];
         this.failed = true;
         return false;
      }

      return true;
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      errorMessage = e.getMessage();
      this.failed = true;
      return false;
   }
}
//=========================================================
protected boolean validateOutputPath()
{
   try   
   {
      if (!this.parameters.string_exists(STRINGS[30]))
      {
         errorMessage = STRINGS[10];
         this.failed = true;
         return false;
      }
      
      // make sure the output directory located by the base profile exists.
      baseDirectory = this.parameters.string_get(STRINGS[79]);
      if (!Tools_FileSystem.exists_path(baseDirectory))
      {
         errorMessage = STRINGS[45];
         this.failed = true;
         return false;
      }

      // make sure the project directory doesn't already exist.
      String projectPath = baseDirectory + "" + projectName;
      
      // make sure the import directory does not already exist.
      outputPath = baseDirectory + "" + projectName + STRINGS[96];
      if (Tools_FileSystem.exists_path(outputPath))
      {
         errorMessage = STRINGS[67];
         this.failed = true;
         return false;
      }
      
      if (!Tools_FileSystem.exists_path(projectPath)) return true;
      
      errorMessage = STRINGS[21];
      this.failed = true;
      return false;
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      errorMessage = e.getMessage();
      this.failed = true;
      return false;
   }
}
//=========================================================
protected boolean readProjectName()
{
   try
   {
      if (!this.parameters.string_exists(STRINGS[57]))
      {
         errorMessage = STRINGS[100];
         this.failed = true;
         return false;
      }

      projectName = this.parameters.string_get(STRINGS[86]);
      if (projectName.length() > 1)
      {
         return true;
      }
      else
      {
         errorMessage = STRINGS[51];
         this.failed = true;
         return false;
      }
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      errorMessage = e.getMessage();
      this.failed = true;
      return false;
   }
}
//=========================================================
@Override
public boolean execute(IProgressMonitor monitor)
{
   try
   {
      String databaseType = STRINGS[97];

      //---------------------- 
      // [Step] Read parameters 
      
      if (!readGridSize()) return false;
      if (!readAnalysisMode()) return false;
      if (!readFileList()) return false;
      if (!readProjectName()) return false;
      if (!validateOutputPath()) return false;

      String importDirectoryName = projectName + STRINGS[7];
      outputPath = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, importDirectoryName);
      if (!createTables()) return false;

      
      String databasePath;
      
      currentNodeNumber = -999999;
      previousX = -999999.0;
      previousY = -999999.0;


      int sourceIndex = 1000;
      for (String filePath : fileList)
      {
         try
         {
            if (!this.cancelled)
            {
               System.out.println(STRINGS[35] + filePath);
               processFile(sourceIndex++, filePath, monitor);
            }
         }
         catch (Exception e) { throw e; }
      }
      System.out.println(STRINGS[20]);
      MemoryMonitor.singleton().print_runtime("");
      traceTable.finishedAppending(null);
      traceTable = null;
      
      monitor.setMessage_Level1(STRINGS[17]);
      System.out.println(STRINGS[77]);
      MemoryMonitor.singleton().print_runtime("");
      new TraceTable_Huge_Wrapper(traceTablePath);

      monitor.setMessage_Level1(STRINGS[34]);
      String importFolderPath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[93]);
      
      String metafilePath = Tools_FileSystem.confirmSubDirectoryExists(importFolderPath, STRINGS[22]);
      fileTable.saveToPath(outputPath);
      
      databasePath = metafilePath + STRINGS[52];
      
      DatabaseConnection database = JdbcUtil.createSource(databaseType, false, databasePath);
      
      long start = System.currentTimeMillis();
      
      System.out.println(STRINGS[85]);
      MemoryMonitor.singleton().print_runtime("");
      database.insertTable(nodeTable);
      database.exportRows(nodeTable, 0);
      
      System.out.println(STRINGS[56]);
      MemoryMonitor.singleton().print_runtime("");
      database.insertTable(pointTable);
      database.exportRows(pointTable, 0);

      database.insertTable(fileTable);
      database.exportRows(fileTable, 0);

      long elapsed = System.currentTimeMillis() - start;
      System.out.println(STRINGS[94] + Long.toString(elapsed));

      database.ensureColumn(STRINGS[84], STRINGS[53], DataType.Bool);
      database.execute(String.format(STRINGS[8], STRINGS[53]));
      
      database.ensureColumn(STRINGS[24], STRINGS[53], DataType.Bool);
      database.execute(String.format(STRINGS[64], STRINGS[53]));

      database.ensureColumn(STRINGS[84], STRINGS[88], DataType.Double);
      database.execute(String.format(STRINGS[18], STRINGS[89], STRINGS[23]));

      database.ensureColumn(STRINGS[84], STRINGS[63], DataType.Double);
      database.execute(String.format(STRINGS[42], STRINGS[91], STRINGS[55]));

      database.ensureColumn(STRINGS[84], STRINGS[16], DataType.Double);
      database.execute(String.format(STRINGS[42], STRINGS[6], STRINGS[38]));

      database.ensureColumn(STRINGS[24], STRINGS[89], DataType.Double);
      database.execute(String.format(STRINGS[4], STRINGS[89], STRINGS[23]));

      database.ensureColumn(STRINGS[24], STRINGS[91], DataType.Double);
      database.execute(String.format(STRINGS[98], STRINGS[91], STRINGS[55]));

      database.ensureColumn(STRINGS[24], STRINGS[6], DataType.Double);
      database.execute(String.format(STRINGS[98], STRINGS[6], STRINGS[38]));
      
      String gridMapPath = outputPath + STRINGS[58];
      gridConverter.save(gridMapPath);

      ParameterTree dbInfo = new ParameterTree();

      Date d = new Date();
      String dateTime = d.toString();
      
      dbInfo.string_put(STRINGS[47], databaseType);
      dbInfo.string_put(STRINGS[33], gridSizeName);
      dbInfo.string_put(STRINGS[43], analysisMode);

      dbInfo.bool_put(STRINGS[48], false);
      dbInfo.bool_put(STRINGS[28], true);
      dbInfo.bool_put(STRINGS[76], true);
      
      dbInfo.int_put(STRINGS[37], nodeTable.row_count());
      dbInfo.int_put(STRINGS[19], pointTable.row_count());
      dbInfo.long_put(STRINGS[66], recordCount);

      dbInfo.string_put(STRINGS[9], STRINGS[59]);
      dbInfo.string_put(STRINGS[75], dateTime);

      String importPath = outputPath + STRINGS[99];
      dbInfo.save(importPath);

      database.close();
      database = null;
      System.gc();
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
//===========================================================
protected void processFile(int sourceIndex, String inputFilePath, IProgressMonitor monitor) throws Exception
{
   try
   {
      if (!Tools_FileSystem.exists_file(inputFilePath)) return;
      
      String unixFilePath = Tools_FileSystem.convertToUnixFileName(inputFilePath);
      File sourceFile = new File(unixFilePath);

      fileCounter++;
      int fileRow = fileTable.row_increment();
      fileTable.putInt(fileRow, fileIdColumn, fileCounter);
      fileTable.putString(fileRow, fileNameColumn, sourceFile.getName());
      fileTable.putString(fileRow, fileParentColumn, sourceFile.getParent());
         
      String nodeKeyword = STRINGS[3];
      String pointKeyword = STRINGS[62];
      
      ArrayList<String> vectorList;
      int nodeNumber;
      int pointId;
      
      double endX;
      double endY;
   
      double pointX;
      double pointY;
      double pointValue;
      double traceValue;
      
      double midX;
      double midY;
      int p;
      int q;

      BufferedReader reader = new BufferedReader(new FileReader(inputFilePath)); 

      String line = reader.readLine();

      while (line != null)
      {
         if (this.cancelled) break;
         
         if ((line != null))
         {
            vectorList = Tools_Strings.tokenizer(line);
               
            if ((vectorList.size() >= 7 && vectorList.get(0).equalsIgnoreCase(nodeKeyword)))
            {
               nodeCounter++;
               currentNodeNumber = nodeCounter;
            
               nodeNumber = Integer.parseInt(vectorList.get(1));
               
               previousX = Double.parseDouble(vectorList.get(2));
               previousY = Double.parseDouble(vectorList.get(3));
               
               endX = Double.parseDouble(vectorList.get(4));
               endY = Double.parseDouble(vectorList.get(5));
               
               pointValue = Double.parseDouble(vectorList.get(6));
               
               int nodeRow = nodeTable.row_increment();
               
               nodeTable.putInt(nodeRow,  nodeIdColumn, nodeCounter);
               nodeTable.putInt(nodeRow, nodeNumberColumn, nodeNumber);
               nodeTable.putInt(nodeRow, sourceIndexColumn, sourceIndex);
               nodeTable.putInt(nodeRow, flagColumn, 1);
               
               nodeTable.putDouble(nodeRow, startXColumn, previousX);
               nodeTable.putDouble(nodeRow, startYColumn, previousY);
               nodeTable.putDouble(nodeRow, endXColumn, endX);
               nodeTable.putDouble(nodeRow, endYColumn, endY);
               nodeTable.putDouble(nodeRow, valueColumn, pointValue);
               
               String message = String.format(STRINGS[29], recordCount, nodeTable.row_count(), pointTable.row_count());               
               monitor.setMessage_Level1(message);
            }

            if ((vectorList.size() >= 6 && vectorList.get(0).equalsIgnoreCase(pointKeyword)))
            {
               pointId = Integer.parseInt(vectorList.get(1));
               
               pointX = Double.parseDouble(vectorList.get(2));
               pointY = Double.parseDouble(vectorList.get(3));
               pointValue = Double.parseDouble(vectorList.get(4));
               traceValue = Double.parseDouble(vectorList.get(5));
               
               if (!pointIdMap.containsKey(pointId))
               {  
                  int pointRow = pointTable.row_increment();
                  
                  pointTable.putInt(pointRow, pointIdColumn, pointId);
                  pointTable.putInt(pointRow, pointNumberColumn, pointId);
                  pointTable.putInt(pointRow, pointFlagColumn, 1);
                  pointTable.putInt(pointRow, pointTypeColumn, 1);
                  
                  pointTable.putDouble(pointRow, pointXColumn, pointX);
                  pointTable.putDouble(pointRow, pointYColumn, pointY);
                  pointTable.putDouble(pointRow, pointValueColumn, pointValue);

                  pointIdMap.put(pointId, pointRow);
               }

               midX = 0.5 * (pointX + previousX);
               midY = 0.5 * (pointY + previousY);
            
               gridConverter.setWorldLocation(midX, midY);
            
               p = gridConverter.inlineAt;
               q = gridConverter.crosslineAt;
            
               traceCounter++;
               int traceRow = traceBuffer.row_increment();
               
               traceBuffer.putInt(traceRow, traceKeyColumn, 0);
               traceBuffer.putInt(traceRow, traceSequenceColumn, traceCounter);
               traceBuffer.putInt(traceRow, traceFileColumn, fileCounter);
               traceBuffer.putInt(traceRow, traceNodeColumn, currentNodeNumber);
               traceBuffer.putInt(traceRow, tracePointColumn, pointId);
               
               traceBuffer.putInt(traceRow, traceGridXColumn, p);
               traceBuffer.putInt(traceRow, traceGridYColumn, q);
               
               traceBuffer.putFloat(traceRow, traceValueColumn, (float) traceValue);

               if (traceBuffer.row_count() > 5000)
               {
                  traceTable.appendTable(traceBuffer);
                  traceBuffer.row_clear(false);
               }

               recordCount++;
            }
         }
         
         line = reader.readLine();
      }
      
      if (traceBuffer.row_count() > 0)
      {
         traceTable.appendTable(traceBuffer);
         traceBuffer.row_clear(false);
      }
      
      reader.close();
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      throw e;
   }
}

}
