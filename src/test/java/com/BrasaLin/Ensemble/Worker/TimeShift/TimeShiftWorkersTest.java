/*
 * Checks the time shift workers by reading each trace's first-sample time with its shifts applied.
 * That time starts at 0 for every trace TestEnsembles makes. Each test builds constant five-sample
 * traces, runs one worker with its defaults or with a single parameter, and compares the resulting
 * shift of each trace.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

/** The static shift workers move the time axis of each trace by header values or a set shift. */
class TimeShiftWorkersTest
{
	/* traces whose hidden entry ("", "") holds these values */
	static Ensemble hiddenValues(double... values) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (double value : values)
			hidden(ensemble, trace(ensemble, 4, constant(5, 1)), value);
		return ensemble;
	}

	static float shift(Ensemble ensemble, int trace)
	{
		return ensemble.trace(trace).data().getFirstSampleCoord_WithShifts();
	}

	@Test
	void headerShiftAddsTheShotAndTheReceiverColumn() throws Exception
	{
		// the chosen column (hidden name "") of the shot group and of the receiver group is the same entry: it is added twice
		Ensemble ensemble = hiddenValues(15, -4);
		HeaderTimeShift worker = new HeaderTimeShift();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// 15 added once from the shot column and once from the receiver column gives 30; -4 gives
		// -8.
		assertEquals(30, shift(ensemble, 0), 1e-6);
		assertEquals(-8, shift(ensemble, 1), 1e-6);
	}

	@Test
	void sliderShiftsEveryTrace() throws Exception
	{
		Ensemble ensemble = hiddenValues(0, 0);
		SliderTimeShift worker = new SliderTimeShift();
		worker.parameterTree().double_put("", 25.0);
		// With trace selection off, every trace takes the set 25 ms.
		worker.traceSelectionEnabled = false;
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		assertEquals(25, shift(ensemble, 0), 1e-6);
		assertEquals(25, shift(ensemble, 1), 1e-6);

		// with the trace selection on, its settings take the shift's hidden key "" (SliderTimeShift line 239): the shift read is 0
		worker = new SliderTimeShift();
		worker.parameterTree().double_put("", 25.0);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		assertEquals(25, shift(ensemble, 0), 1e-6);
	}

	@Test
	void staticsShiftRemovesSourceAndInferredStatics() throws Exception
	{
		// source and inferred statics read the one hidden entry; a value of 2000 ms or more is left out
		Ensemble ensemble = hiddenValues(10, 2500);
		TimeShiftWorker worker = new TimeShiftWorker();
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		// Source and inferred statics of 10 each are removed, which gives -20; 2500 is at or above
		// 2000, so that trace is not shifted.
		assertEquals(-20, shift(ensemble, 0), 1e-6);
		assertEquals(0, shift(ensemble, 1), 1e-6);
	}

	@Test
	void tabShiftsByFactorTimesHeader() throws Exception
	{
		// a tab's header group, name, factor and switch share its key ("" + tab number): switching tab 0 on makes
		// its header ("true", "true") and leaves the factor at 1
		Ensemble ensemble = new Ensemble();
		// The entry carries the group and name that the switched-on tab reads.
		int header = ensemble.dictionary().addEntry("true", "true", DataType.Double);
		trace(ensemble, 4, constant(5, 1)).header().putDouble(header, 12.5);
		trace(ensemble, 4, constant(5, 1)).header().putDouble(header, -30);
		TimeShiftWorker2 worker = new TimeShiftWorker2();
		// Switching tab 0 on with its factor left at 1 shifts each trace by its header value: 12.5
		// and -30.
		worker.parameterTree().bool_put("0", true);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		assertEquals(12.5, shift(ensemble, 0), 1e-6);
		assertEquals(-30, shift(ensemble, 1), 1e-6);
	}
}
