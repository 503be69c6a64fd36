/*
 * Shows paintable layers in a world-coordinate view that the user can zoom with the wheel and pan
 * by dragging. Layers are drawn off screen into a cached image, which paintComponent copies to the
 * screen before each event handler draws its overlay. Every change to the view goes through
 * CanvasLayers.setWindow, then viewChanged, which drops the cache, repaints and tells the view
 * listeners. Data bounds are gathered lazily: boundsDirty is checked before each mouse conversion
 * and each render. While automatic stays true, the window is refitted to those bounds.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;

/*
 *	A zoomable, pannable world-coordinate canvas: ordered layers of paintables (ModelListener)
 *	drawn into a cached image, mouse and key handlers on top. The view follows the data bounds
 *	until the user zooms or pans; resetView() and fitToData() return to the data bounds.
 */

public class PlotCanvas extends JComponent
{
	/**
	 * Holds the layers and also the world-to-pixel mapping (setWindow, setSize, the scales and
	 * offsets) that every conversion in this class reads.
	 */
	protected CanvasLayers layers = new CanvasLayers();
	protected ArrayList<CanvasEventHandler> handlers = new ArrayList<CanvasEventHandler>();

	/**
	 * The last rendered picture of the layers; null means it is stale, and getImage draws it again
	 * on the next paint.
	 */
	protected BufferedImage cache;

	// data bounds as last gathered from the paintables
	protected Range_Double boundsX = new Range_Double();
	protected Range_Double boundsY = new Range_Double();
	/**
	 * Value range gathered from the visible paintables through adjustRange, handed to them in each
	 * PaintContext.
	 */
	protected Range_Double valueRange = new Range_Double();
	/**
	 * Set whenever the paintables change; updateBounds clears it, and prepareMapping and render
	 * check it, so bounds are fresh before the next conversion or paint.
	 */
	protected boolean boundsDirty = true;

	// the view follows the data until the user zooms or pans
	protected boolean automatic = true;

	// set by MapView
	protected boolean panX = true, panY = true, zoomX = true, zoomY = true;

	// told when the view changes (axes, scroll bars, linked charts)
	protected ArrayList<Runnable> viewListeners = new ArrayList<Runnable>();

	// drag panning
	protected boolean panning;
	/**
	 * Pixel position of the last press or drag step; each drag pans by the difference from it, so
	 * the view moves step by step with the mouse.
	 */
	protected int lastX, lastY;

	public PlotCanvas()
	{
		try {
			setBackground(Color.white);
			setOpaque(true);
			setFocusable(true);
			setPreferredSize(new Dimension(400, 300));

			// One adapter serves the mouse, motion and wheel listeners and forwards to the
			// protected on* methods.
			MouseAdapter mouse = new MouseAdapter() {
				@Override public void mousePressed(MouseEvent e) { onMousePressed(e); }
				@Override public void mouseReleased(MouseEvent e) { onMouseReleased(e); }
				@Override public void mouseClicked(MouseEvent e) { onMouseClicked(e); }
				@Override public void mouseMoved(MouseEvent e) { onMouseMoved(e); }
				@Override public void mouseDragged(MouseEvent e) { onMouseDragged(e); }
				@Override public void mouseWheelMoved(MouseWheelEvent e) { onMouseWheel(e); }
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
			addMouseWheelListener(mouse);

			addKeyListener(new KeyAdapter() {
				@Override public void keyPressed(KeyEvent e) { onKeyPressed(e); }
			});
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public CanvasLayers getLayers()
	{
		return layers;
	}

	/** Adds a paintable; the order number sorts the layers and is handed back to the paintable. */
	public void addPaintable(ModelListener paintable, int order)
	{
		try {
			if (paintable == null)
				return;

			PaintableLayer layer = new PaintableLayer();
			layer.paintable = paintable;
			layer.order = order;
			layers.add(layer);

			// A handle with no graphics, so the paintable can reach the canvas and layers before
			// it is first painted.
			ElementHandle handle = createHandle(null, 0);
			paintable.onAttach(handle);

			// A new layer may widen the data bounds, so they are gathered again before the next
			// paint.
			boundsDirty = true;
			clearCache();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void clearPaintables()
	{
		try {
			layers.list().clear();
			boundsDirty = true;
			clearCache();
			repaint();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void addHandler(CanvasEventHandler handler)
	{
		try {
			// A handler already present is not added again, so it never gets each event twice.
			if (handler == null || handlers.contains(handler))
				return;

			handler.attach(this);
			handlers.add(handler);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void clearHandlers()
	{
		try {
			handlers.clear();
			// A drag in progress stops panning, because the press that started it belonged to the
			// gesture being dropped.
			panning = false;
			repaint();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Forgets any mouse gesture in progress, in the canvas and in its handlers. */
	public void resetUserEventState()
	{
		try {
			panning = false;

			for (CanvasEventHandler handler : handlers)
				handler.reset();

			repaint();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Empties the canvas: no paintables, no handlers, the view back to the data. */
	public void initialize()
	{
		try {
			// Clearing the paintables first marks the bounds dirty, so resetView gathers empty
			// bounds and fitWindow falls back to its 0 to 1 window or to the fixed axis ranges.
			clearPaintables();
			clearHandlers();
			resetView();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Gathers the data bounds again and repaints; the view follows them unless the user zoomed or panned. */
	public void refresh()
	{
		try {
			// Always gathers the bounds again, whereas resetView only does so when they are marked
			// dirty.
			updateBounds();

			if (automatic)
				fitWindow();

			clearCache();
			repaint();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Gathers the data bounds and shows all of them. */
	public void fitToData()
	{
		try {
			automatic = true;
			refresh();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Drops the user's zoom and pan: the view goes back to the data bounds. */
	public void resetView()
	{
		try {
			automatic = true;

			if (boundsDirty)
				updateBounds();

			fitWindow();
			clearCache();
			repaint();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Drops the cached image; the next paint draws the layers again. */
	public void clearCache()
	{
		cache = null;
	}

	/** The layers drawn at the canvas's size (400 x 300 while it has no size). */
	public BufferedImage getImage()
	{
		try {
			// Uses the same fallback size as prepareMapping, so the image and the mouse
			// conversions share one mapping before the component is laid out.
			int w = getWidth() > 0 ? getWidth() : getPreferredSize().width;
			int h = getHeight() > 0 ? getHeight() : getPreferredSize().height;

			// A resized component gets a new image at its new size even when the cache was not
			// cleared.
			if (cache == null || cache.getWidth() != w || cache.getHeight() != h)
				cache = render(w, h);
		} catch (Exception e) { ExceptionMonitor.add(e); }

		return cache;
	}

	public int toPixelX(double x)
	{
		// Forward mapping pixel = scale * world + offset, rounded; the inverse is left to
		// CanvasLayers.
		return (int) Math.round(layers.xScale() * x + layers.xOffset());
	}

	public int toPixelY(double y)
	{
		return (int) Math.round(layers.yScale() * y + layers.yOffset());
	}

	public double toWorldX(int px)
	{
		return layers.toWorldX(px);
	}

	public double toWorldY(int py)
	{
		return layers.toWorldY(py);
	}

	// ---- view ----

	/** Zooms by the factors (> 1 in) about the pixel (px, py), on the axes where zoom is enabled. */
	protected void zoom(double factorX, double factorY, int px, int py)
	{
		try {
			// Brings the mapping to the current size first, so the pixel is converted with the
			// scale the user is seeing.
			prepareMapping();
			zoomAbout(factorX, factorY, toWorldX(px), toWorldY(py));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Zooms by the factors (> 1 in) about the world point (cx, cy). */
	protected void zoomAbout(double factorX, double factorY, double cx, double cy)
	{
		try {
			prepareMapping();
			CanvasLayers m = layers;
			// An axis with zoom disabled gets factor 1, which keeps its window unchanged.
			double fx = zoomX ? factorX : 1;
			double fy = zoomY ? factorY : 1;

			automatic = false;
			// Each edge moves toward the centre by its distance divided by the factor: a view from
			// 0 to 10 zoomed by 1.25 about 5 becomes 1 to 9, so the point under the mouse stays
			// put.
			m.setWindow(cx - (cx - m.viewMinX) / fx, cx + (m.viewMaxX - cx) / fx,
					cy - (cy - m.viewMinY) / fy, cy + (m.viewMaxY - cy) / fy);
			viewChanged();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Moves the view so that the world follows the mouse by (dx, dy) pixels. */
	protected void pan(int dx, int dy)
	{
		try {
			prepareMapping();

			// Pixels become world units through the scale: with 2 pixels per unit, a 10-pixel drag
			// is 5 units, and the window moves by minus that so the content follows the mouse.
			double wx = panX ? dx / layers.xScale() : 0;
			double wy = panY ? dy / layers.yScale() : 0;

			moveWindow(-wx, -wy);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void moveWindow(double dx, double dy)
	{
		CanvasLayers m = layers;

		automatic = false;
		m.setWindow(m.viewMinX + dx, m.viewMaxX + dx, m.viewMinY + dy, m.viewMaxY + dy);
		viewChanged();
	}

	protected void setWindow(double minX, double maxX, double minY, double maxY)
	{
		automatic = false;
		layers.setWindow(minX, maxX, minY, maxY);
		viewChanged();
	}

	protected void viewChanged()
	{
		clearCache();
		repaint();

		// Runs a copy, so a listener may add or remove listeners; each listener's failure is
		// caught on its own and the rest still run.
		for (Runnable r : new ArrayList<Runnable>(viewListeners)) {
			try {
				r.run();
			} catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	/** Brings the mapping to the current size (and to the data while the view follows it). */
	protected void prepareMapping()
	{
		int w = getWidth() > 0 ? getWidth() : getPreferredSize().width;
		int h = getHeight() > 0 ? getHeight() : getPreferredSize().height;

		// Bounds are refitted only while the view follows the data; after a zoom or pan the window
		// stays where the user left it.
		if (boundsDirty) {
			updateBounds();

			if (automatic)
				fitWindow();
		}

		layers.setSize(w, h);
	}

	protected void updateBounds()
	{
		boundsX = new Range_Double();
		boundsY = new Range_Double();
		valueRange = new Range_Double();

		// Iterates a copy and skips hidden layers; a layer that throws is reported and the others
		// still add their bounds.
		for (PaintableLayer layer : new ArrayList<PaintableLayer>(layers.list())) {
			try {
				if (layer.paintable.isHidden(layer.order))
					continue;

				layer.paintable.expandBounds(boundsX, boundsY, layer.order);
				layer.paintable.adjustRange(valueRange, layer.order);
			} catch (Exception e) { ExceptionMonitor.add(e); }
		}

		boundsDirty = false;
	}

	/** Sets the window to the data bounds (5% margin), or to the fixed axis ranges. */
	protected void fitWindow()
	{
		try {
			// The window used on an axis with no valid data bounds.
			double minX = 0, maxX = 1, minY = 0, maxY = 1;

			Range_Double x = new Range_Double();
			x.expandRange(boundsX);
			x.addPercentBuffer(10);

			Range_Double y = new Range_Double();
			y.expandRange(boundsY);
			y.addPercentBuffer(10);

			if (x.rangeValid()) { minX = x.rangeMin(); maxX = x.rangeMax(); }
			if (y.rangeValid()) { minY = y.rangeMin(); maxY = y.rangeMax(); }

			// A fixed axis range from the layers overrides both the data bounds and the defaults.
			if (!layers.primaryAutomatic) { minX = layers.primaryMin; maxX = layers.primaryMax; }
			if (!layers.secondaryAutomatic) { minY = layers.secondaryMin; maxY = layers.secondaryMax; }

			layers.setWindow(minX, maxX, minY, maxY);
			viewChanged();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ---- painting ----

	protected ElementHandle createHandle(Graphics2D g, int w, int h)
	{
		// The handle carries the canvas, size, value range, layers and graphics that a paintable
		// needs to draw.
		PaintContext context = new PaintContext();
		context.canvas = this;
		context.width = w;
		context.height = h;
		context.valueRange = valueRange;

		ElementHandle handle = new ElementHandle();
		handle.type = 0;
		handle.paintContext = context;
		handle.canvasLayers = layers;
		handle.graphics = g;
		return handle;
	}

	protected ElementHandle createHandle(Graphics2D g, int type)
	{
		// Takes the component's own size, which is 0 before layout.
		ElementHandle handle = createHandle(g, getWidth(), getHeight());
		handle.type = type;
		return handle;
	}

	protected BufferedImage render(int w, int h)
	{
		// The background is filled first; each pass then draws over it.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);

			// Same check as prepareMapping, so a render that comes before any mouse event still
			// sees the current data.
			if (boundsDirty) {
				updateBounds();

				if (automatic)
					fitWindow();
			}

			layers.setSize(w, h);

			ArrayList<PaintableLayer> list = new ArrayList<PaintableLayer>(layers.list());

			// Passes are interleaved: with one layer at countFor 0 and another at 2, pass 0 draws
			// both, and passes 1 and 2 draw only the second, in layer order each time.
			int passes = 0;
			for (PaintableLayer layer : list) {
				try {
					if (!layer.paintable.isHidden(layer.order))
						passes = Math.max(passes, layer.paintable.countFor(layer.order));
				} catch (Exception e) { ExceptionMonitor.add(e); }
			}

			for (int pass = 0; pass <= passes; pass++) {
				for (PaintableLayer layer : list) {
					// Each layer gets its own graphics copy, so its clip, colour and stroke never
					// leak into the next; the finally block disposes it even when continue skips
					// the layer.
					Graphics2D lg = (Graphics2D) g.create();

					try {
						if (layer.paintable.isHidden(layer.order))
							continue;

						if (pass > layer.paintable.countFor(layer.order))
							continue;

						lg.clipRect(0, 0, w, h);

						ElementHandle handle = createHandle(lg, w, h);
						handle.type = pass;
						layer.paintable.paint(handle, layer.order);
					} catch (Exception e) {
						ExceptionMonitor.add(e);
					} finally {
						lg.dispose();
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}

		return image;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try {
			BufferedImage image = getImage();

			// The image is null if getImage failed before anything was ever rendered.
			if (image != null)
				g.drawImage(image, 0, 0, null);

			// Handlers draw over the image in pixel coordinates, each with its own graphics copy,
			// and are not part of the cached picture.
			for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers)) {
				Graphics2D hg = (Graphics2D) g.create();

				try {
					handler.paint(hg);
				} finally {
					hg.dispose();
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ---- events ----

	protected void onMousePressed(MouseEvent e)
	{
		try {
			// Takes the focus so that the key listeners, and so DragHandler and ModelInputs,
			// receive keys after a click.
			requestFocusInWindow();
			prepareMapping();

			boolean taken = false;

			// The |= evaluates every handler even after one has taken the press, so each of them
			// still sees it.
			for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
				taken |= handler.mousePressed(e);

			// The canvas pans only when no handler took the press and at least one axis may pan.
			panning = !taken && (panX || panY);
			lastX = e.getX();
			lastY = e.getY();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void onMouseReleased(MouseEvent e)
	{
		try {
			// Panning ends on any button's release, before the handlers hear of it.
			panning = false;
			prepareMapping();

			for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
				handler.mouseReleased(e);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void onMouseClicked(MouseEvent e)
	{
		try {
			prepareMapping();

			for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
				handler.mouseClicked(e);

			repaint();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void onMouseMoved(MouseEvent e)
	{
		try {
			prepareMapping();

			for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
				handler.mouseMoved(e);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void onMouseDragged(MouseEvent e)
	{
		try {
			prepareMapping();

			if (panning) {
				// Pans before the handlers run, so their locate converts the mouse position with
				// the moved view.
				pan(e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}

			for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
				handler.mouseDragged(e);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void onMouseWheel(MouseWheelEvent e)
	{
		try {
			if (!zoomX && !zoomY)
				return;

			// 0.8 is the reciprocal of 1.25, so one wheel step out exactly undoes one step in.
			double factor = e.getWheelRotation() < 0 ? 1.25 : 0.8;
			zoom(factor, factor, e.getX(), e.getY());
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void onKeyPressed(KeyEvent e)
	{
		try {
			for (CanvasEventHandler handler : new ArrayList<CanvasEventHandler>(handlers))
				handler.keyPressed(e);

			// Repaints after every key, so any overlay a handler changed is shown at once.
			repaint();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
