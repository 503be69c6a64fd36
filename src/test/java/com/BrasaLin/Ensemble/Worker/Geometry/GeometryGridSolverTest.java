/*
 * Runs the shot-position grid solver on a two-trace shot gather and checks what it wrote to the
 * headers before it stopped. The offsets and the trace energies are measured first, and the solve
 * then ends with a "no entry" error. That error leaves the ensemble's geometry unmarked as valid.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

/**
 * The grid search for a shot position measures offsets and trace energies, then looks up the shot's position entries
 * by their hidden names ("", ""), which a shot gather does not have: there (GeometryGridSolver line 153) it stops.
 */
class GeometryGridSolverTest
{
	@Test
	void measuresTheShotGatherUpToTheHiddenPositionEntries() throws Exception
	{
		Ensemble shot = new Ensemble();
		EnsembleTrace first = trace(shot, 4, constant(100, 2));
		EnsembleTrace second = trace(shot, 4, constant(100, -3));
		// The last two arguments place each receiver. The asserted offsets are 100 and 200, from a
		// shot at the origin.
		geometry(shot, first, 5, 0, 0, 1, 100, 0);
		geometry(shot, second, 5, 0, 0, 2, 0, 200);
		GeometryGridSolver solver = new GeometryGridSolver();
		// processEnsemble returns false because the run stops part way. The values checked next
		// are the ones it had already written.
		assertFalse(solver.processEnsemble(shot));

		int offset = shot.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		assertEquals(100, first.header().getDouble(offset), 1e-9);
		assertEquals(200, second.header().getDouble(offset), 1e-9);
		// the mean squared amplitude of the first 200 ms, under the hidden energy name
		int energy = shot.dictionary().getEntryIndex(Tools_Ensemble.TRACE, "");
		// Each trace is constant, so its mean square is the square of its value whatever the
		// window length: 2 squared is 4, and -3 squared is 9.
		assertEquals(4, first.header().getDouble(energy), 1e-9);
		assertEquals(9, second.header().getDouble(energy), 1e-9);
		assertFalse(shot.geometryValid);
		assertTrue(solver.errorMessage.contains("no entry"), solver.errorMessage);
	}
}
