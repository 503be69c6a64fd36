package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.RefractionPickEngine;
import com.BrasaLin.Refraction.PickPhase;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Picks peak or trough events on an ensemble.
 * 
 */
public class PeakPicker extends EnsembleWorker_Base 
    implements IParameterWidgetListener, 
        ActionListener, ItemListener
{

  /**
   * An internal ensemble
   */
  protected Ensemble ensemble = null;
  
  protected float[] values = null;
  
  protected LinearLayoutWidget layout;
  protected SliderWidget slider;
  protected JComboBox<String> eventCombo;
  protected JButton actionButton;
  protected String title;
  
  /**
   * Constructor.
   * 
   */
  public PeakPicker()
  {
    title = strings[ 11];
    
    try
    {
      editable = true;
      workerName = strings[ 19];
      description = strings[ 14];
      category = strings[ 4];
      enabled = true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * The unique identifier of this worker.
   * @return the identifier
   */
  @Override
  public String uniqueID()
  {
    return strings[ 12];
  }

  /**
   * A published value has been changed. Handle the value change.
   * 
   * @param value The new value.
   */
  public void handleParameterWidgetChanged(Object value)
  {
    try
    {
      storeParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Update the parameters based on the current widget settings.
   * This function is called when the widget is closing.
   */
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if (layout == null) return;
      storeParameters(false);      
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /** 
   * Does this worker implement its own custom editor?
   * @return true if so
   */
  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }
  
  /**
   * Create a component to edit the worker properties.
   * @return The component
   * @throws Exception on error
   */
  @Override
  public JComponent editorWidget() throws Exception
  {
    // Get the shared parameters.
    int[] sharedState = RefractionPickerWorker.getSharedState();

    try
    {
      if (layout == null)
      {
        RefractionContext context = RefractionContext.getInstance();
        
        // Can we pick?
        boolean pickable = context.isAdvancedMode();

        // Create a vertical layout.
        layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
        // A label explaining what the controls do
        JLabel titleLabel = new JLabel(strings[ 16]);
        titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
        layout.addComponent(titleLabel, 0);
        
        // Get the parameters. 
        String refractionEvent = parameters.string_get(strings[ 13], PickPhase.Peak.name());
        double refractionThreshold = parameters.double_get(strings[ 10], 0.0);

        // Add a slider widget to select a deflection threshold
        slider = new SliderWidget(this, 
            null, 
            strings[ 0], 
            0, 
            refractionThreshold, 
            -200.0, 
            200.0);
        slider.setRangeLocked(false);
        Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
        layout.addComponent(slider, 0);

        // Add a combo box to select the event
        eventCombo = new JComboBox<String>();
        eventCombo.addItem(PickPhase.Peak.name());
        eventCombo.addItem(PickPhase.Trough.name());
        eventCombo.addItem(PickPhase.NoEvent.name());

        select:
        {
          if (refractionEvent.equalsIgnoreCase(PickPhase.Peak.name()))
          {
            eventCombo.setSelectedIndex(0);
            if (sharedState != null) break select;
          }
          if (refractionEvent.equalsIgnoreCase(PickPhase.Trough.name()))
          {
            eventCombo.setSelectedIndex(1);
            if (sharedState != null) break select;
          }
          eventCombo.setSelectedIndex(2);
        }
        
        eventCombo.addItemListener(this);

        // Add to a grid layout
        GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);

        // Settings for choice by user
        int row = 0;
        grid.addSimple(row++, new JLabel(strings[ 8]), eventCombo);

        // Action button
        layout.createGapLabel(20);
        
        String buttonText = "";
        if (pickable)
        {
          buttonText = strings[ 18];
          if (sharedState == null)
          {
            buttonText = strings[ 5];
          }
        }
        else
        {
          buttonText = strings[ 5];
        }

        actionButton = layout.createButton(buttonText, this, 0);

        layout.addStretch(10);
  
        Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
      }
      
      return layout;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Clear any internal state.
   */
  public void clearState()
  {
  }
  
  /**
   * Store the settings from the parameter widget.
   * @param publishChange Set to true to publish a change
   */
  protected void storeParameters(boolean publishChange)
  {
    try
    {
      parameters.double_put(strings[ 2], 
        slider.getDoubleValue());

      parameters.string_put(strings[ 8], 
          (String)eventCombo.getSelectedItem());
          
      if (publishChange) broadcast(this, strings[ 20]);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Get the column heading
   *
   * @return The column heading 
   */
  @Override
  public String getColumnName()
  {
    try
    {
      String pickableFlagColumnName = parameters.string_get(strings[ 21], "");
      return (strings[ 15]) + pickableFlagColumnName;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return "";
    }  
  }

  /**
   * An item selection has changed.
   * 
   * Re-write the parameters.
   * 
   * @param event The event.
   */
  @Override
  public void itemStateChanged(ItemEvent event)
  {
    try
    {
      storeParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }  
  }

  /**
   *  ActionListener interface:
   *  
   *  button press handler 
   *
   * @param event The event.
   */  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if (actionButton == event.getSource())
      {
        broadcast(this, strings[ 9]);
        return;
      }

      // Write the parameters if the slider value or combobox item changes.
      storeParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }  
  }

  /**
   * Do the work of the worker using the stored parameters.
   * @param input the input ensemble
   * @throws Exception on error
   */
  protected void work(Ensemble input) throws Exception
  {
    // Get the shared parameters.
    int[] sharedState = RefractionPickerWorker.getSharedState();

    try
    {
      RefractionContext context = RefractionContext.getInstance();
      context.isAdvancedMode();
      
      this.ensemble = input;
     
      double refractionThreshold = parameters.double_get(strings[ 2], 0.0);
      String refractionEvent = parameters.string_get(strings[ 8], PickPhase.Peak.name());

      // Check for the required dictionary entry
      if (!ensemble.dictionary().containsEntry(strings[ 1], strings[ 3]) )
      {
        success = false;
        errorMessage = strings[ 7];
        return;
      }

      // Process
      PickPhase phase = PickPhase.Peak;
      select:
      {
        if (refractionEvent.equalsIgnoreCase(PickPhase.Trough.name()))
        {
          phase = PickPhase.Trough;
          if (sharedState != null) break select;
        }
        if (!refractionEvent.equalsIgnoreCase(PickPhase.NoEvent.name())) break select;
        phase = PickPhase.NoEvent;
      }
      
      RefractionPickEngine.pick(input, phase, (float)refractionThreshold);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);     
      success = false;
      errorMessage = ex.getMessage();
    }        
  }

  /**
   * The number of outputs from the worker.
   * @return the number of outputs
   */
  public int outputCount()
  {
    return 1;
  }
  
  /**
   * Get whether an output is valid at a given index
   * @param index the index of the output
   * @return true if valid
   * @throws Exception on error
   */
  public boolean outputValid(int index) throws Exception
  {
    if(index != 0)
      return false;
    return ensemble != null;
  }

  /**
   * Get the name of an output at a given index
   * @param index the index of the output
   * @return the output name
   * @throws Exception on error
   */
  public String outputName(int index) throws Exception
  {
    if(index == 0)
      return strings[ 6];
    return strings[ 17];
  }
  
  /**
   * Get an output ensemble at a given index
   * @param index the index of the output 
   * @return the ensemble
   * @throws Exception on error
   */
  @Override
  public Ensemble output(int index) throws Exception
  {
    if(index == 0)
      return ensemble;
    return null;
  }
  
  /**
   * A hook to reload the worker widget from the parameters.
   */
  public void reloadEditorWidgetFromParams()
  {
  }

  private static final String[] strings;
  private static Exception unwrap(Exception exception) {
      return exception;
  }
  static {
      String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
      int count = 0;
      String blob = "";
      int blobLength = ""
              .length();
      char chunkLength = '\u0018';
      int position = -1;
      outer:
      while (true) {
          int mask = 81;
          position++;
          String chunk = blob.substring(position, Math.min(position + chunkLength, blob.length()));
          int mode = -1;
          while (true) {
              char[] chars = chunk.toCharArray();
              for (int index = 0; index < chars.length; index++) {
                  int key;
                  switch (index % 7) {
                      case 0:
                          key = 66;
                          break;
                      case 1:
                          key = 117;
                          break;
                      case 2:
                          key = 107;
                          break;
                      case 3:
                          key = 75;
                          break;
                      case 4:
                          key = 80;
                          break;
                      case 5:
                          key = 95;
                          break;
                      default:
                          key = 59;
                          break;
                  }
                  chars[index] = (char) (chars[index] ^ (mask ^ key));
              }
              String value = new String(chars).intern();
              decoded[count++] = value;
              position += chunkLength;
              if (mode == 0) {
                  if (position < blobLength) {
                      chunkLength = blob.charAt(position);
                  } else {
                      strings = decoded;
                      break outer;
                  }
              } else {
                  if (position < blobLength) {
                      chunkLength = blob.charAt(position);
                      continue outer;
                  }
                  // Switch to the second encoded block
                  blob = "";
                  blobLength = "".length();
                  chunkLength = '\b';
                  position = -1;
              }
              mask = 88;
              position++;
              chunk = blob.substring(position, Math.min(position + chunkLength, blob.length()));
              mode = 0;
          }
      }
  }
}
