/*
 * Applies the gravity family's linear moveout at 2000 m/s to two traces and checks the shift of
 * each trace's first-sample time. The offsets come from the receiver positions that the geometry
 * helper sets.
 */
package com.BrasaLin.Ensemble.Worker.Gravity;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

/** The gravity family's linear moveout shifts each trace up by its offset over the velocity. */
class GravityLinearMoveoutWorkerTest
{
	@Test
	void shiftsByOffsetOverVelocity() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		EnsembleTrace near = trace(ensemble, 4, constant(10, 1));
		EnsembleTrace far = trace(ensemble, 4, constant(10, 1));
		// A receiver at (300, 400) from a shot at the origin gives an offset of hypot(300, 400) =
		// 500 m.
		geometry(ensemble, near, 1, 0, 0, 1, 300, 400);
		geometry(ensemble, far, 1, 0, 0, 2, 0, 1500);
		LinearMoveoutWorker worker = new LinearMoveoutWorker();
		worker.parameterTree().double_put("", 2000.0);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// offsets 500 and 1500 at 2000 m/s
		assertEquals(-250, near.data().getFirstSampleCoord_WithShifts(), 1e-3);
		assertEquals(-750, far.data().getFirstSampleCoord_WithShifts(), 1e-3);
	}
}
