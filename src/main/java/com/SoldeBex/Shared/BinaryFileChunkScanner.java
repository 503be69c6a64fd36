package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Class to read records from a binary file in a single ByteBuffer.  The record size is set in
 * the constructor.  The public buffer is reloaded on each call to hasMoreData().
 */
public class BinaryFileChunkScanner {

    //CLASS CONSTRUCTOR

    public BinaryFileChunkScanner(String _path, int _recordSize) throws Exception {
	String[] listenerState = GenericObjectListener.getState();
	try {
	    // create and load the row buffer
	    filePath = _path;
	    file = new RandomAccessFile(filePath, "");
	    fileLength = file.length();
	    rowIndex = 0;
	    recordSize = _recordSize;
	    chunkCount = (int) (fileLength / recordSize);
	    chunkBytes = recordSize * rowsPerChunk;
	    buffer = ByteBuffer.allocate(chunkBytes);
	    rowsInChunk = 0;
	    reset();
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	    throw ex;
	}
	if (listenerState == null) {
	    ExceptionMonitor.setState(new int[4]);
	}
    }

    //PUBLIC METHODS

    /**
     * Access to the data Buffer.  The user should use this to retrieve records.
     */
    public ByteBuffer buffer() {
	return buffer;
    }

    /**
     * Return the current number of rows in buffer.
     */
    public int numberOfRowsInChunk() {
	return rowsInChunk;
    }

    /**
     * Read the next set of records from the file into buffer.  The user must call this before
     * accessing chunk data in buffer.
     * @return flag indicating if records were read
     */
    public boolean hasMoreData() throws Exception {
	try {
	    if (rowIndex >= chunkCount) {
		return false;
	    }
	    int rowsRemaining = chunkCount - rowIndex;
	    rowsInChunk = rowsPerChunk;
	    rowsInChunk = Math.min(rowsInChunk, rowsRemaining);
	    int bytesToRead = rowsInChunk * recordSize;
	    file.read(buffer.array(), 0, bytesToRead);
	    rowIndex = rowIndex + rowsInChunk;
	    return true;
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	    throw ex;
	}
    }

    /**
     * Reset the scanner to the beginning of the file
     */
    public void reset() throws Exception {
	try {
	    file.seek(0);
	    rowIndex = 0;
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	    throw ex;
	}
    }

    /**
     * Close the underlying file.  Call this when you are done with the BinaryFileChunkScanner
     */
    public void close() throws Exception {
	try {
	    file.close();
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	    throw ex;
	}
    }

    //CLASS DATA

    public int rowIndex;            // current row element in file. Starts at zero.

    protected String filePath = "";      // filePath to the file being loaded
    protected RandomAccessFile file;      // file handle
    protected int recordSize;       // record size in bytes
    protected int chunkCount;       // number of records in the file
    protected int chunkBytes;       // number of bytes read in a single visit of the file
    protected int rowsPerChunk = 50000;           // maximum number of records per chunk
    protected long fileLength;      // length of file
    public int rowsInChunk;      // number of records in chunk

    protected ByteBuffer buffer;          // buffer of chunk data
}
