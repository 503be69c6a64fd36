package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TableMatchDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    protected String tableName;
    protected RefractionContext workspace;
    protected Table_Abstract table;
    protected boolean yColumnHasSingleValue;
    protected int yColumnIndex;
    protected boolean xColumnHasSingleValue;
    protected int xColumnIndex;
    protected JButton cancelButton = new JButton(strings[12]);
    protected JButton okButton = new JButton(strings[7]);
    protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper zColumnCombo = new ComboStringListWrapper();
    protected JCheckBox zCheckBox = new JCheckBox(strings[19]);
    protected ComboStringListWrapper keyColumnCombo = new ComboStringListWrapper();

    public TableMatchDialog(String tableName) {
        try {
            this.tableName = tableName;
            this.workspace = RefractionContext.getInstance();
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            if (this.tableName.equalsIgnoreCase(strings[13])) {
                this.table = this.workspace.shotTable();
            }
            if (this.tableName.equalsIgnoreCase(strings[2])) {
                this.table = this.workspace.receiverTable();
            }
            LinearLayoutWidget keyColumnLayout = linearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[20], 0);
            keyColumnLayout.addComponent(this.keyColumnCombo, 0);
            this.keyColumnCombo.setStringArray(this.table.column_listOfNames());
            this.xColumnHasSingleValue = this.table.columnHasSingleValue(strings[21]);
            this.yColumnHasSingleValue = this.table.columnHasSingleValue(strings[22]);
            GridLayoutWidget gridLayout = linearLayout.createGridLayoutWidget(3, strings[6], 0);
            int row = 0;
            gridLayout.addSimple(row++, new JLabel(strings[18]), this.sourceCombo);
            gridLayout.addSimple(row++, new JLabel(strings[17]), this.xColumnCombo);
            if (!this.yColumnHasSingleValue) {
                gridLayout.addSimple(row++, new JLabel(strings[11]), this.yColumnCombo);
            }
            if (!this.xColumnHasSingleValue) {
                gridLayout.addSimple(row++, new JLabel(strings[26]), this.zColumnCombo);
                gridLayout.addSimple(row++, new JLabel(" "), this.zCheckBox);
                this.zCheckBox.addActionListener(this);
            }
            gridLayout.addSimple(row++, new JLabel(strings[3]), this.valueCombo);
            this.sourceCombo.listener().addListener(this);
            this.sourceCombo.setStringArray(this.workspace.getDatabase().listTableNames());
            String activeTable = this.sourceCombo.getSelectedString();
            this.workspace.getDatabase().listColumnNames(activeTable);
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(this.okButton, 0);
            buttonLayout.addComponent(this.cancelButton, 0);
            buttonLayout.addStretch(10);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.getContentPane().add(linearLayout, strings[0]);
            this.getContentPane().add(buttonLayout, strings[16]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setTitle(strings[14]);
            this.setLocationRelativeTo(null);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void refresh() {
        try {
            try {
                this.sourceCombo.setStringArray(this.workspace.getDatabase().listTableNames());
                this.reloadColumns();
            }
            catch (Exception exception) {
                ExceptionMonitor.add(exception);
            }
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void reloadColumns() {
        try {
            String activeTable = this.sourceCombo.getSelectedString();
            ArrayList<String> columnNames = this.workspace.getDatabase().listColumnNames(activeTable);
            this.valueCombo.setStringArray(columnNames);
            this.yColumnCombo.setStringArray(columnNames);
            this.xColumnCombo.setStringArray(columnNames);
            this.zColumnCombo.setStringArray(columnNames);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected DatabaseConnection getConnection() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            if (source != this.sourceCombo) {
                return;
            }
            this.reloadColumns();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected boolean fillNearestByDistance1D() {
        boolean initialized = DatabaseInfoPane.isInitialized();
        try {
            String primaryKeyColumn = this.keyColumnCombo.getSelectedString();
            String activeTable = this.sourceCombo.getSelectedString();
            String activeTableXColumn = this.xColumnCombo.getSelectedString();
            String activeTableValueColumn = this.valueCombo.getSelectedString();
            String sql = String.format(strings[23], activeTableXColumn, activeTableValueColumn, activeTable);
            Table_Abstract otherTable = this.workspace.getDatabase().queryTable(activeTable, sql, Pecos.C);
            int activeTableXColumnIndex = otherTable.column_indexOfColumn(activeTableXColumn);
            int activeTableValueColumnIndex = otherTable.column_indexOfColumn(activeTableValueColumn);
            int tableXColumnIndex = this.table.column_indexOfColumn(strings[5]);
            int tablekeyColumnIndex = this.table.column_indexOfColumn(primaryKeyColumn);
            for (int y = 0; y < this.table.row_count(); ++y) {
                int x;
                double dist;
                double minimum = 0.5;
                double bestMatch = 0.0;
                boolean minimumChanged = false;
                double rowDistanceX = this.table.getDouble(y, tableXColumnIndex);
                if (!initialized) return false;
                // Take the value of the closest row within the distance limit.
                for (x = 0; x < otherTable.row_count(); ++x) {
                    double diff = rowDistanceX - otherTable.getDouble(x, activeTableXColumnIndex);
                    dist = Math.abs(diff);
                    try {
                        if (!(dist < minimum)) continue;
                        minimumChanged = true;
                        minimum = dist;
                        bestMatch = otherTable.getDouble(x, activeTableValueColumnIndex);
                    } catch (Exception exception2) {
                        throw rethrow(exception2);
                    }
                }
                try {
                    if (minimumChanged) {
                        this.table.putDouble(y, tablekeyColumnIndex, bestMatch);
                    }
                } catch (Exception exception) {
                    throw rethrow(exception);
                }
            }
            this.workspace.getDatabase().updateColumnValues(this.table, primaryKeyColumn);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
        return true;
    }

    protected boolean fillNearestByDistance2D() {
        boolean initialized = DatabaseInfoPane.isInitialized();
        try {
            String primaryKeyColumn = this.keyColumnCombo.getSelectedString();
            String activeTable = this.sourceCombo.getSelectedString();
            String activeTableXColumn = this.xColumnCombo.getSelectedString();
            String activeTableYColumn = this.zColumnCombo.getSelectedString();
            String activeTableValueColumn = this.valueCombo.getSelectedString();
            String sql = String.format(strings[25], activeTableXColumn, activeTableYColumn, activeTableValueColumn, activeTable);
            Table_Abstract otherTable = this.workspace.getDatabase().queryTable(activeTable, sql, Pecos.C);
            int activeTableXColumnIndex = otherTable.column_indexOfColumn(activeTableXColumn);
            int activeTableYColumnIndex = otherTable.column_indexOfColumn(activeTableYColumn);
            int activeTableValueColumnIndex = otherTable.column_indexOfColumn(activeTableValueColumn);
            int tableXColumnIndex = this.table.column_indexOfColumn(strings[5]);
            int tableYColumnIndex = this.table.column_indexOfColumn(strings[21]);
            int tablekeyColumnIndex = this.table.column_indexOfColumn(primaryKeyColumn);
            for (int y = 0; y < this.table.row_count(); ++y) {
                int x;
                double dist;
                double minimum = 0.5;
                double bestMatch = 0.0;
                boolean minimumChanged = false;
                double rowDistanceX = this.table.getDouble(y, tableXColumnIndex);
                double rowDistanceY = this.table.getDouble(y, tableYColumnIndex);
                if (!initialized) return false;
                for (x = 0; x < otherTable.row_count(); ++x) {
                    double diffX = rowDistanceX - otherTable.getDouble(x, activeTableXColumnIndex);
                    double diffY = rowDistanceY - otherTable.getDouble(x, activeTableYColumnIndex);
                    dist = Math.abs(diffY) + Math.abs(diffX);
                    try {
                        if (!(dist < minimum)) continue;
                        minimumChanged = true;
                        minimum = dist;
                        bestMatch = otherTable.getDouble(x, activeTableValueColumnIndex);
                    } catch (Exception exception2) {
                        throw rethrow(exception2);
                    }
                }
                try {
                    if (minimumChanged) {
                        this.table.putDouble(y, tablekeyColumnIndex, bestMatch);
                    }
                } catch (Exception exception) {
                    throw rethrow(exception);
                }
            }
            this.workspace.getDatabase().updateColumnValues(this.table, primaryKeyColumn);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
        return true;
    }

    protected boolean fillNearestByManhattan() {
        boolean initialized = DatabaseInfoPane.isInitialized();
        try {
            String primaryKeyColumn = this.keyColumnCombo.getSelectedString();
            String activeTable = this.sourceCombo.getSelectedString();
            String activeTableXColumn = this.xColumnCombo.getSelectedString();
            String activeTableYColumn = this.yColumnCombo.getSelectedString();
            String activeTableValueColumn = this.valueCombo.getSelectedString();
            String sql = String.format(strings[8], activeTableXColumn, activeTableYColumn, activeTableValueColumn, activeTable);
            Table_Abstract otherTable = this.workspace.getDatabase().queryTable(activeTable, sql, Pecos.C);
            int activeTableXColumnIndex = otherTable.column_indexOfColumn(activeTableXColumn);
            int activeTableYColumnIndex = otherTable.column_indexOfColumn(activeTableYColumn);
            int activeTableValueColumnIndex = otherTable.column_indexOfColumn(activeTableValueColumn);
            int tableXColumnIndex = this.table.column_indexOfColumn(strings[5]);
            int tableYColumnIndex = this.table.column_indexOfColumn(strings[22]);
            int tablekeyColumnIndex = this.table.column_indexOfColumn(primaryKeyColumn);
            for (int y = 0; y < this.table.row_count(); ++y) {
                int x;
                double dist;
                double minimum = 0.5;
                double bestMatch = 0.0;
                boolean minimumChanged = false;
                double rowDistanceX = this.table.getDouble(y, tableXColumnIndex);
                double rowDistanceY = this.table.getDouble(y, tableYColumnIndex);
                if (!initialized) return false;
                for (x = 0; x < otherTable.row_count(); ++x) {
                    double diffX = rowDistanceX - otherTable.getDouble(x, activeTableXColumnIndex);
                    double diffY = rowDistanceY - otherTable.getDouble(x, activeTableYColumnIndex);
                    dist = Math.abs(diffX) + Math.abs(diffY);
                    try {
                        if (!(dist < minimum)) continue;
                        minimumChanged = true;
                        minimum = dist;
                        bestMatch = otherTable.getDouble(x, activeTableValueColumnIndex);
                    } catch (Exception exception2) {
                        throw rethrow(exception2);
                    }
                }
                try {
                    if (minimumChanged) {
                        this.table.putDouble(y, tablekeyColumnIndex, bestMatch);
                    }
                } catch (Exception exception) {
                    throw rethrow(exception);
                }
            }
            this.workspace.getDatabase().updateColumnValues(this.table, primaryKeyColumn);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
        return true;
    }

    protected boolean applyFill() {
        try {
            String selectedString = this.keyColumnCombo.getSelectedString();
            // These key columns may not be overwritten.
            boolean isRec = selectedString.equalsIgnoreCase(strings[24])
                    || selectedString.equalsIgnoreCase(strings[1])
                    || selectedString.equalsIgnoreCase(strings[10])
                    || selectedString.equalsIgnoreCase(strings[4])
                    || selectedString.equalsIgnoreCase(strings[15]);
            if (isRec) {
                JOptionPane.showMessageDialog(null, strings[9], " ", 0);
                return false;
            }
            boolean ignoreZ = this.zCheckBox.isSelected() || this.xColumnHasSingleValue;
            if (ignoreZ && this.yColumnHasSingleValue) {
                return this.fillNearestByDistance1D();
            }
            if (!ignoreZ && this.yColumnHasSingleValue) {
                return this.fillNearestByDistance2D();
            }
            if (!ignoreZ || this.yColumnHasSingleValue) {
                return false;
            }
            return this.fillNearestByManhattan();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == this.okButton) {
                if (!this.applyFill()) return;
                this.dispose();
                return;
            }
            try {
                if (actionEvent.getSource() == this.zCheckBox) {
                    this.zColumnCombo.setEnabled(!this.zCheckBox.isSelected());
                    return;
                }
            } catch (Exception exception) {
                throw rethrow(exception);
            }
            if (actionEvent.getSource() != this.cancelButton) return;
            this.dispose();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    // Returns the given exception unchanged so that callers can rethrow it.
    private static Exception rethrow(Exception exception) {
        return exception;
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[27]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer:
        while (true) {
            int key = 120;
            offset++;
            String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
            int state = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int position = 0; position < chars.length; position++) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 8;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 110;
                            break;
                        case 3:
                            mask = 112;
                            break;
                        case 4:
                            mask = 1;
                            break;
                        case 5:
                            mask = 92;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (state) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = ""
                                .length();
                        chunkLength = '\u0019';
                        offset = -1;
                        break;
                }
                key = 110;
                offset++;
                chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
                state = 0;
            }
        }
    }
}
