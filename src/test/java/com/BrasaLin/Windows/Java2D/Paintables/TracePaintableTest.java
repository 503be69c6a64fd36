/*
 * Fills an ensemble with three traces carrying an offset header and a pick header, draws them with
 * a TracePaintable and checks each square's pixel. The axis columns give the x value, the value
 * column plus the layer's offset gives y, and the canvas in Inverted mode turns these into pixels.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** TracePaintable puts each trace at its axis-column header and its value-column header plus offset. */
class TracePaintableTest
{
	@Test
	void tracesSitAtTheirHeaderValues() throws Exception
	{
		// Each row is an offset and a pick, in header order.
		double[][] traces = { { 100, 50 }, { 200, 80 }, { 300, 110 } };
		Ensemble ensemble = new Ensemble();
		// The dictionary entries return the header indices that the trace headers are written
		// through.
		int offsetEntry = ensemble.dictionary().addEntry("Geometry", "Offset", DataType.Float);
		int pickEntry = ensemble.dictionary().addEntry("Picks", "First", DataType.Float);
		for (double[] t : traces) {
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putFloat(offsetEntry, (float) t[0]);
			trace.header().putFloat(pickEntry, (float) t[1]);
		}

		TracePaintable layer = new TracePaintable();
		layer.setEnsemble(ensemble);
		layer.setAxisColumns("Geometry", "Offset");
		layer.setValueColumn("Picks", "First");
		layer.symbol = Java2D_PointSymbol.FilledSquare;
		layer.symbolSize = 7;
		layer.symbolColor = Color.red;
		// The offset is added to each pick: the pick of 50 at offset 100 is drawn at y 60.
		layer.offset = 10;

		PlotCanvas canvas = new PlotCanvas();
		canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
		canvas.addPaintable(layer, 0);
		canvas.refresh();
		BufferedImage image = canvas.getImage();

		for (double[] t : traces)
			assertEquals(Color.red.getRGB(), image.getRGB(canvas.toPixelX(t[0]), canvas.toPixelY(t[1] + 10)));
		// At x 100 the square sits at y 60; y 110 is the raised pick of the trace at offset 300,
		// so this pixel must stay white.
		assertEquals(Color.white.getRGB(), image.getRGB(canvas.toPixelX(100), canvas.toPixelY(110)));
		// time runs down: the latest pick is lowest
		assertTrue(canvas.toPixelY(120) > canvas.toPixelY(60));
	}
}
