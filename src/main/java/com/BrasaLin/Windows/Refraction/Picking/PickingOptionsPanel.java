/*
 * Builds a vertical options panel with a four-choice selector at the top, then two labelled
 * sections, each a blue, enlarged heading followed by an empty panel. Callers read the selector's
 * state through the two index checks. Every label comes from a string table that is filled once in
 * the static initializer, before any instance exists. Each step that could throw sends the
 * exception to ExceptionMonitor instead of propagating it.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.CheckGroup;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingOptionsPanel extends LinearLayoutWidget {

   /**
    * True only when the second of the selector's four choices is selected (index 1).
    */
   public boolean isStateOne() {
      return this.selector.getSelectedIndex() == 1;
   }

   /**
    * True only when index 2 is selected, so indices 0 and 3 make both checks false.
    */
   public boolean isStateTwo() {
      return this.selector.getSelectedIndex() == 2;
   }

   public void setEnsembleTrace(EnsembleTrace trace) {
      try {
         this.ensembleTrace = trace;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * These two panels are added under the two headings in the constructor.
    */
   protected SectionPanel firstPanel = new SectionPanel();
   protected SectionPanel secondPanel = new SectionPanel();
   protected CheckGroup selector;
   protected EnsembleTrace ensembleTrace;


   public PickingOptionsPanel() {
      super(LinearLayoutWidget.Direction.Vertical, 0, null);

      try {
         // The choices are strings[0], [3], [4] and [2] in that order, so the selector's indices
         // do not follow the table's order.
         this.selector = new CheckGroup(LinearLayoutWidget.Direction.Vertical, strings[0], strings[3], strings[4], strings[2]);
         this.addComponent(this.selector, 0);
         JLabel label = new JLabel(strings[1]);
         Tools_FontChanger.changeSizeOfFont(label, 3);
         label.setForeground(Color.blue);
         this.addComponent(label, 0);
         // The selector and labels are added with 0 as the second argument and the section panels
         // with 10.
         this.addComponent(this.firstPanel, 10);
         label = new JLabel(strings[5]);
         Tools_FontChanger.changeSizeOfFont(label, 3);
         label.setForeground(Color.blue);
         this.addComponent(label, 0);
         this.addComponent(this.secondPanel, 10);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Subclasses JPanel without changes; it gives the section containers their own type.
    */
   protected class SectionPanel extends JPanel {}


   private static final String[] strings;

   static {
      // Decodes the string table in two passes, each with its own key.
      String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Sets the length of the first chunk; each later chunk's length is read from the character
      // that follows the previous chunk.
      char chunkLength = '\u0013';
      int position = -1;
      int key = 5;
      boolean lastPart = false;

      while (packed.length() > 0) {
         ++position;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();

         for(int index = 0; index < chars.length; ++index) {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 112;
               break;
            case 1:
               mask = 47;
               break;
            case 2:
               mask = 8;
               break;
            case 3:
               mask = 82;
               break;
            case 4:
               mask = 74;
               break;
            case 5:
               mask = 94;
               break;
            default:
               mask = 64;
               break;
            }
            // Each character is XORed with the pass key and one of seven masks, chosen by its
            // index modulo 7.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
         }

         decoded[count++] = new String(chars).intern();
         // When the input is used up, the second pass starts with a new first-chunk length and a
         // new key, and the loop ends after that pass.
         if((position += chunkLength) < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if(lastPart) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         chunkLength = '\u001c';
         position = -1;
         key = 15;
         lastPart = true;
      }

      strings = decoded;
   }
}
