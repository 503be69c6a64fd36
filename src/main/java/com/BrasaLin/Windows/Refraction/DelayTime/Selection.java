/*
 * Shows the project's delay-time method and count from RefractionContext and opens the options
 * dialog on request. refresh reads both values afresh. The constructor calls it once, and the
 * button handler calls it again after the dialog's open returns, so the labels follow any change
 * the dialog made.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The delay-time options panel: it shows the method and count of the
 * project's delay times, and its button opens the delay-time options dialog
 * (DelayTimeOptionsDialog), which sets the method.
 */
public class Selection extends JPanel implements ApplicationFrame, ActionListener
{
	protected JLabel methodLabel = new JLabel(" ");
	protected JLabel countLabel = new JLabel(" ");
	protected JButton optionsButton = new JButton("Options...");

	public Selection()
	{
		super(new BorderLayout());
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
			layout.addComponent(methodLabel, 0);
			layout.addComponent(countLabel, 0);
			layout.addComponent(optionsButton, 0);
			layout.addStretch(10);
			optionsButton.addActionListener(this);
			// The layout is added before refresh, so the panel is built even if reading the
			// context throws.
			add(layout, BorderLayout.CENTER);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* shows the context's method and count */
	public void refresh()
	{
		RefractionContext context = RefractionContext.getInstance();
		methodLabel.setText("Method: " + context.getDelayTimeOption().Description);
		countLabel.setText("Count: " + context.getDelayTimeCount());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Only the options button is handled; any other source is ignored.
			if (e.getSource() != optionsButton)
				return;
			new DelayTimeOptionsDialog().open();
			refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time options";
	}
}
