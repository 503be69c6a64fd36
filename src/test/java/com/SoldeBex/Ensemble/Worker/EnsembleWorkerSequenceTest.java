/*
 * Runs a Processing sequence of workers on a single three-sample trace. First, squaring and then
 * RMS scaling give each sample squared with its sign kept and divided by the RMS. Then a moveout
 * worker is placed between them; it fails, the output stays at the squared values, and the printed
 * trace names the sequence's work method.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EnsembleWorkerSequenceTest
{
	/**
	 * Builds a one-trace ensemble of 1, 2 and -3, runs the sequence and returns the samples; the
	 * sequence must work in place and return the same ensemble.
	 */
	static float[] run(EnsembleWorker_Sequence sequence) throws Exception
	{
		Ensemble input = new Ensemble();
		input.addTrace().data().insertArray(new float[] { 1, 2, -3 }, 3);
		Ensemble output = sequence.work(input);
		assertSame(input, output);
		float[] samples = new float[3];
		output.trace(0).data().copyToArray(samples);
		return samples;
	}

	@Test
	void runsWorkersInOrderAndStopsAtOneThatFails() throws Exception
	{
		ExponentWorker square = new ExponentWorker();
		square.setExponent(2); // read back in work under another string-table key; both keys are "" (hidden), so they meet
		RmsAmplitudeWorker rms = new RmsAmplitudeWorker();
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(square);
		sequence.add(rms);
		// Squaring with the sign kept gives 1, 4 and -9; their RMS is sqrt((1 + 16 + 81) / 3) =
		// sqrt(98/3), about 5.72, and each sample is divided by it.
		float scale = (float) Math.sqrt((1 + 16 + 81) / 3.0);
		assertArrayEquals(new float[] { 1 / scale, 4 / scale, -9 / scale }, run(sequence), 1e-6f);

		// a moveout worker without a velocity fails: the sequence reports it and does not run the RMS worker
		rms = new RmsAmplitudeWorker();
		// A fresh NormalMoveoutWorker is given no velocity.
		NormalMoveoutWorker moveout = new NormalMoveoutWorker();
		sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(square);
		sequence.add(moveout);
		sequence.add(rms);
		PrintStream err = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reported, true));
		try
		{
			// Only squaring took effect: 1, 4 and -9 come back unscaled.
			assertArrayEquals(new float[] { 1, 4, 9 * -1 }, run(sequence));
		}
		finally
		{
			System.setErr(err);
		}
		assertFalse(moveout.success);
		assertTrue(square.success);
		// A fresh RMS worker that never ran has no valid output 0.
		assertFalse(rms.outputValid(0), "the worker after the failed one did not run");
		// The captured text holds a stack frame in EnsembleWorker_Sequence.work, so the failure
		// was printed from inside the sequence.
		assertTrue(reported.toString().contains("at " + EnsembleWorker_Sequence.class.getName() + ".work("), reported.toString());
	}
}
