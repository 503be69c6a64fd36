/*
 * Builds a wizard page that shows the settings' table data and lets the user pick a delay-time
 * type, then switches a CardLayout to that type's panel of inputs. The type combo is filled from
 * DelayTimeSettings2.DelayType.values(), and each card is keyed by the same Description text. The
 * selected text therefore names the card, and the selected index names the enum constant. Typed
 * values stay in the widgets until saveSettings copies them into the settings object, while
 * updateVisibility and refreshPage pull table data and the layer count back from it. Each event
 * handler and settings method passes exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeParametersPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
	/**
	 * Passed in by the caller and kept by reference; this page writes into it only in saveSettings
	 * and in the override checkbox branch of actionPerformed.
	 */
	protected DelayTimeSettings2 settings;
	
	//fields for delay time type:
	protected JComboBox<String> delayTypeCombo;
	//cards for delay time type:
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	//widgets for delay time type DatabaseColumn:
	protected GridLayoutWidget databaseColumnPanel;
	protected JComboBox<String> databaseCombo = new JComboBox<String>();
	/**
	 * These initializers index labels, which is declared at the bottom of the class; this works
	 * because the static block fills it when the class is initialized, before any instance field
	 * is set.
	 */
	protected JButton refreshButton = new JButton(labels[9]);
	//widgets for delay time type = Surface:
	protected GridLayoutWidget surfacePanel;
	protected JTextField surfaceSpacingField = new JTextField(labels[15]);
	protected JTextField surfaceOffsetField = new JTextField(labels[5]);
	//widgets for delay time type RefractorSurface:
	protected GridLayoutWidget refractorSurfacePanel;
	protected JComboBox<String> layerCountCombo = new JComboBox<String>();
	protected JCheckBox overrideCheckBox = new JCheckBox(labels[3]);
	protected JTextField overrideVelocityField = new JTextField(labels[4]);
	protected JTextField overrideOffsetField = new JTextField(labels[4]);
	/**
	 * True while the override fields show values taken from settings rather than label text;
	 * actionPerformed uses it to decide whether to read the fields back before replacing their
	 * text.
	 */
	protected boolean overrideEnabled = false;
	//widgets for delay time type FixedDepth:
	protected LinearLayoutWidget fixedDepthPanel;
	protected JTextField fixedDepthField = new JTextField(labels[0]);
	//widgets for delay type FixedElevation:
	protected LinearLayoutWidget fixedElevationPanel;
	protected JTextField fixedElevationField = new JTextField(labels[16]);
	
	protected JTable dataTable = new JTable();
	
	public DelayTimeParametersPage(DelayTimeSettings2 settings)
	{
		super(Direction.Vertical, 3, null);
		
		try {
			this.settings = settings;
			
			this.addComponent(new JLabel(labels[14]), 0);
			
			dataTable.setShowGrid(true);
			dataTable.setGridColor(Color.LIGHT_GRAY);
			// The model wraps settings.tableData as it is now; updateVisibility and refreshPage
			// build a new model so later changes to the data reach the table.
			dataTable.setModel(new TableAbstractModel(settings.tableData));
			JScrollPane scrollPane = new JScrollPane(dataTable);
			this.addComponent(scrollPane, 11);
			
			cardPanel.setLayout(cardLayout);
			
			/*** PANEL FOR TYPE "SURFACE" ***/
			surfacePanel = new GridLayoutWidget(0, null);
			int col = 0;
			surfacePanel.addSimple(col++, new JLabel(labels[10]), surfaceSpacingField);
			surfacePanel.addSimple(col++, new JLabel(labels[12]), surfaceOffsetField);
			surfacePanel.addComponent(new JLabel(""), col, 0, 5., 5.);
			
			/*** PANEL FOR TYPE "REFRACTOR SURFACE" ***/
			refractorSurfacePanel = new GridLayoutWidget(0, null);
			col = 0;
			refractorSurfacePanel.addSimple(col++, new JLabel(" "), layerCountCombo);
			refractorSurfacePanel.addSimple(col++, new JLabel(" "), overrideCheckBox);
			refractorSurfacePanel.addSimple(col++, new JLabel(labels[6]), overrideVelocityField);
			refractorSurfacePanel.addSimple(col++, new JLabel(labels[13]), overrideOffsetField);
			refractorSurfacePanel.addComponent(new JLabel(""), col, 0, 5., 5.);
			
			// Override starts unchecked, so both override fields start disabled; actionPerformed
			// keeps their enabled state in step with the checkbox after that.
			overrideCheckBox.setSelected(false);
			overrideCheckBox.addActionListener(this);
			overrideVelocityField.setEnabled(overrideCheckBox.isSelected());
			overrideOffsetField.setEnabled(overrideCheckBox.isSelected());

			/*** PANEL FOR TYPE "FIXED DEPTH" ***/
			fixedDepthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			// The field built by the initializer is replaced by the one created on
			// fixedDepthPanel, so saveSettings reads the widget placed on that panel.
			fixedDepthField = fixedDepthPanel.createSubTextField(labels[1], labels[2], null);
			fixedDepthPanel.addStretch(10);
			
			/*** PANEL FOR TYPE "FIXED ELEVATION" ***/
			fixedElevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			fixedElevationField = fixedElevationPanel.createSubTextField(labels[7], "", null);
			fixedElevationPanel.addStretch(10);
				
			/*** PANEL FOR TYPE "DATABASE COLUMN" ***/
			databaseColumnPanel = new GridLayoutWidget(0, null);
			
			col = 0;
			databaseColumnPanel.addSimple(col++, new JLabel(labels[18]), databaseCombo);
			refreshButton.addActionListener(this);
			databaseColumnPanel.addComponent(refreshButton, col++, 1);
			databaseColumnPanel.addComponent(new JLabel(""), col, 0, 5., 5.);
			{
				// Fills the database list once at construction; the refresh button repeats the
				// same loop after clearing the list.
				RefractionContext context = RefractionContext.getInstance();
				ArrayList<String> names = com.BrasaLin.Refraction.DatabaseNameChecker.getNames();
				for (String name : names) {
					databaseCombo.addItem(name);
				}
			}

			this.createGapLabel(10);
			delayTypeCombo = this.createSubComboBox(labels[8], this);
			// Items are added in DelayType.values() order, and saveSettings relies on this when it
			// turns the selected index back into a constant.
			for (DelayTimeSettings2.DelayType ctype : DelayTimeSettings2.DelayType.values()) {
				delayTypeCombo.addItem(ctype.Description);
			}
			delayTypeCombo.setSelectedIndex(0);
			// Each card is keyed by its type's Description, the same text put in the combo, so
			// itemStateChanged can show a card straight from the selected item.
			cardPanel.add(fixedElevationPanel, DelayTimeSettings2.DelayType.FixedElevation.Description);
			cardPanel.add(fixedDepthPanel, DelayTimeSettings2.DelayType.FixedDepth.Description);
			cardPanel.add(refractorSurfacePanel, DelayTimeSettings2.DelayType.RefractorSurface.Description);
			cardPanel.add(surfacePanel, DelayTimeSettings2.DelayType.Surface.Description);
			cardPanel.add(databaseColumnPanel, DelayTimeSettings2.DelayType.DatabaseColumn.Description);
			
			this.addComponent(cardPanel, 10);
			
			// The cards are registered only after the first item is selected, so this call is what
			// first brings the selected type's card forward; CardLayout otherwise shows the first
			// card added.
			cardLayout.show(cardPanel, (String)delayTypeCombo.getSelectedItem());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			
			// After clearing and refilling, the combo selects the first name of the new list, or
			// nothing if the list is empty, so an earlier choice is not kept.
			if (e.getSource() == refreshButton) {
				databaseCombo.removeAllItems();
				RefractionContext context = RefractionContext.getInstance();
				ArrayList<String> names = com.BrasaLin.Refraction.DatabaseNameChecker.getNames();
				for (String name : names) {
					databaseCombo.addItem(name);
				}
				
			}
			
			if (e.getSource() == overrideCheckBox) {

				// Reads the fields into settings before their text is replaced below, using the
				// same arguments as saveSettings; without this, values typed while override was on
				// would be lost. For example, if extractDouble yields 1500 when the box is
				// unchecked, re-checking shows 1500.0.
				if (overrideEnabled) {
					settings.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100., 1., 999999.);
					settings.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0., -9999., 999999.);
				}
					
				// Unchecked shows label text and clears the flag; checked restores the values last
				// held in settings and sets the flag.
				if (!overrideCheckBox.isSelected()) {
					overrideVelocityField.setText(labels[17]);
					overrideOffsetField.setText(labels[4]);
					overrideEnabled = false;
				}
				else {
					overrideVelocityField.setText(Double.toString(settings.overrideVelocity));
					overrideOffsetField.setText(Double.toString(settings.overrideOffset));
					overrideEnabled = true;
				}
				overrideVelocityField.setEnabled(overrideCheckBox.isSelected());
				overrideOffsetField.setEnabled(overrideCheckBox.isSelected());
			}
			
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	@Override
	public void updateVisibility()
	{
		try {
			dataTable.setModel(new TableAbstractModel(settings.tableData));
			
			layerCountCombo.removeAllItems();
			// One entry per layer, numbered from 1. A layerCount of 3 gives entries for 1, 2 and
			// 3, while a count of 0 or less leaves the list empty and makes saveSettings store
			// layer 0.
			for (int layer = 1; layer <= settings.layerCount; layer++) {
				layerCountCombo.addItem(String.format(labels[11], layer));
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try {
			// Item events come for both deselection and selection; showing the card of the current
			// selection twice has no extra effect.
			cardLayout.show(cardPanel, (String)delayTypeCombo.getSelectedItem());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public GenericObjectListener getListener() { return null; }

	@Override
	public boolean isPageValid() { return true; }

	@Override
	public void saveSettings()
	{
		try {
			// With no selection the index is -1, so the values() access throws after databaseName
			// is set, and the fields below keep their earlier values.
			int ctypeIndex = delayTypeCombo.getSelectedIndex();
			// Objects.toString falls back to the given text when no database is selected, so
			// databaseName is never null.
			settings.databaseName = java.util.Objects.toString(databaseCombo.getSelectedItem(), "");
			settings.delayType = DelayTimeSettings2.DelayType.values()[ctypeIndex];
			settings.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999., 999999.);
			settings.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999., 999999.);
			// Combo index 0 is layer 1, so the stored layer is 1-based.
			settings.refractorLayer = 1 + layerCountCombo.getSelectedIndex();
			// The override values below are read whether or not the box is checked.
			settings.useOverride = overrideCheckBox.isSelected();
			settings.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100., 1., 999999.);
			settings.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0., -9999., 999999.);
			settings.surfaceSpacing = Tools_Widget.extractDouble(surfaceSpacingField, 100., 1., 999999.);
			// Unlike the other offsets, the surface offset gets 0 as its lower bound argument
			// rather than a negative one.
			settings.surfaceOffset = Tools_Widget.extractDouble(surfaceOffsetField, 0., 0., 999999.);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void refreshPage()
	{
		try {
			// Only the table is rebuilt here; the layer list is rebuilt only in updateVisibility.
			dataTable.setModel(new TableAbstractModel(settings.tableData));
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] labels;
	// Each coded string is a run of packets: a length character followed by that many
	// xor-encoded characters; the length of the first packet is given separately.
	static 
	{
		// Nineteen slots, matching labels[18], the highest index used in the class.
		final int LABELS_ARRAY_LENGTH = 19;
		String[] codedLabels = { "", "" };
		int[] firstPacketLengths = { 3, 22 };
		int[] keys = { 39, 74 };
		int[] xorMasks = { 69, 14, 88, 6, 10, 1, 1 };
		// Pre-filled so that a slot no packet reaches still holds a non-null string.
		String[] labels2 = new String[LABELS_ARRAY_LENGTH]; java.util.Arrays.fill(labels2, "");
		int array_index = 0;
		// array_index runs across both coded strings, so the second string's packets continue in
		// the slots after the first one's.
		for (int part = 0; part < codedLabels.length; part++) {
			String coded = codedLabels[part];
			// i starts at -1 and is advanced before each substring. For the first packet it lands
			// on 0, and later it steps over the length character that precedes each packet.
			int i = -1;
			int n = firstPacketLengths[part];
			while (coded.length() > 0) {
				i++;
				char[] chars = coded.substring(i, i + n).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					// Each character is xored with the part's key combined with a mask that cycles
					// every seven positions.
					chars[j] = (char) (chars[j] ^ (keys[part] ^ xorMasks[j % xorMasks.length]));
				}
				labels2[array_index++] = new String(chars).intern();
				i += n;
				if (i >= coded.length()) {
					break;
				}
				// The character at i gives the next packet's length as its numeric code.
				n = coded.charAt(i);
			}
		}
		labels = labels2;
	}
}
