package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDecimator extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{  
   protected Ensemble ensemble = null;
   
   protected LinearLayoutWidget layoutWidget;   
   protected JTextField                intervalField;   
   
   private static final String[] STRINGS;

   // decodes the string table used by this worker
   static
   {
      String[] table = new String[10]; java.util.Arrays.fill(table, "");
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = '\u001a';
      int position = -1;
      blobs: while (true)
      {
         int key = 12;
         position++;
         String chunk = blob.substring(position, Math.min(position + chunkLength, blob.length()));
         int stage = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
               int mask;
               switch (index % 7)
               {
                  case 0:
                     mask = 123;
                     break;
                  case 1:
                     mask = 3;
                     break;
                  case 2:
                     mask = 10;
                     break;
                  case 3:
                     mask = 125;
                     break;
                  case 4:
                     mask = 61;
                     break;
                  case 5:
                     mask = 92;
                     break;
                  default:
                     mask = 39;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if (stage == 0)
            {
               if ((position += chunkLength) >= blobLength)
               {
                  STRINGS = table;
                  break blobs;
               }
               chunkLength = blob.charAt(position);
            }
            else
            {
               if ((position += chunkLength) < blobLength)
               {
                  chunkLength = blob.charAt(position);
                  continue blobs;
               }
               blob = "";
               blobLength = "".length();
               chunkLength = '\u0005';
               position = -1;
            }
            key = 65;
            position++;
            chunk = blob.substring(position, Math.min(position + chunkLength, blob.length()));
            stage = 0;
         }
      }
   }

   //------------------------------------------------------------------------------------------
   public TraceDecimator()
   {
      super();
      try
      {
         workerName = STRINGS[8];
         description = STRINGS[0];
         category = STRINGS[2];
         enabled = false;
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   //------------------------------------------------------------------------------------------
   public String uniqueID() 
   {
      return STRINGS[6]; 
   }
   
   //------------------------------------------------------------------------------------------
   public void handleGenericObjectListener(Object object, Object argument) 
   {    
   }
   
   //------------------------------------------------------------------------------------------
   public void handleParameterWidgetChanged(Object source)
   {
      try 
      {
         saveInterval(true);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   //------------------------------------------------------------------------------------------
   protected void saveInterval(boolean broadcastParameterWidgetListener)
   {
      try 
      {   
         parameters.int_put(STRINGS[9], Tools_Widget.extractInteger(intervalField, 1, 1, 100));
         
         if (broadcastParameterWidgetListener)
            broadcast(this, STRINGS[1]);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }   

   //------------------------------------------------------------------------------------------
   public void itemStateChanged(ItemEvent e) 
   {
      try 
      {
         saveInterval(true);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }

   //------------------------------------------------------------------------------------------
   public void actionPerformed(ActionEvent e) 
   {
      try 
      {   
         saveInterval(true);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   //------------------------------------------------------------------------------------------
   public void getParametersFromWidget() 
   {
      try 
      {      
         if (layoutWidget == null) return;
         
         saveInterval(false);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   //------------------------------------------------------------------------------------------
   public void reloadEditorWidgetFromParams() 
   {
   }

   //------------------------------------------------------------------------------------------
   public boolean hasEditorWidget() { return true; }
   
   //------------------------------------------------------------------------------------------
   public JComponent editorWidget() throws Exception
   {  
      try
      {
         if (layoutWidget == null)
         {
            String text;
            
            layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);           

            text     = parameters.string_get(STRINGS[9], STRINGS[4]);
            intervalField = new JTextField(text);
            intervalField.addActionListener(this);
   
            GridLayoutWidget layout = layoutWidget.createGridLayoutWidget(3, 0);
            layout.addSimple(0, new JLabel(STRINGS[9]), intervalField);                                 
      
            layoutWidget.addStretch(10);   
            Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
         }
         return layoutWidget;
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }    
   }

   //------------------------------------------------------------------------------------------
   protected void work(Ensemble ensemble_in) throws Exception
   {
      String flag = ModelListener.getStopToken();
      try
      {
         ensemble = ensemble_in;
         
         int interval  = parameters.int_get(STRINGS[3], 10);         
                  
         for(int index=ensemble.traceCount() - 1; index>=0 && flag == null; index--)
         {
            boolean removeTrace = ((index % interval) != 0);
            if (removeTrace)
               ensemble.removeTrace(index);            
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
         success = false;
         errorMessage = ex.getMessage();
      }
      if (RefractionContext.flag() != null)
         ModelListener.setStopToken("");
   }

   //------------------------------------------------------------------------------------------
   public int               outputCount() { return 1; }
   public boolean           outputValid (int index) throws Exception { return (index != 0) ? false : ensemble != null; }
   public String            outputName  (int index) throws Exception { return (index == 0) ? STRINGS[7] : STRINGS[5]; }
   public Ensemble          output      (int index) throws Exception { return (index == 0) ? ensemble : null; }   
}
