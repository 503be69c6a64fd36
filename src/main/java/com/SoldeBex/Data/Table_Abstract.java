/*
 * Defines an abstract, synchronized table of typed columns and rows whose storage is left to
 * subclasses, with all shared logic built only on the abstract cell, column and row accessors. It
 * copies columns to and from an Ensemble's per-trace headers through the ensemble dictionary,
 * finds the row nearest to a point, writes the table as delimited text, fixed-width text or XML,
 * reads the XML form back, and merges another table into this one. Search results are left in
 * public fields that callers read after the search returns. Errors are recorded through
 * ExceptionMonitor.add and then either swallowed or rethrown. Labels, column names, separators and
 * messages all come from a string table built once in the static initializer.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Subclasses supply the storage, and every concrete method here goes through the abstract
 * accessors, so a new subclass only has to implement them. make_dummy uses Table_Memory as its
 * concrete type.
 */
public abstract class Table_Abstract
{
	// --------------------------------------------------------------------------------------------

	  public int                         selectedRow         = -9999;
	  /**
	   * Set by selectNearestSpatialPoint_MouseMove to the value in the table's own ID column for
	   * the chosen row. The -9999 starting value means no search has succeeded yet, matching the
	   * selectedRow sentinel.
	   */
	  public int                         selectedValue       = -9999;
	  /**
	   * After a mouse-move search this is true only if the search picked a different row than the
	   * previous selectedRow, so callers can tell whether the selection moved.
	   */
	  public boolean                     selectionChanged    = false;
	
	  /**
	   * Result row of selectNearestSpatialPoint. That method resets it to -9999 at the start of
	   * each call, so a failed check or an empty table leaves the sentinel instead of a stale row.
	   */
	  public int                         nearestRow          = -9999;
	  /**
	   * ID-column value at nearestRow, or -9999 under the same conditions as nearestRow.
	   */
	  public int                         nearestValue        = -9999;
	
	  /**
	   * Assigned from the string table at the end of the static initializer, once the table has
	   * been filled.
	   */
	  public static String               defaultLabel;
	  
	  /**
	   * Returned by modifiedSinceLastSave; none of the concrete methods in this class change it.
	   */
	  protected boolean                  modified            = false;
	
	  // --------------------------------------------------------------------------------------------
	  // Methods
	
	  protected class EnsembleConnector
	  {
	          public int index;
	  }
	  
	  /**
	   * Copies every cell into the ensemble in two passes. First it adds one trace per row. Then
	   * it registers each column in the ensemble dictionary under this table's name and writes
	   * that column's values into every trace header at the returned entry index. A failure is
	   * recorded and the method returns with whatever was copied so far.
	   */
	  public synchronized void fillEnsemble    ( Ensemble e ) 
	  {
	          try 
              {
	              int i, j, k;
	              Column_Abstract cu;
	              String s;
	              DataType t;
	
	              for ( j = 0 ; j < row_count() ; ++j )
	              {
	                      // The traces must exist before the column loop, because that loop writes
	                      // into e.trace(j).header() for every row j.
	                      e.addTrace();
	              }
	
	              for ( i = 0 ; i < column_count() ; ++i )
	              {
	                      s = column_name( i );
	                      t = column_type( i );
	                      
	                      // k is the dictionary entry index, and it serves as this column's slot
	                      // in every trace header.
	                      k = e.dictionary().addEntry( name(), s, t );
	
	                      for ( j = 0 ; j < row_count() ; ++j )
	                      {
	                              cu = e.trace(j).header();
	
	                              // At most one branch matches each column type, and Short is
	                              // widened through getInt and putInt. A type not listed here
	                              // still gets a dictionary entry but no header values.
	                              if ( t == DataType.Double ) cu.putDouble( k, getDouble( j, i ) );
	                              if ( t == DataType.Float  ) cu.putFloat ( k, getFloat ( j, i ) );
	                              if ( t == DataType.Int    ) cu.putInt   ( k, getInt   ( j, i ) );
	                              if ( t == DataType.Short  ) cu.putInt   ( k, getInt   ( j, i ) );
	                              if ( t == DataType.Bool   ) cu.putBool  ( k, getBool  ( j, i ) );
	                              if ( t == DataType.Long   ) cu.putLong  ( k, getLong  ( j, i ) );
	                      }
	              }
	      } 
         catch ( Exception ex )
         {
                 ExceptionMonitor.add( ex );
         }
 }
	  
	  /**
	   * Rebuilds rows as one per trace and fills each column the table already has from the
	   * dictionary entry keyed by this table's name and the column name. This is the reverse of
	   * fillEnsemble, but no columns are created here. Failures are recorded and not rethrown.
	   */
	  public synchronized void populateFromEnsemble( Ensemble e ) 
	  {
          try 
          {
            int i, j, n;
            String s;
            String tableName;
            DataType t;
            
            // Rows are cleared while columns are kept, since the loop below fills the existing
            // columns. importXML, by contrast, passes true after removing all columns.
            row_clear( false );
            
            // One row is added per trace, so row j is read from e.trace(j).
            for ( i = 0 ; i < e.traceCount() ; ++i )
            {
                    row_increment();
            }
            
            tableName = name();
        
            for ( i = 0 ; i < column_count() ; ++i )
            {
                    s = column_name( i );
            
                    e.dictionary().containsEntry( tableName, s );
            
                    // The read type comes from the dictionary's preferred type, not from the
                    // column. Int and Short are read as int and Bool as boolean. Every other type,
                    // including Long and Float, is read as a double before it is stored.
                    t = e.dictionary().getPreferredType( tableName, s );
                    
                    // n is the header slot for this table and column pair.
                    n = e.dictionary().getEntryIndex( tableName, s );
            
                    for ( j = 0 ; j < e.traceCount() ; ++j )
                    {
                            if ( t == DataType.Int   || t == DataType.Short )
                            {
                                    putInt( j, i, e.trace(j).header().getInt ( n ) );
                            }
                            else if ( t == DataType.Bool )
                            {
                                    putBool( j, i, e.trace(j).header().getBool ( n ) );
                            }
                            else
                            {
                                    putDouble( j, i, e.trace(j).header().getDouble( n ) );
                            }
                    }
            }

        } catch ( Exception ex )
        {
                ExceptionMonitor.add( ex );
        }
	  }

	  /**
	   * Picks the row closest to (x, y) by Manhattan distance |dx| + |dy| and stores it in
	   * selectedRow and selectedValue, setting selectionChanged. Two coordinate columns and the
	   * table's ID column must exist, or it throws. An empty table returns false and leaves all
	   * three selection fields unchanged.
	   */
	  public synchronized boolean selectNearestSpatialPoint_MouseMove( double x, double y ) throws Exception
	  {
              String      xyColumn;
              
	          int i, m1, m2, ixy;
	          double dx, dy, dd, m, mx, my;
	          
	    try 
	    {
	            int j;

                    // The ID column name is the table name plus a string-table suffix, which is
                    // the same rule make_dummy uses for its first column.
                    xyColumn = name() + strings[37];
	            
                    // Each existence check throws its own message. The inner catch rethrows
                    // unchanged, and the outer catch records the exception before passing it on to
                    // the caller.
                    try
                    {
                            if ( column_exists( strings[39] ) == false )
                            {
                                    throw new Exception( strings[11] );
                            }
                    } catch ( Exception ex ) { throw ex; }
                       finally {}
                
                    try
                    {
                            if ( column_exists( strings[17] ) == false )
                            {
                                    throw new Exception( strings[10] );
                            }
                    } catch ( Exception ex ) { throw ex; }
                       finally {}
                
                    try
                    {
                            if ( column_exists( xyColumn ) == false )
                            {
                                    throw new Exception( strings[2] );
                            }
                    } catch ( Exception ex ) { throw ex; }
                       finally {}
                
                    if ( row_count() < 1 ) return false;
                    
                    // The search starts far above any ordinary distance, so the first row scoring
                    // below 1.0E40 becomes the candidate.
                    m  = 1.0E40;
                    mx = 0.0;
                    my = 0.0;
                    m1 = -9999;
                    
                    j  = column_indexOfColumn( strings[39] );
                    m2 = column_indexOfColumn( strings[17] );
                    ixy= column_indexOfColumn( xyColumn );
                    
                    // This is a linear scan, and the strict comparison keeps the earlier row on
                    // ties. Example for (x, y) = (3, 4): a row at (1, 1) scores 2 + 3 = 5, and a
                    // row at (5, 5) scores 2 + 1 = 3 and wins.
                    for ( i = 0 ; i < row_count() ; ++i )
                    {
                            dx = x - getDouble( i, j  );
                            dy = y - getDouble( i, m2 );
                            
                            dd = Math.abs( dx ) + Math.abs( dy );
                  
                            if ( dd < m ) 
                            { 
                                    m = dd; 
                                    
                                    m1 = i;
                                    
                                    mx = getDouble( i, j  );
                                    my = getDouble( i, m2 );
                            }
                    }
                        
                    // This is compared before selectedRow is overwritten, so it reflects whether
                    // this particular call moved the selection.
                    selectionChanged = ( m1 != selectedRow );
                    
                    selectedRow = m1;
        
                    // The ID is read from the suffix-named column located above.
                    selectedValue = getInt( selectedRow, ixy );
            
                    return true;
        } catch ( Exception ex )
        {
                ExceptionMonitor.add( ex );
                throw ex;
        }
	}

	  /**
	   * Builds an in-memory table named nm with n rows. An integer ID column holds 0 to n-1, five
	   * double columns hold m * i where m is the index row_increment returned, and three more
	   * double columns are left unset. If row_increment hands out 0, 1, 2, ..., then row 3 gets 9
	   * in each of the five columns. Any failure is recorded and null is returned.
	   */
	  public static Table_Abstract make_dummy( String nm, int n )
	  {
	    try 
        {
                    int i, m, t, x, y, icdp, line, iline;
	
                    Table_Abstract tt = new Table_Memory();
	            
                    tt.setName( nm );
                    
                    // The ID column is named by the same table-name-plus-suffix rule that the
                    // mouse-move search checks for.
                    t      = tt.column_append( nm + strings[37], DataType.Int    );
                    x      = tt.column_append( strings[21],      DataType.Double );
                    y      = tt.column_append( strings[18],      DataType.Double );
                    iline  = tt.column_append( strings[27],      DataType.Double );
                    line   = tt.column_append( strings[13],      DataType.Double );
                    icdp   = tt.column_append( strings[12],      DataType.Double );
                    tt.column_append( strings[24],      DataType.Double );
                    tt.column_append( strings[34],      DataType.Double );
                    tt.column_append( strings[46],      DataType.Double );
	            
                    for ( i = 0 ; i < n ; ++i )
                    {
                            m = tt.row_increment();
	                            
                            tt.putInt   ( m, t,     i );
                            tt.putDouble( m, x,     m * i );
                            tt.putDouble( m, y,     m * i );
                            tt.putDouble( m, iline, m * i );
                            tt.putDouble( m, line,  m * i ) ;
                            tt.putDouble( m, icdp,  m * i );
                    }
                    
                    return tt;
                 } catch (Exception ex)
                     {
                     ExceptionMonitor.add(ex);
                     return null;
                   }
	  }
	  
	  /**
	   * Works like the mouse-move search, but scores rows by squared Euclidean distance dx² + dy²
	   * and writes nearestRow and nearestValue instead of the selection fields. Skipping the
	   * square root keeps the same ordering. The ID column suffix here comes from a different
	   * string-table entry than in the mouse-move variant.
	   */
	  public synchronized boolean selectNearestSpatialPoint( double x, double y ) throws Exception
	  {
	          int i, m2, ixy;
	          double dx, dy, dd, m;
	          
                try 
              {
                        int j;
                        String xyColumn;
	                
	                // The sentinels are reset first, so a thrown check or an empty table leaves
	                // -9999 rather than an earlier result.
	                nearestRow   = -9999;
	                nearestValue = -9999;
	                
	                xyColumn = name() + strings[38];
	                
	                try
	                {
	                        if ( column_exists( strings[35] ) == false )
	                        {
	                                throw new Exception( strings[36] );
	                        }
	                } catch ( Exception ex ) { throw ex; }
	                   finally {}
	            
	                try
	                {
	                        if ( column_exists( strings[14] ) == false )
	                        {
	                                throw new Exception( strings[7] );
	                        }
	                } catch ( Exception ex ) { throw ex; }
	                   finally {}
	            
	                try
	                {
	                        if ( column_exists( xyColumn ) == false )
	                        {
	                                throw new Exception( strings[42] );
	                        }
	                } catch ( Exception ex ) { throw ex; }
	                   finally {}
	            
	                if ( row_count() < 1 ) return false;
	                
	                m  = 1.0E40;
	                
	                j  = column_indexOfColumn( strings[39] );
	                m2 = column_indexOfColumn( strings[17] );
	                ixy= column_indexOfColumn( xyColumn );
	                
	                for ( i = 0 ; i < row_count() ; ++i )
	                {
	                        dx = x - getDouble( i, j  );
	                        dy = y - getDouble( i, m2 );
	                        
	                        // Example for point (3, 4): a row at (1, 1) gives 4 + 9 = 13, and a
	                        // row at (5, 5) gives 4 + 1 = 5 and wins. Ties keep the earlier row.
	                        dd = dx * dx + dy * dy;
	              
	                        if ( dd < m ) 
	                        { 
	                                m = dd; 
	                                
	                                nearestRow = i;
	                        }
	                }
	        
	                nearestValue = getInt( nearestRow, ixy );
	        
	                return true;
	        } catch ( Exception ex )
	        {
	                ExceptionMonitor.add( ex );
	                throw ex;
	        }
}
	  
	  /**
	   * Writes a header of all column names, then only the rows whose value in column lbl lies in
	   * the inclusive range [m1, m2], with every cell rendered by getString. With m1 = 10 and m2 =
	   * 20, rows holding 10 or 20 are written and 20.5 is skipped. A NaN fails both comparisons
	   * and is skipped too. The header and row separators are separate string-table entries.
	   */
	  public synchronized void exportCSV( String ss, String lbl, double m1, double m2 )
	  {
	          BufferedWriter out = null;
	          
	          try 
              {
	            int i, j;
	            double d;
	            int h = column_indexOfColumn( lbl );
	
	            out = new BufferedWriter( new FileWriter( ss ) );
	                
	            for ( i = 0 ; i < column_count() ; ++i )
	            {
	                    if ( i >= 1 ) 
	                    {
	                        out.write( strings[25] );
	                    }
	                    
	                    out.write( column_name( i ) );
	            }
	                
	            out.newLine();
	                
	            for ( i = 0 ; i < row_count() ; ++i )
	            {
	                    d = getDouble( i, h );
	                    if ( !( d >= m1 && d <= m2 ) ) continue;
	                        
	                    for ( j = 0 ; j < column_count() ; ++j )
	                    {
	                            if ( j >= 1 ) 
	                            {
	                                    out.write( strings[31] );
	                            }
	                            
	                            out.write( getString( i, j ) );
	                    }
	                        
	                    out.newLine();
	            }
	
	        } catch ( Exception ex )
	        {
	                ExceptionMonitor.add( ex );
	        }
	        
	        // Closing happens outside the main try, so the writer is still flushed and closed
	        // after an error partway through. A failure while closing is recorded on its own.
	        try
	        {
	                if ( out != null )
	                {
	                        out.flush();
	                        out.close();
	                }
	        } catch ( Exception ex )
	        {
	                ExceptionMonitor.add( ex );
	        }
	  }

	  /**
	   * Replaces the whole table with the contents of an XML file. Root attributes give the table
	   * name and row count. Each column child gives a name and a type description, and each of its
	   * cell children gives a row index and a string value. A parse error, a non-numeric count or
	   * a bad row index is recorded and leaves the table partly filled.
	   */
	  public synchronized void importXML( String ss )
	  {
	     try
	     {
	            int i, j;

	            int n;
	            String s;
	            String p;
	            
                    Element tt;
	            Element em;
                    Element col;
                    
	            ArrayList lst = null;
	        
	            Document m = null;
	        
	            // Columns and rows are cleared before the file check, so a missing file leaves an
	            // empty table, not the previous contents.
	            column_removeAll();
	            row_clear( true );

                    if ( Tools_FileSystem.exists_file( ss ) == false ) return;
	        
                    m = Tools_XML.readDocument( ss );

                    // The root is taken as the document's first child and cast to Element.
                    em = (Element) m.getFirstChild();
                        
                    s = em.getAttribute( strings[45] );
                
                    setName( s );
                    
                    n = Integer.parseInt( em.getAttribute ( strings[0] ) );
                
                    // Rows are sized up front so that putString can address any row index a cell
                    // element names.
                    row_countset( n );
        
                    lst = Tools_XML.getChildListWithTagName( em, strings[9] );
                
                    for ( Object oo : lst )
                    {
                            col = (Element) oo;
                
                            s = col.getAttribute ( strings[1] );
                                
                            p = col.getAttribute ( strings[29] );
                                
                            // The column type is parsed from its description text, yet cell values
                            // are still passed as strings to putString whatever the type.
                            DataType t = DataType.typeFromDescription( p );
                                
                            i = column_append( s, t );
                
                            // lst is reassigned to the cell list. The enclosing for-each already
                            // holds its own iterator over the column list, so the outer loop is
                            // not affected.
                            lst = Tools_XML.getChildListWithTagName( col, strings[4] );
                
                            for ( Object q : lst )
                            {
                                    tt = (Element) q;
                
                                    // Row indices come from the file, so cells can appear in any
                                    // order.
                                    j = Integer.parseInt( tt.getAttribute( strings[47] ) );
                
                                    s = tt.getAttribute( strings[26] );
                
                                    putString( j, i, s );
                            }
                    }
                } catch ( Exception ex )
                {
                        ExceptionMonitor.add( ex );
                }
}
	  
	  /**
	   * Builds a DOM with a root carrying the table name and row count, one child per column with
	   * its name and type description, and under each column one element per row with the row
	   * index and the getString text. The DOM is then written to ss. Memory use is sampled before
	   * and after, and both differences divided by 1,000,000 are printed to standard output.
	   * Errors are recorded and not rethrown.
	   */
	  public synchronized void exportXML( String ss )
	  {
	  try 
          {
                int i, j;
                
                long mC, mP, mB, mR, mF, mS;
            
                Element tt;
                Element em;
                Element col;
                
                Document m = null;
            
                // Two baseline readings, bean-based and runtime-based, are taken so that both
                // deltas can be reported after the write.
                mC = MemoryMonitor.singleton().used_bean();
                mR = MemoryMonitor.singleton().used_runtime();
            
                m = Tools_XML.createDocument();
            
                em = m.createElement( strings[28] );
            
                m.appendChild( em );
            
                em.setAttribute( strings[1],      name() );
                em.setAttribute( strings[30],  Integer.toString( row_count() ) );
            
                for ( i = 0 ; i < column_count() ; ++i )
                {
                        // Creating through the root's owner document gives the same document as m,
                        // because em was created by m.
                        col = em.getOwnerDocument().createElement( strings[23] );
                
                        em.appendChild( col );
                
                        col.setAttribute( strings[1], column_name( i ) );
                
                        col.setAttribute( strings[40], column_type( i ).Description );
                
                        for ( j = 0 ; j < row_count() ; ++j )
                        {
                                tt = em.getOwnerDocument().createElement( strings[5] );
                    
                                col.appendChild( tt );
                    
                                tt.setAttribute( strings[33], Integer.toString( j ) );
                    
                                tt.setAttribute( strings[16], getString( j, i ) );
                        }
                }
        
                Tools_XML.writeDocumentToFile( m, ss );
    
                mP = MemoryMonitor.singleton().used_bean();
                mF = MemoryMonitor.singleton().used_runtime();
                
                // Integer division truncates: a rise of 250,400,000 prints 250, and any rise under
                // 1,000,000 prints 0. A drop between the readings gives a negative figure.
                mB = ( mP - mC ) / 1000000L;
                mS = ( mF - mR ) / 1000000L;
                
                System.out.println( strings[8] + name() + strings[44] + mB + strings[22] + mS );
        } catch ( Exception ex )
        {
                ExceptionMonitor.add( ex );
        }
}
	  
	  /**
	   * Writes the header and all rows the way exportCSV does, but leaves out every column whose
	   * upper-cased name starts with any of six prefixes taken from the string table.
	   */
	  public synchronized void exportCSV_Basic( String ss )
	  {
	          BufferedWriter out = null;
	          
	   try 
            {
              boolean flag;
            
              int i, j, k, q;

              String s;

              ArrayList<String> lst;
            
              ArrayList<Integer> lstc = new ArrayList<Integer>();
            
              lst = new ArrayList<String>();
            
              lst.add( strings[15] );
              lst.add( strings[32] );
              lst.add( strings[43] );
              lst.add( strings[19] );
              lst.add( strings[6] );
              lst.add( strings[20] );
          
              for ( i = 0 ; i < column_count() ; ++i )
              {
                      // Only the column name is upper-cased; the prefixes are compared exactly as
                      // stored.
                      s = column_name( i ).toUpperCase();
                      
                      flag = false;
                      
                      for ( String w : lst )
                      {
                          // flag ends up true if any prefix matches. Once one prefix sets it, the
                          // remaining prefixes cannot clear it.
                          flag = flag || ( s.startsWith( w ) );
                      }
                      
                      if ( flag == false )
                      {
                          // lstc keeps the indices of the retained columns in table order and
                          // drives both the header loop and the row loop.
                          lstc.add( i );
                      }
              }
            
              out = new BufferedWriter( new FileWriter( ss ) );
              
              for ( i = 0 ; i < lstc.size() ; ++i )
              {
                      if ( i >= 1 ) 
                      {
                          out.write( "" );
                      }
                      
                      k = (int) lstc.get( i );
                      
                      out.write( column_name( k ) );
              }
              
              out.newLine();
              
              for ( i = 0 ; i < row_count() ; ++i )
              {
                      for ( j = 0 ; j < lstc.size() ; ++j )
                      {
                              if ( j >= 1 ) 
                              {
                                  out.write( "" );
                              }
                              
                              q = (int) lstc.get( j );
              
                              out.write( getString( i, q ) );
                      }
                      
                      out.newLine();
              }
    
    } catch ( Exception ex )
    {
            ExceptionMonitor.add( ex );
    }
    
    // Same close-after-error handling as the ranged exportCSV.
    try
    {
            if ( out != null )
            {
                    out.flush();
                    out.close();
            }
    } catch ( Exception ex )
    {
            ExceptionMonitor.add( ex );
    }
}
	  
	  /**
	   * Writes every column name as a header line, then every row. Cells are rendered by getString
	   * and joined with the same string-table separator as the header.
	   */
	  public synchronized void exportCSV( String ss )
	  {
	          BufferedWriter out = null;
        try 
            {
              int i, j;
              
              out = new BufferedWriter( new FileWriter( ss ) );
              
              for ( i = 0 ; i < column_count() ; ++i )
              {
                      if ( i >= 1 ) 
                      {
                          out.write( strings[31] );
                      }
                      
                      out.write( column_name( i ) );
              }
              
              out.newLine();
              
              for ( i = 0 ; i < row_count() ; ++i )
              {
                      for ( j = 0 ; j < column_count() ; ++j )
                      {
                              if ( j >= 1 ) 
                              {
                                  out.write( strings[31] );
                              }
                              
                              out.write( getString( i, j ) );
                      }
                      
                      out.newLine();
              }
            } catch ( Exception ex )
                   {
                   ExceptionMonitor.add(ex);
                   }
            try
            {
                    if ( out != null )
                    {
                            out.flush();
                            out.close();
                    }
                    } catch ( Exception ex )
                               {
                               ExceptionMonitor.add(ex);
                               }
	  }
	
	  /**
	   * Writes the table as fixed-width text. The column width is the longest column name, but at
	   * least 11, plus 2. Each cell is padded with spaces to the cumulative offset (j + 1) times
	   * that width. With names up to 15 characters the width is 17, giving boundaries at 17, 34
	   * and 51.
	   */
	  public synchronized void exportColumn( String ss )
	  {
	          BufferedWriter out = null;
	     try 
             {
              int i, j, n, n1;
              
              StringBuilder s = null;
            
              out = new BufferedWriter( new FileWriter( ss ) );
              
              // 11 is the minimum width before the 2-character gap is added.
              n = 11;
              
              for ( i = 0 ; i < column_count() ; ++i )
              {
                      n1 = column_name( i ).length();
                    
                      n = Math.max( n, n1 );
              }
              
              n = n + 2;
              
              s = new StringBuilder();
              
              for ( j = 0 ; j < column_count() ; ++j )
              {
                      n1 = ( j + 1 ) * n;
                      
                      s.append( column_name( j ) );
                      
                      // Padding aims at the cumulative offset, not a per-cell width. A
                      // 20-character value in column 0 runs to offset 20, and column 1 starts
                      // there and is padded to 34, so later columns realign. If the text already
                      // passes n1, no spaces are added.
                      for ( ; s.length() < n1 ; ) 
                      {
                          s.append( " " );
                      }
              }
              
              out.write( s.toString() );
              out.newLine();
              
              for ( i = 0 ; i < row_count() ; ++i )
              {
                      s = new StringBuilder();
                      
                      for ( j = 0 ; j < column_count() ; ++j )
                      {
                              n1 = ( j + 1 ) * n;
                              
                              s.append( getString( i, j ) );
                              
                              for ( ; s.length() < n1 ; ) 
                              {
                                  s.append( " " );
                              }
                      }
                      
                      out.write( s.toString() );
                      out.newLine();
              }
    
    } catch ( Exception ex )
    {
            ExceptionMonitor.add( ex );
    }
    
    try
    {
            if ( out != null )
            {
                    out.flush();
                    out.close();
            }
    } catch ( Exception ex )
    {
            ExceptionMonitor.add( ex );
    }
}
	  
	  /**
	   * Merges another table's rows into this one. Each source column is passed to column_append
	   * with its name and type, and every source row becomes a new row with its cells copied by
	   * type. Returns the row count from before the merge. On error it records the exception and
	   * returns the current row count, which may include rows from a partial merge.
	   */
	  public synchronized int  append          ( Table_Abstract t ) 
	  {
	      try 
               {
                        int i, j, k, n;
                        
                        String s;
                        
                        int [] ix;
                        
                        n = row_count();
                        
                        DataType dt;
                        
                        // ix maps source column j to the index column_append returned for it, so
                        // the two tables need not share a column order.
                        ix = new int[ t.column_count() ];
                        
                        for ( i = 0 ; i < t.column_count() ; ++i )
                        {
                                s  = t.column_name( i );
                                dt = t.column_type( i );
                                
                                try
                                {
                                        ix[ i ] = column_append( s, dt );
                                } catch ( Exception ex ) { throw ex; }
                                  finally {}
                        }
                        
                        for ( i = 0 ; i < t.row_count() ; ++i )
                        {
                                k = row_increment();
                                
                                for ( j = 0 ; j < t.column_count() ; ++j )
                                {
                                        // The type comes from the source column. Short is copied
                                        // through int, and Text is copied through strings.
                                        dt = t.column_type( j );
                                        
                                        if ( dt == DataType.Bool   ) putBool  ( k, ix[j], t.getBool  ( i, j ) );
                                        if ( dt == DataType.Double ) putDouble( k, ix[j], t.getDouble( i, j ) );
                                        if ( dt == DataType.Float  ) putFloat ( k, ix[j], t.getFloat ( i, j ) );
                                        if ( dt == DataType.Int    ) putInt   ( k, ix[j], t.getInt   ( i, j ) );
                                        if ( dt == DataType.Short  ) putInt   ( k, ix[j], t.getInt   ( i, j ) );
                                        if ( dt == DataType.Long   ) putLong  ( k, ix[j], t.getLong  ( i, j ) );
                                        if ( dt == DataType.Text   ) putString( k, ix[j], t.getString( i, j ) );
                                }
                        }
                            
                        return n;
                } catch ( Exception ex )
                {
                        ExceptionMonitor.add( ex );
                        return row_count();
                }
	  }
	  
	  public boolean modifiedSinceLastSave()
	  {
		  return modified;
	  }

	  /**
	   * Binary persistence is left entirely to subclasses; saveToPath uses the XML export instead.
	   */
	  public abstract void              saveBinary                  ( String ss )                               throws Exception;
	  public abstract void              readBinary                  ( String ss )                               throws Exception;

	  /**
	   * Saves as XML to a path made by concatenating ss, the table name and a fixed suffix. No
	   * separator is inserted, so ss must already end with one if it names a folder. exportXML
	   * records its own errors without throwing, so this catch mainly sees failures from name().
	   */
	  public synchronized void           saveToPath                  ( String ss )                               throws Exception
	  {
	            String s;
	            
                try 
                {
                  s = ss + "" + name() + strings[3];
                  exportXML( s );
	            } catch ( Exception ex ) 
	            {
	                    ExceptionMonitor.add( ex );
	                    throw ex;
	            }
	            }
	  public abstract HashMap_Integer createMapID                   (             )                             throws Exception;
	  public abstract HashMap_Integer createMapTwoColumn            ( String p, String q )                      throws Exception;

	// --------------------------------------------------------------------------------------------

	  public abstract String           name                        (                           )               throws Exception;
	  /**
	   * Used by importXML and make_dummy. name() then feeds dictionary keys, ID column names and
	   * save paths.
	   */
	  public abstract void             setName                     ( String nm                 );

	// --------------------------------------------------------------------------------------------

	  public abstract void              moveColumnsToUnusedStorage();
	  public abstract void              deleteColumnsInUnusedStorage();

	// --------------------------------------------------------------------------------------------

	  public abstract int               traceHeader_getIndex       ( int row )                                  throws Exception;
	  public abstract void              traceHeader_setIndex       ( int row, int idx )                         throws Exception;

	// --------------------------------------------------------------------------------------------

	  public synchronized boolean        canConvertToDouble          ( int row, int col )
	  {
	      // Reports whether the cell text parses with Double.parseDouble. A negative column or
	      // empty text gives false. "1e3", " 2.5" and "NaN" give true, and "abc" gives false. A
	      // parse failure is swallowed, while a failure in getString is recorded and also yields
	      // false.
	      String             s;
	      
              try 
              {
                  if ( col < 0 ) return false;
                  
                  s = getString( row, col );
                  
                  if ( s.length() < 1 ) return false;
                      
                  try
                  {
                          Double.parseDouble( s );
                          
                          return true;
                  } catch ( Exception ex ) { }
                    finally {}
          
                  return false;
          } catch ( Exception ex )
          {
                  ExceptionMonitor.add( ex );
                  return false;
          }
          }
	  
	  /**
	   * Returns true when every row holds the same value as row 0 in column cl, compared through
	   * getInt. An empty table counts as true. The first mismatch returns false at once: 7, 7, 7
	   * is true, and 7, 7, 8 stops at row 2. Errors are recorded and rethrown.
	   */
	  public synchronized boolean        columnHasSingleValue        ( String cl )                                throws Exception
	  {
	          int i, j, k;
	    
	    try 
        {
	            if ( row_count() < 1 ) return true;
	            
	            k = column_indexOfColumn( cl );
	        
	            j = getInt( 0, k );
	        
	            for ( i = 1 ; i < row_count() ; ++i )
	            {
	                    if ( j != getInt( i, k ) ) return false;
	            }
	        
	            return true;
	        } catch ( Exception ex )
	        {
	                ExceptionMonitor.add( ex );
	                throw ex;
	        }
	}

	// --------------------------------------------------------------------------------------------

	  public abstract void             putBool                     ( int row, int col, boolean f           )   throws Exception;
	  public abstract boolean          getBool                     ( int row, int col      )                   throws Exception;

	  // --------------------------------------------------------------------------------------------

	  public abstract void             putInt                      ( int row, int col, int  i              )   throws Exception;
	  public abstract int              getInt                      ( int row, int col      )                   throws Exception;

	  // --------------------------------------------------------------------------------------------

	  public abstract void             putLong                     ( int row, int col, long i              )   throws Exception;
	  public abstract long             getLong                     ( int row, int col      )                   throws Exception;

	  // --------------------------------------------------------------------------------------------

	  public abstract void             putFloat                    ( int row, int col, float d             )   throws Exception;
	  public abstract float            getFloat                    ( int row, int col      )                   throws Exception;

	  // --------------------------------------------------------------------------------------------

	  public abstract void             putDouble                   ( int row, int col, double  d           )   throws Exception;
	  public abstract double           getDouble                   ( int row, int col      )                   throws Exception;

	// --------------------------------------------------------------------------------------------

	  public abstract void             putString                   ( int row, int col, String ss           )   throws Exception;
	  public abstract String           getString                   ( int row, int col      )                   throws Exception;
	  public abstract String           getString                   ( int row, int col, int option )            throws Exception;

	// --------------------------------------------------------------------------------------------

	  public abstract void             column_copy_double          ( String k, String nm ) throws Exception;
	  public abstract int              column_count                (                       );

	  public abstract boolean          column_exists               ( String s )            throws Exception;
	  /**
	   * Returns the index of the appended column. Every method here uses that return value rather
	   * than assuming the new column is last.
	   */
	  public abstract int              column_append               ( String nm, DataType name_type )     throws Exception;

	  public abstract ArrayList<String>	column_listOfNames           (                       )              throws Exception;

	  public abstract String           column_name                 ( int idx   )           throws Exception;
	  public abstract DataType         column_type                 ( int idx   )           throws Exception;
	  public abstract int              column_indexOfColumn        ( String nm )           throws Exception;
	  public abstract void             column_setToValue           ( int j, double v )     throws Exception;
	  public abstract void             column_removeAll            (           )           throws Exception;
	  public abstract void             column_range                ( String s, Range_Double r    )     throws Exception;

	  // --------------------------------------------------------------------------------------------

	  public abstract void             row_countset                ( int nMax )            throws Exception;

	  public abstract int              row_count                   (                          );
	  public abstract void             row_delete                  ( int idx  )            throws Exception;
	  public abstract void             row_clearRowValues          ( int idx  )            throws Exception;
	  /**
	   * Returns the index of the added row; make_dummy and append write cells through that index.
	   */
	  public abstract int              row_increment               (          )            throws Exception;
	  /**
	   * The flag separates the clear populateFromEnsemble uses (false) from the one importXML uses
	   * after removing all columns (true).
	   */
	  public abstract void             row_clear                   ( boolean full )        throws Exception;

	  /**
	   * Replaces the shared static monitor array. The static initializer calls this with a
	   * one-element array whose slot is null.
	   */
	  public static void setMonitors(ExceptionMonitor[] value) {
	    monitors = value;
	    }

	    public static ExceptionMonitor[] getMonitors() {
	    return monitors;
	    }
	  private static ExceptionMonitor[] monitors;

	    /**
	     * Filled once in the static initializer; indexes into it supply column names, XML
	     * attributes, separators and messages throughout the class.
	     */
	    private static final String[] strings;

	  // Decodes the string table: a block with key 118 and initial chunk length 8,
	  // then a block with key 48 and initial chunk length 4.
	static
	  {
	    // Pre-filling means a slot the loop never reaches is never null.
	    String[] decoded = new String[48]; java.util.Arrays.fill(decoded, "");
	    ExceptionMonitor[] initialMonitors = new ExceptionMonitor[1];
	    int count = 0;
	    String s = "";
	    int kk = s.length();
	    setMonitors( initialMonitors );
	    int n = 8;
	    int k = -1;
	    int key = 118;
	    boolean lastBlock = false;

	    // Each pass takes the next n characters and XORs each one with the block key combined with
	    // a mask that cycles every seven positions. The result is interned and stored in the next
	    // slot.
	    while (s.length() > 0)
	    {
	      ++k;
	      char[] c = s.substring( k, k + n ).toCharArray();

	      for ( int k1 = 0 ; k1 < c.length ; ++k1 )
	      {
	        int mask;
	        switch ( k1 % 7 )
	        {
	          case 0:  mask = 91;  break;
	          case 1:  mask = 13;  break;
	          case 2:  mask = 77;  break;
	          case 3:  mask = 69;  break;
	          case 4:  mask = 30;  break;
	          case 5:  mask = 72;  break;
	          default: mask = 119; break;
	        }
	        c[k1] = (char)( c[k1] ^ ( key ^ mask ) );
	      }

	      decoded[count++] = new String( c ).intern();

	      // k is moved past the chunk. If characters remain, the one at k gives the next chunk
	      // length, and the ++k at the top of the loop steps over it.
	      if ( ( k += n ) < kk )
	      {
	        n = s.charAt( k );
	        continue;
	      }

	      if ( lastBlock ) break;

	      // When the first block runs out, the loop restarts on the second block with its own key
	      // and starting length. lastBlock then ends the loop once that block is consumed.
	      s = ""; kk = s.length(); n = 4; k = -1; key = 48; lastBlock = true;
	    }

	    strings = decoded;
	    // This assignment must follow the one to strings, because it reads from the table.
	    defaultLabel = strings[41];
	  }

	}
