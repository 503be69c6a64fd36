package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public class SystemPropertiesTable extends AbstractTablePanel
{

   protected class SystemPropertiesTableModel extends AbstractTableModel
   {
      public SystemPropertiesTableModel()
      {
         keys = new ArrayList<String>();

         values = new ArrayList<String>();

         try {

            String delimiter = "";

            String listText = "";

            Properties propx = System.getProperties();

            for (Object keyObject : propx.keySet())
            {

               try {

                  keys.add(keyObject.toString());

               }
               catch (Exception ex)
               {
                  throw ex;
               }

            }

            Collections.sort(keys);

            for (String key : keys)
            {

               String value = propx.getProperty(key);

               values.add(value);

               try {
                  if (key.equalsIgnoreCase(headers[0])) {
                     delimiter = value;
                  }

                  if (key.equalsIgnoreCase(headers[2])) {
                     listText = value;
                  }
               }
               catch (Exception ex)
               {
                  ex.printStackTrace();
               }
            }

            try {
               if (listText.length() > 5)
               {
                  ArrayList<String> results = Tools_Strings.tokenizer(
                     listText, delimiter, false);
                  
                  System.out.println(headers[5]);

                  for (String result : results)
                  {
                     System.out.println(result);
                  }

                  System.out.println(" ");
               }
            }
            catch (Exception ex)
            {
               ex.printStackTrace();
            }

         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }
      
      
      
      
      @Override
      public int getRowCount()
      {
         return keys.size();
      }
      
      @Override
      public int getColumnCount()
      {
         return 2;
      }
      
      protected ArrayList<String> keys;
      
      protected ArrayList<String> values;
      
      private static final String[] headers;
      static
      {
         // Unpacks the length-prefixed chunks of two packed string tables,
         // each decoded with its own seed.
         String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
         int count = 0;
         String packed = "";
         int packedLength = "".length();
         char chunkLength = '\u000e';
         int seed = 118;
         boolean secondTable = false;
         int index = -1;
         while (packed.length() > 0) {
            index++;
            decoded[count++] = decode(packed.substring(index, index + chunkLength), seed);
            if ((index += chunkLength) < packedLength) {
               chunkLength = packed.charAt(index);
               continue;
            }
            if (secondTable) {
               break;
            }
            secondTable = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            seed = 122;
            index = -1;
         }
         headers = decoded;
      }
      
      @Override
      public Object getValueAt(int row, int column)
      {
         try {

            if ((row < 0)||(row >= keys.size())) {
               return "";
            }

            if (column == 0) {
               return keys.get(row);
            }
            else if (column == 1) {
               return values.get(row);
            }
            else
            {
               return " ";
            }

         }
         catch (Exception ex)
         {
            ExceptionMonitor.add(ex);
            return " ";
         }
      }

      
      
      @Override
      public String getColumnName(int column)
      {
         try {

            if (column == 0) {
               return headers[1];
            }
            else if (column == 1) {
               return headers[3];
            }
            else
            {
               return headers[4];
            }

         }
         catch (Exception ex)
         {
            ExceptionMonitor.add(ex);
            return headers[4];
         }
      }

      private static String decode(String encoded, int seed)
      {
         char[] chars = encoded.toCharArray();
         for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 16;
                  break;
               case 1:
                  mask = 38;
                  break;
               case 2:
                  mask = 52;
                  break;
               case 3:
                  mask = 22;
                  break;
               case 4:
                  mask = 101;
                  break;
               case 5:
                  mask = 72;
                  break;
               default:
                  mask = 46;
                  break;
            }
            chars[i] ^= (seed ^ mask);
         }
         return new String(chars).intern();
      }
   }

   public SystemPropertiesTable()
   {
      //@formatter:off

      int columnOneWidth = 400;

      int columnTwoWidth = 800;

      //@formatter:on

      try {

         table.setModel(new SystemPropertiesTableModel());

         setColumnWidth(0, columnOneWidth);

         setColumnWidth(1, columnTwoWidth);

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }

   }

}
