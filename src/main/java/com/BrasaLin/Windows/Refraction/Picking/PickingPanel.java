package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel that groups traces into offset bins for picking.
 * Manages a JTable of offset bins, a compute button, and a progress bar.
 */
public class PickingPanel extends LinearLayoutWidget implements
		ActionListener, ListSelectionListener, ITraceTableScannerMonitor {

	public Ensemble getEnsemble() { return ensemble; }
	public GenericObjectListener getListener() { return listener; }

	public PickingPanel(boolean _withButtons, boolean _silent) {
		super(Direction.Vertical, 0, null);
		try {
			silent = _silent;
			GridLayoutWidget grid;
			int row;

			grid = createGridLayoutWidget(0, labels[7], 0);
			row = 0;
			grid.addSimple(row++, new JLabel(labels[3]), widthField);
			grid.addSimple(row++, mirrorCheckBox, new JLabel(labels[9]));
			grid.addSimple(row++, computeButton, progressBar);
			progressBar.setMaximum(100);

			if (_withButtons) {
				grid = createGridLayoutWidget(0, labels[2], 0);
				row = 0;
				grid.addSimple(row++, previousButton, nextButton);
				nextButton.addActionListener(this);
				previousButton.addActionListener(this);
			}

			computeButton.addActionListener(this);

			tableWidget.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tableWidget.getTable().getSelectionModel().addListSelectionListener(this);
			tableWidget.getTable().setModel(model);

			addComponent(tableWidget, 10);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			}
		}

	//  IMPLEMENTATIONS
	@Override
	public void valueChanged(ListSelectionEvent e) {
		RefractionContext[] c = PickingSupport.getContexts();
		try {
			if (updating)
				return;
			if (e.getSource() != tableWidget.getTable().getSelectionModel())
				return;
			if (!updating) {
				if (silent) {
					listener.broadcast(this, null);
					if (c != null)
						return;
						}
				refresh();
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	public void refresh() {
		try {
			if (silent)
				return;
			updateEnsemble(ensemble, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			}
		}
	public void updateEnsemble(Ensemble ens, boolean bLocalOnly) {
		try {
			//  retrieve traces from selected bin.
			int indexSelected = tableWidget.getTable().getSelectedRow();
			int nBinMax = model.scanner.bins.size();
			try {
				ens.clearTraces(false);
				if (indexSelected < 0 || indexSelected >= nBinMax)
					return;
			} catch (Exception _ex) {
				throw wrapException(_ex);
				}
			PickBin bin = model.scanner.bins.get(indexSelected);

			//  load the bin's traces into the ensemble and sort them
			RefractionContext context = RefractionContext.getInstance();
			try {
				context.ensemble_Indices(ens, bin.samples, bin.count, true);
				ens.sortInt(0, labels[6], labels[12], labels[1], labels[0]);
				if (bLocalOnly)
					listener.broadcast(this, null);
			} catch (Exception _ex) {
				throw wrapException(_ex);
				}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			}
		}
	@Override
	public void setPercentDone(double percent) {
		try {
			progressBar.setValue((int) percent);
			progressBar.paintImmediately(0, 0, 600, 30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			}
		}
	public void setMessage(String message) {
	}
	public void startScan() {
		try {
			updating = true;
			int windowWidth = Tools_Widget.extractInteger(widthField, 50, 1, 5000);
			model.scanner.mirrored = mirrorCheckBox.isSelected();
			model.scanner.scanTraces(this, windowWidth);
			progressBar.setValue(0);
			model.fireTableStructureChanged();
			progressBar.setValue(0);
			model.fireTableStructureChanged();
			tableWidget.getTable().setRowSelectionInterval(0, 0);
			updating = false;
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			}
		}
	public void selectNext(boolean bDoRefresh) {
		try {
			int nBins = model.scanner.bins.size();
			if (nBins < 1)
				return;
			int iIndex = tableWidget.getTable().getSelectedRow();
			if (iIndex >= nBins - 1)
				return;
			updating = true;
			tableWidget.getTable().setRowSelectionInterval(iIndex + 1, iIndex + 1);
			updating = false;
			if (bDoRefresh)
				refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			}
		}
	public void selectPrevious(boolean bDoRefresh) {
		try {
			int nBins = model.scanner.bins.size();
			if (nBins < 1)
				return;
			int iIndex = tableWidget.getTable().getSelectedRow();
			if (iIndex < 1)
				return;
			updating = true;
			tableWidget.getTable().setRowSelectionInterval(iIndex - 1, iIndex - 1);
			updating = false;
			if (bDoRefresh)
				refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			}
		}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == computeButton) {
				startScan();
				return;
				}
			if (e.getSource() == previousButton) {
				selectPrevious(true);
				return;
				}
			if (e.getSource() == nextButton) 
				selectNext(true);
		} catch (Exception _ex) {
			ExceptionMonitor.add(_ex);
		}}

	private static Exception wrapException(Exception e) {
		return e;
		}

	//  INTERNALS
	/** A bin of the offset stack.
	 */
	protected class PickBin {
		public int sign = 1;								//  +1 or -1
		public int count = 0;								//  count of traces in the bin

		/** Row indices of the traces gathered in this bin.
		 */
		public long[] samples;								//  indices
		public double start;								//  offset range
		public double end;
	}
	/** Offset Stacking scanner.
	 * Scans through the shot table and its associated traces in order to perform an offset stacking.
	 * Resulting bins are gathered into an internal ArrayList, and a reference to these bins
	 * may be retrieved from the PickTableModel.
	 */
	protected class PickScanner extends TraceTableScanner {
		protected int phase = 0;						//  0 = inventory, 1 = population, 2 = selection
		public boolean mirrored = false;				//  whether mirror imaging is requested
		public ArrayList<PickBin> bins = new ArrayList<PickBin>();
		protected double windowWidth = 100.0;			//  bin width
		protected double[] shotOffsets;					//  stored offsets for shots
		protected double[] receiverOffsets;				//  stored offsets for receivers
		protected double accumulated;					//  largest offset found during inventory

		/** Compute offsets, projected onto the DB axis
		 * 
		 * @return double[]: offsets for the requested table
		 */
		protected double[] projectOffsets(double angleRad, Table_Abstract table) {
			RefractionContext[] c = PickingSupport.getContexts();
			try {
				int n = table.row_count();
				double[] offsets = new double[n];
				int ixx = table.column_indexOfColumn(columnNames2[0]);
				int ixy = table.column_indexOfColumn(columnNames2[1]);
				for (int i = 0; i < n; ++i) {
					double x = table.getDouble(i, ixx);
					double y = table.getDouble(i, ixy);
					try {
						if (c == null)
							return offsets;
						offsets[i] = x * Math.cos(angleRad) + y * Math.sin(angleRad);
					} catch (Exception e) {
						throw wrapException2(e);
						}
					}
				return offsets; 
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return null;
				}
			}
		public void scanTraces(ITraceTableScannerMonitor _scanMonitor, double _windowWidth) {
			RefractionContext[] c = PickingSupport.getContexts();
			try {
				bins.clear();
				windowWidth = Math.max(10.0, _windowWidth);
				RefractionContext context = RefractionContext.getInstance();
				ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
				double angleRad = DatabaseNameChecker.getAngle();
				shotOffsets = projectOffsets(angleRad, context.shotTable());
				receiverOffsets = projectOffsets(angleRad, context.receiverTable());

				//  phase 0: inventory. Obtain shots' offsets along the database direction.
				phase = 0;
				accumulated = 0;
				scan(traceTable, _scanMonitor);

				//  phase 0bis: Detect largest offset, set up bins
				++phase;
				accumulated += windowWidth;
				int nBins = (int) (accumulated / windowWidth);
				for (int i = 0; i < nBins; ++i) {
					PickBin bin = new PickBin();
					try {
						bin.start = i * windowWidth;
						bin.end = bin.start + windowWidth;
						bins.add(bin);
						if (c == null)
							return;
						if (!mirrored)
							continue;
					} catch (Exception e) {
						throw wrapException2(e);
						}
					bin = new PickBin();
					bin.sign = -1;
					bin.start = i * windowWidth;
					bin.end = bin.start + windowWidth;
					bins.add(bin);
					}

				//  phase 1: population. Count traces per bin
				phase = 1;
				scan(traceTable, _scanMonitor);

				//  allocate arrays
				try {
					for (PickBin bin : bins) {
						if (c == null)
							return;
						if (bin.count > 0) 
							bin.samples = new long[bin.count];
						bin.count = 0;
						if (c == null)
							break;
						}
				} catch (Exception _ex) {
					throw wrapException2(_ex);
					}

				//  phase 2: fill bins with trace indices
				phase = 2;
				scan(traceTable, _scanMonitor);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				}
			}
		@Override
		public void process() throws Exception {
			try {
				if (phase == 0) {
					accumulated = Math.max(accumulated, offset);
					return;
					}
				int index = (int) (offset / windowWidth);
				PickBin bin = bins.get(index);

				//  next section applies to even bins mirrored.
				if (mirrored) {
					index *= 2;
					double w = receiverOffsets[receiverRow] - shotOffsets[shotRow];
					try {
						if (w < 0) {
							++index;
							}
					} catch (Exception e) {
						throw wrapException2(e);
						}
					bin = bins.get(index);
					}
				if (phase == 1) {
					++bin.count;
					return;
					}
				if (bin.count < bin.samples.length) {
					bin.samples[bin.count] = rowIndex;
					++bin.count;
					}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				}
			}

		@Override
		public void finish() throws Exception {
		}

		private static Exception wrapException2(Exception e) {
			return e;
			}

		private static final String[] columnNames2;

		//  decode the string table
		static {
			String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int sourceLength = "".length();
			char chunkLength = '\u0007';
			int position = -1;
			outer:
			while (true) {
				position++;
				char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
				int charCount = chars.length;
				int key = 106;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String text = new String(chars).intern();
						decoded[count++] = text;
						if ((position += chunkLength) < sourceLength) {
							chunkLength = source.charAt(position);
							break;
							}
						columnNames2 = decoded;
						break outer;
						}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 117;
							break;
						case 1:
							mask = 70;
							break;
						case 2:
							mask = 73;
							break;
						case 3:
							mask = 43;
							break;
						case 4:
							mask = 17;
							break;
						case 5:
							mask = 64;
							break;
						default:
							mask = 8;
							break;
						}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					}
				}
			}
		}
	/** Table model for the Pick table
	 */
	protected class PickTableModel extends AbstractTableModel {
		public PickScanner scanner = new PickScanner();

		@Override
		public String getColumnName(int col) {
			try {
				if (col == 0)
					return columnLabels[0];
				else if (col == 1)
					return columnLabels[2];
				else if (col == 2)
					return columnLabels[10];
				else if (col == 3)
					return columnLabels[1];
				else
					return columnLabels[6];
			} catch (Exception _ex) {
				ExceptionMonitor.add(_ex);
				return columnLabels[5];
				}
			}
		@Override
		public int getColumnCount() {
			return 4;
			}
		@Override
		public int getRowCount() {
			return scanner.bins.size();
			}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if (rowIndex < 0 || rowIndex >= scanner.bins.size())
					return columnLabels[3];
				if (columnIndex == 0)
					return Integer.toString((int) (0.5 + scanner.bins.get(rowIndex).start));
				if (columnIndex == 1)
					return Integer.toString((int) (0.5 + scanner.bins.get(rowIndex).end));
				if (columnIndex == 2)
					return Integer.toString(scanner.bins.get(rowIndex).count);
				if (columnIndex != 3)
					return columnLabels[8];
				if (!scanner.mirrored)
					return columnLabels[7];
				if (scanner.bins.get(rowIndex).sign < 0)
					return columnLabels[9];
				return columnLabels[4];
			} catch (Exception _ex1) {
				ExceptionMonitor.add(_ex1);
				return columnLabels[5];
				}
			}
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		private static final String[] columnLabels;

		//  decode the string table
		static {
			String[] decoded = new String[11]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int sourceLength = "".length();
			char chunkLength = '\u0007';
			int position = -1;
			outer:
			while (true) {
				int key = 109;
				position++;
				String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
				int mode = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String text = new String(chars).intern();
							switch (mode) {
								case 0:
									decoded[count++] = text;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										break;
										}
									columnLabels = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										continue outer;
										}
									source = "";
									sourceLength = "".length();
									chunkLength = '\b';
									position = -1;
									break;
								}
							key = 85;
							position++;
							chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
							mode = 0;
							break;
							}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 63;
								break;
							case 1:
								mask = 39;
								break;
							case 2:
								mask = 61;
								break;
							case 3:
								mask = 31;
								break;
							case 4:
								mask = 16;
								break;
							case 5:
								mask = 43;
								break;
							default:
								mask = 16;
								break;
							}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
						}
					}
				}
			}
		}
	protected JTextField widthField = new JTextField(labels[5]);
	protected JCheckBox mirrorCheckBox = new JCheckBox(labels[10]);
	protected JButton computeButton = new JButton(labels[4]);
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton nextButton = new JButton(labels[11]);
	protected JButton previousButton = new JButton(labels[8]);
	protected PickTableModel model = new PickTableModel();
	protected boolean updating = true, silent = false;
	protected AbstractTablePanel tableWidget = new AbstractTablePanel();
	protected Ensemble ensemble = new Ensemble();
	protected GenericObjectListener listener = new GenericObjectListener();

	private static final String[] labels;

	//  decode the string table
	static {
		String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer:
		while (true) {
			int key = 115;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String text = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
									}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
									}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0004';
								position = -1;
								break;
							}
						key = 31;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						mode = 0;
						break;
						}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 101;
							break;
						case 1:
							mask = 94;
							break;
						case 2:
							mask = 87;
							break;
						case 3:
							mask = 33;
							break;
						case 4:
							mask = 47;
							break;
						case 5:
							mask = 81;
							break;
						default:
							mask = 56;
							break;
						}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					}
				}
			}
		}
	}
