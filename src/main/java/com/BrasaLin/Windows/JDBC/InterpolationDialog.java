package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected String tableName;
	protected RefractionContext manager;
	protected JButton cancelButton = new JButton(strings[20]);
	protected JButton okButton = new JButton(strings[3]);
	protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
	protected JTextField thresholdField = new JTextField(strings[14]);
	protected ComboStringListWrapper modeCombo = new ComboStringListWrapper();
	public InterpolationDialog(String tableName)
	{
		try
		{
			this.tableName = tableName;
			manager = RefractionContext.getInstance();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget stackLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget iframe = stackLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[4], 0);
			iframe.addComponent(modeCombo, 0);
			modeCombo.setStringArray(manager.getDatabase().listColumnNames(this.tableName));
			GridLayoutWidget mainForm = stackLayout.createGridLayoutWidget(3, strings[5], 0);
			int formRow = 0;
			mainForm.addSimple(formRow++, new JLabel(strings[10]), sourceCombo);
			mainForm.addSimple(formRow++, new JLabel(strings[0]), yColumnCombo);
			mainForm.addSimple(formRow++, new JLabel(strings[8]), xColumnCombo);
			mainForm.addSimple(formRow++, new JLabel(strings[22]), valueColumnCombo);
			mainForm.addSimple(formRow++, new JLabel(strings[15]), thresholdField);
			sourceCombo.listener().addListener(this);
			sourceCombo.setStringArray(manager.getDatabase().listTableNames());
			String sourceName = sourceCombo.getSelectedString();
			manager.getDatabase().listColumnNames(sourceName);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(stackLayout, strings[12]);
			getContentPane().add(buttons, strings[11]);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			updateColumnChoices();
			this.setSize(this.getSize().width + 200, this.getSize().height);
			this.setTitle(strings[17]);
			this.setLocationRelativeTo(null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void reloadAndShow()
	{
		try 
		{
			try 
			{
				sourceCombo.setStringArray(manager.getDatabase().listTableNames());
				updateColumnChoices();
			} 
			catch (Exception ex) 
			{
				// do nothing
			}
			setVisible(true);
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	protected void updateColumnChoices()
	{
		try
		{
			String tableName = sourceCombo.getSelectedString();
			ArrayList<String> columnNames = manager.getDatabase().listColumnNames(tableName);
			valueColumnCombo.setStringArray(columnNames);
			xColumnCombo.setStringArray(columnNames);
			yColumnCombo.setStringArray(columnNames);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	protected DatabaseConnection getController()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	@Override
	public void handleGenericObjectListener(Object source, Object data) 
	{
		try
		{
			if(source == sourceCombo)
			{
				updateColumnChoices();
				return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	protected boolean computeNearestValues()
	{
		try
		{
			// Write the query, get the data
			boolean hasError = false;
			String chosenMode = modeCombo.getSelectedString();
			hasError |= chosenMode.equalsIgnoreCase(strings[19]);
			hasError |= chosenMode.equalsIgnoreCase(strings[21]);
			hasError |= chosenMode.equalsIgnoreCase(strings[18]);
			hasError |= chosenMode.equalsIgnoreCase(strings[2]);
			if(hasError)
			{
				JOptionPane.showMessageDialog(null, strings[13], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			Table_Abstract fullTable = null;
			if(tableName.equalsIgnoreCase(strings[16]))
			{
				fullTable = manager.shotTable();
			}
			if(tableName.equalsIgnoreCase(strings[1]))
			{
				fullTable = manager.receiverTable();
			}
			String tableName = sourceCombo.getSelectedString();
			String xColName = yColumnCombo.getSelectedString();
			String yColName = xColumnCombo.getSelectedString();
			String valueColName = valueColumnCombo.getSelectedString();
			double threshold = Tools_Widget.extractDouble(thresholdField, -1000, -1E20, 1E20);
			String query = String.format(strings[6], xColName, yColName, valueColName, tableName);
			Table_Abstract interpTable = manager.getDatabase().queryTable(tableName, query, Pecos.C);
			int xCol = interpTable.column_indexOfColumn(xColName);
			int yCol = interpTable.column_indexOfColumn(yColName);
			int valueCol = interpTable.column_indexOfColumn(valueColName);
			int interpXCol = fullTable.column_indexOfColumn(strings[9]);
			int interpYCol = fullTable.column_indexOfColumn(strings[7]);
			int interpValCol = fullTable.column_indexOfColumn(chosenMode);
			// each row takes the value of the nearest source point whose value reaches the threshold
			for(int a=0;a<fullTable.row_count();a++)
			{
				double distanceSquared = 1e80;
				double value = 0;
				double x = fullTable.getDouble(a, interpXCol);
				double y = fullTable.getDouble(a, interpYCol);
				for(int b=0;b<interpTable.row_count();b++)
				{
					double dx = x - interpTable.getDouble(b, xCol);
					double dy = y - interpTable.getDouble(b, yCol);
					double testValue = interpTable.getDouble(b, valueCol);
					double ds = dx * dx + dy * dy;
					double comparison = ds - distanceSquared;
					if(comparison < 0 && testValue >= threshold)
					{
						distanceSquared = ds;
						value = testValue;
					}
				}
				fullTable.putDouble(a, interpValCol, value);
			}
			manager.getDatabase().updateColumnValues(fullTable, chosenMode);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == okButton)
			{
				if(!computeNearestValues())
				{
					return;
				}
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
		String [] decoded = new String[23]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 8;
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
						mask = 75;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 62;
						break;
					default:
						mask = 39;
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
			chunkLength = '\b';
			pos = -1;
			key = 113;
			lastBlock = true;
		}
		strings = decoded;
	}
}
