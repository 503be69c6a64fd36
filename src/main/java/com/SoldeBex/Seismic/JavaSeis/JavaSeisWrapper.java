package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper {

    public JavaSeisWrapper() {
	int[] buffer = getSharedBuffer();
	valid = false;
	numDimensions = 0;
	ready = true;
	if (ExceptionMonitor.getState() != null) {
	    setSharedBuffer(new int[2]);
	}
    }

    public String path() { return filePath; }

    public boolean valid() { return valid; }

    public int numDimensions() { return numDimensions; }

    public long[] counts() { return counts; }

    public void setJavaSeisPath(String path) {

    }

    public Table_Abstract rawHeaderTable() {
	return headerTable;
    }

    protected void loadEnsemble() throws Exception {

    }

    public boolean load_Cube_Volume_Frame(int cube, int frame, int volume) throws Exception {

	return true;
    }

    public static void setSharedBuffer(int[] bufferNumber) {
	sharedBuffer = bufferNumber;
    }

    public static int[] getSharedBuffer() { return sharedBuffer; }

    public int[] sizes;                                             // array with sizes for each dimension
    protected long[] counts;                          // array with counts for each dimension
    protected int numDimensions;                      // number of dimensions
    protected boolean ready;                                        // flag indicating Ensemble buffer is ready to read
    protected String filePath;                                        // path of the dataset
    protected Table_Abstract headerTable;           // raw header table
    protected boolean valid;                                            // flag indicating if the JavaSeis file is valid
    private static int[] sharedBuffer;

    static {
	if (getSharedBuffer() != null) {
	    setSharedBuffer(new int[2]);
	}
    }
}
