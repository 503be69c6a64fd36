/*
 * Draws the context's selected ensemble with its picks. The window registers with the Messenger
 * singleton in its constructor. refresh runs at construction, on the refresh button and on every
 * PicksChanged message. Each run reads the selected ensemble again and passes it to both the
 * symbol table model and the panel before redrawing.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The picking menu's view: the traces of the context's selected ensemble
 * (the gather picked last in a pick-list window) with the first-break picks
 * that the symbol table shows. It is drawn anew by its refresh button and
 * when the picks change.
 */
@SuppressWarnings("serial")
public class PickViewWindow extends LinearLayoutWidget implements ApplicationFrame, ActionListener, Messenger.Listener
{
	protected EnsemblePanel display = new EnsemblePanel(1);
	protected JButton refreshButton;

	public PickViewWindow()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			refreshButton = createButton("Refresh", this, 0);
			addComponent(display, 10);
			Messenger.singleton().addListener(this);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void refresh()
	{
		try
		{
			Ensemble ensemble = RefractionContext.getInstance().getSelectedEnsemble();
			// With no selected ensemble nothing changes, so the panel keeps whatever it showed
			// before.
			if (ensemble == null)
				return;
			SymbolTableModel.getInstance().setEnsemble(ensemble);
			display.setEnsemble(0, ensemble);
			display.refreshDisplay();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == refreshButton)
			refresh();
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		// Any other message is ignored.
		if (message == Messenger.Message.PicksChanged)
			refresh();
	}

	@Override
	public String getTitle()
	{
		return "Pick view";
	}

	@Override
	public String getTooltip()
	{
		return "The traces of the selected gather with their picks";
	}
}
