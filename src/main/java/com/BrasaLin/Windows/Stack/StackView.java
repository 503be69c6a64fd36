/*
 * Holds one gather and the semblance computed from it, and turns that semblance into an image that
 * sits in the second of two ensemble panels. Callers set the gather, the time range and the source
 * key, then call computeStack, updateImage and refreshDisplay in that order. setEnsemble clears
 * the semblance, so an image built before computeStack is empty, and refreshDisplay only shows the
 * image last built. The two option setters rebuild the image and redisplay it from the semblance
 * already held, without recomputing it.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.LoopControl;
import com.BrasaLin.Stack.StackConfig;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.Java2D.Paintables.SectionImage;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The right side of the stack panel: the velocity analysis of the gather the
 * panel picked. computeStack works out the gather's semblance with the stack
 * parameters (trial velocities, offsets, the view's time range, step ms between
 * times and a window of sampleInterval ms); updateImage makes the semblance
 * image (x the trial velocity's index, y the time). With option one the
 * velocity function of the chosen stack at its selected point is marked on the
 * image (blue); with option two each time of the semblance is scaled to its
 * largest value. In dual mode the gather is shown beside the image.
 */
public class StackView extends JPanel
{
	protected StackPanel owner;
	/**
	 * getConfig hands out this same object, so a caller's edits take effect on the next
	 * computeStack and updateImage.
	 */
	protected StackConfig config = new StackConfig();
	protected String sourceKey;
	protected Ensemble ensemble;
	protected float[][] semblance;
	protected double minTime = 0.0;
	protected double maxTime = 2000.0;
	protected boolean optionOne = true;
	protected boolean optionTwo = false;
	protected SectionImage image = new SectionImage(0, 0);
	/* panel 0 the gather, panel 1 the semblance */
	protected EnsemblePanel panels = new EnsemblePanel(2);

	public StackView(StackPanel owner)
	{
		super(new BorderLayout());
		this.owner = owner;
		add(panels, BorderLayout.CENTER);
	}

	/* the name of the stack (RefractionContext.stackCatalog()) that the view marks */
	public void setSourceKey(String key)
	{
		sourceKey = key;
	}

	public void setColorWidget(EnsembleColorWidget widget)
	{
		panels.setColorWidget(widget);
	}

	public StackConfig getConfig()
	{
		return config;
	}

	/* the times of the analysis and of the display, ms */
	public void setTimeRange(double min, double max)
	{
		minTime = min;
		maxTime = max;
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		// A new gather makes the old semblance stale; it stays null until computeStack runs again.
		semblance = null;
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/* the semblance last computed: trial velocity by time; null before */
	public float[][] getSemblance()
	{
		return semblance;
	}

	public void setOptionOne(boolean value)
	{
		optionOne = value;
		updateImage();
		refreshDisplay();
	}

	public void setOptionTwo(boolean value)
	{
		optionTwo = value;
		updateImage();
		refreshDisplay();
	}

	/* the number of times of the analysis */
	protected int timeCount()
	{
		// The floor of 1e-3 keeps a zero or negative step from dividing by zero.
		double step = Math.max(config.step, 1e-3);
		// Both ends are counted: 0 to 2000 with a step of 4 gives floor(500) + 1 = 501 times. A
		// max below min gives 0 or less, which is clamped to 0.
		return Math.max(0, (int) Math.floor((maxTime - minTime) / step) + 1);
	}

	public void computeStack()
	{
		try
		{
			// Cleared first, so a skipped or failed computation never leaves a semblance from an
			// earlier gather or setting.
			semblance = null;
			if (ensemble == null)
				return;
			// Times start at minTime and run for timeCount() steps of config.step; the window
			// sampleInterval is passed separately from the step.
			semblance = config.semblance(ensemble, minTime, config.step, timeCount(), config.sampleInterval);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void updateImage()
	{
		try
		{
			if (semblance == null)
			{
				// An empty image, so refreshDisplay still has something to place when nothing was
				// computed.
				image = new SectionImage(0, 0);
				return;
			}
			int velocities = semblance.length;
			// Every row is taken to be as long as the first one; zero trial velocities give zero
			// times.
			int times = velocities > 0 ? semblance[0].length : 0;
			image = new SectionImage(velocities, times);
			image.setAxis(minTime, config.step);
			for (int t = 0; t < times; t++)
			{
				// Starting at 0 means negative values never set the scale.
				float largest = 0.0f;
				for (int v = 0; v < velocities; v++)
					largest = Math.max(largest, semblance[v][t]);
				// Option two divides each time by its own peak, so the best velocity at every time
				// reaches 1. For example, 0.2 and 0.4 become 0.5 and 1.0. A time whose values are
				// all 0 or below keeps a scale of 1.
				float scale = (optionTwo && largest > 0.0f) ? 1.0f / largest : 1.0f;
				for (int v = 0; v < velocities; v++)
					image.setPixel(v, t, scale * semblance[v][t]);
			}
			// The mark is drawn after the values, so it overwrites those pixels.
			if (optionOne)
				markStack(times);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* marks the chosen stack's function at its selected point (or at the gather's centre) with the most negative value */
	protected void markStack(int times)
	{
		// Nothing is marked when no stack is named or the velocity range is empty or reversed; the
		// range check also keeps the division below from being by zero.
		if (sourceKey == null || config.maxVelocity <= config.minVelocity)
			return;
		LoopControl stack = RefractionContext.getInstance().stackCatalog().getStack(sourceKey);
		if (stack.count() < 1)
			return;
		// The stack's own location is used when it has one; otherwise the function is read at the
		// gather's centre.
		double x = stack.location != null ? stack.location.x : ensemble.centerX;
		double y = stack.location != null ? stack.location.y : ensemble.centerY;
		for (int t = 0; t < times; t++)
		{
			double velocity = stack.sample(x, y, minTime + t * config.step);
			// Maps a velocity linearly to the nearest trial index. With 1000 to 5000 and 41
			// trials, 3000 gives (2000 / 4000) * 40 = 20.
			int column = (int) Math.round((velocity - config.minVelocity) / (config.maxVelocity - config.minVelocity) * (config.velocityCount - 1));
			// Velocities outside the trial range would fall off the image, so they are skipped
			// rather than clamped to an edge column.
			if (column >= 0 && column < semblance.length)
				image.setPixel(column, t, -1.0f);
		}
	}

	public void refreshDisplay()
	{
		try
		{
			// The selection decides whether the gather panel is shown beside the semblance panel.
			if (config.dualMode)
				panels.setSelection(0, 1);
			else
				panels.setSelection(1, 1);
			// The panels are rebuilt on every refresh and then given the current gather and image
			// again.
			panels.buildPanels();
			panels.setEnsemble(0, ensemble);
			panels.rebuild();
			panels.addPaintable(1, image, 0);
			// The semblance panel's time axis is set to the same minTime to maxTime used for the
			// analysis.
			panels.setAxisLimits(1, true, 0, 0, false, minTime, maxTime);
			panels.refreshDisplay();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
