/*
 * Smooths an ensemble by replacing each trace with the average of itself and its nearest
 * neighbours in trace order, optionally after shifting each neighbour by the lag that best
 * correlates it with the central trace. work splits the input into groups by a header key and
 * sorts each group. For each group of at least five traces it calls prepareInterpolators, which
 * fills the shared traceStates list with gained cubic interpolators, and then
 * stackNeighboringTraces, which reads those states, so the two must run in that order on the same
 * group. A tabbed Swing editor writes settings back to the parameter tree through
 * storeWidgetValues, and the input ensemble is offered on one output port.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterFieldWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

//=======================================================================================
public class StackWorker2 extends EnsembleWorker_Base implements
	IParameterWidgetListener,
	ActionListener,
	ItemListener,
	GenericObjectListener.Listener
{
	/**
	 * Runs on each group before the header entry is looked up, and only when header weighting is
	 * switched on in prepareInterpolators.
	 */
	FrequencySpikeWorker qualityControl = new FrequencySpikeWorker();
	/**
	 * Supplies the noise level estimate that prepareInterpolators turns into a per-trace scale.
	 */
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	/**
	 * One state per trace position of the group being processed, read by index in trace order; the
	 * list only grows, so a smaller group reuses the first entries and leaves later ones as they
	 * were.
	 */
	protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
	/**
	 * Set by work to the whole input ensemble; outputValid reports port 0 as valid only once this
	 * is non-null.
	 */
	protected Ensemble ensemble = null;
	protected float[] stackBuffer = null;

	// Widgets in the editor:
	protected JTabbedPane tabs;
	/**
	 * Each editor widget is created by editorWidget and read by storeWidgetValues, so they stay
	 * null until the editor has been built.
	 */
	protected JTextField lagMaxField;
	protected JTextField lagMinField;
	protected JCheckBox optionCheckBox;
	protected JComboBox<String> sizeCombo;
	protected JCheckBox smoothCheckBox;
	protected JTextField smoothLengthField;
	protected JTextField noiseFractionField;
	protected JCheckBox normalizeCheckBox;

	// Interpolation settings:
	protected float sampleStep = 4f;
	/**
	 * Half-width of the correlation window in findBestLag and of the span sampled into
	 * interpolatedValues, in sample coordinate units; work overwrites it from the parameters.
	 */
	protected float halfWindow = 200f;
	/**
	 * Largest lag tried in either direction by findBestLag; work overwrites it from the
	 * parameters.
	 */
	protected float maxShift = 60f;

	// Parameters:
	protected boolean applyShift = false;

	// An internal work buffer used to avoid creating many buffers.
	protected float[] workBuffer = new float[20]; // It will be resized later if needed.

	// Encoded text table:
	private static final String[] STRINGS;

	/**
	 * Builds the 59-entry text table once per class load; every slot is filled with an empty
	 * string first so any slot no block reaches is never null.
	 */
	static
	{
		String[] table = new String[59]; java.util.Arrays.fill(table, "");
		// The second block starts writing at the index the first block returned, so the two blocks
		// fill consecutive slots.
		int count = decodeBlock("", 8, 14, table, 0);
		decodeBlock("", 5, 110, table, count);
		STRINGS = table;
	}

//=======================================================================================
// Decodes one block of length-prefixed entries into the text table.
private static int decodeBlock(String data, int firstLength, int key, String[] table, int count)
{
	// Entries are length-prefixed: the caller supplies the first entry's length, and each later
	// length is the numeric value of the single char that follows the previous entry. For example,
	// with firstLength 8 the first 8 chars form entry 0 and the char at position 8 gives entry 1's
	// length. Each char is XORed with key ^ mask(k % 7), where k restarts at 0 for each entry. The
	// return value is the next free table index.
	int length = firstLength;
	int pos = 0;
	while (true)
	{
		// Math.min clamps the last entry when the data end before the stated length runs out.
		char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();
		for (int k=0; k<chars.length; k++)
			chars[k] = (char)(chars[k] ^ (key ^ mask(k % 7)));
		// Interning lets equal entries share one String instance.
		table[count++] = new String(chars).intern();
		pos += length;
		if (pos >= data.length())
			return count;
		length = data.charAt(pos);
		pos++;
	}
}

//=======================================================================================
// Returns the mask value for a character position within a cycle of seven.
private static int mask(int position)
{
	// The mask cycles with period seven; position 6 and any other value fall to the default.
	switch (position)
	{
		case 0 :  return 124;
		case 1 :  return 51;
		case 2 :  return 123;
		case 3 :  return 7;
		case 4 :  return 2;
		case 5 :  return 39;
		default:  return 89;
	}
}

//=======================================================================================
protected class TraceState
{
	/**
	 * Stays false unless the trace passes the length and traceOkay checks in prepareInterpolators.
	 */
	public boolean valid = false;
	public float sampleInterval;
	public float firstSampleCoord;
	public float noiseLevel;
	public float normalizationScale;
	public float headerWeight = 1f;
	/**
	 * Product of the enabled gains: headerWeight when header weighting is on, times
	 * normalizationScale when noise normalization is on, otherwise 1.
	 */
	public float totalGain = 1f;
	public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
	/**
	 * Holds 1 + 2*(halfWindow/sampleStep) samples; with 200 and 4 that is 101 values.
	 */
	public float[] interpolatedValues;
	protected TraceState() {}
}

//=======================================================================================
// Constructor:
public StackWorker2()
{
	// Any failure here is passed to ExceptionMonitor instead of escaping the constructor.
	try{

	enabled  =  true;
	workerName    =  STRINGS[23];
	category    =  STRINGS[30];
	description =  STRINGS[58];
	enabled  =  true;

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Returns a unique string that describes the object.
public String uniqueID()  { return STRINGS[38]; }

//=======================================================================================
public void handleGenericObjectListener(Object sender, Object event)
{
	try{

	// Any generic event, whatever its sender or content, is passed on as one broadcast from this
	// worker.
	broadcast(this, STRINGS[0]);

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Processes event handling from the window.
public void handleParameterWidgetChanged(Object widget)
{
	try{

	// A parameter field edit is stored and broadcast straight away.
	storeWidgetValues(true);

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Stores widget values in the parameter tree:
public void getParametersFromWidget()
{
	try{

	// Without the editor there are no widgets to read, so nothing is stored.
	if (tabs == null)
		return;
	storeWidgetValues(false);

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// This worker has an editor widget.
public boolean hasEditorWidget()  { return true; }

//=======================================================================================
// Dynamically creates widgets when needed.
public JComponent editorWidget() throws Exception
{
	// The editor is built once and cached in tabs; later calls return the same component with its
	// three tabs.
	try{

	// If the widget has already been created, return it:
	if (tabs != null)
		return tabs;

	tabs = new JTabbedPane();

	RefractionContext context = RefractionContext.getInstance();
	context.initialize();

	LinearLayoutWidget llw = LinearLayoutWidget.vert(0, null);

	ParameterFieldWidget pfw = new ParameterFieldWidget(STRINGS[55], 0, parameters, this, STRINGS[34], STRINGS[56], STRINGS[18], STRINGS[9]);
	llw.addComponent(pfw, 0);

	pfw = new ParameterFieldWidget(STRINGS[39], 0, parameters, this, STRINGS[35], STRINGS[27], STRINGS[14], STRINGS[5]);
	llw.addComponent(pfw, 0);

	// Add the dropdown for the stack size:
	LinearLayoutWidget llw2 = llw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[40], 0);

	// Maps an odd stack size to a combo index: 3 gives 3/2=1 and then 0, and 7 gives 3 and then 2;
	// an even size such as 4 selects the same entry as 5.
	int selectedIndex = parameters.int_get(STRINGS[54], 3);
	selectedIndex /= 2; // 3-->1;   5-->2;   7-->3...

	String string, stemplate;
	selectedIndex--; // A size of 3 selects the first entry.
	sizeCombo = new JComboBox<String>();
	for (int i=1; i<11; i++)
	{
		// i runs 1..10, so the entries offer sizes 3 to 21; the format receives both the size and
		// i, the number of neighbours on each side.
		int val = 1 + 2*i; // 3,5,7...
		stemplate = STRINGS[52];
		string = String.format(stemplate, val, i);
		sizeCombo.addItem(string);
	}
	sizeCombo.setSelectedIndex(selectedIndex);
	sizeCombo.addItemListener(this);
	llw2.addComponent(sizeCombo, 0);

	llw.addStretch(10);
	tabs.addTab(STRINGS[20], llw);

	llw = LinearLayoutWidget.vert(0, null);

	LinearLayoutWidget gap = llw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[19], 0);

	// Add a field for the noise fraction:
	double noiseFraction = parameters.double_get(STRINGS[32], 0.03);
	// Clamped to [0.01, 1.0] before display, the same bounds storeWidgetValues passes to
	// extractDouble.
	noiseFraction = Math.max(0.01, noiseFraction);
	noiseFraction = Math.min(1.0 , noiseFraction);
	noiseFractionField = new JTextField(Double.toString(noiseFraction));
	noiseFractionField.addActionListener(this);

	// Add a field for noise smoothing:
	int smoothLength = parameters.int_get(STRINGS[53], 20);
	// Clamped to [5, 500] for display.
	smoothLength = Math.max(5, smoothLength);
	smoothLength = Math.min(500, smoothLength);
	smoothLengthField = new JTextField(Integer.toString(smoothLength));
	smoothLengthField.addActionListener(this);

	// Add the checkbox:
	smoothCheckBox = new JCheckBox(STRINGS[28]);
	smoothCheckBox.addActionListener(this);
	smoothCheckBox.setSelected(parameters.bool_get(STRINGS[57], false));
	gap.addComponent(smoothCheckBox, 0);
	gap.createGapLabel(10);

	gap.addComponent(new JLabel(STRINGS[11]), 0);
	gap.addComponent(smoothLengthField, 0);
	gap.createGapLabel(10);

	gap.addComponent(new JLabel(STRINGS[15]), 0);
	gap.addComponent(noiseFractionField, 0);

	gap = llw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[3], 0);

	normalizeCheckBox = new JCheckBox(STRINGS[36]);
	normalizeCheckBox.addActionListener(this);
	normalizeCheckBox.setSelected(parameters.bool_get(STRINGS[10], false));
	gap.addComponent(normalizeCheckBox, 0);

	llw.addStretch(10);
	tabs.addTab(STRINGS[29], llw);

	// Defaults here are 60 and 300.
	double lagMin = parameters.double_get(STRINGS[4], 60.0);
	double lagMax = parameters.double_get(STRINGS[13], 300.0);

	lagMinField = new JTextField(Double.toString(lagMin));
	lagMinField.addActionListener(this);

	lagMaxField = new JTextField(Double.toString(lagMax));
	lagMaxField.addActionListener(this);

	llw = LinearLayoutWidget.vert(0, null);

	JLabel label = new JLabel(STRINGS[49]);
	// A red label with a raised bevel border heads the third tab.
	label.setForeground(Color.red);
	label.setBorder(BorderFactory.createRaisedBevelBorder());
	llw.addComponent(label, 0);

	optionCheckBox = new JCheckBox(STRINGS[47]);
	optionCheckBox.addActionListener(this);
	optionCheckBox.setSelected(parameters.bool_get(STRINGS[42], false));
	llw.addComponent(optionCheckBox, 0);

	// The maximum lag field sits in grid row 0 and the minimum lag field in row 1.
	GridLayoutWidget glw = llw.createGridLayoutWidget(3, 0);

	glw.addSimple(0, new JLabel(STRINGS[46]), lagMaxField);
	glw.addSimple(1, new JLabel(STRINGS[48]), lagMinField);

	llw.addStretch(10);
	tabs.addTab(STRINGS[43], llw);

	// Applies a font size change of -2 across the whole tab pane.
	Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);

	return tabs;

	} catch (Exception ex) { ExceptionMonitor.add(ex);  throw ex; }
}

//=======================================================================================
// Will store the GUI data into parameters and optionally broadcast it to the manager.
protected void storeWidgetValues(boolean broadcast_)
{
	try{

	// Set the stack size parameter:
	int sizeCB = sizeCombo.getSelectedIndex();
	// Inverse of the editorWidget mapping: index 0 gives 3 and index 9 gives 21.
	int actualStacks = 3 + 2*sizeCB;
	parameters.int_put(STRINGS[50], actualStacks);

	// Set the noise level option:
	boolean normalize = smoothCheckBox.isSelected();
	parameters.bool_put(STRINGS[29], normalize);

	// Scan the noise fraction field:
	double noiseFraction = Tools_Widget.extractDouble(noiseFractionField, 0.03, 0.01, 1.0);
	parameters.double_put(STRINGS[12], noiseFraction);

	// Scan the smoothing length field:
	int smoothLength = Tools_Widget.extractInteger(smoothLengthField, 20, 10, 1000);
	parameters.int_put(STRINGS[16], smoothLength);

	// Set the header weighting option:
	normalize = normalizeCheckBox.isSelected();
	parameters.bool_put(STRINGS[21], normalize);

	// Scan the maximum timeshift field:
	double value = Tools_Widget.extractDouble(lagMaxField, 300, 50, 500);
	parameters.double_put(STRINGS[41], value);

	// Scan the minimum timeshift field:
	value = Tools_Widget.extractDouble(lagMinField, 50, 20, 500);
	parameters.double_put(STRINGS[1], value);
	// work reads this flag as applyShift, which decides whether stackNeighboringTraces calls
	// findBestLag.
	parameters.bool_put(STRINGS[2], optionCheckBox.isSelected());

	// User edits broadcast the change; getParametersFromWidget passes false and stores without
	// broadcasting.
	if (broadcast_)
		broadcast(this, STRINGS[7]);

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}


//=======================================================================================
// Returns the column name to use:
public String getColumnName()
{
	try{

	// The name is a fixed prefix followed by an optional comment parameter, and the empty default
	// leaves just the prefix.
	String comment = parameters.string_get(STRINGS[51], "");
	return STRINGS[24] + comment;

	} catch (Exception ex) { ExceptionMonitor.add(ex);  return ""; }
}

//=======================================================================================
// Processes editor events:
public void itemStateChanged(ItemEvent e)
{
	try{

	storeWidgetValues(true);

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Processes editor events:
public void actionPerformed(ActionEvent e)
{
	try{

	storeWidgetValues(true);

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Finds the lag that maximizes the product sum of two interpolated traces:
protected float findBestLag(TraceState targetState, TraceState testState)
{
	// For each integer lag in [-maxShift, maxShift] it sums target(u)*test(u+lag) over u from
	// -halfWindow up to halfWindow in steps of 4. With halfWindow 200 and maxShift 60 that is 100
	// products for each of 121 lags. bestStack starts at 0, so only a positive sum can be chosen
	// and 0 is returned when none is positive. The strict > keeps the first, most negative, lag on
	// ties.
	try{

	// Either trace lacking prepared input means no shift.
	if (!targetState.interpolator.inputValid())
		return 0f;
	if (!testState.interpolator.inputValid())
		return 0f;

	float bestLag = 0f;
	float bestStack = 0f;
	// The counter is a float stepped by 1, so a fractional maxShift such as 50.5 tries -50.5 up to
	// 49.5.
	for (float lag=-maxShift; lag<=maxShift; lag++)
	{
		float stack = 0f;
		for (float u=-halfWindow; u<halfWindow; u+=4)
		{
			float targetSample = targetState.interpolator.interpolate(u);
			float testSample = testState.interpolator.interpolate(u + lag);
			stack += targetSample*testSample;
		}
		if (stack > bestStack)
		{
			bestStack = stack;
			bestLag = lag;
		}
	}
	return bestLag;

	} catch (Exception ex) { ExceptionMonitor.add(ex);  return 0f; }
}

//=======================================================================================
// Visits all the traces and their states:
protected void visitTraces(Ensemble ensemble)
{
	try{

	for (int i=0; i<ensemble.traceCount(); i++)
	{
		EnsembleTrace trace = ensemble.trace(i);
		TraceState state = traceStates.get(i);
	}

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Prepares the interpolators:
protected void prepareInterpolators(Ensemble ensembleIn)
{
	try{

	// This placeholder is read only when normalize is true, and in that case the lookup below has
	// already replaced it.
	int headerIndex = -9999;
	boolean normalize = false;
	normalize = parameters.bool_get(STRINGS[21], false);

	// See if they asked to weight by header values:
	if (normalize)
	{
		// The quality control step runs on the group before the header value is read.
		qualityControl.performWork(ensembleIn);
		headerIndex = ensembleIn.dictionary().getEntryIndex(STRINGS[26], STRINGS[33]);
	}

	boolean normalizeLevel = parameters.bool_get(STRINGS[29], false);
	// The same clamps as the editor: noise fraction in [0.01, 1.0] and smoothing length in [5,
	// 500].
	double nf = parameters.double_get(STRINGS[12], 0.03);
	nf = Math.max(0.01, nf);
	nf = Math.min(1.0 , nf);
	int sL = parameters.int_get(STRINGS[16], 20);
	sL = Math.max(5, sL);
	sL = Math.min(500, sL);
	// Number of window samples: halfWindow 200 and sampleStep 4 give 1 + 2*50 = 101, covering -200
	// to 200.
	int count = 1 + 2*(int)(halfWindow/sampleStep);

	// Make sure the states array is the right size:
	while (traceStates.size() < ensembleIn.traceCount())
		traceStates.add(new TraceState());

	for (int iTrace=0; iTrace < ensembleIn.traceCount(); iTrace++)
	{
		EnsembleTrace trace = ensembleIn.trace(iTrace);
		TraceState state = traceStates.get(iTrace);
		FloatArrayWrapper bw = trace.data();

		// Every state is reset on each pass, so a skipped trace ends invalid with unit gains and
		// keeps no values from an earlier group.
		state.valid = false;
		state.sampleInterval = bw.getSampleInterval();
		state.firstSampleCoord = bw.getFirstSampleCoord_WithShifts();
		state.noiseLevel = 1f;
		state.normalizationScale = 1f;
		state.headerWeight = 1f;
		state.totalGain = 1f;
		// The array is reallocated only when halfWindow has changed the count.
		if (state.interpolatedValues == null)
			state.interpolatedValues = new float[count];
		if (state.interpolatedValues.length != count)
			state.interpolatedValues = new float[count];

		// Do not use very short traces:
		if (bw.length() <= 10)
			continue;

		// Only allow okay traces;
		if (!trace.traceOkay())
			continue;

		state.valid = true;

		// Size the workBuffer to the trace:
		if (workBuffer.length != bw.length())
			workBuffer = new float[bw.length()];

		// Get the trace samples:
		bw.copyToArray(workBuffer);

		// Compute the noise level as a percent:
		float noiseLevel = 100f * renormalizer.computeNoiseLevel(workBuffer, sL);
		state.noiseLevel = noiseLevel;
		state.normalizationScale = 100f / ((float)nf + noiseLevel);

		// Set gains:
		if (normalize)
		{
			float header = trace.header().getFloat(headerIndex);
			// For example, header 2 gives 1/4.0001, about 0.25, and header 0 gives 10000 instead
			// of dividing by zero.
			state.headerWeight = 1f / (0.0001f + header*header); // Prevent division by zero errors
			state.totalGain *= state.headerWeight;
		}

		// Include the noise level scale in the total gain:
		if (normalizeLevel)
			state.totalGain *= state.normalizationScale;

		// Apply the gain to the samples:
		for (int iw=0; iw < workBuffer.length; iw++)
			workBuffer[iw] = state.totalGain * workBuffer[iw]; // Apply the total weight here

		// Interpolate the trace for future use:
		state.interpolator.prepareInput(workBuffer, state.firstSampleCoord, state.sampleInterval);

		// Write out interpolated samples:
		for (int u=0; u<count; u++)
		{
			// The samples run from -halfWindow to +halfWindow in sampleStep increments.
			float shift = -halfWindow + u*sampleStep;
			state.interpolatedValues[u] = state.interpolator.interpolate(shift);
		}
	}

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Stacks central traces:
protected void stackNeighboringTraces(Ensemble ensembleIn)
{
	try{

	// Converts the stored odd size to neighbours per side: 7 gives 3, and 1 gives 0 and is clamped
	// up to 1, with at most 10.
	int stackSize = parameters.int_get(STRINGS[50], 3);
	stackSize /= 2;
	stackSize = Math.max(1, stackSize);
	stackSize = Math.min(10, stackSize);
	// This placeholder length is replaced by the first trace whose length differs.
	float[] stack = new float[10];

	for (int iTrace=0; iTrace<ensembleIn.traceCount(); iTrace++)
	{
		TraceState centralTraceState = traceStates.get(iTrace);
		FloatArrayWrapper centralTrace = ensembleIn.trace(iTrace).data();

		// A central trace is skipped if its interpolator has no prepared input or it has 10
		// samples or fewer.
		if (!centralTraceState.interpolator.inputValid())
			continue;
		if (centralTrace.length() <= 10)
			continue;
		if (stack.length != centralTrace.length())
			stack = new float[centralTrace.length()];

		for (int k=0; k<stack.length; k++)
			stack[k] = 0;

		float firstSampleCoord = centralTrace.getFirstSampleCoord_WithShifts();
		float sampleInterval = centralTrace.getSampleInterval();

		// Stack the central trace and the neighboring traces in the stack:
		int actualCount = 0;
		// The window is clipped at the group ends: trace 0 with 3 neighbours per side uses traces
		// 0 to 3.
		for (int iStackedTrace=iTrace - stackSize; iStackedTrace <= iTrace + stackSize; iStackedTrace++)
		{
			if (iStackedTrace < 0)
				continue;
			if (iStackedTrace > ensembleIn.traceCount() - 1)
				continue;

			TraceState stackedTraceState = traceStates.get(iStackedTrace);

			// Skip invalid traces:
			if (!stackedTraceState.valid)
				continue;
			if (!stackedTraceState.interpolator.inputValid())
				continue;

			// In case we don't do time shifts:
			float leftShift = 0f;
			// Every included trace counts, the central one too.
			actualCount++;
			// findBestLag gives the lag at which the neighbour best matches the central trace, and
			// adding it to u samples the neighbour at those shifted coordinates.
			if (applyShift)
				leftShift = findBestLag(centralTraceState, stackedTraceState);

			// Each neighbour is resampled onto the central trace's own sample grid.
			float u = firstSampleCoord;
			for (int k=0; k<stack.length; k++)
			{
				float value = stackedTraceState.interpolator.interpolate(u + leftShift);
				stack[k] += value;
				u += sampleInterval;
			}
		}

		// With fewer than two contributing traces the central trace is left unchanged.
		if (actualCount < 2)
			continue;

		// Scale the items:
		float scale = 1f / actualCount;
		for (int k=0; k<stack.length; k++)
			stack[k] *= scale;

		// The averaged samples are written back into the central trace's data.
		centralTrace.insertArray(stack, stack.length);
	}

	} catch (Exception ex) { ExceptionMonitor.add(ex); }
}

//=======================================================================================
// Groups the traces, then stacks neighboring traces within each group.
protected void work(Ensemble ens)  throws Exception
{
	try{

	ensemble = ens;
	int stacksToProcess = parameters.int_get(STRINGS[50], 3);
	applyShift = parameters.bool_get(STRINGS[2], false);
	// These are set before any group is prepared, because prepareInterpolators sizes its sample
	// arrays from halfWindow.
	halfWindow = (float)parameters.double_get(STRINGS[41], 300);
	maxShift = (float)parameters.double_get(STRINGS[1], 50);
	String trashKey = parameters.string_get(STRINGS[25], STRINGS[14]);
	String trashType = parameters.string_get(STRINGS[8], STRINGS[17]);
	String componentKey = parameters.string_get(STRINGS[6], STRINGS[14]);
	String keyValue = parameters.string_get(STRINGS[37], STRINGS[44]);

	// Temporarily create an ensemble group to handle the task:
	EnsembleGroupManager egm = new EnsembleGroupManager();
	// A new group manager is made on each call and splits the ensemble by an integer header key
	// and value.
	egm.setParentEnsemble(ensemble);
	egm.prepareGroupsBasedOnInteger(componentKey, keyValue);

	for (int iGroup=0; iGroup < egm.groups.size(); iGroup++)
	{
		EnsembleGroupManager.GroupInfo gi = egm.groups.get(iGroup);
		// This local hides the field, so the field keeps the whole input ensemble that output
		// returns.
		Ensemble ensemble = gi.ensemble;

		// Sort the traces in each group:
		ensemble.sortInt(0, trashKey, trashType, STRINGS[14], STRINGS[31]);

		// Groups with fewer than five traces are neither prepared nor stacked.
		if (ensemble.traceCount() < 5)
			continue;

		// Get interpolators ready for rapid interpolation:
		prepareInterpolators(ensemble);

		// Now stack neighboring traces:
		stackNeighboringTraces(ensemble);
	}

	} catch (Exception ex) { ExceptionMonitor.add(ex);  success = false;  errorMessage = ex.getMessage(); }
}

//=======================================================================================
// Outputs interface:
public int outputCount()  { return 1; }
/**
 * Only port 0 exists, and it is valid once work has stored an ensemble.
 */
public boolean outputValid(int port) throws Exception
{
	try{

	if (port == 0)
		return ensemble != null;
	else
		return false;

	} catch (Exception ex) { throw ex; }
}
/**
 * Port 0 has its own name; any other port gets a fallback name.
 */
public String outputName(int port) throws Exception
{
	try{

	switch (port)
	{
		case 0 :  return STRINGS[45];
	}
	return STRINGS[22];

	} catch (Exception ex) { throw ex; }
}
/**
 * Port 0 returns the ensemble last passed to work; any other port returns null.
 */
public Ensemble output(int port) throws Exception
{
	try{

	switch (port)
	{
		case 0 :  return ensemble;
	}
	return null;

	} catch (Exception ex) { throw ex; }
}

//=======================================================================================
public void reloadEditorWidgetFromParams() {}

} // end of class
//=======================================================================================
