/*
 * A tabbed settings window whose tab widgets are filled from the project's ParameterTree when it
 * is built, then wired together for the image export. The image tab is given references to the
 * other tabs' widgets and to the processing sequence's worker. An export therefore reads whatever
 * those tabs show at that moment, not a copy taken at construction. The save button is routed
 * through actionPerformed, which has the display settings written back and then saves the project
 * parameters.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings;
import com.BrasaLin.Windows.Java2D.LocationWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

/**
 * The picking settings of the project: the picking options, the grouping of
 * the traces, the sort keys of the shot and receiver gathers, the display
 * options and the traces selected for picking, filled from the project
 * parameters; save keeps them there. The images tab exports an image of each
 * shot gather, run through the processing sequence, with these settings.
 */
@SuppressWarnings("serial")
public class SettingsWindow extends LinearLayoutWidget implements ApplicationFrame, ActionListener
{
	protected PickingOptionsPanel optionsPanel = new PickingOptionsPanel();
	protected GroupingPickWidget groupingWidget = new GroupingPickWidget();
	protected ShotReceiverPickWidget sortWidget = new ShotReceiverPickWidget();
	protected DisplayOptionsWidget displayWidget = new DisplayOptionsWidget(null);
	protected PickingWidget2 selectionWidget = new PickingWidget2(null);
	protected ResourceStrings sequenceWidget = new ResourceStrings(null, EnsembleWorker_Sequence.SequenceType.Interactive);
	protected ShotImageExportWidget imageWidget = new ShotImageExportWidget();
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
			tabs.addTab("Selection", selectionWidget);
			tabs.addTab("Processing", sequenceWidget);
			tabs.addTab("Images", imageWidget);
			addComponent(tabs, 10);
			saveButton = createButton("Save", this, 0);

			// The same parameter tree feeds four tabs and the plot collection below; the picking
			// options, processing and image tabs take nothing from it here.
			ParameterTree parameters = RefractionContext.getInstance().getParameters();
			groupingWidget.loadParameters(parameters);
			sortWidget.loadParameters(parameters);
			displayWidget.loadSettings(parameters);
			selectionWidget.loadParameters(parameters);

			// Each assignment below shares the instance shown in its tab, so edits in the Display,
			// Selection, Grouping or Sorting tab reach the export without a reload.
			imageWidget.worker = sequenceWidget.getWorker();
			imageWidget.xAxisScale = new LocationWidget("Offset", "Automatic");
			imageWidget.yAxisScale = new LocationWidget("Time", "Automatic");
			imageWidget.addComponent(imageWidget.xAxisScale, 0);
			imageWidget.addComponent(imageWidget.yAxisScale, 0);
			imageWidget.optionsWidget = displayWidget;
			imageWidget.plotCollection = new EnsembleColorWidget(null);
			imageWidget.plotCollection.loadParameters(parameters);
			imageWidget.shotSelector = new SymbolTablePane();
			imageWidget.headerOptions = selectionWidget;
			imageWidget.pickSource = groupingWidget;
			imageWidget.spacingOptions = sortWidget;
			imageWidget.pickPlaneSource = new LayerType();
			// Called last, once every field above is assigned, so whatever they read of the widget
			// is already in place.
			imageWidget.registerListeners();
			imageWidget.refreshState();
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
			// The display widget writes into the parameter tree first, so the save that follows
			// persists its current values; a failure in either step is logged and the window stays
			// as it is.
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
	public String getTooltip()
	{
		return "The picking settings of the project";
	}
}
