/*
 * Lays out one radio button per option, all in one ButtonGroup so at most one stays selected, and
 * starts with the first option selected. A user click on any button broadcasts the selected index.
 * A selection made through setSelectedIndex only changes the buttons.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A row or column of radio buttons under an optional title, one of which is
 * selected. Tells its listeners (this, the selected index) when the user picks another.
 */
public class CheckGroup extends LinearLayoutWidget implements ActionListener
{
	protected ButtonGroup group = new ButtonGroup();
	protected ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();
	protected GenericObjectListener selectionListener = new GenericObjectListener();

	public CheckGroup(Direction direction, String title, String... options)
	{
		super(direction, 2, title);
		try
		{
			for (String option : options)
			{
				JRadioButton button = new JRadioButton(option);
				group.add(button);
				buttons.add(button);
				button.addActionListener(this);
				addComponent(button, 0);
			}
			// With no options nothing is selected, and getSelectedIndex returns -1.
			if (!buttons.isEmpty())
				buttons.get(0).setSelected(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the index of the selected option, -1 when none is */
	public int getSelectedIndex()
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			if (buttons.get(i).isSelected())
				return i;
		}
		return -1;
	}

	public void setSelectedIndex(int index)
	{
		try
		{
			// Out-of-range indexes are ignored; setSelected fires no action event, so listeners
			// are not told of this change.
			if (index >= 0 && index < buttons.size())
				buttons.get(index).setSelected(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getSelectionListener()
	{
		return selectionListener;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Clicking the button that is already selected fires again, so listeners can get the
			// same index twice in a row.
			selectionListener.broadcast(this, Integer.valueOf(getSelectedIndex()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
