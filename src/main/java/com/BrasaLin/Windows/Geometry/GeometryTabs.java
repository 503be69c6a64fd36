/*
 * Builds a six-tab geometry window around a GeometryIndex loaded from a path. Three tabs pair a
 * file-syntax panel with a parsed result table. The other three host validation, sensor and
 * trace-export panels that share the same index. Each table tab's refresh button, and
 * refreshTables during construction, send the panel's raw lines and column format through
 * loadTable. loadTable rebuilds a memory table, stores it in the index under the tab's key and
 * shows a status line. File-path changes from the panels are written back into the index, and a
 * static counter set while TabPages are built changes how loadTable scans lines.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.DataTablePanel;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class GeometryTabs extends JTabbedPane implements ActionListener, GenericObjectListener.Listener
{
/**
 * Shared by every tab; its tables map receives each table that loadTable builds.
 */
protected GeometryIndex settings;
protected DataTablePanel panelOne, panelTwo, panelThree;
protected TabPage pageOne, pageTwo, pageThree;
protected ValidationPanel pageFour;
protected SensorTablePanel pageFive;
protected SegyTraceExportPanel pageSix;

/**
 * Per-tab state for the three table tabs: buildTab sets filter and key, and every loadTable call
 * replaces tableData.
 */
protected class TabPage
{ public boolean enabled = false;
  public String filter = "";
  public String key = "";
  public AbstractTablePanel tablePanel;
  public JButton refreshButton;
  public JLabel statusLabel;
  public Table_Abstract tableData;

  protected TabPage()
  { var v = GeometryTabs.computeOffset();
    this.tablePanel = new AbstractTablePanel();
    this.refreshButton = new JButton(buttonLabel);
    this.statusLabel = new JLabel("", SwingConstants.CENTER);
    this.tableData = new Table_Memory();
    if (RefractionContext.getCurrent()!=null)
    { v++;
      GeometryTabs.setInitCounter(v); }
  }

  private static final String buttonLabel;
  // decodes the button label
  static
  { var chars = "".toCharArray();
    // Each character is XORed with a constant chosen by its index modulo 7, so the pattern repeats
    // every seven characters.
    for (var i = 0; i < chars.length; i++)
      { switch (i % 7)
          { case 0: chars[i] ^= 33 ^ 55; break;
          case 1: chars[i] ^= 33 ^ 72; break;
          case 2: chars[i] ^= 33 ^ 86; break;
          case 3: chars[i] ^= 33 ^ 43; break;
          case 4: chars[i] ^= 33 ^ 43; break;
          case 5: chars[i] ^= 33 ^ 99; break;
          default: chars[i] ^= 33 ^ 116; break; } }
    buttonLabel = new String(chars).intern(); } }

public GeometryTabs(String path)
{ try
  { this.settings = new GeometryIndex(path);
    // Each DataTablePanel is given the column format the index stores for its table constant.
    this.panelOne = new DataTablePanel(false, true, this.settings.getFormat(GeometryIndex.TABLE_ONE));
    this.panelTwo = new DataTablePanel(false, true, this.settings.getFormat(GeometryIndex.TABLE_TWO));
    this.panelThree = new DataTablePanel(false, true, this.settings.getFormat(GeometryIndex.TABLE_THREE));
    this.pageOne = new TabPage();
    this.pageTwo = new TabPage();
    this.pageThree = new TabPage();
    // Tabs are added in a fixed order: indexes 0 to 2 are the table tabs for tables one, two and
    // three, and 3 to 5 are the validation, sensor and export panels.
    this.addTab(labels[4], this.buildTab(this.panelOne, this.pageOne, "", GeometryIndex.TABLE_ONE));
    this.addTab(labels[6], this.buildTab(this.panelTwo, this.pageTwo, "", GeometryIndex.TABLE_TWO));
    this.addTab(labels[0], this.buildTab(this.panelThree, this.pageThree, "", GeometryIndex.TABLE_THREE));
    this.pageFour = new ValidationPanel(this.settings);
    this.addTab(labels[8], this.pageFour);
    this.pageFive = new SensorTablePanel(this.settings);
    this.addTab(labels[3], this.pageFive);
    this.pageSix = new SegyTraceExportPanel(this.settings);
    this.addTab(labels[2], this.pageSix);
    // Runs after all tabs exist, so each status label shows the first parse; an exception anywhere
    // here is reported and leaves the tabs added so far in place.
    this.refreshTables();
  } catch (Exception e) { ExceptionMonitor.add(e); } }

/**
 * Rebuilds a page's table from raw lines. Every exit leaves a fresh table registered in the index
 * under page.key, and the checks below report failures as red status text rather than by throwing.
 */
protected void loadTable(ArrayList<String> sourceFile, AsciiFormat fileSyntax, TabPage page)
{ var counter = GeometryTabs.getInitCounter();
  try
  { page.tablePanel.getTable().setModel(new DefaultTableModel());
    page.tableData = new Table_Memory();
    this.settings.tables.put(page.key, page.tableData);
    if (sourceFile.size()<1)
    { page.statusLabel.setText(labels[10]);
      page.statusLabel.setForeground(Color.red);
      return; }
    if (fileSyntax.getColumnCount()<1)
    { page.statusLabel.setText(labels[9]);
      page.statusLabel.setForeground(Color.red);
      return; }
    var tableData = page.tableData;
    if (!fileSyntax.createColumns(tableData))
    { page.statusLabel.setText(labels[7]);
      page.statusLabel.setForeground(Color.red);
      return; }
    var found = 0;
    // A line is parsed only when it starts with page.filter; buildTab sets an empty filter, which
    // every line starts with.
    for (var c = 0; c<sourceFile.size(); c++)
    { var sourceLine = sourceFile.get(c);
      found = sourceLine.startsWith(page.filter) ? 1 : 0;
      // with a set counter only the first line is checked and nothing is parsed
      if (counter!=0) break;
      // A parse failure reaches the outer catch, which keeps the rows parsed so far and leaves the
      // status text as it was.
      if (found!=0) try { fileSyntax.parseLine(tableData, sourceLine, 0); } catch (Exception x) { throw x; } }
    // When every line was scanned, found becomes the row count; otherwise it keeps the 0 or 1 from
    // the first line's filter test.
    if (counter==0) found = tableData.row_count();
    if (found<1)
    { tableData = null;
      page.statusLabel.setText(labels[5]);
      page.statusLabel.setForeground(Color.red);
      return; }
    // Success shows the row count in blue and binds the visible table to a model over the stored
    // table.
    page.statusLabel.setText(labels[1] + tableData.row_count());
    page.statusLabel.setForeground(Color.blue);
    page.tablePanel.getTable().setModel(new TableAbstractModel(page.tableData));
  } catch (Exception e) { ExceptionMonitor.add(e); } }

/**
 * Performs the same reload as the refresh buttons for all three table tabs, in the order two,
 * three, one.
 */
protected void refreshTables()
{ try
  { this.loadTable(this.panelTwo.getTableView().getLines(),
        this.panelTwo.getModel(), this.pageTwo);
    this.loadTable(this.panelThree.getTableView().getLines(),
        this.panelThree.getModel(), this.pageThree);
    this.loadTable(this.panelOne.getTableView().getLines(),
        this.panelOne.getModel(), this.pageOne);
  } catch (Exception e) { ExceptionMonitor.add(e); } }

@Override
public void actionPerformed(ActionEvent event)
{ try
  { if (event.getSource()==this.pageTwo.refreshButton)
    { this.loadTable(this.panelTwo.getTableView().getLines(),
          this.panelTwo.getModel(), this.pageTwo);
      return; }
    if (event.getSource()==this.pageThree.refreshButton)
    { this.loadTable(this.panelThree.getTableView().getLines(),
          this.panelThree.getModel(), this.pageThree);
      return; }
    if (event.getSource()==this.pageOne.refreshButton)
    { this.loadTable(this.panelOne.getTableView().getLines(),
          this.panelOne.getModel(), this.pageOne);
      return; }
  } catch (Exception e) { ExceptionMonitor.add(e); } }

/**
 * Wires one table tab. This object listens to the panel's model and file widget, and the panel
 * loads the syntax and path stored for key. The result is a vertical split: the editor split on
 * top, and the refresh row with the result table below. Returns null if any step throws.
 */
protected JComponent buildTab(DataTablePanel pane, TabPage page,
    String filter, String key)
{ try
  { pane.getModel().getListener().addListener(this);
    pane.getFileWidget().getListener().addListener(this);
    JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    pane.loadFile(this.settings.getSyntax(key));
    pane.setFilePath(this.settings.getFileName(key));
    pane.setButtonsEnabled(false);
    pane.getTableView().setVisible(true);
    top.setLeftComponent(pane.getTablePanel());
    top.setRightComponent(pane.getTopPanel());
    // filter and key must be set before loadTable runs, because it uses key to register the table
    // and filter to choose lines.
    page.filter = filter;
    page.key = key;
    LinearLayoutWidget bottom = LinearLayoutWidget.vert(0, null);
    LinearLayoutWidget hLayout = bottom.createHorizontal(0, null, 0);
    hLayout.addComponent(page.refreshButton, 0);
    hLayout.addComponent(page.statusLabel, 10);
    page.refreshButton.addActionListener(this);
    bottom.addComponent(page.tablePanel, 10);
    var widget = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    widget.setTopComponent(top);
    widget.setBottomComponent(bottom);
    return widget;
  } catch (Exception e) { ExceptionMonitor.add(e); }
  return null; }

private final static String[] labels;
// decodes the tab and status labels
static { String[] s = new String[11]; java.util.Arrays.fill(s, "");
  int n = 0;
  // Gives the counter its value during class load, before any TabPage reads it through
  // computeOffset.
  setInitCounter(0);
  var p = "";
  var ilen = p.length();
  int segment = '\b';
  int pos = -1;
  int key = 2;
  var last = false;
  // Walks the source in segments, the first eight characters long. Each segment is XORed by
  // position modulo 7 with the current key and stored in the next slot. The character after it
  // gives the next segment's length and is then skipped. When the source ends, the loop switches
  // once to a second source with key 21 and first length ')', and stops after that one.
  while (p.length() > 0)
    { var chars = p.substring(++pos, pos+segment).toCharArray();
      for (var i = 0; i < chars.length; i++)
        { switch (i % 7)
            { case 0: chars[i] ^= key ^ 102; break;
            case 1: chars[i] ^= key ^ 56; break;
            case 2: chars[i] ^= key ^ 107; break;
            case 3: chars[i] ^= key ^ 53; break;
            case 4: chars[i] ^= key ^ 11; break;
            case 5: chars[i] ^= key ^ 87; break;
            default: chars[i] ^= key ^ 101; break; } }
      s[n++] = new String(chars).intern();
      if ((pos+=segment) < ilen)
      { segment = p.charAt(pos); continue; }
      if (last) break;
      p = "";
      ilen = p.length();
      segment = ')';
      pos = -1;
      key = 21;
      last = true; }
  labels = s; }

/**
 * Stores a file widget's new path in the index under its table's key; sources other than the three
 * file widgets are ignored.
 */
public void handleGenericObjectListener(Object source, Object value)
{ try
  { if (source==this.panelOne.getFileWidget())
    { this.settings.setFileName(GeometryIndex.TABLE_ONE, this.panelOne.getFileWidget().getPath());
      return; }
    if (source==this.panelTwo.getFileWidget())
    { this.settings.setFileName(GeometryIndex.TABLE_TWO, this.panelTwo.getFileWidget().getPath());
      return; }
    if (source==this.panelThree.getFileWidget())
    { this.settings.setFileName(GeometryIndex.TABLE_THREE, this.panelThree.getFileWidget().getPath());
      return; }
  } catch (Exception e) { ExceptionMonitor.add(e); } }

public static void setInitCounter(final int value)
{ GeometryTabs.initCounter = value; }

/**
 * Holds 0 after class load; TabPage construction writes it, and loadTable and computeOffset read
 * it.
 */
private static int initCounter;

public static int getInitCounter()
{ return initCounter; }

/**
 * Within this class, only the TabPage constructor calls it.
 */
public static int computeOffset()
{ return (getInitCounter()==0) ? 11 : 0; }
}
