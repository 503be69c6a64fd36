package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableMerger {

    protected boolean merged = false;
    protected String errorMessage = "";
    protected Table_Abstract leftTable;
    protected Table_Abstract rightTable;
    protected Table_Abstract mergedTable;
    protected int leftOptionalIndex = -9999;
    protected int leftKeyIndex = -9999;
    protected int leftSubKeyIndex = -9999;
    protected int rightOptionalIndex = -9999;
    protected int rightKeyIndex = -9999;
    protected int rightSubKeyIndex = -9999;

    public boolean isMerged() {
        return merged;
    }
    public String getErrorMessage() { return errorMessage; }

    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<>();
    protected HashMap_Integers<Group> groupsById = new HashMap_Integers<>();
    protected HashMap_Integers<String> labels;

    public Table_Abstract getMergedTable() {
        return mergedTable;
    }

    public HashMap_Integers<TableMerger.Group> getGroups() { return groupsById; }

    public TableMerger(Table_Abstract leftTable, Table_Abstract rightTable, HashMap_Integers<String> labels) {
        try {
            this.labels = labels;
            this.leftTable = leftTable;
            this.rightTable = rightTable;
            this.mergedTable = new Table_Memory();
            mergedTable.setName(stringTable[19]);
            int colOptional = mergedTable.column_append(stringTable[4], DataType.Int);
            int colKey = mergedTable.column_append(stringTable[12], DataType.Int);
            int colSubKey = mergedTable.column_append(stringTable[10], DataType.Int);
            int colLeftLabel = mergedTable.column_append(stringTable[22], DataType.Text);
            int colLeftId = mergedTable.column_append(stringTable[23], DataType.Int);
            int colRightLabel = mergedTable.column_append(stringTable[6], DataType.Text);
            int colRightId = mergedTable.column_append(stringTable[20], DataType.Int);
            if (!leftTable.column_exists(stringTable[17])) {
                errorMessage = stringTable[11];
                return;
            }
            if (!rightTable.column_exists(stringTable[8])) {
                errorMessage = stringTable[13];
                return;
            }

            leftKeyIndex = leftTable.column_indexOfColumn(stringTable[17]);
            rightKeyIndex = rightTable.column_indexOfColumn(stringTable[9]);

            leftSubKeyIndex = -9999;
            rightSubKeyIndex = -9999;

            if (leftTable.column_exists(stringTable[3])) {
                if (!rightTable.column_exists(stringTable[15])) {
                    errorMessage = stringTable[16];
                    return;
                } else {
                    leftSubKeyIndex = leftTable.column_indexOfColumn(stringTable[3]);
                    rightSubKeyIndex = rightTable.column_indexOfColumn(stringTable[1]);
                }
            }

            leftOptionalIndex = -9999;
            rightOptionalIndex = -9999;

            if (leftTable.column_exists(stringTable[21])) {
                // A missing optional column on the right is only reported; the indices are still looked up.
                if (!rightTable.column_exists(stringTable[14])) {
                    errorMessage = stringTable[2];
                }
                leftOptionalIndex = leftTable.column_indexOfColumn(stringTable[21]);
                rightOptionalIndex = rightTable.column_indexOfColumn(stringTable[7]);
            }

            int leftLabelCol = leftTable.column_indexOfColumn(stringTable[0]);
            int leftIdCol = leftTable.column_indexOfColumn(stringTable[18]);

            for (int i=0; i<leftTable.row_count(); ++i) {
                int keyValue = leftTable.getInt(i, leftKeyIndex);
                int subKeyValue = 0;
                if (leftSubKeyIndex >= 0) {
                    subKeyValue = leftTable.getInt(i, leftSubKeyIndex);
                }
                int optionalValue = 0;
                if (leftOptionalIndex >= 0) {
                    optionalValue = leftTable.getInt(i, leftOptionalIndex);
                }
                if (rowIndexByKey.containsKey(optionalValue, keyValue, subKeyValue)) {
                    int rowId = rowIndexByKey.get(optionalValue, keyValue, subKeyValue);
                    int rowLabelInt = leftTable.getInt(rowId, leftIdCol);
                    int rowIdInt = leftTable.getInt(rowId, leftLabelCol);
                    String rowLabel = labels.get(rowLabelInt);
                    int label2 = leftTable.getInt(i, leftIdCol);
                    int id2 = leftTable.getInt(i, leftLabelCol);
                    String rowLabel2 = labels.get(label2);
                    int row = mergedTable.row_increment();
                    mergedTable.putInt(row, colOptional, optionalValue);
                    mergedTable.putInt(row, colKey, keyValue);
                    mergedTable.putInt(row, colSubKey, subKeyValue);
                    mergedTable.putString(row, colLeftLabel, rowLabel2);
                    mergedTable.putInt(row, colLeftId, id2);
                    mergedTable.putString(row, colRightLabel, rowLabel);
                    mergedTable.putInt(row, colRightId, rowIdInt);
                } else {
                    rowIndexByKey.put(new Integer(i), optionalValue, keyValue, subKeyValue);
                }
            }

            int unmatchedRows = 0;
            int rightKeyCol = rightTable.column_indexOfColumn(stringTable[5]);
            for (int i=0; i<rightTable.row_count(); ++i) {
                int groupKey = rightTable.getInt(i, rightKeyCol);
                if (!groupsById.containsKey(groupKey)) {
                    Group g = new Group(groupKey);
                    groupsById.put(g, groupKey);
                }
                int optionalValue = 0;
                int keyValue = rightTable.getInt(i, rightKeyIndex);
                int subKeyValue = 0;
                if (rightSubKeyIndex >= 0) {
                    subKeyValue = rightTable.getInt(i, rightSubKeyIndex);
                }
                if (rightOptionalIndex >= 0) {
                    optionalValue = rightTable.getInt(i, rightOptionalIndex);
                }

                if (rowIndexByKey.containsKey(optionalValue, keyValue, subKeyValue)) {
                    Group g = groupsById.get(groupKey);
                    g.rowIds.add(i);
                    g.anchorRow = rowIndexByKey.get(optionalValue, keyValue, subKeyValue);
                } else {
                    unmatchedRows++;
                }
            }
            merged = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static class Group {
        public int groupKey;
        public ArrayList<Integer> rowIds = new ArrayList<>();
        public Group(int key) {
            groupKey = key;
        }
        public int anchorRow = 0;
    }

    // Encrypted string pool, decoded once at class load.
    private static final String[] stringTable;

    static {
        String[] pool = new String[24]; java.util.Arrays.fill(pool, "");
        int idx = 0;
        String block = "";
        int len = block.length();
        int pos = -1;
        char s = '\u0010';
        int chunkKey = 58;
        boolean lastBlock = false;

        while (block.length() > 0) {
            pos++;
            char[] arr = block.substring(pos, pos + s).toCharArray();
            for (int i = 0; i < arr.length; i++) {
                int k;
                switch (i % 7) {
                    case 0 -> k = '\u0006';
                    case 1 -> k = 'a';
                    case 2 -> k = '\u0015';
                    case 3 -> k = 'n';
                    case 4 -> k = 'q';
                    case 5 -> k = 'y';
                    default -> k = '\f';
                }
                arr[i] = (char)(arr[i] ^ (chunkKey ^ k));
            }

            pool[idx++] = new String(arr).intern();
            pos += s;
            if (pos < len) {
                // Each following chunk is prefixed by its length character.
                s = block.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            block = "";
            len = block.length();
            s = '\u0006';
            pos = -1;
            chunkKey = 75;
            lastBlock = true;
        }
        stringTable = pool;
    }
}
