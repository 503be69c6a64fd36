package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel extends AbstractTableModel {

    protected ITraceTable table;

    private static final String[] TEXT;

    static {
        String[] strings = new String[3]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int length = packed.length();
        int chunkLength = '\u0005';
        int pos = 0;
        // Unpacks length-prefixed chunks, each XOR-masked with the same key
        while (packed.length() > 0) {
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 45);
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
        TEXT = strings;
    }

    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 118;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public TraceTableModel(ITraceTable table) {
        this.table = table;
    }

    @Override
    public String getColumnName(int cIndex) {
        try {
            return cIndex >= 1 ? this.table.column_name(cIndex - 1) : TEXT[1];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return TEXT[0];
        }
    }

    @Override
    public int getRowCount() {
        try {
            if (this.table == null) {
                return 0;
            } else {
                double rowLimit = 2.0E9 / (1 + this.table.column_count());
                int rows = Math.min((int) this.table.rowCount(), (int) rowLimit);
                return Math.min(rows, 126000000);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        if (this.table == null) {
            return 0;
        }
        return 1 + this.table.column_count();
    }

    @Override
    public Object getValueAt(int rIndex, int cIndex) {
        try {
            return cIndex >= 1 ? this.table.getString(rIndex, cIndex - 1) : Integer.toString(rIndex);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return TEXT[2];
        }
    }
}
