/*
 * Shows the headers of one SEG-Y file in two tabs, the text header viewer and a table of binary
 * header fields, under a path field that names the file. A path typed or browsed in the field goes
 * straight to the shared Segy object through setFileName. When the Segy object broadcasts with
 * itself as trigger, the table model reports its data changed and rereads every cell from the
 * Segy's header bytes. The table has rows only while the Segy reports its file as readable, and it
 * decodes values in the byte order of the Segy's binary header.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.nio.ByteBuffer;

import javax.swing.JTabbedPane;
import javax.swing.table.AbstractTableModel;

/**
 * The file headers of a SEG-Y file: the file is chosen here, for every view of
 * the same SEG-Y object; its text header (SegyTextViewer) and the fields of its
 * binary header, in the file's byte order. The dictionary is the one the trace
 * view reads through (SegyFileViewer).
 */
public class SegyHeaderPanel extends LinearLayoutWidget implements GenericObjectListener.Listener {

//--------------------------------------------------------------------------------------------
// constants
//--------------------------------------------------------------------------------------------

	// the SEG-Y rev1 binary header fields: first file byte (1-based), size in bytes, name
	protected static final Object[][] FIELDS = {
		{3201, 4, "Job identification number"},
		{3205, 4, "Line number"},
		{3209, 4, "Reel number"},
		{3213, 2, "Data traces per ensemble"},
		{3215, 2, "Auxiliary traces per ensemble"},
		{3217, 2, "Sample interval (microseconds)"},
		{3219, 2, "Sample interval of original recording"},
		{3221, 2, "Samples per data trace"},
		{3223, 2, "Samples per trace of original recording"},
		{3225, 2, "Data sample format code"},
		{3227, 2, "Ensemble fold"},
		{3229, 2, "Trace sorting code"},
		{3231, 2, "Vertical sum code"},
		{3233, 2, "Sweep frequency at start"},
		{3235, 2, "Sweep frequency at end"},
		{3237, 2, "Sweep length"},
		{3239, 2, "Sweep type code"},
		{3241, 2, "Trace number of sweep channel"},
		{3243, 2, "Sweep trace taper length at start"},
		{3245, 2, "Sweep trace taper length at end"},
		{3247, 2, "Taper type"},
		{3249, 2, "Correlated data traces"},
		{3251, 2, "Binary gain recovered"},
		{3253, 2, "Amplitude recovery method"},
		{3255, 2, "Measurement system"},
		{3257, 2, "Impulse signal polarity"},
		{3259, 2, "Vibratory polarity code"},
		{3501, 2, "SEG-Y format revision number"},
		{3503, 2, "Fixed length trace flag"},
		{3505, 2, "Number of extended textual headers"},
	};

//--------------------------------------------------------------------------------------------
// class members
//--------------------------------------------------------------------------------------------

	protected Segy segy;

	protected FileChooserWidget fileField;
	protected SegyTextViewer textViewer;
	protected AbstractTablePanel binaryTable = new AbstractTablePanel();
	protected BinaryHeaderTableModel binaryModel = new BinaryHeaderTableModel();

//--------------------------------------------------------------------------------------------
// constructor
//--------------------------------------------------------------------------------------------

	public SegyHeaderPanel(Segy segy, Segy_Dictionary dictionary) {
		super(Direction.Vertical, 3, null);
		try {
			this.segy = segy;
			// binaryModel is already built by its field initializer when this runs, so a broadcast
			// from the Segy object at any point after registration finds the model ready.
			this.segy.getListenerController().addListener(this);

			// File mode and required, through the four-argument constructor; every edit of its
			// text, keystroke by keystroke, reaches handleGenericObjectListener with this widget
			// as trigger.
			this.fileField = new FileChooserWidget(false, 3, "SEG-Y file", this);
			this.addComponent(this.fileField, 0);

			this.textViewer = new SegyTextViewer(segy);
			this.binaryTable.getTable().setModel(this.binaryModel);
			// Must follow setModel: setModel builds the table's columns from the model, and
			// setColumnWidth ignores a column the column model does not have yet. With auto resize
			// off, the Field column keeps this width.
			this.binaryTable.setColumnWidth(1, 300);

			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Text header", this.textViewer);
			tabs.addTab("Binary header", this.binaryTable);
			this.addComponent(tabs, 10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

//--------------------------------------------------------------------------------------------
// overriding methods
//--------------------------------------------------------------------------------------------

	// a path typed or chosen opens the file; a new file refreshes the binary header
	@Override
	public void handleGenericObjectListener(Object trigger, Object payload) {
		try {
			if (trigger == this.fileField) {
				this.segy.setFileName(this.fileField.getPath());
			}
			if (trigger == this.segy) {
				// Makes the table ask getRowCount and every cell again, so rows appear or vanish
				// as isFileOK changes.
				this.binaryModel.fireTableDataChanged();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

//--------------------------------------------------------------------------------------------
// binary header table
//--------------------------------------------------------------------------------------------

	public class BinaryHeaderTableModel extends AbstractTableModel {

		protected final String[] columnNames = {"Bytes", "Field", "Value"};

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		// no rows while the file is not a readable SEG-Y file
		@Override
		public int getRowCount() {
			return segy.isFileOK() ? FIELDS.length : 0;
		}

		@Override
		public Object getValueAt(int row, int column) {
			try {
				// Each FIELDS row holds the first byte, counted from 1 as in the file, and the
				// size; for the sample interval row, 3217 and 2 give the Bytes text 3217-3218.
				int first = (Integer) FIELDS[row][0];
				int size = (Integer) FIELDS[row][1];
				if (column == 0) return first + "-" + (first + size - 1);
				if (column == 1) return FIELDS[row][2];
				ByteBuffer header = ByteBuffer.wrap(segy.headerBytes()).order(segy.binaryHeader().byteOrder);
				// Index 0 of the header bytes is taken as file byte 3201, where the first field
				// starts, so the sample interval at 3217 is read at index 16; the absolute reads
				// leave the buffer position alone.
				int position = first - 3201;
				if (size == 4) return Integer.toString(header.getInt(position));
				// Two-byte fields are read as signed shorts, so a stored value above 32767 shows
				// as negative.
				return Integer.toString(header.getShort(position));
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			// Any failure, such as header bytes too short for the read, is reported and leaves the
			// cell empty.
			return "";
		}
	}
}
