package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.RefractionPickEngine;
import com.BrasaLin.Ensemble.SyntheticShot;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.jupiter.api.Test;

/**
 * Each first-break picker works on a synthetic shot gather with a known arrival on every trace, as an interactive
 * sequence runs it. The settings of a worker all share one key (the hidden string ""), so a worker runs with its
 * defaults, or with the value its editor stored last. The pick names are hidden strings too: a worker that picks
 * under its own name writes to the entry "".
 */
class PickerWorkersTest
{
	/* runs the worker on a new shot gather, after taking its editor's values, as a sequence does */
	static Ensemble run(EnsembleWorker_Base worker) throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(worker);
		sequence.getParametersFromWidgets();
		return sequence.work(SyntheticShot.create());
	}

	static void assertPicks(double after, double tolerance, float[] picks)
	{
		for (int t = 0; t < picks.length; t++)
			assertEquals(SyntheticShot.arrival(t) + after, picks[t], tolerance, "trace " + t);
	}

	/* the picks the worker made under its own pick name */
	static float[] picksOf(EnsembleWorker_Base worker, Ensemble picked) throws Exception
	{
		assertTrue(worker.success, worker.errorMessage);
		assertTrue(worker.pickAdded);
		assertEquals("", worker.pickName);
		return SyntheticShot.values(picked, Tools_Ensemble.TRACE, worker.pickName);
	}

	@Test
	void ensemblePickerPicksTheOnsetsUnderTheNameTyped() throws Exception
	{
		EnsemblePickerWorker worker = new EnsemblePickerWorker();
		worker.editorWidget();
		worker.nameField.setText("FB2");
		Ensemble picked = run(worker);
		assertTrue(worker.success, worker.errorMessage);
		assertSame(picked, worker.output(0));
		assertPicks(0.0, 4.0, SyntheticShot.values(picked, Tools_Ensemble.TRACE, "FB2"));

		// a name that is not alphanumeric is refused
		worker.nameField.setText("FB-2");
		picked = run(worker);
		assertFalse(worker.success);
		assertFalse(picked.dictionary().containsEntry(Tools_Ensemble.TRACE, "FB-2"));
	}

	@Test
	void energyDerivativeGivesTheRiseOfTheSquaredSignal() throws Exception
	{
		EnergyDerivativeWorker worker = new EnergyDerivativeWorker();
		worker.editorWidget();
		worker.channelPicker.setSelectedIndex(2);
		// the channel and the half window share their key: the half window, set last, also chooses the channel
		worker.spinnerModel.setValue(2);
		Ensemble derived = run(worker);
		assertTrue(worker.success, worker.errorMessage);
		for (int t = 0; t < derived.traceCount(); t++)
		{
			float[] samples = new float[SyntheticShot.SAMPLES];
			derived.trace(t).data().copyToArray(samples);
			int largest = 0;
			for (int i = 0; i < samples.length; i++)
				largest = samples[i] > samples[largest] ? i : largest;
			// the squared 25 Hz wavelet rises fastest an eighth of a period after the arrival
			assertEquals(SyntheticShot.arrival(t) + 5.0, largest * SyntheticShot.INTERVAL, 3.0, "trace " + t);
		}
	}

	@Test
	void pickerWorkerPicksTheOnsetsByThreshold() throws Exception
	{
		EnsembleWorker_Base worker = new PickerWorker();
		assertPicks(0.0, 2.0, picksOf(worker, run(worker)));
	}

	@Test
	void pickerWorker2PicksTheOnsetsByThreshold() throws Exception
	{
		EnsembleWorker_Base worker = new PickerWorker2();
		assertPicks(0.0, 2.0, picksOf(worker, run(worker)));
	}

	@Test
	void refractionPickerPicksTheFirstPeaks() throws Exception
	{
		// the phase is the picking state's: Peak
		EnsembleWorker_Base worker = new RefractionPickerWorker();
		assertPicks(SyntheticShot.PEAK, 2.0, picksOf(worker, run(worker)));
	}

	@Test
	void pickWorkerSnapsItsPickToTheNearestPeak() throws Exception
	{
		// the pick time is 0 ms: the nearest peak is the first peak of each trace
		EnsembleWorker_Base worker = new PickWorker();
		assertPicks(SyntheticShot.PEAK, 2.0, picksOf(worker, run(worker)));
	}

	@Test
	void editorsShowTheSettingsStoredBefore() throws Exception
	{
		// as a saved sequence gives them back: PickerWorker's range, RefractionPickerWorker's limit
		PickerWorker picker = new PickerWorker();
		picker.parameterTree().double_put("", 350.0);
		picker.editorWidget();
		assertEquals("350.0", picker.rangeField.getText());
		RefractionPickerWorker refraction = new RefractionPickerWorker();
		refraction.parameterTree().double_put("", 350.0);
		refraction.editorWidget();
		assertEquals("350.0", refraction.limitField.getText());
	}

	@Test
	void peakPickerStopsOnItsHiddenRequiredEntry() throws Exception
	{
		EnsembleWorker_Base worker = new PeakPicker();
		Ensemble picked = run(worker);
		// it asks for an entry whose group and name are hidden strings, which the gather lacks, and says so (hidden)
		assertFalse(worker.success);
		assertEquals("", worker.errorMessage);
		assertFalse(picked.dictionary().containsEntry(Tools_Ensemble.TRACE, RefractionPickEngine.PHASE_PICK));
	}

	@Test
	void tracePickerPassesTheGatherOn() throws Exception
	{
		EnsembleWorker_Base worker = new TracePicker();
		Ensemble passed = run(worker);
		assertTrue(worker.success);
		assertSame(passed, worker.output(0));
		float[] samples = new float[SyntheticShot.SAMPLES];
		float[] expected = new float[SyntheticShot.SAMPLES];
		passed.trace(3).data().copyToArray(samples);
		SyntheticShot.create().trace(3).data().copyToArray(expected);
		assertArrayEquals(expected, samples);
	}

	@Test
	void differenceStatsWriterStopsOnItsHiddenExcludeEntry() throws Exception
	{
		EnsembleWorker_Base worker = new DifferenceStatsWriter();
		Ensemble input = run(worker);
		// its exclude flag is an entry whose group and name are hidden strings, which the gather lacks
		assertFalse(worker.success);
		assertTrue(worker.errorMessage.contains("no entry"), worker.errorMessage);
		assertSame(input, worker.output(0));
	}

	@Test
	void pickWorker2HandsTheGatherToTheDelayTimeCounter(@org.junit.jupiter.api.io.TempDir java.nio.file.Path home) throws Exception
	{
		com.BrasaLin.Refraction.DelayTime.DelayProject.open(home, "pick2");
		EnsembleWorker_Base worker = new PickWorker2();
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(errors, true));
		Ensemble input;
		try
		{
			input = run(worker);
		}
		finally
		{
			System.setErr(err);
		}
		// with a project open and a delay-time model of one layer, the gather goes to DelayTimeCounter.compute; the
		// shot and receiver solutions pass over a gather without station entries, and the pick errors stop where they
		// look up an entry of a hidden name (DelayTimeAnalyzer.computePickErrors:183)
		assertTrue(worker.success, worker.errorMessage);
		assertTrue(errors.toString().contains("DelayTimeAnalyzer.computePickErrors"), errors.toString());
		assertSame(input, worker.output(0));
	}
}
