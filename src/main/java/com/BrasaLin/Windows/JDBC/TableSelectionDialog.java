package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.JDBC.TableListing.DataRow;
import com.BrasaLin.Windows.JDBC.TableListing.DataTableModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableSelectionDialog extends JDialog implements ActionListener, ListSelectionListener
{
	protected LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton okButton;
	protected JButton cancelButton;
	protected DataTableModel model;
	protected ArrayList<DataRow> rows;
	protected JTable table;
	public int selectedIndex;
	public boolean confirmed;
	public TableSelectionDialog(DataTableModel p_model, ArrayList<DataRow> p_rows)
	{
		okButton = new JButton(strings[1]);
		cancelButton = new JButton(strings[0]);
		selectedIndex = -1;
		confirmed = false;
		try
		{
			model = p_model;
			rows = p_rows;
			this.getContentPane().setLayout(new BorderLayout());
			table = new JTable();
			table.setModel(model);
			this.getContentPane().add(new JScrollPane(table), strings[3]);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(12);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			this.getContentPane().add(buttons, strings[2]);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			this.setSize(1200, 500);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if(e.getSource() == table.getSelectionModel())
			{
				int row = table.getSelectedRow();
				// rows are listed in reverse order
				selectedIndex = (rows.size() - 1 - row);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void onItemStateChanged(ItemEvent e)
	{
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == okButton)
			{
				confirmed = true;
				this.dispose();
			}
			else if(e.getSource() == cancelButton)
			{
				this.dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	private static final String [] strings;
	// Decodes the string table: two packed blocks of length-prefixed chunks, each XORed with a block key and a fixed pattern
	static 
	{
		String [] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 60;
		boolean lastBlock = false;
		while (packed.length() > 0)
		{
			pos++;
			char [] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int ii=0;ii<chars.length;ii++)
			{
				int mask;
				switch(ii%7)
				{
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 119;
						break;
					case 5:
						mask = 60;
						break;
					default:
						mask = 36;
						break;
				}
				chars[ii] = (char)(chars[ii] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if(lastBlock)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0005';
			pos = -1;
			key = 24;
			lastBlock = true;
		}
		strings = decoded;
	}
}
