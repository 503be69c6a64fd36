package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/** This window asks for the various parameters for trace header filtering of a SEG-Y file then performs the filtering */
public class SegyHeaderFilterDialog extends JDialog implements ActionListener,GenericObjectListener.Listener {

//------------------------------------------------------------------------------------------------------------------------------
// constants
//------------------------------------------------------------------------------------------------------------------------------

	private static final String [] strings;

// decodes the string table

	static {
		String[] decoded = new String[18]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		outer:
		while (data.length() > 0) {
			int key = 14;
			pos++;
			String chunk = data.substring(pos,pos+chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index=0; index<chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:  mask = 55;  break;
						case 1:  mask = 6;   break;
						case 2:  mask = 58;  break;
						case 3:  mask = 127; break;
						case 4:  mask = 53;  break;
						case 5:  mask = 108; break;
						default: mask = 43;  break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0006';
						pos = -1;
						break;
				}
				key = 41;
				pos++;
				chunk = data.substring(pos,pos+chunkLength);
				pass = 0;
			}
		}
		strings = decoded;
	}


//------------------------------------------------------------------------------------------------------------------------------
// class members
//------------------------------------------------------------------------------------------------------------------------------

// top component is the file chooser widget

	protected FileChooserWidget	inputFileField;
	protected FileChooserWidget	outputFileField;

	protected JTextField headerPositionField	= new JTextField(strings[6]);
	protected JTextField firstValueField		= new JTextField(strings[3]);
	protected JTextField secondValueField		= new JTextField(strings[14]);

	protected JLabel statusLabel	= new JLabel("");

	protected JButton okButton;
	protected JButton cancelButton;

//------------------------------------------------------------------------------------------------------------------------------
// constructor
//------------------------------------------------------------------------------------------------------------------------------

	public SegyHeaderFilterDialog() {
		super();
		try {

// file name chooser

			this.inputFileField = new FileChooserWidget(false,3,strings[8],this);
			this.outputFileField = new FileChooserWidget(false,3,strings[9],this);
			this.outputFileField.outputMode = true;

// now put everything on the dialog

			LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(0,null);
			mainPanel.addComponent(this.inputFileField,0);
			mainPanel.addComponent(this.outputFileField,0);

			GridLayoutWidget filterSettingsPanel = mainPanel.createGridLayoutWidget(3,strings[10],0);
			filterSettingsPanel.addSimple(0,new JLabel(strings[17]),this.headerPositionField);
			filterSettingsPanel.addSimple(1,new JLabel(strings[13]),this.firstValueField);
			filterSettingsPanel.addSimple(2,new JLabel(strings[7]) ,this.secondValueField);

			LinearLayoutWidget bottomLine = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			this.okButton     = bottomLine.createButton(strings[4],this,0);
			this.cancelButton = bottomLine.createButton(strings[0],this,0);
			bottomLine.addComponent(this.statusLabel,10);

			this.getContentPane().add(mainPanel		,strings[16]);
			this.getContentPane().add(bottomLine		,strings[1]);

// now show the window

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.pack();
			this.setSize(850,this.getSize().height);
			this.setTitle(strings[2]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();

// exceptions

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

//------------------------------------------------------------------------------------------------------------------------------
// event handling
//------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void handleGenericObjectListener(Object trigger,Object payload) {
	}

	public boolean applyHeaderFilter() {

// validate the input

		try {

// input fields

			String inputFile = this.inputFileField.getPath();
			String outputFile = this.outputFileField.getPath();

// error cases

			this.statusLabel.setForeground(Color.RED);
			if (!Tools_FileSystem.exists_file(inputFile)) {
				this.statusLabel.setText(strings[5]);
				return false;
			}
			Segy inputSegy = new Segy();
			inputSegy.setFileName(inputFile);
			if (!inputSegy.isFileOK()) {
				this.statusLabel.setText(strings[15]);
				return false;
			}
			if (Tools_FileSystem.exists_file(outputFile)) {
				this.statusLabel.setText(strings[12]);
				return false;
			}
			if (inputFile.equalsIgnoreCase(outputFile)) {
				this.statusLabel.setText(strings[11]);
				return false;
			}

// extract the fields

			this.statusLabel.setForeground(Color.BLUE);
			this.statusLabel.setText("");
			this.statusLabel.paintImmediately(0,0,1000,30);

			int headerPosition	= Tools_Widget.extractInteger(this.headerPositionField,1,1,237);
			int minValue		= Tools_Widget.extractInteger(this.firstValueField,1,-9999999,999999999);
			int maxValue		= Tools_Widget.extractInteger(this.secondValueField,1,-9999999,999999999);
			inputSegy.outputHeaderFilteredVersion(outputFile,headerPosition-1,minValue,maxValue);
			return true;

// exceptions

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

// this method is called when one of the buttons is pressed

	@Override
	public void actionPerformed(ActionEvent event) {
		try {

// OK button

			if (event.getSource() == this.okButton) {
				if (!this.applyHeaderFilter()) return;
				this.dispose();
			}

// cancel button

			if (event.getSource() == this.cancelButton) {
				this.dispose();
			}

// exceptions

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
