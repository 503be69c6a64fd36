package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

/**
 * The picking settings of the project: the picking options, the grouping of
 * the traces, the sort keys of the shot and receiver gathers and the display
 * options, filled from the project parameters; save keeps them there.
 */
@SuppressWarnings("serial")
public class SettingsWindow extends LinearLayoutWidget implements ApplicationFrame, ActionListener
{
	protected PickingOptionsPanel optionsPanel = new PickingOptionsPanel();
	protected GroupingPickWidget groupingWidget = new GroupingPickWidget();
	protected ShotReceiverPickWidget sortWidget = new ShotReceiverPickWidget();
	protected DisplayOptionsWidget displayWidget = new DisplayOptionsWidget(null);
	protected JButton saveButton;

	public SettingsWindow()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Picking", optionsPanel);
			tabs.addTab("Grouping", groupingWidget);
			tabs.addTab("Sorting", sortWidget);
			tabs.addTab("Display", displayWidget);
			addComponent(tabs, 10);
			saveButton = createButton("Save", this, 0);

			ParameterTree parameters = RefractionContext.getInstance().getParameters();
			groupingWidget.loadParameters(parameters);
			sortWidget.loadParameters(parameters);
			displayWidget.loadSettings(parameters);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() != saveButton)
				return;
			displayWidget.saveSettings();
			RefractionContext.getInstance().saveParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Picking settings";
	}

	@Override
	public String getIconName()
	{
		return "";
	}

	@Override
	public String getTooltip()
	{
		return "The picking settings of the project";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}
