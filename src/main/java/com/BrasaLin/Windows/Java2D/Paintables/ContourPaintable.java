/*
 * Samples the line at count evenly spaced points when setModel is called, and keeps the distances
 * and values in parallel arrays. The ModelListener methods only read those arrays afterwards.
 * expandBounds skips NaN samples, and paint also breaks the curve at them, so gaps in the model
 * show as gaps. Until setModel runs the arrays are empty and the layer reports itself hidden.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.UpholeLayer;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/*
 *	A profile of the uphole model along the line (x1, y1)-(x2, y2): the model value at count points
 *	of the line, interpolated between the uphole sites by inverse squared distance (a site's own
 *	value on the site), drawn over the distance along the line with the title in the corner.
 */

public class ContourPaintable implements ModelListener
{
	protected String title;
	protected double x1, y1, x2, y2;
	protected int count;

	protected double[] distances = new double[0];
	protected double[] values = new double[0];

	public ContourPaintable(String title, double x1, double y1, double x2, double y2, int count)
	{
		this.title = title == null ? "" : title;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		// At least two samples are taken, so count - 1 below is never zero and both ends of the
		// line are sampled.
		this.count = Math.max(2, count);
	}

	/** Samples the model along the line. */
	public void setModel(UpholeModel model)
	{
		try {
			double length = Math.hypot(x2 - x1, y2 - y1);
			distances = new double[count];
			values = new double[count];

			for (int k = 0; k < count; k++) {
				// f runs from 0 at (x1, y1) to 1 at (x2, y2); with count 5 the samples fall at 0,
				// 0.25, 0.5, 0.75 and 1 of the line.
				double f = k / (double) (count - 1);
				double x = x1 + f * (x2 - x1);
				double y = y1 + f * (y2 - y1);
				distances[k] = f * length;

				// value stays NaN when the model has no layers, so that sample is left blank.
				double sum = 0, weights = 0, value = Double.NaN;
				for (UpholeLayer layer : model.layers) {
					double d2 = (layer.x - x) * (layer.x - x) + (layer.y - y) * (layer.y - y);
					// A site within 0.001 (squared distance below 1e-6) gives its own value
					// exactly, which avoids dividing by a near-zero distance. Zeroing weights
					// makes the choice below take that value.
					if (d2 < 1.0e-6) {
						value = layer.value;
						weights = 0;
						break;
					}
					// With inverse squared distance weighting, sites at distances 1 and 2 with
					// values 10 and 20 give (10 + 20/4) / (1 + 1/4) = 12.
					sum += layer.value / d2;
					weights += 1.0 / d2;
				}

				values[k] = weights > 0 ? sum / weights : value;
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		return values.length < 1;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			for (int k = 0; k < values.length; k++) {
				if (Double.isNaN(values[k]))
					continue;

				xRange.expandRange(distances[k]);
				yRange.expandRange(values[k]);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			// Only handles of type 0 draw; other handle types get nothing from this layer.
			if (handle.type != 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			Path2D.Double line = new Path2D.Double();
			boolean open = false;

			for (int k = 0; k < values.length; k++) {
				if (Double.isNaN(values[k])) {
					open = false;
					continue;
				}

				// Distance along the line is the x coordinate and the model value the y
				// coordinate, both mapped to pixels by the layers' linear scale and offset.
				double px = layers.xScale() * distances[k] + layers.xOffset();
				double py = layers.yScale() * values[k] + layers.yOffset();

				// After a NaN, moveTo starts a new piece instead of bridging the gap.
				if (open)
					line.lineTo(px, py);
				else
					line.moveTo(px, py);
				open = true;
			}

			g.setColor(Color.blue);
			g.setStroke(new BasicStroke(1.5f));
			g.draw(line);

			g.setColor(Color.black);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
			// The title sits at a fixed pixel position, not in world units, so it stays in the
			// corner while panning.
			g.drawString(title, 6, 14);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
