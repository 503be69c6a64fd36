package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ImportAction;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.LabeledTextWidget;
import com.BrasaLin.Windows.Shared.ListWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {

	public		boolean							confirmed = false;
	protected	JLabel							statusLabel = new JLabel("", SwingConstants.CENTER);
	protected 	JButton							okButton = new JButton(strings[3]);
	protected	JButton							cancelButton = new JButton(strings[23]);
	protected	JCheckBox						cleanNamesCheck = new JCheckBox(strings[6]);
	protected	FileChooserWidget				 browseWidget;
	protected	JButton							addButton;
	protected	JButton							clearButton;
	protected	JButton							removeButton;
	protected	Table_Abstract					 table = new Table_Memory();
	protected	TableAbstractModel				 tableModel;
	protected	int								 pathColumn;
	protected	int								 nameColumn;
	protected	int								 statusColumn;
	protected	int								 traceCountColumn;
	protected	JTable							 fileTable = new JTable();
	protected	JCheckBox						optionCheck = new JCheckBox(strings[15]);
	protected	JTextField						sizeField =  new JTextField(strings[4]);
	protected	LabeledTextWidget					pathWidget = new LabeledTextWidget(3, strings[19]);
	protected	ListWidget						listWidget = new ListWidget(3);


	public 		boolean						isOptionChecked()	{ return optionCheck.isSelected();																			}
	public 		int							getSizeValue()		{ return Tools_Widget.extractInteger(sizeField, 1000, 100, 10000);													}


	public		LabeledTextWidget				getPathWidget()		{ return pathWidget;																								}
	public		ListWidget					getListWidget()		{ return listWidget;																								}
	public		String						getPathText()		{ return browseWidget.getPath();																					}
	public 		Table_Abstract				getTable()			{ return table;			    																										}


	protected	ImportAction					action = null;
	protected	ArrayList<String> filePaths = new ArrayList<String>();






	public ImportDialog() {

		try {

																	this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget rootPanel =							LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget buttonPanel =						rootPanel.createHorizontal(3, null, 0);
																	addButton = 						buttonPanel.createButton(strings[7], this, 0);
																	clearButton = 						buttonPanel.createButton(strings[20], this, 0);
																	removeButton = 						buttonPanel.createButton(strings[12], this, 0);
																	buttonPanel.addStretch(10);
																	buttonPanel.addComponent(						cleanNamesCheck, 0);
																	cleanNamesCheck.addActionListener(this);

			pathColumn =											table.															column_append(strings[24], DataType.Text);
			nameColumn =											table.															column_append(strings[18], DataType.Text);
			traceCountColumn =										table.															column_append(strings[1], DataType.Int);
			statusColumn =  										table.															column_append(strings[16], DataType.Text);
			tableModel = 											new TableAbstractModel(table);
			fileTable.setModel(										tableModel);
			JScrollPane scrollpane =								new JScrollPane(fileTable);
																	rootPanel.															addComponent(scrollpane, 10);

																	browseWidget =						new FileChooserWidget(false, false, 3, strings[21], this);
																	rootPanel.															addComponent(browseWidget, 0);
			LinearLayoutWidget horizPanel =							rootPanel.															createHorizontal(3, null, 0);
																	horizPanel.														addComponent(pathWidget, 10);
																	horizPanel.														addComponent(listWidget, 10);
																	rootPanel.															addComponent(createOptionsPanel(), 0);
																	buttonPanel =						new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
																	buttonPanel.														addComponent(okButton, 0);
																	buttonPanel.														addComponent(cancelButton, 0);
																	okButton.															addActionListener(this);
																	cancelButton.														addActionListener(this);
																	buttonPanel.														addComponent(statusLabel, 100);

																	getContentPane().													add(rootPanel, strings[9]);
																	getContentPane().													add(buttonPanel, strings[11]);
																	this.																setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
																	this.																setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
																	this.																setSize(850, 600);
																	this.																setTitle(strings[8]);
																	this.																refreshStatus();
																	this.                                                               setLocationRelativeTo(null);
																	fillNameColumn();
																	this.																setVisible(true);
																	this.																requestFocus();

		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected JComponent createOptionsPanel() {

		try {

			LinearLayoutWidget panel = 											LinearLayoutWidget.vert(3, strings[0]);
																					panel.															addComponent(new JLabel(strings[17]), 0);
																					panel.															addComponent(optionCheck, 0);
																					panel.															addHorzPair(new JLabel(strings[5]), 0, sizeField, 10);
																					sizeField.														setEnabled(true);
																					optionCheck.													addActionListener(this);
			return																	panel;

		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}


	protected void fillNameColumn() {

		try {

			for (int iRow = 0; iRow < table.row_count(); iRow++) {
				String path = table.getString(iRow, pathColumn);
				File file = new File(path);
				String fileName = file.getName();
				ArrayList<String> items = Tools_Strings.tokenizer(fileName, "", false);
				table.															putString(iRow, nameColumn, items.get(0));
			}
			refreshStatus();

		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}

	}



	@Override
	public void valueChanged(ListSelectionEvent e) {

		try {
			refreshStatus();
		} catch(Exception err) {
			ExceptionMonitor.add(err);
		}

	}


	protected void refreshStatus() {

		try {

			okButton.setEnabled(false);
			statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);

			if (table.row_count() < 1) {
				statusLabel.setText(strings[22]);
				return;
			}
			String projectPath = SharedApplicationData.staticsProjectPath();
			boolean exists = false;

			for (int iRow = 0; iRow < table.row_count(); iRow++) {
				String traceName = table.getString(iRow, nameColumn);
				traceName = projectPath + traceName;
				if (Tools_FileSystem.exists_path(traceName)==true) {
					exists = true;
					statusLabel.setText(strings[14]);
					table.													putString(iRow, statusColumn, strings[10]);
				} else {
					table.													putString(iRow, statusColumn, " ");
				}
			}
			tableModel.														fireTableStructureChanged();
			if (exists == true)
				return;
			String traceName = browseWidget.getPath();
			if (traceName.isEmpty() == true) {
				statusLabel.												setText(strings[13]);
				return;
			}

			okButton.														setEnabled(true);

		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}

	}


	@Override
	public void handleGenericObjectListener(Object caller, Object argument) {

		try {
			refreshStatus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}


	public ImportAction getAction() {
		return action;
	}


	public String getSubtitle() {
		return "";
	}


	protected void addFiles() {

		try {

			ArrayList<String> fileNames = Tools_Chooser.getFileNames(null);

			for (String path : fileNames) {
				boolean exists = false;
				for (int i = 0; i < table.row_count(); i++) {
					String xPath = table.getString(i, pathColumn);
					if ((exists) || (xPath.equals(path)))
						exists = true;
				}
				if (exists == false) {
					filePaths.add(path);
				}
			}

			reloadTable();

		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}

	}


	protected void reloadTable() {

		try {

			table.																row_clear(true);

			for (String path : filePaths) {

				Segy segy = new Segy();
				segy.															setFileName(path);

				if (!segy.isFileOK())
					continue;

				int row = table.												row_increment();
				File file = new File(path);
				String name = file.getName();
				name =															Tools_Strings.removeFileSuffix(name);
				if (cleanNamesCheck.isSelected()) {
					name =														Tools_Strings.removeCrap(name, false);
				}
				table.															putString(row, nameColumn, name);
				table.															putString(row, pathColumn, path);
				table.															putInt(row, traceCountColumn, (int)segy.traceCount());
			}

			tableModel.															fireTableStructureChanged();

		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}

	}


	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			if (e.getSource() == cleanNamesCheck) {
				reloadTable();
				refreshStatus();
				return;
			}

			if (e.getSource() == addButton) {
				addFiles();
				refreshStatus();
				return;
			}

			if (e.getSource() == clearButton) {
				filePaths.clear();
				table.																row_clear(true);
				reloadTable();
				tableModel.															fireTableStructureChanged();
				refreshStatus();
				return;
			}

			if (e.getSource() == removeButton) {
				int[] rows = 														fileTable.getSelectedRows();
				if (rows == null)
					return;
				for (int i = rows.length - 1; i >= 0; i--) {
					filePaths.													remove(table.getString(rows[i], pathColumn));
				}
				reloadTable();
				refreshStatus();
				return;
			}

			if (e.getSource() == okButton) {
				this.confirmed = true;
				this.dispose();
				return;
			}

			if (e.getSource() != cancelButton)
				return;

			this.dispose();

		} catch(Exception err) {
			ExceptionMonitor.add(err);
		}

	}


	private static final String[] strings;

	// Decodes the dialog's string table from its packed, XOR-masked segments.
	static {
		String[] decoded = new String[25]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0011';
		int pos = -1;
		outer: while (packed.length() > 0) {
			int key = 76;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 41;
						break;
					default:
						mask = 7;
						break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					partLength = '\u0006';
					pos = -1;
					break;
				}
				key = 92;
				pos++;
				part = packed.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
}
