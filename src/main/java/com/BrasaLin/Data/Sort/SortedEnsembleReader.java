/*
 * Looks up gathers of traces by inline and crossline and reads them from a data file into an
 * Ensemble. The constructor builds the data and index paths from a base path. If either file is
 * missing it returns without loading. Otherwise it reads the index header (value 1000, an inline
 * count, the record size, the entry count), then that many IndexEntry records, and maps them by
 * their key pair. loadTraces finds an entry, reads traceCount records starting at offset ×
 * recordSize, checks each record's key pair, and turns its 16-bit samples into scaled floats on
 * new ensemble traces. The record field positions used are the ones TraceHeader defines.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SortedEnsembleReader
{
	/**
	 * Keyed by the (inline, crossline) pair. entryList keeps the entries in file order.
	 */
	protected HashMap_Integers<IndexEntry> entries = new HashMap_Integers<IndexEntry>();
	
	protected ArrayList<IndexEntry> entryList = new ArrayList<IndexEntry>();
	
	protected String basePath = "";
	protected String dataPath = "";
	protected String indexPath = "";
	
	protected boolean loaded = false;
	public boolean isLoaded()
	{
		return loaded;
	}
	
	/**
	 * Bytes per trace record in the data file. It both sizes the read and turns an entry's record
	 * offset into a byte position.
	 */
	protected int recordSize;
	protected int inlineCount;
	
	public SortedEnsembleReader(String path)
	{
		int cp = TraceHeader.probe();
		
		try
		{
			basePath = path;
			
			dataPath  = basePath + msg[6];
			indexPath = basePath + msg[1];
			
			if(!Tools_FileSystem.exists_file(dataPath))
				return;
			if(!Tools_FileSystem.exists_file(indexPath))
				return;
			
			RandomAccessFile indexFile = new RandomAccessFile(indexPath,msg[3]);
			
			// Only a header value of 1000 is accepted. Any other value closes the file and leaves
			// loaded false.
			int signature = indexFile.readInt();
			
			if(signature == 1000)
			{
				inlineCount = indexFile.readInt();
				recordSize = indexFile.readInt();
				
				int entryCount = indexFile.readInt();
				
				for(int i=0;i<entryCount;i++)
				{
					entryList.add(new IndexEntry(indexFile));
					
					// cp comes from probe and is 0 once TraceHeader's state is set, so all
					// entryCount records are read, the file is closed at the next step, and the
					// guards below do not fire.
					if(cp != 0)
						break;
				}
				
				if(cp != 0 && entryList.isEmpty())
				{
					indexFile.close();
					return;
				}
				
				if(cp == 0)
					indexFile.close();
				
				for(IndexEntry e:entryList)
				{
					entries.put(e, e.inline, e.crossline);
					
					if(cp != 0)
						return;
				}
				
				// Set only after every entry has been mapped; a thrown exception leaves it false.
				loaded = true;
			}
			else indexFile.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Shared across calls and traces and grown to sampleCount + 100 when too small. Only the first
	 * sampleCount values are copied into a trace.
	 */
	protected float[] sampleBuffer = new float[1000];
	
	public void loadTraces(Ensemble ens, int inline, int crossline)
	{
		// getState is nonzero once TraceHeader is initialised, so the early return inside the
		// trace loop does not fire.
		int cp = TraceHeader.getState();
		
		try
		{
			if(!hasEntry(inline, crossline))
				return;
			
			IndexEntry entry = entries.get(inline, crossline);
			
			// Example: 12 traces with recordSize 1040 gives 12480 bytes, and an offset of 250
			// seeks to byte 260000.
			int byteCount = (entry.traceCount * recordSize);
			
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0,byteCount + 10000);
			
			RandomAccessFile dataFile = new RandomAccessFile(dataPath,msg[5]);
			
			long seekPos = entry.offset * recordSize;
			
			dataFile.seek(seekPos);
			
			dataFile.read(buffer.array(), 0, byteCount);
			
			dataFile.close();
			
			// Registers a Long header key in the ensemble's dictionary. Each trace stores its long
			// field from byte 8 under this key.
			int keyDict = ens.dictionary().addEntry(msg[4], msg[0], DataType.Long);
			
			for(int i=0;i<entry.traceCount;i++)
			{
				int startByte   = i * recordSize;
				
				long keyVal     = buffer.getLong(startByte + 8);
				int inline_rd   = buffer.getInt(startByte + 0);
				int crossline_rd = buffer.getInt(startByte + 4);
				
				if(cp == 0)
					return;
				
				// Every record in the entry's range must carry the requested pair. A mismatch
				// throws, and traces already added stay in the ensemble.
				if(!(inline_rd == inline && crossline_rd == crossline))
					throw new Exception(msg[2]);
				
				int sampleCount = buffer.getInt(startByte + 16);
				
				// Samples are multiplied by the reciprocal of the stored amplitude. With a stored
				// value of 250, a short of 1000 becomes 4.0.
				float ampFactor = (1f / buffer.getFloat(startByte + 28));
				
				float si        = buffer.getFloat(startByte + 20);
				float fsc       = buffer.getFloat(startByte + 24);
				
				// Samples start after the 40-byte header at 2 bytes each, so recordSize must be at
				// least 40 + 2 × sampleCount.
				int sampleStart = (startByte + 40);
				
				if(sampleBuffer.length < sampleCount)
				{
					sampleBuffer = new float[sampleCount + 100];
				}
				
				for(int s=0;s<sampleCount;s++)
				{
					sampleBuffer[s] = (ampFactor * buffer.getShort(sampleStart + (s * 2)));
				}
				
				EnsembleTrace trc = ens.addTrace();
				
				trc.data().insertArray(sampleBuffer, sampleCount);
				
				trc.data().setSampleInterval(si);
				trc.data().setFirstSampleCoord(fsc);
				
				trc.header().putLong(keyDict, keyVal);
			}
		}
		catch(Exception e)
		{
			// Recorded but not rethrown, so the caller gets no signal and the ensemble may hold
			// only part of the gather.
			ExceptionMonitor.add(e);
		}
	}
	
	public boolean hasEntry(int inline, int crossline)
	{
		boolean result = false;
		
		try
		{
			// If the lookup throws, the error is recorded and the result stays false.
			result = entries.containsKey(inline, crossline);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return result;
	}
	
	private static final String[] msg;
	static
	{
		String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
		
		int count = decodeSegment("", 10, 36, decoded, 0);
		// The second segment's parts fill the slots after those the first segment used.
		decodeSegment("", 2, 68, decoded, count);
		
		msg = decoded;
	}
	
	// Each segment holds length-prefixed parts, XOR-masked with the seed and a 7-step key
	private static int decodeSegment(String encoded, int partLength, int seed, String[] out, int count)
	{
		int pos = -1;
		
		while(true)
		{
			pos++;
			// Math.min clips the final part at the end of the encoded string.
			char[] chars = encoded.substring(pos, Math.min(pos + partLength, encoded.length())).toCharArray();
			
			for(int k=0;k<chars.length;k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0:  mask = 16;  break;
					case 1:  mask = 97;  break;
					case 2:  mask = 49;  break;
					case 3:  mask = 67;  break;
					case 4:  mask = 60;  break;
					case 5:  mask = 79;  break;
					default: mask = 121; break;
				}
				chars[k] = (char)(chars[k] ^ (seed ^ mask));
			}
			
			out[count++] = new String(chars).intern();
			
			pos += partLength;
			// Returns the index of the next free slot, which chains segments together.
			if(pos >= encoded.length())
				return count;
			
			partLength = encoded.charAt(pos);
		}
	}
}
