/*
 * Lists the Hybrid GLI engine's tracks in a read-only table, one row per track. The panel listens
 * for ancestor events, so each time it is added or shown, refresh clears the rows and reads the
 * tracks again from RefractionContext.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIEngine;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

/**
 * The second tab of the Hybrid GLI window: the refractor tracks of the
 * selected Hybrid GLI project (velocity, offset range, number of station
 * delay times), read anew each time the tab is shown.
 */
public class SecondaryPanel extends JPanel implements AncestorListener
{
	protected DefaultTableModel model = new DefaultTableModel(new Object[] { "Track", "Velocity", "Min offset", "Max offset", "Delay times" }, 0);
	protected JTable table = new JTable(model);

	public SecondaryPanel()
	{
		super(new BorderLayout());
		try
		{
			// Disabling the table stops editing and selection, keeping it display-only.
			table.setEnabled(false);
			add(new JScrollPane(table), BorderLayout.CENTER);
			addAncestorListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* lists the tracks of the selected project */
	protected void refresh()
	{
		try
		{
			// Rows are cleared before reading, so if the engine throws, the table is left empty or
			// partly filled.
			model.setRowCount(0);
			ArrayList<HybridGLIEngine.Track> tracks = RefractionContext.getInstance().getHybridEngine().tracks();
			for (int k = 0; k < tracks.size(); k++)
			{
				HybridGLIEngine.Track track = tracks.get(k);
				// Tracks are numbered from 1, and an unbounded max offset (Double.MAX_VALUE) shows
				// as a blank cell. The last column is shot plus receiver delays, so 40 and 35 give
				// 75.
				model.addRow(new Object[] { k + 1, track.velocity, track.minOffset, track.maxOffset == Double.MAX_VALUE ? "" : track.maxOffset,
						track.shotDelays.size() + track.receiverDelays.size() });
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void ancestorAdded(AncestorEvent event)
	{
		refresh();
	}

	public void ancestorRemoved(AncestorEvent event)
	{
	}

	public void ancestorMoved(AncestorEvent event)
	{
	}
}
