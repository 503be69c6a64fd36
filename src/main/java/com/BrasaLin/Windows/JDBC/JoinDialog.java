package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JoinDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton runButton = new JButton(labels[2]);
	protected JButton closeButton = new JButton(labels[4]);
	protected ComboStringListWrapper primaryValueCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper primarySourceCombo = new ComboStringListWrapper();
	protected JButton extraButton;
	protected ComboStringListWrapper secondaryValueCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondarySourceCombo = new ComboStringListWrapper();
	protected JButton spareButton;
	protected JCheckBox firstCheckBox = new JCheckBox(labels[26]);
	protected JCheckBox secondCheckBox = new JCheckBox(labels[20]);

	public JoinDialog(String preferred)
	{
		try 
		{
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget gridWidget = layout.createGridLayoutWidget(3, labels[8], 0);
			gridWidget.addSimple(0, new JLabel(labels[7]), primarySourceCombo);
			gridWidget.addSimple(1, new JLabel(labels[9]), primaryValueCombo);

			gridWidget = layout.createGridLayoutWidget(3, labels[19], 0);
			gridWidget.addSimple(0, new JLabel(labels[15]), secondarySourceCombo);
			gridWidget.addSimple(1, new JLabel(labels[18]), secondaryValueCombo);

			primarySourceCombo.listener().addListener(this);
			secondarySourceCombo.listener().addListener(this);

			primarySourceCombo.setPreferredSelected(preferred);
			secondarySourceCombo.setPreferredSelected(preferred);

			ArrayList<String> names = RefractionContext.getInstance().getTableNames();
			primarySourceCombo.setStringArray(names);
			secondarySourceCombo.setStringArray(names);

			LinearLayoutWidget horizontal = layout.createHorizontal(3, labels[13], 0);
			horizontal.addComponent(firstCheckBox, 0);
			horizontal.addComponent(secondCheckBox, 0);

			firstCheckBox.setSelected(true);
			secondCheckBox.setSelected(true);

			firstCheckBox.addActionListener(this);
			secondCheckBox.addActionListener(this);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(runButton, 0);
			buttonLayout.addComponent(closeButton, 0);

			runButton.addActionListener(this);

			closeButton.addActionListener(this);

			buttonLayout.addStretch(10);

			getContentPane().add(layout, labels[0]);

			getContentPane().add(buttonLayout, labels[3]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			pack();

			setSize(getSize().width+100, getSize().height);

			setTitle(labels[11]);

			setLocationRelativeTo(null);

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object info)
	{
		try 
		{
			if (source == secondarySourceCombo) 
			{
				updateSecondaryValues();

			} else if (source == primarySourceCombo) {
				
				updatePrimaryValues();
			}
						
		} catch (Exception error) {
			
			ExceptionMonitor.add(error);

		}
	}

	protected void reloadLists()
	{
		try
		{
			ArrayList<String> names = RefractionContext.getInstance().getTableNames();

			primarySourceCombo.setStringArray(names);

			secondarySourceCombo.setStringArray(names);

		} catch (Exception error) {
			
			ExceptionMonitor.add(error);
		}
	}
	
	protected void updatePrimaryValues()
	{
		try
		{
			primaryValueCombo.removeAllItems();

			String name = primarySourceCombo.getSelectedString();

			ArrayList<String> valueList = null;
			
			if (firstCheckBox.isSelected() && secondCheckBox.isSelected()) 
			{
				valueList = RefractionContext.getInstance().getCommonValues(name, true);
			}

			if (firstCheckBox.isSelected() && !secondCheckBox.isSelected()) 
			{
				valueList = RefractionContext.getInstance().getFirstValues(name);
			}

			if (!firstCheckBox.isSelected() && secondCheckBox.isSelected()) 
			{
				valueList = RefractionContext.getInstance().getSecondValues(name);
			}

			if (valueList != null) 
			{
				primaryValueCombo.setStringArray(valueList);
			}

			runButton.setEnabled(firstCheckBox.isSelected() || secondCheckBox.isSelected());

		} catch (Exception error) {
			
			ExceptionMonitor.add(error);
		}
	}

	protected void updateSecondaryValues()
	{
		try
		{
			secondaryValueCombo.removeAllItems();

			String name = secondarySourceCombo.getSelectedString();

			ArrayList<String> valueList = null;
			
			if (firstCheckBox.isSelected() && secondCheckBox.isSelected()) 
			{
				valueList = RefractionContext.getInstance().getCommonValues(name, true);
			}

			if (firstCheckBox.isSelected() && !secondCheckBox.isSelected()) 
			{
				valueList = RefractionContext.getInstance().getFirstValues(name);
			}

			if (!firstCheckBox.isSelected() && secondCheckBox.isSelected()) 
			{
				valueList = RefractionContext.getInstance().getSecondValues(name);
			}

			if (valueList != null) 
			{
				secondaryValueCombo.setStringArray(valueList);
			}

		} catch (Exception error) {
			
			ExceptionMonitor.add(error);
		}
	}

	protected void onBeforeShow()
	{
	}

	public void showDialog()
	{
		try
		{
			onBeforeShow();
			
			updatePrimaryValues();

			updateSecondaryValues();
			
			setVisible(true);
			
			requestFocus();

		} catch (Exception error) {
			
			ExceptionMonitor.add(error);
		}
	}

	protected void joinTables(String byName) throws Exception
	{
		boolean dbg = DatabaseInfoPane.isNotInitialized();

		try 
		{
			String secondaryFeatureName = secondaryValueCombo.getSelectedString();

			String primaryFeatureName = primaryValueCombo.getSelectedString();

			String secondaryTableName = secondarySourceCombo.getSelectedString();

			String primaryTableName = primarySourceCombo.getSelectedString();

			DatabaseConnection secondaryConnection = RefractionContext.getInstance().getDatabase();

			DatabaseConnection primaryConnection = RefractionContext.getInstance().getDatabase();

			String query = String.format(labels[25], byName, secondaryFeatureName, byName);

			Table_Abstract secondaryTable = secondaryConnection.queryTable(byName, query, 10000*1000);

			int primaryKeyColumn = secondaryTable.column_indexOfColumn(byName+labels[5]);

			int secondaryValueColumn = secondaryTable.column_indexOfColumn(secondaryFeatureName);
			
			HashMap_Integer map = new HashMap_Integer();

			int index = 0;

			while (index < secondaryTable.row_count())
			{
				int secondaryKey = secondaryTable.getInt(index, primaryKeyColumn);

				map.put(secondaryKey, index);

				index++;

				if (!dbg) return;
			}

			query = String.format(labels[23], byName, primaryFeatureName, byName);

			Table_Abstract primaryTable = primaryConnection.queryTable(byName, query, 10000*1000);

			primaryKeyColumn = primaryTable.column_indexOfColumn(byName+labels[24]);

			int primaryValueColumn = primaryTable.column_indexOfColumn(primaryFeatureName);

			index = 0;

			while (index < primaryTable.row_count())
			{
				int primaryKey = primaryTable.getInt(index, primaryKeyColumn);

				int row = map.get(primaryKey);

				double value = primaryTable.getDouble(index, primaryValueColumn);

				secondaryTable.putDouble(row, secondaryValueColumn, value);

				index++;

				if (!dbg) return;
			}

			secondaryConnection.updateColumnValues(secondaryTable, secondaryFeatureName);

		} catch (Exception error) {

			ExceptionMonitor.add(error);
			throw error;
		}		
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == firstCheckBox || event.getSource() == secondCheckBox)
			{
				updatePrimaryValues();

				updateSecondaryValues();

			} else if (event.getSource() == runButton) {

				String selectedName = secondaryValueCombo.getSelectedString();

				if (selectedName.equalsIgnoreCase(labels[6]) || selectedName.equalsIgnoreCase(labels[12])) 
				{
					JOptionPane.showMessageDialog(null, labels[17], labels[16], JOptionPane.ERROR_MESSAGE);
					return;
				}

				int result = JOptionPane.showConfirmDialog(null, labels[22]+selectedName, "", JOptionPane.YES_NO_OPTION);

				if (result == JOptionPane.OK_OPTION) 
				{
					if (firstCheckBox.isSelected()) 
					{
						joinTables(labels[10]);
					}

					if (secondCheckBox.isSelected()) 
					{
						joinTables(labels[14]);
					}

					JOptionPane.showMessageDialog(null, labels[21], labels[1], JOptionPane.INFORMATION_MESSAGE);
				}

			} else if (event.getSource() == closeButton) {

				dispose();
			}

		} catch (Exception error) {
			
			ExceptionMonitor.add(error);
		}
		
	}

	private static final String[] labels;

	// Decodes the length-prefixed string table; the two sources use different keys.
	static
	{
		String[] strings = new String[27]; java.util.Arrays.fill(strings, "");
		int count = 0;
		String source = "";
		int length = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 32;
		boolean secondSource = false;
		while (source.length() > 0)
		{
			position++;
			strings[count++] = decode(source.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < length)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondSource)
			{
				break;
			}
			source = "";
			length = "".length();
			chunkLength = '\u0016';
			position = -1;
			key = 10;
			secondSource = true;
		}
		labels = strings;
	}

	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
