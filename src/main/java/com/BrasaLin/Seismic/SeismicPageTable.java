package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class SeismicPageTable extends AbstractTableModel
{
  protected String filePath;
  protected String dataFileName;
  protected boolean loaded;
  protected int sampleCount;
  protected int headerBytes;
  protected int traceBytes;
  protected float sampleInterval;
  protected double binSize;
  protected ArrayList<Page> pages;
  protected float sampleBuffer[];
  protected boolean ready;
  protected HashMap_Integers<Integer> seenKeys;
  protected int version;
  private static final String[] strings;

  // Decodes the string table used by this class.
  static
  {
    String[] decoded=new String[25]; java.util.Arrays.fill(decoded, "");
    int count=0;
    String packed="";
    int packedLength=packed.length();
    char chunkLength='\u0005';
    int position=-1;
    int key=98;
    boolean lastBlock=false;
    while (true)
    {
      position++;
      char[] chars=packed.substring(position, Math.min(position+chunkLength, packed.length())).toCharArray();
      for (int i=0;i<chars.length;i++)
      {
        int mask;
        switch (i%7)
        {
          case 0: mask=32; break;
          case 1: mask=8; break;
          case 2: mask=51; break;
          case 3: mask=3; break;
          case 4: mask=88; break;
          case 5: mask=65; break;
          default: mask=15; break;
        }
        chars[i]=(char) (chars[i]^(key^mask));
      }
      decoded[count++]=new String(chars).intern();
      position+=chunkLength;
      if (position<packedLength)
      {
        chunkLength=packed.charAt(position);
        continue;
      }
      if (lastBlock) break;
      lastBlock=true;
      packed="";
      packedLength=packed.length();
      chunkLength='\n';
      position=-1;
      key=44;
    }
    strings=decoded;
  }

  public boolean isLoaded()
  {
    return loaded;
  }
  
  public double getBinSize()
  {
    return binSize;
  }
  
  public int getPageCount()
  {
    return pages.size();
  }
  
  public Page getPage(int index)
  {
    return pages.get(index);
  }
  
  public SeismicPageTable(String filePath_)
  {
    loaded=false;
    pages=new ArrayList<>();
    ready=false;
    version=-9999;
    try
    {
      loaded=false;
      filePath=filePath_;
      dataFileName=filePath+strings[3];
      if (!Tools_FileSystem.exists_path(filePath)) return;
      if (!Tools_FileSystem.exists_file(dataFileName)) return;
      RandomAccessFile file=new RandomAccessFile(dataFileName,strings[20]);
      version=1001;
      int marker=file.readInt();
      if (marker!=5645645)
      {
        file.close();
        return;
      }
      version=file.readInt();
      if ((version==1000) || (version==1001))
      {
        sampleInterval=file.readFloat();
        headerBytes=file.readInt();
        sampleCount=file.readInt();
        int pageCount=file.readInt();
        binSize=file.readDouble();
        traceBytes=headerBytes+2*sampleCount;
        for (int page=0;page<pageCount;page++)
        {
          Page page_=new Page();
          page_.index=file.readInt();
          page_.traceCount=file.readInt();
          page_.start=file.readDouble();
          page_.end=file.readDouble();
          page_.fileName=filePath+strings[15]+Integer.toString(page_.index);
          pages.add(page_);
        }
        loaded=true;
      }
      file.close();
    }
    catch (Exception error)
    {
      ExceptionMonitor.add(error);
    }
  }
  
  public void loadTraces(int page,Ensemble ensemble,boolean includeDeadTraces) throws Exception
  {
    loadTraces(page,ensemble,includeDeadTraces,true);
  }
 
  public void loadTraces(int page_,Ensemble ensemble,boolean includeDeadTraces,boolean clear) throws Exception
  {
    try
    {
      if (clear) ensemble.clearTraces(false);
      if ((page_<0) || (page_>=pages.size())) return;
      Page page=(Page) pages.get(page_);
      if (page.traceCount<1) return;
      int bytes=page.traceCount*traceBytes;
      RandomAccessFile file=new RandomAccessFile(page.fileName,strings[21]);
      long length=file.length();
      if (length!=bytes) 
      {
        file.close();
        throw new Exception(strings[1]);
      }
      ByteBuffer buffer=ByteBuffer_Shared.buffer(0,bytes);
      buffer.order(ByteOrder.BIG_ENDIAN);

      int testLength=file.read(buffer.array(),0,bytes);
      file.close();
      if (testLength!=bytes)
      {
        throw new Exception(strings[10]);
      }
      EnsembleHeaderDictionary dictionary=ensemble.dictionary();
      int keyA=dictionary.addEntry(strings[17],strings[8],DataType.Int);
      int keyB=ensemble.dictionary().addEntry(strings[0],strings[4],DataType.Int);
      int keyC=ensemble.dictionary().addEntry(strings[0],strings[5],DataType.Long);
      if (sampleBuffer==null) sampleBuffer=new float[sampleCount];
      if (sampleBuffer.length!=sampleCount) sampleBuffer=new float[sampleCount];
      for (int trace=0;trace<page.traceCount;trace++)
      {
        int offset=trace*traceBytes;
        // Each trace record starts with a marker that also reveals the byte order.
        int marker=buffer.getInt(offset+0);
        if (marker!=8254829)
        {
          buffer.order(ByteOrder.LITTLE_ENDIAN);
          marker=buffer.getInt(offset+0);
          if (marker!=8254829) throw new Exception(strings[12]);
        }
        int fileTrace=buffer.getInt(offset+8);
        int channel=buffer.getInt(offset+4);
        float scale=buffer.getFloat(offset+12);
        int fieldRecord=buffer.getInt(offset+16);
        EnsembleTrace traceData=ensemble.addTrace();
        traceData.header().putInt(keyA,fileTrace);
        traceData.header().putInt(keyB,channel);
        traceData.header().putLong(keyC,fieldRecord);
        int dataOffset=offset+headerBytes;
        for (int i=0;i<sampleCount;i++)
        {
          short value=buffer.getShort(dataOffset+2*i);
          sampleBuffer[i]=value/scale;
        }
        traceData.data().insertArray(sampleBuffer,sampleBuffer.length);
        traceData.data().setSampleInterval(sampleInterval);
      }
      Tools_Ensemble.killTraces(ensemble);
    }
    catch (Exception error)
    {
      ExceptionMonitor.add(error);
      throw error;
    }
  }
  
  public void configure(double binSize_,int headerBytes_,int traceBytes_,float sampleInterval_,int sampleCount_)
  {
    try
    {
      ready=false;
      pages.clear();
      loaded=false;
      binSize=Math.max(binSize_,10.0);
      headerBytes=headerBytes_;
      traceBytes=traceBytes_;
      sampleInterval=sampleInterval_;
      sampleCount=sampleCount_;
      if (!Tools_FileSystem.exists_path(filePath)) return;
      seenKeys=new HashMap_Integers<Integer>();
      ready=true;
    }
    catch (Exception error)
    {
      ExceptionMonitor.add(error);
    }
  }
  
  public void indexEnsemble(Ensemble ensemble) throws Exception
  {
    try
    {
      if (!ready) throw new Exception(strings[24]);
      if (!ensemble.dictionary().containsEntry(strings[0],strings[22])) return;
      if (!ensemble.dictionary().containsEntry(strings[0],strings[7])) return;
      if (!ensemble.dictionary().containsEntry(strings[0],strings[14])) return;
      EnsembleHeaderDictionary dictionary=ensemble.dictionary();
      int sourceOffsetKey=dictionary.getEntryIndex(strings[0],strings[11]);
      int lineKey=ensemble.dictionary().getEntryIndex(strings[0],strings[7]);
      int pointKey=ensemble.dictionary().getEntryIndex(strings[0],strings[14]);
      for (int i=0;i<ensemble.traceCount();i++)
      {
        EnsembleTrace trace=ensemble.trace(i);
        int point=trace.header().getInt(pointKey);
        int line=trace.header().getInt(lineKey);
        boolean test1=seenKeys.containsKey(line,point);
        if (!test1)
        {
          seenKeys.put(0,line,point);

          double offset=trace.header().getDouble(sourceOffsetKey);
          int pageIndex=(int) (offset/binSize);
          Page page;
          while (true)
          {
            if (pageIndex<pages.size())
            {
              page=(Page) pages.get(pageIndex);
              break;
            }
            else
            {
              page=new Page();
              page.start=binSize*pages.size();
              page.end=page.start+binSize;
              page.index=pages.size();
              page.fileName=filePath+strings[16]+Integer.toString(page.index);
              pages.add(page);
            }
          }
          page.appendTrace(trace.z);
        }
      }
    }
    catch (Exception error)
    {
      ExceptionMonitor.add(error);
      throw error;
    }
  }
  
  public void save() throws Exception
  {
    try
    {
      if (!ready) throw new Exception(strings[19]);
      Iterator iterator=pages.iterator();
      while (iterator.hasNext())
      {
        Page page=(Page) iterator.next();
        page.flush();
      }
      RandomAccessFile file=new RandomAccessFile(dataFileName,strings[21]);
      version=1001;
      file.writeInt(5645645);
      file.writeInt(version);
      if ((version==1000) || (version==1001))
      {
        file.writeFloat(sampleInterval);
        file.writeInt(headerBytes);
        file.writeInt(sampleCount);
        file.writeInt(pages.size());
        file.writeDouble(binSize);
        iterator=pages.iterator();
        while (iterator.hasNext())
        {
          Page page=(Page) iterator.next();
          file.writeInt(page.index);
          file.writeInt(page.traceCount);
          file.writeDouble(page.start);
          file.writeDouble(page.end);
        }
      }
      file.close();
      loaded=true;
      fireTableDataChanged();
    }
    catch (Exception error)
    {
      ExceptionMonitor.add(error);
      throw error;
    }
  }
  
  public class Page
  {
    public double start;
    public double end;
    public int index=0;
    public int traceCount=0;
    public String fileName;
    public ArrayList<TraceRecord> children=new ArrayList();
    public int buffered=0;
    public int pageSize=100;
    public ByteBuffer buffer=null;
    private static final String fileMode;

    // Decodes the mode used to open the page file.
    static
    {
      char[] chars="".toCharArray();
      for (int i=0;i<chars.length;i++)
      {
        int mask;
        switch (i%7)
        {
          case 0: mask=43; break;
          case 1: mask=31; break;
          case 2: mask=27; break;
          case 3: mask=42; break;
          case 4: mask=29; break;
          case 5: mask=127; break;
          default: mask=4; break;
        }
        chars[i]=(char) (chars[i]^(115^mask));
      }
      fileMode=new String(chars).intern();
    }
    
    public void appendTrace(ByteBuffer traceData)
    {
      try
      {
        if (buffer==null) buffer=ByteBuffer.allocate(pageSize*traceBytes);
        if (buffered>=pageSize) flush();
        int offset=buffered*traceBytes;
        byte source[]=traceData.array();
        byte destination[]=buffer.array();
        for (int i=0;i<traceBytes;i++) destination[offset+i]=source[i];
        buffered++;
        traceCount++;
      }
      catch (Exception error)
      {
        ExceptionMonitor.add(error);
      }
    }
    
    public void flush() throws Exception
    {
      try
      {
        if (buffered<1) return;
        RandomAccessFile file=new RandomAccessFile(fileName,fileMode);
        file.seek(file.length());
        file.write(buffer.array(),0,buffered*traceBytes);
        file.close();
        buffered=0;
      }
      catch (Exception error)
      {
        ExceptionMonitor.add(error);
        throw error;
      }
    }
  }
      
  // <editor-fold defaultstate="collapsed" desc=" Table Model Methods ">

  // <editor-fold defaultstate="collapsed" desc=" isAvailable ">
  public boolean isAvailable()
  {
    return true;
  }
  // </editor-fold>
    
  //<editor-fold defaultstate="collapsed" desc=" isCellEditable ">
  @Override
  public boolean isCellEditable(int rowIndex_,int columnIndex_)
  {
    return false;
  }
  //</editor-fold>
    
  //<editor-fold defaultstate="collapsed" desc=" getColumnName ">
  @Override
  public String getColumnName(int columnIndex_)
  {
    try
    {
      if (columnIndex_==0) return strings[6];
      else if (columnIndex_==1) return strings[23];
      else if (columnIndex_==2) return strings[18];
      else return strings[13];
    }
    catch (Exception error)
    {
      ExceptionMonitor.add(error);
      return strings[2];
    }
  }
  //</editor-fold>
    
  //<editor-fold defaultstate="collapsed" desc=" getRowCount ">
  @Override
  public int getRowCount()
  {
    if (!loaded) return 0;
    return pages.size();
  }
  //</editor-fold>
    
  //<editor-fold defaultstate="collapsed" desc=" getColumnCount ">
  @Override
  public int getColumnCount()
  {
    return 3;
  }
  //</editor-fold>
        
  //<editor-fold defaultstate="collapsed" desc=" getValueAt ">
  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    try
    {
      if (!loaded) return "";
      if (columnIndex==0) return Integer.toString((int) ((Page) pages.get(rowIndex)).start);
      else if (columnIndex==1) return Integer.toString((int) ((Page) pages.get(rowIndex)).end);
      else if (columnIndex==2) return Integer.toString(((Page) pages.get(rowIndex)).traceCount);
      else return strings[9];
    }
    catch (Exception error)
    {
      ExceptionMonitor.add(error);
      return strings[2];
    }
  }
  //</editor-fold>
  
//</editor-fold>
  
}
