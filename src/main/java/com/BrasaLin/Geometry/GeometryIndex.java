package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryIndex extends GeometryBase
   {
   protected HashMap_Integers<RowGroup> groups = new HashMap_Integers<> ();
   protected HashMap_Integers<Integer> rowIndex = new HashMap_Integers<> ();

   protected Table_Abstract headerTable = null;
   protected Table_Abstract auxTable = null;
   protected Table_Abstract detailTable = null;

   public String errorMessage = "";
   protected boolean hasGroupColumn = false;
   protected boolean hasSecondaryColumn = false;
   protected boolean valid = false;
   protected boolean loaded = false;

   protected int keyColumnIndex;
   protected int groupColumnIndex;
   protected int secondaryColumnIndex;
   protected int detailKeyColumnIndex;
   protected int detailGroupColumnIndex;
   protected int detailSecondaryColumnIndex;
   protected int detailStartColumnIndex;
   protected int detailEndColumnIndex;
   protected int detailValueColumnIndex;

   protected int unmatchedCount = 0;


   public class RowGroup
      {
      public int key;
      public ArrayList<Integer> rowIndexes = new ArrayList<> ();
      public int groupValue = 0;

      public RowGroup (int key)
         {
         this.key = key;
         }
      }

   protected boolean checkDetailColumns ()
      {
      try
         {

         if (!detailTable.column_exists (STRINGS[6]))
            {
            errorMessage = STRINGS[7];
            return false;
            }

         if (!detailTable.column_exists (STRINGS[17]))
            {
            errorMessage = STRINGS[4];
            return false;
            }

         if (!detailTable.column_exists (STRINGS[20]))
            {
            errorMessage = STRINGS[30];
            return false;
            }

         detailStartColumnIndex = detailTable.column_indexOfColumn (STRINGS[24]);
         detailEndColumnIndex = detailTable.column_indexOfColumn (STRINGS[27]);
         detailValueColumnIndex = detailTable.column_indexOfColumn (STRINGS[25]);

         }
      catch (Exception e)
         {
         ExceptionMonitor.add (e);
         return false;
         }


      return true;


      }

   protected boolean buildIndexes ()
      {
      // -------------------------------------------------------------
      // first build an index of the keys in the header table, then
      // link the rows of the detail table to those keys.
      // -------------------------------------------------------------
      String[] marker = debugMarker ();
      try
         {

         int i;
         groups.clear ();
         rowIndex.clear ();

         if (!headerTable.column_exists (STRINGS[18]))
            {
            errorMessage = STRINGS[11];
            return false;
            }

         if (!detailTable.column_exists (STRINGS[28]))
            {
            errorMessage = STRINGS[21];
            return false;
            }

         // --------------------------------------------------------------
         // get the column indexes
         // --------------------------------------------------------------
         keyColumnIndex = headerTable.column_indexOfColumn (STRINGS[2]);
         detailKeyColumnIndex = detailTable.column_indexOfColumn (STRINGS[9]);

         hasSecondaryColumn = headerTable.column_exists (STRINGS[15]);
         if (hasSecondaryColumn)
            {
            if (detailTable.column_exists (STRINGS[3]))
               {
               secondaryColumnIndex = headerTable.column_indexOfColumn (STRINGS[22]);
               detailSecondaryColumnIndex = detailTable.column_indexOfColumn (STRINGS[29]);
               }
            else
               {
               errorMessage = STRINGS[1];
               return false;
               }
            }
         hasGroupColumn = headerTable.column_exists (STRINGS[12]);
         if (hasGroupColumn)
            {
            if (detailTable.column_exists (STRINGS[8]))
               {
               groupColumnIndex = headerTable.column_indexOfColumn (STRINGS[19]);
               detailGroupColumnIndex = detailTable.column_indexOfColumn (STRINGS[16]);
               }
            else
               {
               errorMessage = STRINGS[0];
               return false;
               }
            }

         // --------------------------------------------------------------
         // build the key index.  we don't need to build the row
         // group table here since the RowGroup instances are way
         // down in the table detail linking section.
         // --------------------------------------------------------------
         {
         i = 0;
         while (i < headerTable.row_count ())
            {
            int groupValue = -9999;
            int keyValue = headerTable.getInt (i, keyColumnIndex);
            int secondaryValue = -9999;

            if (marker != null)
               {
               break;
               }

            if (hasSecondaryColumn)
               {
               secondaryValue = headerTable.getInt (i, secondaryColumnIndex);
               }
            if (hasGroupColumn)
               {
               groupValue = headerTable.getInt (i, groupColumnIndex);
               }

            if (rowIndex.containsKey (groupValue, keyValue, secondaryValue))
               {
               errorMessage = STRINGS[23];
               return false;
              }

            rowIndex.put (new Integer (i), groupValue, keyValue, secondaryValue);
            i++;

            if (marker != null)
               {
               break;
               }
            }
         }

         // ---------------------------------------------------------------
         // now we link the rows in the detail table to the key entries.
         // the row group will be linked as well as the row indexes
         // ---------------------------------------------------------------
         {
         i = 0;
         int tableLinked = detailTable.column_indexOfColumn (STRINGS[5]);


         while (i < detailTable.row_count ())
            {

            int lnkID = detailTable.getInt (i, tableLinked);

            boolean linked = groups.containsKey (lnkID);
            if (marker != null)
               {
               return linked;
               }

            if (!linked)
               {
               groups.put (new RowGroup (lnkID), lnkID);
               }

            int groupID = -9999;
            int idValue = detailTable.getInt (i, detailKeyColumnIndex);
            int secondaryValue = -9999;

            if (hasSecondaryColumn)
               {
               secondaryValue = detailTable.getInt (i, detailSecondaryColumnIndex);
               }
            if (hasGroupColumn)
               {
               groupID = detailTable.getInt (i, detailGroupColumnIndex);
               }

            // -----------------------------------------------------
            // check for a valid link.  if it exists then store the
            // index
            // -----------------------------------------------------
            if (rowIndex.containsKey (groupID, idValue, secondaryValue))
               {
               RowGroup rowGroup = groups.get (lnkID);
               rowGroup.rowIndexes.add (i);
               rowGroup.groupValue = rowIndex.get (groupID, idValue, secondaryValue);
               }

            i++;

            if (marker != null)
               {
               break;
               }

            }
         }

      }
   catch (Exception e)
      {
      ExceptionMonitor.add (e);
      return false;
      }

      return true;
      }

   public void checkInRange (int linkID, int value, ByteBuffer buffer, int id)
      {
      String[] marker = debugMarker ();
      try
         {
         if (!groups.containsKey (linkID))
            {
            unmatchedCount++;
            return;
            }

         RowGroup rowGroup = groups.get (linkID);
         int startValue;
         int endValue;

         // -----------------------------------------------------
         // check to see if the value is in range for any of the
         // records in the group associated with the ID.
         // -----------------------------------------------------
         for (Integer rowIndex : rowGroup.rowIndexes)
            {

            startValue = detailTable.getInt (rowIndex, detailStartColumnIndex);
            endValue = detailTable.getInt (rowIndex, detailEndColumnIndex);
            detailTable.getInt (rowIndex, detailValueColumnIndex);

            if (marker != null)
                {
                return;
                }

            if (value >= startValue && value <= endValue)
                {

                return;
                }


            if (marker != null)
                {
                break;
                }

            }
         // --------------------------------------------------------
         // if the value was not in range for any of the records
         // then count it as unmatched.
         // --------------------------------------------------------
         unmatchedCount++;

      }
   catch (Exception e)
      {
      ExceptionMonitor.add (e);
      }
      }

   public boolean load ()
     {
     try
         {
         unmatchedCount = 0;
         // -------------------------------------------------------
         // get the tables we'll be using
         // -------------------------------------------------------
         headerTable = tables.get (headerTableName);
         auxTable = tables.get (auxTableName);
         detailTable = tables.get (detailTableName);
         // -------------------------------------------------------
         // ensure the detail columns exist
         // -------------------------------------------------------
         if (!checkDetailColumns ())
            {
            return false;
            }
         // --------------------------------------------------------
         // build the ID indexes
         // --------------------------------------------------------
         if (!buildIndexes ())
            {
            return false;
            }
         }
      catch (Exception e)
         {
         ExceptionMonitor.add (e);
         return false;
         }
      return true;
      }

   private static final String[] STRINGS;
   public static String primaryKeyName;
   public static String secondaryKeyName;
   public static String indexColumnName;
   public GeometryIndex (String geomName) throws Exception
      {
      try
         {

         // -------------------------------------------------------------
         // section attributes
         // -------------------------------------------------------------
         this.geometryName = geomName;
         // -------------------------------------------------------------
         // get the geometry path and ensure it is assigned
         // -------------------------------------------------------------

         String projectPath = SharedApplicationData.geometryProjectPath ();
         this.geometryPath = Tools_FileSystem.confirmSubDirectoryExists (projectPath, this.geometryName);

         // -------------------------------------------------------------
         // construct a path for the geometry table thing we'll need
         // -------------------------------------------------------------
         this.indexPath = this.geometryPath + STRINGS[10];

         // -------------------------------------------------------------
         // calling read will set up tables, fields and verify
         // -------------------------------------------------------------
         this.reader.read (indexPath); // can throw an exception

         // ---------------------------------------------------------
         // if we made it to here then the geometry is "ready"
         // ---------------------------------------------------------
         this.ready = true;

         }
      catch (Exception e)
         {
         ExceptionMonitor.add (e);
         }
      }

   static
      {
      // ---------------------------------------------------------------
      // the column names and messages are kept in two packed strings.
      // each one holds length-prefixed chunks whose characters are
      // xor'ed with a seed and a seven entry key.
      // ---------------------------------------------------------------
      String[] decoded = new String[31]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length ();
      int chunkLength = '@';
      int position = -1;
      int seed = 120;
      boolean lastPart = false;

      while (true)
         {
         position++;
         char[] chars = packed.substring (position, Math.min (position + chunkLength, packed.length ())).toCharArray ();
         for (int j = 0; j < chars.length; j++)
            {
            int key;
            switch (j % 7)
               {
               case 0:
                  key = 87;
                  break;
               case 1:
                  key = 109;
                  break;
               case 2:
                  key = 56;
                  break;
               case 3:
                  key = 1;
                  break;
               case 4:
                  key = 55;
                  break;
               case 5:
                  key = 23;
                  break;
               default:
                  key = 62;
                  break;
               }
            chars[j] = (char) (chars[j] ^ (seed ^ key));
            }
         decoded[count++] = new String (chars).intern ();

         position += chunkLength;
         if (position < packedLength)
            {
            // the next chunk length follows the current chunk
            chunkLength = packed.charAt (position);
            continue;
            }
         if (lastPart)
            {
            break;
            }
         packed = "";
         packedLength = packed.length ();
         chunkLength = '\u000e';
         position = -1;
         seed = 97;
         lastPart = true;
         }

      STRINGS = decoded;
      primaryKeyName = STRINGS[13];
      secondaryKeyName = STRINGS[26];
      indexColumnName = STRINGS[14];
      }
   }
