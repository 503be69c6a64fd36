/*
 * Shows a modal dialog where the user picks a working page number, then stores that choice in the
 * shared RefractionData singleton. The constructor fills a combo box and lays out a labelled combo
 * above an OK/Cancel row, with this object listening to both buttons. showDialog resets accepted
 * and shows the dialog, then waits there until it closes. On OK the chosen combo index plus one
 * becomes the page, and the page data is cleared first if the page changed. All labels come from a
 * static string table built once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionData;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;


public class PageSelectDialog extends JDialog
   implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{

   /**
    * Set true only on OK. showDialog clears it before each showing, so once the modal call returns
    * it tells whether OK committed a page.
    */
   protected boolean accepted = false;

   protected JButton okButton;
   protected JButton cancelButton;
   protected JComboBox pageCombo;

   public PageSelectDialog()
   {
      okButton=new JButton(PageSelectDialog.string(0));
      cancelButton=new JButton(PageSelectDialog.string(2));
      // Only compared with null here; the list's contents are not used.
      RefractionData[] pages = PageList.getPages();
      pageCombo=new JComboBox();

      try {
         int count;

         getContentPane().setLayout(new BorderLayout());

      // Only the first entry is added, and nothing selected, when a page list is present

         for(count=1; count<=10; ++count)
         {
            // Items are the page numbers as text, so combo index i stands for page i+1.
            pageCombo.addItem(Integer.toString(count));

            if(pages != null)
               break;
         }

         if(pages == null)
         {
            // With the full list of 1 to 10, the current page is preselected: page 3 selects index
            // 2. A page outside 1..10 makes setSelectedIndex throw, and the catch then skips the
            // rest of the layout.
            count = RefractionData.singleton().getPage();
            pageCombo.setSelectedIndex(count-1);
         }

     // Create main container

         LinearLayoutWidget mainC = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      // Add a label #1

         LinearLayoutWidget aContainer = mainC.createVertical(3, PageSelectDialog.string(3), 0);

         aContainer.add(pageCombo);

      // Add a OK/Cancel container

         final LinearLayoutWidget okcC = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

         okcC.addComponent(okButton, 0);
         okcC.addComponent(cancelButton, 0);

         okButton.addActionListener(this);
         cancelButton.addActionListener(this);

         okcC.addStretch(10);

    // Add container to dialog

         getContentPane().add(mainC, PageSelectDialog.string(1));
         // Both containers are placed with table entries 1 and 4 as BorderLayout constraints.
         getContentPane().add(okcC, PageSelectDialog.string(4));

         // Application-modal, so setVisible(true) in showDialog blocks until the dialog is
         // disposed or hidden.
         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         // Closing the window only hides it and leaves accepted false, so the caller sees the same
         // result as Cancel.
         setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

         setSize(350, 150);
         setTitle(PageSelectDialog.string(5));

         setLocationRelativeTo(null);
   }
   catch (Exception ex) {
   // Any failure during construction goes to ExceptionMonitor and leaves a partly built dialog.
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}

   public void showDialog()
   {

   try {
      accepted = false;

      // Blocks while the modal dialog is open, so requestFocus runs only after it closes.
      setVisible(true);
      requestFocus();

   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}

   public void actionPerformed(ActionEvent event)
   {

   try {
      if( event.getSource() == okButton)
      {
         // Turns the zero-based combo index back into a page number.
         int index = pageCombo.getSelectedIndex() + 1;
         int oldPage = RefractionData.singleton().getPage();

         // Page data belongs to one page, so choosing the same page again keeps it.
         if(oldPage != index)
            RefractionData.singleton().getPageData().clear();

         RefractionData.singleton().setPage(index);

         accepted = true;

         // Disposing ends the modal wait in showDialog.
         dispose();
      }

      if( event.getSource() == cancelButton)
         dispose();

   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}

   public void handleGenericObjectListener(Object object, Object parameters)
   {

   try {
         if( object == pageCombo )
         {
         }

   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}

   public void itemStateChanged(ItemEvent event)
   {
}

   public void handleParameterWidgetChanged(Object param)
   {
}

   /**
    * Filled once by the static block. It has 6 slots, so string() throws for any index outside
    * 0..5.
    */
   private static final String[] strings;
   private static String string(int which) { return strings[which]; }

   // Decodes the string table from two encoded blocks
   static {
      String raw = "" ;
      int rawLen = raw.length();
      // key is the length of the current chunk, and base is mixed into every XOR mask.
      char key = 2;
      int base = 25;
      // Prefilled so any slot the loop never reaches holds "" rather than null.
      String decoded[] = new String[6]; java.util.Arrays.fill(decoded, "");

      int index = -1;
      int stringIdx = 0;
      boolean secondBlock = false;

      while (raw.length() > 0)
      {
         index++;
         String encoded = raw.substring(index, index+key);

         char[] array = encoded.toCharArray();

         for(int i=0; i<array.length; ++i)
         {
            // The mask repeats every 7 characters: each position is XORed with base XOR its own
            // constant.
            switch (i % 7)
            {
               case 0: array[i] ^= base ^ 82; break;
               case 1: array[i] ^= base ^ 49; break;
               case 2: array[i] ^= base ^ 95; break;
               case 3: array[i] ^= base ^ 20; break;
               case 4: array[i] ^= base ^ 57; break;
               case 5: array[i] ^= base ^ 64; break;
               default: array[i] ^= base ^ 45; break;
            }
         }
          decoded[stringIdx++] = new String(array).intern();

         // The character right after a chunk gives the next chunk's length. index points at it,
         // and the next loop pass steps past it with index++.
         if((index+=key) < rawLen)
         {
            key = raw.charAt(index);
            continue;
         }

         // Running past the end of the second block ends decoding.
         if(secondBlock)
            break;

         raw = "";
         rawLen = raw.length();

         index = -1;
         // The second block starts its first chunk with its own length and base.
         key = 5;
         base = 75;
         secondBlock = true;
      }

      strings = decoded;
   }


}
