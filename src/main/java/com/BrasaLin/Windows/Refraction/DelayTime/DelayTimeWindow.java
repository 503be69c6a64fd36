/*
 * The Show button sends the chosen plane and station to showGather. showGather builds a new gather
 * from the project's trace table and stamps the station on its traces. It then runs the position
 * fit on the pick column and hands the gather to the pick widget. The current gather is kept in
 * ensemble and is replaced whole on each show.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The delay-time pick window: a shot or receiver gather of the open project,
 * chosen by its station (the gather's traces carry it, in A and in their
 * Shot or Receiver Station entry), shown in the delay-time pick widget
 * (DelayTimePickWidget) after the delay-time position fit
 * (DelayTimeCalculator) has put its predicted position on it.
 */
public class DelayTimeWindow extends JPanel implements ApplicationFrame, ActionListener
{
	protected JComboBox<PickPlaneEnum> planeCombo = new JComboBox<PickPlaneEnum>(new PickPlaneEnum[] { PickPlaneEnum.Shot, PickPlaneEnum.Receiver });
	protected JTextField stationField = new JTextField("1");
	protected JButton showButton = new JButton("Show");
	protected DelayTimePickWidget pickWidget = new DelayTimePickWidget();
	protected Ensemble ensemble = new Ensemble();

	public DelayTimeWindow()
	{
		super(new BorderLayout());
		try
		{
			LinearLayoutWidget bar = LinearLayoutWidget.horz(3, null);
			bar.addComponent(planeCombo, 0);
			bar.addHorzPair(new JLabel("Station"), 0, stationField, 10);
			bar.addComponent(showButton, 0);
			showButton.addActionListener(this);
			add(bar, BorderLayout.NORTH);
			add(pickWidget, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == showButton)
			showGather((PickPlaneEnum) planeCombo.getSelectedItem(), (int) Tools_Widget.extractDouble(stationField, 1, -1e9, 1e9));
	}

	/* reads the gather of the station, fits its position and shows it */
	public void showGather(PickPlaneEnum plane, int station)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			// Without an open trace table nothing changes, and the widget keeps showing the
			// previous gather.
			if (context.getTraceTableWrapper() == null)
				return;
			ensemble = new Ensemble();
			String key = plane == PickPlaneEnum.Receiver ? Tools_Ensemble.RECEIVER : Tools_Ensemble.SHOT;
			// Passing the station as both ends of the range reads the traces of that one station
			// only, under the shot or receiver key chosen above.
			context.getTraceTableWrapper().populateEnsemble(ensemble, key, station, station);
			context.finishEnsemble(ensemble);
			for (int t = 0; t < ensemble.traceCount(); t++)
				ensemble.trace(t).A = station;
			Tools_Ensemble.setHeaderValue(ensemble, key, Tools_Ensemble.STATION, 0, station, 0);
			// The fit runs before the widget gets the gather, so the gather the widget first shows
			// already carries the predicted position.
			DelayTimeCalculator.getInstance().processEnsemble(false, ensemble, DelayTimeModel.PICK_COLUMN);
			pickWidget.setPickPlane(plane);
			pickWidget.setEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time picks";
	}
}
