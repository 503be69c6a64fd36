/*
 * The constructor fills the layer list with one DT column name per model layer and puts the shot
 * and receiver series and the interpolator on one map canvas. It then listens both to the list and
 * to the two click handlers. Choosing a layer recolours both station series by that layer's
 * column. Each click goes through handleGenericObjectListener, which changes the interpolator's
 * points and repaints the map.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeInterpolator;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The map of the delay-time layers: the shots and receivers of the open
 * project at their positions (X, Y), coloured by the delay of the layer
 * chosen in the list (its DT column), with the interpolated delay points
 * (DelayTimeInterpolator, kept in the project's point file): a left click
 * adds a point there (its region reaching five grid spacings around it), a
 * right click removes the point nearest to it. Order gives the paint order
 * of the delay-time plots' layers.
 */
public class DisplayLayers extends JPanel implements ApplicationFrame, ItemListener, GenericObjectListener.Listener
{
	/* the paint order of the layers of the delay-time plots */
	public static class Order
	{
		/**
		 * These values are shared by this map and DelayTimePlot, so the layers of both keep one
		 * ordering.
		 */
		public static final int STATIONS = 10;
		public static final int PLOT_ITEM = 20;
		public static final int POINTS = 30;
	}

	protected MapView map = new MapView(true);
	protected JComboBox<String> layerCombo = new JComboBox<String>();
	protected DataSeriesPaintable shots = new DataSeriesPaintable();
	protected DataSeriesPaintable receivers = new DataSeriesPaintable();
	protected DelayTimeInterpolator interpolator = new DelayTimeInterpolator();
	/**
	 * The listener tells the two handlers apart only by comparing the event source with these two
	 * fields.
	 */
	protected ClickHandler addHandler = new ClickHandler(1);
	protected ClickHandler removeHandler = new ClickHandler(3);

	public DisplayLayers()
	{
		super(new BorderLayout());
		try
		{
			int layers = RefractionContext.getDelayTimeCounter().getModel().size();
			// Layers are numbered from 1, so a three-layer model lists the DT names of layers 1, 2
			// and 3; with no layers the list stays empty.
			for (int layer = 1; layer <= layers; layer++)
				layerCombo.addItem(Pecos.getColNameDT(layer));
			// The listener is added after the items, so filling the list fires no showLayer before
			// the series are set up.
			layerCombo.addItemListener(this);
			RefractionContext context = RefractionContext.getInstance();
			shots.setTable(context.shotTable());
			receivers.setTable(context.receiverTable());
			// Both series take their position from X and Y and their colour from the value column
			// that showLayer sets.
			for (DataSeriesPaintable series : new DataSeriesPaintable[] { shots, receivers })
			{
				series.setXColumn(Tools_Ensemble.X);
				series.setYColumn(Tools_Ensemble.Y);
				series.valueColored = true;
				map.getCanvas().addPaintable(series, Order.STATIONS);
			}
			receivers.color = Color.blue;
			interpolator.setFilePath(LayerType.pointFile());
			map.getCanvas().addPaintable(interpolator, Order.POINTS);
			map.getCanvas().addHandler(addHandler);
			map.getCanvas().addHandler(removeHandler);
			addHandler.addListener(this);
			removeHandler.addListener(this);
			add(layerCombo, BorderLayout.NORTH);
			add(map, BorderLayout.CENTER);
			// A JComboBox selects its first added item, so this call colours the map by layer 1
			// from the start.
			showLayer();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* colours the stations by the chosen layer's delay */
	protected void showLayer()
	{
		String column = (String) layerCombo.getSelectedItem();
		shots.setValueColumn(column);
		receivers.setValueColumn(column);
		// With an empty list the selection is null, and the title becomes empty.
		map.setTitle(column == null ? "" : column);
		map.getCanvas().refresh();
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			if (source == addHandler)
			{
				// The point's region spans five grid spacings each way: a spacing of 25 gives 125
				// in both directions.
				double radius = 5.0 * interpolator.gridSpacing;
				interpolator.addPoint(addHandler.worldX, addHandler.worldY, radius, radius);
			}
			if (source == removeHandler)
				interpolator.removePoint(removeHandler.x, removeHandler.y);
			// Repainting after either kind of click makes the changed points show at once.
			map.getCanvas().refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// A selection change also fires a DESELECTED event for the old item; reacting only to
		// SELECTED redraws once per change.
		if (e.getStateChange() == ItemEvent.SELECTED)
			showLayer();
	}

	@Override
	public String getTitle()
	{
		return "Delay-time layers";
	}
}
