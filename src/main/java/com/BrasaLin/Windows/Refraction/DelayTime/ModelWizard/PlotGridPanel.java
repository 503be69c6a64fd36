/*
 * Builds a grid of map views, one per tile, each painting its own PlotItem and DisplayOptions. The
 * lists items, panels and paintables are filled in step, so index i in each refers to the same
 * tile. layoutItems shows the first columnCount views stacked top to bottom at full width and
 * hides the rest; it runs at construction, on each resize and from setColumns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Refraction.DelayTime.DisplayLayers;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class PlotGridPanel extends JPanel implements ComponentListener
{
	public int columnCount = 1;
    public ArrayList <PlotItem> items = new ArrayList <PlotItem>();
    public ArrayList <MapView> panels = new ArrayList <MapView>();
    public ArrayList <DisplayOptions> paintables = new ArrayList <DisplayOptions>();
	
    public PlotGridPanel(int tileCount)
    {
		try
		{
			// With a null layout the views appear only where layoutItems sets their bounds.
			setLayout(null);
			
			// add maps to the grid
        	for (int i = 0; i < tileCount; ++i)
        	{
        		PlotItem item = new PlotItem(null);
        		item.plotNumber = i;
        		
        		MapView view = new MapView(false);
        		DisplayOptions options = new DisplayOptions();
        		paintables.add(options);
        		
        		// add viewer items
        		view.getCanvas().addPaintable(item, DisplayLayers.Order.PLOT_ITEM);
        		view.getCanvas().addPaintable(options, -9999);
        		
        		// get color
        		Color color = Color.BLACK;
        		// Tiles 0 to 4 get fixed plot colors and any further tile stays black; the
        		// background is derived from the same color.
        		if (i == 0) color = Color.RED;
        		if (i == 1) color = Color.BLUE;
        		if (i == 2) color = Color.MAGENTA;
        		if (i == 3) color = Color.YELLOW;
        		if (i == 4) color = Color.CYAN;
        		item.color = color;
        		color = com.BrasaLin.Tools.ColorUtil.toBackgroundColor(color);
        		
        		// set panel background color
        		view.setBackgroundColor(color);
        		
        		// register
        		panels.add(view);
        		items.add(item);
        		add(view);
        	}
        	
        	// setup listeners
        	addComponentListener(this);
        	
        	// layout
        	layoutItems();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

    public void setSelectedState(boolean state)
    {
		try
		{
			// Relies on paintables and panels having matching order and length; each canvas is
			// refreshed so the new state is repainted.
			for (int i = 0; i < paintables.size(); ++i)
			{
				paintables.get(i).selected = state;
				panels.get(i).getCanvas().refresh();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
    }
	
    @Override
    public void componentResized(ComponentEvent e)
    {
		try
		{
			layoutItems();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
    }	
	
    public void layoutItems()
    {
		try
		{
			int width = getSize().width;
			int height = getSize().height;

			// set column/row count
			columnCount = Math.max(1, columnCount);
			columnCount = Math.min(columnCount, panels.size());
			// Integer division: a height of 601 with 3 visible views gives 200 px rows, leaving 1
			// px unused at the bottom.
			int rowSize = height / columnCount;

			// set visible
			for (int i = 0; i < panels.size(); ++i)
			{
				MapView viewer = panels.get(i);
				viewer.setVisible(i < columnCount);
			}

			// add maps to the grid
			int y = 0;
			for (int i = 0; i < columnCount; ++i)
			{
				MapView viewer = panels.get(i);
				viewer.setBounds(0, y, width, rowSize);
				y += rowSize;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }

    public void setColumns(int count)
    {
		try
		{
			// Out-of-range counts are stored here and then clamped by layoutItems.
			columnCount = count;
			layoutItems();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }
}
