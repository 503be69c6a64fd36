/*
 * Holds an ordered list of workers and runs them as a chain in which each worker's output 0 is the
 * next worker's input. add and insert set the worker's sequence and register this sequence on the
 * worker's listener object; remove undoes both by giving the worker a new, empty listener object.
 * Broadcasts from workers and changes of the selected worker reach this sequence's own listeners,
 * which read the shared flags object to tell the two kinds of notice apart.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * Workers run one after the other on an ensemble: each one works on what the
 * one before it gave out. A worker that fails stops the run. The sequence
 * passes its workers' broadcasts on to its own listeners, with flags.changed
 * set, and tells them with flags.changed clear when only the selected worker
 * moved.
 */
public class EnsembleWorker_Sequence implements GenericObjectListener.Listener
{
	/* Processing runs in batch behind a source worker; Interactive works on a shown ensemble */
	public enum SequenceType
	{
		Processing, Interactive
	}

	public static class Flags
	{
		/* the last notice came from a worker whose settings changed */
		public boolean changed;
	}

	public SequenceType sequenceType;
	/**
	 * One shared object whose field is set just before each broadcast, so listeners must read it
	 * during the notice, not later.
	 */
	public Flags flags = new Flags();

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	/* the worker whose editor is shown */
	protected int selectedIndex = -1;

	public EnsembleWorker_Sequence(SequenceType type)
	{
		sequenceType = type;
	}

	public SequenceType getType()
	{
		return sequenceType;
	}

	/* appends the worker; the sequence hears its broadcasts */
	public void add(EnsembleWorker_Base worker)
	{
		worker.sequence = this;
		worker.changeListeners.addListener(this);
		workers.add(worker);
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	public void removeAllListeners()
	{
		// Replaces the listener object rather than removing each listener, so anything still
		// holding the old object no longer hears this sequence.
		listeners = new GenericObjectListener();
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		flags.changed = false;
		// The data of this notice is the Integer index, while a relayed worker change carries the
		// worker as data.
		listeners.broadcast(this, Integer.valueOf(index));
	}

	/* each worker takes the values of its editor */
	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base worker : workers)
			worker.getParametersFromWidget();
	}

	/**
	 * Runs the workers in order, each on the output of the one before, and
	 * gives the last output. A worker that fails is reported and ends the
	 * run; the ensemble as it stood then is given.
	 */
	public Ensemble work(Ensemble input)
	{
		// With no workers, the input is returned unchanged.
		Ensemble ensemble = input;
		for (EnsembleWorker_Base worker : workers)
		{
			worker.performWork(ensemble);
			// On failure, the worker's message is wrapped in a new exception and reported. The
			// returned ensemble is the failing worker's input, not its output.
			if (!worker.success)
			{
				ExceptionMonitor.add(new Exception(worker.errorMessage));
				break;
			}
			try
			{
				// Output 0 becomes the input of the next worker; if reading it throws, the run
				// stops with the ensemble of the step before.
				ensemble = worker.output(0);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				break;
			}
		}
		return ensemble;
	}

	/* a worker broadcast a change */
	public void handleGenericObjectListener(Object source, Object data)
	{
		flags.changed = true;
		// The worker's tag is not passed on: listeners get the sequence as the source and the
		// broadcasting worker as the data.
		listeners.broadcast(this, source);
	}

	// the sequence editor (ResourceStrings) reorders and removes workers

	/* puts the worker at that place; the sequence hears its broadcasts */
	public void insert(int index, EnsembleWorker_Base worker)
	{
		worker.sequence = this;
		worker.changeListeners.addListener(this);
		// The index follows ArrayList.add, so it must lie between 0 and size(); a worker inserted
		// at 0 runs first.
		workers.add(index, worker);
	}

	/* takes the worker at that place out of the sequence, which no longer hears it, and gives it */
	public EnsembleWorker_Base remove(int index)
	{
		EnsembleWorker_Base worker = workers.remove(index);
		worker.sequence = null;
		// The new, empty listener object stops the worker's broadcasts from reaching this
		// sequence, and it also drops any other listener registered on that worker.
		worker.changeListeners = new GenericObjectListener();
		return worker;
	}
}
