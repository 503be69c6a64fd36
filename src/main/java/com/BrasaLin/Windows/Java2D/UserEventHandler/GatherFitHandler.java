/*
 * Lets the user draw a branch line on a gather with a left-button drag and works out its velocity
 * from the line's true-time slope. The press stores the start point; each drag past MIN_FIT_PIXELS
 * replaces the line and broadcasts with fitUpdated set. A left double click on a valid line
 * broadcasts with applyRequested set. The line is drawn in red over the canvas, and copyToModel
 * turns it into a branch in a GliModel.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/*
 *	Fits a refraction branch on a gather (x offset, y time in ms) by hand: a drag with the left
 *	button draws the branch line, and its slope gives the velocity (getFitValue). When the gather
 *	is shown with a reduction velocity (time - 1000 * offset / reductionVelocity), the line's
 *	slope is taken back to true time first. Every drag tells the listeners (fitUpdated); a double
 *	click on a valid fit asks them to apply it (applyRequested).
 */

public class GatherFitHandler extends CanvasEventHandler
{
	/** pixels the mouse must move for a line */
	protected static final int MIN_FIT_PIXELS = 3;

	/**
	 * Tells listeners which of the two broadcasts they are hearing; exactly one of these is true
	 * after each broadcast.
	 */
	public boolean fitUpdated = false;
	public boolean applyRequested = false;

	/** the gather is shown in reduced time */
	public boolean reductionEnabled = false;
	/**
	 * Used only when reductionEnabled is set and the value is above 0; otherwise times are taken
	 * as shown.
	 */
	public double reductionVelocity = 0;

	// the branch line in world coordinates (offset, time as shown)
	protected boolean hasFit = false;
	/**
	 * Offsets and times as displayed, so reduced times when a reduction is enabled; converted back
	 * by trueTime when needed.
	 */
	protected double fitX1, fitT1, fitX2, fitT2;

	// world position of the press that may start a new line
	protected double pressWorldX, pressWorldY;

	public GatherFitHandler()
	{
	}

	/** The apparent velocity of the line: offset change per second of true time. */
	public double getFitValue()
	{
		double dx = Math.abs(fitX2 - fitX1);
		// Both ends go back to true time first: with a reduction velocity of 6000, a flat line
		// from (0, 0) to (600, 0) has true times 0 and 100 ms, giving 1000 * 600 / 100 = 6000.
		double dt = Math.abs(trueTime(fitX2, fitT2) - trueTime(fitX1, fitT1));

		return 1000.0 * dx / dt;
	}

	public boolean isFitValid()
	{
		return getFitError().length() == 0;
	}

	/** Why the fit is not valid, "" when it is. */
	public String getFitError()
	{
		if (!hasFit)
			return "No branch line drawn";

		// Checked separately because equal offsets give 0 over dt, which is a finite 0 and not
		// NaN.
		if (fitX2 == fitX1)
			return "The branch line has no offset range";

		double v = getFitValue();

		// A line with no time change divides by 0 and gives infinity; NaN comes when both
		// differences are 0.
		if (Double.isNaN(v) || Double.isInfinite(v))
			return "The branch line has no time range";

		return "";
	}

	/** Time without the display's reduction */
	protected double trueTime(double offset, double time)
	{
		// Adds back the reduction that was subtracted for display: offset 600 at 6000 adds 100 ms.
		if (reductionEnabled && reductionVelocity > 0)
			return time + 1000.0 * offset / reductionVelocity;

		return time;
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		try {
			// Takes every left-button press, so the canvas never pans with the left button while
			// this handler is on it.
			if (!press(e))
				return false;

			pressWorldX = worldX;
			pressWorldY = worldY;
			return true;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		// A press that throws is reported and left to the canvas.
		return false;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		try {
			if (!pressed)
				return;

			follow(e);
			locate(e);

			// a press only replaces the line once the mouse moves
			if (!moved(MIN_FIT_PIXELS))
				return;

			hasFit = true;
			// The line always runs from the press point to the current mouse point, both converted
			// with the view at that moment.
			fitX1 = pressWorldX;
			fitT1 = pressWorldY;
			fitX2 = worldX;
			fitT2 = worldY;

			fitUpdated = true;
			applyRequested = false;
			broadcast(this, null);

			if (canvas != null)
				canvas.repaint();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// A release of any button ends the drag.
		pressed = false;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		try {
			// Single clicks, other buttons and invalid lines are ignored.
			if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() < 2 || !isFitValid())
				return;

			fitUpdated = false;
			applyRequested = true;
			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/** Puts the line into the model as a branch (velocity, intercept time at offset 0 and its offset range, in true time),
	 *  with the display's reduction; with replace the model holds only that branch. Without a valid line a replaced
	 *  model is left empty and another keeps its branches. */
	public void copyToModel(com.BrasaLin.Refraction.GLI.GliModel model, boolean replace)
	{
		try {
			// The model is cleared before the fit is checked, which is why a replaced model is
			// left empty when there is no valid line.
			if (replace)
				model.clear();

			model.reductionEnabled = reductionEnabled;
			model.reductionVelocity = reductionVelocity;

			if (!isFitValid())
				return;

			double t1 = trueTime(fitX1, fitT1);
			double t2 = trueTime(fitX2, fitT2);
			// Slope in ms per offset unit over absolute offsets, so negative offsets fold onto
			// positive ones: (100, 50 ms) to (700, 150 ms) gives 100 / 600, about 0.167.
			double slope = (t2 - t1) / (Math.abs(fitX2) - Math.abs(fitX1));
			// Extrapolated true time at offset 0: 50 - 0.167 * 100 is about 33.3 ms for the line
			// above.
			double intercept = t1 - slope * Math.abs(fitX1);

			// The velocity comes from getFitValue, 1000 * 600 / 100 = 6000 for that line, not from
			// the slope.
			model.addBranch(getFitValue(), intercept, Math.abs(fitX1), Math.abs(fitX2));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Forgets the line. */
	@Override
	public void reset()
	{
		hasFit = false;
		pressed = false;
		fitUpdated = false;
		applyRequested = false;

		if (canvas != null)
			canvas.repaint();
	}

	@Override
	public void paint(Graphics2D g)
	{
		try {
			// Nothing is drawn before the first line or without a canvas to convert through.
			if (!hasFit || canvas == null)
				return;

			g.setColor(Color.red);
			g.setStroke(new BasicStroke(2f));
			// World ends are converted at each paint, so the line stays on the data through zooms
			// and pans.
			g.drawLine(canvas.toPixelX(fitX1), canvas.toPixelY(fitT1), canvas.toPixelX(fitX2), canvas.toPixelY(fitT2));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
