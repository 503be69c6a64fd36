package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class TraceTableScanner
{
	protected RefractionContext context;

	protected HashMap_Integer shotRowMap;
	protected Table_Abstract shotTable;
	
	protected HashMap_Integer receiverRowMap;
	protected Table_Abstract receiverTable;
	
	protected DelayTimeModel delayTime;
	protected int delayCount;
	
	protected ITraceTableScannerMonitor monitor;
	protected ITraceTable traceTable;
	
	protected long rowIndex;
	
	protected int amplitudeColumn;
	protected int timeColumn = -9999;
	
	protected int qualityColumn = -9999;
	protected int pulseColumn = -9999;
	
	protected int shotIdColumn;
	protected int receiverIdColumn;
	
	protected int shotLineColumn;
	protected int shotPointColumn;
	protected int shotXColumn;
	protected int shotYColumn;
	protected int shotZColumn;
	protected int shotValueColumn;
	protected int shotFlagColumn;
	
	protected int receiverLineColumn;
	protected int receiverPointColumn;
	protected int receiverXColumn;
	protected int receiverYColumn;
	protected int receiverZColumn;
	protected int receiverFlagColumn;
	
	private static final String[] columnNames;
	
	// Decodes the packed name table.
	static
	{
		String[] names = new String[32]; java.util.Arrays.fill(names, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\t';
		int position = -1;
		
		segments:
		while( true )
		{
			int key = 36;
			position++;
			String part = packed.substring(position, Math.min(position + partLength, packed.length()));
			boolean lastSegment = false;
			
			while( true )
			{
				char[] chars = part.toCharArray();
				
				for(int index=0; index<chars.length; index++)
				{
					int mask;
					switch( index % 7 )
					{
						case 0:
							mask = 60;
							break;
						case 1:
							mask = 3;
							break;
						case 2:
							mask = 59;
							break;
						case 3:
							mask = 92;
							break;
						case 4:
							mask = 10;
							break;
						case 5:
							mask = 63;
							break;
						default:
							mask = 109;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				
				names[count++] = new String(chars).intern();
				position += partLength;
				
				if( lastSegment )
				{
					if( position >= packedLength )
					{
						columnNames = names;
						break segments;
					}
					partLength = packed.charAt(position);
				}
				else
				{
					if( position < packedLength )
					{
						partLength = packed.charAt(position);
						continue segments;
					}
					packed = "";
					packedLength = "".length();
					partLength = '\u0006';
					position = -1;
				}
				
				key = 79;
				position++;
				part = packed.substring(position, Math.min(position + partLength, packed.length()));
				lastSegment = true;
			}
		}
	}
	
	
	
	public static class ColumnRange
	{
		public String sourceName;
		public String columnName;
		
		public double minValue;
		public double maxValue;
		
		public int columnIndex;
		public Table_Abstract table;
		
		public boolean fromTraceTable = false;
		public boolean isOffset = false;
		
		public double value;
		public boolean inRange;
	}

	protected ArrayList<ColumnRange> rangeList = new ArrayList<TraceTableScanner.ColumnRange>();
	protected ArrayList<ColumnRange> matchedRanges = new ArrayList<TraceTableScanner.ColumnRange>();
	
	public void addRange(String sourceName, String columnName, double minValue, double maxValue)
	{
		try
		{
			if( sourceName == null || columnName == null ) return;
			
			ColumnRange range = new ColumnRange();
			range.sourceName = sourceName;
			range.columnName = columnName;
			range.minValue = minValue;
			range.maxValue = maxValue;
			
			rangeList.add(range);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public int getMatchCount()
	{
		return matchedRanges.size();
	}

	public ColumnRange getMatch(int index)
	{
		try
		{
			return matchedRanges.get(index);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	public ColumnRange findMatch(String sourceName, String columnName)
	{
		try
		{
			if( sourceName == null || columnName == null ) return null;
			
			for(ColumnRange range : matchedRanges)
			{
				if( sourceName.equalsIgnoreCase(range.sourceName) && columnName.equalsIgnoreCase(range.columnName) )
				{
					return range;
				}
			}
			
			return null;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	public TraceTableScanner()
	{
	}
	
	protected PaintableRegion region;
	protected boolean hasRegion = false;
	
	public boolean checkShotRegion = false;
	public boolean checkShotLine = false;
	
	public boolean checkReceiverRegion = false;
	public boolean checkReceiverLine = false;
	
	public boolean checkMidpointRegion = false;
	public boolean checkMidpointLine = false;
	
	protected boolean shotInRegion = false;
	protected boolean receiverInRegion = false;
	protected boolean midpointInRegion = false;
	
	protected int qualityValue = -99999;
	protected long timeValue = -99999;
	
	protected int shotId;
	protected int shotRow;
	protected double shotX, shotY, shotZ;
	protected boolean shotFlag;
	
	protected int shotLine;
	protected int shotPoint;
	
	protected int receiverId;
	protected int receiverRow;
	protected double receiverX, receiverY, receiverZ;
	protected boolean receiverFlag;
	
	protected int receiverLine;
	protected int receiverPoint;
	
	protected double midX, midY;
	protected double offset, azimuth;
	protected float amplitude;
	
	protected int delayIndex = 0;
	
	protected int pulseValue = 0;
	
	protected int sourceGroupColumn = -9999;
	protected int sourceIdColumn = -9999;
	protected int sourceGroup = -9999999;
	protected int sourceId = -9999999;
	
	public abstract void process() throws Exception;
	public abstract void finish() throws Exception;
	

	public void scan(ITraceTable traceTable, ITraceTableScannerMonitor monitor) throws Exception
	{
		try
		{
			scanCounting(traceTable, monitor, false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void scanCounting(ITraceTable traceTable, ITraceTableScannerMonitor monitor, boolean counting) throws Exception
	{
		try
		{
			this.traceTable = traceTable;
			
			context = RefractionContext.getInstance();
			
			region = context.getRegion();
			hasRegion = region.isDefined();
			
			if( ! hasRegion )
			{
				checkShotRegion = false;
				checkShotLine = false;
				
				checkReceiverRegion = false;
				checkReceiverLine = false;
				
				checkMidpointRegion = false;
				checkMidpointLine = false;
			}
			
			
			delayTime = context.getDelayTimeCounter().getModel();
			delayCount = delayTime.size();
			

			shotRowMap = context.shotIndexMap();
			shotTable = context.shotTable();
			
			shotXColumn = shotTable.column_indexOfColumn(columnNames[23]);
			shotYColumn = shotTable.column_indexOfColumn(columnNames[5]);
			shotZColumn = shotTable.column_indexOfColumn(columnNames[0]);
			shotFlagColumn = shotTable.column_indexOfColumn(columnNames[14]);
			shotLineColumn = shotTable.column_indexOfColumn(columnNames[21]);
			shotPointColumn = shotTable.column_indexOfColumn(columnNames[27]);
			
			shotValueColumn = -9999;
			if( shotTable.column_exists(columnNames[28]) )
			{
				shotValueColumn = shotTable.column_indexOfColumn(columnNames[9]);
			}
			
			
			receiverRowMap = context.receiverIndexMap();
			receiverTable = context.receiverTable();
			
			receiverXColumn = receiverTable.column_indexOfColumn(columnNames[15]);
			receiverYColumn = receiverTable.column_indexOfColumn(columnNames[25]);
			receiverZColumn = receiverTable.column_indexOfColumn(columnNames[24]);
			receiverFlagColumn = receiverTable.column_indexOfColumn(columnNames[30]);
			receiverLineColumn = receiverTable.column_indexOfColumn(columnNames[6]);
			receiverPointColumn = receiverTable.column_indexOfColumn(columnNames[4]);
			
			if( traceTable.column_exists(columnNames[11]) )
			{
				sourceGroupColumn = traceTable.column_indexOfColumn(columnNames[26]);
			}
			
			
			if( traceTable.column_exists(columnNames[31]) )
			{
				sourceIdColumn = traceTable.column_indexOfColumn(columnNames[12]);
			}

			shotIdColumn = traceTable.column_indexOfColumn(columnNames[17]);
			receiverIdColumn = traceTable.column_indexOfColumn(columnNames[8]);
			amplitudeColumn = traceTable.column_indexOfColumn(columnNames[10]);
			
			if( traceTable.column_exists(columnNames[16]) )
			{
				pulseColumn = traceTable.column_indexOfColumn(columnNames[20]);
			}
			
			if( traceTable.column_exists(columnNames[22]) )
			{
				qualityColumn = traceTable.column_indexOfColumn(columnNames[13]);
			}

			if( traceTable.column_exists(columnNames[19]) )
			{
				timeColumn = traceTable.column_indexOfColumn(columnNames[29]);
			}
			

			
			for(ColumnRange range : rangeList)
			{
				range.table = null;
				range.fromTraceTable = false;
				range.isOffset = false;
				
				boolean isTraceSource = range.sourceName.equalsIgnoreCase(columnNames[2]);
				
				if( isTraceSource )
				{
					if( traceTable.column_exists(range.columnName) )
					{
						range.columnIndex = traceTable.column_indexOfColumn(range.columnName);
						range.fromTraceTable = true;
						
						matchedRanges.add(range);
					}
					
					if( range.columnName.equalsIgnoreCase(columnNames[7]) )
					{
						range.isOffset = true;
						matchedRanges.add(range);
					}
				}
				
				if( range.sourceName.equalsIgnoreCase(columnNames[18]) )
				{
					if( shotTable.column_exists(range.columnName) )
					{
						range.table = shotTable;
						range.columnIndex = shotTable.column_indexOfColumn(range.columnName);
						
						matchedRanges.add(range);
					}
				}
				
				if( range.sourceName.equalsIgnoreCase(columnNames[3]) )
				{
					if( receiverTable.column_exists(range.columnName) )
					{
						range.table = receiverTable;
						range.columnIndex = receiverTable.column_indexOfColumn(range.columnName);
						
						matchedRanges.add(range);
					}
				}
			}
		
			
			if( counting )
			{
				if( timeColumn >= 0 )
				{
					try
					{
						int traceCount = 0;
						
						// Counts rows whose stored time value differs from the row index
						for(rowIndex=0; rowIndex<traceTable.rowCount(); rowIndex++)
						{
							long time = traceTable.getLong(rowIndex, timeColumn);
							
							if( time != rowIndex )
							{
								traceCount++;
							}
						}
						
						if( traceCount >= 1 )
						{
							System.out.println(columnNames[1] + traceCount);
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						
					}
				}
			}
			

			
			
			for(rowIndex=0; rowIndex<traceTable.rowCount(); rowIndex++)
			{
				pulseValue = -9999;
				
				if( pulseColumn >= 0 )
					pulseValue = traceTable.getInt(rowIndex, pulseColumn);
				
				qualityValue = -99999;
				
				if( qualityColumn >= 0 )
					qualityValue = traceTable.getInt(rowIndex, qualityColumn);
				
				timeValue = -9999;
				
				if( timeColumn >= 0 )
					timeValue = traceTable.getLong(rowIndex, timeColumn);
				
				
	            if( sourceIdColumn >= 0 )
	            	sourceId = traceTable.getInt(rowIndex, sourceIdColumn);
	            
	            if( sourceGroupColumn >= 0 )
	            	sourceGroup = traceTable.getInt(rowIndex, sourceGroupColumn);
				
				amplitude = traceTable.getInt(rowIndex, amplitudeColumn);
				
				shotId = traceTable.getInt(rowIndex, shotIdColumn);
				receiverId = traceTable.getInt(rowIndex, receiverIdColumn);
				
				if( ! receiverRowMap.containsKey(receiverId) )
					continue;
				
				if( ! shotRowMap.containsKey(shotId) )
					continue;
				
				receiverRow = receiverRowMap.get(receiverId);
				shotRow = shotRowMap.get(shotId);
				
				
				receiverLine = receiverTable.getInt(receiverRow, receiverLineColumn);
				receiverPoint = receiverTable.getInt(receiverRow, receiverPointColumn);
				
				receiverX = receiverTable.getDouble(receiverRow, receiverXColumn);
				receiverY = receiverTable.getDouble(receiverRow, receiverYColumn);
				receiverZ = receiverTable.getDouble(receiverRow, receiverZColumn);
				
				receiverFlag = receiverTable.getBool(receiverRow, receiverFlagColumn);
				
				
				shotLine = shotTable.getInt(shotRow, shotLineColumn);
				shotPoint = shotTable.getInt(shotRow, shotPointColumn);
				
				shotX = shotTable.getDouble(shotRow, shotXColumn);
				shotY = shotTable.getDouble(shotRow, shotYColumn);
				shotZ = shotTable.getDouble(shotRow, shotZColumn);
				
				shotFlag = shotTable.getBool(shotRow, shotFlagColumn);
				
				
				shotValue = 0;
				if( shotValueColumn >= 0 )
					shotValue = shotTable.getDouble(shotRow, shotValueColumn);
				
				
		
				midX = 0.5 * (receiverX + shotX);
				midY = 0.5 * (receiverY + shotY);
				
				double dx = receiverX - shotX;
				double dy = receiverY - shotY;
				
				offset = Math.sqrt(dx * dx + dy * dy);
				
				azimuth = 0;
				
				if( offset > 0.1 )
				{
					azimuth = Math.atan2(dy, dx);
				}
		
				
				if( delayCount >= 1 )
				{
					delayIndex = delayTime.findIndex(midX, midY, offset);
				}
				
				
				for(ColumnRange range : matchedRanges)
				{
					if( range.table == shotTable )
					{
						range.value = shotTable.getDouble(shotRow, range.columnIndex);
					}
					
					if( range.table == receiverTable )
					{
						range.value = receiverTable.getDouble(receiverRow, range.columnIndex);
					}
					
					if( range.fromTraceTable )
					{
						range.value = traceTable.getFloat(rowIndex, range.columnIndex);
					}
					
					if( range.isOffset )
					{
						range.value = offset;
					}
					
					double minValue = range.minValue - 0.0000000001;
					double maxValue = range.maxValue + 0.0000000001;
					
					range.inRange = false;
					
					if( range.value >= minValue && range.value <= maxValue )
					{
						range.inRange = true;
					}
				}
				
				if( hasRegion )
				{
					if( checkShotRegion )
					{
						shotInRegion = region.contains(shotX, shotY);
					}

					if( checkReceiverRegion )
					{
						receiverInRegion = region.contains(receiverX, receiverY);
					}

					if( checkMidpointRegion )
					{
						midpointInRegion = region.contains(midX, midY);
					}
				}
				
				
				process();
				
				
				if( (rowIndex % 50000) == 0 )
				{
					double traceCount = traceTable.rowCount();
					double percentDone = 100.0 * rowIndex / traceCount;
					
					if( monitor != null )
						monitor.setPercentDone(percentDone);
				}
			}
			
			traceTable.saveCurrentSection();
			
			
			finish();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	
	protected double shotValue;

	/* guard holder: null, under which the scanners (TraceFileWriter, TomographyTraceColumn) run their whole path */
	public static int[] getStateFlags()
	{
		return null;
	}

}
