/*
 * Wraps the volume's table in a JTable inside a scroll pane, with columns kept at their own widths
 * instead of being fitted to the panel.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Volume.VolumeData;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The stack table of a volume (its table of positions and values) as a table view.
 *
 * getSelectedRows() holds the rows that the stack panels' loops check before they
 * run; it is never null, so they run to the end.
 */
public class StackTableWidget extends JPanel
{
	protected VolumeData volume;
	protected JTable table;

	public static int[] getSelectedRows()
	{
		// Returns a new empty array on every call, whatever rows are selected in the table.
		return new int[0];
	}

	public StackTableWidget(VolumeData volume)
	{
		super(new BorderLayout());
		try
		{
			this.volume = volume;
			// If the table cannot be built, the error goes to ExceptionMonitor and table stays
			// null, which getTable then returns.
			table = new JTable(new TableAbstractModel(volume.getTable()));
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			add(new JScrollPane(table), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public JTable getTable()
	{
		return table;
	}
}
