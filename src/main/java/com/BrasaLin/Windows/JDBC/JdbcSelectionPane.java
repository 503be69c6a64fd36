package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Shared.TabbedOptionsPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcSelectionPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
  public JdbcSelectionPane(DatabaseConnection database, String receiverOrShots, RefractionSettings refractionSettings)
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    try
    {
      this.database = database;
      refraction = refractionSettings;
      sourceName = receiverOrShots;

      geometryMode = receiverOrShots.equalsIgnoreCase(STRINGS[4]) || receiverOrShots.equalsIgnoreCase(STRINGS[9]);

      this.setRightComponent(mapPanel);
      this.setLeftComponent(leftTabs);

      leftTabs.addTab(STRINGS[7], createOptionsPanel());

      reloadColumns();
    }
    catch (Exception e)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(e);
    }
  }

  protected JComponent createFilterPanel()
  {
    try
    {
      int space = 0;
      LinearLayoutWidget ret = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, space, STRINGS[12]);

      ret.addComponent(filterCheck, space);
      filterCheck.setSelected(false);

      LinearLayoutWidget horiz = ret.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, space,
          null, space);
      horiz.createLabel(STRINGS[6], 2, space);
      horiz.addComponent(filterCombo, 10);

      ret.createLabel(STRINGS[13], 2, space);
      horiz = ret.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, space, null, space);
      horiz.addComponent(minValueField, 10);
      horiz.createLabel(STRINGS[3], 2, space);
      horiz.addComponent(maxValueField, 10);

      Tools_FontChanger.changeSizeOfFont(ret, -2, null, true);

      return ret;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  protected JComponent createOptionsPanel()
  {
    try
    {
      xCombo.listener().addListener(this);
      yCombo.listener().addListener(this);
      valueCombo.listener().addListener(this);

      int space = 3;
      LinearLayoutWidget ret = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, space, null);

      // Add Refresh button.
      int zero = 0;
      ret.addComponent(refreshButton, zero);
      refreshButton.addActionListener(this);

      GridLayoutWidget grid = ret.createGridLayoutWidget(zero, STRINGS[5], zero);
      int row = 0;
      grid.addComponent(new JLabel(STRINGS[18]), row, 0, 1.0, 0.0);
      grid.addComponent(xCombo, row, 1, 1.0, 10.0);
      row++;
      grid.addComponent(new JLabel(STRINGS[17]), row, 0, 1.0, 0.0);
      grid.addComponent(yCombo, row, 1, 1.0, 10.0);
      row++;
      grid.addComponent(new JLabel(STRINGS[21]), row, 0, 1.0, 0.0);
      grid.addComponent(valueCombo, row, 1, 1.0, 10.0);

      Tools_FontChanger.changeSizeOfFont(grid, -2, null, true);

      ret.addComponent(createFilterPanel(), zero);

      ret.addComponent(basemapCheck, zero);
      ret.addComponent(runButton, zero);
      runButton.addActionListener(this);

      ret.addStretch(10);

      return ret;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if (event.getSource() == refreshButton)
      {
        reloadColumns();
        return;
      }
      else if (event.getSource() == runButton)
      {
        refreshMap();
        return;
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void handleGenericObjectListener(Object source, Object argument)
  {
    boolean flowFlag = ControlFlag.isSet();
    try
    {
      if (source != eventHandler)
        return;

      if (paintable != null)
      {
        int selectedId = paintable.findIndex(eventHandler.x, eventHandler.y);

        if (sourceName.equalsIgnoreCase(STRINGS[16]))
        {
          Messenger.broadcast(Messenger.Message.ShotSelected, this, selectedId);
          if (flowFlag)
            return;
        }
        Messenger.broadcast(Messenger.Message.ReceiverSelected, this, selectedId);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void refreshMap()
  {
    boolean flowFlag = ControlFlag.isSet();
    try
    {
      paintable = null;
      table = null;
      PlotCanvas canvas = mapPanel.getCanvas();
      canvas.clearPaintables();
      canvas.clearHandlers();

      if (xCombo.getItemCount() < 1)
        return;

      String xColumnName = xCombo.getSelectedString();
      String yColumnName = yCombo.getSelectedString();
      String valueColumnName = valueCombo.getSelectedString();

      mapPanel.setXAxisLabel(xColumnName);
      mapPanel.setYAxisLabel(yColumnName);
      mapPanel.setValueLabel(valueColumnName);

      boolean filterApplied = false;
      if (filterCheck.isSelected())
      {
        String filterColumn = filterCombo.getSelectedString();

        double low = Tools_Widget.extractDouble(minValueField, -9998., -1e50, 1e50);
        double high = Tools_Widget.extractDouble(maxValueField, 100000., low, 1e50);

        String query = String.format(STRINGS[14], xColumnName, yColumnName, valueColumnName, sourceName + STRINGS[19],
            sourceName, filterColumn, low, filterColumn, high);

        table = getDatabase().queryTable(sourceName, query, Pecos.C);
        filterApplied = flowFlag;
      }
      if (!filterApplied)
      {
        String query = String.format(STRINGS[11], xColumnName, yColumnName, valueColumnName,
            sourceName + STRINGS[8], sourceName);

        table = getDatabase().queryTable(sourceName, query, Pecos.C);
      }

      boolean basemapApplied = false;
      if (basemapCheck.isSelected())
      {
        canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
        basemapApplied = flowFlag;
      }
      if (!basemapApplied)
        canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Normal);

      paintable = new DataSeriesPaintable();
      paintable.visible = true;
      paintable.setTable(table);
      paintable.setXColumn(xColumnName);
      paintable.setYColumn(yColumnName);
      paintable.setValueColumn(valueColumnName);
      paintable.symbolSize = 5;
      paintable.symbol = Java2D_PointSymbol.FilledOval;

      canvas.addPaintable(paintable, -9999);
      canvas.fitToData();

      canvas.refresh();

      canvas.addHandler(eventHandler);
      eventHandler.addListener(this);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      table = null;
    }
  }

  protected void reloadColumns()
  {
    try
    {
      columnNames = getDatabase().listColumnNames(sourceName);
      xCombo.setStringArray(columnNames);
      yCombo.setStringArray(columnNames);
      valueCombo.setStringArray(columnNames);

      filterCombo.setStringArray(columnNames);
    }
    catch (Exception e)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(e);
    }
  }

  protected DatabaseConnection getDatabase()
  {
    try
    {
      return database;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  public String sourceName;
  protected boolean geometryMode = false;
  protected RefractionSettings refraction;
  protected DatabaseConnection database;

  protected ArrayList<String> columnNames = null;
  protected Table_Abstract table = null;
  protected DataSeriesPaintable paintable;

  protected MapView mapPanel = new MapView(false);
  protected ClickHandler eventHandler = new ClickHandler(1);

  protected TabbedOptionsPane leftTabs = new TabbedOptionsPane();

  protected ComboStringListWrapper xCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper yCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();

  protected JButton refreshButton = new JButton(STRINGS[0]);
  protected JButton runButton = new JButton(STRINGS[2]);
  protected JCheckBox basemapCheck = new JCheckBox(STRINGS[15]);
  protected JCheckBox filterCheck = new JCheckBox(STRINGS[10]);
  protected ComboStringListWrapper filterCombo = new ComboStringListWrapper();
  protected JTextField minValueField = new JTextField(STRINGS[1]);
  protected JTextField maxValueField = new JTextField(STRINGS[20]);

  private static final String[] STRINGS;

  // Decodes the packed string table used for labels and queries.
  static
  {
    String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0016';
    int position = -1;
    int key = 22;
    boolean lastPart = false;
    while (packed.length() > 0)
    {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 45;
            break;
          case 1:
            mask = 101;
            break;
          case 2:
            mask = 127;
            break;
          case 3:
            mask = 103;
            break;
          case 4:
            mask = 31;
            break;
          case 5:
            mask = 81;
            break;
          default:
            mask = 22;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart)
        break;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0006';
      position = -1;
      key = 72;
      lastPart = true;
    }
    STRINGS = decoded;
  }
}
