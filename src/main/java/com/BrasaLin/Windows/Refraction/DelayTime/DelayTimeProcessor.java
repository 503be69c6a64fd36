package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportSequence;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Runs the delay-time worker over the open project in the background: a
 * sequence of the project's shot gathers (ImportSequence) and the delay-time
 * worker (DelayTimeWorker), read through an EnsembleIterator. When it is
 * done the shot and receiver tables are written to the project and the
 * windows are told that columns changed. gathers counts the gathers worked on.
 */
public class DelayTimeProcessor extends Thread
{
	protected EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
	public int gathers = 0;

	public DelayTimeProcessor()
	{
		super("Delay time");
		sequence.add(new ImportSequence());
		sequence.add(new DelayTimeWorker());
	}

	@Override
	public void run()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			if (!context.isReady())
				return;
			EnsembleIterator iterator = new EnsembleIterator(context, true, sequence, getName());
			iterator.reset();
			while (iterator.hasNext())
			{
				iterator.next();
				gathers++;
			}
			context.flush();
			Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
