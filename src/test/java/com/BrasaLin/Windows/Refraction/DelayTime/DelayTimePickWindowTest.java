/*
 * Drives the pick window on one project. The exit item lays a DelayTimeWindow into the main
 * window, and the station field with the show button loads a gather into its pick widget. The
 * widget's apply, assign and reject buttons are then pressed in turn, with the shot table read
 * back after each press. All steps work on the gather shown last, so their order matters.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The delay-time pick window (DelayTimeWindow with DelayTimePickWidget) from the delay-time menu: show, apply, assign and reject. */
class DelayTimePickWindowTest
{
	DelayTimeUi ui;

	@AfterEach
	void close() throws Exception
	{
		if (ui != null)
			ui.close();
	}

	@Test
	void showApplyAssignAndReject(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "picks");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.exitItem, false);
		DelayTimeWindow window = DelayTimeUi.find(ui.window.getContentPane(), DelayTimeWindow.class, p -> true);
		// a station with no traces shows an empty gather
		window.stationField.setText("99");
		DelayTimeUi.click(window.showButton, false);
		assertEquals(0, window.pickWidget.ensemble.traceCount());
		// An empty error buffer means showing the gather printed nothing to System.err.
		assertEquals("", ui.errors());

		window.stationField.setText("102");
		DelayTimeUi.click(window.showButton, false);
		DelayTimePickWidget widget = window.pickWidget;
		assertEquals(4, widget.ensemble.traceCount(), "shot 102's gather");
		assertEquals(4, widget.plot.picks.length, "its four picks are plotted");
		// the gather carries its receivers' positions, so the fit finds them
		Ensemble gather = widget.ensemble;
		// The receiver X of the first trace is found through the dictionary index of the RECEIVER
		// and X entry.
		assertEquals(25.0, gather.trace(0).header().getDouble(gather.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X)));
		assertEquals("", ui.errors());

		// the position fit stops where it looks for the pick entry under its hidden group (lookupStrings[4],
		// DelayTimeCalculator.java:243): the predicted position stays where it starts, (0, 0), and apply moves the shot there
		SwingUtilities.invokeAndWait(widget.applyButton::doClick);
		// Row 1 of the shot table is the row that apply moves.
		assertEquals(0.0, DelayTimeUi.value(context.shotTable(), 1, "X"));
		assertEquals(0.0, DelayTimeUi.value(context.shotTable(), 1, "Y"));

		// assign takes the gather's per-layer shot delay entries, which the fit would have filled: none, no delay changes
		SwingUtilities.invokeAndWait(widget.assignButton::doClick);
		assertEquals(11.0, DelayTimeUi.value(context.shotTable(), 1, "DT1"));

		// reject stops where it looks up its pick-error entries under hidden names (DelayTimePickWidget.java:173)
		SwingUtilities.invokeAndWait(widget.rejectButton::doClick);
		assertTrue(ui.errors().contains("DelayTimePickWidget.rejectOutliers"), ui.errors());
	}
}
