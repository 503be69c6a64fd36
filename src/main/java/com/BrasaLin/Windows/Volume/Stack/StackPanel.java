package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseTracker;
import com.BrasaLin.Windows.Shared.CardPanel;
import com.BrasaLin.Windows.Signal.SignalPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;


public class StackPanel extends JSplitPane
  implements ActionListener,GenericObjectListener.Listener,ItemListener
{
  // volume
  protected VolumeData volume;

  // workspace
  protected CardPanel layers = new CardPanel();
  protected ResourceStrings sequenceEditor;
  protected SignalPanel signalPanel;
  protected EnsembleWorker_Sequence worker;
  protected MapView canvasOptions = new MapView(true);
  protected JLabel statusLabel = new JLabel(" ");
  protected ClickHandler clickHandler = new ClickHandler(1);
  protected MouseTracker mouseTracker = new MouseTracker();
  protected JCheckBox selectCheckBox = new JCheckBox(labels[7]);
  protected JTextField widthField = new JTextField(labels[8]);
  protected JTextField heightField = new JTextField("");
  protected ComboStringListWrapper stringCombo;
  protected JButton reloadButton;
  protected JButton refreshButton;
  public EnsemblePaintable ensembleLayer = new EnsemblePaintable();
  public Ensemble ensemble = new Ensemble();
  public Ensemble ensembleCopy = new Ensemble();
  public Ensemble resultEnsemble = new Ensemble();


  // constructor
  public StackPanel(VolumeData vd)
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    try
    {
      volume = vd;
      setLeftComponent(createLeftPanel());
      setRightComponent(createRightPanel());
      mouseTracker.addListener(this);
      clickHandler.addListener(this);
      registerListeners();
      reloadColumns();
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
  }// constructor


  // create right panel
  protected JComponent createRightPanel()
  {
    try
    {
      JTabbedPane tabs = new JTabbedPane();
      signalPanel = new SignalPanel();
      tabs.addTab(labels[1], signalPanel);
      return tabs;
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
    return null;
  }// create right panel




  // create control panel
  protected JComponent createControlPanel()
  {
    try
    {
      LinearLayoutWidget vert = LinearLayoutWidget.vert(0,null);
      int row = 0;

      {
      GridLayoutWidget panel = vert.createGridLayoutWidget(0,labels[13],0);
      panel.addSimple(row++,new JLabel(labels[0]),widthField);
      panel.addSimple(row++,new JLabel(labels[12]),heightField);
      panel.addSimple(row++,new JLabel(" "),selectCheckBox);
      heightField.addActionListener(this);
      widthField.addActionListener(this);
      selectCheckBox.addActionListener(this);
      }

      stringCombo = new ComboStringListWrapper();
      stringCombo.listener().addListener(this);

      {
      LinearLayoutWidget horizontal = vert.createHorizontal(0,labels[5],0);
      horizontal.addComponent(stringCombo,10);
      }

      {
      LinearLayoutWidget horizontal = vert.createHorizontal(0,null,0);
      reloadButton = horizontal.createButton(labels[4],this,10);
      refreshButton = horizontal.createButton(labels[11],this,10);
      }

      Tools_FontChanger.changeSizeOfFont(vert,-2,null,true);

      vert.addComponent(canvasOptions,10);
      canvasOptions.setToolbarVisible(true);

      return vert;
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
    return null;
  }// create control panel


  // create left panel
  protected JComponent createLeftPanel()
  {
    try
    {
      sequenceEditor = new ResourceStrings(labels[3],
        EnsembleWorker_Sequence.SequenceType.Interactive);
      worker = sequenceEditor.getWorker();
      worker.addListener(this);

      layers.addCard(IconType.Basemap,createControlPanel(),labels[10]);
      layers.addCard(IconType.Sequence,sequenceEditor,labels[6]);
      layers.setPreferredSize(new Dimension(300,500));
      return layers;
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
    return null;
  }// create left panel




  // reloadColumns
  protected void reloadColumns()
  {
    try
    {
      ArrayList<String> names = volume.getTable().column_listOfNames();
      stringCombo.setStringArray(names);
      refreshDisplay();
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
  }// reloadColumns



  // register listeners
  protected void registerListeners()
  {
    try
    {
      PlotCanvas canvas = canvasOptions.getCanvas();
      canvas.clearHandlers();
      canvas.addHandler(mouseTracker);
      canvas.addHandler(clickHandler);
      canvas.resetUserEventState();
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
  }// register listeners



  // refresh display
  protected void refreshDisplay()
  {try{
    PlotCanvas canvas = canvasOptions.getCanvas();
    canvas.clearPaintables();
    canvas.clearHandlers();
    if(volume.isDataType())
    {
      canvas.addPaintable(volume.getGeometry(),-9999);
    }

    {
      // spatialPaintable
      String fieldName = stringCombo.getSelectedString();
      DataSeriesPaintable spatialPaintable = new
        DataSeriesPaintable();
      spatialPaintable.symbol
        = Java2D_PointSymbol.FilledOval;
      spatialPaintable.symbolSize = 3;
      spatialPaintable.showSymbols = true;
      spatialPaintable.setTable(volume.getTable());
      spatialPaintable.setValueColumn(fieldName);
      spatialPaintable.setTitle(labels[9]);
      spatialPaintable.setLabel(labels[14]);
      canvas.addPaintable(spatialPaintable,-9999);
    }


    ensembleLayer.ensemble = resultEnsemble;
    ensembleLayer.enabled = true;
    canvas.addPaintable(ensembleLayer,-9999);


    canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
    canvas.refresh();
    canvas.repaint();
    registerListeners();
  }catch(Exception ex){ExceptionMonitor.add(ex);}}// refresh display



  // item state changed
  @Override
  public void itemStateChanged(ItemEvent ie)
  {
  }// item state changed





  // insert at
  protected void insertAt(int first, int last)
  {
    try
    {
      volume.loadEnsembleByKey(ensemble,first,last,true);
      updateSignal(true);
      refreshDisplay();
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
  }// insert at


  // delete at
  protected void deleteAt(int ID)
  {
    try
    {
      volume.loadEnsembleByIdentifier(ensemble,ID,true);
      updateSignal(true);
      refreshDisplay();
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
  }// delete at


  // updateSignal
  protected void updateSignal(boolean createCopy)
  {
    try
    {
      ensemble.copyToOtherEnsemble(ensembleCopy);
      resultEnsemble = worker.work(ensembleCopy);

      signalPanel.width = (float)Tools_Widget.extractDouble(
        widthField,64,16,2000);
      signalPanel.height = (float)Tools_Widget.extractDouble(
        heightField,8,8,2000);
      signalPanel.selected = selectCheckBox.isSelected();
      signalPanel.setEnsemble(resultEnsemble);
    }
    catch(Exception ex){ExceptionMonitor.add(ex);}
  }// updateSignal





  // handleGenericObjectListener
  @Override
  public void handleGenericObjectListener(Object source, Object argument)
  {try{
    if(source == stringCombo)
    {
      refreshDisplay();
      return;
    }// end if string combo

    if(source == clickHandler)
    {
      if(volume.isDataType())
      {
        int lineNumber = volume.getGeometry().getLineNumber(
          mouseTracker.worldX,mouseTracker.worldY);
        int fieldNumber = volume.getGeometry().getFieldNumber(
          mouseTracker.worldX,mouseTracker.worldY);

        String message = String.format(labels[2],
          lineNumber,fieldNumber);
        insertAt(lineNumber, fieldNumber);
        statusLabel.setText(message);
      }
      else
      {
        int ID = volume.getValueAt(mouseTracker.worldX,mouseTracker.worldY);
        String message = String.format(labels[15],ID);
        deleteAt(ID);
        statusLabel.setText(message);
      }
    }// end if click handler

    if(source == mouseTracker)
    {

    }// end if mouse tracker
    if(source == worker)
    {
      if(worker.flags.changed)
      {
        updateSignal(false);
      }
    }// end if worker

  }catch(Exception ex){ExceptionMonitor.add(ex);}}// handle generic object listener



  // action performed
  @Override
  public void actionPerformed(ActionEvent ae)
  {try{

    if(ae.getSource() == selectCheckBox)
    {updateSignal(true);}

    if(ae.getSource() == widthField || ae.getSource() == heightField)
    {updateSignal(true);}

    if(ae.getSource() == reloadButton)
    {reloadColumns();}

    if(ae.getSource() == refreshButton)
    {refreshDisplay();}

  }catch(Exception ex){ExceptionMonitor.add(ex);}}// action performed







  private static final String[] labels;

  // decodes the label table from two encoded blocks of length-prefixed segments
  static
  {
    String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char segmentLength = '\u0012';
    int position = -1;
    int key = 123;
    boolean secondPart = false;
    while (data.length() > 0)
    {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      for(int index = 0; index < chars.length; ++index)
      {
        int mask;
        switch(index % 7)
        {
          case 0 : mask = 87; break;
          case 1 : mask = 87; break;
          case 2 : mask = 122; break;
          case 3 : mask = 14; break;
          case 4 : mask = 112; break;
          case 5 : mask = 113; break;
          default : mask = 26; break;
        }// end switch
        chars[index] = (char)(chars[index] ^ (key ^ mask));
      }// end for index
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if(position < dataLength)
      {
        segmentLength = data.charAt(position);
        continue;
      }
      if(secondPart)
      {
        break;
      }
      data = "";
      dataLength = "".length();
      segmentLength = '\u0004';
      position = -1;
      key = 74;
      secondPart = true;
    }// end while
    labels = decoded;
  }// end strings
}// end class
