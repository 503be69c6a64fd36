/*
 * Drives a GatherFitHandler directly, without a canvas, and copies its line into a GliModel. The
 * first copy, with replace set and no line drawn, empties the model; the second comes after a
 * press and a drag and adds one branch. The reduction settings on the handler decide how the drawn
 * times turn into true times.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.GLI.GliModel;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** A branch drawn in reduced time goes into a GLI model in true time; without a line a replaced model is emptied. */
class GatherFitCopyTest
{
	/**
	 * Used only as the source of the synthetic mouse events; it is never shown.
	 */
	static final JPanel SOURCE = new JPanel();

	@Test
	void copiesTheLineInTrueTime()
	{
		GatherFitHandler fit = new GatherFitHandler();
		fit.reductionEnabled = true;
		fit.reductionVelocity = 4000.0;
		GliModel model = new GliModel();
		model.addBranch(800.0, 0.0, 0.0, 40.0);

		// True asks for replacement; the reduction flag reaches the model even though no line
		// exists.
		fit.copyToModel(model, true);
		assertEquals(0, model.branchCount(), "no line: the replaced model is empty");
		assertTrue(model.reductionEnabled);

		model.addBranch(800.0, 0.0, 0.0, 40.0);
		// The line's ends come from worldX and worldY set before each event, not from the event
		// pixels (0, 0) and (10, 10).
		fit.worldX = 100.0;
		fit.worldY = 10.0;
		fit.mousePressed(new MouseEvent(SOURCE, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
		fit.worldX = 200.0;
		fit.worldY = 20.0;
		fit.mouseDragged(new MouseEvent(SOURCE, MouseEvent.MOUSE_DRAGGED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
		// With reduction at 4000 m/s, 100 m adds 25 ms and 200 m adds 50 ms, turning the reduced
		// 10 and 20 into 35 and 70; false adds the branch without replacing.
		fit.copyToModel(model, false);

		// true times 35 and 70 ms at offsets 100 and 200: 0.35 ms per m, through the origin
		assertEquals(2, model.branchCount(), "added beside the branch it does not overlap");
		assertEquals(1000.0 / 0.35, model.branch(1).velocity, 1e-6);
		assertEquals(0.0, model.branch(1).intercept, 1e-9);
		assertEquals(100.0, model.branch(1).minOffset);
		assertEquals(200.0, model.branch(1).maxOffset);
	}
}
