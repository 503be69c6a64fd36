/*
 * Draws four table points through a DataSeriesPaintable on a MapView's canvas, then checks the
 * painted pixels, the world window after a zoom and after a mouse drag. The table feeds the
 * series, the series is added to the view's canvas, and the canvas's toPixel and toWorld
 * conversions link world values to pixels in every check. The zoom and drag checks each measure
 * the window just before acting, so they depend on running in this order after the first paint.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A table's points drawn by a DataSeriesPaintable land inside the MapView's axes; zoom and pan move the world window. */
class MapViewTest
{
	/**
	 * World x spans 0 to 200 and y spans 0 to 100, so these four points set the data range; the
	 * corner (200, 0) holds no point and serves as a background pixel below.
	 */
	static final double[][] POINTS = { { 0, 0 }, { 200, 100 }, { 50, 80 }, { 120, 40 } };

	@Test
	void drawsTablePointsInsideAxesAndZoomsAndPans() throws Exception
	{
		Table_Memory table = new Table_Memory();
		int xc = table.column_append("x", DataType.Double);
		int yc = table.column_append("y", DataType.Double);
		for (double[] p : POINTS) {
			int row = table.row_increment();
			table.putDouble(row, xc, p[0]);
			table.putDouble(row, yc, p[1]);
		}

		MapView view = new MapView(true);
		JFrame frame = new JFrame();
		frame.setContentPane(view);
		view.setPreferredSize(new java.awt.Dimension(640, 480));
		// Packing lays the view out at 640 by 480, so the canvas and both axes have real sizes
		// before any pixel conversion or painting.
		frame.pack();

		DataSeriesPaintable series = new DataSeriesPaintable();
		series.setTable(table);
		series.setXColumn("x");
		series.setYColumn("y");
		series.color = Color.red;
		series.symbol = Java2D_PointSymbol.FilledSquare;
		series.symbolSize = 7;

		PlotCanvas canvas = view.getCanvas();
		canvas.addPaintable(series, 0);
		canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Normal);
		// The mode is set before refresh, so the canvas image used below is rendered in Normal
		// mode.
		canvas.refresh();

		// paint the whole view; each point is red and lies right of the y axis and above the x axis
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		view.paint(g);
		g.dispose();

		// The y axis's right edge and the x axis's top edge in view coordinates bound the plotting
		// area; every point must lie at or right of the first and above the second.
		Point yAxisRight = SwingUtilities.convertPoint(view.yAxis, view.yAxis.getWidth(), 0, view);
		Point xAxisTop = SwingUtilities.convertPoint(view.xAxis, 0, 0, view);
		assertTrue(view.yAxis.getWidth() > 0 && view.xAxis.getHeight() > 0);
		for (double[] p : POINTS) {
			// The canvas pixel is moved into view coordinates because the image was painted from
			// the whole view, axes included.
			Point at = SwingUtilities.convertPoint(canvas, canvas.toPixelX(p[0]), canvas.toPixelY(p[1]), view);
			assertEquals(Color.red.getRGB(), image.getRGB(at.x, at.y), "point " + p[0] + "," + p[1]);
			assertTrue(at.x >= yAxisRight.x && at.y < xAxisTop.y);
		}
		// This reads the canvas's own image rather than the view painting, at the empty data
		// corner (200, 0), which must stay white.
		assertEquals(Color.white.getRGB(), canvas.getImage().getRGB(canvas.toPixelX(200), canvas.toPixelY(0)));

		// zoom in: the x window halves about its centre
		int w = canvas.getWidth();
		double left = canvas.toWorldX(0), right = canvas.toWorldX(w);
		view.zoomIn();
		// The tolerance scales with the window width, so the check holds for any world range; for
		// a window of 0 to 200 the width must come out as 100.
		assertEquals((right - left) / 2, canvas.toWorldX(w) - canvas.toWorldX(0), 1e-6 * (right - left));
		assertEquals((left + right) / 2, (canvas.toWorldX(0) + canvas.toWorldX(w)) / 2, 1e-6 * (right - left));

		// drag 40 pixels to the right: the world moves with the mouse, the point follows
		left = canvas.toWorldX(0);
		// World units per pixel after the zoom; for a 100-unit window over 500 pixels this is 0.2,
		// so a 40-pixel drag moves the left edge by 8 units.
		double perPixel = (canvas.toWorldX(w) - left) / w;
		int before = canvas.toPixelX(120);
		// Press at x 100 and drag to x 140 with button 1 held gives a 40-pixel move with no
		// vertical part.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 140, 100, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 140, 100, 1, false, MouseEvent.BUTTON1));
		assertEquals(left - 40 * perPixel, canvas.toWorldX(0), 1e-6);
		// The data point (120, 40) shifts by exactly the 40 dragged pixels, and its new pixel in
		// the refreshed image is red.
		assertEquals(before + 40, canvas.toPixelX(120));
		assertEquals(Color.red.getRGB(), canvas.getImage().getRGB(before + 40, canvas.toPixelY(40)));

		frame.dispose();
	}
}
