/*
 * The constructor hangs a submenu on the given menu and adds five items, each with this object as
 * its listener. actionPerformed tells the items apart by event source and runs the matching tool.
 * Any exception is passed to the exception monitor. pointFile is also used by DisplayLayers, so
 * the map and the write tool are pointed at the same file.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExport;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeTableUpdate;
import com.BrasaLin.Action.Refraction.DelayTime.RefractionState;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayColumnCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeInterpolator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The delay-time menu's submenu of layer tools: a delay grid applied from a
 * trace-table column (DelayTimeApplyDialog), the line tables updated from the
 * picks (DelayTimeTableUpdate), the interval-velocity SEG-Y export
 * (DelayTimeSegyExport), the offset columns of the first refractor
 * (DelayColumnCalculator) and the interpolated delay points written to the
 * tables (DelayTimeInterpolator, its points read from the project's point
 * file that the delay-model editor keeps).
 */
public class LayerType implements ActionListener
{
	/* the project's file of interpolated delay points */
	public static final String POINT_FILE = "DelayPoints.xml";

	protected JMenu submenu = new JMenu("Layer tools");
	protected JMenuItem applyItem, tableItem, segyItem, offsetItem, pointsItem;

	public LayerType(JMenu menu)
	{
		try
		{
			menu.add(submenu);
			applyItem = addItem("Apply a delay grid from a trace column");
			tableItem = addItem("Update the line tables");
			segyItem = addItem("Export interval velocities as SEG-Y");
			offsetItem = addItem("Compute the offset columns");
			pointsItem = addItem("Write the interpolated delay points to the tables");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem addItem(String title)
	{
		JMenuItem item = new JMenuItem(title);
		submenu.add(item);
		item.addActionListener(this);
		return item;
	}

	/* the project's point file of the interpolated delay points */
	public static String pointFile()
	{
		// The file name is joined to projectPath by plain concatenation, with no separator
		// inserted.
		return RefractionContext.getInstance().projectPath() + POINT_FILE;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			// The source is compared by identity with the item fields set in the constructor; an
			// event from any other source does nothing.
			if (e.getSource() == applyItem)
				new DelayTimeApplyDialog();
			else if (e.getSource() == tableItem)
			{
				// Only the table update loads RefractionState into the context before it runs; the
				// other tools are run as they are.
				RefractionState.load(context);
				context.runAction(new DelayTimeTableUpdate());
			}
			else if (e.getSource() == segyItem)
				context.runAction(new DelayTimeSegyExport());
			else if (e.getSource() == offsetItem)
				DelayColumnCalculator.updateDelayTables();
			else if (e.getSource() == pointsItem)
			{
				// A fresh interpolator is made on each use and pointed at the point file before
				// updateFromTables, so it does not share state with the map's interpolator in
				// DisplayLayers.
				DelayTimeInterpolator interpolator = new DelayTimeInterpolator();
				interpolator.setFilePath(pointFile());
				interpolator.updateFromTables();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
