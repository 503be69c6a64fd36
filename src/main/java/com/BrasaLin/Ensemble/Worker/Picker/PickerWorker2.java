package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.RefractionPickEngine;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener
  {
  protected Ensemble ensemble=null;
  protected float[] samples=null;
  
  protected JTabbedPane tabbedPane;
  protected SliderWidget sizeSlider;
  protected JTextField nameField;
  protected JComboBox<String> modeCombo;
  protected JComboBox<String> pickNameCombo;
  protected JButton broadcastButton;
  protected JCheckBox enabledCheckBox;
  protected JTextField lowerField;
  protected JTextField upperField;

  public boolean enabled=false;
  public double lowerBound=0.0;
  public double upperBound=0.0;

  protected String label=strings[44];

  public PickerWorker2()
    {
    try  // non-static initializers
      {
      super.enabled=true;
      workerName=strings[48];
      category=strings[32];
      description=strings[21];
      super.enabled=true;
      }
    catch (Exception ex)
      { ExceptionMonitor.add(ex); }
    }

  @Override
  public String uniqueID()
    {
    return strings[30];
    }

  public void handleParameterWidgetChanged(Object ptr)
    {
    try
      {
      updateParameters(true);
      }
    catch (Exception ex)
      { ExceptionMonitor.add(ex); }
    }

  @Override
  public void getParametersFromWidget()  // apply parameters from parameter widget to the worker's parameters
    {
    try
      {
      if (tabbedPane!=null)
        updateParameters(false);
      }
    catch (Exception ex)
      { ExceptionMonitor.add(ex); }
    }

  @Override public boolean hasEditorWidget()
    { return true; }

  @Override
  public JComponent editorWidget() throws Exception
    {
    int[] tracenum=RefractionPickerWorker.getSharedState();

    try
      {
      if (tabbedPane==null)
        {
        RefractionContext context=RefractionContext.getInstance();
        boolean realmode=context.isAdvancedMode();

        tabbedPane=new JTabbedPane();
        LinearLayoutWidget c=LinearLayoutWidget.vert(3,null);
        tabbedPane.addTab(strings[12],c);

        JLabel label=new JLabel(strings[39]);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        c.addComponent(label,0);

        double size=parameters.double_get(strings[45],20);
        sizeSlider=new SliderWidget(this,null,strings[10],0,size,0.1,100.0);
        sizeSlider.setRangeLocked(true);
        Tools_FontChanger.changeSizeOfFont(sizeSlider,-1,null,true);
        c.addComponent(sizeSlider,0);

        modeCombo=new JComboBox<String>();
        pickNameCombo=new JComboBox<String>();

        modeCombo.addItem(strings[8]);
        modeCombo.addItem(strings[23]);
        modeCombo.addItem(strings[3]);
        modeCombo.addItem(strings[40]);
        modeCombo.addItem(strings[4]);
        modeCombo.addItem(strings[24]);

        pickNameCombo.addItem(strings[8]);
        pickNameCombo.addItem(strings[23]);
        pickNameCombo.addItem(strings[42]);
        pickNameCombo.addItem(strings[41]);
        pickNameCombo.addItem(strings[1]);
        pickNameCombo.addItem(strings[25]);

        String mode=parameters.string_get(strings[27],strings[42]);
        String pick=parameters.string_get(strings[43],strings[8]);
        modeCombo.setSelectedItem(mode);
        pickNameCombo.setSelectedItem(pick);
        modeCombo.addActionListener(this);
        pickNameCombo.addActionListener(this);

        LinearLayoutWidget xb=c.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,strings[19],0);

        LinearLayoutWidget x=xb.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
        x.addComponent(new JLabel(strings[28]),0);
        x.addComponent(modeCombo,10);

        x=xb.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
        x.addComponent(new JLabel(strings[46]),0);
        x.addComponent(pickNameCombo,10);


        String msg="";
        if (realmode)
          {
          msg=strings[11];
          if (tracenum==null)
            msg=strings[31];
          }
        else
          msg=strings[31];
        broadcastButton=c.createButton(msg,this,0);

        c=LinearLayoutWidget.vert(3,null);
        tabbedPane.addTab(strings[16],c);

        GridLayoutWidget grid=c.createGridLayoutWidget(0,strings[35],0);

        int row=0;

        enabledCheckBox=new JCheckBox(strings[5]);
        boolean enable=parameters.bool_get (strings[36],false);
        enabledCheckBox.setSelected(enable);
        grid.addComponent(enabledCheckBox,row,1,1.0,10.0); row++;

        lowerField=new JTextField(parameters.string_get(strings[13],""));
        upperField=new JTextField(parameters.string_get(strings[33],strings[2]));

        grid.addSimple(row++,new JLabel(strings[7]),lowerField);
        grid.addSimple(row++,new JLabel(strings[20]),upperField);

        c.addStretch(10);

        Tools_FontChanger.changeSizeOfFont(tabbedPane,-2,null,true);
        }
      return tabbedPane;
      }
    catch (Exception E)
      {
      ExceptionMonitor.add(E);
      throw E;
      }
    }

  public void markChanged()
    {
    try
      {
      parameters.bool_put(strings[34],true);
      }
    catch (Exception E)
      { ExceptionMonitor.add(E); }
    }

  protected void updateParameters(boolean broadcastMessage)
    {
    try
      {
      if (tabbedPane==null)
        return;

      parameters.double_put(strings[45],sizeSlider.getDoubleValue());
      parameters.string_put(strings[27],modeCombo.getSelectedItem().toString());
      parameters.string_put(strings[43],pickNameCombo.getSelectedItem().toString());
      parameters.bool_put(strings[6],enabledCheckBox.isSelected());
      parameters.double_put(strings[22],Tools_Widget.extractDouble(lowerField,0,  0,1000000));
      parameters.double_put(strings[37],Tools_Widget.extractDouble(upperField,0,  0,1000000));

      enabled=parameters.bool_get(strings[6],false);
      lowerBound=parameters.double_get(strings[22],0);
      upperBound=parameters.double_get(strings[37],1000000);


      if (broadcastMessage)
        broadcast(this,strings[14]);
      }
    catch (Exception E)
      { ExceptionMonitor.add(E); }
    }

  @Override
  public String getColumnName()
    {
    try
      { return parameters.string_get(strings[47],strings[26]); }
    catch (Exception E)
      {
      ExceptionMonitor.add(E);
      return "";
      }
    }

  @Override
  public void itemStateChanged(ItemEvent e)
    {
    try
      { updateParameters(true); }
    catch (Exception E)
      { ExceptionMonitor.add(E); }
    }

  @Override public void actionPerformed(ActionEvent e)
    {
    try
      {
      if (e.getSource()==broadcastButton)
        {
        broadcast(this,strings[9]);
        }
      else
        {
        updateParameters(true);
        }
      }
    catch (Exception E)
      { ExceptionMonitor.add(E); }
    }

  public static final float SCALE_FACTOR=0.01f;
  
  protected void work(Ensemble ensemble) throws Exception
    {
    try
      {
      RefractionContext context=RefractionContext.getInstance();
      boolean realmode=context.isAdvancedMode();

      this.ensemble=ensemble;
      double size=parameters.double_get(strings[15],20.0);
      size=Math.max(size,0.1);
      size=Math.min(size,100.0);

      String plotLocation=parameters.string_get(strings[18],strings[17]);
      String pickName=parameters.string_get(strings[43],strings[8]);
      parameters.bool_get(strings[0],false);
      size*=(double)SCALE_FACTOR;

      try
        {
        RefractionPickEngine.computePicks(ensemble,plotLocation,pickName,(float)size);

        ensemble.pickPlotData().addRequiredPick(pickName);

        if (!realmode)
          ensemble.pickPlotData().add(pickName,Color.red,9,Java2D_PointSymbol.FilledOval);
        }
      catch (Exception E)
        { throw unwrap(E); }

      pickAdded=true;
      this.pickName=pickName;
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      success=false;
      errorMessage=ex.getMessage();
      }
    }

  public int outputCount()
    {
    return 1;
    }

  public boolean outputValid(int index) throws Exception
    {
    try
      {
      if (index!=0)
        return false;
      else return ensemble!=null;
      }
    catch (Exception E)
      {
      try
        { throw unwrap(E); }
      catch (Exception e)
        { throw unwrap(e); }
      }
    }

  public String outputName(int index) throws Exception
    {
    try
      {
      return (index==0 ? strings[38] : strings[29]);
      }
    catch (Exception E)
      { throw unwrap(E); }
    }

  @Override
  public Ensemble output(int index) throws Exception
    {
    try
      { return index==0 ? ensemble : null; }
    catch (Exception E)
      { throw unwrap(E); }
    }

  public void reloadEditorWidgetFromParams()
    {
    }

  private static final String[] strings;

  // decodes the encoded string table
  static
    {
    String[] r=new String[49]; java.util.Arrays.fill(r, "");
    int i=0;
    String s="";
    int length="".length();
    char n='\t';
    int ip=-1;

    outer:
    for (;;)
      {
      int key=100;
      ip++;
      String part=s.substring(ip, Math.min(ip+n, s.length()));
      int mode=-1;

      for (;;)
        {
        char[] c=part.toCharArray();

        for (int q=0;q<c.length;q++)
          {
          int gm;
          switch (q%7)
            {
            case 0:  gm=101;  break;
            case 1:  gm=87;  break;
            case 2:  gm=98;  break;
            case 3:  gm=97;  break;
            case 4:  gm=83;  break;
            case 5:  gm=69;  break;
            default:  gm=33;  break;
            }

          c[q]=(char)(c[q]^(key^gm));
          }

        String value=new String(c).intern();
        if (mode==0)
          {
          r[i++]=value;
          ip+=n;
          if (ip>=length)
            {
            strings=r;
            break outer;
            }
          n=s.charAt(ip);
          }
        else
          {
          r[i++]=value;
          ip+=n;
          if (ip<length)
            {
            n=s.charAt(ip);
            continue outer;
            }
          s="";
          length="".length();
          n='\u0004';
          ip=-1;
          }

        key=24;
        ip++;
        part=s.substring(ip, Math.min(ip+n, s.length()));
        mode=0;
        }
      }
    }
  
  private static Exception unwrap(Exception E)
    {
    return E;
    }

  }
