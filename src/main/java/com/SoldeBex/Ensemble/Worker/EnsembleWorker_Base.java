/*
 * performWork is the one entry point for processing: it resets success, errorMessage and
 * pickAdded, calls the subclass's work and turns any exception into success false plus its
 * message; results are then read through output(index). A source worker instead follows
 * prepareSource, then hasMoreEnsembles and nextEnsemble, reports percentDone, and resetInputWorker
 * reruns prepareSource. Settings move between the editor and the parameter tree through
 * getParametersFromWidget and reloadEditorWidgetFromParams. broadcast reaches changeListeners, on
 * which a sequence registers itself when the worker is added.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.HashMap;

import javax.swing.JComponent;

/**
 * A processing step that works on one ensemble at a time. A worker keeps its
 * settings in a parameter tree, shows an editor for them, and hands its result
 * out through numbered outputs (output 0 is the worked ensemble). A source
 * worker takes no input and gives one ensemble after another instead.
 * performWork runs one step and leaves success and errorMessage telling how it
 * went; a sequence runs its workers that way and hears their broadcasts.
 */
public abstract class EnsembleWorker_Base
{
	/* what a source worker tells about the ensemble it gave last (e.g. its file) */
	public static class SourceInfo
	{
		/**
		 * Each worker gets its own empty map, which stays empty unless a source fills it.
		 */
		public HashMap<String, String> properties = new HashMap<String, String>();
	}

	/* the worker's settings */
	protected ParameterTree parameters = new ParameterTree();

	/* menu text, menu group and help text */
	public String workerName = "";
	public String category = "";
	public String description = "";

	/* offered for use */
	public boolean enabled;
	/* has settings the user edits */
	public boolean editable;
	/* offered only where hidden workers are shown */
	public boolean advanced;
	/* gives ensembles of its own (also so when it takes no input) */
	public boolean sourceWorker;
	/* works on an input ensemble */
	public boolean inputEnabled = true;
	/* its output is shown */
	public boolean providesOutput;
	/* follows the program's messages */
	public boolean listensToMessages;
	/* changes the trace samples */
	public boolean modifiesData;
	/* needs trace coordinates */
	public boolean usesCoordinates;
	/* may be run by code without a sequence editor */
	public boolean programmaticAccess;
	/* applies itself as soon as its settings change */
	public boolean autoApply;
	/* may run on several ensembles at once */
	public boolean threadSafe;
	/* its extra option is on */
	public boolean optionEnabled;
	/* the ensembles it is given repeat the same layout */
	public boolean samePeriodicEnsembles;
	/* it has prepared for such repeating ensembles */
	public boolean preparedForPeriodicEnsembles;
	/* the header-range trace selection before the work is offered */
	public boolean traceSelectionEnabled = true;

	/* how the last work went */
	public boolean success = true;
	/**
	 * Set from the exception's getMessage(), so it can be null when the exception carried no
	 * message.
	 */
	public String errorMessage = "";
	/* progress text of a source worker */
	public String statusMessage = "";
	/* the last work added a pick of that name */
	public boolean pickAdded;
	public String pickName = "";
	public SourceInfo sourceInfo = new SourceInfo();

	/* the sequence the worker was added to */
	protected EnsembleWorker_Sequence sequence;
	/* hears the worker's broadcasts (its sequence) */
	protected GenericObjectListener changeListeners = new GenericObjectListener();

	public abstract String uniqueID();

	public abstract boolean hasEditorWidget();

	public abstract JComponent editorWidget() throws Exception;

	/* copies the editor's values into the parameters */
	public abstract void getParametersFromWidget();

	public abstract void reloadEditorWidgetFromParams();

	/**
	 * Subclasses throw freely here; callers go through performWork, which catches the exception
	 * and records it.
	 */
	protected abstract void work(Ensemble input) throws Exception;

	public abstract int outputCount();

	public abstract boolean outputValid(int index) throws Exception;

	public abstract String outputName(int index) throws Exception;

	public abstract Ensemble output(int index) throws Exception;

	/* the trace-table column the worker writes, if any */
	public String getColumnName()
	{
		// null is the default and means the worker writes no column.
		return null;
	}

	/* a source opens and counts its input here */
	public boolean prepareSource()
	{
		// By default there is nothing to prepare, so the source reports it is ready.
		return true;
	}

	public boolean hasMoreEnsembles()
	{
		// Together with nextEnsemble returning null, these defaults make a worker that is not a
		// source give no ensembles.
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	public double percentDone()
	{
		return 0.0;
	}

	/* starts the source over */
	public void resetInputWorker()
	{
		// The result of prepareSource is ignored here, so a failed restart is not reported to the
		// caller.
		prepareSource();
	}

	public boolean isEnsembleSource()
	{
		// A worker that takes no input counts as a source even when sourceWorker is false.
		return sourceWorker || !inputEnabled;
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	/* the text of the worker's menu item */
	public String concat()
	{
		return workerName;
	}

	/* the workers run in this program, not inside the GeoSpark host */
	public static boolean getIsRunningInGeoSpark()
	{
		return false;
	}

	/* runs the work on the ensemble; a failure is left in success and errorMessage */
	public void performWork(Ensemble input)
	{
		// Reset before every run so that a failure or a pick from an earlier run never carries
		// over into this one.
		success = true;
		errorMessage = "";
		pickAdded = false;
		try
		{
			work(input);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	/* tells the worker's listeners that it changed */
	protected void broadcast(Object source, String tag)
	{
		// A sequence that added this worker receives source as the source and tag as the data.
		changeListeners.broadcast(source, tag);
	}
}
