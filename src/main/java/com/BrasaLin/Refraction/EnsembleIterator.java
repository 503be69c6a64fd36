/*
 * Yields ensembles read from the first worker of a worker sequence, passing each one through the
 * workers that follow it. Start-up is lazy: the first call to hasNext, next or reset runs
 * initializeSource once. If that check fails, it records errorMessage and throws. Because ready
 * then stays false, later next calls throw the same message. Outside code can set halt to end
 * iteration early, and percentDone and messageLevel2 expose the progress of the most recent full
 * pass.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportSequence;

public class EnsembleIterator implements ResetableIterator<Ensemble>
{
	RefractionContext owner;
	boolean sourceFlag;
	
	protected EnsembleWorker_Sequence sequence;
	protected EnsembleWorker_Base currentWorker;
	
	boolean failed;
	Ensemble currentEnsemble;
	String errorMessage;
	String name;
	boolean started = false;
	boolean ready = false;

	public boolean getHalt()                { return halt; }
	public void setHalt(boolean value)      { halt = value; }
	public String getMessageLevel2()        { return messageLevel2; }
	public double getPercentDone()          { return percentDone; }

	
	boolean halt = false;
	String messageLevel2 = "";
	double percentDone;

	public EnsembleIterator(RefractionContext owner, boolean sourceFlag, EnsembleWorker_Sequence sequence, String name)
	{
		this.owner = owner;
		this.sourceFlag = sourceFlag;
		this.sequence = sequence;
		this.name = name;		
	}

	/**
	 * Requires at least one worker and requires worker 0 to be an ensemble source. Each failure
	 * sets errorMessage and failed and returns false instead of throwing, so that ensureStarted
	 * raises a single exception carrying the stored message.
	 */
	protected boolean initializeSource()
	{
		try
		{
			if(sequence.size()<1)
			{
				errorMessage = strings[1];
				failed = true;
				return false;			
			}
			
			currentWorker = sequence.worker(0);
			ParameterTree tree = currentWorker.parameterTree();
			String mode = tree.string_get(strings[2], ImportSequence.ExecutionMode.Shot.name());
			if (!currentWorker.isEnsembleSource()) {			
				errorMessage = strings[0];
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Returns false as soon as halt is set, even when the source still has ensembles, so a caller
	 * can stop between ensembles.
	 */
	public boolean hasNext() throws Exception {
		ensureStarted();
		boolean next_p = currentWorker.hasMoreEnsembles();
		return next_p && !halt;
	}

	@Override
	public Ensemble next() throws Exception
	{
		// The option is read on every call, so a change takes effect on the next ensemble.
		boolean fullSequence = RefractionOptions.runFullSequence();
		ensureStarted();
		if (!ready) throw new Exception(errorMessage);
		
		Ensemble ensemble = currentWorker.nextEnsemble();
		// Each following worker consumes the output of the one before it. With three workers, the
		// ensemble from worker 0 goes through worker 1, and worker 1's output 0 then feeds worker
		// 2.
		for (int i = 1; i < sequence.size(); i++)
		{
			EnsembleWorker_Base nextWorker = sequence.worker(i);
			nextWorker.performWork(ensemble);
			ensemble = nextWorker.output(0);
			// Without the full sequence only the first following worker runs
			if (!fullSequence) return ensemble;
		}
		
		// Progress always comes from the source worker. It is updated only when the loop runs to
		// its end, not after the early return.
		percentDone = currentWorker.percentDone();
		messageLevel2 = currentWorker.statusMessage;
		return ensemble;
	}

	/**
	 * started is set before initializeSource, so a failed start is never retried. For that reason
	 * next checks ready itself.
	 */
	void ensureStarted() throws Exception {		
		if (!started)
		{
			started = true;
			ready = initializeSource();
			if (!ready) {
				throw new Exception(errorMessage);
			}
		}
	}

	/**
	 * Starts the source if needed, clears halt and the progress fields, then asks the source
	 * worker to rewind its input.
	 */
	@Override
	public void reset() throws Exception {

		ensureStarted();
	    halt = false;
	    messageLevel2 = "";
	    percentDone = 0;
	    currentWorker.resetInputWorker();
	}

    private static final String[] strings; 
    // Decodes the string table
    static { 
      // Fills a three-entry table that initializeSource uses for its messages and parameter key.
      // Each chunk is read with a length taken from the character that follows the previous chunk.
      // Each character is XORed with key combined with one of seven values chosen by its position
      // modulo 7.
      String[] table = new String[3];int j=0,key = 66;  java.util.Arrays.fill(table, "");
      String input = ""; 
      int inChars = input.length(); 
      int i = -1, limit = 32; 
      while (input.length() > 0) {
        char[] cl = input.substring(++i, i + limit).toCharArray();
        for(int k = 0; k < cl.length; k++) {
          cl[k]=(char)(cl[k] ^ (key ^ (k % 7 == 0 ? 71 :
               (k % 7 == 1 ? 7 : (k % 7 == 2 ? 72 :(k % 7 == 3 ? 78 :
               (k % 7 == 4 ? 78 : (k % 7 == 5 ? 83 : 26)))))))); 
        }
        table[j++] = new String(cl).intern();
        if((i += limit) < inChars) { 
          limit = input.charAt(i);
          continue;
        }
        break;
      }
      strings = table;
    } 

}
