/*
 * Builds one instance of each listed worker class plus the current plugin's workers, once, inside
 * a lazily created singleton, and answers menu queries over that fixed list. getCategories filters
 * the list by the advanced flag and the source kind, and it remembers the filter it used.
 * getWorkers reuses that remembered filter, so a caller must call getCategories with the wanted
 * settings before asking for a category's workers. Otherwise the caller gets the previous filter,
 * or the default one: hidden workers shown, Processing type. Every call is synchronized, but a
 * getCategories and getWorkers pair from different threads can still interleave.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeRenormalizer;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.MovingAverageGain;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Attribute.SpectralAmplitudeAttribute;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandPassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.FFT2DNoiseFilter;
import com.BrasaLin.Ensemble.Worker.Geometry.GeometryGridSolver;
import com.BrasaLin.Ensemble.Worker.Import.GridImportWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportSequence;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker2;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.TimeShiftOptionsWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.StackMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.TrendMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWriter;
import com.BrasaLin.Ensemble.Worker.Picker.EnergyDerivativeWorker;
import com.BrasaLin.Ensemble.Worker.Picker.EnsemblePickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPicker;
import com.BrasaLin.Ensemble.Worker.Picker.PickWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.RefractionPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.TracePicker;
import com.BrasaLin.Ensemble.Worker.QC.DCBiasWorker;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Ensemble.Worker.QC.NoiseQualityWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.ModelListener;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceHeaderFilter;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceHeaderFilterWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker2;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticDataWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShift;
import com.BrasaLin.Ensemble.Worker.TimeShift.SliderTimeShift;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker2;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker;

import java.util.ArrayList;

/**
 * The catalogue of ensemble workers that WorkerMenuButton offers: every worker
 * of the program, and those that the current plugin gives
 * (IPlugin.getEnsembleWorkerList), grouped by their category. Advanced workers
 * are offered only where hidden ones are shown, and sources (workers that make
 * ensembles of their own) only to processing sequences.
 */
public class WorkerRegistry
{
	/* the program's workers */
	protected static final Class<?>[] WORKERS = {
		AgcWorker.class, AmplitudeRenormalizer.class, ExponentWorker.class, LogAmplitudeWorker.class, MovingAverageGain.class, RmsAmplitudeWorker.class,
		SpectralAmplitudeAttribute.class,
		SegyExportWorker.class,
		BandPassFilterWorker.class, FFT2DNoiseFilter.class,
		GeometryGridSolver.class,
		com.BrasaLin.Ensemble.Worker.Gravity.LinearMoveoutWorker.class,
		GridImportWorker.class, ImportSequence.class, SegyImportWorker.class, SegyImportWorker2.class,
		com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker.class, MoveoutTrendWorker.class, NormalMoveoutWorker.class, StackMoveoutWorker.class, TrendMoveoutWorker.class,
		DCBiasWorker.class, FrequencySpikeWorker.class, NoiseQualityWorker.class,
		AzimuthFilterWorker.class, ModelListener.class, TraceDecimator.class, TraceHeaderFilter.class, TraceHeaderFilterWorker.class,
		StackWorker.class, StackWorker2.class,
		SyntheticDataWorker.class, SyntheticEnsembleWorker.class, SyntheticEnsembleWorker2.class, SyntheticTraceWorker.class, SyntheticTraceWorker2.class,
		HeaderTimeShift.class, SliderTimeShift.class, TimeShiftWorker.class, TimeShiftWorker2.class,
		ModelTimeShiftWorker.class, TimeShiftOptionsWorker.class, com.BrasaLin.Ensemble.Worker.ModelTimeShifts.TimeShiftWorker.class,
		DifferenceStatsWriter.class, EnergyDerivativeWorker.class, EnsemblePickerWorker.class, PeakPicker.class, PickWorker.class, PickerWorker.class, PickerWorker2.class, PickWorker2.class, DelayTimeWorker.class,
		RefractionPickerWorker.class, TracePicker.class,
	};

	/**
	 * Created on the first getInstance call and never replaced, so the worker list is built once;
	 * a plugin made current afterwards adds nothing.
	 */
	protected static WorkerRegistry instance = null;

	/* one worker of each kind, in the order of WORKERS, then the plugin's */
	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();

	protected WorkerRegistry()
	{
		for (Class<?> cls : WORKERS)
		{
			// Each class is created through its no-argument constructor in its own try, so a class
			// that lacks one, throws, or is not an EnsembleWorker_Base is reported and skipped
			// while the rest still load; the list may be shorter than WORKERS.
			try
			{
				workers.add((EnsembleWorker_Base) cls.getDeclaredConstructor().newInstance());
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
		// Plugin workers come after the built-in ones, so their new categories are listed last; a
		// failure here keeps the built-in list intact.
		try
		{
			IPlugin plugin = PluginManager.singleton().currentPlugin();
			// getEnsembleWorkerList is called twice, once to test for null and once to add, and
			// the instances added are whatever the second call returns.
			if (plugin != null && plugin.getEnsembleWorkerList() != null)
				workers.addAll(plugin.getEnsembleWorkerList());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot build two registries.
	 */
	public static synchronized WorkerRegistry getInstance()
	{
		if (instance == null)
			instance = new WorkerRegistry();
		return instance;
	}

	/* true when the worker is offered: not advanced unless hidden ones are shown, a source only to a processing sequence */
	protected static boolean offered(EnsembleWorker_Base worker, boolean showHidden, EnsembleWorker_Sequence.SequenceType type)
	{
		// For example, an advanced worker with showHidden false gives false, whatever the sequence
		// type.
		if (worker.advanced && !showHidden)
			return false;
		// A worker that is not a source passes for every type; a source passes only for
		// Processing, so a non-advanced source with any other type gives false.
		return !worker.isEnsembleSource() || type == EnsembleWorker_Sequence.SequenceType.Processing;
	}

	/* the offer that getCategories made last, which getWorkers keeps to */
	protected boolean offerHidden = true;
	/**
	 * These defaults are the widest offer, so a getWorkers call made before any getCategories also
	 * shows advanced workers and sources.
	 */
	protected EnsembleWorker_Sequence.SequenceType offerType = EnsembleWorker_Sequence.SequenceType.Processing;

	/* the categories of the offered workers, in the order their first worker comes */
	public synchronized ArrayList<String> getCategories(boolean showHidden, EnsembleWorker_Sequence.SequenceType type)
	{
		// Stored before filtering so that the getWorkers calls that follow filter exactly as the
		// returned categories were built.
		offerHidden = showHidden;
		offerType = type;
		ArrayList<String> categories = new ArrayList<String>();
		for (EnsembleWorker_Base worker : workers)
		{
			// The first offered worker of each category fixes that category's position; workers
			// that are not offered do not make their category appear.
			if (offered(worker, showHidden, type) && !categories.contains(worker.category))
				categories.add(worker.category);
		}
		return categories;
	}

	/* the workers of the category that the last getCategories offers */
	public synchronized ArrayList<EnsembleWorker_Base> getWorkers(String category)
	{
		// A new list is made on every call, but it holds the registry's shared worker instances,
		// so changing a worker in it changes what later queries return.
		ArrayList<EnsembleWorker_Base> list = new ArrayList<EnsembleWorker_Base>();
		for (EnsembleWorker_Base worker : workers)
		{
			// The category must match exactly (String.equals, case-sensitive); a category the last
			// getCategories did not return yields an empty list.
			if (worker.category.equals(category) && offered(worker, offerHidden, offerType))
				list.add(worker);
		}
		return list;
	}
}
