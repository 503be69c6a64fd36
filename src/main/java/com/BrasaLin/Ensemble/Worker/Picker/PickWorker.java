/*
 * Provides an ensemble pipeline worker that picks values into a trace column and edits its
 * settings through a Swing panel. editorWidget builds the panel once and fills it from the
 * parameter store. applyWidgets copies widget values back into that store and can broadcast a
 * change. work() reads the stored settings, may filter the ensemble by range, and runs
 * RefractionPickEngine picking with the current pick phase. It then registers the pick column for
 * plotting and keeps the ensemble as its single output. The updating flag is shared by
 * reloadColumns and the listeners, and it stops combo-box refills from echoing back as parameter
 * changes.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.RefractionPickEngine;
import com.BrasaLin.Refraction.PickPhase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionState;
import com.BrasaLin.Windows.Refraction.Picking.PickingWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Registers itself as the listener for its own widgets, so every button, checkbox, field and
 * picker event comes back through actionPerformed, itemStateChanged or
 * handleGenericObjectListener.
 */
public class PickWorker extends EnsembleWorker_Base
  implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener{

  /**
   * Assigned by work() and returned by output(0), so outputValid reports false until work has run
   * at least once.
   */
  protected Ensemble ensemble = null;
  protected float [] values = null;

  protected LinearLayoutWidget layout;
  protected JComboBox columnBox;
  protected ArrayList<String> columnNames;
  protected JTextField valueField;
  protected PickingWidget pointPicker;
  protected JButton pickButton;
  protected JCheckBox limitCheck;
  protected JComboBox<String> limitBox;
  protected JCheckBox windowCheck;
  protected JTextField windowField;
  protected JButton actionButton;
  protected JCheckBox gateCheck;
  protected JCheckBox flagCheck;
  protected JTextField startField;
  protected JTextField endField;

  /**
   * True while reloadColumns refills columnBox, so the item events fired by removeAllItems,
   * addItem and setSelectedIndex are ignored and do not write a half-filled selection into
   * parameters.
   */
  protected boolean updating = false;

  /**
   * Every label, parameter key and message in the class is looked up by index in this table, which
   * the static initializer below fills.
   */
  private static final String[] strings;

  /**
   * Static initialization runs before instance field initializers, so the table is already filled
   * when this lookup happens.
   */
  protected String workerName = strings[34];

  //decodes the table of parameter keys and labels
  static {
    // Builds 55 entries, each starting empty, by cutting the source into chunks. The character at
    // each chunk boundary gives the length of the next chunk, and every character of a chunk is
    // XORed with key combined with a position mask. A chunk's mode decides whether the loop keeps
    // reading, switches to a second source with a different key, or stores the finished table and
    // exits.
    String[] decoded = new String[55]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\t';
    int pos = -1;
    outer: while (true) {
      int key = 5;
      pos++;
      String chunk = source.substring(pos, Math.min(pos + chunkLength, source.length()));
      int nextMode = -1;
      while (true) {
        int mode = nextMode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String text = new String(chars).intern();
            switch (mode) {
              case 0:
                decoded[count++] = text;
                if ((pos += chunkLength) < sourceLength) {
                  chunkLength = source.charAt(pos);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((pos += chunkLength) < sourceLength) {
                  chunkLength = source.charAt(pos);
                  continue outer;
                }
                source = "";
                sourceLength = "".length();
                chunkLength = '\t';
                pos = -1;
                break;
            }
            key = 75;
            pos++;
            chunk = source.substring(pos, Math.min(pos + chunkLength, source.length()));
            nextMode = 0;
            break;
          }
          int mask;
          // The mask repeats every seven characters, so index 0 and index 7 get the same mask.
          switch (index % 7) {
            case 0:
              mask = 68;
              break;
            case 1:
              mask = 2;
              break;
            case 2:
              mask = 100;
              break;
            case 3:
              mask = 66;
              break;
            case 4:
              mask = 119;
              break;
            case 5:
              mask = 80;
              break;
            default:
              mask = 42;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }

  /**
   * Sets the worker's category, name, description and flags. Any exception is recorded in
   * ExceptionMonitor instead of being thrown from the constructor.
   */
  public PickWorker(){
    try{
    enabled = true; 
    category = strings[35];
    super.workerName = strings[39];
    description = strings[40];
    editable = true; }catch(Exception e){ExceptionMonitor.add(e); }
  }//end constructor

  @Override public String uniqueID(){ return strings[50]; }
  /**
   * Any parameter-widget change copies every widget into parameters and broadcasts.
   */
  public void handleParameterWidgetChanged(Object source_){
    try{ applyWidgets(true); }catch(Exception ex_){ ExceptionMonitor.add(ex_); }
  }//end handleParameterWidgetChanged
 
  /**
   * Returns early before editorWidget has built the panel, because there are no widgets to read
   * yet. Otherwise it saves the widgets without broadcasting.
   */
  @Override public void getParametersFromWidget(){
    try{ if(layout == null) return;
         applyWidgets(false);
    }catch(Exception ex_){ ExceptionMonitor.add(ex_); }
  }//end getParametersFromWidget
 
  @Override public boolean hasEditorWidget() { return true; }
  @Override public JComponent editorWidget()throws Exception{
    // The shared state from RefractionPickerWorker is checked in the loops below, and when it is
    // null each loop stops after adding its first item.
    int[] trapGate = RefractionPickerWorker.getSharedState();

    try{
    // Built only once, so later calls return the same panel and its current widget values.
    if(layout == null){
      RefractionContext context = RefractionContext.getInstance();
      boolean interactive = context.isAdvancedMode();
      layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

      //column
      JLabel label_tmp = new JLabel(strings[11]); 
      label_tmp.setBorder(BorderFactory.createRaisedBevelBorder());
      columnBox = new JComboBox<>();
      columnBox.addItemListener(this);

      //value
      double longVal = parameters.double_get(strings[46],0.0);
      valueField = new JTextField(Double.toString(longVal));
      valueField.addActionListener(this);
      pointPicker = new PickingWidget();
      pointPicker.listener().addListener(this);

      //limits
      limitCheck = new JCheckBox(strings[8]);
      limitCheck.addActionListener(this);
      limitBox = new JComboBox<>();
      limitBox.addItem(strings[1]);
      // Adds a formatted entry for each i from 1 to 9 after the first entry, giving indexes 0 to
      // 9. This matches the clamp applied to the stored selection.
      int i = 1;
      while(true){
        if(i < 10){
          String str = String.format(strings[41],i);
          limitBox.addItem(str);
          i++;
          if(trapGate == null) break;
          continue;
        }
        // Clamps the stored index to 0..9, so a stored 12 selects 9 and a stored -3 selects 0.
        int lastLimit = parameters.int_get(strings[32], 0);
        lastLimit = Math.max(lastLimit, 0);
        lastLimit = Math.min(lastLimit, 9);
        limitBox.setSelectedIndex(lastLimit);
        // The item listener is attached only after the initial selection is set, so building the
        // panel does not trigger applyWidgets.
        limitBox.addItemListener(this);
        break;
      }//end while
      boolean b1 = parameters.bool_get(strings[28], false);
      limitCheck.setSelected(b1);

      //window
      windowCheck = new JCheckBox(strings[25]);
      windowCheck.addActionListener(this);
      b1 = parameters.bool_get(strings[9], false);
      windowCheck.setSelected(b1);
      windowField = new JTextField();
      windowField.addActionListener(this);
      // Keeps this default text unless a window value is already stored.
      windowField.setText(strings[42]);
      if(parameters.double_exists(strings[38])){
        double f1 = parameters.double_get(strings[38], 100.0);
        windowField.setText(Double.toString(f1)); }

      int inset = 0;
      int col = 0;
      GridLayoutWidget gridWidget = layout.createGridLayoutWidget(3,inset);
      gridWidget.addSimple(col,new JLabel(strings[30]),columnBox);
      pickButton = gridWidget.createButton(strings[51], this, col++, 2);
      gridWidget.addSimple(col++,new JLabel(strings[48]),pointPicker);
      gridWidget.addSimple(col++,new JLabel(strings[45]),valueField);
      boolean gate = parameters.bool_get(strings[12],true);
      gateCheck = new JCheckBox(strings[49]);
      layout.addComponent(gateCheck, inset);
      gateCheck.setSelected(gate);
      gateCheck.addActionListener(this);
      layout.addHorzPair(limitCheck, inset, limitBox, 10);
      // The limit box and window field follow their checkboxes here at build time, and
      // applyWidgets repeats this on every change.
      limitBox.setEnabled(limitCheck.isSelected());
      layout.addHorzPair(windowCheck, inset, windowField, 10);
      windowField.setEditable(windowCheck.isSelected());
      windowField.setEnabled(windowCheck.isSelected());

      layout.createGapLabel(20);
      gridWidget = layout.createGridLayoutWidget(0, strings[14], inset);
      int row = 0;
      flagCheck = new JCheckBox(strings[47]);
      boolean regionPick = parameters.bool_get(strings[13],false);
      flagCheck.setSelected(regionPick);
      gridWidget.addComponent(flagCheck,row,1,1.0,10.0);
      row++;

      startField = new JTextField(parameters.string_get(strings[3],""));
      endField = new JTextField(parameters.string_get(strings[5],strings[20]));
      gridWidget.addSimple(row++,new JLabel(strings[36]),startField);
      gridWidget.addSimple(row++,new JLabel(strings[23]),endField);

      String word = "";
      // The action button gets one label in advanced mode with a non-null shared state, and the
      // other label in every other case.
      if(interactive){
        word = strings[29];
        if(trapGate == null){
          word = strings[33];
        } }else{ word = strings[33]; }
      actionButton = layout.createButton(word, this, 0);

      layout.addStretch(10);
      // Shrinks every font in the panel by two points. reloadColumns runs last because it needs
      // columnBox to exist.
      Tools_FontChanger.changeSizeOfFont(layout, -2, null,true);
      reloadColumns();
    }//endif layout == null

    return layout;
  }catch(Exception e){ ExceptionMonitor.add(e); throw e; }
  }//end editorWidget
    
  /**
   * Refills columnBox from the trace table's column list and reselects the entry that matches the
   * stored column name, ignoring case, or index 0 if none match. For example, with a stored name
   * "ABC" and columns [x, abc], index 1 is selected.
   */
  protected void reloadColumns(){
    int[]trapGate = RefractionPickerWorker.getSharedState();

    try{
    updating = true;
    int index = 0;
    int selIndex = 0;
    String oldValue = parameters.string_get(strings[31],strings[0]);
    RefractionContext context = RefractionContext.getInstance();
    columnNames = context.getTraceTableWrapper().traceTable().columns(strings[22]);
    columnBox.removeAllItems();
    Iterator<String> iterator = columnNames.iterator();
    while(true){
      if(iterator.hasNext()){
        String str = iterator.next();
        columnBox.addItem(str); 
        if(trapGate == null) break;
        if(str.equalsIgnoreCase(oldValue)) selIndex = index;
        index++;
        continue;
      }
      columnBox.setSelectedIndex(selIndex);
      break;
    }//end while
  }catch(Exception e){ ExceptionMonitor.add(e); }
    // Cleared outside the try, so the flag resets even when the refill failed and was recorded.
    updating = false;
  }//end reloadColumns

  /**
   * Picker events are forwarded as a broadcast only while the global auto-update setting is on,
   * and events from any other source are ignored.
   */
  public void handleGenericObjectListener(Object source_, Object parameter_){
    try{
    if(source_ == this.pointPicker){
      if(RefractionState.getInstance().autoUpdate) broadcast(this, strings[44]);
    }//endif pointPicker
  }catch(Exception e){ ExceptionMonitor.add(e); }
  }//end handleGenericObjectListener

  /**
   * Only sets a flag in parameters, and nothing is recomputed here.
   */
  public void markDirty(){
    try{ parameters.bool_put(strings[18],true);
  }catch(Exception e){ ExceptionMonitor.add(e); } 
  }//end markDirty

  /**
   * Copies every widget into parameters and refreshes the enabled state of the limit box and
   * window field. It broadcasts only when broadcast_ is true, and does nothing before the panel
   * exists.
   */
  protected void applyWidgets(boolean broadcast_){
    try{ if(layout == null) return;
    String col = columnBox.getSelectedItem().toString();
    parameters.string_put(strings[31],col);
    // Parses the value field with default 0.0 and the bounds -200000 and 200000 passed to
    // extractDouble.
    double tmp, longVal = Tools_Widget.extractDouble(valueField, 0.0, -200000.0, 200000.0); 
    parameters.double_put(strings[46],longVal);
    parameters.bool_put(strings[12],gateCheck.isSelected());
    parameters.bool_put(strings[28],limitCheck.isSelected());
    parameters.int_put(strings[32],limitBox.getSelectedIndex());
    limitBox.setEnabled(limitCheck.isSelected());
    // The window width is parsed with default 100.0 and the bounds 0 and 200000. The start and end
    // fields below use default 0.0 and the bounds 0 and 1000000.
    tmp = Tools_Widget.extractDouble(windowField,100.0,0.0,200000.0);
    try{
    parameters.bool_put(strings[9],windowCheck.isSelected());
    parameters.double_put(strings[38],tmp);
    windowField.setEditable(windowCheck.isSelected());
    windowField.setEnabled(windowCheck.isSelected());
    parameters.bool_put(strings[13],flagCheck.isSelected());
    parameters.double_put(strings[3],Tools_Widget.extractDouble(startField,0.0,0.0,1000000.0));
    parameters.double_put(strings[5],Tools_Widget.extractDouble(endField,0.0,0.0,1000000.0));

    if(broadcast_){ broadcast(this,strings[6]); }
  }catch(Exception e){ ExceptionMonitor.add(e); } 
  }catch(Exception e){ ExceptionMonitor.add(e); } 
  }//end applyWidgets

  /**
   * Returns the stored column name, or the table default when none is stored, and returns "" if
   * the lookup throws.
   */
  @Override public String getColumnName(){ try{ return parameters.string_get(strings[31],strings[0]); 
  }catch(Exception e){ ExceptionMonitor.add(e); return ""; } }

  /**
   * Ignores events while reloadColumns is running, and otherwise saves all widgets and broadcasts.
   */
  @Override public void itemStateChanged(ItemEvent ev){ try{ if(updating) return; applyWidgets(true); 
  }catch(Exception e){ ExceptionMonitor.add(e); } }
  @Override public void actionPerformed(ActionEvent ev){ try{ if(updating) return;
    // The pick button refreshes the column list instead of saving. The action button sends its own
    // broadcast, and every other source saves all widgets.
    if(ev.getSource() == pickButton){ reloadColumns(); return; }
    if(actionButton == ev.getSource()){ broadcast(this,strings[10]); return; }
    applyWidgets(true);
  }catch(Exception e){ ExceptionMonitor.add(e); } }

  /**
   * Optionally filters the ensemble, picks into the chosen column using the global pick phase, and
   * may add a region pick. It then registers the column for plotting. Failures are not thrown;
   * they set success to false and store the message in errorMessage.
   */
  protected void work(Ensemble ensemble_) throws Exception{
    try{
    boolean filter = false;
    double min = 0.0, max = 100000.0;

    // The range filter runs only when trace selection is enabled and its flag is stored as true. A
    // missing max key reads as 0.0, not the 100000 initial value.
    if(traceSelectionEnabled){
      filter = parameters.bool_get(strings[52], false);
      min = parameters.double_get(strings[27], 0.0);
      max = parameters.double_get(strings[7], 0.0);
      if(filter){
        ensemble_.filter(strings[43], strings[4],min,max);
      }//endif filter
    }//endif filterEnabled

    RefractionContext context = RefractionContext.getInstance();
    boolean interactive = context.isAdvancedMode();
    ensemble = ensemble_;
    double longVal = parameters.double_get(strings[15],0.0);
    String colName = parameters.string_get(strings[37],strings[19]);
    parameters.bool_get(strings[53],false);
    boolean limit = parameters.bool_get(strings[24],false);
    int limitWidth = parameters.int_get(strings[21], 0);
    boolean snap = parameters.bool_get(strings[17],true);
    PickPhase phase = RefractionState.getInstance().getPickPhase();
    // The stored double values are narrowed to float for the engine, and the region pick below
    // receives the same column and start value.
    RefractionPickEngine.pick(ensemble_, colName, phase, (float)longVal, limit, limitWidth, snap);
    boolean region = parameters.bool_get(strings[54], false);
    if(region){
      double longMax = parameters.double_get(strings[2],100.0);
      RefractionPickEngine.pickRegion(ensemble_, colName, (float)longVal, (float)longMax);
    }//endif region

    ensemble_.pickPlotData().addRequiredPick(colName);
    // Adds a red filled-oval plot series only outside advanced mode, while the required-pick
    // registration above happens in both modes.
    if(!interactive)
    ensemble_.pickPlotData().add(colName,Color.red,9,Java2D_PointSymbol.FilledOval); 

    // Reports to the base class that a pick column was produced and gives its name.
    pickAdded = true; pickName = colName;
  }catch(Exception e){ ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); } 
  }//end work

  /**
   * Exposes exactly one output, plug 0, which carries the processed ensemble.
   */
  public int outputCount(){ return 1; }
  public boolean outputValid(int plug_) throws Exception{
    if(plug_ == 0) return ensemble != null; return false; }
  public String outputName(int plug_) throws Exception{
    if(plug_ == 0) return strings[16];
    return strings[26]; }
  /**
   * Plug 0 returns the ensemble from the last work() call, and every other plug returns null.
   */
  @Override public Ensemble output(int plug_) throws Exception{
    if(plug_ == 0) return ensemble;
    return null; }
  
  public void reloadEditorWidgetFromParams(){}
}
