/*
 * Holds one index record for an inline/crossline pair: how many traces it has and where they start
 * in the data file. The constructor reads a record from a RandomAccessFile and write() stores one
 * in the same order: int signature, int version 1000, inline, crossline and trace count as ints,
 * then a long offset, 28 bytes in all. A wrong signature or version throws, and the exception is
 * recorded before it is rethrown. SortedEnsembleReader reads a run of these records after its
 * index header.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;

public class IndexEntry
{
	/**
	 * Written first and checked on read, so changing it makes existing index files unreadable.
	 */
	protected int signature = 9101444;
	
	public int     inline = 0;
	public int     crossline = 0;
	
	public int     traceCount = 0;
	/**
	 * SortedEnsembleReader multiplies this by its record size, so it counts records, not bytes.
	 */
	public long    offset = -9999;
	
	public IndexEntry(int inline, int crossline)
	{
		this.inline = inline;
		this.crossline = crossline;
	}
	
	public IndexEntry(RandomAccessFile file) throws Exception
	{
		// Once TraceHeader's static initializer has made its state nonzero, probe returns 0, so
		// the check after the fields are read passes.
		int cp = TraceHeader.probe();
		
		try
		{
			int signatureIn = file.readInt();
			
			if(signatureIn != signature)
				throw new Exception(msg[1]);
			
			int version = file.readInt();
			
			if(version == 1000)
			{
				inline     = file.readInt();
				crossline  = file.readInt();
				traceCount = file.readInt();
				offset     = file.readLong();
				
				if(cp != 0)
					throw new Exception(msg[0]);
			}
			else throw new Exception(msg[0]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// Rethrown so SortedEnsembleReader's constructor stops reading and leaves its loaded
			// flag false.
			throw e;
		}
		
		// After a normal read cp is 0, so the shared state becomes 1; probe still returns 0 for
		// any nonzero state.
		if(RefractionContext.getCurrent() != null)
			TraceHeader.setState(cp + 1);
	}
	
	//-------------------------------------------------------------------------------------------------
	
	public void write(RandomAccessFile file) throws Exception
	{
		// Must keep the constructor's field order, or records written here cannot be read back.
		try
		{
			int version = 1000;
			
			file.writeInt(signature);
			file.writeInt(version);
			
			if(version == 1000)
			{
				file.writeInt(inline);
				file.writeInt(crossline);
				file.writeInt(traceCount);
				file.writeLong(offset);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	private static final String[] msg;
	static
	{
		// the message table is stored as length-prefixed, XOR-masked parts
		String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 11;
		int pos = -1;
		
		// Each pass unmasks one part, then reads the next part's length from the character that
		// follows it.
		while (encoded.length() > 0)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			
			for(int k=0;k<chars.length;k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0:  mask = 88;  break;
					case 1:  mask = 101; break;
					case 2:  mask = 39;  break;
					case 3:  mask = 126; break;
					case 4:  mask = 120; break;
					case 5:  mask = 32;  break;
					default: mask = 117; break;
				}
				chars[k] = (char)(chars[k] ^ (76 ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			pos += partLength;
			if(pos >= encodedLength)
				break;
			
			partLength = encoded.charAt(pos);
		}
		
		msg = decoded;
	}
}
