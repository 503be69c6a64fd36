package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Reads a Segy file segment by segment, keyed by a selected header.
 */
public class SegyReadSegment {

    /**
     * Get the next Ensemble from the Segy.  Throws if no more ensembles can be read.
     *
     * @return next Ensemble, currently always null
     */
    public Ensemble nextEnsemble() throws Exception {
	try {

	    if (!hasMoreEnsembles()) {
		throw new Exception(errorMessage);
	    }

	    Ensemble newEns = null;

	    return newEns;

	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    /**
     * Checks if there are more ensembles to be read
     *
     * @return flag indicating if more ensembles can be read
     */
    public boolean hasMoreEnsembles() {
	try {
	    if (segy == null) {
		return false;
	    } else if (!segy.isFileOK()) {
		return false;
	    } else if (segy.traceCount() < 1) {
		return false;
	    } else if (headerIndex < 0) {
		return false;
	    } else if (atFirstEnsemble) {
		return true;
	    } else if (traceIndex < (segy.traceCount() - 1)) {
		return true;
	    }
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
	return false;
    }

    /**
     * Reset the read to the first ensemble.
     */
    public void reset() {
	atFirstEnsemble = true;
	ensembleIndex = -9999;
	traceIndex = -9999;
    }

    /**
     * Set the currently selected header index and type
     *
     * @param index Segy header index
     * @param type  type of the header
     */
    public void setHeader(int index, DataType type) {
	try {
	    headerIndex = index;
	    headerType = type;
	    headerValue = -9999;
	    reset();
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    /**
     * Set the Segy file of the Reader
     *
     * @param seg current Segy
     */
    public void setSegy(Segy seg) {
	try {
	    segy = seg;
	    reset();
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    /**
     * Get the current Segy File
     *
     * @return selected Segy file
     */
    public Segy segy() {
	return segy;
    }

    protected boolean atFirstEnsemble = true;
    protected Segy    segy        = null;      // current Segy file
    protected int     ensembleIndex      = -9999;                       // index of current ensemble
    protected int     traceIndex      = -9999;                       // index of current trace
    protected int     headerIndex      = -9999;                               // index of the currently selected header
    protected int     headerValue      = -9999;                      // value of the header to be read
    protected DataType headerType     = DataType.Int;                       // type of the header
    protected DataType dataType    = DataType.Int;                       // type of the data samples
    private static final String errorMessage;

    // Decode the stored string
    static {
	char[] chars = "".toCharArray();
	int length = chars.length;
	int key = 69;
	for (int index = 0; index < length; index++) {
	    int mask;
	    switch (index % 7) {
		case 0:
		    mask = 113;
		    break;
		case 1:
		    mask = 78;
		    break;
		case 2:
		    mask = 39;
		    break;
		case 3:
		    mask = 106;
		    break;
		case 4:
		    mask = 109;
		    break;
		case 5:
		    mask = 119;
		    break;
		default:
		    mask = 61;
		    break;
	    }
	    chars[index] = (char) (chars[index] ^ (key ^ mask));
	}
	errorMessage = new String(chars).intern();
    }
}
