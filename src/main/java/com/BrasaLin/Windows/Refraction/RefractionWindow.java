/*
 * A dialog that hosts the panel and registers itself as the panel's listener, so either outcome
 * callback disposes it.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;

import javax.swing.JDialog;

/**
 * The binning window: a modal dialog around RefractionPanel, which shows the shots, the receivers
 * and the bin grid and rebins the traces. It closes when the panel has rebinned or was cancelled;
 * in replan mode the panel rebins by itself shortly after the window opens.
 */
public class RefractionWindow extends JDialog implements RefractionPanel.Listener
{
	protected RefractionPanel panel;

	public RefractionWindow(boolean showCancel, boolean replanMode)
	{
		// Modal, so the setVisible call at the end of the constructor blocks until the dialog is
		// disposed; the constructor returns only after the window has closed.
		super(SharedApplicationData.singleton().appFrame(), "Binning", true);
		try
		{
			panel = new RefractionPanel(showCancel, this, replanMode);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel, BorderLayout.CENTER);
			// Closing from the title bar also disposes the dialog, without either callback.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(900, 700);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onFinished(RefractionPanel refractionPanel)
	{
		dispose();
	}

	@Override
	public void onCancelled(RefractionPanel refractionPanel)
	{
		dispose();
	}
}
