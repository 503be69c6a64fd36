package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.RefractionPickEngine;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * An EnsembleWorker that creates picks on an ensemble
 */

public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener{

	protected Ensemble outputEnsemble = null;
	protected float[] sampleData = null;
	protected String description = lookupStrings[28];
	
	public boolean pickEnabled = false;
	public double minValue = 0.0;
	public double maxValue = 0.0;
	
	/**
	 *  Constructor
	 */
	public PickerWorker() {
		super();
		try {
			enabled = true;
			category = lookupStrings[26];
			workerName = lookupStrings[21];
			super.description = lookupStrings[44];
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	/**
	 * Get the class identifier
	 * @return		Class Identifier
	 */
	@Override
	public String uniqueID() {
		return lookupStrings[13];
	}	
	
	
	/**
	 * Handle parameter changes
	 */
	public void handleParameterWidgetChanged(Object source) {
		try {
			storeParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Store the picker parameters from the component
	 */
	@Override
	public void getParametersFromWidget() {
		try {
			if (tabPane == null) return;
			storeParameters(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		
	/**
	 * Return true if this worker has an editor widget
	 * @return	True for has an editor, and false for no editor
	 */
	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	
	protected JTabbedPane tabPane;

	protected SliderWidget thresholdSlider;
	protected JTextField pickLabelField;
	protected JButton triggerButton;
	protected JCheckBox labelCheckBox;
	protected JCheckBox rangeCheckBox;
	protected JTextField rangeField;
	protected JCheckBox maxCheckBox;
	protected JTextField maxDistanceField;
	protected JCheckBox pickEnabledBox;
	protected JTextField firstLabelField;
	protected JTextField secondLabelField;
	
	/**
	 * Create or return a reference to the editor widget
	 * @return			Editor widget
	 * @throws Exception Any error
	 */
	@Override
	public javax.swing.JComponent editorWidget() throws java.lang.Exception {
		int[] t = RefractionPickerWorker.getSharedState();
		
		try {
			
			// If the interface has not been created yet,
			// then create a basic one
			if (tabPane == null) {
				RefractionContext ctx = RefractionContext.getInstance();
				boolean advanced = ctx.isAdvancedMode();
				tabPane = new JTabbedPane();
				LinearLayoutWidget vlayout = LinearLayoutWidget.vert(3, null);
				tabPane.addTab(lookupStrings[48], vlayout);
				/*	Text						*/
				String commentText = lookupStrings[5];
				JLabel cmnt = new JLabel(commentText);
				cmnt.setBorder(BorderFactory.createRaisedBevelBorder());
				vlayout.addComponent(cmnt, 0);
				
				
				/*	Threshold				*/
				double threshold = parameters.double_get(lookupStrings[30], 20.0);
				thresholdSlider = new SliderWidget(this, null, lookupStrings[35], 0, threshold, 0.1, 100.0);
				thresholdSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
				vlayout.addComponent(thresholdSlider, 0);
				
				
				String pickLabel = lookupStrings[52];
				pickLabelField = new JTextField(pickLabel);
				pickLabelField.addActionListener(this);
				pickLabelField.setEnabled(false);
				LinearLayoutWidget pickLabelPanel = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, lookupStrings[17], 0);
				LinearLayoutWidget pickLabelLayout = pickLabelPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				pickLabelLayout.addComponent(new JLabel(lookupStrings[20]), 0);
				pickLabelLayout.addComponent(pickLabelField, 10);

				String buttonLabel = "";
				if (advanced) {
					buttonLabel = lookupStrings[42];
					if (t == null) {
						buttonLabel = lookupStrings[8];
					}
				} else {
					buttonLabel = lookupStrings[8];
				}
				triggerButton = vlayout.createButton(buttonLabel, this, 0);
				
				// Additional advanced user controls
				if (advanced) {
					vlayout = LinearLayoutWidget.vert(3, null);
					tabPane.addTab(lookupStrings[33], vlayout);
					
					/*	Range Restriction		*/
					rangeCheckBox = new JCheckBox(lookupStrings[6]);
					boolean b = parameters.bool_get(lookupStrings[7], false);
					rangeCheckBox.setSelected(b);
					rangeCheckBox.addActionListener(this);
					
					double range = parameters.double_get(lookupStrings[11], 200.0);
					rangeField = new JTextField(Double.toString(range));
					rangeField.addActionListener(this);
					LinearLayoutWidget trawlLayout = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, lookupStrings[4], 0);
					trawlLayout.addComponent(new JLabel(lookupStrings[1]), 0);
					trawlLayout.addComponent(rangeField, 10);
					trawlLayout.addComponent(rangeCheckBox, 0);
					
					
					/*	Maximum Distance			*/
					maxCheckBox = new JCheckBox(lookupStrings[39]);
					maxCheckBox.addActionListener(this);
					b = parameters.bool_get(lookupStrings[45], false);
					maxCheckBox.setSelected(b);
					
					maxDistanceField = new JTextField();
					maxDistanceField.addActionListener(this);
					maxDistanceField.setText(lookupStrings[14]);
					if (parameters.double_exists(lookupStrings[53])) {
						double maxDistance = parameters.double_get(lookupStrings[9], 100.0);
						maxDistanceField.setText(Double.toString(maxDistance));
					}

					trawlLayout = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, lookupStrings[43], 0);
					trawlLayout.addComponent(maxCheckBox, 0);
					trawlLayout.addComponent(maxDistanceField, 10);
					maxDistanceField.setEditable(maxCheckBox.isSelected());
					maxDistanceField.setEnabled(maxCheckBox.isSelected());
					
					trawlLayout = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, lookupStrings[18], 0);
					labelCheckBox = new JCheckBox(lookupStrings[37]);
					b = parameters.bool_get(lookupStrings[34], false);
					labelCheckBox.setSelected(b);
					labelCheckBox.addActionListener(this);
					trawlLayout.addComponent(labelCheckBox, 0);
					trawlLayout.addComponent(new JLabel(lookupStrings[46]), 0);

				}
				
				vlayout = LinearLayoutWidget.vert(3, null);
				tabPane.addTab(lookupStrings[15], vlayout);
				
				GridLayoutWidget gridLayoutWidget = vlayout.createGridLayoutWidget(0, lookupStrings[50], 0);
				int current = 0;
				
				pickEnabledBox = new JCheckBox(lookupStrings[16]);
				pickEnabledBox.setSelected(parameters.bool_get(lookupStrings[38], false));
				gridLayoutWidget.addComponent(pickEnabledBox, current, 1, 1.0, 10.0);
				current++;
				
				firstLabelField = new JTextField(parameters.string_get(lookupStrings[0], ""));
				
				secondLabelField = new JTextField(parameters.string_get(lookupStrings[54], lookupStrings[36]));
				
				gridLayoutWidget.addSimple(current++, new JLabel(lookupStrings[2]), firstLabelField);
				
				gridLayoutWidget.addSimple(current++, new JLabel(lookupStrings[29]), secondLabelField);
				
				vlayout.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);
			}
			return tabPane;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Set the stored option flag
	 */
	public void resetOptions() {
		try {
			parameters.bool_put(lookupStrings[51], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Store the Control Parameters from the GUI into the 
	 * Parameter Tree.  If important, then broadcast the change
	 * 
	 * @param	important		True if important, else false
	 */
	protected void storeParameters(final boolean important) {
		try {
			
			if (tabPane == null) return;

			try {
				parameters.double_put(lookupStrings[10], thresholdSlider.getDoubleValue());
				if (labelCheckBox != null) {
					parameters.bool_put(lookupStrings[49], labelCheckBox.isSelected());
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
			
			try {
				if (rangeCheckBox != null) {
					parameters.bool_put(lookupStrings[12], rangeCheckBox.isSelected());
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
			
			try {
				if (rangeField != null) {
					parameters.double_put(lookupStrings[3], Tools_Widget.extractDouble(rangeField, 200.0, 1.0, 1000.0));
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
			
			try {
				if (maxCheckBox != null) {
					parameters.bool_put(lookupStrings[27], maxCheckBox.isSelected());
					parameters.double_put(lookupStrings[9], Tools_Widget.extractDouble(maxDistanceField, 100.0, 0.0, 200000.0));
					
					maxDistanceField.setEditable(maxCheckBox.isSelected());
					maxDistanceField.setEnabled(maxCheckBox.isSelected());
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
			
			try {
				parameters.bool_put(lookupStrings[25], pickEnabledBox.isSelected());
				
				parameters.double_put(lookupStrings[22], Tools_Widget.extractDouble(firstLabelField, 0.0, 0.0, 1E06));
				
				parameters.double_put(lookupStrings[32], Tools_Widget.extractDouble(secondLabelField, 0.0, 0.0, 1E06));
				
				pickEnabled = parameters.bool_get(lookupStrings[25], false);
				
				minValue = parameters.double_get(lookupStrings[22], 0.0);
				
				maxValue = parameters.double_get(lookupStrings[32], 1E06);
				
				if (important) {
					broadcast(this, lookupStrings[47]);
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
		} catch (Exception e3) {
			ExceptionMonitor.add(e3);
		}
	}
	
	
	/**
	 * Get the column name
	 * @return    Column name
	 */
	@Override
	public String getColumnName() {
		try {
			return lookupStrings[40];
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return "";
		}
	}
	
	/**
     * Handle item state changes
     * @param	event			Item event
     */
	@Override
    public void itemStateChanged(ItemEvent event) {
		try {
			storeParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }
 
	/**
	 * The action listener.  Broadcast for the trigger button, else store the parameters.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (triggerButton == event.getSource()) {
				broadcast(this, lookupStrings[19]);
				return;
			}

			storeParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Perform any work that may be needed
	 * 
	 * @throws Exception Any error
	 */
	protected void work(Ensemble ensemble) throws Exception {
		try {
			RefractionContext ctx = RefractionContext.getInstance();
			boolean advanced = ctx.isAdvancedMode();
			outputEnsemble = ensemble;
			parameters.bool_get(lookupStrings[49], false);
			
			double thresh = parameters.double_get(lookupStrings[10], 20.0);

			thresh = Math.max(thresh, 0.1);
			thresh = Math.min(thresh, 100.0);
			
			String pickName = lookupStrings[40];
			
			parameters.bool_get(lookupStrings[31], false);
			boolean restrictRange = parameters.bool_get(lookupStrings[12], false);
			
			double dist = parameters.double_get(lookupStrings[3], 200.0);
			
			thresh *= 0.01f;
			
			try {
				RefractionPickEngine.pick(ensemble, pickName, (float) thresh, restrictRange, 0.0F, (float) dist);
				
				if (restrictRange) {
					RefractionPickEngine.limitToRange(ensemble, pickName, (float) dist);
				}

			} catch (Exception e) {
				throw wrapError(e);
			}

			boolean doMax = parameters.bool_get(lookupStrings[27], false);
			if (doMax) {
				double maxDistance = parameters.double_get(lookupStrings[9], 100.0);
				RefractionPickEngine.limitToOffsetWindow(ensemble, pickName, 0.0F, (float) maxDistance);
			}
			
			try {
				ensemble.pickPlotData().addRequiredPick(pickName);
				if (!advanced) {
					ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}
			} catch (Exception e) {
				throw wrapError(e);
			}
			pickAdded = true;
			this.pickName = pickName;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Get the number of output ensembles
	 * @return     Number of output ensembles
	 */
	public int outputCount() {
		return 1;
	}
	
	
	/**
	 * Determine if the specified output ensemble is available
	 * 
	 * @param	index			Output ensemble index
	 * @return	True if valid, else false
	 * @throws Exception Any error
	 */
	public boolean outputValid(int index) throws Exception {
		try {
			if (index != 0) return false;
			return (outputEnsemble != null);
		} catch (Exception e) {
			throw wrapError(e);
		}
	}

	/**
	 * Get the short name for the specified output ensemble
	 * @param	index	Output ensemble index
	 * @return  Short name
	 * @throws Exception Any error
	 */
	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return lookupStrings[23];
			}
		} catch (Exception e) {
			throw wrapError(e);
		}
	
		return lookupStrings[41];
	}

	/**
	 * Return the output ensemble at the specified index
	 * 
	 * @return  Buffered ensemble.
	 * @throws Exception Any error
	 */
	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if (index == 0) return outputEnsemble;
			return null;
		} catch (Exception e) {
			throw wrapError(e);
		}
	}
	
	public void reloadEditorWidgetFromParams() {}

	private static Exception wrapError(Exception ex_) {
		return ex_;
	}
	
	
	/*                            Encoded string table                             */

	private static final java.lang.String[] lookupStrings;

	// Decodes two length-prefixed tables, each piece XORed with a table key and a position mask
	static {
		String[] unobfuscatedStrings = new String[55]; java.util.Arrays.fill(unobfuscatedStrings, "");
		int currentStringIndex = 0;
		String encodedString = "";
		int encodedLength = "".length();
		char c = '\u000e';
		int offset = -1;
		int key = 61;
		boolean secondTable = false;
		while (encodedString.length() > 0) {
			offset++;
			char[] chars = encodedString.substring(offset, offset + c).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 76;
					break;
				default:
					mask = 117;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			unobfuscatedStrings[currentStringIndex++] = new String(chars).intern();
			offset += c;
			if (offset < encodedLength) {
				c = encodedString.charAt(offset);
				continue;
			}
			if (secondTable) {
				break;
			}
			secondTable = true;
			encodedString = "";
			encodedLength = "".length();
			c = '\u000f';
			offset = -1;
			key = 81;
		}
		lookupStrings = unobfuscatedStrings;
	}
}
