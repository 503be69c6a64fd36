/*
 * A modal dialog that lets the user pick one column of the refraction trace table and hands it to
 * the refraction context for export. openDialog clears exported, refreshes the picker from the
 * table's current columns and shows the dialog. The export button runs the export with allTraces
 * false, sets exported and disposes the dialog, while close only disposes it. Because the dialog
 * is modal, a caller can read exported after openDialog returns to learn whether an export
 * finished.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class ColumnExportDialog extends JDialog implements ActionListener		{	
	/**
	 * Filled once by the static block; labels, title and layout positions are read from it by
	 * index, so indices must stay within the 7 slots.
	 */
	private static final String[] strings;

	static
	{
		String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		count = decodeStrings(decoded, count, "", '\b', 14);
		count = decodeStrings(decoded, count, "", '\r', 33);
		strings = decoded;
	}

	protected JButton exportButton = new JButton(strings[5]);
	protected JButton closeButton = new JButton(strings[3]);
	
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();

	/**
	 * Lets the caller tell a completed export from a plain close after the modal dialog returns.
	 */
	public boolean exported = false;

	// Unpacks length-prefixed, xor-masked strings into target starting at index
	private static int decodeStrings(String[] target, int index, String packed, int length, int key)
	{
		int pos = -1;
		while (true)
		{
			pos++;
			// The end index is capped at the packed length, so a final segment shorter than its
			// stated length is taken as it is instead of throwing.
			char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0:
						mask = 5;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 83;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 67;
						break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			// The character right after a segment gives the length of the next segment.
			length = packed.charAt(pos);
		}
	}

	//---------------------------------------------------------------
	//          Constructor
	//---------------------------------------------------------------
	public ColumnExportDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget llw_top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				GridLayoutWidget grid1 = llw_top.createGridLayoutWidget(3, 0);
				grid1.addSimple(0, new JLabel(strings[2]), columnCombo);
				// The preferred selection is registered before any items exist; the picker is only
				// filled later, in openDialog.
				columnCombo.setPreferredSelected(strings[0]);
				llw_top.addStretch(10);
			
				// Add the export & close buttons at bottom
				LinearLayoutWidget llw_buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				llw_buttons.addComponent(exportButton, 0);
				llw_buttons.addComponent(closeButton, 0);
				exportButton.addActionListener(this);
				closeButton.addActionListener(this);
				llw_buttons.addStretch(10);
			
			getContentPane().add(llw_top,strings[6]);
			getContentPane().add(llw_buttons,strings[1]);

			setModalityType(ModalityType.APPLICATION_MODAL);
		 	setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width+100, getSize().height);
			setTitle(strings[4]);
			setLocationRelativeTo(null);
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	} // Constructor
	

	public void openDialog()
	{
		try
		{
			exported = false;
			ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

			// The full column list is used here with no filter argument, so every column can be
			// exported.
			ArrayList<String> columns = table.columns();
			columnCombo.setStringArray(columns);
			
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean canConfirm()
	{
		return true;
	}

	//---------------------------------------------------------------
	//          actionPerformed
	//---------------------------------------------------------------	
	public void actionPerformed (ActionEvent ae)
	{
		try
		{
			if (ae.getSource() == exportButton)
			{
				RefractionContext.getInstance().getTraceTableWrapper().traceTable();
				String columnName = columnCombo.getSelectedString();
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				// The export request always passes false for allTraces.
				boolean allTraces = false;
				RefractionContext.getInstance().exportColumn(columnName, allTraces);
				setCursor(Cursor.getDefaultCursor());
				
				// Reached only when exportColumn returns without throwing; a failure jumps to the
				// catch and leaves exported false and the dialog open.
				exported = true;
		 		dispose();
			}
				
			// After an export the source is the export button, so this branch cannot also run.
			if (ae.getSource() == closeButton)
			{
		 		dispose();
			}
		}
		catch(Exception ex)
		{
			// Restores the cursor when the export throws after the wait cursor was set.
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}


}
