/*
 * Base class for typed table columns: subclasses hold the row values and supply typed put/get
 * accessors, save and read through RandomAccessFile, sorting, exact copies and row removal. The
 * base keeps the column name, a per-row modified flag array that grows on demand, and a trace
 * header index with a negative "unset" sentinel. Two static factories turn a type ID or class name
 * into an empty concrete column, using keys from the typeNames table built at class load.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;

public abstract class Column_Abstract implements Serializable {

    protected static final int magic = 92876464;
    protected static final int defaultSize = 1000;

    public abstract DataType type();

    public abstract void save(RandomAccessFile rawInterface) throws Exception;

    public abstract void read(RandomAccessFile rawInterface) throws Exception;

    public abstract void sort(int sortDirection);

    public abstract Column_Abstract createExactCopy();

    /**
     * Stays null until other code assigns it, and name() refuses to return it while it is null.
     */
    protected String columnName = null;

    /**
     * Returns the assigned name, or throws with a typeNames message; the exception is logged
     * through ExceptionMonitor before it propagates.
     */
    public String name() throws Exception {
        try {
            if (columnName == null) {
                throw new Exception(typeNames[4]);
            }
            return columnName;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * One flag per row, starting with room for 100 rows; setModified and modified grow it through
     * resizeModification, so callers never size it themselves.
     */
    protected boolean[] modifiedFlags = new boolean[100];

    public boolean enabled = true;

    /**
     * Any negative value counts as unset: the default -999999 makes traceHeader_getIndex throw
     * until traceHeader_setIndex stores 0 or more.
     */
    protected int traceIndex = -999999;

    public abstract String uniqueID();

    /**
     * Matches the ID case-insensitively against typeNames entries and returns a new empty column;
     * an unmatched ID gives null, and a null ID fails inside the try, is logged, and also gives
     * null.
     */
    public static Column_Abstract getColumnFromID(String columnTypeID) {
        try {
            if (columnTypeID.equalsIgnoreCase(typeNames[9])) {
                return new Column_Int();
            } else if (columnTypeID.equalsIgnoreCase(typeNames[5])) {
                return new Column_Text();
            } else if (columnTypeID.equalsIgnoreCase(typeNames[3])) {
                return new Column_Bool();
            } else if (columnTypeID.equalsIgnoreCase(typeNames[1])) {
                return new Column_Double();
            } else if (columnTypeID.equalsIgnoreCase(typeNames[6])) {
                return new Column_Float();
            }
            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Matches by suffix, so a fully qualified class name works; the checks run in the order shown
     * and the first match wins.
     */
    public static Column_Abstract getColumnFromClassname(String columnTypeName) {
        try {
            if (columnTypeName.endsWith(typeNames[10])) {
                return new Column_Int();
            } else if (columnTypeName.endsWith(typeNames[8])) {
                return new Column_Text();
            } else if (columnTypeName.endsWith(typeNames[11])) {
                return new Column_Bool();
            } else if (columnTypeName.endsWith(typeNames[0])) {
                return new Column_Double();
            } else if (columnTypeName.endsWith(typeNames[2])) {
                return new Column_Float();
            }
            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public abstract void remove(int selectedRow);

    /**
     * Resets flags from row 0 upward, and the array keeps its current length.
     */
    public void clearModificationFlag() {
        ExceptionMonitor[] monitors = Table_Abstract.getMonitors();
        for (int x = 0; x < modifiedFlags.length; x++) {
            modifiedFlags[x] = false;
            if (monitors == null) {
                break;
            }
        }
    }

    /**
     * Grows only when the index is past the end: the new length is the index plus half the old
     * length, so length 100 with index 150 becomes 200, and index 100 becomes 150. Smaller
     * indices, including negative ones, return at once.
     */
    protected void resizeModification(int index) throws Exception {
        ExceptionMonitor[] monitors = Table_Abstract.getMonitors();
        try {
            if (index < modifiedFlags.length) {
                return;
            }
            int newLength = index + modifiedFlags.length / 2;
            boolean[] newArray = Arrays.copyOf(modifiedFlags, newLength);
            for (int x = modifiedFlags.length; x < newLength; x++) {
                newArray[x] = false;
                if (monitors == null) {
                    return;
                }
            }
            modifiedFlags = null;
            modifiedFlags = newArray;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void setModified(int row) throws Exception {
        try {
            // Growth comes first so the write below has a valid slot; a negative row fails on the
            // write, and the exception is logged and rethrown.
            resizeModification(row);
            modifiedFlags[row] = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public boolean modified(int row) throws Exception {
        try {
            // Reading also grows the array, so a row that was never flagged reports false rather
            // than failing.
            resizeModification(row);
            return modifiedFlags[row];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //LONG METHODS
    public abstract void putLong(int row, long value) throws Exception;

    public abstract long getLong(int row) throws Exception;

    //INT METHODS
    public abstract void putInt(int row, int value) throws Exception;

    public abstract int getInt(int row) throws Exception;

    //BOOL METHODS
    public abstract void putBool(int row, boolean value) throws Exception;

    public abstract boolean getBool(int row) throws Exception;

    //FLOAT METHODS
    public abstract void putFloat(int row, float value) throws Exception;

    public abstract float getFloat(int row) throws Exception;

    //DOUBLE METHODS
    public abstract void putDouble(int row, double value) throws Exception;

    public abstract double getDouble(int row) throws Exception;

    //STRING METHODS
    public abstract void putString(int row, String newText) throws Exception;

    public abstract String getString(int row) throws Exception;

    //BONUS STRING-BASED INT METHOD
    public abstract String getString(int row, int intMlm) throws Exception;

    //INT ARRAY METHODS
    public abstract void putIntArray(int row, int[] array);

    public abstract int[] getIntArray(int row);

    //FLOAT ARRAY METHODS
    public abstract void putFloatArray(int row, float[] floatArray);

    public abstract float[] getFloatArray(int row);

    //TRACE HEADER METHODS
    public int traceHeader_getIndex() throws Exception {
        try {
            if (traceIndex < 0) {
                throw new Exception(typeNames[7]);
            }
            return traceIndex;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void traceHeader_setIndex(int index) {
        // There is no check here, so a negative value puts the column back in the unset state.
        traceIndex = index;
    }

    /**
     * Twelve strings used as error messages and as keys for both factory methods; each slot starts
     * as "" and is overwritten by the static block below.
     */
    private static final String[] typeNames;
    static {
        String[] constants = new String[12]; java.util.Arrays.fill(constants, "");
        int constantIndex = 0;
        String input = "";
        int size = input.length();
        int sectionLength = 13;
        int position = -1;
        int key = 15;
        boolean secondPart = false;
        // each section is prefixed by its length; the first table uses key 15, the second key 1
        while (input.length() > 0) {
            position++;
            // The increment above steps over the length character that comes before every section
            // after the first.
            String currentSection = input.substring(position, position + sectionLength);
            char[] decoded = currentSection.toCharArray();
            for (int j = 0; j < decoded.length; j++) {
                decoded[j] = (char) (decoded[j] ^ (key ^ getXorValue(j)));
            }
            constants[constantIndex++] = new String(decoded).intern();
            position += sectionLength;
            if (position < size) {
                sectionLength = input.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // First table done: the loop switches to the second with key 1 and a first section
            // length of 10, and secondPart stops it once that table is also used up.
            input = "";
            size = input.length();
            sectionLength = 10;
            position = -1;
            key = 1;
            secondPart = true;
        }
        typeNames = constants;
    }

    /**
     * Cycles through seven values by position modulo 7, so position 9 gives 9 % 7 = 2 and returns
     * 38.
     */
    private static int getXorValue(int position) {
        switch (position % 7) {
            case 0:
                return 27;
            case 1:
                return 97;
            case 2:
                return 38;
            case 3:
                return 30;
            case 4:
                return 70;
            case 5:
                return 47;
            default:
                return 88;
        }
    }
}
