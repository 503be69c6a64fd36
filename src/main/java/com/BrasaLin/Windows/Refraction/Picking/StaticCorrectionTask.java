package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionHelper;

public class StaticCorrectionTask extends RefractionHelper implements ApplicationFrame {

   @Override
   public String getTitle() {
      return strings[8];
   }

   @Override
   public String getTooltip() {
      return strings[7];
   }

   @Override
   public String getIconName() {
      return strings[0];
   }

   @Override
   public boolean isClosable() {
      return true;
   }

   public StaticCorrectionTask() {
      super(3000);

      try {
         RefractionContext context = RefractionContext.getInstance();
         context.ensureShotColumn(strings[4], 0.0D);
         context.ensureReceiverColumn(strings[4], 0.0D);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void applyShotCorrections() {
      RefractionContext[] contexts = PickingSupport.getContexts();

      try {
         if(ensemble.traceCount() < 1) {
            return;
         }

         RefractionContext context = RefractionContext.getInstance();
         context.ensureShotColumn(strings[4], 0.0D);
         context.ensureReceiverColumn(strings[4], 0.0D);
         int deltaIndex = ensemble.dictionary().getEntryIndex(strings[10], strings[6]);
         int baseIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[4]);
         HashMap_Integer indexMap = context.shotIndexMap();
         Table_Abstract table = context.shotTable();
         int column = table.column_indexOfColumn(strings[4]);
         double factor = Tools_Widget.extractDouble(percentField, 50.0D, 5.0D, 100.0D) * 0.01D;

         for(int index = 0; index < ensemble.traceCount(); ++index) {
            EnsembleTrace trace = ensemble.trace(index);
            int row = indexMap.get(trace.A);
            double value = trace.header().getDouble(deltaIndex);
            double base = trace.header().getDouble(baseIndex);
            if(contexts == null) {
               return;
            }

            if(value > -3000.0D && value < 3000.0D) {
               value = base + value * factor;
               table.putDouble(row, column, value);
               this.getDatabase().updateDoubleRow(strings[12], strings[4], trace.A, value);
            }
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void applyReceiverCorrections() {
      RefractionContext[] contexts = PickingSupport.getContexts();

      try {
         if(ensemble.traceCount() < 1) {
            return;
         }

         RefractionContext context = RefractionContext.getInstance();
         context.ensureShotColumn(strings[9], 0.0D);
         context.ensureReceiverColumn(strings[4], 0.0D);
         int deltaIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[1]);
         int baseIndex = ensemble.dictionary().getEntryIndex(strings[2], strings[4]);
         HashMap_Integer indexMap = context.receiverIndexMap();
         Table_Abstract table = context.receiverTable();
         int column = table.column_indexOfColumn(strings[4]);
         double factor = Tools_Widget.extractDouble(percentField, 50.0D, 5.0D, 100.0D) * 0.01D;

         for(int index = 0; index < ensemble.traceCount(); ++index) {
            EnsembleTrace trace = ensemble.trace(index);
            int row = indexMap.get(trace.A);
            double value = trace.header().getDouble(deltaIndex);
            double base = trace.header().getDouble(baseIndex);
            if(contexts == null) {
               return;
            }

            if(value > -3000.0D && value < 3000.0D) {
               value = base + value * factor;
               table.putDouble(row, column, value);
               this.getDatabase().updateDoubleRow(strings[5], strings[4], trace.A, value);
            }
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }


   private static final String[] strings;

   static {
      // Decodes the string table in two passes, each with its own key.
      String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u001c';
      int position = -1;
      int key = 37;
      boolean lastPart = false;

      while (packed.length() > 0) {
         ++position;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();

         for(int index = 0; index < chars.length; ++index) {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 29;
               break;
            case 1:
               mask = 58;
               break;
            case 2:
               mask = 97;
               break;
            case 3:
               mask = 108;
               break;
            case 4:
               mask = 102;
               break;
            case 5:
               mask = 121;
               break;
            default:
               mask = 84;
               break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
         }

         decoded[count++] = new String(chars).intern();
         if((position += chunkLength) < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if(lastPart) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         chunkLength = '\u0004';
         position = -1;
         key = 96;
         lastPart = true;
      }

      strings = decoded;
   }
}
