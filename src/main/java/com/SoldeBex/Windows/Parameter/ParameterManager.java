/*
 * Makes parameter grids, keeps them by group in the order they were made, stacks them in one
 * editor and reads numbers back from them. Each grid gets a model listener that passes cell edits
 * on to the shared listener, and any failure goes to ExceptionMonitor instead of into Swing's
 * event handling. A read finds the grid by group and the row by name, then parses and clamps
 * through Tools_Widget.extractDouble.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Groups of named parameters that the user edits in grids, one grid per
 * group. The editor shows every grid; values are read back by group and
 * name. The listener, if any, hears (grid) when the user edits a value.
 */
public class ParameterManager
{
	protected IParameterWidgetListener listener;
	/**
	 * LinkedHashMap keeps the order the grids were made in, and editor stacks them in that order.
	 * A second grid made under an existing group replaces the first one here.
	 */
	protected LinkedHashMap<String, Parameter_Grid> grids = new LinkedHashMap<String, Parameter_Grid>();

	/* listener may be null */
	public ParameterManager(IParameterWidgetListener listener)
	{
		this.listener = listener;
	}

	public Parameter_Grid create_Parameter_Grid(String group, String title)
	{
		final Parameter_Grid grid = new Parameter_Grid(title);
		grid.getModel().addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				// Only UPDATE events count; rows added by addRow raise INSERT events and are not
				// reported.
				if (listener == null || e.getType() != TableModelEvent.UPDATE)
					return;
				try
				{
					listener.handleParameterWidgetChanged(grid);
				}
				catch (Exception ex)
				{
					ExceptionMonitor.add(ex);
				}
			}
		});
		grids.put(group, grid);
		return grid;
	}

	/* every grid, under its title */
	public JComponent editor()
	{
		// Each grid sits in its own titled column of weight 0, so it keeps its preferred height.
		// Calling editor again moves the grids into the new panel, since a Swing component has
		// only one parent.
		LinearLayoutWidget editor = LinearLayoutWidget.vert(0, null);
		for (Parameter_Grid grid : grids.values())
			editor.createVertical(0, grid.title, 0).addComponent(grid, 0);
		return editor;
	}

	/* the parameter's number kept within [min, max]; value when the group has no such parameter or its text is no number */
	public double getGridDouble(String group, String name, double value, double min, double max)
	{
		Parameter_Grid grid = grids.get(group);
		// A missing group or a missing row both return the default as given, without clamping.
		String text = grid == null ? null : grid.getValue(name);
		if (text == null)
			return value;
		return Tools_Widget.extractDouble(text, value, min, max);
	}
}
