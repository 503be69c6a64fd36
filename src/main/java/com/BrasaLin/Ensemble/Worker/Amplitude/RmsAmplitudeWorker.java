package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsAmplitudeWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener
{

	private static int state = 0;
	public static void setState(int i) { state = i; } 
	public static int getState() { return (RmsAmplitudeWorker.state); }

	public RmsAmplitudeWorker()
	{ try {
		workerName = strings[0];
		category = strings[5];
		description = strings[1];
		enabled = true;
		
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public String uniqueID()
	{ return (strings[4]); }
	
	@Override
	public void handleParameterWidgetChanged(Object sender) {}

	@Override
	public void getParametersFromWidget() {}

	@Override
	public boolean hasEditorWidget()
	{ return false; }
	
	@Override
	public JComponent editorWidget() throws Exception
	{ return null; }
	
	protected void work(Ensemble input_ensemble)
			throws
				Exception
	{
		int code = RmsAmplitudeWorker.getState();
		
		try {
			inputEnsemble = input_ensemble;  
		
			for (int i=0; i<input_ensemble.traceCount(); i++) {
				EnsembleTrace trace = input_ensemble.trace(i);
				
				if (code != 0) {
					return;
					}
				
				if (trace.hasData() == false)
					continue;
					
				FloatArrayWrapper data = trace.data();
				
				if (buffer == null) buffer = new float [data.length()];
				if (buffer.length != data.length()) buffer = new float [data.length()];
				data.copyToArray(buffer);

				// buffer now contains the input trace.
				
				normalizer.rms(buffer);
				
				data.insertArray(buffer,buffer.length);
				}
				
		
			} catch (Exception e) { ExceptionMonitor.add(e); this.success = false; this.errorMessage = e.getMessage(); }
		} 	

	protected ArrayRenormalization normalizer = new ArrayRenormalization();

	public int outputCount ()
	{ return (1); }
	
	public boolean outputValid (int i) throws Exception  // is i'th output ready?
	{ try {
		if (i != 0) return (false);
		return (inputEnsemble != null);

		} catch (Exception e) { throw e; }

		}

	public String outputName(int i) throws Exception // positional name
	{ try {
		if (i == 0) return (strings[3]);
		return (strings[2]);
		
		} catch (Exception e) { throw e; }
	}
	
	@Override
	public Ensemble output(int i) throws Exception // get output from the i'th slot (can be null)
	{ try {
		if (i == 0) return (inputEnsemble);
		return (null);
		
		} catch (Exception e) { throw e; }
	}

	public static int stateCode() { return (RmsAmplitudeWorker.getState() == 0) ? 46 : 0; }
	
	@Override
	public void reloadEditorWidgetFromParams() {}
	
	protected Ensemble inputEnsemble = null;
	protected float[] buffer = null;

		
	private static final String[] strings;

	// strings are stored encoded; each segment is followed by the length of the next one
	static {
		setState(0);
		String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
		int count = decodeChunk("", '\u0003', 116, decoded, 0);
		decodeChunk("", '\u0012', 107, decoded, count);
		strings = decoded;
	}

	private static int decodeChunk(String packed, int firstLength, int key, String[] out, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ keyAt(k)));
				}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return (count);
			length = packed.charAt(pos);
			pos++;
			}
	}

	private static int keyAt(int index)
	{
		switch (index % 7) {
			case 0: return (101);
			case 1: return (116);
			case 2: return (117);
			case 3: return (21);
			case 4: return (50);
			case 5: return (23);
			default: return (109);
			}
	}
		
	}
