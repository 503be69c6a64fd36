/*
 * Bins shot/receiver samples into a regular grid of circular cells, draws the occupied cells and
 * stores them in a binary file. buildGrid sets the cell centres from the shot and receiver table
 * ranges, and addSample adds each sample to every cell whose circle contains the point.
 * compactCells copies each cell's rows into plain arrays, which save, normalize and gatherNearest
 * read. So samples must all be added before compactCells, and compactCells must run before save.
 * paint stores each cell's screen position in gridX/gridY, and gatherNearest compares against
 * those values when it picks a cell and fills an Ensemble with its samples.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/*
 *	Grid of cells that collect shot/receiver samples; cells are drawn as circles and can be
 * 	persisted to and loaded from a file.
 */

public class GatherPaintable implements ModelListener {
	
	/**
	 * Holds the grid in row-major order by x then y. Cells stay in the list even when empty until
	 * save prunes them.
	 */
	protected ArrayList<Cell> cells;
	protected String filePath;

	
	/**
	 * Centre and grid position of the cell last chosen by gatherNearest. These are left unchanged
	 * when no cell qualifies.
	 */
	public double nearestX;
	public double nearestY;
	public int nearestShotIndex;
	public int nearestReceiverIndex;
	
	/**
	 * binSpacing is the distance between neighbouring centres. radiusSquared is cached so
	 * addSample can compare squared distances without taking a square root.
	 */
	protected double binSpacing;
	protected double radius;
	protected double radiusSquared;
	
	public boolean dirty;
	
	public GatherPaintable( String path )
	{
		cells = new ArrayList<Cell>();
		dirty = false;
		
		try {
			filePath = path;
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	/**
	 * Flushing nulls each cell's table, so any addSample after this point fails on the first cell
	 * and is reported to ExceptionMonitor.
	 */
	public void compactCells()
	{
		try {
			for ( Cell cell : cells ) {
				cell.flush();
			}
			
			System.gc();
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	public void save() 
	{
		try {
			
			// The file is opened before pruning and before any header is written, so a failure
			// here leaves the cell list untouched.
			RandomAccessFile raFile = new RandomAccessFile( filePath, strings[5] );  
			
			// Runs backwards so that removing an entry does not shift the indices still to be
			// visited. A cell's count is set only by flush or loading, so a cell that has samples
			// but was never flushed counts as empty and is dropped.
			for( int cellIndex = cells.size() - 1; cellIndex >= 0; cellIndex-- ) {
				
				Cell cell = cells.get( cellIndex );
				
				if ( cell.count < 1 ) {
					cells.remove( cellIndex );
				}
			}
			
			// File layout: int magic, int version, int cell count, then one record per cell from
			// Cell.save. Pruning first keeps the written count equal to the number of records,
			// because Cell.save writes nothing for an empty cell.
			int magic = 34553;
			int ver = 1000;
				
			raFile.writeInt( magic );
			raFile.writeInt( ver );
			
			if ( ver == 1000 ) {
				
				int count = getCellCount();
			
				raFile.writeInt( count );
				
				for ( Cell cell : cells )
					cell.save( raFile );
			}

			raFile.close();
			
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }	
	}
	
	public void load()
	{
		try {
			// The list is cleared even when the file is missing, so a missing file leaves an empty
			// grid.
			clearCells();
			
			if ( !Tools_FileSystem.exists_file( filePath ) )
				return;
			
			RandomAccessFile raFile = new RandomAccessFile( filePath, strings[0] );
			
			int magic = raFile.readInt();
			
			// A wrong magic number throws, and the catch below reports it, leaving no cells. A
			// file version other than 1000 is read as an empty grid.
			if ( magic != 34553 ) { throw new Exception(strings[1]); }
			
			int ver = raFile.readInt();
			
			if ( ver == 1000 ) {
				int count = raFile.readInt();
				
				// If a cell record fails, its constructor rethrows. Loading then stops, and the
				// cells read before the failure stay in the list.
				for ( int cellIndex = 0; cellIndex < count; cellIndex++ )
					cells.add( new Cell( raFile ) );
			}
			
			raFile.close();
			
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}
	}

	public boolean hasCells()
	{
		return cells.size() > 0;
	}
	
	public int getCellCount() 
	{
		return cells.size();
	}
	
	/**
	 * Leaves a file that contains only the header with a cell count of 0.
	 */
	public void rewrite()
	{
		try {
			clearCells();
			save();
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	public void clearCells()
	{
		try {
			System.out.println(strings[7]);
			cells.clear();
			// clear drops all references to the cells' tables and arrays; the gc calls only
			// request collection.
			System.gc(); System.gc(); System.gc();
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	/**
	 * Clears the ensemble first, so on a false return it is left empty.
	 */
	public boolean gatherNearest( Ensemble ens, int shotIndex, int receiverIndex )
	{
		try {
			ens.clearTraces( false );
			
			int bestDistance = 1000000;
			
			Cell best = null;
			
			for ( Cell check : cells ) 
			{
				// A cell needs at least two samples to be chosen.
				if ( check.count <= 1 ) continue;
		
				// Uses Manhattan distance to the gridX/gridY values from the last paint; cells
				// never painted keep 0. For example, with request (10,20) and cell (12,17) the
				// distance is 2+3=5. Because the comparison is strict, the first cell in list
				// order wins a tie. Cells 1000000 or more away are never chosen.
				int dist = Math.abs( shotIndex - check.gridX ) + Math.abs( receiverIndex - check.gridY );
				
				if ( dist < bestDistance ) {
					bestDistance = dist;
					best = check;
				}
			}
			
			if (best == null )
				return false;
			
			nearestX = best.centerX;
			nearestY = best.centerY;
			nearestShotIndex = best.gridX;
			nearestReceiverIndex = best.gridY;

			// addEntry returns the header slot index that the putInt/putFloat calls below write
			// to.
			int shotIndexIndex = ens.dictionary().addEntry(strings[4], strings[12], DataType.Int );
			int receiverIndexIndex = ens.dictionary().addEntry(strings[9], strings[8], DataType.Int );

			int offsetIndex = ens.dictionary().addEntry(strings[9], strings[2], DataType.Float );
			int weightIndex = ens.dictionary().addEntry(strings[9], strings[13], DataType.Float );
			
			// Adds one trace per sample. These reads use the arrays filled by flush or load, so
			// the chosen cell must have been compacted.
			for ( int sampleIndex = 0; sampleIndex < best.count; sampleIndex++ ) {
				EnsembleTrace newTrace = ens.addTrace();
				
				newTrace.header().putInt( shotIndexIndex, best.shotIndices[sampleIndex] );
				newTrace.header().putInt( receiverIndexIndex, best.receiverIndices[sampleIndex] );
				
				newTrace.header().putFloat( offsetIndex, best.offsets[sampleIndex] );
				newTrace.header().putFloat( weightIndex, best.weights[sampleIndex] );
			}
			
			// Runs only after every header has been written, so preparation sees the complete
			// gather.
			RefractionContext.getInstance().prepareEnsemble( ens, true, true );
			
			return true;
			
		} catch ( Exception e ) { 
			ExceptionMonitor.add( e ); 
		
			return false;
		}
		
	}
	
	/* scales the weights of each cell so that the largest is 1 (RefractionPanel2's compute) */
	public void normalize()
	{
		try {
			// Example: weights [2,-4,1] give largest 4 and become [0.5,-1,0.25]. The sign is kept
			// because the scale uses absolute values.
			for ( Cell cell : cells ) {
				if ( cell.weights == null ) continue;
				float largest = 0f;
				for ( float weight : cell.weights )
					largest = Math.max( largest, Math.abs( weight ) );
				if ( largest <= 0f ) continue;
				for ( int sampleIndex = 0; sampleIndex < cell.weights.length; sampleIndex++ )
					cell.weights[sampleIndex] /= largest;
			}
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	public void buildGrid( double res, double radiusIn )
	{
		try {
			radius = radiusIn;
			radiusSquared = radius * radius;
			binSpacing = res;
		
			cells.clear();
			
			Range_Double shotRange = new Range_Double();
			Range_Double recvRange = new Range_Double();
			
			// Each range object receives values from both the shot table and the receiver table.
			RefractionContext.getInstance().shotTable().column_range(strings[3], shotRange );
			RefractionContext.getInstance().shotTable().column_range(strings[11], recvRange );
			
			RefractionContext.getInstance().receiverTable().column_range(strings[6], shotRange );
			RefractionContext.getInstance().receiverTable().column_range(strings[10], recvRange );
			
			// Centres start half a spacing in from the minimum and must lie strictly below the
			// maximum. For example, a range of 0 to 100 with res 10 gives centres 5, 15, …, 95,
			// which is 10 per axis and 100 cells when both ranges match.
			for ( double x = shotRange.rangeMin() + .5 * binSpacing; x < shotRange.rangeMax(); x += binSpacing ) {
				for ( double y = recvRange.rangeMin() + .5 * binSpacing; y < recvRange.rangeMax(); y += binSpacing ) {
					Cell newCell = new Cell( x, y );
					
					cells.add( newCell );
				} 
			}
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	
	}
	
	public void addSample( double x, double y, int shotIndex, int receiverIndex, float offset, float weight )
	{
		try {
			// A sample goes into every cell it falls inside, so circles wider than half the
			// spacing overlap and share samples. Example: with radius 7 (squared 49), the point
			// (12,5) misses cell (5,5), whose squared distance is exactly 49 and the test is
			// strict, but enters cell (15,5), whose squared distance is 9.
			for ( Cell cell : cells ) {
				double dist = ( x - cell.centerX ) * ( x - cell.centerX ) + ( y - cell.centerY ) * ( y - cell.centerY );	// squared distance, compared against the squared radius
		
				if ( dist < radiusSquared ) {
					int row = cell.table.row_increment();
					
					cell.table.putInt( row, cell.shotIndexColumn, shotIndex );
					cell.table.putInt( row, cell.receiverIndexColumn, receiverIndex );
					cell.table.putFloat( row, cell.offsetColumn, offset );
					cell.table.putFloat( row, cell.weightColumn, weight );
				}
			}
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	
	}
	
	// ModelListener protocol
	@Override
	public void adjustRange( Range_Double range, int axisType )	{}
	
	@Override
	public boolean isHidden( int itemIndex ) { 	return false;	}
	
	@Override
	public void onAttach( ElementHandle handle ) {}

	@Override
	public int countFor( int itemIndex ) 
	{	
		return 0;
	}

	@Override
	public void paint( ElementHandle handle, int index ) 
	{
		try {
			
			// Only handle type 0 is drawn.
			if ( handle.type != 0 )
				return;
			
			PaintContext context = handle.paintContext;
			CanvasLayers layers = handle.canvasLayers;
			Graphics2D graphics = handle.graphics;
			
			double modelXScale = layers.xScale();
			double modelXOffset = layers.xOffset();
			
			double modelYScale = layers.yScale();
			double modelYOffset = layers.yOffset();
			
			int size = 13;
			int offset = (size / 2);
	
			graphics.setColor( Color.magenta );
			
			for ( Cell cell : cells ) {
				if ( cell.count <= 0 ) continue;
	
				// Maps model coordinates to screen pixels as scale*value+offset. The result is
				// also stored as the cell's grid position for gatherNearest.
				cell.gridX = (int)( modelXScale * cell.centerX + modelXOffset );
				cell.gridY = (int)( modelYScale * cell.centerY + modelYOffset );	
	
				// size 13 and offset 6 place the circle's bounding box from the centre pixel minus
				// 6 to the centre pixel plus 7.
				graphics.drawOval( cell.gridX - offset, cell.gridY - offset, size, size ) ;
			}
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
		
	}

	@Override
	public void expandBounds( Range_Double xRange, Range_Double yRange, int index ) 
	{
		try {
			for ( Cell cell : cells  ) {
				// Skips empty cells, matching paint, so bounds cover only the drawn circles.
				if ( cell.count <= 0 ) continue;
	
				xRange.expandRange( cell.centerX );
				yRange.expandRange( cell.centerY );
			}
		} catch ( Exception e ) { ExceptionMonitor.add( e ); }
	}
		
	/**
	 * Stores one bin's samples. While collecting, rows go into the in-memory table. flush moves
	 * them into four parallel arrays of length count and drops the table; after that the arrays
	 * are the only storage.
	 */
	protected class Cell {
		public double centerX;
		public double centerY;
		
		public int gridX;
		public int gridY;
		
		/**
		 * This initializer is what the version-1000 file reader appends columns to. The (x,y)
		 * constructor replaces it with a new table.
		 */
		protected Table_Abstract table = new Table_Memory();
		protected int shotIndexColumn;
		protected int receiverIndexColumn;
		protected int offsetColumn;
		protected int weightColumn;
		
		public int count;

		public int[] shotIndices;
		public int[] receiverIndices;
		
		public float[] offsets;
		public float[] weights;
		
		public Cell( double x, double y )
		{
			count = 0;
		
			try {
				table = new Table_Memory();
			
				centerX = x;
				centerY = y;

				shotIndexColumn = table.column_append(cellStrings[6], DataType.Int );
				receiverIndexColumn = table.column_append(cellStrings[8], DataType.Int );
				
				offsetColumn = table.column_append(cellStrings[2], DataType.Float );
				weightColumn = table.column_append(cellStrings[0], DataType.Float );
			} catch ( Exception e ) { ExceptionMonitor.add( e ); }
		}
		
		/**
		 * Cell record: int magic, int version, double centre x, double centre y, int count, then
		 * the samples. Version 1000 reads the samples row by row into the table and then flushes.
		 * Version 1001 reads one block of 16 bytes per sample, laid out as int, int, float, float,
		 * straight into the arrays.
		 */
		public Cell( RandomAccessFile raf ) throws Exception
		{
			count = 0;
			
			try {
				int magic = raf.readInt();
				
				if ( magic != 876332 ) {
					throw new Exception(cellStrings[7]);
				}
				
				int ver = raf.readInt();
				
				shotIndexColumn = table.column_append(cellStrings[1], DataType.Int );
				receiverIndexColumn = table.column_append(cellStrings[3], DataType.Int );
				
				offsetColumn = table.column_append(cellStrings[5], DataType.Float );
				weightColumn = table.column_append(cellStrings[4], DataType.Float );
				
				if ( ver == 1000 ) {
			
					centerX = raf.readDouble();
					centerY = raf.readDouble();
					
					count = raf.readInt();
					
					for ( int sampleIndex = 0; sampleIndex < count; sampleIndex++ ) {
						int row = table.row_increment();  
						
						table.putInt( row, shotIndexColumn, raf.readInt() );
						table.putInt( row, receiverIndexColumn, raf.readInt() );
						
						table.putFloat( row, offsetColumn, raf.readFloat() );
						table.putFloat( row, weightColumn, raf.readFloat() );
					}
					
					flush();
				}			
				
				else if ( ver == 1001 ) {
					// The version-1001 path never uses the table, so it is dropped at once,
					// matching a flushed cell.
					table = null;
					
					centerX = raf.readDouble();
					centerY = raf.readDouble();
					
					count = raf.readInt();
					
					shotIndices = new int[count];
					receiverIndices = new int[count];
					offsets = new float[count];
					weights = new float[count];
					
					int bufferSize = 16 * count;
					
					ByteBuffer buffer = ByteBuffer_Shared.buffer( 0, bufferSize );
					
					raf.read( buffer.array(), 0, bufferSize );
					
					for ( int sampleIndex = 0; sampleIndex < count; sampleIndex++ ) {
						shotIndices[sampleIndex] = buffer.getInt();
						receiverIndices[sampleIndex] = buffer.getInt();
						
						offsets[sampleIndex] = buffer.getFloat();
						weights[sampleIndex] = buffer.getFloat();
					}
					
				} else {
					throw new Exception(cellStrings[9]);
				}
				
			} catch( Exception e ) {
				ExceptionMonitor.add( e );
				
				// Rethrows so that GatherPaintable.load stops reading the rest of the file.
				throw e;
			}
		}
		
		public void flush() 
		{
			try {
				
				if ( table == null )
					return;
				
				// count is rebuilt from the table, so it reflects every addSample made since the
				// cell was created.
				count = table.row_count();
				
				if ( count < 0 ) 
					return;
				
				shotIndices = new int[count];
				receiverIndices = new int[count];
				
				offsets = new float[count];
				weights = new float[count];
				
				for ( int sampleIndex = 0; sampleIndex < count; sampleIndex++ ) {
					shotIndices[sampleIndex] = table.getInt( sampleIndex, shotIndexColumn );
					receiverIndices[sampleIndex] = table.getInt( sampleIndex, receiverIndexColumn );
					
					offsets[sampleIndex] = table.getFloat( sampleIndex, offsetColumn );
					weights[sampleIndex] = table.getFloat( sampleIndex, weightColumn );
				}
				
				table = null;
				
			} catch ( Exception e ) { ExceptionMonitor.add( e ); }
		}
		
		/**
		 * Always writes version 1001. A cell with no samples writes nothing at all, not even its
		 * magic number.
		 */
		public void save( RandomAccessFile raf )
		{
			try {
				if ( count < 1 )
					return;
				
				int magic = 876332;
				int ver = 1001;
				
				raf.writeInt( magic );
				raf.writeInt( ver );
				
				if ( ver == 1001 ) {
					raf.writeDouble( centerX );
					raf.writeDouble( centerY );
					
					// Each sample takes 16 bytes: two 4-byte ints and two 4-byte floats.
					int bufferSize = 16 * count;
					
					ByteBuffer buffer = ByteBuffer_Shared.buffer( 0, bufferSize );
					
					// count is written after the centre and before the sample block, matching the
					// order the version-1001 reader uses.
					raf.writeInt( count );
					
					for ( int sampleIndex = 0; sampleIndex < count; sampleIndex++ ) {
						buffer.putInt( shotIndices[sampleIndex] );
						buffer.putInt( receiverIndices[sampleIndex] );
						
						buffer.putFloat( offsets[sampleIndex] );
						buffer.putFloat( weights[sampleIndex] );
					}

					raf.write( buffer.array(), 0, bufferSize );
				}
				
			} catch ( Exception e ) { ExceptionMonitor.add( e ); }
		}
		
		/**
		 * Text table that the Cell constructors index for column names and error messages; it is
		 * filled once when the class loads.
		 */
		private static final String[] cellStrings;
		static
		{
			String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			int segmentLength = 6;
			int position = -1;
			outer:
			while (true) {
				int key = 55;
				position++;
				String segment = packed.substring(position, Math.min(position + segmentLength, packed.length()));
				int stage = -1;
				while (true)
				{
					char[] chars = segment.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						int mask;
						switch (i % 7) {
							case 0: mask = 81; break;
							case 1: mask = 21; break;
							case 2: mask = 25; break;
							case 3: mask = 4; break;
							case 4: mask = 50; break;
							case 5: mask = 83; break;
							default: mask = 7; break;
						}
						chars[i] = (char) (chars[i] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((position += segmentLength) < packedLength) {
								segmentLength = packed.charAt(position);
								break;
							}
							cellStrings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += segmentLength) < packedLength) {
								segmentLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							segmentLength = 10;
							position = -1;
							break;
					}
					key = 95;
					position++;
					segment = packed.substring(position, Math.min(position + segmentLength, packed.length()));
					stage = 0;
				}
			}
		}
		
	}
	
	/**
	 * Text table that the outer class indexes for file modes, dictionary keys, column names and
	 * messages; it is filled once when the class loads and never changes afterward.
	 */
	private static final String[] strings;
	static
	{
		String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 2;
		int position = -1;
		outer:
		while (true) {
			int key = 13;
			position++;
			String segment = packed.substring(position, Math.min(position + segmentLength, packed.length()));
			int stage = -1;
			while (true)
			{
				char[] chars = segment.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0: mask = 96; break;
						case 1: mask = 126; break;
						case 2: mask = 80; break;
						case 3: mask = 96; break;
						case 4: mask = 115; break;
						case 5: mask = 43; break;
						default: mask = 33; break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += segmentLength) < packedLength) {
							segmentLength = packed.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += segmentLength) < packedLength) {
							segmentLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						segmentLength = 6;
						position = -1;
						break;
				}
				key = 43;
				position++;
				segment = packed.substring(position, Math.min(position + segmentLength, packed.length()));
				stage = 0;
			}
		}
	}

}
