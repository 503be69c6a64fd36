/*
 * Runs each gain worker on a one-trace ensemble, built with the TestEnsembles trace helper at 4 ms
 * sampling, and compares the output trace with values worked out by hand. run asserts that the
 * worker reported success before reading output 0, so a failing worker shows its error message.
 * The exponent test also drives the worker's editor widget by typing into its first text field.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The gain workers on one trace, 4 ms apart. Their settings share the one hidden key "": where a case sets it, every
 * setting the worker reads as a number takes that value. (ExponentWorker and RmsAmplitudeWorker are run by
 * EnsembleWorkerSequenceTest.)
 */
class AmplitudeWorkersTest
{
	/**
	 * Builds the trace from samples, runs the worker, and returns the samples of the first trace
	 * in its first output.
	 */
	static float[] run(com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base worker, float... samples) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		trace(ensemble, 4, samples);
		worker.performWork(ensemble);
		assertTrue(worker.success, worker.errorMessage);
		return samples(worker.output(0).trace(0));
	}

	@Test
	void agcDividesByTheWindowLevelPlusTheGainShare() throws Exception
	{
		AgcWorker worker = new AgcWorker();
		// window 8 ms (2 samples, centred: the sample and the one before), gain 8 % of the trace's mean level 2
		worker.parameterTree().double_put("", 8.0);
		// 8 % of the mean level 2 gives 0.16. For example the third sample is 3 over its window
		// mean (1 + 3) / 2 = 2 plus 0.16.
		float stabilizer = 0.08f * 2;
		assertArrayEquals(new float[] { 1 / (1 + stabilizer), 1 / (1 + stabilizer), 3 / (2 + stabilizer), 3 / (3 + stabilizer) },
			run(worker, 1, 1, 3, 3), 1e-6f);
	}

	@Test
	void renormalizerScalesBy200msStepsLevel() throws Exception
	{
		// one 200 ms step covers the trace: mean level 2, plus 2 % of the trace's level
		assertArrayEquals(new float[] { 1 / 2.04f, -3 / 2.04f, 2 / 2.04f, 2 / 2.04f }, run(new AmplitudeRenormalizer(), 1, -3, 2, 2), 1e-6f);
	}

	@Test
	void logAmplitudeOfTheWindowLevel() throws Exception
	{
		// 200 ms window: level 2 for every sample, gain 1 % -> reference 0.02
		assertArrayEquals(new float[] { (float) Math.log(51), (float) -Math.log(151), (float) Math.log(101), (float) Math.log(101) },
			run(new LogAmplitudeWorker(), 1, -3, 2, 2), 1e-5f);
	}

	@Test
	void movingAverageGainRaisesTheWindowShareToThePower() throws Exception
	{
		// 50 ms = 12 samples; the first 24 samples count as zero, so samples 12..23 get the floor 0.2
		float[] out = run(new MovingAverageGain(), constant(40, 1));
		assertEquals(1, out[11], 1e-6);
		assertEquals(0.2, out[12], 1e-6);
		assertEquals(0.2, out[23], 1e-6);
		assertEquals(1, out[24], 1e-6);
		assertEquals(1, out[35], 1e-6);
		assertEquals((12 / 13.0) * (12 / 13.0), out[36], 1e-6);
		assertEquals(0.75 * 0.75, out[39], 1e-6);
	}

	/**
	 * Depth-first search for the first JTextField; a container that holds one is searched twice,
	 * once to test it and once to return the field.
	 */
	static JTextField field(Container container)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JTextField)
				return (JTextField) child;
			if (child instanceof Container && field((Container) child) != null)
				return field((Container) child);
		}
		return null;
	}

	@Test
	void exponentEditorRefusesAnExponentAboveTen() throws Exception
	{
		ExponentWorker worker = new ExponentWorker();
		JTextField exponent = field((Container) worker.editorWidget());
		// postActionEvent fires the field's action listeners as Enter would, committing the typed
		// 50, which the stored value shows capped at 10.
		exponent.setText("50");
		exponent.postActionEvent();
		assertEquals(10.0, worker.parameterTree().double_get(""), 1e-9);
		// 2 raised to the capped exponent 10 is 1024, so the worker uses the stored value and not
		// the typed one.
		assertEquals(1024f, run(worker, 2)[0], 1e-3f);
	}
}
