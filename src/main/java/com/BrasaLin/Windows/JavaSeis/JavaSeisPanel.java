/*
 * Builds a closable tabbed window for inspecting a JavaSeis dataset chosen by path.
 * handleGenericObjectListener reacts to events from the path chooser by calling reloadSummary,
 * which rebuilds the summary, axis and trace-property tables and refills the three dimension combo
 * boxes from grid axes 4, 3 and 2. It then calls loadRawHeaders, which reads the frame picked by
 * those combos. The ignoreItemEvents flag is shared state that keeps combo refills from triggering
 * header loads. Afterwards, a user's change to any combo selection reloads the headers. Exceptions
 * in each step are handed to ExceptionMonitor rather than propagated.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisPanel extends JTabbedPane implements ItemListener,GenericObjectListener.Listener,ApplicationFrame
{
  /**
   * Created in createSplitPane; stays null until that runs, so the reload methods depend on the
   * constructor having built the layout first.
   */
  protected FileChooserWidget pathSelector;
  /**
   * Lists one row per trace property of the open dataset, filled at the end of reloadSummary.
   */
  protected JTable traceTable=new JTable();
  protected JTable summaryTable=new JTable();
  /**
   * Shows one column per grid axis, with one row for each axis attribute.
   */
  protected JTable axesTable=new JTable();
  /**
   * Shows the headers of the single frame chosen by the three combos, filled by loadRawHeaders.
   */
  protected JTable rawHeaderTable=new JTable();
  protected JLabel dim5Label=new JLabel(strings[10],4);
  protected JLabel dim4Label=new JLabel(strings[33],4);
  protected JLabel dim3Label=new JLabel(strings[33],4);
  /**
   * Each combo gets one entry per index along its axis (4, 3 and 2 respectively), and its selected
   * index is passed straight to the wrapper as that axis position.
   */
  protected JComboBox<String> dim5Combo=new JComboBox<String>();
  protected JComboBox<String> dim4Combo=new JComboBox<String>();
  protected JComboBox<String> dim3Combo=new JComboBox<String>();
  /**
   * A single wrapper is reused for every header load; its path is reset on each call.
   */
  protected JavaSeisWrapper wrapper=new JavaSeisWrapper();
  /**
   * Starts true so the item listeners registered in createSelectorPanel cannot load headers before
   * the first reload. reloadSummary sets it back to false only after all three combos are
   * refilled.
   */
  protected boolean ignoreItemEvents=true;
  /**
   * Static, so one value is seen by every panel. When it is non-null, each loop in reloadSummary
   * stops after one pass, and the trace-property loop returns before the trace table is set.
   */
  private static RefractionContext[] sharedItems=null;
  /**
   * Text used by the panel for titles, tab names, labels, table headers and format patterns,
   * looked up by fixed index.
   */
  private static final String[] strings;
  static
  {
    // All 41 slots are pre-filled so that any index not reached by the loop is never null.
    String[] decodedStrings=new String[41]; java.util.Arrays.fill(decodedStrings, "");
    int count=0;
    String encoded="";
    int encodedLength=encoded.length();
    int segmentLength=5;
    int position=-1;
    int key=35;
    boolean secondPart=false;
    // Resets the shared items to null each time the class is initialised.
    setSharedItems(null);
    while(true)
    {
      position++;
      // Math.min clips the last segment at the end of the block instead of letting substring
      // throw.
      char[] chars=encoded.substring(position, Math.min(position+segmentLength, encoded.length())).toCharArray();
      for(int index=0; index<chars.length; index++)
      {
        int mask;
        switch(index%7)
        {
          case 0: mask=35; break;
          case 1: mask=107; break;
          case 2: mask=37; break;
          case 3: mask=93; break;
          case 4: mask=68; break;
          case 5: mask=93; break;
          default: mask=89; break;
        }
        // Each character is XORed with key^mask, where the mask cycles through seven values by the
        // character's position in its segment.
        chars[index]=(char)(chars[index]^(key^mask));
      }
      decodedStrings[count++]=new String(chars).intern();
      position+=segmentLength;
      if(position<encodedLength)
      {
        // The character just after a segment gives the next segment's length; the increment at the
        // top of the loop then steps past it.
        segmentLength=encoded.charAt(position);
        continue;
      }
      // The first block is followed by a second block with its own starting length and key; the
      // loop ends after that second block.
      if(secondPart) break;
      // continue with the second encoded block
      encoded="";
      encodedLength=encoded.length();
      segmentLength=9;
      position=-1;
      key=122;
      secondPart=true;
    }
    strings=decodedStrings;
  }
  @Override public String getTitle() { return strings[36]; }
  @Override public String getTooltip() { return strings[9]; }
  @Override public String getIconName() { return strings[28]; }
  @Override public boolean isClosable() { return true; }
  
  /**
   * The whole panel is one tab holding the split pane; a failure while building it is reported and
   * leaves the tab set incomplete.
   */
  public JavaSeisPanel()
  {
    try
    {
      addTab(strings[6],createSplitPane());
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * The left side stacks the path chooser above tabs for the summary/axes view and the
   * trace-property table; the right side holds the dimension selectors and raw headers. Returns
   * null if any step throws.
   */
  protected JComponent createSplitPane()
  {
    try
    {
      // 1 is JSplitPane.HORIZONTAL_SPLIT, so the two components sit side by side.
      JSplitPane splitPane=new JSplitPane(1);
      LinearLayoutWidget leftWidget=LinearLayoutWidget.vert(0,null);
      splitPane.setLeftComponent(leftWidget);
      // Passing this lets the chooser report to handleGenericObjectListener, which filters on this
      // exact instance.
      pathSelector=new FileChooserWidget(true,false,0,strings[34],this);
      leftWidget.addComponent(pathSelector,0);
      JTabbedPane leftTabs=new JTabbedPane();
      leftWidget.addComponent(leftTabs,10);
      leftTabs.addTab(strings[25],createSummaryPanel());
      leftTabs.addTab(strings[16],new JScrollPane(traceTable));
      splitPane.setRightComponent(createSelectorPanel());
      return splitPane;
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
    return null;
  }
  
  /**
   * Builds three label-plus-combo groups in one row above the raw header table. Registers this
   * panel on each combo, so selection changes arrive at itemStateChanged.
   */
  protected JComponent createSelectorPanel()
  {
    try
    {
      LinearLayoutWidget mainWidget=LinearLayoutWidget.vert(5,null);
      LinearLayoutWidget selectorsWidget=mainWidget.createHorizontal(3,null,0);
      LinearLayoutWidget subWidget=selectorsWidget.createHorizontal(3,strings[12],10);
      subWidget.addComponent(dim5Label,0);
      subWidget.addComponent(dim5Combo,4);
      subWidget=selectorsWidget.createHorizontal(3,strings[40],10);
      subWidget.addComponent(dim4Label,0);
      subWidget.addComponent(dim4Combo,4);
      subWidget=selectorsWidget.createHorizontal(3,strings[5],10);
      subWidget.addComponent(dim3Label,0);
      subWidget.addComponent(dim3Combo,4);
      dim5Combo.addItemListener(this);
      dim4Combo.addItemListener(this);
      dim3Combo.addItemListener(this);
      mainWidget.addComponent(new JScrollPane(rawHeaderTable),10);
      return mainWidget;
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
    return null;
  }
  
  protected JComponent createSummaryPanel()
  {
    try
    {
      LinearLayoutWidget mainWidget=LinearLayoutWidget.vert(5,null);
      mainWidget.addComponent(new JScrollPane(summaryTable),10);
      mainWidget.addComponent(new JScrollPane(axesTable),10);
      return mainWidget;
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
    return null;
  }
  
  protected void reloadSummary()
  {
    RefractionContext[] items=getSharedItems();
    try
    {
      // Only the summary table is cleared here; for a path that is not JavaSeis, the axes, trace
      // and combo contents stay from the previous dataset.
      clearSummary();
      if(!Seisio.isJavaSeis(pathSelector.getPath())) return;
      Seisio job=new Seisio(pathSelector.getPath());
      job.open("");
      GridDefinition grid=job.getGridDefinition();
      DataDefinition data=job.getDataDefinition();
      long numDimensions=grid.getNumDimensions();
      Table_Abstract table=new Table_Memory();
      int keyColumn=table.column_append(strings[31],DataType.Text);
      int valueColumn=table.column_append(strings[0],DataType.Text);
      int row;
      // The volumes-per-hypercube row appears only for grids with at least four dimensions, so a
      // 3-D grid gives seven summary rows and a 4-D or 5-D grid gives eight.
      if(numDimensions>=4L)
      {
        row=table.row_increment();
        table.putString(row,keyColumn,strings[20]);
        table.putString(row,valueColumn,Long.toString(grid.getNumVolumesPerHypercube()));
      }
      row=table.row_increment();
      table.putString(row,keyColumn,strings[15]);
      table.putString(row,valueColumn,Long.toString(grid.getNumFramesPerVolume()));
      row=table.row_increment();
      table.putString(row,keyColumn,strings[13]);
      table.putString(row,valueColumn,Long.toString(grid.getNumTracesPerFrame()));
      row=table.row_increment();
      table.putString(row,keyColumn,strings[21]);
      table.putString(row,valueColumn,Long.toString(grid.getNumSamplesPerTrace()));
      row=table.row_increment();
      table.putString(row,keyColumn,strings[8]);
      table.putString(row,valueColumn,Long.toString(grid.getNumDimensions()));
      row=table.row_increment();
      table.putString(row,keyColumn,strings[17]);
      table.putString(row,valueColumn,data.getByteOrderString());
      row=table.row_increment();
      table.putString(row,keyColumn,strings[26]);
      table.putString(row,valueColumn,data.getDataTypeString());
      row=table.row_increment();
      table.putString(row,keyColumn,strings[29]);
      table.putString(row,valueColumn,data.getTraceFormatString());
      summaryTable.setModel(new TableAbstractModel(table));
      table=new Table_Memory();
      keyColumn=table.column_append(strings[2],DataType.Text);
      int i;
      // Maps axis index to table column. A 5-D grid gives the key column plus five axis columns,
      // and the eight attribute rows below yield a 6-by-8 table.
      int[] columns=new int[(int)numDimensions];
      // The statements after each loop run only when that loop was not left early.
      appendColumns:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          String number=Integer.toString(i);
          columns[i]=table.column_append(strings[30]+number,DataType.Text);
          if(items!=null) break appendColumns;
        }
        // Each row is appended and keyed at the end of one block, then filled by the loop in the
        // next block. The key set here therefore belongs to the values written just below.
        row=table.row_increment();
        table.putString(row,keyColumn,strings[27]);
      }
      fillDomains:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],grid.getAxisDomainString(i));
          if(items!=null) break fillDomains;
        }
        row=table.row_increment();
        table.putString(row,keyColumn,strings[18]);
      }
      fillLabels:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],grid.getAxisLabelString(i));
          if(items!=null) break fillLabels;
        }
        row=table.row_increment();
        table.putString(row,keyColumn,strings[1]);
      }
      fillUnits:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],grid.getAxisUnitsString(i));
          if(items!=null) break fillUnits;
        }
        row=table.row_increment();
        table.putString(row,keyColumn,strings[7]);
      }
      fillLengths:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],Long.toString(grid.getAxisLength(i)));
          if(items!=null) break fillLengths;
        }
        row=table.row_increment();
        table.putString(row,keyColumn,strings[37]);
      }
      fillLogicalDeltas:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],Long.toString(grid.getAxisLogicalDelta(i)));
          if(items!=null) break fillLogicalDeltas;
        }
        row=table.row_increment();
        table.putString(row,keyColumn,strings[3]);
      }
      fillLogicalOrigins:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],Long.toString(grid.getAxisLogicalOrigin(i)));
          if(items!=null) break fillLogicalOrigins;
        }
        row=table.row_increment();
        table.putString(row,keyColumn,strings[35]);
      }
      fillPhysicalDeltas:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],Double.toString(grid.getAxisPhysicalDelta(i)));
          if(items!=null) break fillPhysicalDeltas;
        }
        row=table.row_increment();
        table.putString(row,keyColumn,strings[14]);
      }
      fillPhysicalOrigins:
      {
        for(i=0; (i<(int)numDimensions); i++)
        {
          table.putString(row,columns[i],Double.toString(grid.getAxisPhysicalOrigin(i)));
          if(items!=null) break fillPhysicalOrigins;
        }
        axesTable.setModel(new TableAbstractModel(table));
        // Removing and adding combo items fires item events, so events are muted before the combos
        // are cleared.
        ignoreItemEvents=true;
        dim5Combo.removeAllItems();
        dim4Combo.removeAllItems();
        dim3Combo.removeAllItems();
      }
      dim5:
      {
        // With fewer than five axes, the label gets placeholder text and the combo stays empty and
        // disabled, because the rest of the block is skipped while items is null.
        if(numDimensions<5L)
        {
          dim5Label.setText(strings[32]);
          dim5Combo.setEnabled(false);
          if(items==null) break dim5;
        }
        AxisDefinition axis=grid.getAxis(4);
        dim5Items:
        {
          for(long index=0; index<axis.getLength(); index++)
          {
            // Entry values step linearly. For example, logical origin 1, delta 2 and index 3 give
            // 1+3*2=7; physical origin 100.0, delta 12.5 and index 3 give 137.5.
            long logicalValue=axis.getLogicalOrigin()+index*axis.getLogicalDelta();
            double physicalValue=axis.getPhysicalOrigin()+index*axis.getPhysicalDelta();
            String label=String.format(strings[22],(int)logicalValue,(float)physicalValue);
            dim5Combo.addItem(label);
            if(items!=null) break dim5Items;
          }
          // On an axis of length zero the combo is empty, and setSelectedIndex(0) throws
          // IllegalArgumentException. The catch below then leaves ignoreItemEvents true.
          dim5Combo.setSelectedIndex(0);
          dim5Label.setText(grid.getAxisLabelString(4));
        }
        dim5Combo.setEnabled(true);
      }
      dim4:
      {
        if(numDimensions<4L)
        {
          dim4Label.setText(strings[24]);
          dim4Combo.setEnabled(false);
          if(items==null) break dim4;
        }
        AxisDefinition axis=grid.getAxis(3);
        dim4Items:
        {
          for(long index=0; index<axis.getLength(); index++)
          {
            long logicalValue=axis.getLogicalOrigin()+index*axis.getLogicalDelta();
            double physicalValue=axis.getPhysicalOrigin()+index*axis.getPhysicalDelta();
            String label=String.format(strings[39],(int)logicalValue,(float)physicalValue);
            dim4Combo.addItem(label);
            if(items!=null) break dim4Items;
          }
          dim4Combo.setSelectedIndex(0);
          dim4Label.setText(grid.getAxisLabelString(3));
        }
        dim4Combo.setEnabled(true);
      }
      dim3:
      {
        if(numDimensions<3L)
        {
          dim3Label.setText(strings[24]);
          dim3Combo.setEnabled(false);
          if(items==null) break dim3;
        }
        AxisDefinition axis=grid.getAxis(2);
        dim3Items:
        {
          for(long index=0; index<axis.getLength(); index++)
          {
            long logicalValue=axis.getLogicalOrigin()+index*axis.getLogicalDelta();
            double physicalValue=axis.getPhysicalOrigin()+index*axis.getPhysicalDelta();
            String label=String.format(strings[39],(int)logicalValue,(float)physicalValue);
            dim3Combo.addItem(label);
            if(items!=null) break dim3Items;
          }
          dim3Combo.setSelectedIndex(0);
          dim3Label.setText(grid.getAxisLabelString(2));
        }
        dim3Combo.setEnabled(true);
      }
      // Events are re-enabled only after all three combos hold their new items. The first header
      // load then comes from handleGenericObjectListener, not from the refill.
      ignoreItemEvents=false;
      TraceProperties properties=job.getTraceProperties();
      PropertyDescription[] traceProperties=properties.getTraceProperties();
      table=new Table_Memory();
      keyColumn=table.column_append(strings[23],DataType.Text);
      valueColumn=table.column_append(strings[19],DataType.Text);
      int thirdColumn=table.column_append(strings[4],DataType.Text);
      int fourthColumn=table.column_append(strings[11],DataType.Text);
      int fifthColumn=table.column_append(strings[38],DataType.Text);
      // Each property row holds its count, description, format string, label and offset, in that
      // column order.
      for(i=0; i<traceProperties.length; i++)
      {
        row=table.row_increment();
        table.putInt(row,keyColumn,traceProperties[i].getCount());
        table.putString(row,valueColumn,traceProperties[i].getDescription());
        table.putString(row,thirdColumn,traceProperties[i].getFormatString());
        table.putString(row,fourthColumn,traceProperties[i].getLabel());
        table.putInt(row,fifthColumn,traceProperties[i].getOffset());
        if(items!=null) return;
      }
      traceTable.setModel(new TableAbstractModel(table));
      job.close();
    } catch(Exception exception) { ExceptionMonitor.add(exception); }
  } 
  
  /**
   * Clears the header table first, so an invalid path or a grid that is not 5-D leaves it empty.
   * Only 5-D data is loaded. The three combo indices select hypercube, volume and frame, and a
   * combo with no selection passes -1.
   */
  protected void loadRawHeaders()
  {
    try
    {
      rawHeaderTable.setModel(new DefaultTableModel());
      wrapper.setJavaSeisPath(pathSelector.getPath());
      if(!wrapper.valid()) return;
      if(wrapper.numDimensions()!=5) return;
      int dim5=dim5Combo.getSelectedIndex();
      int dim4=dim4Combo.getSelectedIndex();
      int dim3=dim3Combo.getSelectedIndex();
      // Example: combo selections 2, 0 and 5 load frame index 5 of volume 0 in hypercube 2.
      wrapper.load_Cube_Volume_Frame(dim5,dim4,dim3);
      rawHeaderTable.setModel(new TableAbstractModel(wrapper.rawHeaderTable()));
    } catch(Exception exception) { ExceptionMonitor.add(exception); }
  }
  
  /**
   * Swing fires this for both the deselected and the newly selected item, so one user pick can
   * trigger two header loads.
   */
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      if(ignoreItemEvents) return;
      loadRawHeaders();
    } catch(Exception exception) { ExceptionMonitor.add(exception); }
  }
  
  protected void clearSummary()
  {
    try
    {
      summaryTable.setModel(new DefaultTableModel());
    } catch(Exception exception) { ExceptionMonitor.add(exception); }
  }
  
  /**
   * Order matters here: reloadSummary must refill the combos before loadRawHeaders reads their
   * selected indices.
   */
  public void handleGenericObjectListener(Object source,Object data)
  {
    try
    {
      if(source!=pathSelector) return;
      reloadSummary();
      loadRawHeaders();
    } catch(Exception exception) { ExceptionMonitor.add(exception); }
  }

/**
 * Returns the given exception unchanged.
 */
private static Exception wrapException(Exception e) {
	Exception __e__ = e;
	return __e__;
}

  /**
   * Static, so the value set here is shared by every panel instance and is read at the start of
   * each reloadSummary.
   */
  public static void setSharedItems(RefractionContext[] items)
  {
    sharedItems=items;
  }

  public static RefractionContext[] getSharedItems()
  {
    return sharedItems;
  }
}
