package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class EnvironmentTable extends AbstractTablePanel
{

   protected class EnvironmentTableModel extends AbstractTableModel
   {
      public EnvironmentTableModel()
      {
         names = new ArrayList<String>();

         values = new ArrayList<String>();

         try {

            Map<String, String> envMap = System.getenv();

            for (String key : envMap.keySet())
            {

               try {
                  names.add(key);
               }
               catch (Exception ex)
               {
                  throw ex;
               }

            }

            Collections.sort(names);

            for (String key : names) {
               values.add(envMap.get(key));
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
         return names.size();
      }
      
      @Override
      public int getColumnCount()
      {
         return 2;
      }
      
      protected ArrayList<String> names;
      
      protected ArrayList<String> values;
      
      private static final String[] headers;
      static
      {
         // Unpacks the length-prefixed chunks of the packed string table.
         String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
         int count = 0;
         String packed = "";
         int packedLength = "".length();
         char chunkLength = '\u000e';
         int index = -1;
         while (packed.length() > 0) {
            index++;
            decoded[count++] = decode(packed.substring(index, index + chunkLength), 22);
            if ((index += chunkLength) < packedLength) {
               chunkLength = packed.charAt(index);
               continue;
            }
            break;
         }
         headers = decoded;
      }
      
      
      @Override
      public Object getValueAt(int row, int column)
      {
         try {

            if ((row < 0)||(row >= names.size())) {
               return "";
            }

            if (column == 0) {
               return names.get(row);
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
               return headers[2];
            }
            else if (column == 1) {
               return headers[0];
            }
            else
            {
               return headers[1];
            }

         }
         catch (Exception ex)
         {
            ExceptionMonitor.add(ex);
            return headers[1];
         }
      }

      private static String decode(String encoded, int seed)
      {
         char[] chars = encoded.toCharArray();
         for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 116;
                  break;
               case 1:
                  mask = 25;
                  break;
               case 2:
                  mask = 99;
                  break;
               case 3:
                  mask = 2;
                  break;
               case 4:
                  mask = 59;
                  break;
               case 5:
                  mask = 122;
                  break;
               default:
                  mask = 41;
                  break;
            }
            chars[i] ^= (seed ^ mask);
         }
         return new String(chars).intern();
      }
   }

   
   public EnvironmentTable()
   {
      try {

         table.setModel(new EnvironmentTableModel());

         setColumnWidth(0, 400);

         setColumnWidth(1, 800);

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }

   }

}
