package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The second tab of the Hybrid GLI window: the open project's history, the
 * record of the runs, read anew each time the tab is shown or refreshed.
 */
public class SecondaryPanel extends LinearLayoutWidget implements ActionListener
{
	protected DefaultListModel<String> lines = new DefaultListModel<String>();
	protected JButton refreshButton;

	public SecondaryPanel()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			addComponent(new JScrollPane(new JList<String>(lines)), 10);
			refreshButton = createButton("Refresh", this, 0);
			addHierarchyListener(e -> {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
					refresh();
			});
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* reads the history of the open project into the list */
	protected void refresh()
	{
		try
		{
			lines.clear();
			RefractionContext context = RefractionContext.getInstance();
			if (context.isReady())
				context.getHistory().fillDefaultListModel(lines);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == refreshButton)
			refresh();
	}
}
