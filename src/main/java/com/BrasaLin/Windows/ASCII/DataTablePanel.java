/*
 * Builds a Swing editor around an AsciiFormat table model: a JTable with file buttons, row buttons
 * and a command bar, plus a second panel holding a file chooser, a size field, a status label and
 * a TableView with its own scroll bar. Most edits follow one path: the handler changes the model,
 * fires fireTableDataChanged so the JTable redraws, then calls updateState. updateState saves the
 * model to the path in pathField and refreshes the TableView. When the path itself changed,
 * updateState also broadcasts the model on listener. The model's selectedRow and the
 * suppressSelection, updatingScroll and skipScrollUpdate flags coordinate the JTable selection,
 * the TableView and the scroll bar.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Windows.Shared.CommandBar;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class DataTablePanel
  implements GenericObjectListener.Listener, ActionListener, TableView.Listener, AdjustmentListener, CommandBar.CommandListener, ListSelectionListener
{
  /**
   * The JTable shown for tableModel; its single-row selection is copied into
   * tableModel.selectedRow by valueChanged.
   */
  protected JTable dataTable = new JTable();
  protected AsciiFormat tableModel = new AsciiFormat();
  /**
   * Receives the model whenever updateState runs with pathChanged true, which happens after save,
   * save-as and new pick a new file.
   */
  protected GenericObjectListener listener = new GenericObjectListener();
  protected LinearLayoutWidget topPanel;
  protected LinearLayoutWidget tablePanel;
  /**
   * createInputPanel replaces this instance with a read-only field inside the input panel; its
   * text is the file every updateState and commitPath writes to.
   */
  protected JTextField pathField = new JTextField();
  protected JButton openButton;
  protected JButton saveButton;
  protected JButton saveAsButton;
  protected JButton newButton;
  protected JButton quickSaveButton;
  protected JButton addButton;
  protected JButton deleteButton;
  protected JButton deleteAllButton;
  protected CommandBar optionBar;
  /**
   * The four command names are matched case-insensitively against the CommandBar option in
   * onCommand.
   */
  protected String clearCommand = STRINGS[21];
  protected String reloadCommand = STRINGS[24];
  protected String sortCommand = STRINGS[11];
  protected String reverseCommand = STRINGS[9];
  /**
   * Installed as the editor of column 1 only when the model's types are editable, offering the
   * Int, Double and Text descriptions.
   */
  protected JComboBox<String> typeComboBox = new JComboBox<>();
  protected FileChooserWidget fileWidget;
  protected JTextField sizeField = new JTextField("");
  /**
   * Read by buildTopPanel, so the constructor assigns it before building the panels.
   */
  protected boolean showSizeField = true;
  protected JLabel statusLabel = new JLabel(STRINGS[12], 0);
  /**
   * Orientation 1 is vertical; the bar sits to the right of the TableView and works on a fixed
   * range of 0 to 100000.
   */
  protected JScrollBar scrollBar = new JScrollBar(1);
  /**
   * While true, adjustment events are ignored. It starts true and stays true when updateScrollBar
   * disables the bar, so only a scrollable layout lets user drags through.
   */
  protected boolean updatingScroll = true;
  protected TableView tableView;
  protected LinearLayoutWidget inputPanel;
  /**
   * Set while onCellChanged refires the model and restores the selection, so valueChanged does not
   * react to that programmatic change.
   */
  boolean suppressSelection = false;
  /**
   * Set when the user drags the bar, so the TableView change that follows does not recompute the
   * bar and fight the drag.
   */
  protected boolean skipScrollUpdate = false;
  /**
   * Scroll-bar units per table row; updateScrollBar sets it, and adjustmentValueChanged divides by
   * it to turn a bar value back into a top row.
   */
  protected double scrollScale = 0.001D;
  /**
   * Label, command, dialog and file texts, picked by index; index 25 serves as both the save
   * suffix and the open filter extension.
   */
  private static final String[] STRINGS;

  // Decodes the two encoded blocks of length-prefixed strings into STRINGS.
  static {
    String[] decoded = new String[28]; java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\u0015';
    int key = 78;
    boolean secondPart = false;
    int position = -1;
    while (encoded.length() > 0) {
      position++;
      char[] chars = encoded.substring(position, position + partLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 58;
            break;
          case 1:
            mask = 124;
            break;
          case 2:
            mask = 101;
            break;
          case 3:
            mask = 117;
            break;
          case 4:
            mask = 102;
            break;
          default:
            mask = 126;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < encodedLength) {
        partLength = encoded.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      partLength = '\u0011';
      position = -1;
      key = 62;
      secondPart = true;
    }
    STRINGS = decoded;
  }
  
  public AsciiFormat getModel() { return tableModel; }
  
  public GenericObjectListener getListener() { return listener; }
  public LinearLayoutWidget getTopPanel() { return topPanel; }
  public LinearLayoutWidget getTablePanel() { return tablePanel; }
  
  public String getPath() { return pathField.getText(); }
  

  /**
   * The path is stored before reading so later saves target the same file; this does not call
   * updateState, so nothing is saved or broadcast.
   */
  public void loadFile(String path)
  {
    try
    {
      pathField.setText(path);
      tableModel.readFile(path);
      tableModel.fireTableDataChanged();
      tableView.refresh();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  

  /**
   * True shows open, save-as and new and enables the path field; false hides them and shows only
   * the quick-save button. saveButton is left as it is.
   */
  public void setButtonsEnabled(boolean enabled)
  {
    try { openButton.setVisible(enabled);
      saveAsButton.setVisible(enabled);
      newButton.setVisible(enabled);
      pathField.setEnabled(enabled);
      

      quickSaveButton.setVisible(!enabled);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void setInputVisible(boolean visible)
  {
    try { inputPanel.setVisible(visible);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  public FileChooserWidget getFileWidget() { return fileWidget; }
  
  public String getFilePath() { return fileWidget.getPath(); }
  

  /**
   * Changing the chooser path also reloads the TableView and status label through refreshStatus.
   */
  public void setFilePath(String path)
  {
    try
    {
      fileWidget.setPath(path);
      refreshStatus();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  public int getSizeValue() { return Tools_Widget.extractInteger(sizeField, 1, 1, 10000000); }
  

  public void setSizeValue(int size)
  {
    sizeField.setText(Integer.toString(size));
  }
  
  public TableView getTableView() { return tableView; }
  
  /**
   * A null model keeps the default AsciiFormat. typesEditable is assigned before buildTablePanel
   * because that method decides whether column 1 gets the combo editor. The panel registers for
   * model events only after both panels exist. A failure midway is reported and leaves the panel
   * partly built.
   */
  public DataTablePanel(boolean showSizeField, boolean editTypes, AsciiFormat model) {
    try {
      if (model != null) {
        tableModel = model;
      }
      tableModel.typesEditable = editTypes;
      
      this.showSizeField = showSizeField;
      buildTablePanel();
      buildTopPanel();
      
      tableModel.getListener().addListener(this);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * pathField is recreated here as non-editable, so the path changes only through the file buttons
   * or loadFile. The method returns null on failure; buildTablePanel ignores the return value.
   */
  protected JComponent createInputPanel(LinearLayoutWidget masterPanel) {
    try { inputPanel = masterPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[8], 0);
      pathField = inputPanel.createTextField("", null, 0);
      pathField.setEditable(false);
      Tools_FontChanger.changeSizeOfFont(pathField, -2);
      LinearLayoutWidget buttonPanel = inputPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
      
      openButton = ButtonFactory.createButton(buttonPanel, com.BrasaLin.Tools.IconType.FileOpen, STRINGS[27], this);
      saveButton = ButtonFactory.createButton(buttonPanel, com.BrasaLin.Tools.IconType.FileSave, STRINGS[3], this);
      saveAsButton = ButtonFactory.createButton(buttonPanel, com.BrasaLin.Tools.IconType.FileSaveAs, STRINGS[4], this);
      newButton = ButtonFactory.createButton(buttonPanel, com.BrasaLin.Tools.IconType.FileNew, STRINGS[6], this);
      
      buttonPanel.addStretch(10);
      
      return inputPanel;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex); }
    return null;
  }
  


  /**
   * The quick-save button starts hidden until setButtonsEnabled(false). Row height is raised to at
   * least 12 and then padded by 6, so a default of 16 becomes 22 and a default of 10 becomes 18.
   * The column-1 editor assumes the model has at least two columns. Selection mode 0 allows one
   * row at a time.
   */
  protected void buildTablePanel()
  {
    try
    {
      tablePanel = LinearLayoutWidget.vert(3, null);
      
      createInputPanel(tablePanel);
      

      LinearLayoutWidget optionPanel = tablePanel.createHorizontal(0, null, 0);
      addButton = ButtonFactory.createButton(optionPanel, com.BrasaLin.Tools.IconType.Add, STRINGS[19], this);
      deleteButton = ButtonFactory.createButton(optionPanel, com.BrasaLin.Tools.IconType.Delete, STRINGS[0], this);
      deleteAllButton = ButtonFactory.createButton(optionPanel, com.BrasaLin.Tools.IconType.DeleteAll, STRINGS[7], this);
      

      optionPanel.addStretch(10);
      quickSaveButton = ButtonFactory.createButton(optionPanel, com.BrasaLin.Tools.IconType.FileSave, STRINGS[15], this);
      
      quickSaveButton.setVisible(false);
      
      optionBar = new CommandBar(null, STRINGS[20], this);
      optionPanel.addComponent(optionBar, 0);
      optionBar.addCommand(clearCommand);
      optionBar.addCommand(reloadCommand);
      optionBar.addCommand(sortCommand);
      optionBar.addCommand(reverseCommand);
      

      dataTable.setModel(tableModel);
      dataTable.setGridColor(Color.LIGHT_GRAY);
      dataTable.setShowGrid(true);
      
      int rHeight = dataTable.getRowHeight();
      rHeight = Math.max(rHeight, 12);
      dataTable.setRowHeight(rHeight + 6);
      


      if (tableModel.typesEditable) {
        typeComboBox.addItem(com.SoldeBex.Data.DataType.Int.Description);
        typeComboBox.addItem(com.SoldeBex.Data.DataType.Double.Description);
        typeComboBox.addItem(com.SoldeBex.Data.DataType.Text.Description);
        


        TableColumn column = dataTable.getColumnModel().getColumn(1);
        column.setCellEditor(new DefaultCellEditor(typeComboBox));
      }
      
      tablePanel.addComponent(new JScrollPane(dataTable), 10);
      

      dataTable.setSelectionMode(0);
      dataTable.getSelectionModel().addListSelectionListener(this);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Each command changes the model, refreshes the JTable and saves to the current path without a
   * broadcast. An unknown option or another sender does nothing.
   */
  @Override
  public void onCommand(CommandBar sender, String option)
  {
    try {
      if ((sender == optionBar) && (option.equalsIgnoreCase(clearCommand))) {
        tableModel.clear();
        tableModel.fireTableDataChanged();
        updateState(false);
        return;
      }
      if ((sender == optionBar) && (option.equalsIgnoreCase(reloadCommand))) {
        tableModel.reload();
        tableModel.fireTableDataChanged();
        updateState(false);
        return;
      }
      if ((sender == optionBar) && (option.equalsIgnoreCase(sortCommand))) {
        tableModel.sort();
        tableModel.fireTableDataChanged();
        updateState(false);
        return;
      }
      if ((sender == optionBar) && (option.equalsIgnoreCase(reverseCommand))) {
        tableModel.reverse();
        tableModel.fireTableDataChanged();
        updateState(false);
        return;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * The local tablePanel shadows the field, so the field still refers to the panel from
   * buildTablePanel. The TableView gets this panel as its listener, which drives onCellChanged,
   * onSizeChanged and onTableChanged.
   */
  protected void buildTopPanel() {
    try { topPanel = LinearLayoutWidget.vert(0, null);
      fileWidget = new FileChooserWidget(false, false, 0, STRINGS[16], this);
      topPanel.addComponent(fileWidget, 0);
      LinearLayoutWidget sizePanel = topPanel.createHorizontal(0, null, 0);
      if (showSizeField) {
        sizePanel.addComponent(new JLabel(STRINGS[10]), 0);
        sizePanel.addComponent(sizeField, 1);
      }
      
      sizePanel.addComponent(statusLabel, 10);
      

      LinearLayoutWidget tablePanel = topPanel.createHorizontal(3, null, 10);
      tableView = new TableView(this, tableModel);
      
      tablePanel.addComponent(tableView, 10);
      tablePanel.addComponent(scrollBar, 0);
      scrollBar.addAdjustmentListener(this);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * An empty path means nothing has been chosen yet, so nothing is written.
   */
  protected void commitPath() {
    try {
      String path = pathField.getText();
      if (path.isEmpty()) return;
      tableModel.save(path);
      tableView.refresh();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Intermediate drag events, events from other selection models and suppressed events are
   * skipped. A selected row outside the model's range, including no selection (-1), resets
   * selectedRow to -1 so the TableView shows no current row.
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    try
    {
      if (e.getValueIsAdjusting()) return;
      if (e.getSource() != dataTable.getSelectionModel()) return;
      if (suppressSelection) return;
      
      if (tableModel.getRowCount() < 1) {
        tableModel.selectedRow = -1;
        tableView.refresh();
      }
      
      int row = dataTable.getSelectedRow();
      if (row >= 0 && row < tableModel.getRowCount()) {
        tableModel.selectedRow = row;
        tableView.refresh();

      }
      else
      {

        tableModel.selectedRow = -1;
        tableView.refresh();
      }
      
    }
    catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  

  /**
   * Dispatches on the button that fired. In the confirm dialog, option type 2 is OK/Cancel and
   * message type 2 is a warning; only a result of 0 (OK) deletes. Save with an empty path first
   * asks for a file, forces the suffix and saves with a broadcast through updateState(true), then
   * saves again through commitPath. New clears the rows before writing the empty table to the
   * chosen file. Open reads the file and writes it back through updateState(false), without a
   * broadcast.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == addButton) {
        tableModel.addRow();
        tableModel.fireTableDataChanged();
        updateState(false);
        return;
      }
      if (e.getSource() == deleteButton) {
        tableModel.deleteRow(dataTable.getSelectedRow());
        tableModel.fireTableDataChanged();
        updateState(false);
        return;
      }
      
      if (e.getSource() == deleteAllButton) {
        int result = JOptionPane.showConfirmDialog(null, STRINGS[2], STRINGS[18], 2, 2, null);
        if (result != 0) return;
        tableModel.deleteAllRows();
        tableModel.fireTableDataChanged();
        updateState(false);
        return; }
      String path;
      if ((e.getSource() == quickSaveButton) || (e.getSource() == saveButton)) {
        path = pathField.getText();
        
        if (path.isEmpty()) {
          path = Tools_Chooser.getSaveFileName(STRINGS[23]);
          if (path == null) return;
          path = Tools_Strings.confirmSuffix(path, STRINGS[25]);
          pathField.setText(path);
          tableModel.fireTableDataChanged();
          updateState(true);
        }
        
        commitPath();
        return;
      }
      
      if (e.getSource() == saveAsButton) {
        path = Tools_Chooser.getSaveFileName(STRINGS[25]);
        if (path == null) return;
        path = Tools_Strings.confirmSuffix(path, STRINGS[25]);
        pathField.setText(path);
        tableModel.fireTableDataChanged();
        updateState(true);
        return; }
      if (e.getSource() == newButton) {
        path = Tools_Chooser.getSaveFileName(STRINGS[25]);
        if (path == null) return;
        path = Tools_Strings.confirmSuffix(path, STRINGS[25]);
        tableModel.deleteAllRows();
        tableModel.fireTableDataChanged();
        
        pathField.setText(path);
        updateState(true);
        return; }
      if (e.getSource() == openButton) {
        javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(STRINGS[26], new String[] { STRINGS[25] });
        String filePath = Tools_Chooser.getFileName(STRINGS[17], filter);
        if (filePath == null) return;
        pathField.setText(filePath);
        tableModel.readFile(filePath);
        tableModel.fireTableDataChanged();
        updateState(false);
        return;
      }
    }
    catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * The TableView reports which cell changed, and the model updates that cell in the JTable's
   * selected row. If the model's selectedRow disagrees with the JTable, a message is printed and
   * the JTable row is still used. Refiring the model clears the JTable selection, so it is
   * restored to selectedRow while suppressSelection keeps valueChanged from reacting. With no
   * selected row, an error dialog (type 0) is shown instead.
   */
  @Override
  public void onCellChanged(TableView sender, int row, int column) {
    try {
      if (dataTable.getSelectedRow() >= 0 && dataTable.getSelectedRow() < tableModel.getRowCount()) {
        if (tableModel.selectedRow != dataTable.getSelectedRow()) {
          System.out.println(STRINGS[5]);
        }
        
        tableModel.updateRow(dataTable.getSelectedRow(), row, column);
        
        suppressSelection = true;
        tableModel.fireTableDataChanged();
        dataTable.getSelectionModel().setSelectionInterval(tableModel.selectedRow, tableModel.selectedRow);
        suppressSelection = false;
        
        updateState(false);
        return;
      }
      
      JOptionPane.showMessageDialog(null, STRINGS[22], STRINGS[1], 0);
    }
    catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex); } }
  
  /**
   * Maps the bar value back to a row by dividing by scrollScale. For example, with a scale of 500
   * a value of 15000 gives top row 30. Negative results clamp to 0.
   */
  @Override
  public void adjustmentValueChanged(AdjustmentEvent e) {
    try {
      if (updatingScroll) return;
      if (!scrollBar.isEnabled()) return;
      int position = (int)(scrollBar.getValue() / scrollScale);
      skipScrollUpdate = true;
      position = Math.max(position, 0);
      tableView.setTopRow(position);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Any early exit, including the disabled case, leaves updatingScroll true. A table that fits
   * entirely disables the bar with its thumb filling the range.
   */
  public void updateScrollBar() {
    try {
      updatingScroll = true;
      int size = tableView.getRecords().size();
      int height = tableView.visibleRows;
      
      if (size <= tableView.visibleRows) {
        scrollBar.setEnabled(false);
        scrollBar.setValues(0, 10000, 0, 10000);
        return;
      }
      
      // Scroll range is 100000; the thumb covers the visible share of the rows.
      double extent = 100000.0 * height / size;
      scrollScale = (100000 - extent);
      scrollScale /= (size - height);
      
      double position = scrollScale * tableView.getTopRow();
      int value = (int)position;
      int min = 0;
      int max = 100000;
      
      scrollBar.setValues(value, (int)extent, min, max);
      scrollBar.setEnabled(true);
      updatingScroll = false;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * The size shown is never below 1, even when the TableView reports zero or a negative value.
   */
  @Override
  public void onSizeChanged(TableView sender, int size)
  {
    try
    {
      size = Math.max(size, 1);
      sizeField.setText(Integer.toString(size));
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * One skip is used up per user drag; every other TableView change repositions the bar from the
   * current top row.
   */
  @Override
  public void onTableChanged(TableView sender)
  {
    try {
      if (skipScrollUpdate) {
        skipScrollUpdate = false;
        return;
      }
      updateScrollBar();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * The TableView reads the chooser's file directly rather than through tableModel. An empty
   * result turns the label red with a warning text; otherwise it turns blue and shows the record
   * count followed by a suffix text.
   */
  protected void refreshStatus() {
    try {
      String path = fileWidget.getPath();
      

      tableView.readFile(path);
      

      if (tableView.getRecords().size() < 1) {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(STRINGS[13]);
      }
      else {
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(tableView.getRecords().size() + STRINGS[14]);
      }
      
      tableView.refresh();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Every change is saved at once to the current pathField text. The model is broadcast only when
   * the caller reports a new path.
   */
  protected void updateState(boolean pathChanged)
  {
    try { tableModel.save(pathField.getText());
      tableView.refresh();
      
      if (pathChanged) {
        listener.broadcast(this, tableModel);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Events from the file chooser reload the status and TableView. Events from the model's own
   * listener save and refresh without a broadcast. Any other sender is ignored.
   */
  public void handleGenericObjectListener(Object sender, Object object)
  {
    try {
      if (sender == fileWidget) {
        refreshStatus();
        return;
      }
      if (sender != tableModel) return;
      
      updateState(false);
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
}
