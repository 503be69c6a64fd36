/*
 * Shows the names of the project's stacked lines in a JList and reports selection changes to one
 * listener. reload refills the names from the stack store, and only while the refraction context
 * is ready. getIndex opens the chosen line lazily and keeps it until a different name is chosen.
 * In the constructor, the list is filled and the initial selection made before the selection
 * listener is attached.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackStore;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list of the project's stacked lines (RefractionContext.stackStore()), as
 * the velocity analysis and the stack viewer choose a line from it. A choice
 * is told to the listener (source: the list); getIndex gives the chosen line,
 * opened from its folder. The refresh button reads the list anew.
 *
 * getEntries() holds the entries that stop the export of shots early (StackMenu);
 * there are none.
 */
public class FileHistory extends JPanel implements ListSelectionListener, ActionListener
{
	/**
	 * Backs the JList; reload is the only method here that changes it.
	 */
	protected DefaultListModel<String> names = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(names);
	protected JButton refreshButton = new JButton("Refresh");
	protected GenericObjectListener listener = new GenericObjectListener();
	/**
	 * Together, line and lineName cache the last opened line, so repeated getIndex calls for the
	 * same name reuse one instance.
	 */
	protected SeismicLine line;
	protected String lineName;

	public static String[] getEntries()
	{
		// Always null.
		return null;
	}

	/* the list, single or multiple selection, with the entry of that index chosen (none when out of range) */
	public FileHistory(boolean multipleSelection, GenericObjectListener.Listener target, int selectedIndex)
	{
		super(new BorderLayout());
		try
		{
			list.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
			add(new JScrollPane(list), BorderLayout.CENTER);
			add(refreshButton, BorderLayout.SOUTH);
			refreshButton.addActionListener(this);
			reload();
			// An index of -1, or one past the end of the list, leaves nothing selected.
			if (selectedIndex >= 0 && selectedIndex < names.size())
				list.setSelectedIndex(selectedIndex);
			// Attached after the initial selection, so that preset choice is never broadcast.
			list.addListSelectionListener(this);
			listener.addListener(target);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* reads the names of the project's lines anew */
	public void reload()
	{
		try
		{
			// The list is cleared first, so a context that is not ready leaves it empty rather
			// than stale.
			names.clear();
			if (!RefractionContext.getInstance().isReady())
				return;
			for (String name : RefractionContext.getInstance().stackStore().lines())
				names.addElement(name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the chosen line, opened from its folder; null when none is chosen or it cannot be opened */
	public SeismicLine getIndex()
	{
		try
		{
			String name = list.getSelectedValue();
			if (name == null)
				return null;
			// The line is reopened only when the chosen name differs from the cached one, or when
			// nothing is cached.
			if (line == null || !name.equals(lineName))
			{
				// The cache is cleared before opening. If the open throws, line stays null and the
				// next call retries instead of returning the old line.
				line = null;
				lineName = name;
				StackStore store = RefractionContext.getInstance().stackStore();
				line = new SeismicLine(store.lineDirectory(name));
			}
			return line;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Events that are still adjusting are skipped, so a drag across the list broadcasts once,
		// at the end.
		if (e.getValueIsAdjusting())
			return;
		// The name is broadcast, not the line, and it is null when the selection has been cleared.
		listener.broadcast(this, list.getSelectedValue());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == refreshButton)
			reload();
	}
}
