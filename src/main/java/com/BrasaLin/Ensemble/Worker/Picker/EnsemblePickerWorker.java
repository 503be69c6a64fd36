package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.RefractionPickEngine;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Worker that passes the input ensemble, a layer name and two values from its
 * parameter tree on to RefractionPickEngine.
 *
 */
public class EnsemblePickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    protected Ensemble ensemble=null;
    protected float[] samples=null;

    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected JTextField firstValueField;
    protected JTextField secondValueField;
    protected JTextField nameField;
    protected JButton button;

    protected String displayName;

    /**
     * Returns the unique identifier of this worker.
     *
     * @return String the identifier
     */
    public String uniqueID()
    {
        return encodedStrings[7];
    }
    //--------------------------------------------------------------------------------

    public EnsemblePickerWorker()
    {
        displayName = encodedStrings[11];
        try {
             category = encodedStrings[17];
             description = encodedStrings[21];
             category = encodedStrings[19];
             enabled = true;
        } catch (Exception e) {ExceptionMonitor.add(e);}
    } //endfunc   

    //--------------------------------------------------------------------------------
    /**
     * Called from ParameterWidget classes to notify this Worker that a
     * parameter has changed (editor widget). Stores the parameters and
     * broadcasts the change.
     *
     * @param o Object
     */
    public void handleParameterWidgetChanged(Object o)
    {
        try {    
             storeParameters(true);         
        } catch (Exception e) {ExceptionMonitor.add(e);}
    } //endfunc

    //--------------------------------------------------------------------------------
    /**
     * Pulls out parameter values from the editor widget and assigns them to the
     * corresponding Worker parameters. Does nothing if the editor widget has
     * not been created.
     */
    public void getParametersFromWidget()
    {
        try {
           if (layout==null) return;
           storeParameters(false);          
        } catch (Exception e) {ExceptionMonitor.add(e);}
    } //endfunc
    

    //--------------------------------------------------------------------------------
    /**
     * Returns a boolean status on whether this object offers an editor widget
     *
     * @return On whether this object offers an editor widget
     */
    public boolean hasEditorWidget()
    {
        return true;
    } //endfunc

    //--------------------------------------------------------------------------------
    /**
     * If this worker has an editor widget, this returns the JComponent that can
     * be inserted into a parent Window
     *
     * @return The proper JComponent that was created
     */
    public JComponent editorWidget() throws Exception
    {
        try {
           //.. if it already exists, just return it
           if (layout==null) {  

              //.. refresh the refraction context
              RefractionContext refractionContext = RefractionContext.getInstance();
              refractionContext.refresh(); 
              
              //.. create the main vertical layout (0 offset)
              layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null); 
              GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
              firstValueField = new JTextField("");
              secondValueField = new JTextField(encodedStrings[0]);
              nameField = new JTextField(encodedStrings[9]);
              int row = 0;
              grid.addSimple(row++,new JLabel(encodedStrings[13]),firstValueField);
              grid.addSimple(row++,new JLabel(encodedStrings[15]),secondValueField);
              grid.addSimple(row++,new JLabel(encodedStrings[18]),nameField);

              firstValueField.setText(parameters.string_get(encodedStrings[3], ""));
              secondValueField.setText(parameters.string_get(encodedStrings[22], encodedStrings[4]));
              nameField.setText(parameters.string_get(encodedStrings[18], encodedStrings[9]));

              //.. add listeners
              firstValueField.addActionListener(this);
              secondValueField.addActionListener(this);

              //.. space over a little bit              
              layout.createGapLabel(20);
         
              //.. add the action button                           
              button = layout.createButton(encodedStrings[12], this, 0);
              
              //.. now lock down the components by adding a stretch
              layout.addStretch(10);
              
              //.. shrink the inner fonts
              Tools_FontChanger.changeSizeOfFont(layout, -2, null, true );
           }
           //.. now return
           return layout;
        } catch (Exception e) {ExceptionMonitor.add(e); throw e;}
    }
    
    //--------------------------------------------------------------------------------    
    /**
     * Function grabs parameters from the components added above them writes them to the proper parameter tree
     * branch
     * If sendMessage is true, the change is broadcast
     */
    protected void storeParameters(boolean sendMessage)
    {
       try {
         if (layout==null) return;      
         //.. now get the values
         parameters.double_put(encodedStrings[3],  Tools_Widget.extractDouble(firstValueField,0.0, 0.0,5000.0) );
         parameters.double_put(encodedStrings[22], Tools_Widget.extractDouble(secondValueField,0.0, 0.0,5000.0) );
         parameters.string_put(encodedStrings[18], nameField.getText());     
         if (sendMessage) broadcast(this, encodedStrings[20]);
       } catch (Exception e) { ExceptionMonitor.add(e); }
    } //endfunc
    
    //--------------------------------------------------------------------------------
    /**
     * This function catches check boxes that change, stores the new values and 
     * broadcasts the change
     *
     * @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e)
    {
      try {
        storeParameters(true);
      } catch (Exception ex) { ExceptionMonitor.add(ex); }
    } //endfunc    
    
    //--------------------------------------------------------------------------------
    /**
     * Overridden function called by Java when various events occur (and we are listening).
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
       try {         
          if (button==e.getSource()) {   
             broadcast(this,encodedStrings[2]);    
             return;
          }
          storeParameters(true);       
       }
       catch (Exception ex) { ExceptionMonitor.add(ex); }
    } //endfunc
 
    //--------------------------------------------------------------------------------
    public String getColumnName()
    {
        try {
           return parameters.string_get(encodedStrings[18], encodedStrings[9]);        
        } catch (Exception e) {ExceptionMonitor.add(e);}
        return encodedStrings[9];
    }        

    //--------------------------------------------------------------------------------
    /**
     * Request the Worker to work
     * @exception Exception
     */
    protected void work(Ensemble FunctionEnsemble) throws Exception
    {
     try {
        
      //.. update refraction context
      RefractionContext rc = RefractionContext.getInstance();
      rc.refresh();
      
      //.. set owner, get parameters
      this.ensemble = FunctionEnsemble; 
      double firstValue = parameters.double_get(encodedStrings[8],0.0);
      double secondValue = parameters.double_get(encodedStrings[1],50.0);
      String name_id = parameters.string_get(encodedStrings[16],encodedStrings[10]);
      
      //.. make sure user entered a name
      if (name_id.length()<2) {
        success=false;
        errorMessage=encodedStrings[6];
        return;
      }
      
      //.. make sure it's valid
      if (Tools_Strings.isAlphaNumeric(name_id,true,false)==false) {
        success=false;
        errorMessage=encodedStrings[23];
        return;
      }      
      
      //.. run the pick
      RefractionPickEngine.pick(FunctionEnsemble, name_id, (float) firstValue, (float) secondValue);      
      
     } catch (Exception e) { 
        ExceptionMonitor.add(e); 
        success=false; 
        errorMessage=e.getMessage();     
     }
    } //endfunc

    //--------------------------------------------------------------------------------
    //-- Output information
    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    /**
     * Returns the count of outputs.
     *
     * @return int
     */
    public int outputCount()
    {
        return 1;
    }
    //--------------------------------------------------------------------------------
    /**
     * Return the internal parameter name of the output of the given index.
     *
     * @param i The index of the output whose name we want
     * @return the internal parameter name of the output
     * @exception Exception
     */
    public String outputName(int i) throws Exception
    {
        try
        {
            switch (i)
            {
            case 0:
                return encodedStrings[14];
            }
        }
        catch (Exception e)
        {
                throw e;
        }
        return encodedStrings[5];
    }

    //--------------------------------------------------------------------------------
    /**
     * Return true if the indicated output is valid (produced my the last call to
     * work)
     *
     * @param i The index of the output
     * @return true if the indicated output is valid
     */
    public boolean outputValid(int i) throws Exception
    {
        try
        {
            switch (i)
            {
            case 0:
                return (ensemble!=null);
            }
        }
        catch (Exception e)
        {
                throw e;
        }
        return false;

    }

    //--------------------------------------------------------------------------------
    /**
     * Retrieve the output of the indicated index.
     *
     * @param i The index of the output to retrieve
     * @return the output ensemble, or null for any other index
     * @exception Exception
     */
    public Ensemble output(int i) throws Exception
    {
        try
        {
            switch (i)
            {
            case 0:
               return ensemble;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return null;
    }

    //--------------------------------------------------------------------------------
    public void reloadEditorWidgetFromParams()
    {
    }
    
    //--------------------------------------------------------------------------------
    /**
     * Encoded Strings, decoded once when the class is loaded
     */
   private static final String encodedStrings[];
   static
   {
          String splitStrings[] = new String[24]; java.util.Arrays.fill(splitStrings, "");
          int nextIndex = 0;
          String strData = "";
          int dataLength = "".length();
          char chunkLength = '\u0002';
          int offset = -1;
          if (strData.length() == 0) encodedStrings = splitStrings; else
          outer:
          while (true) {
            int key = 5;
            offset++;
            String s = strData.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
               //.. xor each character with the key and a position dependent mask
               char[] array = s.toCharArray();
               for (int z=0; z<array.length; z++) {
                  int mask;
                  switch (z%7) {
                     case 0: mask=30; break;
                     case 1: mask=29; break;
                     case 2: mask=52; break;
                     case 3: mask=50; break;
                     case 4: mask=119; break;
                     case 5: mask=4; break;
                     default: mask=19; break;
                  }
                  array[z] = (char) (array[z] ^ (key ^ mask));
               }//next
              String decoded = new String(array).intern();
              switch (mode) {
                  case 0:
                   splitStrings[nextIndex++]=decoded;
                   if ((offset+=chunkLength)<dataLength) { 
                     chunkLength=strData.charAt(offset); 
                     break;
                   }//endif
                   encodedStrings=splitStrings;
                   break outer;
                  default:
                   splitStrings[nextIndex++]=decoded;
                   if ((offset+=chunkLength)<dataLength) { 
                    chunkLength=strData.charAt(offset);
                    continue outer;
                   }
                   //.. switch over to the second block of data
                   strData="";
                   dataLength="".length();
                   chunkLength='\u0007';
                   offset=-1;
                   break;
              }//endswitch
              key=10;
              offset++;
              s = strData.substring(offset,offset+chunkLength);
              mode=0;
            }//endwhile
          }//enddo   
   }
} //endclass EnsemblePickerWorker
