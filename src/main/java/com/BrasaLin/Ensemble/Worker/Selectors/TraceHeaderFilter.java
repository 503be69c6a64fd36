package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TraceHeaderFilter extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{  
   protected Ensemble ensemble = null;
   
   protected LinearLayoutWidget layoutWidget;   
   
   protected JCheckBox option1Box;
   protected JCheckBox option2Box;
   protected JCheckBox option3Box;
   
   private static final String[] STRINGS;

   // decodes the string table used by this worker
   static
   {
      String[] table = new String[20]; java.util.Arrays.fill(table, "");
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = '\u0007';
      int position = -1;
      blobs: while (true)
      {
         int key = 93;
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
                     mask = 43;
                     break;
                  case 1:
                     mask = 119;
                     break;
                  case 2:
                     mask = 9;
                     break;
                  case 3:
                     mask = 97;
                     break;
                  case 4:
                     mask = 55;
                     break;
                  case 5:
                     mask = 115;
                     break;
                  default:
                     mask = 105;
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
               chunkLength = '\b';
               position = -1;
            }
            key = 103;
            position++;
            chunk = blob.substring(position, Math.min(position + chunkLength, blob.length()));
            stage = 0;
         }
      }
   }

   //------------------------------------------------------------------------------------------
   public TraceHeaderFilter()
   {
      super();
      try
      {
         workerName = STRINGS[2];
         description = STRINGS[8]; 
         category = STRINGS[7];        
         enabled = false;
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   //------------------------------------------------------------------------------------------
   public String uniqueID() 
   {
      return STRINGS[16]; 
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
         saveOptions(true);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   //------------------------------------------------------------------------------------------
   protected void saveOptions(boolean broadcastParameterWidgetListener)
   {
      try 
      {   
         parameters.bool_put(STRINGS[10], option1Box.isSelected());
         parameters.bool_put(STRINGS[19], option2Box.isSelected());
         parameters.bool_put(STRINGS[3], option3Box.isSelected());
         
         if (broadcastParameterWidgetListener)
            broadcast(this, STRINGS[6]);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }   

   //------------------------------------------------------------------------------------------
   public void itemStateChanged(ItemEvent e) 
   {
   }

   //------------------------------------------------------------------------------------------
   public void actionPerformed(ActionEvent e) 
   {
      try 
      {   
         saveOptions(true);
      }
      catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   //------------------------------------------------------------------------------------------
   public void getParametersFromWidget() 
   {
      try 
      {      
         if (layoutWidget == null) return;
         
         saveOptions(false);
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
            layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);           

            option1Box = new JCheckBox(STRINGS[1]);
            option2Box = new JCheckBox(STRINGS[15]);
            option3Box = new JCheckBox(STRINGS[5]);
            option1Box.setSelected(parameters.bool_get(STRINGS[10], false));
            option2Box.setSelected(parameters.bool_get(STRINGS[19], false));
            option3Box.setSelected(parameters.bool_get(STRINGS[3], false));
            
            option1Box.addActionListener(this);
            option2Box.addActionListener(this);
            option3Box.addActionListener(this);            
            
            layoutWidget.addComponent(option1Box, 0);
            layoutWidget.addComponent(option2Box, 0);
            layoutWidget.addComponent(option3Box, 0);            
            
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
               
         boolean traceInShape = parameters.bool_get(STRINGS[4], false);
         boolean recInShape   = parameters.bool_get(STRINGS[18], false);
         boolean cmpInShape   = parameters.bool_get(STRINGS[12], false);
         
         PaintableRegion shape  = RefractionContext.getInstance().getRegion();
         if (shape == null) return;
         
         EnsembleHeaderDictionary dict = ensemble.dictionary();
         int sourceX_index   = dict.getEntryIndex(STRINGS[4], STRINGS[14]);
         int sourceY_index   = ensemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[17]);
         int receiverX_index = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[0]);
         int receiverY_index = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[13]);
                  
         for(int index=ensemble.traceCount() - 1; index>=0; index--)
         {
            double sx = ensemble.trace(index).header().getDouble(sourceX_index);
            double sy = ensemble.trace(index).header().getDouble(sourceY_index);
            double rx = ensemble.trace(index).header().getDouble(receiverX_index);
            double ry = ensemble.trace(index).header().getDouble(receiverY_index);
            
            double cx        = 0.5 * (sx + rx);
            double cy        = 0.5 * (sy + ry);
            
            boolean sourceOk = shape.contains(sx, sy);
            boolean recOk    = shape.contains(rx, ry);
            boolean cmpOk    = shape.contains(cx, cy);
            
            boolean keepTrace = true;
            if (flag != null) return;
            if (traceInShape) keepTrace = keepTrace && sourceOk;
            if (recInShape)   keepTrace = keepTrace && recOk;
            if (cmpInShape)   keepTrace = keepTrace && cmpOk;
               
            if (keepTrace == false)
            {
               ensemble.removeTrace(index);
            }
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
         success = false;
         errorMessage = ex.getMessage();
      }
   }

   //------------------------------------------------------------------------------------------
   public int               outputCount() { return 1; }
   public boolean           outputValid (int index) throws Exception { return (index != 0) ? false : ensemble != null; }
   public String            outputName  (int index) throws Exception { return (index == 0) ? STRINGS[11] : STRINGS[9]; }
   public Ensemble          output      (int index) throws Exception { return (index == 0) ? ensemble : null; }   
}
