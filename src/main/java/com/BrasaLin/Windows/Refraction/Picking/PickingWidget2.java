package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCounter;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIEngine;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleKeySelector;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Widget for selecting which traces of an ensemble are used for picking.
 */
public class PickingWidget2 extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener {

	/** The all traces radio. */
	protected JRadioButton allTracesRadio, rangeRadio, indexRadio, hybridRadio;
	/** The mode group. */
	protected ButtonGroup modeGroup;
	/** The pick plane. */
	protected PickPlaneEnum pickPlane;
	/** The shot row. */
	protected LinearLayoutWidget shotRow;
	/** The shot combo. */
	protected JComboBox<String> shotCombo;

	/** The track row. */
	protected LinearLayoutWidget trackRow;
	/** The track combo. */
	protected JComboBox<String> trackCombo;

	/** The range row. */
	protected LinearLayoutWidget rangeRow;
	/** The key selector. */
	protected EnsembleKeySelector keySelector;
	/** The min field. */
	protected JTextField minField, maxField;
	/** The parameter bindings. */
	protected ParameterBinder tooltips;

	/** The broadcaster. */
	protected GenericObjectListener broadcaster;

	/** The updating. */
	protected boolean updating;

	/**
	 * Instantiates a new picking widget2.
	 *
	 * @param title the title
	 */
	public PickingWidget2(String title) {
		// initialize to vertical layout
		super(LinearLayoutWidget.Direction.Vertical, 3, title);

		allTracesRadio = new JRadioButton(strings[3]);
		rangeRadio = new JRadioButton(strings[11]);
		indexRadio = new JRadioButton(strings[22]);
		hybridRadio = new JRadioButton(strings[10]);
		modeGroup = new ButtonGroup();

		pickPlane = PickPlaneEnum.Shot;

		shotCombo = new JComboBox<String>();
		trackCombo = new JComboBox<String>();

		minField = new JTextField("");
		maxField = new JTextField(strings[27]);

		tooltips = new ParameterBinder();
		broadcaster = new GenericObjectListener();
		updating = false;

		try {
			// set the key selector content
			keySelector = new EnsembleKeySelector(3, strings[1]);
			keySelector.getBroadcaster().addListener(this);

			modeGroup.add(allTracesRadio);
			modeGroup.add(rangeRadio);
			modeGroup.add(indexRadio);
			modeGroup.add(hybridRadio);

			minField.addActionListener(this);
			maxField.addActionListener(this);
			allTracesRadio.addActionListener(this);
			rangeRadio.addActionListener(this);
			indexRadio.addActionListener(this);
			hybridRadio.addActionListener(this);

			// Create the components for all the options.
			// -All traces
			addComponent(allTracesRadio, 0);
			allTracesRadio.setSelected(true);

			// -Shot index
			this.createGapLabel(20);
			addComponent(indexRadio, 0);

			shotRow = createHorizontal(0, null, 0);
			shotRow.addComponent(new JLabel(strings[2]), 0);
			shotRow.addComponent(shotCombo, 10);

			shotCombo.addItem(strings[15]);

			for (int i = 1; i < 10; i++) {
				shotCombo.addItem(String.format(strings[24], i));
			}
			shotCombo.setSelectedIndex(0);
			shotCombo.addItemListener(this);

			// -Track
			this.createGapLabel(20); // Gap
			addComponent(hybridRadio, 0);

			trackRow = this.createHorizontal(0, null, 0);
			trackRow.addComponent(new JLabel(strings[4]), 0);
			trackRow.addComponent(trackCombo, 10);

			// Adding items like in shot combo
			trackCombo.addItem(strings[8]);

			for (int i = 1; i < 10; i++) {
				trackCombo.addItem(String.format(strings[29], i));
			}
			trackCombo.setSelectedIndex(0);
			trackCombo.addItemListener(this);

			// - Range with embedded key and range value selection
			this.createGapLabel(20); // Gap
			addComponent(rangeRadio, 0);

			rangeRow = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
			rangeRow.addComponent(keySelector, 0);

			LinearLayoutWidget tempContainer = rangeRow.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

			// min range
			tempContainer.addComponent(new JLabel(strings[12]), 0);
			tempContainer.addComponent(minField, 10);

			// max range
			tempContainer.addComponent(new JLabel(strings[18]), 0);
			tempContainer.addComponent(maxField, 10);

			// Enables the range fields if applicable.
			rangeRow.setEnabled(rangeRadio.isSelected());

			this.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			tooltips.bind(strings[28], shotCombo, 0);
			tooltips.bind(strings[17], trackCombo, 0);

			tooltips.bind(strings[7], 0);

			tooltips.bind(strings[16], allTracesRadio);
			tooltips.bind(strings[16], indexRadio);
			tooltips.bind(strings[16], hybridRadio);
			tooltips.bind(strings[16], rangeRadio);
			tooltips.bind(strings[0], keySelector, strings[9], strings[26]);
			tooltips.bind(strings[23], minField, "");
			tooltips.bind(strings[13], maxField, strings[6]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Getter method for indexRadio.
	 *
	 * @return a boolean value
	 */
	public boolean isIndexSelected() {
		boolean out = false;

		out = indexRadio.isSelected();
		return out;
	}

	/**
	 * Load parameters.
	 *
	 * @param tree the tree
	 */
	public void loadParameters(ParameterTree tree) {
		try {
			tooltips.load(tree.ParameterTree_get(strings[5]));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Resets the bound parameters.
	 */
	public void resetState() {
		try {
			tooltips.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Count selected traces.
	 *
	 * @param e the e
	 * @return the int
	 */
	public int countSelectedTraces(Ensemble e) {
		int out = 0;

		try {
			if (e == null) {

			} else if (allTracesRadio.isSelected()) {
				out = e.traceCount();
			} else if (hybridRadio.isSelected()) {
					HybridGLIEngine engine = RefractionContext.getInstance().getHybridEngine();

					if (engine.getDelayTimes().getCount() < 1) {

					} else {
					engine.getDelayTimes().assignHeader(e, strings[21]);

					if (e.dictionary().containsEntry(strings[20], strings[21])) {
						int trackNumber = trackCombo.getSelectedIndex();

						int trackFieldIndex = e.dictionary().getEntryIndex(strings[20], strings[21]);

							for (int i = 0; i < e.traceCount(); i++) {
								EnsembleTrace tr = e.trace(i);

								int index = tr.header().getInt(trackFieldIndex);

								if (index < 1) {

								} else if (index != trackNumber && trackNumber != 0) {

								} else {
									out++;
								}
							}

					} else {

					}
					}

			} else if (indexRadio.isSelected()) {
				DelayTimeCounter ddlb = RefractionContext.getDelayTimeCounter();

				if (ddlb.getModel().size() < 1) {

				} else {
					if (e.dictionary().containsEntry(strings[20], strings[25])) {
						int shotNumber = shotCombo.getSelectedIndex();

						int shotFieldIndex = e.dictionary().getEntryIndex(strings[20], strings[25]);
						for (int i = 0; i < e.traceCount(); i++) {
							EnsembleTrace tr = e.trace(i);

							int index = tr.header().getInt(shotFieldIndex);

							if (index < 1) {

							} else if (index != shotNumber && shotNumber != 0) {

							} else {
								out++;
							}
						}
					} else {

					}
				}
			} else if (rangeRadio.isSelected()) {
				String keyString = keySelector.getName();
				String keySubString = keySelector.getSecondaryName();

				if (!e.dictionary().containsEntry(keyString, keySubString)) {

				} else {
					int fieldIndex = e.dictionary().getEntryIndex(keyString, keySubString);

					double minRange = Tools_Widget.extractDouble(minField, 0.0, -1e30, 1e30);
					double maxRange = Tools_Widget.extractDouble(maxField, 0.0, -1e30, 1e30);

						for (int i = 0; i < e.traceCount(); i++) {
							EnsembleTrace tr = e.trace(i);

							double value = tr.header().getDouble(fieldIndex);

							if (value >= minRange && value <= maxRange) {
								out++;
							}
						}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			out = 0;
		}

		return out;

	}

	/**
	 * Apply selection.
	 *
	 * @param e the e
	 */
	public void applySelection(Ensemble e) {
		try {
			if (e == null) {

			} else {
				for (int k = 0; k < e.traceCount(); k++) {
					EnsembleTrace tr = e.trace(k);

					tr.paintInfo.selected = true;
					tr.paintInfo.highlighted = true;
				}

				if (hybridRadio.isSelected()) {
					HybridGLIEngine engine = RefractionContext.getInstance().getHybridEngine();

					if (engine.getDelayTimes().getCount() < 1) {
						this.allTracesRadio.setSelected(true);
					} else {
					engine.getDelayTimes().assignHeader(e, strings[21]);

					if (e.dictionary().containsEntry(strings[20], strings[21])) {
						int trackNumber = trackCombo.getSelectedIndex();

						int trackFieldIndex = e.dictionary().getEntryIndex(strings[20], strings[21]);

							for (int k = 0; k < e.traceCount(); k++) {
								EnsembleTrace tr = e.trace(k);

								int index = tr.header().getInt(trackFieldIndex);

								tr.paintInfo.selected = false;

								if (index < 1) {

								} else if (index != trackNumber && trackNumber != 0) {

								} else {
									tr.paintInfo.selected = true;
								}
							}
					}
					}
				} else if (indexRadio.isSelected()) {
					DelayTimeCounter ddlb = RefractionContext.getDelayTimeCounter();

					if (ddlb.getModel().size() < 1) {
						this.allTracesRadio.setSelected(true);
					} else {
					if (e.dictionary().containsEntry(strings[20], strings[25])) {
						int ShotNumber = shotCombo.getSelectedIndex();

						int shotFieldIndex = e.dictionary().getEntryIndex(strings[20], strings[25]);
						for (int k = 0; k < e.traceCount(); k++) {
							EnsembleTrace tr = e.trace(k);

							int index = tr.header().getInt(shotFieldIndex);

							tr.paintInfo.selected = false;
							tr.paintInfo.highlighted = false;

							if (index < 1) {

							} else if (index != ShotNumber && ShotNumber != 0) {

							} else {
								tr.paintInfo.selected = true;
								tr.paintInfo.highlighted = true;
							}

						}
					}

					}
				} else if (rangeRadio.isSelected()) {
					String keyString = keySelector.getName();
					String keySubString = keySelector.getSecondaryName();

					if (!e.dictionary().containsEntry(keyString, keySubString)) {

					} else {
					int fieldIndex = e.dictionary().getEntryIndex(keyString, keySubString);

					double minRange = Tools_Widget.extractDouble(minField, 0.0, -1e30, 1e30);
					double maxRange = Tools_Widget.extractDouble(maxField, 0.0, -1e30, 1e30);

							for (int k = 0; k < e.traceCount(); k++) {
								EnsembleTrace tr = e.trace(k);

								double value = tr.header().getDouble(fieldIndex);

								tr.paintInfo.selected = value >= minRange && value <= maxRange;
							}

					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent arg0) {

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent arg0) {

	}

	/**
	 * Apply dictionary.
	 *
	 * @param dictionary the dictionary
	 */
	public void applyDictionary(EnsembleHeaderDictionary dictionary) {
		try {
			keySelector.setHeaderDictionary(dictionary);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Getter method for broadcaster.
	 *
	 * @return the broadcaster
	 */
	public GenericObjectListener getBroadcaster() {
		return broadcaster;
	}

	/**
	 * Method sets the index value for the shotCombo and trackCombo.
	 *
	 * @param index an int value
	 */
	public void setIndex(int index) {
		try {
			if (index < 0) {

			} else if (index >= shotCombo.getItemCount()) {

			} else {
			shotCombo.setSelectedIndex(index);
			trackCombo.setSelectedIndex(index);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Setter method for pickPlane.
	 *
	 * @param plane a PickPlaneEnum object.
	 */
	public void setPickPlane(PickPlaneEnum plane) {
		try {
			pickPlane = plane;
			keySelector.setPickPlane(plane);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Sets the key and range.
	 *
	 * @param key the key
	 * @param subKey the sub key
	 * @param min the minimum value
	 * @param max the maximum value
	 * @param broadcast whether to notify listeners
	 */
	public void setKeyAndRange(String key, String subKey, double min, double max, boolean broadcast) {
		try {
			updating = true;
			keySelector.setKey(key, subKey);
			minField.setText(Double.toString(min));
			maxField.setText(Double.toString(max));
			rangeRadio.setSelected(true);
			if (broadcast) {
				broadcaster.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			updating = false;
		}

	}

	/**
	 * Sets the all traces.
	 *
	 * @param broadcast whether to notify listeners
	 */
	public void selectAllTraces(boolean broadcast) {
		try {
			updating = true;
			allTracesRadio.setSelected(true);
			if (broadcast) {
				broadcaster.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			updating = false;
		}

	}

	/**
	 * Select index mode.
	 *
	 * @param broadcast whether to notify listeners
	 */
	public void selectIndexMode(boolean broadcast) {
		try {
			updating = true;
			indexRadio.setSelected(true);
			shotCombo.setSelectedIndex(0);
			if (broadcast) {
				broadcaster.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			updating = false;
		}

	}

	// ---------------------------------------------------------------------------
	// Event listeners

	/**
	 * {@inheritDoc}
	 *
	 * @param e the e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			this.rangeRow.setEnabled(this.rangeRadio.isSelected());
			this.broadcaster.broadcast(this, null);
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			if (updating) {
				// Do nothing
			} else {
				broadcaster.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * {@inheritDoc}
	 *
	 * @param source the source
	 * @param data the data
	 */
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			broadcaster.broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	private static final String[] strings;

	static {
		// Decodes the string table chunk by chunk
		String[] decoded = new String[30]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		decode: while (encoded.length() > 0) {
			int key = 54;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int k = 0;
				while (true) {
					if (chars.length <= k) {
						String value = new String(chars).intern();
						switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < length) {
								chunkLength = encoded.charAt(pos);
								break;
							}
							break decode;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < length) {
								chunkLength = encoded.charAt(pos);
								continue decode;
							}
							encoded = "";
							length = "".length();
							chunkLength = '\u0018';
							pos = -1;
							break;
						}
						key = 84;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}

					int mask;
					switch (k % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 44;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 81;
					}

					chars[k] = (char) (chars[k] ^ (key ^ mask));
					k++;
				}
			}
		}

		strings = decoded;
	}

}
