/*
 * Builds pageCount MapView pages up front and shows the first visiblePages of them, stacked
 * vertically. Hidden pages stay in the list and still receive the render mode, clear and refresh
 * calls. Each page's view listener calls follow. When linking is on, follow copies that page's x
 * window to the other pages, while each keeps its own y window.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/*
 *	A stack of chart pages, one plot (MapView) each, of which the first few are shown. Linked
 *	pages share their x window: zooming or panning one moves the others.
 */

public class ChartCanvas extends JPanel
{
	protected ArrayList<MapView> pages = new ArrayList<MapView>();
	protected int visiblePages;
	protected boolean linked = false;
	protected boolean linking = false;

	public ChartCanvas(int pageCount)
	{
		try {
			for (int i = 0; i < pageCount; i++) {
				MapView page = new MapView(false);
				page.setScrollbarsVisible(false, false);
				final PlotCanvas plot = page.getCanvas();
				plot.viewListeners.add(() -> follow(plot));
				pages.add(page);
			}

			setVisiblePages(pageCount);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setVisiblePages(int count)
	{
		try {
			// Clamped into 1 to the page count: asking for 5 of 3 pages shows 3, and asking for 0
			// shows 1.
			visiblePages = Math.max(1, Math.min(count, pages.size()));

			removeAll();
			setLayout(new GridLayout(visiblePages, 1));

			for (int i = 0; i < visiblePages; i++)
				add(pages.get(i));

			revalidate();
			repaint();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setLinkedPages(boolean value)
	{
		linked = value;
	}

	public PlotCanvas getPlot(int index)
	{
		return pages.get(index).getCanvas();
	}

	public void setTitle(int index, String title)
	{
		pages.get(index).setTitle(title);
	}

	public void setRenderMode(CanvasLayers.RenderMode mode)
	{
		for (MapView page : pages)
			page.getCanvas().getLayers().setRenderMode(mode);
	}

	public void clear()
	{
		for (MapView page : pages)
			page.getCanvas().clearPaintables();
	}

	public void refresh()
	{
		for (MapView page : pages)
			page.getCanvas().refresh();
	}

	/** When linked, the other pages take the x window of a page the user zoomed or panned. */
	protected void follow(PlotCanvas source)
	{
		try {
			// The linking flag stops follow from re-entering while the other pages are being
			// moved. A source in automatic mode moves no others.
			if (!linked || linking || source.automatic)
				return;

			linking = true;
			CanvasLayers m = source.getLayers();

			for (MapView page : pages) {
				PlotCanvas plot = page.getCanvas();
				if (plot == source)
					continue;

				// Each other page's mapping is prepared before its y window is read, and that y
				// window is kept.
				plot.prepareMapping();
				CanvasLayers p = plot.getLayers();
				plot.setWindow(m.viewMinX, m.viewMaxX, p.viewMinY, p.viewMaxY);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			// Reset in finally, so an exception cannot leave linking stuck and block later
			// follows.
			linking = false;
		}
	}
}
