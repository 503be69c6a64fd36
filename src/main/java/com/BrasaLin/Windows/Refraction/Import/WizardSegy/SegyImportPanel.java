/*
 * Presents a wizard page for picking a Segy_Dictionary file, either by creating a new one filled
 * with default entries or by opening an existing one, and reports whether that dictionary is
 * ready. Button clicks arrive in actionPerformed, which updates the dictionary held by the shared
 * parameters and the read-only file name field, then re-runs isPageValid to refresh the message
 * label, status label and continue button. The continue button broadcasts through the page's
 * listener. Each method catches exceptions and passes them to ExceptionMonitor, so none reaches
 * the Swing event thread.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SegyImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener {

	/**
	 * Only its dictionary member is used here; the panel never creates it, so it must be non-null
	 * before any button click or validation call.
	 */
	protected SegyImportParameters parameters;
	/**
	 * Handed out by getListener so the wizard can subscribe; the continue button broadcasts on it.
	 */
	protected GenericObjectListener listener = new GenericObjectListener();
	/**
	 * Display only: the constructor makes it non-editable and the save and open handlers fill it.
	 */
	protected javax.swing.JTextField fileNameField = new javax.swing.JTextField("");
	protected javax.swing.JButton saveButton;
	protected javax.swing.JButton openButton;
	protected javax.swing.JButton continueButton;
	protected javax.swing.JLabel statusLabel = new javax.swing.JLabel(" ");
	protected javax.swing.JLabel messageLabel = new javax.swing.JLabel(" ");

	public SegyImportPanel(SegyImportParameters p_parameters) {
		// Vertical stack with spacing 3; components appear top to bottom in the order they are
		// added below, so reordering the calls reorders the page.
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			parameters = p_parameters;
			javax.swing.JLabel label = new javax.swing.JLabel(SegyImportPanel.STRINGS[4]);
			label.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
			addComponent(label, 0);
			createGapLabel(30);
			// Captioned row whose file name field gets weight 10, so it takes the spare width.
			LinearLayoutWidget buttonPanel = createHorizontal(0, SegyImportPanel.STRINGS[1], 0);
			buttonPanel.addComponent(fileNameField, 10);
			fileNameField.setEditable(false);
			// The variable is reused for each new row; earlier rows stay attached to the panel.
			buttonPanel = createHorizontal(0, null, 0);
			openButton = buttonPanel.createButton(SegyImportPanel.STRINGS[6], this, 0);
			saveButton = buttonPanel.createButton(SegyImportPanel.STRINGS[3], this, 0);
			buttonPanel.addStretch(10);
			addComponent(messageLabel, 0);
			createGapLabel(30);
			buttonPanel = createHorizontal(0, SegyImportPanel.STRINGS[8], 0);
			continueButton = buttonPanel.createButton(SegyImportPanel.STRINGS[7], this, 0);
			buttonPanel.addComponent(statusLabel, 10);
			addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateVisibility() {
	}

	@Override
	public GenericObjectListener getListener() {
		return listener;
	}

	@Override
	public boolean isPageValid() {
		// stateCode gives 49 while the shared state is 0 and 0 otherwise, and only a nonzero code
		// lets this method return true.
		int code = SegyImportParameters.stateCode();
	try
	{
		// Starts from a disabled button and blank status, so every call recomputes the labels
		// instead of keeping the result from a previous file.
		continueButton.setEnabled(false);
		statusLabel.setText("");
		if(!parameters.dictionary.isFileNameValid()) {
			messageLabel.setForeground(Color.red);
			messageLabel.setText(STRINGS[11]);
			return false;
		}
		messageLabel.setText(" ");
		
		
		// With a valid pre-stack dictionary the button is enabled and the status turns blue; if
		// code is 0, control falls through, the status is overwritten in red and false is returned
		// while the button stays enabled.
		if(parameters.dictionary.isValidPreStack()) {
                    continueButton.setEnabled(true);
                    statusLabel.setForeground(Color.blue);
                    statusLabel.setText(SegyImportPanel.STRINGS[5]);
                    if(code != 0)
                    {
                        return true;
                    }                    
		}
		statusLabel.setForeground(Color.red);
		statusLabel.setText(SegyImportPanel.STRINGS[10]);
		return false;
	}
	catch(Exception e)
	{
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
			// The result is ignored; the call is made for its effect on the labels and the
			// continue button.
			isPageValid();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == continueButton) {
				// No check is made here; the button is enabled only after isPageValid found a
				// valid pre-stack dictionary.
				listener.broadcast(this, STRINGS[0]);
				return;
			}
			if (e.getSource() == saveButton) {
				// A null result leaves the dictionary and the field unchanged.
				String fileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.FILE_EXTENSIONS);
				if (fileName == null) {
					return;
				}
				// Clearing before adding the defaults keeps entries from a previously opened file
				// out of the new dictionary.
				parameters.dictionary.removeAll();
				parameters.dictionary.addDefaultEntries();
				parameters.dictionary.setFileName(fileName);
				fileNameField.setText(fileName);
				isPageValid();
				return;
			}
			if (e.getSource() == openButton) {
				javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(STRINGS[9], Segy_Dictionary.FILE_EXTENSIONS);
				String fileName = Tools_Chooser.getFileName(STRINGS[2], filter);
				if (fileName == null) {
					return;
				}
				parameters.dictionary.setOpenFileName(fileName);
				// Reads the name back from the dictionary instead of echoing the chosen path, so
				// the field shows what the dictionary actually holds.
				fileNameField.setText(parameters.dictionary.getFileName());
				isPageValid();
				return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		// Each chunk is XORed character by character with the key combined with one of seven masks
		// picked by index mod 7. The char after a chunk gives the next chunk's length, and once
		// the first source is used up, a second source with its own key and length is read before
		// stopping. Slots never filled keep the empty default from the fill.
		String[] decoded = new String[12]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int position = -1;
		int key = 8;
		boolean lastBlock = false;
		while (packed.length() > 0) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 119;
					break;
				case 3:
					mask = 70;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 89;
					break;
				default:
					mask = 16;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 48;
			position = -1;
			key = 44;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
}
