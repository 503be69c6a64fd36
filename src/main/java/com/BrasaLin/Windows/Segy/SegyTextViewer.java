package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** This panel displays the SEG-Y text block associated with a SEG-Y object */
public class SegyTextViewer extends LinearLayoutWidget implements ItemListener,GenericObjectListener.Listener {

//--------------------------------------------------------------------------------------------
// constants
//--------------------------------------------------------------------------------------------

	private static final String [] strings;

// decodes the string table

	static {
		String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000f';
		int pos = -1;
		outer:
		while (data.length() > 0) {
			int key = 79;
			pos++;
			String chunk = data.substring(pos,pos+chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index=0; index<chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:  mask = 58; break;
						case 1:  mask = 67; break;
						case 2:  mask = 12; break;
						case 3:  mask = 31; break;
						case 4:  mask = 7;  break;
						case 5:  mask = 68; break;
						default: mask = 28; break;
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
						chunkLength = '\u0017';
						pos = -1;
						break;
				}
				key = 26;
				pos++;
				chunk = data.substring(pos,pos+chunkLength);
				pass = 0;
			}
		}
		strings = decoded;
	}

//--------------------------------------------------------------------------------------------
// class members
//--------------------------------------------------------------------------------------------

	protected Segy segy;

	protected JComboBox<String> encodingCombo = new JComboBox<>();
	protected JList<String> textList = new JList<>();

//--------------------------------------------------------------------------------------------
// constructor
//--------------------------------------------------------------------------------------------

	public SegyTextViewer(Segy segy) {
		super(Direction.Vertical,3,null);
		try {
			this.segy = segy;
			this.segy.getListenerController().addListener(this);

// encoding combo box

			LinearLayoutWidget topLine = this.createLinearLayoutWidget(Direction.Horizontal,3,null,0);

			topLine.addComponent(new JLabel(strings[0]),0);
			topLine.addComponent(this.encodingCombo,10);

			this.encodingCombo.addItem(strings[3]);
			this.encodingCombo.addItem(strings[8]);
			this.encodingCombo.addItem(strings[7]);
			this.encodingCombo.addItem(strings[1]);

			this.encodingCombo.setSelectedIndex(3);
			this.encodingCombo.addItemListener(this);
			this.textList.setFont(new Font(strings[2],Font.PLAIN,12));
			JScrollPane scrollPane = new JScrollPane(this.textList);
			this.addComponent(scrollPane,10);

// exceptions

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

//--------------------------------------------------------------------------------------------
// methods
//--------------------------------------------------------------------------------------------

	protected void refreshLines() {
		try {

// ---- Exit if the file is not valid

			DefaultListModel<String> listModel = new DefaultListModel<>();
			if (!this.segy.isFileOK()) {
				this.textList.setModel(listModel);
				return;
			}

// ---- Get the raw bytes to be used to generate the text

			byte bytes[] = this.segy.ebcdicBytes();

// ---- Get a straight translation. Note that this outputs all 40 lines even if blank.

			if (this.encodingCombo.getSelectedIndex() == 0) {
				for (int i=0; i<40; i++) listModel.addElement(new String(bytes,i*80,80));

// ---- Otherwise interpret the data with the specified codepage

			} else {
				String codepage = "";
				if (this.encodingCombo.getSelectedIndex() == 1) codepage = strings[6];
				if (this.encodingCombo.getSelectedIndex() == 2) codepage = strings[5];
				if (this.encodingCombo.getSelectedIndex() == 3) codepage = strings[4];
				for (int i=0; i<40; i++) listModel.addElement(new String(bytes,i*80,80,codepage));
			}
			this.textList.setModel(listModel);

// ---- Exceptions

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
//--------------------------------------------------------------------------------------------
// overriding methods
//--------------------------------------------------------------------------------------------

	// if the SEG-Y file changes, refresh the text block
	@Override
	public void handleGenericObjectListener(Object trigger,Object payload) {
		try {
			if (trigger == this.segy) {
				this.refreshLines();
			}

// exceptions

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// if the user selects a new codepage option in the combo box, update the text block
	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			this.refreshLines();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
