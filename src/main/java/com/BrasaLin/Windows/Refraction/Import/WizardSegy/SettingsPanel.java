package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Page for adjusting the various SEG-Y import/trace parameters.
 */
public class SettingsPanel extends LinearLayoutWidget implements WizardPage,
		ActionListener, GenericObjectListener.Listener {
	protected SegyImportParameters config;

	// Panel widgets
	protected JCheckBox enableBox = new JCheckBox(STRINGS[12]);
	protected JTextField freqField = new JTextField(STRINGS[17]);
	protected JTextField rateField = new JTextField("");
	protected JCheckBox thresholdBox = new JCheckBox(STRINGS[27]);
	protected JTextField thresholdField = new JTextField("");
	protected JTextField limitField = new JTextField(STRINGS[0]);
	protected JCheckBox optionBox = new JCheckBox(STRINGS[24]);
	protected JTextField minCountField = new JTextField("");
	protected JTextField maxCountField = new JTextField("");
	protected JCheckBox altBox = new JCheckBox(STRINGS[20]);
	protected JCheckBox flagBox = new JCheckBox(STRINGS[29]);
	protected JTextField countField = new JTextField("");
	protected JCheckBox secondaryBox = new JCheckBox(STRINGS[10]);
	protected JTextField secondaryField = new JTextField(STRINGS[32]);
	protected JTextField secondaryWidthField = new JTextField(STRINGS[25]);
	protected JCheckBox extraBox = new JCheckBox(STRINGS[34]);
	protected JTextField extraField = new JTextField(STRINGS[38]);
	protected JTextField scaleField = new JTextField(STRINGS[5]);
	
	protected JCheckBox[] rowChecks;
	protected JComboBox[] rowCombos;
	protected JTextField[] rowNumFields;
	protected JTextField[] rowMinFields;
	protected JTextField[] rowMaxFields;

	protected GridLayoutWidget rowGrid;
	protected int rowCount = 3;

	/**
	 * Create the page for the given config.
	 */
	public SettingsPanel(SegyImportParameters config) {
		super(Direction.Vertical, 3, null);

		try {
			this.config = config;

			addComponent(createMainPanel(), 0);
			addComponent(createSecondaryPanel(), 0);
			addComponent(createExtraPanel(), 0);
			addStretch(10);
		} catch (Exception e) { 
			ExceptionMonitor.add (e); 
		}
	}

    @Override
    public void handleGenericObjectListener (Object source, Object object) {
		try {
			updateEnabledStates();
		} catch (Exception e) { 
			ExceptionMonitor.add (e); 
		}	
	}
	
	/**
	 * Helper method: Update the enabled states of the different widgets 
	 * according to the current selections.
	 */
	protected void updateEnabledStates() {
		try {
			boolean isCdp = config.category.equalsIgnoreCase(STRINGS[4]);
			boolean enabled = enableBox.isSelected();

			for (int i = 0; i < rowCount; i++) {
				rowChecks[i].setEnabled(enableBox.isSelected());
				rowCombos[i].setEnabled(enableBox.isSelected());
				rowNumFields[i].setEnabled(enableBox.isSelected());
				rowMinFields[i].setEnabled(enableBox.isSelected());
				rowMaxFields[i].setEnabled(enableBox.isSelected());
			}

			freqField.setEnabled(enableBox.isSelected());
			rateField.setEnabled(enableBox.isSelected());

			countField.setEnabled(altBox.isSelected());
			flagBox.setEnabled(altBox.isSelected());

			minCountField.setEnabled(optionBox.isSelected()
					&& enableBox.isSelected());
			maxCountField.setEnabled(optionBox.isSelected()
					&& enableBox.isSelected());

			thresholdField.setEnabled(thresholdBox.isSelected()
					&& enableBox.isSelected());
			limitField.setEnabled(thresholdBox.isSelected()
					&& enableBox.isSelected());

			if (!isCdp || !enabled) {
				secondaryBox.setSelected(false);
				secondaryBox.setEnabled(false);
			} else {
				secondaryBox.setEnabled(true);
			}
			secondaryField.setEnabled(isCdp && secondaryBox.isSelected());
			secondaryWidthField.setEnabled(isCdp && secondaryBox.isSelected());

			extraBox.setEnabled(enabled);
			if (!enabled)
				extraBox.setSelected(false);
			scaleField.setEnabled(extraBox.isSelected());
			extraField.setEnabled(extraBox.isSelected());

			ArrayList<float[]> pending = new ArrayList<>();
			for (int i = 0; i < pending.size(); i++) {
				float[] entry = pending.get(i);
			}
		} catch (Exception e) { 
			ExceptionMonitor.add (e); 
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Triggers an update of the enabled states.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			handleGenericObjectListener(null, null);
		} catch (Exception ex) { 
			ExceptionMonitor.add (ex); 
		}
	}
	/**
	 * Creates and returns the widget for the extra computation panel.
	 */
	protected JComponent createExtraPanel() {
		try{
			JLabel notImplementedLabel = new JLabel(STRINGS[30]);
			notImplementedLabel.setForeground(Color.red);

			LinearLayoutWidget extraPanel = LinearLayoutWidget.vert(3, STRINGS[31]);
			extraPanel.addComponent(notImplementedLabel, 0);
			extraPanel.addComponent(extraBox, 0);
			extraPanel.addHorzPair(new JLabel(STRINGS[35]), 0, extraField, 10);
			extraPanel.addHorzPair(new JLabel(STRINGS[6]), 0, scaleField, 10);

			extraField.setEnabled(false); 
			scaleField.setEnabled(false);
			extraBox.addActionListener(this);
			extraBox.setEnabled(false);

			return extraPanel;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Creates and returns the widget for the secondary panel.
	 */
	protected JComponent createSecondaryPanel() {
		try{
			JLabel notImplementedLabel = new JLabel(STRINGS[1]);
			notImplementedLabel.setForeground(Color.red);

			LinearLayoutWidget secondaryPanel = LinearLayoutWidget.vert(3, STRINGS[21]);
			secondaryPanel.addComponent(notImplementedLabel, 0);
			secondaryPanel.addComponent(new JLabel(STRINGS[3]), 0);
			secondaryPanel.addComponent(secondaryBox, 0);
			secondaryPanel.addHorzPair(new JLabel(STRINGS[22]), 0, secondaryField, 10);
			secondaryPanel.addHorzPair(new JLabel(STRINGS[37]), 0, secondaryWidthField, 10);

			secondaryField.setEnabled(false);
			secondaryWidthField.setEnabled(false);
			secondaryBox.addActionListener(this);
			secondaryBox.setEnabled(false);

			return secondaryPanel;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}		
	}

	/**
	 * Creates and returns the widget for the main panel.
	 */
	protected JComponent createMainPanel() {
		try{
			LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(3, STRINGS[9]);
			mainPanel.addComponent(new JLabel(STRINGS[13]), 0);
			mainPanel.addComponent(enableBox, 0);

			GridLayoutWidget grid = mainPanel.createGridLayoutWidget(0, 0);
			int column = 0;
			grid.addSimple(column++, new JLabel(STRINGS[36]), freqField);
			grid.addSimple(column++, new JLabel(STRINGS[33]), rateField);
			grid.addSimple(column++, new JLabel(" "), thresholdBox);
			grid.addSimple(column++, new JLabel(STRINGS[18]), thresholdField);
			grid.addSimple(column++, new JLabel(STRINGS[7]), limitField);
			grid.addSimple(column++, new JLabel(" "), optionBox);
			grid.addSimple(column++, new JLabel(STRINGS[26]), minCountField);
			grid.addSimple(column++, new JLabel(STRINGS[23]), maxCountField);
			grid.addSimple(column++, new JLabel(" "), altBox);
			grid.addSimple(column++, new JLabel(STRINGS[16]), countField);
			grid.addSimple(column++, new JLabel(" "), flagBox);

			flagBox.setSelected(true);
			countField.setEnabled(altBox.isSelected());
			flagBox.setEnabled(altBox.isSelected());
			freqField.setEnabled(false);
			rateField.setEnabled(false);
			thresholdField.setEnabled(false);
			limitField.setEnabled(false);
			
			altBox.addActionListener(this);
			enableBox.addActionListener(this);
			thresholdBox.addActionListener(this);
			optionBox.addActionListener(this);

			rowChecks = new JCheckBox[rowCount];
			rowCombos = new JComboBox[rowCount];
			rowNumFields = new JTextField[rowCount];
			rowMinFields = new JTextField[rowCount];
			rowMaxFields = new JTextField[rowCount];

			rowGrid = mainPanel.createGridLayoutWidget(0, STRINGS[11], 0);
			column = 0;
			rowGrid.addSimple(column++, new JLabel(""), new JLabel(STRINGS[14]), new JLabel(STRINGS[15]), new JLabel(STRINGS[39]), new JLabel(STRINGS[28]), 0, 1, 2, 2, 2);

			for (int i = 0; i < rowCount; i++) {
				rowChecks[i] = new JCheckBox(STRINGS[19]);
				rowCombos[i] = new JComboBox<>();
				rowCombos[i].addItem(STRINGS[2]);
				rowCombos[i].addItem(STRINGS[8]);
				rowNumFields[i] = new JTextField("");
				rowMinFields[i] = new JTextField("");
				rowMaxFields[i] = new JTextField("");

				rowGrid.addSimple(column++, rowChecks[i], rowNumFields[i], rowCombos[i],
						rowMinFields[i], rowMaxFields[i], 0, 1, 2, 2, 2);

			}
			for (int i = 0; i < rowCount; i++) {
				rowChecks[i].setEnabled(enableBox.isSelected());
				rowCombos[i].setEnabled(enableBox.isSelected());
				rowNumFields[i].setEnabled(enableBox.isSelected());
				rowMinFields[i].setEnabled(enableBox.isSelected());
				rowMaxFields[i].setEnabled(enableBox.isSelected());

			}
			return mainPanel;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Always complete.
	 */
	@Override
	public boolean isPageValid() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Stores the settings in the config.
	 */
	@Override
	public void saveSettings() {
		try {
			try {
				config.headers.clear();
				if (enableBox.isSelected())
					for (int i = 0; i < rowCount; i++)
						if (rowChecks[i].isSelected()) {
							SegyImportParameters.HeaderField spec = new SegyImportParameters.HeaderField();
							spec.type = rowCombos[i].getSelectedIndex();
							spec.position = Tools_Widget.extractInteger(rowNumFields[i], 1, 1, 237);
							spec.minValue = Tools_Widget.extractInteger(rowMinFields[i], 1, -999999999, 999999999);
							spec.maxValue = Tools_Widget.extractInteger(rowMaxFields[i], 1, -999999999, 999999999);
							config.headers.add(spec);
						}
			} catch (Exception e) { 
				e.printStackTrace();
			}		
			config.validated = altBox.isSelected();
			config.preStackEnabled = flagBox.isSelected();
			config.sampleGroup = Tools_Widget.extractInteger(countField, 2, 2, 50);
			config.useHeaderOffsets = enableBox.isSelected();
			config.minOffset = (float) Tools_Widget.extractDouble(freqField, 2000.0, 200.0,
					10000.0);
			config.offsetRatio = (float) Tools_Widget.extractDouble(rateField, 4.0, 2.0, 8.0);
			config.showGrid = optionBox.isSelected();
			config.firstTrace = Tools_Widget.extractInteger(minCountField, 0, 0, 50000);
			config.traceLimit = Tools_Widget.extractInteger(maxCountField, 0, 0, 510000);
			config.skipBadTraces = thresholdBox.isSelected();
			config.startOffset = (float) Tools_Widget.extractDouble(thresholdField, 0.0, 0.0,
					50000.0);
			config.endOffset = (float) Tools_Widget.extractDouble(limitField, 20000.0, 0.0,
					510000.0);
			config.reverseOrder = secondaryBox.isSelected();
			config.minDistance = 0.5f * (float) Tools_Widget.extractDouble(secondaryWidthField, 200.0, 40.0,
					1000.0);
			config.maxOffset = (float) Tools_Widget.extractDouble(secondaryField, 5000.0, 800.0,
					10000.0);
			config.autoPick = extraBox.isSelected();
			config.velocityLow = (float) Tools_Widget.extractDouble(extraField, 100.0, 40.0, 1000.0);
			config.velocityHigh = (float) Tools_Widget.extractDouble(scaleField, 10.0, 1.0, 99.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Nothing to do.
	 */
	@Override
	public void updateVisibility() {
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Updates the enabled states.
	 */
	@Override
	public void refreshPage() {
		try{
			updateEnabledStates();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener () { return null; }

	
	private static final String[] STRINGS;
	
	// Decodes the UI texts at class load.
	static {
		String[] strings = new String[40]; java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0005';
		int index = -1;
		outer: while (true) {
			int key = 50;
			index++;
			String part = data.substring(index, Math.min(index + partLength, data.length()));
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int pos = 0; pos < chars.length; pos++) {
					int mask;
					switch (pos % 7) {
						case 0:  mask = 13; break;
						case 1:  mask = 118; break;
						case 2:  mask = 72; break;
						case 3:  mask = 51; break;
						case 4:  mask = 13; break;
						case 5:  mask = 88; break;
						default: mask = 31; break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (mode) {
					case 0:
						strings[count++] = decoded;
						if ((index += partLength) < dataLength) {
							partLength = data.charAt(index);
							break;
						}
						STRINGS = strings;
						break outer;
					default:
						strings[count++] = decoded;
						if ((index += partLength) < dataLength) {
							partLength = data.charAt(index);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						partLength = '\u0003';
						index = -1;
						break;
				}
				key = 24;
				index++;
				part = data.substring(index, Math.min(index + partLength, data.length()));
				mode = 0;
			}
		}
	}

}
