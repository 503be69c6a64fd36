/*
 * Owns, per panel, a MapView, an EnsemblePaintable and the ensemble to show, and most setters only
 * store values. prepare copies the ensemble, colour settings and header position into the
 * paintable. refreshDisplay does that for all panels and repaints without refitting. rebuild
 * replaces each canvas's paintables with the ensemble paintable and fits the view. The colour
 * widget's change notifications come back through handleGenericObjectListener and refresh the
 * display.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;

import java.awt.GridLayout;

import javax.swing.JPanel;

/*
 *	A row of ensemble plots, one per ensemble slot: each a plot (time downwards) that draws its
 *	ensemble's traces as wiggles or as an image, with the settings of a colour widget. The traces
 *	stand at their trace number or at the value of the annotation header. Calls without a panel
 *	number act on the active panel.
 */

public class EnsemblePanel extends JPanel implements GenericObjectListener.Listener
{
	/** The panel that setDisplayRange and setLayerStyle act on */
	public int activePanel = 0;

	protected MapView[] views;
	protected EnsemblePaintable[] paintables;
	protected Ensemble[] ensembles;

	// the panels shown, first to last
	protected int firstShown, lastShown;

	protected AnnotationSource annotationSource = AnnotationSource.TraceNumber;
	protected String annotationGroup = "", annotationName = "";
	protected EnsembleColorWidget colorWidget;

	public EnsemblePanel(int panelCount)
	{
		try {
			views = new MapView[panelCount];
			paintables = new EnsemblePaintable[panelCount];
			ensembles = new Ensemble[panelCount];

			for (int i = 0; i < panelCount; i++) {
				views[i] = new MapView(false);
				views[i].getCanvas().getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
				paintables[i] = new EnsemblePaintable();
			}

			// All panels are shown at first.
			setSelection(0, panelCount - 1);
			buildPanels();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The panels shown: first to last (see buildPanels). */
	public void setSelection(int first, int last)
	{
		// Both ends are clamped into the panels and last is kept at or after first: with 5 panels,
		// (3, 10) shows 3 to 4 and (7, 2) shows only panel 4. The layout changes only at
		// buildPanels.
		firstShown = Math.max(0, Math.min(first, views.length - 1));
		lastShown = Math.max(firstShown, Math.min(last, views.length - 1));
	}

	/** Lays out the panels of the selection side by side. */
	public void buildPanels()
	{
		try {
			removeAll();
			// One row, with one column per shown panel.
			setLayout(new GridLayout(1, lastShown - firstShown + 1));

			for (int i = firstShown; i <= lastShown; i++)
				add(views[i]);

			revalidate();
			repaint();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setAnnotationSource(AnnotationSource source)
	{
		// Takes effect at the next prepare, through refreshDisplay or rebuild.
		annotationSource = source;
	}

	/** The trace header that positions and annotates the traces when the source is TraceHeader. */
	public void setAnnotationHeader(String group, String name)
	{
		annotationGroup = group;
		annotationName = name;
	}

	/** The widget whose settings the plots use; a change there redraws them. */
	public void setColorWidget(EnsembleColorWidget widget)
	{
		try {
			colorWidget = widget;
			// Registers for the widget's changes, which handleGenericObjectListener answers with
			// refreshDisplay.
			colorWidget.getChangeListener().addListener(this);
			refreshDisplay();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The handler becomes the only mouse handler of the panel. */
	public void setEventHandler(int panel, CanvasEventHandler handler)
	{
		try {
			PlotCanvas canvas = views[panel].getCanvas();
			canvas.clearHandlers();
			canvas.addHandler(handler);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setEnsemble(int panel, Ensemble ensemble)
	{
		// Only stored; the paintable receives it at the next refreshDisplay or rebuild.
		ensembles[panel] = ensemble;
	}

	/** Shows only the traces of the active panel that stand within [min, max] (when enabled). */
	public void setDisplayRange(boolean enabled, double min, double max)
	{
		EnsemblePaintable p = paintables[activePanel];
		// Only the active panel's paintable changes, and nothing is repainted here.
		p.rangeEnabled = enabled;
		p.rangeMin = Math.min(min, max);
		p.rangeMax = Math.max(min, max);
	}

	/** Fixes the x and y windows of a panel, or leaves each to the data (automatic). */
	public void setAxisLimits(int panel, boolean xAutomatic, double xMin, double xMax, boolean yAutomatic, double yMin, double yMax)
	{
		try {
			CanvasLayers layers = views[panel].getCanvas().getLayers();
			// The view is not refitted here; equal bounds fall back to automatic in CanvasLayers.
			layers.setPrimaryRange(xMin, xMax, xAutomatic);
			layers.setSecondaryRange(yMin, yMax, yAutomatic);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The time window of the active panel: [min, max], or the data's when automatic. */
	public void setLayerStyle(double min, double max, boolean automatic)
	{
		try {
			PlotCanvas canvas = views[activePanel].getCanvas();
			canvas.getLayers().setSecondaryRange(min, max, automatic);
			canvas.fitToData();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Draws each panel anew: its ensemble only (added paintables go), the view fitted to it. */
	public void rebuild()
	{
		try {
			for (int i = 0; i < views.length; i++) {
				PlotCanvas canvas = views[i].getCanvas();
				// Clearing removes every paintable added with addPaintable, so overlays must be
				// added again after each rebuild. The ensemble paintable goes back at order 0.
				canvas.clearPaintables();
				prepare(i);
				canvas.addPaintable(paintables[i], 0);
				canvas.fitToData();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Adds a paintable over (order > 0) or under the traces of a panel. */
	public void addPaintable(int panel, ModelListener paintable, int order)
	{
		try {
			// Stays only until the next rebuild, which clears the canvas's paintables.
			views[panel].getCanvas().addPaintable(paintable, order);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Paints every panel again, with what it holds now. */
	public void repaintPanels()
	{
		try {
			for (MapView view : views) {
				view.getCanvas().clearCache();
				view.getCanvas().repaint();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Takes the colour settings and the ensembles' samples as they are now and repaints; the views stay. */
	public void refreshDisplay()
	{
		try {
			for (int i = 0; i < views.length; i++)
				prepare(i);

			repaintPanels();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Hands a panel's paintable its ensemble, trace positions and the colour settings. */
	protected void prepare(int panel)
	{
		EnsemblePaintable p = paintables[panel];
		p.ensemble = ensembles[panel];
		// Reset to -1 on every call, so after switching back to TraceNumber, or after a failed
		// header lookup, the paintable has no position header.
		p.positionHeader = -1;

		if (colorWidget != null)
			colorWidget.applySettings(p);

		if (annotationSource == AnnotationSource.TraceHeader && p.ensemble != null) {
			try {
				// Looks up the index of the annotation header in the ensemble's trace header
				// dictionary. On an exception it is logged and the header stays -1.
				p.positionHeader = p.ensemble.dictionary().getEntryIndex(annotationGroup, annotationName);
			} catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		// Notifications from any other source are ignored.
		if (source == colorWidget)
			refreshDisplay();
	}
}
