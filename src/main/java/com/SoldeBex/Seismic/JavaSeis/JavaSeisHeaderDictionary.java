package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary {

    public JavaSeisHeaderDictionary() {
	entries = new ArrayList<Entry>();
    }

    public void confirmDictionary() {
    }

    public class Entry {

	public String headerName;             // name that appears in Dictionary list
	public String displayName = defaultName; // name to display
	public String text;                   // text included as part of the header
	public int startPosition;             // start position of this header in one trace data buffer
	public int columnStart;               // column start position
	public int columnLength;              // column length
	public DataType dataType;             // data type of the header
	public String description;            // header description
	public int endPosition;               // end position of this header in one trace data buffer
	public boolean enabled = false;       // flag indicating if header is active
	public int typeCode;                  // type code of the header
	public int sortOrder;                 // sort order of this header

	public Entry() {
	    int[] buffer = JavaSeisWrapper.getSharedBuffer();
	    text = "";
	    dataType = DataType.Int;
	    if (buffer != null) {
		ExceptionMonitor.setState(new int[3]);
	    }
	}

	private static final String defaultName;

	// Decode the stored string
	static {
	    char[] chars = "".toCharArray();
	    int length = chars.length;
	    int key = 105;
	    for (int index = 0; index < length; index++) {
		int mask;
		switch (index % 7) {
		    case 0:
			mask = 11;
			break;
		    case 1:
			mask = 1;
			break;
		    case 2:
			mask = 6;
			break;
		    case 3:
			mask = 10;
			break;
		    case 4:
			mask = 107;
			break;
		    case 5:
			mask = 22;
			break;
		    default:
			mask = 12;
			break;
		}
		chars[index] = (char) (chars[index] ^ (key ^ mask));
	    }
	    defaultName = new String(chars).intern();
	}
    }

    public ArrayList<Entry> entries;
}
