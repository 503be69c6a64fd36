/*
 * A SegyFileWidget that keeps one header dictionary and applies it to each SEG-Y object it is
 * given.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The trace headers and samples of a SEG-Y file by trace number (SegyFileWidget),
 * the samples read through a header dictionary; setSegy shows another file.
 */
public class SegyFileViewer extends SegyFileWidget {

	protected Segy_Dictionary dictionary;

	public SegyFileViewer(Segy segy, Segy_Dictionary dictionary) {
		super(segy);
		try {
			this.dictionary = dictionary;
			segy.setSegyDictionary(dictionary);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// shows the file of another SEG-Y object; the one shown before is no longer followed
	public void setSegy(Segy segy) {
		try {
			this.segy = segy;
			// The stored dictionary is set again on the new object, so every file is read the same
			// way.
			segy.setSegyDictionary(dictionary);
			segy.getListenerController().addListener(this);
			// Called directly, so the new file is shown at once rather than on its next event.
			this.handleGenericObjectListener(segy, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
