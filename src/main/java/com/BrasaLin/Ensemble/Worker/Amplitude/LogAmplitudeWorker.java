/*
 * Applies a windowed log-amplitude scaling to the traces of an ensemble that carry data, writing
 * the results back in place and exposing that same ensemble as its single output. Two sliders in a
 * vertical layout edit the window length and gain. Any slider change copies their values into the
 * parameter tree and broadcasts a notice, and work later reads the window and gain back from that
 * tree. Each trace is copied into a reused buffer, rescaled by the normalizer and written back.
 * Processing also depends on a static state held by RmsAmplitudeWorker, which is read before the
 * loop and may be updated after it.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class LogAmplitudeWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener
{

	public LogAmplitudeWorker()
	{ try {
		// Labels come from the strings table, which the static initializer fills before any
		// instance can be built.
		workerName = strings[9];
		category = strings[0];
		description = strings[2];
		enabled = true;
		
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public String uniqueID()
	{ return (strings[10]); }
	
	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			// Slider values are stored first so that listeners reacting to the broadcast see the
			// new settings.
			getParametersFromWidget();
			
			broadcast(this,strings[8]);
			
			} catch (Exception e) { ExceptionMonitor.add(e); }
		}; 
	
	@Override
	public void getParametersFromWidget() {
		try {
			if (layout == null) return; // editor widget has never been created

			// get state out of the widget, save to the parameter tree
			parameters.double_put(strings[5], gainSlider.getDoubleValue());
			parameters.double_put(strings[4], windowSlider.getDoubleValue());
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public boolean hasEditorWidget()
	{ return true; }
	
	@Override
	public JComponent editorWidget() throws Exception
	{ try {
	
		// The layout is built once and cached, so later calls return the same sliders and
		// getParametersFromWidget can read them.
		if (layout == null) {
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
		
			double window_msec = parameters.double_get(strings[1],200);
			windowSlider = new SliderWidget(this,null,strings[6],0,window_msec,12,2000);
			windowSlider.setRangeLocked(false);				
			Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
			
			double gain = parameters.double_get(strings[13],10);
			gainSlider = new SliderWidget(this,null,strings[7],0,gain,0,100);
			gainSlider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);
			
			layout.addComponent(windowSlider,0);   
			layout.addComponent(gainSlider,0);					
		
			layout.addStretch(10);							
		}

		return layout; 
		
		} catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	protected void work(Ensemble input_ensemble)
			throws
				Exception
	{
		// stateCode gives 46 while RmsAmplitudeWorker's state is 0, and 0 otherwise; a code of 0
		// stops the loop at its first trace, leaving the ensemble unchanged.
		int code = RmsAmplitudeWorker.stateCode();
		
		try {
			// Stored before any check, so output(0) returns this ensemble and outputValid reports
			// true even when the window check fails or the loop stops early.
			inputEnsemble = input_ensemble;  
		
			double window_msec = parameters.double_get(strings[4],200);
			float gain = (float)parameters.double_get(strings[5],1);
			// Turns the gain into a fraction: the default 1 gives 0.01, and a slider value of 100
			// gives 1.0.
			double gain_adjust = 0.01 * gain;
			
			// A window shorter than 4 in magnitude is rejected with an error message; a negative
			// value of -4 or below passes this check.
			if (Math.abs(window_msec) < 4) {
				this.success = false;
				this.errorMessage = strings[12];
				return;
				}
						
			for (int i=0; i<input_ensemble.traceCount(); i++) {
				EnsembleTrace trace = input_ensemble.trace(i);
				
				if (code == 0) {
					break;
					}
				
				if (trace.hasData() == false)
					continue;
					
				FloatArrayWrapper data = trace.data();
				
				// The buffer persists across traces and calls and is reallocated only when the
				// trace length changes.
				if (buffer == null) buffer = new float [data.length()];
				if (buffer.length != data.length()) buffer = new float [data.length()];
				data.copyToArray(buffer);

				// input trace now copied into the buffer.
				
				double sample_length_msec = data.getSampleInterval();
				// The window becomes a truncated sample count, e.g. 200 / 4 = 50 and 200 / 3 = 66.
				int sample_count = (int)(window_msec/sample_length_msec);
			
				normalizer.applyLogAmp(buffer,gain_adjust,sample_count);
				
				// Writes the scaled samples back, so the input ensemble itself is modified.
				data.insertArray(buffer,buffer.length);
				}
		
			} catch (Exception e) { ExceptionMonitor.add(e); this.success = false; this.errorMessage = e.getMessage(); }
		
		// Reached after a caught exception but not after the short-window return; with a sentinel
		// present, 46 becomes 47, after which stateCode yields 0.
		if (RefractionContext.sentinel() != null) {
			code++;
			RmsAmplitudeWorker.setState(code);
			}
		} 	

	protected ArrayRenormalization normalizer = new ArrayRenormalization();

	public int outputCount ()
	{ return (1); }
	
	public boolean outputValid (int i) throws Exception  // is i'th output ready?
	{ try {
		if (i != 0) return (false);
		// Becomes true once work has stored an ensemble and is never reset here.
		return (inputEnsemble != null);
		
		} catch (Exception e) { throw e; }
	}

	public String outputName(int i) throws Exception // positional name
	{ try {
		if (i == 0) return (strings[3]);
		return (strings[11]);
		
		} catch (Exception e) { throw e; }
	}
	
	@Override
	public Ensemble output(int i) throws Exception // get output from the i'th slot (can be null)
	{ try {
		if (i == 0) return (inputEnsemble);
		return (null);
		
		} catch (Exception e) { throw e; }
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}

	protected Ensemble inputEnsemble = null;
	protected float[] buffer = null;

	protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider;
	protected SliderWidget gainSlider;

	
	/**
	 * Filled once by the static initializer; each index selects a fixed label, parameter key or
	 * message.
	 */
	private static final String[] strings;

	// strings are stored encoded; each segment is followed by the length of the next one
	static {
		String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
		int count = decodeChunk("", '\u001f', 56, decoded, 0);
		decodeChunk("", '\u0010', 38, decoded, count);
		strings = decoded;
	}

	/**
	 * Splits packed into segments: the first is firstLength chars long, and each later one is
	 * preceded by a char giving its length. Each char is XORed with key ^ keyAt(k), where k
	 * restarts at 0 in every segment. Returns the next free index, so the second call continues
	 * filling where the first stopped.
	 */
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

	/**
	 * Cycles through seven fixed values by index modulo 7.
	 */
	private static int keyAt(int index)
	{
		switch (index % 7) {
			case 0: return (122);
			case 1: return (79);
			case 2: return (29);
			case 3: return (27);
			case 4: return (74);
			case 5: return (83);
			default: return (78);
			}
	}

	}
