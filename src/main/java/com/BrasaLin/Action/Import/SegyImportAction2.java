/*
 * Imports a SEG-Y trace file into a new dataset directory. The file is read in blocks of up to
 * 2000 traces, and each block's headers are written as rows to a database. For post-stack data,
 * inline, crossline and x/y points are also collected into a geometry. execute drives the whole
 * flow: it runs four validators in a fixed order, builds the directory tree, calls importSegy
 * (which calls importEnsemble once per block), then saves the geometry and a parameter file. The
 * segy object, segyDictionary, geometry, database, table and the trace counters are fields shared
 * across these calls.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Geometry.SeismicGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

/**
 * Relies on inherited fields from ProcessAction: parameters, errorMessage, failed, cancelled,
 * title and bufferSize.
 */
public class SegyImportAction2 extends ProcessAction {

  /**
   * Every parameter key, message, header name and file suffix used below is read from this table
   * by index.
   */
  private static final String[] STRINGS;

  // Decodes the encoded string table.
  static {
    // All 56 slots start as empty strings, so an index the decoder never fills reads as "" rather
    // than null.
    String[] decoded = new String[56]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    int chunkLength = 26;
    int key = 126;
    boolean secondPart = false;
    int pos = -1;
    while (encoded.length() > 0) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:  mask = 20;  break;
          case 1:  mask = 103; break;
          case 2:  mask = 99;  break;
          case 3:  mask = 79;  break;
          case 4:  mask = 8;   break;
          case 5:  mask = 23;  break;
          default: mask = 46;  break;
        }
        // Each char is XORed with key XOR a mask chosen by position mod 7; for example, position 8
        // uses mask 103 because 8 % 7 is 1.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length) {
        // After each chunk, the char that follows it gives the length of the next chunk.
        chunkLength = encoded.charAt(pos);
        continue;
      }
      // The second pass switches to key 53 and an initial chunk length of 10, and the loop ends
      // after that pass.
      if (secondPart) break;
      secondPart = true;
      encoded = "";
      length = encoded.length();
      chunkLength = 10;
      key = 53;
      pos = -1;
    }
    STRINGS = decoded;
  }

  protected         String          parentDirectory           = "";
  protected         String          datasetName               = "";

  protected         String          outputDirectory           = "";
  protected         String          subDirectory              = "";

  /**
   * Default until validateStackParameters replaces it with the requested stack type.
   */
  protected         String          stackType            = STRINGS[17];
  protected         boolean         isPostStack               = true;

  protected         String          segyFileName;
  protected         Segy            segy                      = new Segy();
  /**
   * Set by validateSegyInput and later used as the denominator of the progress percentage.
   */
  protected         long            totalTraces               = 0;
  protected         long            tracesProcessed           = 0;
  protected         Segy_Dictionary segyDictionary            = new Segy_Dictionary();
  protected         SeismicGeometry geometry                  = new SeismicGeometry();
  /**
   * Counted per ensemble in importEnsemble and saved to the parameter file; tracesProcessed is
   * counted separately in importSegy.
   */
  protected         long            tracesImported            = 0;

  protected         String          databaseDirectory;
  protected         String          databasePath;
  /**
   * Stays null until the first ensemble arrives; importEnsemble uses the null check to create the
   * table, database and indexes exactly once.
   */
  protected         DatabaseConnection         database;
  protected         Table_Abstract         table;

  /**
   * One-based running trace number that continues across ensembles.
   */
  protected         long            nextTraceIndex            = 1;


  /** default constructor. */
  public SegyImportAction2() {
    title = STRINGS[27];
    bufferSize = 1024;
  }

  @Override
  protected void reset() {
  }



  /**
   * Needs outputDirectory to be set first; on failure it records the message and sets failed, like
   * the validators.
   */
  protected boolean createOutputSubDirectory() {
    try {
      subDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[45]);
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      failed = true;
      return false;
    }
  }



  /**
   * Every validator follows the same contract: on a missing or invalid value it sets errorMessage
   * and failed and returns false, and an exception is also logged to ExceptionMonitor.
   */
  protected boolean validateSegyInput() {
    try {
      if (! parameters.string_exists(STRINGS[35]))
      { errorMessage = STRINGS[32];
        failed = true;
        return false;  }                                // fail

      segyFileName = parameters.string_get(STRINGS[15]);

      segy.setFileName(segyFileName);
      if (! segy.isFileOK())
      { errorMessage = STRINGS[42];
        failed = true;
        return false;    }

      // Taken only after the file check succeeds, so a rejected file leaves totalTraces at 0.
      totalTraces = segy.traceCount();
      return true;

    }

    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      failed = true;
      return false;
    }
  }



  protected boolean validateOutputDirectory() {
    try {
      if (! parameters.string_exists(STRINGS[11]))
      { errorMessage = STRINGS[33];
        failed = true;
        return false;
      }

      parentDirectory = parameters.string_get(STRINGS[47]);

      if (! Tools_FileSystem.exists_path(parentDirectory))
      { errorMessage = STRINGS[37];
        failed = true;
        return false;  }

      // The target directory must not already exist, so the import never writes into an existing
      // dataset.
      outputDirectory = parentDirectory + "" + datasetName;
      if (Tools_FileSystem.exists_path(outputDirectory))
      { errorMessage = STRINGS[30];
        failed = true;
        return false;   }

      return true;
    }

    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      failed = true;
      return false;
    }
  }



  protected boolean validateStackParameters() {
    try {
      if (! parameters.string_exists(STRINGS[2]))
      { errorMessage = STRINGS[14];
        failed = true;
        return false;  }

      stackType = parameters.string_get(STRINGS[2]);
      // Any stack type other than the post-stack value (compared ignoring case) selects the
      // pre-stack path for indexes and geometry.
      isPostStack = stackType.equalsIgnoreCase(STRINGS[9]);

      if (! parameters.string_exists(STRINGS[1]))
      { errorMessage = STRINGS[23];
        failed = true;
        return false;  }

      String fileName = parameters.string_get(STRINGS[1]);
      segyDictionary.setOpenFileName(fileName);
      if (! segyDictionary.isFileNameValid())
      { errorMessage = STRINGS[46];
        failed = true;
        return false;  }

      // The chosen dictionary must match the stack mode just derived.
      if (! segyDictionary.isValidPostStack(isPostStack))
      { errorMessage = STRINGS[6];
        failed = true;
        return false;  }

      return true;
    }

    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      failed = true;
      return false;
    }
  }



  protected boolean validateDatasetName() {
    try {
      if (! parameters.string_exists(STRINGS[40]))
      { errorMessage = STRINGS[29];
        failed = true;
        return false;   }

      datasetName = parameters.string_get(STRINGS[51]);
      // Names of length 0 or 1 are rejected; for example, "A" fails and "AB" passes.
      if (datasetName.length() > 1) return true;

      errorMessage = STRINGS[0];
      failed = true;
      return false;
    }

    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      failed = true;
      return false;
    }
  }



  @Override
  public boolean execute(IProgressMonitor monitor) {
    try {
      // Order matters: validateDatasetName must run before validateOutputDirectory, because the
      // output path is built from datasetName.
      if (! validateStackParameters()) return false;
      if (! validateSegyInput()) return false;
      if (! validateDatasetName()) return false;
      if (! validateOutputDirectory()) return false;

      outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, datasetName);
      if (! createOutputSubDirectory()) return false;

      // The geometry receives the trace count before any points are added during the import.
      geometry.setTraceCount(totalTraces);
      importSegy(segy, monitor);
      // Points are only added in post-stack mode, so finish runs only then.
      if (isPostStack) geometry.finish();

      // On cancel the whole output directory is deleted, so no partial dataset is left behind.
      if (cancelled) {
        Tools_FileSystem.deletePathIfExists(outputDirectory);
        errorMessage = STRINGS[36];
        failed = true;
        return false;
      }

      monitor.setMessage_Level1(STRINGS[31]);

      if (isPostStack) {
        String geometryFileName = outputDirectory + STRINGS[3];
        geometry.save(geometryFileName);
      }

      String segyDictFileName = outputDirectory + STRINGS[19] + Segy_Dictionary.FILE_EXTENSIONS;
      segyDictionary.setFileName(segyDictFileName);

      // Summarises the import in a parameter tree: trace count, dictionary path, date, stack type,
      // source file, samples per trace and sample interval.
      ParameterTree params = new ParameterTree();
      Date today = new Date();
      String dateString = today.toString();

      params.long_put(STRINGS[54],         tracesImported);
      params.string_put(STRINGS[34], STRINGS[24]);
      params.string_put(STRINGS[49],  STRINGS[15]);
      params.string_put(STRINGS[4], segyDictFileName);
      params.string_put(STRINGS[41],   dateString);
      params.string_put(STRINGS[18],    stackType);
      params.string_put(STRINGS[15],    segyFileName);
      params.int_put   (STRINGS[38],    segy.samplesPerTrace());
      params.double_put(STRINGS[22],  segy.sampleInterval());

      String paramsFileName = outputDirectory + STRINGS[20];
      params.save(paramsFileName);

      return true;
    }

    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      failed = true;
      return false;
    }
  }



  /**
   * Stamps two header columns, one from firstTraceIndex and one from nextTraceIndex, each with a
   * step of 1L. For example, after a first ensemble of 2000 traces, nextTraceIndex moves from 1 to
   * 2001.
   */
  protected void importEnsemble(long firstTraceIndex, Ensemble ensemble) throws Exception {
    try {

      Tools_Ensemble.setHeaderLong(ensemble,
                                 STRINGS[25],
                                 STRINGS[13],
                                 0,
                                 firstTraceIndex,
                                 1L);
      Tools_Ensemble.setHeaderLong(ensemble,
                                 STRINGS[52],
                                 STRINGS[8],
                                 0,
                                 nextTraceIndex,
                                 1L);
      nextTraceIndex += ensemble.traceCount();

      if (database == null) {
        // The table layout comes from the first ensemble's header dictionary; later ensembles
        // reuse it.
        table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[52]);
        databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[44]);
        databasePath = databaseDirectory + STRINGS[55];
        database = JdbcUtil.createSource(STRINGS[39],
                                        false,
                                        databasePath);
        database.insertTable(table);

        // Post-stack data gets two column indexes and pre-stack data gets one.
        if (isPostStack) {
          database.createIndex(STRINGS[52],
                               STRINGS[53]);
          database.createIndex(STRINGS[52],
                               STRINGS[5]);
        } else {
          database.createIndex(STRINGS[52],
                               STRINGS[26]);
        }
      }

      // The same table is refilled from each ensemble and its rows exported, so its contents are
      // valid only until the next call.
      table.populateFromEnsemble(ensemble);
      database.exportRows(table, 0);

      if (isPostStack) {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        // Header positions are looked up once per ensemble, then each trace adds its inline,
        // crossline, x and y to the geometry.
        int    xheader = dictionary.getEntryIndex(STRINGS[52], STRINGS[43]);
        int    yheader = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[7]);
        int inlineheader = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[16]);
        int crosslineheader = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[12]);

        for (int i=0; i<ensemble.traceCount(); i++) {
          Column_Abstract headers = ensemble.trace(i).header();
          double    x = headers.getDouble(xheader);
          double    y = headers.getDouble(yheader);
          int  inline = headers.getInt(inlineheader);
          int xline   = headers.getInt(crosslineheader);
          geometry.addPoint(inline, xline, x, y);
        }
      }
      tracesImported += ensemble.traceCount();

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }



  /**
   * Reads the file in blocks of up to 2000 traces. It rebuilds the ensemble for each block, adds
   * amplitude statistics, passes the block to importEnsemble and reports progress after each one.
   */
  protected void importSegy(Segy segy, IProgressMonitor progress) throws Exception {
    try {
      if (cancelled) return;

      // The dictionary is attached to the segy field, which is the same object execute passes in
      // as segy.
      this.segy.setSegyDictionary(segyDictionary);

      Ensemble ensemble = new Ensemble();
      // Header entries come from the SEG-Y dictionary, plus one extra Int entry.
      segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
      ensemble.dictionary().addEntry(STRINGS[52],
                                     STRINGS[48],
                                     DataType.Int);
      int firstTraceIndex = 0;
      int ensembleSize = 2000;

      long[] traceIndices = new long[ensembleSize];

      int sampleCount = segy.bytesPerTrace();
      // sampleCount holds bytes per trace here, so 1000 bytes per trace gives a 2,000,000-byte
      // buffer.
      int bufferSize = sampleCount * ensembleSize;
      ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
      // The buffer uses the byte order declared in the file's binary header.
      ByteOrder endian = segy.binaryHeader().byteOrder;
      buffer.order(endian);

      String fileName = segy.fileName();
      RandomAccessFile file = new RandomAccessFile(fileName, "");

      while (firstTraceIndex < segy.traceCount()) {
        if (cancelled) break;

        // Indices cover one block; the second pass, for example, requests traces 2000 through
        // 3999.
        for (int i=0; i<ensembleSize; i++) { traceIndices[i] = i + firstTraceIndex; }

        ensemble.clearTraces(false);
        segy.populateEnsemble(ensemble, traceIndices, ensembleSize, true, true);
        // Amplitude statistics are computed before importEnsemble, so they are part of the header
        // rows written to the database.
        Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[28]);
        Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[50]);
        importEnsemble(firstTraceIndex, ensemble);
        tracesProcessed += ensemble.traceCount();

        String message = String.format(STRINGS[10], tracesProcessed);
        progress.setMessage_Level1(message);
        // For example, 4000 of 10000 traces gives 40.0; with zero traces the loop never runs, so
        // no division happens.
        progress.setPercentDone(100.0 * tracesProcessed / totalTraces);
        firstTraceIndex += ensembleSize;
      }

      file.close();

      System.out.println( String.format(STRINGS[21], tracesProcessed) );
      System.gc();
    }

    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
}
