/*
 * Adds a menu to a given menu bar and sends each of its four items' clicks to an action. The
 * constructor builds the items through addMenuItem, which registers this object as the listener on
 * each. actionPerformed compares the event source with the stored items to open the split panel
 * through the component manager, open PageSelectDialog, start a project or show an about box.
 * createProject asks for a name and refuses any name whose path already exists under the project
 * path. Otherwise it builds a HybridGliAction with three parameters and makes it RefractionData's
 * current action. Text comes from a static string table.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Refraction.RefractionData;
import com.BrasaLin.Windows.Refraction.GLI.PageSelectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu
   implements ActionListener
{
   protected JMenu menu;

   protected JMenuItem aboutItem;
   protected JMenuItem newItem;
   protected JMenuItem componentItem;
   protected JMenuItem pageItem;

   public HybridGliMenu(JMenuBar parentMenuBar)
   {
      // Created before the try, so the field is set even if adding the items fails.
      menu = new JMenu(HybridGliMenu.string(1));

      try {
            parentMenuBar.add(menu);

            // Kept in fields because actionPerformed tells clicks apart by object identity.
            componentItem = addMenuItem(menu, HybridGliMenu.string(0));
            newItem = addMenuItem(menu, "New project");
            pageItem = addMenuItem(menu, "Working page");
            aboutItem = addMenuItem(menu, "About");

   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}

            protected JMenuItem addMenuItem(JMenu aMenu, String title)
            {
               JMenuItem result = null;

   try {
              result = new JMenuItem(title);

              aMenu.add(result);
              result.addActionListener(this);

              return result;
   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
// Reached only after an exception. The field it is assigned to stays null and never matches an
// event source.
return null;

}

   public void actionPerformed(ActionEvent e)
   {

   try {
      // Fetched on every click, though only the component branch uses it.
      IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

      if( e.getSource() == componentItem )
      {
         componentManager.showComponent(HybridGliSplitPanel.class.getName(),
               HybridGliMenu.string(12),
               HybridGliMenu.string(13), true);

         return;
     }

      if( e.getSource() == pageItem)
      {
         // A new dialog on each click; the call returns only after the modal dialog closes.
         new PageSelectDialog().showDialog();
         return;
      }

      if( e.getSource() == newItem)
      {
         createProject();
         return;
      }
      else if( e.getSource() == aboutItem)
      {
         showAbout();
         return;
   }
   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}

   protected void createProject()
   {

   try {
         String title = JOptionPane.showInputDialog(null,
               HybridGliMenu.string(8),
               HybridGliMenu.string(5),
               JOptionPane.PLAIN_MESSAGE);

         // showInputDialog returns null when the user cancels.
         if( title == null)
            return;

         if( title.length() < 1 )
            return;

         // The name is tested again after removeSpace in case nothing is left.
         title = com.SoldeBex.Tools.Tools_Strings.removeSpace(title);

         if( title.length() < 1 )
            return;

         RefractionData singleton= RefractionData.singleton();

         // The title is appended straight onto the project path with no separator of its own.
         String pathStr = singleton.getProjectPath() + "" + title;

       // Check if project exists

         if( com.SoldeBex.Tools.Tools_FileSystem.exists_path(pathStr))
         {
            // An existing path stops here with an error box, and no action is created.
            JOptionPane.showMessageDialog(null, HybridGliMenu.string(11), HybridGliMenu.string(3), JOptionPane.ERROR_MESSAGE);
            return;
         }

    // Create action

         HybridGliAction newAction = new HybridGliAction();

         // Two boolean flags set to false and the title go in under keys from the table.
         newAction.parameters.bool_put(HybridGliMenu.string(4), false);
         newAction.parameters.bool_put(HybridGliMenu.string(6), false);
         newAction.parameters.string_put(HybridGliMenu.string(9), title);

    // Set as current action

         singleton.setCurrentAction(newAction);

   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}

   protected void showAbout()
   {
      try {
         // The about text joins table entries 10, 7 and 2 in that order.
         String text = HybridGliMenu.string(10);

         text += HybridGliMenu.string(7);
         text += HybridGliMenu.string(2);

         JOptionPane aPane = new JOptionPane();

         aPane.setMessage(text);
         aPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);

         // createDialog returns a modal dialog, so setVisible blocks until it is dismissed.
         JDialog d = aPane.createDialog(null, HybridGliMenu.string(14));

         d.setVisible(true);

   }
   catch (Exception ex) {
   com.SoldeBex.Shared.ExceptionMonitor.add(ex);
   }
}



   /**
    * 15 slots, filled once when the class loads; string() throws for any index outside 0..14.
    */
   private static final String[] strings;
   private static String string(int which) { return strings[which]; }

   // Decodes the string table from two encoded blocks
   static {
      String raw = "" ;
      int rawLen = raw.length();
      // The first block starts with a chunk length of 19 and base 34; the second starts with 6 and
      // 8.
      char key = 19;
      int base = 34;
      String decoded[] = new String[15]; java.util.Arrays.fill(decoded, "");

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
            switch (i % 7)
            {
               case 0: array[i] ^= base ^ 79; break;
               case 1: array[i] ^= base ^ 35; break;
               case 2: array[i] ^= base ^ 74; break;
               case 3: array[i] ^= base ^ 25; break;
               case 4: array[i] ^= base ^ 118; break;
               case 5: array[i] ^= base ^ 83; break;
               default: array[i] ^= base ^ 63; break;
            }
         }
          decoded[stringIdx++] = new String(array).intern();

         // The length of each following chunk is read from the character just past the current
         // one.
         if((index+=key) < rawLen)
         {
            key = raw.charAt(index);
            continue;
         }

         if(secondBlock)
            break;

         raw = "";
         rawLen = raw.length();

         index = -1;
         key = 6;
         base = 8;
         secondBlock = true;
      }

      strings = decoded;
   }


}
