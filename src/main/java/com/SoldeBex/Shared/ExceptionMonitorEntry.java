package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * defines an exception for the exception monitor
 */
public class ExceptionMonitorEntry extends AbstractTableModel {

    public ExceptionMonitorEntry(Exception e) {
	try {
	    exception = e;
	    Date date = new Date();
	    timestamp = date.toString();
	    stackTrace = exception.getStackTrace();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    public StackTraceElement[] getStackTraceArray() {
	return stackTrace;
    }

    @Override
    public int getRowCount() {
	if(stackTrace == null) {
	    return 0;
	} else {
	    return stackTrace.length;
	}
    }

    @Override
    public int getColumnCount() {
	if(stackTrace == null) {
	    return 0;
	} else {
	    return 4;
	}
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	try {
	    if(stackTrace == null) {
		return "";
	    } else if((rowIndex < 0) || (rowIndex >= getRowCount())) {
		return "";
	    } else if((columnIndex < 0) || (columnIndex >= 4)) {
		return "";
	    } else if(columnIndex == 0) {
		return stackTrace[rowIndex].getClassName();
	    } else if(columnIndex == 1) {
		return stackTrace[rowIndex].getFileName();
	    } else if(columnIndex == 2) {
		return Integer.toString(stackTrace[rowIndex].getLineNumber());
	    } else if (columnIndex == 3) {
		return stackTrace[rowIndex].getMethodName();
	    } else {
		return "";
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return "";
    }

    @Override
    public String getColumnName(int column) {
	try {
	    if(column == 0) {
		return columnNames[5];
	    } else if(column == 1) {
		return columnNames[1];
	    } else if (column == 2) {
		return columnNames[0];
	    } else if (column == 3) {
		return columnNames[2];
	    } else {
		return columnNames[4];
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return columnNames[3];
    }

    public Exception exception;
    public String timestamp;
    protected StackTraceElement[] stackTrace;
    private static final String[] columnNames;

    // Decode the stored strings; each segment is prefixed by its length
    static {
	String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	String data = "";
	int length = data.length();
	char segmentLength = '\u000b';
	int position = -1;
	outer:
	while (true) {
	    int key = 98;
	    position++;
	    String segment = data.substring(position, Math.min(position + segmentLength, data.length()));
	    int phase = -1;
	    while (true) {
		char[] chars = segment.toCharArray();
		for (int index = 0; index < chars.length; index++) {
		    int mask;
		    switch (index % 7) {
			case 0:
			    mask = 48;
			    break;
			case 1:
			    mask = 106;
			    break;
			case 2:
			    mask = 55;
			    break;
			case 3:
			    mask = 108;
			    break;
			case 4:
			    mask = 12;
			    break;
			case 5:
			    mask = 50;
			    break;
			default:
			    mask = 31;
			    break;
		    }
		    chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		String value = new String(chars).intern();
		switch (phase) {
		    case 0:
			decoded[count++] = value;
			if ((position += segmentLength) < length) {
			    segmentLength = data.charAt(position);
			    break;
			}
			columnNames = decoded;
			break outer;
		    default:
			decoded[count++] = value;
			if ((position += segmentLength) < length) {
			    segmentLength = data.charAt(position);
			    continue outer;
			}
			data = "";
			length = data.length();
			segmentLength = '\n';
			position = -1;
			break;
		}
		key = 73;
		position++;
		segment = data.substring(position, Math.min(position + segmentLength, data.length()));
		phase = 0;
	    }
	}
    }
}
