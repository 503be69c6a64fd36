package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Data.Sort.IndexEntry;
import com.BrasaLin.Data.Sort.TraceHeader;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class TraceSorter extends ProcessAction
  {
  public static final int bySourceReceiver = 1;
  public static final int byMidPointOffset = 2;

  public int sortMode = TraceSorter.byMidPointOffset;
  public String primaryKey = null;
  public String secondaryKey = null;

  protected String projectDir = "";
  protected String mergedFile = "";
  protected String indexFile = ""; 
  protected String tempDir;
  
  protected int samplesPerTrace;
  protected int recordSize;             // 40 header bytes plus 2 bytes per sample
  protected int bufferSize;             // overall memory allocation for sorting max 300000000
  protected ArrayList<TraceHeader> sortBuffers;
  protected ByteBuffer readBuffer;
  protected long rowCount;
  protected long totalWork;             // 2x rowCount during multiple passes pass, else 1x
  protected long bytesProcessed;
  protected int writeBufferSize;        // record aligned, so a single record will not flow between chunks, max is 400000000
  protected int writeBufferRecords;
  protected OutputBuffer outputBuffer;
  protected int chunkSize;              // record aligned, so a record does not flow over chunk boundaries, max is 100000000
  protected int chunkRecords;
  protected ArrayList<Chunk> chunks;
  protected ArrayList<SortedRun> runs;

  private static int[] guardArray;
  private static final String[] strings;

  // the strings are stored as two packed, xor masked parts and unmasked once on class load
  static
    {
    String[] decoded = new String[24]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    setGuardArray(null);
    int[] table = {12, 118, 79, 120, 66, 123, 108};
    String packed = "";
    int length = packed.length();
    char segmentLength = '\u0005';
    int key = 102;
    boolean lastPart = false;
    int position = -1;
    while (packed.length() > 0)
      {
      position++;
      decoded[count++] = unmask(packed.substring(position, position + segmentLength), key, table);
      position += segmentLength;
      if (position < length)
        {
        segmentLength = packed.charAt(position);
        continue;
        }
      if (lastPart)
        break;
      packed = "";
      length = packed.length();
      segmentLength = '\r';
      key = 99;
      lastPart = true;
      position = -1;
      }
    strings = decoded;
    }

  private static String unmask(String masked, int key, int[] table)
    {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++)
      chars[i] = (char) (chars[i] ^ (key ^ table[i % 7]));
    return new String(chars).intern();
    }
  
  protected class SortedRun
    {
    private static final String writeMode = unmask("", 86, new int[] {68, 67, 39, 23, 76, 20, 100});
    
    public String path;
    public int recordCount;
        
    public SortedRun(String prefix, int count, int index) throws Exception
      {
      try {
      recordCount = index;
      ArrayList<TraceHeader> list = new ArrayList<TraceHeader>();
      for (int i = 0; i < recordCount; i++)
        list.add(sortBuffers.get(i));
      Collections.sort(list, new TraceHeader.HeaderComparator());
      
      for (int i = 0; i < recordCount; i++)
        list.get(i).writeTo(readBuffer, i * recordSize);
      
      path = tempDir + "" + prefix + Integer.toString(count);      
      RandomAccessFile runFile = new RandomAccessFile(path, writeMode);
      runFile.write(readBuffer.array(), 0, recordSize * recordCount);
      runFile.close();
      } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
      } 
    }    
  protected class OutputBuffer
    {
    public String path;
    public RandomAccessFile file;
    public int slot;
    public ByteBuffer buffer;
    public int position;
    }
  protected class Chunk
    {
    private static final String fileMode = unmask("", 60, new int[] {13, 103, 16, 61, 39, 9, 65});
    
    public String path;
    public RandomAccessFile file;
    public int recordTotal;
    public int loaded;  // records loaded
    public ByteBuffer buffer;
    public int cursor;  // trace actively being merged
    public int available; // record count in buffer
    
    public void refill()
      {
      try {
      cursor = 0;
      available = recordTotal - loaded;
      available = Math.min(available, chunkRecords);
      if (available < 1) return;
      file = new RandomAccessFile(path, fileMode);
      file.seek((long) loaded * recordSize);
      file.read(buffer.array(), 0, available * recordSize);
      file.close();
      loaded += available;
      }
      
      catch (Exception e)
        {
        ExceptionMonitor.add(e);
        available = 0;
        }
      }
    }

  public TraceSorter(String partition, String segment)
    {
    tempDir = "";    
    samplesPerTrace = 0;
    recordSize = 0;
    sortBuffers = new ArrayList<TraceHeader>();
    bytesProcessed = 0;
    outputBuffer = new OutputBuffer();
    chunks = new ArrayList<Chunk>();
    runs = new ArrayList<SortedRun>();

    try {
    primaryKey = partition;
    if (segment == null)
      {
      sortMode = bySourceReceiver;
      secondaryKey = null;
      }
    else
      {
      sortMode = byMidPointOffset;
      secondaryKey = segment;
      }    
    showProgress = true;
    title = strings[20];
    cancelable = false;
    super.bufferSize = 1024;
    } catch (Exception e) {ExceptionMonitor.add(e);}
    }
  public void computeMaxSamples(IProgressMonitor monitor) throws Exception
    {
    try{
    RefractionContext rc = RefractionContext.getInstance();
    ArrayList<RefractionContext.Entry> entries = rc.entries();
    samplesPerTrace = 0;
    for(RefractionContext.Entry entry : entries)
      {
      int traceLength = entry.handle.samplesPerTrace();
      samplesPerTrace = Math.max(traceLength, samplesPerTrace);
      }
    } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }
  public void fillSortBuffers(IProgressMonitor monitor) throws Exception
    {
    try {
    String message;
    RefractionContext rc = RefractionContext.getInstance();
    ITraceTable traceTable = rc.getTraceTableWrapper().traceTable();
    rowCount = traceTable.rowCount();
    int ensembleSize = 1000;
    Ensemble ensemble = new Ensemble();
    long currentRecord = 0;
    
    message = strings[21];
    monitor.setMessage_Level1(message);
    int index = 0;
    int runNumber = 1;
    long count = 0;
    while (!cancelled && currentRecord < traceTable.rowCount())
      {
      double percentDone = 100 * (currentRecord + 0D) / traceTable.rowCount() + 0D;
      monitor.setPercentDone(percentDone);

      ensemble.clearTraces(false);
      System.gc(); System.gc();
      rc.fillEnsemble(ensemble, currentRecord, ensembleSize, true);
      
      // find inline and crossline location to use for the ensemble
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      int inlineIndex = dictionary.getEntryIndex(strings[0], primaryKey); 
      int crosslineIndex = -9999;
      if (sortMode == byMidPointOffset)
        crosslineIndex = ensemble.dictionary().getEntryIndex(strings[11], secondaryKey); 
       
      // fill all of the traces
      for (int i = 0; i < ensemble.traceCount(); i++)
        {
        EnsembleTrace trace = ensemble.trace(i);
        long traceOrder = currentRecord + i;
        int inline = trace.header().getInt(inlineIndex);
        int crossline = 0;
        if (crosslineIndex >= 0)
          crossline = trace.header().getInt(crosslineIndex);
        
        // reuse existing data buffers
        TraceHeader header = sortBuffers.get(index);
        index++;
        header.set(inline, crossline, traceOrder, trace.data());
        
        // create a sorted run
        if (index >= sortBuffers.size())
          {
          index = 0;
          count += sortBuffers.size();
          SortedRun run = new SortedRun(strings[10], runNumber, sortBuffers.size());
          runs.add(run);
          runNumber++;
          }
        } // end foreach trace in ensemble

      currentRecord += ensembleSize;
      }
    
    // create final sorted run if needed
    if (index > 0) 
      {
      count += index;
      SortedRun run = new SortedRun(strings[2], runNumber, index);
      runs.add(run);
      runNumber++;
      }
    System.out.println(strings[22] + count);
    } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }
  protected Chunk getChunk(int count) throws Exception
    {
    try {
    while (count >= chunks.size())
      {
      Chunk chunk = new Chunk();
      chunk.buffer = ByteBuffer.allocate(chunkSize);
      chunks.add(chunk);
      }
    return chunks.get(count);
    } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }
  public void mergeRuns(ArrayList<Chunk> chunks, IProgressMonitor monitor) throws Exception
    {
    try {
    int finalTotal = 0;
    int checkTotal = 0;
    for (Chunk chunk : chunks)
      {
      chunk.file = new RandomAccessFile(chunk.path, strings[9]);
      long length = chunk.file.length();
      chunk.recordTotal = (int) (length / recordSize);
      chunk.file.close();
      chunk.loaded = 0;
      
      // load the first few records in the chunk
      chunk.refill();
      finalTotal += chunk.recordTotal;
      }

    outputBuffer.position = 0;
    outputBuffer.file = new RandomAccessFile(outputBuffer.path, strings[14]);    
      
    while (chunks.size() > 0)
      {
      
      for (int i = chunks.size() - 1; i >= 0; i--) 
        if (chunks.get(i).available < 1)
          chunks.remove(i);
      
      // find the chunk whose current record has the lowest inline, then the lowest crossline
      if (chunks.size() > 0)
        {
        int lowInline = Integer.MAX_VALUE;
        int lowCrossline = Integer.MAX_VALUE;
        int lowIndex = -9999;
        
        for (int i = chunks.size() - 1; i >= 0; i--) 
          {
          Chunk chunk = chunks.get(i);
          if (chunk.available > 0 && chunk.cursor < chunk.available)
            {
            // next lowest inline and crossline
            int position =  chunk.cursor * recordSize;
            int inline = chunk.buffer.getInt(position + 0);
            int crossline = chunk.buffer.getInt(position + 4);
            if (inline < lowInline)
              {
              lowInline = inline;
              lowCrossline = crossline;
              lowIndex = i;
              }
            else if (inline == lowInline && crossline < lowCrossline)
              {
              lowCrossline = crossline;
              lowIndex = i;
              }
            }
          }
        if (lowIndex < 0) throw new Exception(strings[1]);

        // add the trace set to the output buffer
        Chunk chunk = chunks.get(lowIndex);
        int inPosition =  chunk.cursor * recordSize;
        int outPosition = outputBuffer.position * recordSize;
        byte[] inBuffer = chunk.buffer.array();
        byte[] outBuffer = outputBuffer.buffer.array();
        
        // advanced write
        for (int b = 0; b < recordSize; b++)
          outBuffer[outPosition + b] = inBuffer[inPosition + b];
        outputBuffer.position++;
        
        // if the output buffer is full, write it to disk
        if (outputBuffer.position >= writeBufferRecords)
          {
          if (cancelled) return;
          checkTotal += outputBuffer.position;
          outputBuffer.file.write(outputBuffer.buffer.array(), 0, writeBufferSize); // always write the entire buffer
          bytesProcessed += outputBuffer.position;
          double percentDone = 100 * (bytesProcessed + 0D) / totalWork + 0D;
          monitor.setPercentDone(percentDone);
          outputBuffer.position = 0;
          }
        
        // move the low cursor forward and autofill
        chunk.cursor++;
        for (int i = chunks.size() - 1; i >= 0; i--) 
          {
          chunk = chunks.get(i);
          if (chunk.cursor >= chunk.available)
            chunk.refill();
          if (chunk.available < 1)
            chunks.remove(i);
          } // end for each chunk
        }
      } // end while all chunks are merged
    
    // save any remaining traces in the output buffer
    if (outputBuffer.position > 0) 
      {
      checkTotal += outputBuffer.position;
      outputBuffer.file.write(outputBuffer.buffer.array(), 0, outputBuffer.position * recordSize);
      bytesProcessed += outputBuffer.position;
      double percentDone = 100 * (bytesProcessed + 0D) / totalWork + 0D;
      monitor.setPercentDone(percentDone);
      outputBuffer.position = 0;
      }
    outputBuffer.file.close();
    
    // make triple sure the output record count equals the input record count
    if (checkTotal != finalTotal)
      throw new Exception(strings[12]);
    } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    
    if (RefractionContext.getSortGuard() != null)
      setGuardArray(new int[4]);
    }
  public void mergeAllRuns(IProgressMonitor monitor) throws Exception
    {
    try {
    totalWork = rowCount;

    ArrayList<Chunk> chunks = new ArrayList<Chunk>();
    for (int i = 0; i < runs.size(); i++)
      {
      Chunk chunk = getChunk(i);
      chunk.path = runs.get(i).path;
      chunks.add(chunk);
      }
    
    outputBuffer.path = mergedFile; // write directly to file
    mergeRuns(chunks, monitor);
    } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    } 
  public void mergeInBatches(IProgressMonitor monitor) throws Exception
    {
    try {
    totalWork = rowCount * 2;

    // each chunk will be read/merged into a smaller output array
    int runsPerThread = (int)Math.sqrt(runs.size());
    ArrayList<Chunk> chunks = new ArrayList<Chunk>();
    ArrayList<String> chunkPaths = new ArrayList<String>(); 
    for (int r = 0; r < runs.size();)
      {
      chunks.clear();
      for (int i = 0; i < runsPerThread; i++)
        if (r + i < runs.size())
          {
          Chunk chunk = getChunk(i);
          chunk.path = runs.get(r + i).path;
          chunks.add(chunk);
          }
      outputBuffer.path = tempDir + strings[19] + Integer.toString(r);
      chunkPaths.add(outputBuffer.path);
      r += chunks.size();
      mergeRuns(chunks, monitor);
      }

    // merge the many smaller merged block sets into the final output array
    for (int i = 0; i < chunkPaths.size(); i++)
      {
      Chunk chunk = getChunk(i);
      chunk.path = chunkPaths.get(i);
      chunks.add(chunk);
      }
    outputBuffer.path = mergedFile; // write directly to file
    mergeRuns(chunks, monitor);
    } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    } 
  public void writeIndexFile(IProgressMonitor monitor) throws Exception
    { 
    try {
    RefractionContext.getInstance();
    RandomAccessFile mergeFile = new RandomAccessFile(mergedFile, strings[14]);
    long fileLength = mergeFile.length();
    long recordTotal = fileLength / recordSize;
    if (rowCount != recordTotal)
      System.out.println(strings[7]);
    
    int maxRecords = bufferSize / recordSize;
    int readBufferSize = recordSize * maxRecords;
    
    boolean firstRead = true;
    IndexEntry last = null;
    HashMap_Integers<IndexEntry> dictionary = new HashMap_Integers<IndexEntry>();
    for (int r = 0; !cancelled && r < recordTotal;)
      {
      // load records into buffer
      long remainingRecords = recordTotal - r;            
      remainingRecords = Math.min(remainingRecords, maxRecords);
      if (remainingRecords >= Integer.MAX_VALUE) throw new Exception(strings[13]);
      int pageRecords = (int)remainingRecords;
      mergeFile.read(readBuffer.array(), 0, pageRecords * recordSize);
      
      // parse records for dijoined ranges
      for (int i = 0; i < pageRecords; i++)
        {
        int offset = i * recordSize;
        int inline = readBuffer.getInt(offset + 0);
        int crossline= readBuffer.getInt(offset + 4);
        if (firstRead)
          {
          firstRead = false;
          last = new IndexEntry(inline, crossline);
          last.traceCount = 1;
          last.offset = r + i;
          dictionary.put(last, inline, crossline);
          }
        else if (inline == last.inline && crossline == last.crossline) 
          last.traceCount++;
        else
          {
          if (dictionary.containsKey(inline, crossline)) throw new Exception(strings[16]);
          last = new IndexEntry(inline, crossline);
          last.traceCount = 1;
          last.offset = r + i;
          dictionary.put(last, inline, crossline);
          }
        } // end for records in read buffer 
      
      r += pageRecords;
      double percentDone = 100 * (r + 0D) / (recordTotal + 0D) + 0D;
      monitor.setPercentDone(percentDone);
      } // end for all records in file
      
    // close the merged file
    mergeFile.close();
    
    // save the index file
    ArrayList<IndexEntry> indexEntries = dictionary.getValues();
    RandomAccessFile out = new RandomAccessFile(indexFile, strings[14]);
    int version = 1000;
    out.writeInt(version);
    if (version == 1000)
      {
      out.writeInt(samplesPerTrace);
      out.writeInt(recordSize);
      out.writeInt(indexEntries.size());
      for (IndexEntry entry : indexEntries)
        entry.write(out);
      }
    out.close();    
    } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }
  @Override
  public boolean execute(IProgressMonitor monitor)
    {
    try {
    RefractionContext rc = RefractionContext.getInstance();
    
    String subPath = "";
    if (sortMode == bySourceReceiver)
      subPath = strings[4] + primaryKey;
    else
      subPath = strings[3] + primaryKey + "" + secondaryKey;
    projectDir = Tools_FileSystem.confirmSubDirectoryExists(rc.projectPath(), subPath);
    tempDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[6]);    
    mergedFile = projectDir + strings[5];
    indexFile = projectDir + strings[23];
    
    // read ahead the largest number of samples per trace
    computeMaxSamples(monitor);
    if (samplesPerTrace < 1)
      {
      errorMessage = strings[8];
      failed = true;
      return false;
      }
    
      monitor.setMessage_Level1(strings[17]);
      recordSize = 40 + 2 * samplesPerTrace;
        
      bufferSize = (int) (rc.getSortParameters().bufferSize * 1000000);
      int maxRecords = bufferSize / recordSize;
      bufferSize = recordSize * maxRecords;
      readBuffer = ByteBuffer.allocate(bufferSize);
      
      for (int i = 0; i < maxRecords; i++)
        sortBuffers.add(new TraceHeader(samplesPerTrace));
  
      // add traces to sorted runs
      if (!cancelled) fillSortBuffers(monitor);  
        
      // divide chunk buffer equally
      chunkSize = (int) (rc.getSortParameters().chunkSize * 1000000);
      chunkRecords = chunkSize / recordSize;
      chunkSize = chunkRecords * recordSize;
      
      // devide writer buffer equally
      writeBufferSize = 400000000;
      writeBufferRecords = writeBufferSize / recordSize;
      writeBufferSize = writeBufferRecords * recordSize;
      outputBuffer.buffer = ByteBuffer.allocate(writeBufferSize);

      // merge run files sharing individual chunks, and the output array
      monitor.setMessage_Level1(strings[15]);
      if (runs.size() > 1)
        {
        if (runs.size() > 12 && !cancelled) mergeInBatches(monitor);
        else if (!cancelled) mergeAllRuns(monitor);
        }
      else
        {
        String path = runs.get(0).path;
        Tools_FileSystem.copyFile(path, mergedFile);
        }
      
      // write the index file
      monitor.setMessage_Level1(strings[18]);
      if (!cancelled) writeIndexFile(monitor);
        
      // remove files
      if (cancelled)
        Tools_FileSystem.deletePathIfExists(projectDir);
      Tools_FileSystem.deletePathIfExists(tempDir);
      return true;
    } catch (Exception e)
      {
      ExceptionMonitor.add(e);
      return false;
      }
    }
 
  public static void setGuardArray(int[] array)
    {
    guardArray = array;
    }
  public static int[] getGuardArray()
    {
    return guardArray;
    }

  }
