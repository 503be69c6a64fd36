/*
 * Edits one shot's row of the project shot table as a name and value list. loadShot maps the shot
 * to its row through the context's shot index map and fills one model row per table column, in
 * column order. applyChanges relies on that order: model row i is table column i. It writes each
 * changed value with the column's type, marks the project dirty, tells the application, and then
 * writes each changed column to the database.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The editor of one shot of ShotDialog: the shot's row of the project's shot
 * table, one line per column (name, value), the values editable except the
 * first column's, the station number. applyChanges writes the edited values
 * into the shot table and the project database.
 */
@SuppressWarnings("serial")
public class ShotPanel extends JPanel
{
  protected DefaultTableModel model = new DefaultTableModel(new Object[] { "Column", "Value" }, 0)
  {
    @Override
    public boolean isCellEditable(int row, int column)
    {
      // Row 0 is the first column, so the station number and all names stay read-only.
      return column == 1 && row > 0;
    }
  };
  protected JTable table = new JTable(model);

  /* the shot shown and its row of the shot table; -1 while none is */
  protected int shot = -1;
  /**
   * row is set only by loadShot, and applyChanges does nothing while it is -1.
   */
  protected int row = -1;

  public ShotPanel()
  {
    super(new BorderLayout());
    try
    {
      add(new JScrollPane(table), BorderLayout.CENTER);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /* shows the shot's row of the shot table */
  public void loadShot(int shot)
  {
    try
    {
      RefractionContext context = RefractionContext.getInstance();
      Table_Abstract shots = context.shotTable();
      this.shot = shot;
      row = context.shotIndexMap().get(shot);
      // The model is cleared before filling, so rows never add up across shots.
      model.setRowCount(0);
      for (int column = 0; column < shots.column_count(); column++)
        model.addRow(new Object[] { shots.column_name(column), shots.getString(row, column) });
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /* writes the values that were changed into the shot's row, then each changed column to the database */
  public void applyChanges()
  {
    try
    {
      if (row < 0)
        return;
      // Stops any edit in progress so the value typed in the cell editor is in the model before it
      // is read.
      if (table.isEditing())
        table.getCellEditor().stopCellEditing();

      RefractionContext context = RefractionContext.getInstance();
      Table_Abstract shots = context.shotTable();
      ArrayList<String> changed = new ArrayList<String>();
      // The loop starts at 1 to skip the station number, and the row index is used as the column
      // index.
      for (int column = 1; column < model.getRowCount(); column++)
      {
        String value = String.valueOf(model.getValueAt(column, 1)).trim();
        // A value compares equal to its stored text after trimming, and such a value is skipped.
        if (value.equals(shots.getString(row, column)))
          continue;
        // The column type chooses the parser: "12" goes to an Int or Short column as 12, and any
        // other non-text type is parsed as double. A value that does not parse throws, leaving
        // earlier columns written to the table but none marked dirty or sent to the database.
        DataType type = shots.column_type(column);
        if (type == DataType.Text)
          shots.putString(row, column, value);
        else if (type == DataType.Int || type == DataType.Short)
          shots.putInt(row, column, Integer.parseInt(value));
        else
          shots.putDouble(row, column, Double.parseDouble(value));
        changed.add(shots.column_name(column));
      }
      if (changed.isEmpty())
        return;

      // Dirty and the ShotGeometryChanged message come before the database writes, and only when
      // something changed.
      context.setDirty(true);
      Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, shot);
      for (String column : changed)
        context.getDatabase().updateColumnValues(shots, column);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }
}
