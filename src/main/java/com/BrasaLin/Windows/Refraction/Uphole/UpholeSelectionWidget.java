/*
 * Provides a wizard page where the user assigns configuration entries to ten numbered rows of an
 * in-memory table that has an id column and three text columns. The constructor builds the table,
 * fills a drop-down choice list from config.entries minus three excluded names, and installs one
 * shared editor and renderer on the three text columns. refreshPage rebuilds the model and choice
 * list using a different set of exclusions. The checkbox decides through actionPerformed whether
 * the flag column can be edited. saveSettings rewrites each config entry found in a cell to a
 * column-specific prefix plus its row number, changing the shared config in place.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class UpholeSelectionWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

    /**
     * Shared with the caller: the constructor and the find methods read entries, and
     * renumberEntries rewrites them in place.
     */
    protected UpholeConfig config;
    protected ArrayList<String> extraItems = new ArrayList<>();
    protected ArrayList<String> hiddenItems = new ArrayList<>();
    protected ArrayList<String> options = new ArrayList<>();
    protected AbstractTablePanel table = new AbstractTablePanel();
    /**
     * Backing store for every model built here; loadFilteredEntries wraps this same instance, so
     * cell contents survive a refresh.
     */
    protected Table_Memory memoryTable = new Table_Memory();
    protected HeaderTableModel tableModel;
    protected JCheckBox toggle;
    /**
     * Indexes come from column_append and are used for both the memory table and the JTable column
     * model, so the two column orders must stay the same.
     */
    protected int idColumn;
    protected int nameColumn;
    protected int valueColumn;
    protected int flagColumn;

    public UpholeSelectionWidget(UpholeConfig config) {
        super(Direction.Vertical, 3, null);

        // Created before the try block, so the field is set even if a later setup step throws.
        this.toggle = new JCheckBox(stringTable[19]);

        try {
            this.config = config;
            this.addComponent(toggle, 0);
            this.toggle.setSelected(false);
            this.toggle.addActionListener(this);
            this.table.getTable().setGridColor(Color.black);
            this.table.getTable().setShowGrid(true);
            this.addComponent(table, 10);
            this.table.getTable().setModel(new DefaultTableModel());
            this.memoryTable.setName(stringTable[11]);
            // Columns are appended in the order id, name, value, flag; each call returns the new
            // column's index.
            this.idColumn = memoryTable.column_append(stringTable[0], DataType.Int);
            this.nameColumn = memoryTable.column_append(stringTable[7], DataType.Text);
            this.valueColumn = memoryTable.column_append(stringTable[4], DataType.Text);
            this.flagColumn = memoryTable.column_append(stringTable[8], DataType.Text);
            ArrayList<String> names = new ArrayList<>();
            // A blank first choice lets a cell be cleared; renumberEntries ignores cells holding
            // exactly " ".
            names.add(" ");

            // Matching is case-insensitive, so any casing of the three excluded names is left out
            // of the choices.
            for (String name : config.entries) {
                if (!name.equalsIgnoreCase(stringTable[17]))
                    if (!name.equalsIgnoreCase(stringTable[14]))
                        if (!name.equalsIgnoreCase(stringTable[15]))
                            names.add(name);
            }

            // Pre-fill ten rows, each numbered with its own row index
            int rowNumber;
            // Each id is the index that row_increment returned, so the row reached at rowNumber 3
            // shows that row's own index in the id column.
            for (rowNumber = 0; rowNumber < 10; ++rowNumber) {
                int row = memoryTable.row_increment();
                memoryTable.putInt(row, idColumn, row);
            }

            tableModel = new HeaderTableModel(memoryTable);
            table.getTable().setModel(tableModel);
            // One editor instance serves all three text columns, so they offer the same choice
            // list.
            HeaderTableModel.CellEditor cellEditor = tableModel.createCellEditor(names);
            HeaderTableModel.CellRenderer cellRenderer = tableModel.createCellRenderer();
            table.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(cellEditor);
            table.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(cellRenderer);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(cellEditor);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(cellRenderer);
            table.getTable().getColumnModel().getColumn(flagColumn).setCellEditor(cellEditor);
            table.getTable().getColumnModel().getColumn(flagColumn).setCellRenderer(cellRenderer);
            tableModel.setColumnEditable(idColumn, false);
            tableModel.setColumnEditable(nameColumn, true);
            tableModel.setColumnEditable(valueColumn, true);
            // This is false at this point, because the toggle was just deselected.
            tableModel.setColumnEditable(flagColumn, toggle.isSelected());
            table.setColumnWidth(idColumn, 200);
            table.setColumnWidth(nameColumn, 200);
            table.setColumnWidth(valueColumn, 200);
            table.setColumnWidth(flagColumn, 200);
        } catch (Exception exception) {
            // The failure is recorded and the constructor still returns, possibly with a partly
            // configured table.
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Scans entries for the first one that contains key ignoring case, removes every match of the
     * regex stringTable[5], and compares what remains with the decimal index. For example, if the
     * removal leaves "4", the entry matches index 4. Returns null when nothing matches or the scan
     * throws.
     */
    protected String findIndexEntry(int index) {
        try {
            String key = stringTable[18];
            for (String name : config.entries) {
                if(name.toLowerCase().contains(key.toLowerCase())) {
                    String number = name.replaceAll(stringTable[5], "");
                    if(Integer.toString(index).equalsIgnoreCase(number)) {
                        return name;
                    }
                }
            }
        } catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return null;
    }

    /**
     * Works like findIndexEntry with a different key, and strips stringTable[9] instead.
     */
    protected String findSerialEntry(int index) {
        try {
            String key = stringTable[3];
            for (String name : config.entries) {
                if(name.toLowerCase().contains(key.toLowerCase())) {
                    String number = name.replaceAll(stringTable[9], "");
                    if(Integer.toString(index).equalsIgnoreCase(number)) {
                        return name;
                    }
                }
            }
        } catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return null;
    }

    /**
     * Same scan again with its own key, also stripping the regex stringTable[9].
     */
    protected String findNameEntry(int index) {
        try {
            String key = stringTable[12];
            for (String name : config.entries) {
                if(name.toLowerCase().contains(key.toLowerCase())) {
                    String number = name.replaceAll(stringTable[9], "");
                    if(Integer.toString(index).equalsIgnoreCase(number)) {
                        return name;
                    }
                }
            }
        } catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return null;
    }

    /**
     * For every non-blank cell outside the id column, each entry equal to the cell value ignoring
     * case is replaced by that column's prefix plus the row number. For example, a match in row 2
     * of the value column becomes stringTable[13] + "2".
     */
    protected void renumberEntries() {
        String newString;

        try {
            Table_Abstract tableData = tableModel.getTable();
            // Searching and indexOf both run on this snapshot, so entries renamed earlier in the
            // loop are never matched again and their positions do not shift. When the snapshot
            // holds the same string twice, indexOf returns the first position each time, so only
            // that copy is rewritten.
            ArrayList<String> original = new ArrayList<>(config.entries);
            for(int row=0; row<tableData.row_count(); ++row) {
                for(int col=0; col<tableData.column_count(); ++col) {
                    // The id column holds integers and is not mapped to any entry.
                    if(col != idColumn) {
                        String cellValue = tableData.getString(row, col);
                        if(cellValue != null) {
                            if (!cellValue.equalsIgnoreCase(" ")) {
                                for (String entry : original) {
                                    boolean objectEquals = entry.equalsIgnoreCase(cellValue);
                                    if (objectEquals) {
                                        newString = "";

                                        if (col == nameColumn) {
                                            String number = Integer.toString(row);
                                            newString = stringTable[10] + number;
                                        }

                                        if (col == valueColumn) {
                                            String number = Integer.toString(row);
                                            newString = stringTable[13] + number;
                                        }

                                        if (col == flagColumn) {
                                            String number = Integer.toString(row);
                                            newString = stringTable[16] + number;
                                        }

                                        // newString stays empty for any column other than the
                                        // three text columns, and the entry is then left
                                        // unchanged.
                                        if (newString.length() > 0) {
                                            config.entries.set(original.indexOf(entry), newString);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Rebuilds the choice list with a second set of exclusions and wraps the existing memoryTable
     * in a new model. Editors, renderers and editable flags are set again because they belong to
     * the model and column setup that is being replaced.
     */
    protected void loadFilteredEntries() {
        try {
            ArrayList<String> filtered = new ArrayList<>();
            filtered.add(" ");
            for (String entry : this.config.entries) {
                if(!entry.equalsIgnoreCase(stringTable[2]))
                    if(!entry.equalsIgnoreCase(stringTable[6]))
                        if(!entry.equalsIgnoreCase(stringTable[1]))
                            filtered.add(entry);
            }

            tableModel = new HeaderTableModel(memoryTable);
            table.getTable().setModel(tableModel);
            HeaderTableModel.CellEditor cellEditor = tableModel.createCellEditor(filtered);
            HeaderTableModel.CellRenderer cellRenderer = tableModel.createCellRenderer();
            table.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(cellEditor);
            table.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(cellRenderer);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(cellEditor);
            table.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(cellRenderer);
            table.getTable().getColumnModel().getColumn(flagColumn).setCellEditor(cellEditor);
            table.getTable().getColumnModel().getColumn(flagColumn).setCellRenderer(cellRenderer);
            tableModel.setColumnEditable(idColumn, false);
            tableModel.setColumnEditable(nameColumn, true);
            tableModel.setColumnEditable(valueColumn, true);
            // The current toggle state is carried over to the new model, so a refresh does not
            // reset flag-column editing.
            tableModel.setColumnEditable(flagColumn, toggle.isSelected());
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void updateVisibility() {

    }

    @Override
    public void saveSettings() {
        try {
            // This is the only step taken on save; it renames config entries in place from the
            // current cell values.
            renumberEntries();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isPageValid() {
        // The page never blocks wizard progress.
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == this.toggle) {
                // Uses the current tableModel field, so after a refresh the setting applies to the
                // rebuilt model.
                this.tableModel.setColumnEditable(this.flagColumn, this.toggle.isSelected());
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object value) {

    }

    @Override
    public void refreshPage() {
        this.loadFilteredEntries();
    }

    /**
     * Assigned once by the static initializer below; callers index it from 0 to 19.
     */
    private static final String[] stringTable;

    // Decodes the packed, length-prefixed string table
    static {
        // Every slot starts non-null, so lookups of slots that were never filled do not return
        // null.
        String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int position = -1;
        int key;
        int mode;

        // The data is read in chunks: the character after each chunk gives the length of the next
        // one. Each chunk character is XORed with key ^ mask, where the mask is chosen by the
        // character's index modulo 7; for index 8 that is case 1, so the XOR value is 56 ^ 87 =
        // 111 in the first phase. Decoded chunks are stored in order.
        outer:
        while (true) {
            key = 56;
            mode = -1;
            // Starting at -1 means this first increment reads from 0; on later passes it steps
            // past the length character.
            position++;
            // Math.min clips the final chunk at the end of the packed text.
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));

            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 100;
                            break;
                        case 1:
                            mask = 87;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 87;
                            break;
                        case 5:
                            mask = 96;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }

                String value = new String(chars).intern();
                // At most 20 chunks fit; a further chunk would overflow the array during class
                // initialization.
                decoded[count++] = value;
                position += chunkLength;

                // Mode 0 is the second phase: when the data runs out, the table is published and
                // decoding stops.
                if (mode == 0) {
                    if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                    } else {
                        stringTable = decoded;
                        break outer;
                    }
                } else {
                    // In the first phase, continuing outer resets key to 56 for the next chunk.
                    if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    // When the first phase is exhausted, decoding moves to a second packed text
                    // that starts with a chunk length of 4.
                    packed = "";
                    packedLength = packed.length();
                    chunkLength = 4;
                    position = -1;
                }

                // The second phase uses key 83, and mode 0 keeps the loop in the inner branch
                // until the data ends.
                key = 83;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                mode = 0;
            }
        }
    }
}
