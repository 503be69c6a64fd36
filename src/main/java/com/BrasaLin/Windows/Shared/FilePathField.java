/*
 * Places a label, a path text field and a browse button in one row of a GridLayoutWidget, and ties
 * the field's background to whether the path names an existing file. Every document change first
 * recolors the field and then broadcasts to the registered listeners, with this object as the
 * source and a null payload. This holds whether the text is typed or set from the file chooser.
 * The browse button only sets the text; the recolor and broadcast follow from the document events
 * that setText raises.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FilePathField implements DocumentListener, ActionListener
{

   protected GenericObjectListener listeners;

   public JTextField pathField;

   public JLabel label;

   public JButton browseButton;

   /**
    * When false, updateBackground paints the field white without checking the file. A change here
    * shows only at the next document event, since nothing else calls updateBackground after
    * construction.
    */
   public boolean validating;

   /**
    * Pale red, shown while validating and the path does not name an existing file.
    */
   protected Color invalidColor;

   private static final String browseLabel;
   static
   {
      browseLabel = decode("", 31);
   }
   
   
   
   public FilePathField(GridLayoutWidget gridWidget, int row, String labelText,
      GenericObjectListener.Listener listener)
   {
      listeners = new GenericObjectListener();

      pathField = new JTextField();

      label = new JLabel();

      browseButton = new JButton(browseLabel);

      validating = true;

      invalidColor = new Color(255, 200, 200);

      try {

         label.setText(labelText);

         gridWidget.addSimple(row, label, pathField, browseButton, 0, 10, 0);

         pathField.getDocument().addDocumentListener(this);

         browseButton.addActionListener(this);

         listeners.addListener(listener);

         // No document event fires before the first edit, so this call sets the initial color for
         // the starting text.
         updateBackground();

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   

   public GenericObjectListener getListeners()
   {
      return listeners;
   }
   
   public boolean fileExists()
   {
      try {

         return Tools_FileSystem.exists_file(pathField.getText());

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         // An error in the check counts as a missing file, so updateBackground paints the field as
         // invalid.
         return false;
      }
   }
   

   
   
   @Override
   public void actionPerformed(ActionEvent event)
   {
      try {

         if (event.getSource() == browseButton)
         {

            String chosen = Tools_Chooser.getFileName();

            try {
               // A null result leaves the text unchanged. setText replaces the whole text, so it
               // can raise both a removal and an insertion event, and each one recolors and
               // broadcasts.
               if (chosen != null) {
                  pathField.setText(chosen);
               }
            }
            catch (Exception ex)
            {
               throw ex;
            }
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }


   
   protected void updateBackground()
   {
      try {

         if (validating == false) {
            pathField.setBackground(Color.white);
         }
         else if (!fileExists()) {
               pathField.setBackground(invalidColor);
         }
         else
         {
            pathField.setBackground(Color.white);
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Insert, remove and change events share one sequence: recolor before broadcast, so listeners
    * that read the field see its updated background.
    */
   @Override
   public void insertUpdate(DocumentEvent event)
   {
      try {

         updateBackground();

         listeners.broadcast(this, null);

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }



   @Override
   public void removeUpdate(DocumentEvent event)
   {
      try {

         updateBackground();

         listeners.broadcast(this, null);

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }



   @Override
   public void changedUpdate(DocumentEvent event)
   {
      try {

         updateBackground();

         listeners.broadcast(this, null);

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
               mask = 30;
               break;
            case 1:
               mask = 114;
               break;
            case 2:
               mask = 79;
               break;
            case 3:
               mask = 45;
               break;
            case 4:
               mask = 88;
               break;
            case 5:
               mask = 64;
               break;
            default:
               mask = 70;
               break;
         }
         chars[i] ^= (seed ^ mask);
      }
      return new String(chars).intern();
   }

}
