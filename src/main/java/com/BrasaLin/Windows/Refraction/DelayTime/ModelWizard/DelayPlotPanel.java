/*
 * Shows delay-model curves on a MapView canvas and turns a press on it into a station choice.
 * setModel or setItems replaces the PlotItem list. refresh has each item reread its values from
 * the model's tables and adds it back to the cleared canvas. select finds the nearest plotted
 * point, writes it into the model's selection and then notifies the model's listeners.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Refraction.DelayTime.DisplayLayers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A plot of a delay model's curves (PlotItem) in the delay-model editor. With
 * showModel it shows the model itself, one curve per layer at the shots;
 * with showItems it shows the curves it is given (the editor's stages). A
 * press on the plot chooses the station of the nearest point: the model's
 * selection takes it and the model's listeners are told.
 */
public class DelayPlotPanel extends JPanel
{
	/**
	 * Colours cycle by layer position: the seventh layer (i = 6) is red again, since 6 % 6 = 0.
	 */
	protected static final Color[] COLORS = { Color.red, Color.blue, Color.magenta, Color.orange, Color.cyan, Color.green };

	public MapView plotGrid = new MapView(false);
	protected boolean showItems;
	protected boolean showModel;
	protected LayerList model;
	protected ArrayList<PlotItem> items = new ArrayList<PlotItem>();

	public DelayPlotPanel(boolean showItems, boolean showModel)
	{
		super(new BorderLayout());
		this.showItems = showItems;
		this.showModel = showModel;
		add(plotGrid, BorderLayout.CENTER);
		plotGrid.getCanvas().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				select(e.getX(), e.getY());
			}
		});
	}

	public void setModel(LayerList model)
	{
		this.model = model;
		if (showModel && model != null)
		{
			// A fresh list drops an earlier model's curves; without showModel the current items
			// stay and only read from the new model.
			items = new ArrayList<PlotItem>();
			for (int i = 0; i < model.getSize(); i++)
			{
				PlotItem item = new PlotItem(this);
				item.plotNumber = i;
				item.layer = model.getLayerAt(i).getIndex();
				item.color = COLORS[i % COLORS.length];
				items.add(item);
			}
		}
		refresh();
	}

	public void setItems(ArrayList<PlotItem> list)
	{
		if (!showItems)
			return;
		// Copies the list, so later changes to the caller's list don't reach the plot; the
		// PlotItems themselves are shared.
		items = new ArrayList<PlotItem>(list);
		refresh();
	}

	/* reads the curves anew from the model and draws them */
	public void refresh()
	{
		try
		{
			plotGrid.getCanvas().clearPaintables();
			for (PlotItem item : items)
			{
				if (model != null)
					item.apply(model, item.layer, item.surface, item.index, item.offset, item.log, item.scale);
				plotGrid.getCanvas().addPaintable(item, DisplayLayers.Order.PLOT_ITEM);
			}
			plotGrid.getCanvas().refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the model's selection takes the station of the point nearest to the pixel */
	protected void select(int x, int y)
	{
		try
		{
			if (model == null)
				return;
			PlotItem nearest = null;
			int row = -1;
			double best = Double.MAX_VALUE;
			for (PlotItem item : items)
			{
				double[] values = item.getValues();
				for (int i = 0; i < values.length; i++)
				{
					double dx = plotGrid.getCanvas().toPixelX(i) - x;
					double dy = plotGrid.getCanvas().toPixelY(values[i]) - y;
					// Compares squared pixel distances, e.g. 3 px across and 4 down gives 25; the
					// strict < keeps the first of equal points.
					if (dx * dx + dy * dy < best)
					{
						best = dx * dx + dy * dy;
						nearest = item;
						row = i;
					}
				}
			}
			if (nearest == null)
				return;
			model.getSelection().shot = nearest.surface == 0;
			model.getSelection().index = row;
			model.notifyChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
