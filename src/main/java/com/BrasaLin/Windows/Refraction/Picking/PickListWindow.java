/*
 * Ties a pick-plane choice, a station map and an offset-bin list together. The plane comes from
 * the menu parameter at construction; later choices arrive from LayerType's broadcaster and go to
 * the map. Traces reach the window either from the bin list's broadcaster or from the map's
 * PickListener callbacks. Every load goes through show, which updates both the map and the
 * context's selected ensemble.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

/**
 * The picking window of a pick plane, opened by the picking menu's pick-list
 * items: the plane (the name of a PickPlaneEnum that the menu leaves in
 * SharedApplicationData.componentParameter; Shot when it names none, and the
 * user may choose another), the map of the plane's stations (PickPlaneWidget)
 * and the list of the trace table's offset bins (PickingPanel). A shot picked
 * on the map, or a bin chosen in the list, loads its traces: the map shows
 * them and the context takes them as its selected ensemble.
 */
@SuppressWarnings("serial")
public class PickListWindow extends LinearLayoutWidget implements ApplicationFrame, PickPlaneWidget.PickListener, GenericObjectListener.Listener
{
	protected PickPlaneEnum mode = PickPlaneEnum.Shot;
	protected LayerType planeChoice = new LayerType();
	protected PickPlaneWidget map;
	protected PickingPanel bins;
	protected Ensemble ensemble = new Ensemble();

	public PickListWindow()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			String parameter = SharedApplicationData.singleton().componentParameter;
			// The match ignores case, so "shot" or "SHOT" selects Shot. A null parameter matches
			// nothing, leaving mode at Shot.
			for (PickPlaneEnum plane : PickPlaneEnum.values())
			{
				if (plane.name().equalsIgnoreCase(parameter))
					mode = plane;
			}

			map = new PickPlaneWidget(this);
			bins = new PickingPanel(true, false);
			bins.getListener().addListener(this);

			LinearLayoutWidget top = createHorizontal(3, null, 0);
			top.addComponent(new JLabel("Pick plane"), 0);
			top.addComponent(planeChoice, 0);
			top.addStretch(10);
			// The plane is set on the combo before this window subscribes to its broadcaster, so
			// the change is not echoed back here. That is why the map is given the plane directly
			// below.
			planeChoice.setSelectedItem(mode);
			planeChoice.getBroadcaster().addListener(this);
			map.setPickPlane(mode);

			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, map, bins);
			// The map takes 70% of any extra width and the bin list 30%.
			split.setResizeWeight(0.7);
			addComponent(split, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the traces now shown: on the map, and as the context's selected ensemble */
	protected void show(Ensemble traces)
	{
		map.setEnsemble(traces);
		RefractionContext.getInstance().selectEnsemble(traces);
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// The two broadcasters are told apart by source: the plane combo changes the map's
			// plane, and the bin list's message loads that list's ensemble.
			if (source == planeChoice)
				map.setPickPlane(planeChoice.getPickPlane());
			else if (source == bins)
				show(bins.getEnsemble());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the shot in that row of the shot table (its first column is the station number) */
	@Override
	public void onShotSelected(int row)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			int station = context.shotTable().getInt(row, 0);
			// The same window-owned Ensemble is filled for every shot and handed to the context.
			// The context's selected ensemble is therefore this object until another one is
			// selected.
			context.ensemble_Shot(ensemble, station, false);
			show(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onTraceSelected(int shotRow, int traceRow)
	{
		// The trace row is not used; picking a trace loads its whole shot.
		onShotSelected(shotRow);
	}

	@Override
	public void onEnsembleSelected(Ensemble traces)
	{
		show(traces);
	}

	/* the other picks load no traces here: the context reads shot gathers only */
	@Override
	public void onBinSelected(int bin)
	{
	}

	@Override
	public void onBin3DSelected(int gridI, int gridJ)
	{
	}

	@Override
	public void onShotClicked(double x, double y)
	{
	}

	@Override
	public void onShotDragged(double x, double y)
	{
	}

	@Override
	public void onReceiverSelected(int row)
	{
	}

	@Override
	public void onReceiverClicked(double x, double y)
	{
	}

	@Override
	public void onReceiverDragged(double x, double y)
	{
	}

	@Override
	public String getTitle()
	{
		return "Pick list";
	}

	@Override
	public String getTooltip()
	{
		return "The stations and offset bins of a pick plane";
	}
}
