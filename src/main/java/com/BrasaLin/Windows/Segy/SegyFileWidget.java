/*
 * Swing panel for browsing a SEG-Y file one block of traces at a time. A text field holding a
 * 1-based trace number and a slider holding the 0-based index stay in step, and either one calls
 * reloadTraces. That method reads up to ten 240-byte trace headers into TraceHeaderTableModel,
 * which shows them as the type picked in the combo box. It also loads ten traces into an Ensemble
 * shown by EnsembleTableModel, then broadcasts to this widget's own listeners. The shared updating
 * flag stops each control's listener from reacting to changes made in code, and it stays true
 * until the Segy source first notifies a readable file.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class SegyFileWidget extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener {

	/**
	 * Source file, whose listener controller calls handleGenericObjectListener; this widget checks
	 * the sender against this reference.
	 */
	protected Segy segy;
	/**
	 * Starts true, so control events are ignored until handleGenericObjectListener has set up the
	 * slider range and finished one reload.
	 */
	protected boolean updating = true;
	protected AbstractTablePanel headerTable = new AbstractTablePanel();
	protected AbstractTablePanel ensembleTable = new AbstractTablePanel();
	protected JTextField traceField = new JTextField("");
	protected JSlider traceSlider = new JSlider();
	protected JComboBox<String> formatCombo = new JComboBox<String>();
	protected TraceHeaderTableModel headerModel = new TraceHeaderTableModel();
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * Reused for every reload: reloadTraces clears it and refills it instead of allocating a new
	 * one.
	 */
	protected Ensemble ensemble = new Ensemble();

	public GenericObjectListener getBroadcaster() { return broadcaster; }

	public SegyFileWidget(Segy seg) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			segy = seg;
			segy.getListenerController().addListener(this);
			LinearLayoutWidget p2 = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			p2.addComponent(formatCombo, 0);
			// The four items must stay in this order, because itemStateChanged maps indices 0 to 3
			// to Int, Short, Float and FloatIBM.
			formatCombo.addItem(decodedStrings[14]);
			formatCombo.addItem(decodedStrings[26]);
			formatCombo.addItem(decodedStrings[43]);
			formatCombo.addItem(decodedStrings[52]);
			// The selection is set before the item listener is attached, and the model is set to
			// Int to match index 0.
			formatCombo.setSelectedIndex(0);
			formatCombo.addItemListener(this);
			headerModel.setDataType(DataType.Int);
			traceField.setMinimumSize(new Dimension(100, 13));
			traceField.addActionListener(this);
			p2.addComponent(traceField, 2);
			p2.addComponent(traceSlider, 10);
			traceSlider.addChangeListener(this);
			JTabbedPane tabs = new JTabbedPane();
			{
				String helptext = this.buildHelpText();
				// The help tab is added only when buildHelpText returned more than 10 characters;
				// it returns an empty string after a failure.
				if (helptext.length() > 10) {
					JEditorPane layoutEditor = new JEditorPane();
					layoutEditor.setContentType(decodedStrings[21]);
					layoutEditor.setEditable(false);
					layoutEditor.setText(helptext);
					tabs.addTab(decodedStrings[7], new JScrollPane(layoutEditor));
				}
			}
			tabs.addTab(decodedStrings[23], headerTable);
			tabs.addTab(decodedStrings[65], ensembleTable);
			this.addComponent(tabs, 10);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Builds one help entry by putting fixed text from decodedStrings between varName, label and
	 * defValue. On any exception it logs it and returns an empty string, so a bad entry drops out
	 * of the help text.
	 */
	protected String wrapValue(String varName, String label, String defValue) {
		String string = "";
		try {
			string = decodedStrings[56];
			string = string + varName;
			string = string + decodedStrings[32];
			string = string + label;
			string = string + decodedStrings[9];
			string = string + defValue;
			string = string + decodedStrings[12];
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			string = "";
		}
		return string;
	}

	/**
	 * Joins fixed fragments and one wrapValue entry per field into a single document for the help
	 * pane; the constructor gives the pane the content type from decodedStrings[21]. A failure
	 * anywhere gives an empty string, which keeps the help tab out.
	 */
	protected String buildHelpText() {
		String string = "";
		try {
			string = decodedStrings[44];
			string = string + decodedStrings[13];
			string = string + decodedStrings[34];
			string = string + decodedStrings[48];
			string = string + decodedStrings[49];
			string = string + decodedStrings[16];
			string = string + decodedStrings[25];
			string = string + decodedStrings[15];
			string = string + decodedStrings[2];
			string = string + decodedStrings[5];
			string = string + decodedStrings[22];
			string = string + decodedStrings[50];
			string = string + decodedStrings[17];
			string = string + decodedStrings[45];
			string = string + decodedStrings[4];
			string = string + decodedStrings[61];
			string = string + decodedStrings[33];
			string = string + this.wrapValue(decodedStrings[46], decodedStrings[3], decodedStrings[37]);
			string = string + this.wrapValue(decodedStrings[28], decodedStrings[55], decodedStrings[60]);
			string = string + this.wrapValue(decodedStrings[64], decodedStrings[41], decodedStrings[66]);
			string = string + this.wrapValue(decodedStrings[64], decodedStrings[24], decodedStrings[66]);
			string = string + this.wrapValue(decodedStrings[64], decodedStrings[47], decodedStrings[66]);
			string = string + this.wrapValue(decodedStrings[64], decodedStrings[40], decodedStrings[30]);
			string = string + this.wrapValue(decodedStrings[64], decodedStrings[10], decodedStrings[6]);
			string = string + this.wrapValue(decodedStrings[64], decodedStrings[59], decodedStrings[58]);
			string = string + this.wrapValue(decodedStrings[64], decodedStrings[57], decodedStrings[20]);
			string = string + this.wrapValue(decodedStrings[8], decodedStrings[39], decodedStrings[66]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[18], decodedStrings[66]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[19], decodedStrings[66]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[53], decodedStrings[66]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[27], decodedStrings[63]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[35], decodedStrings[42]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[62], decodedStrings[36]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[0], decodedStrings[54]);
			string = string + this.wrapValue(decodedStrings[11], decodedStrings[38], decodedStrings[29]);
			string = string + decodedStrings[1];
			string = string + decodedStrings[51];
			string = string + decodedStrings[31];
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			string = "";
		}
		return string;
	}

	/**
	 * Returns the model's own array, not a copy, so its contents change whenever loadTraces reads
	 * a new first header.
	 */
	public byte[] getFirstTraceHeader() {
		return headerModel.getFirstHeader();
	}

	/**
	 * Converts the 1-based text to a 0-based index, so "1" gives 0. Unparsable text is logged and
	 * gives 0.
	 */
	public int getTraceIndex() {
		try {
			String string = traceField.getText();
			int n = Integer.parseInt(string);
			return n - 1;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return 0;
		}
	}

	protected void reloadTraces() {
		try {
			// Sets an empty model first, so the header table shows nothing if the file is
			// unreadable or a later step throws.
			headerTable.getTable().setModel(new DefaultTableModel());
			if (!segy.isFileOK()) return;
			String string = traceField.getText();
			int n = Integer.parseInt(string);
			int traceIndex = n - 1;
			int bytesPerTrace = segy.bytesPerTrace();
			// Example: text "5" gives index 4, so headers are read for traces 4 to 13 starting at
			// byte 3600 + 4 × bytesPerTrace.
			headerModel.loadTraces(segy.fileName(), traceIndex, segy.binaryHeader().byteOrder, bytesPerTrace);
			headerTable.getTable().setModel(headerModel);
			try {
				ensemble.clearTraces(false);
				// Asks for ten consecutive trace indices, traceIndex up to traceIndex + 9. A
				// failure here is ignored, so the header table still loads and the broadcast still
				// runs.
				segy.populateEnsemble(ensemble, java.util.stream.LongStream.range(traceIndex, traceIndex + 10).toArray(), 10, true, true);
				EnsembleTableModel mod = new EnsembleTableModel(traceIndex, ensemble);
				ensembleTable.getTable().setModel(mod);
			} catch (Exception ex) {
			}
			// Runs after both tables have new models, so listeners see the new data;
			// getFirstTraceHeader is ready to read by then.
			this.broadcaster.broadcast(this, null);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			// Ignores slider moves made in code (by actionPerformed or
			// handleGenericObjectListener). The flag is set during the reload so the field update
			// cannot start another reload.
			if (updating) return;
			updating = true;
			// The slider holds a 0-based index, so the field shows one more: value 0 shows "1".
			traceField.setText(Integer.toString(1 + traceSlider.getValue()));
			this.reloadTraces();
			updating = false;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (updating) return;
			try {
				// Each index sets the header model's type, and setDataType fires a structure
				// change so the row count and cells update. Exceptions are rethrown unchanged by
				// wrapException and logged by the outer catch.
				if (formatCombo.getSelectedIndex() == 0) {
					headerModel.setDataType(DataType.Int);
				}
			} catch (Exception _ex) {
				throw SegyFileWidget.wrapException(_ex);
			}
			try {
				if (formatCombo.getSelectedIndex() == 1) {
					headerModel.setDataType(DataType.Short);
				}
			} catch (Exception _ex) {
				throw SegyFileWidget.wrapException(_ex);
			}
			try {
				if (formatCombo.getSelectedIndex() == 2) {
					headerModel.setDataType(DataType.Float);
				}
			} catch (Exception _ex) {
				throw SegyFileWidget.wrapException(_ex);
			}
			try {
				if (formatCombo.getSelectedIndex() == 3) {
					headerModel.setDataType(DataType.FloatIBM);
				}
			} catch (Exception _ex) {
				throw SegyFileWidget.wrapException(_ex);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (updating) return;
			String string = traceField.getText();
			// Parsing happens before the flag is set, so bad text is logged and the flag keeps its
			// old value.
			int n = Integer.parseInt(string);
			updating = true;
			n = n - 1;
			// Text "0" or a negative number gives -1 or less, which is clamped to index 0 for the
			// slider. The field text itself is left as typed, and reloadTraces reads it again.
			n = Math.max(n, 0);
			// Runs while updating is true, so the slider's change event is ignored and the trace
			// block is loaded only once.
			traceSlider.setValue(n);
			this.reloadTraces();
			updating = false;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Reacts only to notifications from this widget's Segy. The controls are enabled or disabled
	 * to match isFileOK. For a bad file it returns with updating still true, so the disabled
	 * controls stay ignored.
	 */
	public void handleGenericObjectListener(Object sender, Object data) {
		try {
			if (sender != segy) return;
			updating = true;
			formatCombo.setEnabled(segy.isFileOK());
			traceSlider.setEnabled(segy.isFileOK());
			traceField.setEnabled(segy.isFileOK());
			if (!segy.isFileOK()) return;

			int nt = (int) segy.traceCount();
			// The slider's top position is 8 below the trace count. Example: with 100 traces the
			// maximum is 92, so a slider at 95 is moved to 92 and the field shows "93".
			if (traceSlider.getValue() > nt - 8) {
				int n = nt - 8;
				n = Math.max(n, 0);
				traceSlider.setValue(n);
				// the text field shows 1-based trace numbers
				traceField.setText(Integer.toString(1 + n));
			}
			traceSlider.setMaximum(nt - 8);
			this.reloadTraces();
			updating = false;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Returns its argument unchanged. The callers rethrow the same exception so that the enclosing
	 * catch logs it.
	 */
	private static Exception wrapException(Exception exception) {
		return exception;
	}

	/**
	 * Text table indexed by position, used for the combo items, tab titles and help fragments. It
	 * is filled once by the static block below.
	 */
	private static final String[] decodedStrings;
	// decodes the string table
	static {
		// Every slot starts as an empty string. Each chunk taken from encoded is XOR-ed with a key
		// picked by the character position modulo 7, and the results are stored in order. A
		// character after each chunk gives the next chunk's length.
		String[] tmpArray = new String[67]; java.util.Arrays.fill(tmpArray, "");
		int tmpIndex = 0;
		String encoded = "";
		int chunkLength = "".length();
		char chunkSize = 10;
		int i = -1;
		outer:
		while (encoded.length() > 0) {
			int j = 59;
			i++;
			String xorData = encoded.substring(i, i + chunkSize);
			int decodeIteration = -1;
			while (true) {
				char[] charAry = xorData.toCharArray();
				for (int charIndex = 0, charCount = charAry.length; charIndex < charCount; charIndex++) {
					int keyChar = j;
					switch (charIndex % 7) {
					case 0:
						keyChar ^= 70;
						break;
					case 1:
						keyChar ^= 33;
						break;
					case 2:
						keyChar ^= 67;
						break;
					case 3:
						keyChar ^= 92;
						break;
					case 4:
						keyChar ^= 44;
						break;
					case 5:
						keyChar ^= 52;
						break;
					default:
						keyChar ^= 99;
					}
					charAry[charIndex] ^= keyChar;
				}
				String decoded = new String(charAry).intern();
				switch (decodeIteration) {
				case 0:
					tmpArray[tmpIndex++] = decoded;
					i += chunkSize;
					if (i < chunkLength) {
						chunkSize = encoded.charAt(i);
						break;
					}
					break outer;
				default:
					tmpArray[tmpIndex++] = decoded;
					i += chunkSize;
					if (i < chunkLength) {
						chunkSize = encoded.charAt(i);
						continue outer;
					}
					encoded = "";
					chunkLength = "".length();
					chunkSize = 17;
					i = -1;
					break;
				}
				j = 83;
				i++;
				xorData = encoded.substring(i, i + chunkSize);
				decodeIteration = 0;
			}
		}
		decodedStrings = tmpArray;
	}

	/**
	 * Table of sample values: column 0 is the sample row number and columns 1 onward are the
	 * ensemble's traces in load order.
	 */
	public class EnsembleTableModel extends AbstractTableModel
	{
		protected Ensemble ensemble;
		protected int firstTraceNumber;

		/**
		 * Two fixed texts, filled by the static block below: labels[0] is returned when there is
		 * no ensemble, and labels[1] for an empty ensemble or a failure.
		 */
		private static final String[] labels;
		static {
			String encoded = "";
			int chunkLength = "".length();
			char chunkSize = 5;
			String[] tmpArray = new String[2]; java.util.Arrays.fill(tmpArray, "");
			int tmpIndex = 0;
			int i = -1;
			if (encoded.length() > 0) do {
				i++;
				int j = 100;
				String xorData = encoded.substring(i, i + chunkSize);
				char[] charAry = xorData.toCharArray();
				for (int charIndex = 0, charCount = charAry.length; charIndex < charCount; charIndex++) {
					int keyChar = j;
					switch (charIndex % 7) {
					case 0:
						keyChar ^= 111;
						break;
					case 1:
						keyChar ^= 34;
						break;
					case 2:
						keyChar ^= 121;
						break;
					case 3:
						keyChar ^= 125;
						break;
					case 4:
						keyChar ^= 26;
						break;
					case 5:
						keyChar ^= 6;
						break;
					default:
						keyChar ^= 65;
					}
					charAry[charIndex] ^= keyChar;
				}
				tmpArray[tmpIndex++] = new String(charAry).intern();
				i += chunkSize;
				if (i < chunkLength) {
					chunkSize = encoded.charAt(i);
				} else {
					break;
				}
			} while (true);
			labels = tmpArray;
		}

		public EnsembleTableModel(int startTrace, Ensemble data) {
			super();
			boolean evaluateOnly = SegyTraceHelper.getFlag() != 0;
			ensemble = data;
			firstTraceNumber = startTrace;
			if (evaluateOnly) {
				RefractionContext.update(new int[5]);
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			try {
				if (columnIndex < 1) return " ";
				// firstTraceNumber is 0-based, so column 1 gets the 1-based number of the first
				// trace. Example: start 4 names column 1 "5".
				return Integer.toString(columnIndex + firstTraceNumber);
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
				return labels[1];
			}
		}

		@Override
		public int getRowCount() {
			try {
				if (ensemble == null) return 0;
				if (ensemble.traceCount() < 1) return 0;
				// The row count comes from the first trace alone; the code assumes every trace in
				// the ensemble has that many samples.
				return ensemble.trace(0).data().length();
			} catch (Exception exception) {
				exception.printStackTrace();
				return 0;
			}
		}

		@Override
		public int getColumnCount() {
			try {
				if (ensemble == null) return 0;
				if (ensemble.traceCount() < 1) return 0;
				// Adds one column for the sample-number column at index 0.
				return 1 + ensemble.traceCount();
			} catch (Exception exception) {
				exception.printStackTrace();
				return 0;
			}
		}

		@Override
		public Object getValueAt(int row, int colIndex) {
			Object returnObj = labels[0];
			try {
				if (ensemble == null) return returnObj;
				if (ensemble.traceCount() < 1) return labels[1];
				// Column c shows trace c - 1, as text from the trace's data.
				if (colIndex >= 1) return ensemble.trace(colIndex - 1).data().getStringValue(row);
				return Integer.toString(row);
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
				return labels[1];
			}
		}
	}

	/**
	 * Shows up to ten raw 240-byte trace headers side by side. Row r reads the value starting at
	 * byte offset r in each header, using the chosen DataType and the file's byte order.
	 */
	public class TraceHeaderTableModel extends AbstractTableModel
	{
		/**
		 * Column titles for columns 1 to 10, which loadTraces overwrites with 1-based trace
		 * numbers.
		 */
		protected ArrayList<String> headerNames = new ArrayList<String>();
		/**
		 * Ten preallocated 240-byte buffers, reused by every load; only the first traceCount of
		 * them hold current data.
		 */
		protected ArrayList<ByteBuffer> traceBuffers = new ArrayList<ByteBuffer>();
		protected DataType dataType = DataType.Int;
		protected int traceCount = 0;
		/**
		 * Scratch buffer for each header read from disk, and a copy of the first header read in
		 * the latest load.
		 */
		protected byte[] currentHeader = new byte[240];
		protected byte[] firstHeader = new byte[240];
		/**
		 * Row captions for column 0: labelsOne is used for Short and labelsTwo for all other
		 * types, so each row's caption matches the width of the value read.
		 */
		protected ArrayList<String> labelsOne = new ArrayList<String>();
		protected ArrayList<String> labelsTwo = new ArrayList<String>();

		private static final String[] labels;
		static {
			String[] tmpArray = new String[8]; java.util.Arrays.fill(tmpArray, "");
			int tmpIndex = 0;
			String encoded = "";
			int chunkLength = "".length();
			char chunkSize = 8;
			int i = -1;
			outer:
			while (encoded.length() > 0) {
				int j = 2;
				i++;
				String xorData = encoded.substring(i, i + chunkSize);
				int decodeIteration = -1;
				while (true) {
					char[] charAry = xorData.toCharArray();
					for (int charIndex = 0, charCount = charAry.length; charIndex < charCount; charIndex++) {
						int keyChar = j;
						switch (charIndex % 7) {
						case 0:
							keyChar ^= 42;
							break;
						case 1:
							keyChar ^= 127;
							break;
						case 2:
							keyChar ^= 97;
							break;
						case 3:
							keyChar ^= 83;
							break;
						case 4:
							keyChar ^= 15;
							break;
						case 5:
							keyChar ^= 2;
							break;
						default:
							keyChar ^= 11;
						}
						charAry[charIndex] ^= keyChar;
					}
					String decoded = new String(charAry).intern();
					switch (decodeIteration) {
					case 0:
						tmpArray[tmpIndex++] = decoded;
						i += chunkSize;
						if (i < chunkLength) {
							chunkSize = encoded.charAt(i);
							break;
						}
						break outer;
					default:
						tmpArray[tmpIndex++] = decoded;
						i += chunkSize;
						if (i < chunkLength) {
							chunkSize = encoded.charAt(i);
							continue outer;
						}
						encoded = "";
						chunkLength = "".length();
						chunkSize = 7;
						i = -1;
						break;
					}
					j = 60;
					i++;
					xorData = encoded.substring(i, i + chunkSize);
					decodeIteration = 0;
				}
			}
			labels = tmpArray;
		}

		public TraceHeaderTableModel() {
			super();
			boolean evaluateOnly = SegyTraceHelper.getFlag() != 0;
			try {
				int i;
				for (i = 0; i < 10; i++) {
					headerNames.add(labels[5]);
					traceBuffers.add(ByteBuffer.allocate(240));
					if (evaluateOnly) break;
					if (evaluateOnly) continue;
				}
				for (i = 1; i <= 240; i++) {
					// Row i - 1 gets the pair (i, i + 1) for 2-byte values or (i, i + 3) for
					// 4-byte values, matching the 1-based bytes read at offset i - 1.
					labelsOne.add(String.format(labels[4], i, i + 1));
					labelsTwo.add(String.format(labels[6], i, i + 3));
					if (evaluateOnly) break;
					if (evaluateOnly) continue;
				}
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
			}
		}

		public void clearTraces() {
			try {
				traceCount = 0;
				fireTableStructureChanged();
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
			}
		}

		public void setDataType(DataType dt) {
			try {
				dataType = dt;
				fireTableStructureChanged();
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
			}
		}

		public void loadTraces(String filename, int firstTraceIndex, ByteOrder bom, int bytesPerTrace) {
			boolean evaluateOnly = SegyTraceHelper.getFlag() != 0;
			try {
				traceCount = 0;
				RandomAccessFile file = new RandomAccessFile(filename, "");
				// Files shorter than 3600 bytes, the size of the SEG-Y textual and binary file
				// headers, cannot hold any trace. The load stops and leaves traceCount at 0.
				if (file.length() < 3600) {
					file.close();
					return;
				}
				long fileLen = file.length();
				for (int t = 0; t < 10; t++) {
					int tt = firstTraceIndex + t;
					// Trace headers follow the 3600-byte file header, one every bytesPerTrace
					// bytes. The cast to long keeps large indices from overflowing int.
					long seekTo = 3600 + (long) tt * bytesPerTrace;

					try {
						if (evaluateOnly) return;
						// Offsets before the data area, past the end of the file, or with fewer
						// than 240 bytes left are skipped. Loaded headers are packed into the next
						// free buffer, so column order follows the traces that were read, with
						// gaps closed up.
						if (seekTo < 3600) continue;
						if (seekTo >= fileLen) continue;
						file.seek(seekTo);
						if (file.read(currentHeader, 0, 240) != 240) continue;
					} catch (Exception exception) {
						throw SegyFileWidget.wrapException(exception);
					}
					ByteBuffer buffer = traceBuffers.get(traceCount);
					try {
						buffer.rewind();
						buffer.put(currentHeader);
						// Sets the byte order used by the absolute getShort, getInt, getFloat and
						// getLong reads in getValueAt. Those reads ignore the buffer's position.
						buffer.order(bom);
						headerNames.set(traceCount, Integer.toString(tt + 1));
						if (traceCount == 0) {
							// Only the first header read in this load is copied. If none can be
							// read, firstHeader keeps the bytes from an earlier load.
							System.arraycopy(currentHeader, 0, firstHeader, 0, 240);
						}
					} catch (Exception _ex) {
						throw SegyFileWidget.wrapException(_ex);
					}
					traceCount++;
				}
				file.close();
				this.fireTableStructureChanged();
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
			}
		}

		public byte[] getFirstHeader() {
			return firstHeader;
		}

		@Override
		public String getColumnName(int column) {
			try {
				if (column == 0) return labels[1];
				return headerNames.get(column - 1);
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
				return labels[7];
			}
		}

		@Override
		public int getRowCount() {
			// 237 rows for 4-byte types, so that the last read starts at offset 236 and ends at
			// byte 239. Short has 2 more rows, because a 2-byte value fits up to offset 238.
			int nrows = 237;
			if (dataType == DataType.Short) nrows += 2;
			return nrows;
		}

		@Override
		public int getColumnCount() {
			return 1 + traceCount;
		}

		@Override
		public Object getValueAt(int rowIndex, int colIndex) {
			try {
				if (colIndex == 0) {
					try {
						if (dataType == DataType.Short) return labelsOne.get(rowIndex);
					} catch (Exception _ex) {
						throw SegyFileWidget.wrapException(_ex);
					}
					return labelsTwo.get(rowIndex);
				}
				int t = colIndex - 1;
				try {
					// Columns with no loaded trace show a fixed placeholder instead of stale
					// buffer data.
					if (t < 0) return labels[2];
					if (t >= traceCount) return labels[2];
				} catch (Exception _ex) {
					throw SegyFileWidget.wrapException(_ex);
				}
				ByteBuffer buffer = traceBuffers.get(t);
				if (dataType == DataType.Short) return Integer.toString(buffer.getShort(rowIndex));
				if (dataType == DataType.Int) return Integer.toString(buffer.getInt(rowIndex));
				if (dataType == DataType.Float) return Float.toString(buffer.getFloat(rowIndex));
				if (dataType == DataType.Long) return Long.toString(buffer.getLong(rowIndex));
				if (dataType == DataType.FloatIBM) {
					// IBM floats are read from the backing array by a helper. They do not go
					// through the buffer's getters.
					float f = Tools_ByteArray.extractFloatUsingIBM(buffer.array(), rowIndex);
					return Float.toString(f);
				}
				return labels[0];
			} catch (Exception exception) {
				ExceptionMonitor.add(exception);
			}
			// Reached only after an exception, which is logged and shown as a fixed placeholder in
			// the cell.
			return labels[3];
		}
	}

}
