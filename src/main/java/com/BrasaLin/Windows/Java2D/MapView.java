/*
 * Lays out a PlotCanvas in a grid: y axis to its left, vertical scroll bar to its right, and x
 * axis and horizontal scroll bar below. A header with the tool bar and titles sits above, and a
 * status line below. The canvas owns the world-to-pixel mapping, and every code path here calls
 * canvas.prepareMapping before reading it. viewChanged is registered with the canvas, so any view
 * change repaints both axes and resets the scroll bars. Scroll bar moves go back to the canvas as
 * moveWindow calls, and the updatingScrollbars flag stops the two directions from feeding each
 * other.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/*
 *	A plot canvas with its frame: title and subtitle, a tool bar (zoom in, zoom out, show all),
 *	x and y axes with labels, scroll bars that pan the view and a status line.
 */

public class MapView extends JPanel implements AdjustmentListener
{
	protected static final int AXIS_HEIGHT = 36;
	protected static final int AXIS_WIDTH = 64;
	/**
	 * The scroll bars work in integer steps over 0 to 1000 of the scroll span, so world ranges are
	 * scaled into that interval.
	 */
	protected static final int SCROLL_STEPS = 1000;

	protected PlotCanvas canvas = new PlotCanvas();

	protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel subtitleLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel valueLabel = new JLabel("", SwingConstants.RIGHT);
	protected JLabel statusLabel = new JLabel("");
	protected JToolBar toolbar = new JToolBar();

	protected AxisStrip xAxis = new AxisStrip(true);
	protected AxisStrip yAxis = new AxisStrip(false);
	protected JScrollBar xScroll = new JScrollBar(JScrollBar.HORIZONTAL, 0, SCROLL_STEPS, 0, SCROLL_STEPS);
	protected JScrollBar yScroll = new JScrollBar(JScrollBar.VERTICAL, 0, SCROLL_STEPS, 0, SCROLL_STEPS);
	/**
	 * True while updateScrollbars sets the bars, so the adjustment events those setValues calls
	 * fire are ignored instead of moving the view again.
	 */
	protected boolean updatingScrollbars;

	protected String xAxisLabel = "";
	protected String yAxisLabel = "";

	public MapView(boolean toolbarVisible)
	{
		super(new BorderLayout());

		try {
			JButton zoomInButton = new JButton("+");
			zoomInButton.addActionListener(e -> zoomIn());
			JButton zoomOutButton = new JButton("-");
			zoomOutButton.addActionListener(e -> zoomOut());
			JButton fitButton = new JButton("[ ]");
			// The fit button restores the canvas's full view; zoom in and out go through
			// zoomAboutCentre.
			fitButton.addActionListener(e -> canvas.resetView());

			toolbar.setFloatable(false);
			toolbar.add(zoomInButton);
			toolbar.add(zoomOutButton);
			toolbar.add(fitButton);
			toolbar.setVisible(toolbarVisible);

			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));

			JPanel titles = new JPanel(new BorderLayout());
			titles.setOpaque(false);
			titles.add(titleLabel, BorderLayout.NORTH);
			titles.add(subtitleLabel, BorderLayout.CENTER);
			titles.add(valueLabel, BorderLayout.EAST);

			JPanel header = new JPanel(new BorderLayout());
			header.add(toolbar, BorderLayout.WEST);
			header.add(titles, BorderLayout.CENTER);

			JPanel plot = new JPanel(new GridBagLayout());
			plot.add(yAxis, cell(0, 0, 0, 1));
			plot.add(canvas, cell(1, 0, 1, 1));
			plot.add(yScroll, cell(2, 0, 0, 1));
			plot.add(xAxis, cell(1, 1, 1, 0));
			plot.add(xScroll, cell(1, 2, 1, 0));

			add(header, BorderLayout.NORTH);
			add(plot, BorderLayout.CENTER);
			add(statusLabel, BorderLayout.SOUTH);

			xScroll.addAdjustmentListener(this);
			yScroll.addAdjustmentListener(this);

			// Keeps the axes and scroll bars in step with every zoom, pan or reset, whether it
			// comes from the tool bar, the scroll bars or the canvas itself.
			canvas.viewListeners.add(this::viewChanged);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Every cell fills its area. A weight of 1 lets a cell grow in that direction, so the canvas
	 * takes the extra space and axes and bars keep their preferred thickness.
	 */
	protected static GridBagConstraints cell(int x, int y, double wx, double wy)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.weightx = wx;
		c.weighty = wy;
		c.fill = GridBagConstraints.BOTH;
		return c;
	}

	public PlotCanvas getCanvas()
	{
		return canvas;
	}

	public void setToolbarVisible(boolean visible)
	{
		toolbar.setVisible(visible);
		revalidate();
	}

	public void setAxesVisible(boolean xVisible, boolean yVisible)
	{
		xAxis.setVisible(xVisible);
		yAxis.setVisible(yVisible);
		revalidate();
	}

	public void setScrollbarsVisible(boolean xVisible, boolean yVisible)
	{
		xScroll.setVisible(xVisible);
		yScroll.setVisible(yVisible);
		revalidate();
	}

	public void setPanEnabled(boolean x, boolean y)
	{
		canvas.panX = x;
		canvas.panY = y;
	}

	public void setZoomEnabled(boolean x, boolean y)
	{
		canvas.zoomX = x;
		canvas.zoomY = y;
	}

	public void setTitle(String text)
	{
		titleLabel.setText(text);
	}

	public void setSubtitle(String text)
	{
		subtitleLabel.setText(text);
	}

	public void setXAxisLabel(String text)
	{
		xAxisLabel = text == null ? "" : text;
		xAxis.repaint();
	}

	public void setYAxisLabel(String text)
	{
		yAxisLabel = text == null ? "" : text;
		yAxis.repaint();
	}

	public void setValueLabel(String text)
	{
		valueLabel.setText(text);
	}

	public void setStatus(String text)
	{
		statusLabel.setText(text);
	}

	public void setBackgroundColor(Color color)
	{
		setBackground(color);
		canvas.setBackground(color);
		// The canvas cache is dropped so that nothing drawn on the old background is reused.
		canvas.clearCache();
		canvas.repaint();
	}

	/** Halves the visible world range about the centre. */
	public void zoomIn()
	{
		try {
			zoomAboutCentre(2);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Doubles the visible world range about the centre. */
	public void zoomOut()
	{
		try {
			zoomAboutCentre(0.5);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void zoomAboutCentre(double factor)
	{
		// The mapping must be current before toWorldX and toWorldY are read, or the centre would
		// come from a stale view.
		canvas.prepareMapping();
		// The centre of the visible window in world units is the mean of the world values at the
		// two pixel edges.
		double cx = 0.5 * (canvas.toWorldX(0) + canvas.toWorldX(pixelWidth()));
		double cy = 0.5 * (canvas.toWorldY(0) + canvas.toWorldY(pixelHeight()));
		canvas.zoomAbout(factor, factor, cx, cy);
	}

	public int toPixelX(double x)
	{
		canvas.prepareMapping();
		return canvas.toPixelX(x);
	}

	public int toPixelY(double y)
	{
		canvas.prepareMapping();
		return canvas.toPixelY(y);
	}

	/**
	 * Before layout the canvas width is 0, so the preferred width is used instead; zoom then still
	 * works on a view not yet shown.
	 */
	protected int pixelWidth()
	{
		return canvas.getWidth() > 0 ? canvas.getWidth() : canvas.getPreferredSize().width;
	}

	protected int pixelHeight()
	{
		return canvas.getHeight() > 0 ? canvas.getHeight() : canvas.getPreferredSize().height;
	}

	// ---- axes and scroll bars follow the view ----

	protected void viewChanged()
	{
		xAxis.repaint();
		yAxis.repaint();
		updateScrollbars();
	}

	/** Scroll bar span: the data bounds together with the view. */
	protected double[] span(boolean horizontal)
	{
		// The bars scroll over the union of data bounds and current view, so a view panned past
		// the data still fits in the bar. For example, data 0..100 with view 80..150 gives a span
		// of 0..150.
		try {
			CanvasLayers m = canvas.layers;
			double lo = horizontal ? m.viewMinX : m.viewMinY;
			double hi = horizontal ? m.viewMaxX : m.viewMaxY;

			if (horizontal ? canvas.boundsX.rangeValid() : canvas.boundsY.rangeValid()) {
				lo = Math.min(lo, horizontal ? canvas.boundsX.rangeMin() : canvas.boundsY.rangeMin());
				hi = Math.max(hi, horizontal ? canvas.boundsX.rangeMax() : canvas.boundsY.rangeMax());
			}

			return new double[] { lo, hi };
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// On failure a unit span keeps the callers' divisions finite.
			return new double[] { 0, 1 };
		}
	}

	protected void updateScrollbars()
	{
		try {
			updatingScrollbars = true;
			CanvasLayers m = canvas.layers;

			double[] sx = span(true);
			// The thumb size is the view's share of the span, at least 1 step. For view 80..150 in
			// span 0..150 that is round(1000*70/150) = 467.
			int extentX = (int) Math.max(1, Math.round(SCROLL_STEPS * (m.viewMaxX - m.viewMinX) / (sx[1] - sx[0])));
			// The thumb position is the view minimum's offset into the span; for the same example,
			// round(1000*80/150) = 533.
			int valueX = (int) Math.round(SCROLL_STEPS * (m.viewMinX - sx[0]) / (sx[1] - sx[0]));
			xScroll.setValues(valueX, extentX, 0, SCROLL_STEPS);

			double[] sy = span(false);
			int extentY = (int) Math.max(1, Math.round(SCROLL_STEPS * (m.viewMaxY - m.viewMinY) / (sy[1] - sy[0])));
			int valueY = (int) Math.round(SCROLL_STEPS * (m.viewMinY - sy[0]) / (sy[1] - sy[0]));
			// Outside Inverted mode the vertical bar runs opposite to world y, so the value is
			// mirrored: extent 467 and value 533 become 1000-467-533 = 0.
			if (m.getRenderMode() != CanvasLayers.RenderMode.Inverted)
				valueY = SCROLL_STEPS - extentY - valueY;
			yScroll.setValues(valueY, extentY, 0, SCROLL_STEPS);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			// The flag is cleared in finally so one failed update cannot leave scroll events
			// ignored for good.
			updatingScrollbars = false;
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		try {
			// Events fired by updateScrollbars itself are dropped. Acting on them would move the
			// view, call viewChanged and set the bars again.
			if (updatingScrollbars)
				return;

			CanvasLayers m = canvas.layers;

			if (event.getSource() == xScroll) {
				double[] sx = span(true);
				// This inverts the mapping of updateScrollbars: the thumb value becomes a world
				// minimum, and the canvas moves by its difference from the current minimum.
				double minX = sx[0] + (sx[1] - sx[0]) * xScroll.getValue() / SCROLL_STEPS;
				canvas.moveWindow(minX - m.viewMinX, 0);
			}

			if (event.getSource() == yScroll) {
				double[] sy = span(false);
				int value = yScroll.getValue();
				// Undoes the mirroring of updateScrollbars, with the bar's visible amount standing
				// for the extent.
				if (m.getRenderMode() != CanvasLayers.RenderMode.Inverted)
					value = SCROLL_STEPS - yScroll.getVisibleAmount() - value;
				double minY = sy[0] + (sy[1] - sy[0]) * value / SCROLL_STEPS;
				canvas.moveWindow(0, minY - m.viewMinY);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** An axis beside the canvas: scale of the visible world range and the axis label. */
	protected class AxisStrip extends JComponent
	{
		protected boolean horizontal;
		protected XScaleRenderer xRenderer = new XScaleRenderer();
		protected YScaleRenderer yRenderer = new YScaleRenderer();

		public AxisStrip(boolean horizontalAxis)
		{
			horizontal = horizontalAxis;
			// Only the thickness matters here; the grid stretches the long side to match the
			// canvas.
			setPreferredSize(horizontal ? new Dimension(10, AXIS_HEIGHT) : new Dimension(AXIS_WIDTH, 10));
			setMinimumSize(getPreferredSize());
		}

		@Override
		protected void paintComponent(Graphics graphics)
		{
			Graphics2D g = (Graphics2D) graphics.create();

			try {
				canvas.prepareMapping();
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.black);
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));

				if (horizontal) {
					int w = getWidth();
					// The x strip shares the canvas's column, so its pixel 0 and w map to the same
					// world x as the canvas. The bottom 14 pixels are kept for the label.
					g.drawImage(xRenderer.render(w, AXIS_HEIGHT - 14, canvas.toWorldX(0), canvas.toWorldX(w)), 0, 0, null);

					// The label is centred, and pinned to 0 when it is wider than the strip.
					int tx = (w - g.getFontMetrics().stringWidth(xAxisLabel)) / 2;
					g.drawString(xAxisLabel, Math.max(0, tx), getHeight() - 3);
				} else {
					int h = getHeight();
					// The y strip shares the canvas's row, so pixel rows match. The scale starts
					// at x = 14, leaving the left margin for the rotated label.
					g.drawImage(yRenderer.render(AXIS_WIDTH - 14, h, canvas.toWorldY(0), canvas.toWorldY(h)), 14, 0, null);

					// After rotating by -90 degrees, text runs up the strip. Drawing at x = -ty
					// centres it vertically, and y = 11 puts its baseline inside the 14-pixel
					// margin.
					g.rotate(-Math.PI / 2);
					int ty = (h + g.getFontMetrics().stringWidth(yAxisLabel)) / 2;
					g.drawString(yAxisLabel, -ty, 11);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			} finally {
				g.dispose();
			}
		}
	}
}
