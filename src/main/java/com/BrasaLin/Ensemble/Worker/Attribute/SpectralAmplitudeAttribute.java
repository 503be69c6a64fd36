/*
 * Computes two band-amplitude attributes for each trace of an ensemble from short-window FFT
 * amplitude spectra, and stores them on the trace as supplemental data. Settings live in the
 * inherited parameters store. The editor widget fills its text fields from that store, and edits
 * flow back through pushParametersFromWidgets, which writes the store and broadcasts a change.
 * work reads the same keys, runs the FFT analysis on each trace, and passes every spectrum row to
 * addSpectrumPoints once per band, reading the shared accumulator between calls.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SpectrumAccumulator;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectralAmplitudeAttribute extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	/**
	 * One analysis object is reused for every trace, so work overwrites its data each time it
	 * inserts a trace.
	 */
	protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();
	/**
	 * Set by work; it is the single output, and outputValid returns true only once it is non-null.
	 */
	protected Ensemble ensemble = null;
	
	/**
	 * Sample buffer reused across traces; ensureArray replaces it only when the needed length
	 * changes.
	 */
	protected float[] traceData = null;
	
	protected LinearLayoutWidget layoutWidget;
	protected JTextField windowSizeField, stepField, lowStartField, lowEndField, highStartField, highEndField;
	
	/**
	 * Shared by addSpectrumPoints and work: each addSpectrumPoints call resets it, so a result
	 * must be read before the next call.
	 */
	protected SpectrumAccumulator amplitudeSeries = new SpectrumAccumulator();
	/**
	 * Read once at the start of work and addSpectrumPoints; while it is null, their loops return
	 * early.
	 */
	private static String contextTag;
	private static final String[] STRINGS;

	// decodes the string table used for keys and labels
	static {
		setContextTag("");
		String[] decoded = new String[31]; java.util.Arrays.fill(decoded, "");
		int count = decodeStrings(decoded, 0, "", 12, 64);
		decodeStrings(decoded, count, "", 31, 121);
		STRINGS = decoded;
	}

	/**
	 * Decodes the length-prefixed chunks of an encoded string into the table and returns the new count.
	 */
	private static int decodeStrings(String[] target, int count, String encoded, int firstLength, int key) {
		// Each char is XORed with key ^ mask[index % 7], and index restarts at zero in every
		// chunk. After a chunk, the next char gives the following chunk's length and is skipped.
		// For example, with firstLength 12, chars 0–11 are decoded, char 12 holds length n, and
		// the next chunk spans 13 to 13+n. Math.min cuts a final chunk short at the end of the
		// input.
		int[] mask = {108, 46, 24, 27, 53, 125, 42};
		int position = 0;
		int chunkLength = firstLength;
		while (true) {
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			}
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= encoded.length()) {
				return count;
			}
			chunkLength = encoded.charAt(position);
			position++;
		}
	}

	public static String getContextTag() {
		return SpectralAmplitudeAttribute.contextTag;
	}

	/**
	 * Does nothing, so fields are filled from parameters only when editorWidget first builds them.
	 */
	public void reloadEditorWidgetFromParams() {
	}

	public static void setContextTag(String contextTag) {
		SpectralAmplitudeAttribute.contextTag = contextTag;
	}
	
	@Override
	public String uniqueID() {
		return STRINGS[29];
	}
	
	public SpectralAmplitudeAttribute() {
		try {
			// Name, category and description are taken from the decoded table.
			workerName = STRINGS[15];
			category = STRINGS[16];
			description = STRINGS[26];
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleParameterWidgetChanged(Object widgetThatChanged) {
		try {
			// Widget changes and Enter presses in a field both go through the same push path.
			pushParametersFromWidgets();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			pushParametersFromWidgets();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void pushParametersFromWidgets() {
		try {
			
			// Each end field is read with its own start value plus one as an argument, so each
			// start must be read before its end.
			float freqLowStart = (float) Tools_Widget.extractDouble(lowStartField, 35, 0, 120);
			float freqLowEnd = (float) Tools_Widget.extractDouble(lowEndField, 80, freqLowStart+1, 240);
			float freqHighStart = (float)Tools_Widget.extractDouble(highStartField, 0, 0, 120);
			float freqHighEnd = (float)Tools_Widget.extractDouble(highEndField, 25, freqHighStart+1, 240);
			float windowSize = (float)Tools_Widget.extractDouble(windowSizeField, 64, 10, 1020);
			float step = (float)Tools_Widget.extractDouble(stepField, 12, 4, 100);
			
			parameters.double_put(STRINGS[14], windowSize);
			parameters.double_put(STRINGS[7], step);
			parameters.double_put(STRINGS[1], freqLowStart);
			parameters.double_put(STRINGS[10], freqLowEnd);
			parameters.double_put(STRINGS[2], freqHighStart);
			parameters.double_put(STRINGS[18], freqHighEnd);
			
			// Sent only after all six values are stored, so listeners see a complete set.
			broadcast(this, STRINGS[22]);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void getParametersFromWidget() {
		try {
			// The text fields exist only after editorWidget has run; without them there is nothing
			// to read.
			if (layoutWidget == null) {
				return;
			}
			pushParametersFromWidgets();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean hasEditorWidget() { return true; }
	

	@Override
	public JComponent editorWidget() throws Exception {
		JComponent returnObj = null;
		
		try {
			// Built once and cached, so later calls return the same widget with its current field
			// contents.
			if (layoutWidget == null) {
				
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// These defaults match the ones work uses for the same keys.
				float windowSize = (float)parameters.double_get(STRINGS[14], 64);
				float step = (float)parameters.double_get(STRINGS[7], 12);
				float freqLowStart = (float)parameters.double_get(STRINGS[1], 35);
				float freqLowEnd = (float)parameters.double_get(STRINGS[10], 80);
				float freqHighStart = (float)parameters.double_get(STRINGS[2], 5);
				float freqHighEnd = (float)parameters.double_get(STRINGS[18], 25);
				
				windowSizeField = new JTextField(Float.toString(windowSize));
				stepField = new JTextField(Float.toString(step));
				lowStartField = new JTextField(Float.toString(freqLowStart));
				lowEndField = new JTextField(Float.toString(freqLowEnd));
				highStartField = new JTextField(Float.toString(freqHighStart));
				highEndField = new JTextField(Float.toString(freqHighEnd));
				
				// Pressing Enter in any field triggers actionPerformed, which stores all six
				// values again.
				windowSizeField.addActionListener(this);
				stepField.addActionListener(this);
				lowStartField.addActionListener(this);
				lowEndField.addActionListener(this);
				highStartField.addActionListener(this);
				highEndField.addActionListener(this);
				
				// Three grid sections follow: window and step, then the low band, then the high
				// band.
				GridLayoutWidget gridLayout = layoutWidget.createGridLayoutWidget(3, STRINGS[6], 0);
				gridLayout.addSimple(1, new JLabel(STRINGS[19]), windowSizeField);
				gridLayout.addSimple(2, new JLabel(STRINGS[8]), stepField);
				gridLayout = layoutWidget.createGridLayoutWidget(3, STRINGS[12], 0);
				gridLayout.addSimple(1, new JLabel(STRINGS[24]), lowStartField);
				gridLayout.addSimple(2, new JLabel(STRINGS[20]), lowEndField);
				gridLayout = layoutWidget.createGridLayoutWidget(3, STRINGS[25], 0);
				gridLayout.addSimple(3, new JLabel(STRINGS[21]), highStartField);
				gridLayout.addSimple(4, new JLabel(STRINGS[13]), highEndField);
				
				layoutWidget.addStretch(10);
			}
			
			returnObj = layoutWidget;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Logged, then rethrown so the caller still sees the failure.
			throw e;
		}
		if (RefractionContext.current() != null) {
			SpectralAmplitudeAttribute.setContextTag("");
		}
		return returnObj;
	}
	
	
	/**
	 * @param trace
	 * @param sampleInterval
	 * @param freqLowStart
	 * @param freqLowEnd
	 */
	protected void addSpectrumPoints(float[] trace, float sampleInterval, float freqLowStart, float freqLowEnd, boolean useImaginary) {
		// Fills the shared accumulator with one spectrum's bins between two frequencies, then
		// computes its results.
		String cN = SpectralAmplitudeAttribute.getContextTag();
		
		try {
			// Frequencies are rounded to bin indices. With an increment of 2.5, 35 becomes
			// (int)(0.5+14) = 14 and 80 becomes (int)(0.5+32) = 32.
			int lowStart = (int)(0.5 + freqLowStart / sampleInterval);
			int lowEnd = (int)(0.5 + freqLowEnd / sampleInterval);
			lowStart = Math.max(0, lowStart);
			// The end bin is capped at half the row length; a 40-value row gives at most bin 20.
			// The loop below includes both ends.
			lowEnd = Math.min(lowEnd, trace.length / 2);
			
			amplitudeSeries.reset();
			for (int i = lowStart; i <= lowEnd; i++) {
				float val = trace[i];
				if (cN == null) return;
				// When the flag is set, each value is replaced by its base-10 log; work always
				// passes false.
				if (useImaginary) val = (float) Math.log10(val);
				amplitudeSeries.addPoint(i * sampleInterval, val);
				if (cN == null) break;
			}
			// Runs once, after all points are added, so results cover the whole band.
			amplitudeSeries.compute();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected float[] ensureArray(int desiredLength, float[] arrayToCheck) {
		try {
			// Lengths below 10 are raised to 10. An array is reused only if its length matches
			// exactly; otherwise a new one is returned.
			desiredLength = Math.max(10, desiredLength);
			if (arrayToCheck == null) return new float[desiredLength];
			if (arrayToCheck.length == desiredLength) return arrayToCheck;
			else return new float[desiredLength];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return new float[desiredLength];
	}
	
	protected void work(Ensemble ensemble0) throws Exception {
		// Runs the FFT on each trace with data and writes one low-band and one high-band value per
		// sample.
		String cN = SpectralAmplitudeAttribute.getContextTag();
		
		try {
			ensemble = ensemble0;
			
			parameters.int_get(STRINGS[30], 21);
			float freqLowStart = (float)parameters.double_get(STRINGS[1], 35);
			float freqLowEnd = (float)parameters.double_get(STRINGS[10], 80);
			float freqHighStart = (float)parameters.double_get(STRINGS[2], 5);
			float freqHighEnd = (float)parameters.double_get(STRINGS[18], 25);
			float windowSize = (float)parameters.double_get(STRINGS[14], 64);
			float step = (float)parameters.double_get(STRINGS[7], 12);
			// Start at the minimum size; ensureArray grows them to each trace's length.
			float[] alL = new float[10];
			float[] ahL = new float[10];
			
			for (int i = 0; i < ensemble0.traceCount(); i++) {
				if (cN == null) return;
				EnsembleTrace trace = ensemble0.trace(i);
				if (trace.hasData()) {
					
					FloatArrayWrapper tmList = trace.data();
					alL = ensureArray(tmList.length(), alL);
					ahL = ensureArray(tmList.length(), ahL);
					traceData = ensureArray(tmList.length(), traceData);
					
					// compute short-window Fourier transforms on the trace
					tmList.copyToArray(traceData);
					// The trace must be inserted and resampled before computeAllData uses the
					// window size and step.
					fftAnalysis.insertTraceData(traceData, tmList.getFirstSampleCoord_WithShifts(), tmList.getSampleInterval());
					fftAnalysis.computeResampledTrace();
					
					fftAnalysis.computeAllData(windowSize, step, true);
					float[][] fftAmpData = fftAnalysis.fftAmp();
					for (int j = 0; j < tmList.length(); j++) {
						
						// The high band is read before the low band call resets the accumulator;
						// swapping them would lose the high result.
						addSpectrumPoints(fftAmpData[j], fftAnalysis.frequencyIncrement(), freqHighStart, freqHighEnd, false);
						ahL[j] = (float) amplitudeSeries.highResult;
						addSpectrumPoints(fftAmpData[j], fftAnalysis.frequencyIncrement(), freqLowStart, freqLowEnd, false);
						alL[j] = (float) amplitudeSeries.lowResult;
						
						if (cN == null) return;
					}
					float sampleInterval = tmList.getSampleInterval();
					float sample0Coord = tmList.getFirstSampleCoord_WithShifts();
					// Both arrays are stored with the trace's own sample interval and first-sample
					// coordinate.
					trace.putSupplementalData(STRINGS[11], alL, sampleInterval, sample0Coord);
					trace.putSupplementalData(STRINGS[9], ahL, sampleInterval, sample0Coord);
				}
				if (cN == null) return;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Failures are reported through success and errorMessage rather than thrown.
			success = false;
			errorMessage = e.getMessage();
		}
	}
	
	/**
	 * Exactly one output, the processed ensemble.
	 */
	public int outputCount() { return 1; }
	
	public boolean outputValid(int i) throws Exception {
		try {
			if (i != 0) return false;
			return ensemble != null;
		} catch (Exception e) {
			throw e;
		}
	}
	
	public String outputName(int i) throws Exception {
		// Index 0 gets one name, and every other index gets a second name.
		if (i == 0) return STRINGS[23];
		return STRINGS[27];
	}
	
	@Override
	public Ensemble output(int i) throws Exception {
		if (i == 0) return ensemble;
		return null;
	}
}
