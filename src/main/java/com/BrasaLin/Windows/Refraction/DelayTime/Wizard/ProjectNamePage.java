/*
 * Builds the wizard page that takes a project name, checks it on every edit and confirm-box click,
 * and records a prefixed table name in settings.tableName only when the name is accepted.
 * validateName holds all the rules and shows its verdict in statusLabel. isPageValid returns that
 * same result, so the wizard's check and the on-screen message come from one place. A name whose
 * table already exists is accepted only once the user ticks the confirm checkbox, which
 * validateName shows when the lookup finds the table and hides otherwise. saveSettings writes just
 * the mode.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProjectNamePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{

	protected DelayTimeSettings2 settings;
	protected JTextField nameField;
	protected JLabel statusLabel;
	protected JCheckBox confirmCheckBox;
	/**
	 * Colour for an accepted name whose table already exists; red marks a rejection and blue a new
	 * table.
	 */
	protected Color okColor;
	private static final String[] labels;
	// Each coded string is a run of packets: a length character followed by that many
	// xor-encoded characters; the length of the first packet is given separately.
	static 
	{
		// Ten slots, matching labels[9], the highest index used in the class.
		final int LABELS_ARRAY_LENGTH = 10;
		String[] codedLabels = { "", "" };
		int[] firstPacketLengths = { 8, 33 };
		int[] keys = { 32, 6 };
		int[] xorMasks = { 16, 58, 84, 71, 77, 80, 90 };
		String[] labels2 = new String[LABELS_ARRAY_LENGTH]; java.util.Arrays.fill(labels2, "");
		int array_index = 0;
		for (int part = 0; part < codedLabels.length; part++) {
			String coded = codedLabels[part];
			int i = -1;
			int n = firstPacketLengths[part];
			while (coded.length() > 0) {
				i++;
				char[] chars = coded.substring(i, i + n).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (keys[part] ^ xorMasks[j % xorMasks.length]));
				}
				// Same decoding as the other page: each packet is xored with the part's key and a
				// seven-step cycling mask and stored in the next slot.
				labels2[array_index++] = new String(chars).intern();
				i += n;
				if (i >= coded.length()) {
					break;
				}
				n = coded.charAt(i);
			}
		}
		labels = labels2;
	}


	public ProjectNamePage(DelayTimeSettings2 settings) 
	{
		super(Direction.Vertical, 3, null);
		this.settings = settings;
		// Built before the try so later calls to validateName find no null widget even if the
		// layout steps below throw; nameField is then replaced by the field createSubTextField
		// returns, and the listener goes on that replacement.
		nameField = new JTextField(labels[5]);
		statusLabel = new JLabel("");
		confirmCheckBox = new JCheckBox(labels[8]);
		okColor = new Color(150, 150, 0);
		try {
			
			nameField = this.createSubTextField(labels[1], labels[0], null);
			nameField.getDocument().addDocumentListener(this);
			this.addComponent(statusLabel, 0);
			this.addComponent(confirmCheckBox, 0);
			confirmCheckBox.setSelected(false);
			confirmCheckBox.addActionListener(this);
			this.addStretch(10);
			
			// Sets the first status message and tableName for the starting text before any edit
			// happens.
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void updateVisibility() {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			if (e.getSource() == confirmCheckBox) {
				validateName();
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isPageValid() {
		// Re-runs the whole check, including the table lookup, each time the wizard asks.
		return this.validateName();
	}

	@Override
	public void saveSettings() {
		try {
			// tableName is not written here because validateName keeps it current as the user
			// types.
			settings.mode = DelayTimeSettings2.Mode.Normal;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refreshPage() 
	{
	}

	// Checks the entered name and stores the prefixed table name in the settings when it may be used.
	public boolean validateName() {
		boolean retval = false;
		
		try {
			
			// Cleared first so a rejected name leaves no earlier accepted value behind; only the
			// two accepting branches set it again.
			settings.tableName = "";
			String tblName = nameField.getText();
			
			statusLabel.setText("");
			// Names under three characters are rejected: "ab" fails here, while "abc" goes on to
			// the character check.
			if (tblName.length() < 3) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[7]);
			}
			else if (!Tools_Strings.isAlphaNumeric(tblName, true, false)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[6]);
			}
			else {
				// The prefix is added before the lookup, so the existence check and the stored
				// name both use the full table name.
				tblName = labels[4] + tblName;
				boolean exists = DatabaseNameChecker.tableExists(tblName, true, true);

				// Ticking the box fires actionPerformed, which runs this check again and then
				// takes the accepting branch for the existing table.
				confirmCheckBox.setVisible(exists);
				if (exists && !confirmCheckBox.isSelected()) {
					statusLabel.setForeground(Color.red);
					statusLabel.setText(String.format(labels[3], tblName));
				}
				else if (exists) {
					settings.tableName = tblName;
					statusLabel.setForeground(okColor);
					statusLabel.setText(String.format(labels[9], tblName));
					retval = true;
				}
				else {
					settings.tableName = tblName;
					statusLabel.setForeground(Color.blue);
					statusLabel.setText(String.format(labels[2], tblName));
					retval = true;
				}

			}
			
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
		// False on every rejecting branch and when an exception was logged.
		return retval;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			
			// Insert and remove events arrive on each edit, so the status and tableName follow
			// every keystroke, and each edit that passes the format checks triggers a new table
			// lookup.
			validateName();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try {

			validateName();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {

			validateName();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
