/*
 * A button that opens one lazily built symbol dialog and passes every edit of the shared
 * SymbolTableModel on to its own listeners as a bare change signal.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * The picker workers' button for the look of the picks: it opens the symbol
 * table (colour, size and symbol of each pick), and tells its listeners when
 * the table is edited, so that the picks are drawn anew.
 */
@SuppressWarnings("serial")
public class PickingWidget extends JButton implements ActionListener, GenericObjectListener.Listener
{
	protected GenericObjectListener listener = new GenericObjectListener();
	/**
	 * Null until the first click; it is built once and afterwards only shown again, so later
	 * clicks reuse the same pane.
	 */
	protected JDialog dialog = null;

	public PickingWidget()
	{
		super("Symbols");
		try
		{
			addActionListener(this);
			// Registers on the singleton model, so edits made in any open symbol dialog reach this
			// widget.
			SymbolTableModel.getInstance().getListener().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener listener()
	{
		return listener;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (dialog == null)
			{
				dialog = new JDialog();
				dialog.setTitle("Pick symbols");
				dialog.setContentPane(new SymbolTablePane());
				dialog.setSize(400, 300);
				dialog.setLocationRelativeTo(this);
			}
			dialog.setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		// Rebroadcasts with this button as source and null data, so listeners learn only that the
		// look changed and must read the new look from the model.
		listener.broadcast(this, null);
	}
}
