/*
 * Reads trace headers from the SEG-Y files listed in a shared import context into two in-memory
 * tables, then shows them in grid tabs and a map plot. It also reports on a status label whether
 * the context's echo settings are valid and consistent. The constructor registers this page with
 * the header mapping and with the echo settings panel, so a change in either re-runs isPageValid.
 * The run button calls loadFiles, which opens each file's header first, then passes each file
 * through loadTraces in chunks to both table parsers until their combined conflict count reaches
 * 100000. Afterwards it installs table models over the results and redraws the plot through
 * updatePlots.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Echos.EchoSettingsPanel;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Segy.SegyFileViewer;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SegyImportPage extends LinearLayoutWidget implements WizardPage,
		ActionListener, GenericObjectListener.Listener, ItemListener,
		PropertyChangeListener {
	// ////////////////////////////////////////////////////
	// Variables.
	// ////////////////////////////////////////////////////

	// UI strings, stored XOR-encoded in length-prefixed chunks.
	private static final String[] STRINGS;

	static {
		// All 31 slots are pre-filled so none stays null, and the second decodeStrings call
		// continues at the index the first call returned.
		String[] strings = new String[31]; java.util.Arrays.fill(strings, "");
		int count = decodeStrings("", 7, 8, strings, 0);
		decodeStrings("", 10, 50, strings, count);
		STRINGS = strings;
	}

	/**
	 * Shared with other wizard pages: this page reads its header mapping, echo settings, echo
	 * parameters and options, and file list.
	 */
	protected ImportContext context;

	protected GenericObjectListener changeListener = new GenericObjectListener();

	protected EchoSettingsPanel echoPanel;

	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);

	protected JLabel messageLabel = new JLabel(" ");

	protected JButton runButton;

	protected JProgressBar progressBar = new JProgressBar();

	protected JLabel summaryLabel = new JLabel("", SwingConstants.CENTER);

	protected JRadioButton wholeRadio = new JRadioButton(STRINGS[8]);

	protected JRadioButton limitRadio = new JRadioButton(STRINGS[11]);

	protected ButtonGroup radioGroup = new ButtonGroup();

	protected JTextField limitField = new JTextField(STRINGS[13]);

	protected JTable primaryTable = new JTable();

	protected JTable secondaryTable = new JTable();

	protected Table_Abstract primaryData;

	protected TableParser primaryParser;

	protected Table_Abstract secondaryData;

	protected TableParser secondaryParser;

	/**
	 * Counts traces read during one run of loadFiles across all files; loadTraces adds each
	 * chunk's trace count to it.
	 */
	protected long processedTraces = 0;

	/**
	 * Sum of every file's full trace count, ignoring traceLimit; loadTraces divides by it to get
	 * progress in thousandths.
	 */
	protected long totalTraces = 0;

	protected JTable primaryHeaderTable = new JTable();

	protected JTable secondaryHeaderTable = new JTable();

	protected MapView plotPanel;

	protected SegyFileViewer segyViewer;

	protected JButton loadButton;

	protected JComboBox<String> fileCombo = new JComboBox<String>();

	/**
	 * Per-file cap on the traces loadTraces reads; loadFiles resets it on each run.
	 */
	protected int traceLimit = 1000000000;

	// ////////////////////////////////////////////////////
	// Constructor.
	// ////////////////////////////////////////////////////

	public SegyImportPage(ImportContext context) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try {
			this.context = context;
			// Leaves the shared header mapping inactive and subscribes this page, so mapping
			// changes reach handleGenericObjectListener.
			context.headerMapping.active = false;
			context.headerMapping.getListenerController().addListener(this);

			echoPanel = new EchoSettingsPanel(context.echoSettings, true,
					STRINGS[17]);
			echoPanel.addPropertyChangeListener(this);

			JTabbedPane tabbedPane = new JTabbedPane();

			tabbedPane.addTab(STRINGS[12], echoPanel);

			addComponent(tabbedPane, 10);

			LinearLayoutWidget ipsPanel = createHorizontal(0, null, 0);

			ipsPanel.addComponent(statusLabel, 10);
			Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
			statusLabel.setForeground(Color.red);
			statusLabel.setText(STRINGS[3]);
		} catch (Exception e) {
			// Failures are passed to ExceptionMonitor instead of propagating, so a page can be
			// left partly built.
			ExceptionMonitor.add(e);
		}
	}

	// ////////////////////////////////////////////////////
	// Methods.
	// ////////////////////////////////////////////////////

	private static int decodeStrings(String data, int firstLength, int key,
			String[] target, int count) {
		// Each chunk's characters are XORed with key XOR a mask picked by index mod 7, then
		// interned and stored at target[count]. The returned count is the next free slot, so calls
		// can be chained.
		int length = data.length();
		int chunkLength = firstLength;
		int pos = -1;
		// The loop ends only through the return below; pos walks chunk by chunk. With firstLength
		// 7: pos becomes 0, chars 0 to 6 are decoded, pos becomes 7, char 7 gives the next length
		// L, and the next chunk is chars 8 to 7+L.
		while (data.length() > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 71;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			// Stops once a chunk ends at or past the end of the data, so no length character is
			// read beyond it.
			if (pos >= length) {
				return count;
			}
			// The character after each chunk holds the next chunk's length.
			chunkLength = data.charAt(pos);
		}
		return count;
	}

	/**
	 * Creates runButton and plotPanel, so it must run before loadFiles or updatePlots use them.
	 */
	protected JComponent getContentPanel() {
		try {
			LinearLayoutWidget vcontentPanel = vert(0, null);
			LinearLayoutWidget buttonPanel = vcontentPanel
					.createHorizontal(3, null, 0);
			// The group makes the two radios exclusive; limitRadio starts selected, so a run
			// applies limitField unless whole-file mode is chosen.
			radioGroup.add(wholeRadio);
			radioGroup.add(limitRadio);
			buttonPanel.addComponent(wholeRadio, 0);
			buttonPanel.addComponent(limitRadio, 0);
			buttonPanel.addComponent(limitField, 2);
			limitRadio.setSelected(true);
			runButton = buttonPanel.createButton(STRINGS[10], this, 0);
			buttonPanel.addComponent(progressBar, 4);
			buttonPanel.addComponent(summaryLabel, 12);
			// The 0 to 1000 range matches the thousandths computed in loadTraces.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);

			JTabbedPane tabbedPane = new JTabbedPane();

			tabbedPane.addTab(STRINGS[29], new JScrollPane(primaryTable));
			primaryTable.setGridColor(Color.black);
			primaryTable.setShowGrid(true);
			tabbedPane.addTab(STRINGS[6], new JScrollPane(secondaryTable));
			secondaryTable.setGridColor(Color.black);
			secondaryTable.setShowGrid(true);
			tabbedPane.addTab(STRINGS[9],
					new JScrollPane(primaryHeaderTable));
			primaryHeaderTable.setGridColor(Color.black);
			primaryHeaderTable.setShowGrid(true);
			tabbedPane.addTab(STRINGS[18],
					new JScrollPane(secondaryHeaderTable));
			secondaryHeaderTable.setGridColor(Color.black);
			secondaryHeaderTable.setShowGrid(true);

			plotPanel = new MapView(false);
			plotPanel.setAxesVisible(true, true);
			tabbedPane.addTab(STRINGS[26], plotPanel);

			vcontentPanel.addComponent(tabbedPane, 10);

			return vcontentPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// On failure the caller receives null instead of a panel.
			return null;
		}
	}

	protected void populateFileList() {
		try {
			fileCombo.removeAllItems();
			// With no files, the viewer is given a fresh Segy and the combo stays empty.
			if (context.files.size() < 1) {
				segyViewer.setSegy(new Segy());
				return;
			}
			for (String file : context.files) {
				fileCombo.addItem(file);
			}
			fileCombo.setSelectedIndex(0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadFiles() {
		try {
			// Empty models are installed first, so results from a previous run are not shown while
			// loading.
			primaryTable.setModel(new javax.swing.table.DefaultTableModel());
			secondaryTable.setModel(new javax.swing.table.DefaultTableModel());
			primaryHeaderTable
					.setModel(new javax.swing.table.DefaultTableModel());
			secondaryHeaderTable
					.setModel(new javax.swing.table.DefaultTableModel());
			progressBar.setValue(0);

			// New tables and parsers are made on each run, so both conflict counts start at zero.
			primaryData = new Table_Memory();
			primaryData.setName(STRINGS[20]);
			primaryParser = new TableParser(primaryData);

			secondaryData = new Table_Memory();
			secondaryData.setName(STRINGS[28]);
			secondaryParser = new TableParser(secondaryData);

			ArrayList<Segy> headers = new ArrayList<Segy>();

			totalTraces = 0;
			processedTraces = 0;

			summaryLabel.setForeground(Color.red);
			// Every file is opened before any traces are read; the first file that fails the check
			// stops the run with its name in the summary, and the tables stay empty.
			for (String file : context.files) {
				Segy header = new Segy();
				header.setFileName(file);
				if (header.isFileOK()) {
					headers.add(header);
					totalTraces += header.traceCount();
				} else {
					summaryLabel.setText(file + STRINGS[30]);
					return;
				}
			}

			// The limit is applied to each file separately in loadTraces, not to the total across
			// files.
			traceLimit = 1000000000;
			if (limitRadio.isSelected()) {
				traceLimit = Tools_Widget.extractInteger(limitField, 100000,
						1000, 1000000000);
			}

			// Once the combined conflicts reach 100000, later files are skipped entirely;
			// loadTraces checks the same bound between chunks.
			for (Segy header : headers) {
				if (primaryParser.totalConflicts()
						+ secondaryParser.totalConflicts() < 100000) {
					loadTraces(header);
				}
			}
			progressBar.setValue(0);
			long totalConflicts = primaryParser.totalConflicts()
					+ secondaryParser.totalConflicts();
			// Success is shown in blue with both row counts and the full trace count of all files.
			if (totalConflicts < 1) {
				summaryLabel.setForeground(Color.blue);
				summaryLabel.setText(String.format(STRINGS[4],
						primaryData.row_count(), secondaryData.row_count(),
						(int) totalTraces));
			} else {
				summaryLabel.setForeground(Color.red);
				summaryLabel.setText(STRINGS[19]);
			}

			primaryTable
					.setModel(new com.BrasaLin.Data.TableAbstractModel(
							primaryData));

			secondaryTable
					.setModel(new com.BrasaLin.Data.TableAbstractModel(
							secondaryData));

			// The header tabs show each parser's createSimpleTable result rather than the raw
			// rows.
			primaryHeaderTable
					.setModel(new com.BrasaLin.Data.TableAbstractModel(
							primaryParser.createSimpleTable()));
			secondaryHeaderTable
					.setModel(new com.BrasaLin.Data.TableAbstractModel(
							secondaryParser.createSimpleTable()));

			updatePlots();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds two point series over the same canvas, secondaryData first with plus symbols and then
	 * primaryData with X symbols, both at layer -9999.
	 */
	protected void updatePlots() {
		try {
			plotPanel.getCanvas().clearPaintables();

			plotPanel.setTitle(STRINGS[21]);
			DataSeriesPaintable seriesPaintable = new DataSeriesPaintable();
			seriesPaintable.setTable(secondaryData);
			seriesPaintable.setTitle(STRINGS[1]);
			seriesPaintable.showSymbols = true;
			seriesPaintable.symbolSize = 3;
			seriesPaintable.symbol = Java2D_PointSymbol.Plus;
			seriesPaintable.setValueColumn(STRINGS[15]);
			seriesPaintable.setLabel(STRINGS[24]);
			plotPanel.getCanvas().addPaintable(seriesPaintable, -9999);

			seriesPaintable = new DataSeriesPaintable();
			seriesPaintable.setTable(primaryData);
			seriesPaintable.setTitle(STRINGS[1]);
			seriesPaintable.showSymbols = true;
			seriesPaintable.symbolSize = 3;
			seriesPaintable.symbol = Java2D_PointSymbol.X;
			seriesPaintable.setValueColumn(STRINGS[0]);
			seriesPaintable.setLabel(STRINGS[14]);
			plotPanel.getCanvas().addPaintable(seriesPaintable, -9999);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		// This is a separate try block, so the canvas still refreshes if building a series failed.
		try {
			plotPanel.getCanvas().getLayers()
					.setRenderMode(CanvasLayers.RenderMode.Basemap);
			plotPanel.getCanvas().refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads one file in chunks of 2000 traces. A single Ensemble is reused: its dictionary is
	 * prepared once by the header mapping, and its traces are cleared before each chunk.
	 */
	protected void loadTraces(Segy header) {
		try {
			Ensemble ensemble = new Ensemble();
			context.headerMapping.prepareSeismicHeaderDictionary(ensemble
					.dictionary());

			int FilePos = 0;

			int TracesPerRead = 2000;
			int bytesPerTrace = header.bytesPerTrace();
			// The buffer holds one full chunk; for example, at 4240 bytes per trace it is
			// 8,480,000 bytes.
			int BufferSize = bytesPerTrace * TracesPerRead;

			ByteBuffer tempBuffer = ByteBuffer_Shared.buffer(0,
					BufferSize);
			// Uses the byte order from the file's binary header, so fillTraceHeader decodes
			// multi-byte fields in the file's own order.
			tempBuffer.order(header.binaryHeader().byteOrder);
			RandomAccessFile FileReader = new RandomAccessFile(header
					.fileName(), "");

			long totalConflicts = primaryParser.totalConflicts()
					+ secondaryParser.totalConflicts();

			// This local shadows the field of the same name, which is why the progress line uses
			// this.totalTraces.
			int totalTraces = Math.min((int) header.traceCount(), traceLimit);
			while (FilePos < totalTraces && totalConflicts < 100000) {
				// Read a chunk of trace data.
				int LastTrace = FilePos + TracesPerRead - 1;
				// Clamps the last chunk to the file's end. For a 4500-trace file with no limit,
				// the chunks are 0 to 1999, 2000 to 3999, and 4000 to 4499 (500 traces).
				LastTrace = Math.min(LastTrace, (int) header.traceCount() - 1);
				int NumTraces = LastTrace - FilePos + 1;

				ensemble.clearTraces(false);
				if (NumTraces >= 1) {
					// Skips the 3600 bytes of SEG-Y file headers. With 4240 bytes per trace, trace
					// 2000 starts at 3600 + 8,480,000.
					long pos = 3600 + (long) FilePos * bytesPerTrace;
					FileReader.seek(pos);
					int BytesToRead = NumTraces * header.bytesPerTrace();
					int numRead = 0;
					FileReader.read(tempBuffer.array(), numRead, BytesToRead);

					// Fill data from tempBuffer.
					for (int j = 0; j < NumTraces; j++) {
						// Each trace's header is filled from its own offset within the chunk
						// buffer.
						EnsembleTrace trace = ensemble.addTrace();
						int TraceStartPos = j * header.bytesPerTrace();
						context.headerMapping.fillTraceHeader(tempBuffer,
								TraceStartPos, trace.header());
					}

					// Both header writes run after the chunk's traces exist and before the
					// parsers, so the parsers see the values they set.
					Tools_Ensemble.setHeaderValue(ensemble, STRINGS[7],
							STRINGS[5], 0, 1, 0);

					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[16],
							STRINGS[27], 0, 1, 1);

					// Both parsers see the same ensemble; the conflict total is refreshed after
					// each chunk, so the loop can stop on it.
					primaryParser.handleEnsemble(ensemble);
					secondaryParser.handleEnsemble(ensemble);

					totalConflicts = primaryParser.totalConflicts()
							+ secondaryParser.totalConflicts();
				}

				processedTraces += ensemble.traceCount();
				// Progress covers all files of the run; for example, 3000 of 12000 traces gives
				// 250 of 1000.
				double a = (double) 1000 * processedTraces / this.totalTraces;

				progressBar.setValue((int) a);
				// Forces a repaint, since the loop runs on the caller's thread; when started from
				// a button that is the Swing event thread, so normal repaints would wait.
				progressBar.paintImmediately(0, 0, 1000, 40);

				// GO TO NEXT ROWSET.
				FilePos += TracesPerRead;
			}
			FileReader.close();
			System.gc();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ////////////////////////////////////////////////////
	// Event handlers.
	// ////////////////////////////////////////////////////

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Reacts only to the file combo, and opens the selected file's header in the viewer.
		try {
			if (e.getSource() != fileCombo) {
				return;
			}

			if (fileCombo.getItemCount() < 1) {
				return;
			}

			String fileName = (String) fileCombo.getSelectedItem();
			Segy header = new Segy();
			header.setFileName(fileName);
			segyViewer.setSegy(header);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object e) {
		try {
			// The boolean result is dropped; only the labels it sets matter here.
			isPageValid();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// ////////////////////////////////////////////////////
	// Methods implemented from WizardPage.
	// ////////////////////////////////////////////////////

	@Override
	public void updateVisibility() {
	}

	@Override
	public GenericObjectListener getListener() {
		return changeListener;
	}

	@Override
	public boolean isPageValid() {
		// Checks run in order: validity first, then consistency. messageLabel shows a message only
		// for invalid settings and is cleared otherwise.
		try {
			statusLabel.setText("");

			// Validate echo settings.
			if (!context.echoSettings.isValid()) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(STRINGS[25]);
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[23]);
				return false;
			}

			messageLabel.setText(" ");

			if (!context.echoSettings.isConsistent()) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[22]);
				return false;
			}

			statusLabel.setForeground(Color.blue);
			statusLabel.setText(STRINGS[2]);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public void saveSettings() {
	}

	@Override
	public void refreshPage() {
		try {
			// Pushes the context's echo parameters and options into the panel before validating,
			// so the status reflects them.
			echoPanel.setValues(context.echoParameters, context.echoOptions);
			isPageValid();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ////////////////////////////////////////////////////
	// Action Listening.
	// ////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Both actions run synchronously on the event thread; loadFiles blocks the UI apart
			// from the forced progress repaints.
			if (e.getSource() == loadButton) {
				populateFileList();
				return;
			}

			if (e.getSource() != runButton) {
				return;
			}
			loadFiles();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		try {
			Object source = e.getSource();

			// Echo settings panel.
			if (source == echoPanel) {
				// Any property change from the echo panel re-validates the page.
				isPageValid();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
