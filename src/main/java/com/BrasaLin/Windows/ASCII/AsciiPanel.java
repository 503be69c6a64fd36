/*
 * Builds a horizontal split from one DataTablePanel, with its table part on the left and its top
 * part on the right. If building it fails, the error is reported and the split stays empty.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JSplitPane;

/**
 * Window of the ASCII table editor: the column layout of a table file on the
 * left, the file and its preview on the right.
 */
public class AsciiPanel extends JSplitPane
{
	protected DataTablePanel tablePanel;

	public AsciiPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			tablePanel = new DataTablePanel(true, true, null);
			setLeftComponent(tablePanel.getTablePanel());
			setRightComponent(tablePanel.getTopPanel());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
