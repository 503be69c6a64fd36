/*
 * Builds synthetic gathers in memory and renders them off screen. The first test sets up an
 * EnsemblePanel in a fixed order: selection, annotation and colour widget, then buildPanels, then
 * range, ensemble, axis limits, rebuild and repaint. It then reads pixel greys at data coordinates
 * while the widget's gain and image option change. The second test applies widget settings to an
 * EnsemblePaintable directly and checks the RGB of each sample, first under a two-colour scale and
 * then under three custom levels.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

/** A gather panel set up as the GLI dialog does it shows wiggles and an image; the colour widget rescales them. */
class EnsemblePanelTest
{
	/**
	 * Copies pulse into each trace starting at sample first, so first + pulse.length must not
	 * exceed samples; trace i gets offset 100 × (i + 1), and putDouble's checked exception fails
	 * the test.
	 */
	static Ensemble gather(int traces, int samples, float dt, float[] pulse, int first)
	{
		Ensemble ensemble = new Ensemble();
		int offset = ensemble.dictionary().addEntry("geometry", "offset", DataType.Double);
		for (int i = 0; i < traces; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			float[] values = new float[samples];
			System.arraycopy(pulse, 0, values, first, pulse.length);
			trace.data().insertArray(values, samples);
			trace.data().setSampleInterval(dt);
			try
			{
				trace.header().putDouble(offset, 100.0 * (i + 1));
			}
			catch (Exception e)
			{
				fail(e);
			}
		}
		return ensemble;
	}

	static int grey(BufferedImage image, PlotCanvas canvas, double x, double t)
	{
		// Maps data x and time to a pixel and keeps the low byte, the blue channel, which equals
		// the grey level of a grey pixel.
		return image.getRGB(canvas.toPixelX(x), canvas.toPixelY(t)) & 0xff;
	}

	@Test
	void showsWigglesAndImageScaledByTheColourWidget()
	{
		// five traces at offsets 100..500, 4 ms samples, one sine period from 160 ms: peak at 200 ms
		float[] pulse = new float[41];
		// Over j 0..40 the sine rises to +1 at j 10 and falls to -1 at j 30; starting at sample
		// 40, that puts the trough at 280 ms.
		for (int j = 0; j < pulse.length; j++)
			pulse[j] = (float) Math.sin(2 * Math.PI * j / 40.0);
		// Five traces of 101 samples at 4 ms cover 0 to 400 ms.
		Ensemble ensemble = gather(5, 101, 4, pulse, 40);

		EnsembleColorWidget widget = new EnsembleColorWidget(null);
		EnsemblePanel panel = new EnsemblePanel(1);
		panel.setSelection(0, 0);
		panel.activePanel = 0;
		panel.setAnnotationSource(AnnotationSource.TraceHeader);
		panel.setAnnotationHeader("geometry", "offset");
		panel.setColorWidget(widget);
		panel.buildPanels();
		panel.setDisplayRange(true, 0.0, 1000.0);
		panel.setEnsemble(0, ensemble);
		panel.setAxisLimits(0, true, 0.0, 0.0, true, 0.0, 0.0);
		panel.rebuild();
		panel.repaintPanels();

		PlotCanvas canvas = panel.views[0].getCanvas();
		canvas.setSize(400, 300);

		// wiggles: gain 1.2 trace spacings (100 m); the positive lobe is filled black, the negative one not
		BufferedImage image = canvas.getImage();
		// At 200 ms the trace at 300 swings up to 120 m right, so x 350 lies in its filled lobe
		// and is black. At 280 ms the troughs swing left unfilled, so 250 stays white, and 60 ms
		// lies before the pulse, so 380 is white.
		assertEquals(0, grey(image, canvas, 350, 200));
		assertEquals(255, grey(image, canvas, 250, 280));
		assertEquals(255, grey(image, canvas, 380, 60));

		// the widget's gain goes to 0.5: the lobe swings 50 m only
		widget.lowerValueField.setText("0.5");
		widget.lowerValueField.postActionEvent();
		image = canvas.getImage();
		assertEquals(255, grey(image, canvas, 380, 200));
		assertEquals(0, grey(image, canvas, 330, 200));

		// as an image: the peak (0.5 of the clip 1.2) is 5/12 of the way from white to black
		widget.optionCheckBox.doClick();
		image = canvas.getImage();
		// 0.5 / 1.2 = 5/12 darkening, so the grey is 255 × 7/12 ≈ 149, checked within 4; at 40 ms
		// the amplitude is 0, which is white.
		assertEquals(149, grey(image, canvas, 270, 200), 4);
		assertEquals(255, grey(image, canvas, 270, 40));
	}

	@Test
	void imageColoursFollowGainClipAndLevels()
	{
		// one trace, samples 0.25, 0.5, 1, 2, -0.5 at 0..40 ms; gain 2 on the largest amplitude (2) swings the sample value
		Ensemble ensemble = gather(1, 5, 10, new float[] { 0.25f, 0.5f, 1f, 2f, -0.5f }, 0);
		EnsembleColorWidget widget = new EnsembleColorWidget(null);
		widget.lowerValueField.setText("2");
		widget.upperValueField.setText("1");
		widget.optionCheckBox.setSelected(true);
		widget.setVisibleChecked(false);
		widget.setColorCheckBoxes(true, true);
		widget.setColors(Color.blue, Color.red);

		EnsemblePaintable traces = new EnsemblePaintable();
		traces.ensemble = ensemble;
		widget.applySettings(traces);
		EnsembleImageRenderer renderer = new EnsembleImageRenderer(100, 50);
		renderer.axes.setXAxis(0, 2, 1);
		renderer.axes.setYAxis(-5, 45, 10);
		PaintableLayer layer = new PaintableLayer();
		layer.paintable = traces;
		layer.order = -9999;
		renderer.canvas.getLayers().add(layer);

		renderer.render();
		BufferedImage image = renderer.canvas.getImage();
		// Clip 1 with positive samples blending toward blue: 0.25 gives 255 × 0.75 ≈ 191 and 0.5
		// gives about 128; 1 and 2 both clip to full blue, and -0.5 gives half red.
		int[] expected = { rgb(191, 191, 255), rgb(128, 128, 255), rgb(0, 0, 255), rgb(0, 0, 255), rgb(255, 128, 128) };
		for (int j = 0; j < 5; j++)
			assertEquals(expected[j], image.getRGB(renderer.canvas.toPixelX(0.8), renderer.canvas.toPixelY(10 * j)) & 0xffffff, "sample " + j);

		// three levels (-1, 0, 1): a quarter of the clip is white, a half is full colour
		widget.selectCustomRadio();
		widget.countField.setText("3");
		widget.applySettings(traces);
		renderer.render();
		image = renderer.canvas.getImage();
		// The samples at 0, 10 and 40 ms hold 0.25, 0.5 and -0.5, which land on white, full blue
		// and full red.
		assertEquals(rgb(255, 255, 255), image.getRGB(renderer.canvas.toPixelX(0.8), renderer.canvas.toPixelY(0)) & 0xffffff);
		assertEquals(rgb(0, 0, 255), image.getRGB(renderer.canvas.toPixelX(0.8), renderer.canvas.toPixelY(10)) & 0xffffff);
		assertEquals(rgb(255, 0, 0), image.getRGB(renderer.canvas.toPixelX(0.8), renderer.canvas.toPixelY(40)) & 0xffffff);
	}

	static int rgb(int r, int g, int b)
	{
		// Packs 8-bit channels as 0xRRGGBB, matching getRGB masked to 24 bits.
		return (r << 16) | (g << 8) | b;
	}
}
