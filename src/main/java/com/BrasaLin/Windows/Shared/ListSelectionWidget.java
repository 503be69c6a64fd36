/*
 * Holds file paths in a list model shown in a scroll pane, with Add, Remove and Clear buttons
 * below it. Each user action edits the model and then broadcasts a fresh copy of the items.
 * setItems replaces the items from code and broadcasts only when asked. multiSelect and readOnly
 * take effect only in addNotify, so they must be set before the widget is shown; readOnly hides
 * the buttons, but setItems still changes the list.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A titled list of file paths. Unless it is read-only, the user adds files
 * through the file chooser, removes the selected ones or clears the list.
 * Tells its listeners (this, items) when the user changes the list.
 */
public class ListSelectionWidget extends LinearLayoutWidget implements ActionListener
{
	/* the user may select several entries at once */
	public boolean multiSelect = true;

	/* the user may not change the list */
	public boolean readOnly = false;

	protected DefaultListModel<String> model = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(model);
	protected JButton addButton = new JButton("Add...");
	protected JButton removeButton = new JButton("Remove");
	protected JButton clearButton = new JButton("Clear");
	protected GenericObjectListener listChangedListener = new GenericObjectListener();

	public ListSelectionWidget(String title)
	{
		super(Direction.Vertical, 3, title);
		try
		{
			addComponent(new JScrollPane(list), 10);
			LinearLayoutWidget buttons = new LinearLayoutWidget(Direction.Horizontal, 0, null);
			buttons.addComponent(addButton, 0);
			buttons.addComponent(removeButton, 0);
			buttons.addComponent(clearButton, 0);
			buttons.addStretch(10);
			addComponent(buttons, 0);
			addButton.addActionListener(this);
			removeButton.addActionListener(this);
			clearButton.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListChangedListener()
	{
		return listChangedListener;
	}

	/* the entries of the list, in order */
	public ArrayList<String> getItems()
	{
		// Returns a new list on each call, so callers and listeners can keep or change it without
		// touching the model.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++)
			items.add(model.getElementAt(i));
		return items;
	}

	/* replaces the entries; with broadcast the listeners are told */
	public void setItems(ArrayList<String> items, boolean broadcast)
	{
		try
		{
			model.clear();
			for (String item : items)
				model.addElement(item);
			if (broadcast)
				listChangedListener.broadcast(this, getItems());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the list's options take effect when it is shown, as callers set them after construction */
	@Override
	public void addNotify()
	{
		super.addNotify();
		list.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		addButton.setVisible(!readOnly);
		removeButton.setVisible(!readOnly);
		clearButton.setVisible(!readOnly);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == addButton)
			{
				ArrayList<String> files = Tools_Chooser.getFileNames(null);
				// An empty result from the chooser returns before the broadcast; otherwise
				// listeners are told even when every chosen file was already listed.
				if (files.isEmpty())
					return;
				for (String file : files)
				{
					// Paths already in the list are skipped, so this button adds no duplicates.
					if (!model.contains(file))
						model.addElement(file);
				}
			}
			else if (event.getSource() == removeButton)
			{
				int[] selected = list.getSelectedIndices();
				if (selected.length == 0)
					return;
				// getSelectedIndices is ascending, so removing from the last keeps the earlier
				// indexes valid. With 1 and 3 selected, 3 goes first; removing 1 first would shift
				// old entry 3 to index 2 and delete the old entry 4 instead.
				for (int i = selected.length - 1; i >= 0; i--)
					model.remove(selected[i]);
			}
			else if (event.getSource() == clearButton)
			{
				// Clear broadcasts even when the list was already empty.
				model.clear();
			}
			else
			{
				return;
			}
			listChangedListener.broadcast(this, getItems());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
