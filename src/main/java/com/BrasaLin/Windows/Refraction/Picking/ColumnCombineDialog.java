/*
 * A modal singleton dialog that fills one column of the refraction trace table from two others.
 * Each row's target value becomes first + scale × second, or the offset value when the
 * positive-only box is ticked and either source is not above zero. openDialog reloads the three
 * column pickers from the current table and shows the dialog. The run button asks for
 * confirmation, walks every row while pushing progress through setPercentDone, and marks
 * dataChanged. Closing then asks the refraction manager to refresh its pick state, but only if a
 * run happened since the dialog was opened.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ColumnCombineDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor		{	
	/**
	 * Filled once by the static block and read by index for every label, title and message text,
	 * so each index used below must stay within the 19 slots.
	 */
	private static final String[] strings;

	static
	{
		// Every slot starts non-null, so an index that decoding never reaches still yields a
		// usable string.
		String[] decoded = new String[19]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Each call returns the next free slot, and the following call continues filling from
		// there.
		count = decodeStrings(decoded, count, "", '\u0015', 7);
		count = decodeStrings(decoded, count, "", '\u0011', 43);
		strings = decoded;
	}

	protected JButton runButton = new JButton(strings[9]);
	protected JButton closeButton = new JButton(strings[13]);
	
	protected JTextField scaleField = new JTextField(strings[10]);
	protected JTextField offsetField = new JTextField("");
	
	protected ComboStringListWrapper firstColumnCombo     = new ComboStringListWrapper();
	protected ComboStringListWrapper secondColumnCombo    = new ComboStringListWrapper();
	protected ComboStringListWrapper targetColumnCombo    = new ComboStringListWrapper();
	protected JProgressBar           progressBar           = new JProgressBar();
	protected JCheckBox requirePositiveCheck = new JCheckBox(strings[15]);

	/**
	 * Reset to false each time openDialog runs.
	 */
	public boolean accepted = false;
	
	/**
	 * Created lazily by getInstance and reused for every later opening, so values typed into
	 * fields such as scale and offset carry over between openings.
	 */
	protected static ColumnCombineDialog instance = null;
	/**
	 * Set after a completed run and cleared on close and in openDialog; it alone decides whether
	 * closing triggers a pick-state refresh.
	 */
	protected boolean dataChanged = false;

	// Unpacks length-prefixed, xor-masked strings into target starting at index
	private static int decodeStrings(String[] target, int index, String packed, int length, int key)
	{
		// Starts one before the first character because each pass increments it first; after a
		// segment, that increment steps over the length character that introduced the next
		// segment.
		int pos = -1;
		while (packed.length() > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 19;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 70;
						break;
					default:
						mask = 6;
						break;
				}
				// Each character is xored with the key combined with a mask chosen by its position
				// modulo 7, so equal characters at different positions decode differently.
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			// The character right after a segment gives the length of the next segment.
			length = packed.charAt(pos);
		}
		return index;
	}

	/**
	 * If construction throws, the stack trace is printed and null is returned, so callers must
	 * allow for a null result.
	 */
	public static ColumnCombineDialog getInstance()
	{
		try
		{
			if (instance == null)
				instance = new ColumnCombineDialog();
				
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	//---------------------------------------------------------------
	//          Constructor
	//---------------------------------------------------------------
	protected ColumnCombineDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget llw_top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				GridLayoutWidget grid1 = llw_top.createGridLayoutWidget(3, strings[16], 0);
					int i=0;
					grid1.addSimple(i++, new JLabel(strings[7]), firstColumnCombo);
					grid1.addSimple(i++, new JLabel(strings[14]), secondColumnCombo);
					grid1.addSimple(i++, new JLabel(strings[8]), scaleField);
					grid1.addSimple(i++, new JLabel(strings[4]), targetColumnCombo);
					grid1.addSimple(i++, new JLabel(strings[1]), offsetField);
				llw_top.createLabel(strings[2], 2, 0);
				llw_top.addComponent(requirePositiveCheck, 0);
				// Positive-only filtering is on by default when the single instance is built.
				requirePositiveCheck.setSelected(true);
				// A range of 1000 gives tenth-of-a-percent steps, matching the ×10 scaling in
				// setPercentDone.
				progressBar.setMaximum(1000);
				llw_top.addComponent(progressBar, 0);

				// Add the run & close buttons at bottom
				LinearLayoutWidget llw_buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				llw_buttons.addComponent(runButton, 0);
				llw_buttons.addComponent(closeButton, 0);
				runButton.addActionListener(this);
				closeButton.addActionListener(this);
				llw_buttons.addStretch(10);
			
			getContentPane().add(llw_top,strings[12]);
			getContentPane().add(llw_buttons,strings[3]);

			// Application-modal, so setVisible in openDialog blocks until the dialog is hidden or
			// disposed.
			setModalityType(ModalityType.APPLICATION_MODAL);
		 	setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width+100, getSize().height);
			setTitle(strings[17]);
			setLocationRelativeTo(null);
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	} // Constructor
	


	//---------------------------------------------------------------
	//          actionPerformed
	//---------------------------------------------------------------	
	public void actionPerformed (ActionEvent ae)
	{
		try
		{
			if (ae.getSource() == closeButton)
			{
				// Refresh happens once per session, only when a run changed the table, and the
				// flag is cleared so a later close does not repeat it.
				if (dataChanged)
					RefractionManager.getInstance().refreshPickState();
				dataChanged = false;
				dispose();
				return;
			}
			
			// Scale and offset are parsed for any event not from the close button, before the
			// run-button check; offset is the value written to rows that fail the positive test.
			float scale  = (float)Tools_Widget.extractDouble(scaleField, 0.0, -2.e7, 2.e7);
			float offset = (float)Tools_Widget.extractDouble(offsetField, 0.0, -2.e7, 2.e7);

			if (ae.getSource() != runButton)
				return;

			boolean requirePositive = requirePositiveCheck.isSelected();

			ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

			String firstColumn  = firstColumnCombo.getSelectedString();
			String secondColumn = secondColumnCombo.getSelectedString();
			String targetColumn = targetColumnCombo.getSelectedString();
			
			String message = strings[11] + targetColumn + "";
			// Overwriting the target column cannot be undone here, so nothing changes unless the
			// user answers OK.
			int userChoice = JOptionPane.showConfirmDialog(ColumnCombineDialog.this, message, strings[6], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (userChoice != JOptionPane.OK_OPTION)
				return;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			int firstIndex = table.column_indexOfColumn(firstColumn);
			int secondIndex = table.column_indexOfColumn(secondColumn);
			int targetIndex = table.column_indexOfColumn(targetColumn);

			for (long i=0; i<table.rowCount(); i++)
			{
				float first = table.getFloat(i, firstIndex);
				float second = table.getFloat(i, secondIndex);
				// !(x > 0) is also true for NaN, so a NaN source counts as not positive. Example:
				// first 2, second 3, scale 0.5 gives 3.5; with first -1 and the box ticked, the
				// row gets the offset instead.
				if (requirePositive && (!(first > 0) || !(second > 0)))
				{
					table.putFloat(i,targetIndex,offset);
				}
				else
				{
					table.putFloat(i,targetIndex,first + scale * second);
				}
								
				// Progress is pushed every 100000 rows starting at row 0; for example row 500000
				// of 1000000 reports 50%.
				if (i%100000 == 0)
				{
					double percent = 100. * (double)i / (double)(table.rowCount());
					setPercentDone(percent);
				}
			}
			dataChanged = true;
			
			setCursor(Cursor.getDefaultCursor());
			// The bar is reset after the run so the next run starts from empty.
			progressBar.setValue(0);
			
			String msg = strings[0] + targetColumn;
			String titString = strings[18];
			JOptionPane.showMessageDialog(null, msg, titString, JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}	

	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			// Clamped to 0..99.99 so the bar never shows full during a run; 50% becomes bar value
			// 500 of 1000.
			percent = Math.max(percent,  0.0);
			percent = Math.min(percent,  99.99);
			progressBar.setValue((int)(10.*percent));
			// Paints at once rather than through the event queue, because the row loop runs on the
			// Swing event thread that would otherwise do the repaint.
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Required by the scanner-monitor interface; text messages are ignored in this dialog.
	 */
	public void setMessage(String message)
	{
	}
	
	protected void loadColumnNames()
	{
		try
		{
			ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			
			// The same list feeds all three pickers, so any listed column can be a source or the
			// target, including the same column in more than one picker.
			ArrayList<String> columns = table.columns(strings[5]);
			firstColumnCombo.setStringArray(columns);
			secondColumnCombo.setStringArray(columns);
			targetColumnCombo.setStringArray(columns);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	public void openDialog(String defaultColumn)
	{
		try
		{
			// Reset per opening so the refresh on close reflects only runs made in this session.
			dataChanged = false;
			accepted = false;

			loadColumnNames();
			
			progressBar.setValue(0);
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}

}
