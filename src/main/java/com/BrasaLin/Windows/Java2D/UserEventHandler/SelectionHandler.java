/*
 * Sends a left-button click or drag to listeners, but only after setEnsemble has found the
 * station's header group in the ensemble's dictionary. mousePressed refuses presses while the
 * handler is not ready, and mouseReleased then decides between click and drag by how far the mouse
 * moved. On release, exactly one of clicked and dragged is set before the single broadcast.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

/*
 *	Selects or moves the station of an ensemble on the canvas with the left button. It is ready
 *	once it has an ensemble with traces whose headers carry the station's group (setEnsemble).
 *	A click tells the listeners the clicked world position (clicked); a press, drag and release
 *	tells them where the station was dragged to (dragged, worldX / worldY of the release).
 */

public class SelectionHandler extends CanvasEventHandler
{
	/** pixels the mouse must move between press and release for a drag */
	protected static final int MIN_DRAG_PIXELS = 3;

	/**
	 * Set only by setEnsemble, so an ensemble that changes later is not checked again.
	 */
	public boolean ready = false;
	public boolean clicked = false;
	public boolean dragged = false;

	protected Ensemble ensemble;
	protected String group;

	public SelectionHandler()
	{
	}

	/** The ensemble whose station is selected, and the header group of that station. */
	public void setEnsemble(Ensemble value, String headerGroup)
	{
		try {
			ensemble = value;
			group = headerGroup;
			ready = false;

			// A null ensemble or one with no traces leaves ready false.
			if (ensemble == null || ensemble.traceCount() == 0)
				return;

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();

			for (int i = 0; i < dictionary.size(); i++) {
				// Any one dictionary entry of the group is enough; a null group matches no entry.
				if (dictionary.getEntry(i).group.equals(group)) {
					ready = true;
					return;
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		try {
			// A false return leaves the press unhandled here, so no release is reported for it.
			if (!ready || !press(e))
				return false;

			clicked = false;
			dragged = false;
			return true;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return false;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		try {
			if (!release(e))
				return;

			// Moving 3 pixels or less counts as a click; more than that counts as a drag (per
			// moved).
			boolean moved = moved(MIN_DRAG_PIXELS);
			clicked = !moved;
			dragged = moved;
			broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void reset()
	{
		// pressed is cleared as well, so a release that comes after a reset is not reported.
		pressed = false;
		clicked = false;
		dragged = false;
	}
}
