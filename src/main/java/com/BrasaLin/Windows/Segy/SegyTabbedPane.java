/*
 * Builds a two-tab pane that shows one Segy object through a header panel and a file viewer. Both
 * panels get the same Segy and Segy_Dictionary instances, so they work on shared state. Tab titles
 * come from a string table that a static block fills at class load through decode.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class SegyTabbedPane extends JTabbedPane
{

   protected Segy segy;

   protected Segy_Dictionary dictionary;
   
   protected SegyHeaderPanel headerPanel;

   protected SegyFileViewer tracePanel;
   
   /**
    * Holds two titles: index 0 for the header tab and index 1 for the viewer tab. The fill makes
    * every slot a non-null string even if no chunk is unpacked.
    */
   private static final String[] tabNames;
   static
   {
      // Unpacks the length-prefixed chunks of the packed string table.
      String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '"';
      int index = -1;
      while (packed.length() > 0) {
         index++;
         decoded[count++] = decode(packed.substring(index, index + chunkLength), 27);
         if ((index += chunkLength) < packedLength) {
            chunkLength = packed.charAt(index);
            continue;
         }
         break;
      }
      tabNames = decoded;
   }
   

   public SegyTabbedPane()
   {
      segy = new Segy();

      dictionary = new Segy_Dictionary();

      // A failure in either panel constructor is reported to ExceptionMonitor and skips the
      // remaining steps, so the pane may end up with fewer than two tabs.
      try {

         headerPanel = new SegyHeaderPanel(segy, dictionary);

         tracePanel = new SegyFileViewer(segy, dictionary);

         addTab(tabNames[0], headerPanel);

         addTab(tabNames[1], tracePanel);

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static String decode(String encoded, int seed)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 83;
               break;
            case 1:
               mask = 24;
               break;
            case 2:
               mask = 17;
               break;
            case 3:
               mask = 10;
               break;
            case 4:
               mask = 119;
               break;
            case 5:
               mask = 125;
               break;
            default:
               mask = 87;
               break;
         }
         // Each char is XORed with seed ^ mask, with the mask cycling every seven positions. With
         // seed 27, position 0 uses 27 ^ 83 = 72, and position 7 reuses that value. Applying the
         // same XOR again restores the input.
         chars[i] ^= (seed ^ mask);
      }
      return new String(chars).intern();
   }
}
