/*
 * Sends synthetic mouse clicks to a MapView's canvas and checks that a ClickHandler reports world
 * coordinates only for its own button, and that a PolygonHandler closes its outline on a click
 * near the first corner. Both handlers are attached to the canvas in turn, and their listeners
 * append to one shared list, so its size counts the notifications across both parts. The two table
 * corners only set the world window that the pixel conversions use.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** A click reaches a ClickHandler's listeners in world coordinates; a PolygonHandler closes a drawn polygon. */
class ClickHandlerTest
{
	@Test
	void clickGivesWorldCoordinatesAndPolygonCloses() throws Exception
	{
		Table_Memory table = new Table_Memory();
		int xc = table.column_append("x", DataType.Double);
		int yc = table.column_append("y", DataType.Double);
		// The two corners give a world window from x 1000 to 3000 and y 2000 to 2500, so the click
		// target (2500, 2200) lies inside it.
		double[][] corners = { { 1000, 2000 }, { 3000, 2500 } };
		for (double[] p : corners) {
			int row = table.row_increment();
			table.putDouble(row, xc, p[0]);
			table.putDouble(row, yc, p[1]);
		}

		MapView view = new MapView(false);
		view.setPreferredSize(new Dimension(500, 400));
		JFrame frame = new JFrame();
		frame.setContentPane(view);
		frame.pack();

		DataSeriesPaintable series = new DataSeriesPaintable();
		series.setTable(table);
		PlotCanvas canvas = view.getCanvas();
		canvas.addPaintable(series, 0);
		canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
		canvas.refresh();

		// click on the pixel of world point (2500, 2200)
		ClickHandler click = new ClickHandler(1);
		ArrayList<Object> heard = new ArrayList<Object>();
		double[] world = new double[2];
		// The listener copies worldX and worldY as it runs, so the values checked are the ones
		// from that notification.
		click.addListener((source, data) -> { heard.add(source); world[0] = click.worldX; world[1] = click.worldY; });
		canvas.addHandler(click);

		int px = canvas.toPixelX(2500), py = canvas.toPixelY(2200);
		// One pixel in world units; px and py are rounded to whole pixels, so the reported world
		// point may be off by up to this much.
		double perPixel = 1 / canvas.getLayers().xScale();
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, px, py, 1, false, MouseEvent.BUTTON1));
		assertEquals(1, heard.size());
		assertSame(click, heard.get(0));
		assertEquals(2500, world[0], perPixel);
		assertEquals(2200, world[1], perPixel);
		// x keeps the raw pixel of the click, not the world value.
		assertEquals(px, click.x);
		assertTrue(click.broadcast);

		// a right click is not the handler's button
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, px, py, 1, false, MouseEvent.BUTTON3));
		assertEquals(1, heard.size());

		// polygon: three corners, then a click next to the first corner closes it
		canvas.clearHandlers();
		PolygonHandler polygon = new PolygonHandler();
		polygon.autoClose = true;
		// The shared list already holds one entry, so a size of 2 afterwards means exactly one
		// polygon notification.
		GenericObjectListener.Listener count = (source, data) -> heard.add(polygon.completed);
		polygon.addListener(count);
		canvas.addHandler(polygon);

		// The fourth click is 2 pixels right of and 2 pixels above the first corner; with
		// autoClose it closes the polygon instead of adding a fourth point, leaving 3.
		int[][] pixels = { { 100, 100 }, { 300, 120 }, { 200, 300 }, { 102, 98 } };
		for (int[] p : pixels)
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, p[0], p[1], 1, false, MouseEvent.BUTTON1));

		assertEquals(2, heard.size());
		assertTrue(polygon.completed);
		assertFalse(polygon.cancelled);
		assertEquals(3, polygon.getPointCount());
		// The second corner was clicked at pixel x 300 and the third at pixel y 300, so their
		// stored world values match those pixels.
		assertEquals(canvas.toWorldX(300), polygon.getX(1), 1e-9);
		assertEquals(canvas.toWorldY(300), polygon.getY(2), 1e-9);

		// the canvas draws the closed outline: the closing edge from the last corner back to the first
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.createGraphics();
		canvas.paint(g);
		g.dispose();
		// Pixel (150, 200) is the midpoint of the closing edge from the third corner (200, 300)
		// back to the first (100, 100).
		assertEquals(Color.red.getRGB(), image.getRGB(150, 200));

		frame.dispose();
	}
}
