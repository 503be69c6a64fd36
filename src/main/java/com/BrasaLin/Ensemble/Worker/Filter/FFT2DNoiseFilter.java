/*
 * Smooths the traces of each gather with a two-dimensional FFT filter over a fixed time window.
 * work splits the input ensemble into integer-keyed groups and sorts each one. For each group of
 * five or more traces, buildTraceStates resamples every trace onto a 4-unit grid across the window
 * and blanks any window whose noise level exceeds the threshold. When every trace in the group
 * passed its checks, the windows become the columns of an FFT that is filtered and inverted.
 * resampleTraces then interpolates the results back onto each trace's own samples, leaving samples
 * outside the window untouched. The listeners call storeParameters, which writes the keys that
 * work reads.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FFT2DNoiseFilter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker qcHelper = new com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker();

	protected FFT_2D_Wrapper fftWrapper = new FFT_2D_Wrapper();
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	/**
	 * One entry per trace position in the group being processed, reused and only ever grown across
	 * groups, so index i always belongs to trace i of the current group.
	 */
	protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
	/**
	 * Set at the start of work and returned by output port 0.
	 */
	protected Ensemble inputEnsemble = null;

	/**
	 * Scratch copy of one trace's samples used by resampleTraces; reallocated only when a trace
	 * length differs from the previous one.
	 */
	protected float[] resampleBuffer = null;

	/**
	 * Per-trace working data filled by buildTraceStates and read by work and resampleTraces;
	 * filteredSamples holds windowSamples values on the TRACE_INTERPOLATION_INTERVAL grid starting
	 * at windowStart.
	 */
	protected class TraceState
	{
		public boolean active = false;
		public float sampleInterval;
		public float firstSampleCoord;

		public float noiseLevel;
		public float gain;
		public float weight = 1.0f;
		public float bias = 1.0f;

		public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		public float[] filteredSamples;
	}

	@Override
	public String uniqueID()
	{
		return STRINGS[16];
	}



// --------------------------------------------------------
// Parameter Widget
// --------------------------------------------------------

	public void handleParameterWidgetChanged(
		Object unused )
	{
		try
		{
			// Slider movements store all parameters and broadcast the change.
			storeParameters(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// storeParameters reads the sliders and text fields, which exist only after
			// editorWidget has built the layout.
			if( layout == null)  return;
			storeParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	protected LinearLayoutWidget layout;
	protected SliderWidget lowCutSlider;
	protected SliderWidget highCutSlider;

	protected JTextField spacingField;
	protected JTextField thresholdField;
	protected JTextField startField;
	protected JTextField lengthField;

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The widget tree is built on the first call and the same layout is returned
			// afterwards, so later parameter changes do not rebuild it.
			if( layout == null )
			{
				layout = LinearLayoutWidget.vert(0, null);

				RefractionContext context = RefractionContext.getInstance();
				context.refresh();

				{
					JLabel title = new JLabel(STRINGS[13]);
					title.setForeground(Color.blue);
					title.setBorder(
						javax.swing.BorderFactory.createRaisedBevelBorder() );
					layout.addComponent(title, 0);
				}

				{
					// The slider range is 1 to 99; the value is stored as a raw percentage that
					// work scales by 0.01, so 20 becomes 0.2.
					double defaultValue = parameters.double_get(STRINGS[31],20);
					lowCutSlider = new SliderWidget(this, null, STRINGS[7],
						0, (int)defaultValue, 1, 99);
					lowCutSlider.setRangeLocked(true);
					Tools_FontChanger.changeSizeOfFont(lowCutSlider, 0, null, true);
					layout.addComponent(lowCutSlider, 0);
				}

				{
					double defaultValue = parameters.double_get( STRINGS[30], 20);
					highCutSlider = new SliderWidget(this, null, STRINGS[32], 0,
						(int)defaultValue, 1, 99);
					highCutSlider.setRangeLocked(true);
					Tools_FontChanger.changeSizeOfFont(highCutSlider, 0, null, true);
					layout.addComponent(highCutSlider, 0);
				}

				{
					GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
					int row = 0;

					{
						double value = parameters.double_get_range(
							STRINGS[19], -300, -2000, 0);
						startField = new JTextField(Double.toString(value));
						// Pressing Enter in any of these fields fires actionPerformed, which
						// stores all parameters and broadcasts the change.
						startField.addActionListener(this);
						grid.addComponent(new JLabel(STRINGS[27]), row, 0);
						grid.addComponent(startField, row++, 1, 0, 10, 1, 1);
					}

					{
						double value = parameters.double_get_range(
							STRINGS[24], 500, 200, 2000);
						lengthField = new JTextField(Double.toString(value));
						lengthField.addActionListener(this);
						grid.addComponent(new JLabel(STRINGS[21]), row, 0);
						grid.addComponent(lengthField, row++, 1, 0, 10, 1, 1);
					}

					{
						double value = parameters.double_get_range(
							STRINGS[3], 200, 50, 2000);
						spacingField = new JTextField(Double.toString(value));
						spacingField.addActionListener(this);
						grid.addComponent(new JLabel(STRINGS[22]), row, 0);
						grid.addComponent(spacingField, row++, 1, 0, 10, 1, 1);
					}

					{
						double value = parameters.double_get_range(
							STRINGS[11], 0.7, 0.01, 0.99);
						thresholdField = new JTextField(Double.toString(value));
						thresholdField.addActionListener(this);
						grid.addComponent(new JLabel(STRINGS[5]), row, 0);
						grid.addComponent(thresholdField, row++, 1, 0, 10, 1, 1);
					}
				}

				layout.addStretch(10);
			}

			return layout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	/**
	 * Holds the raw samples of the trace being prepared in buildTraceStates; it starts at 20
	 * entries and is resized whenever a trace of another length arrives.
	 */
	protected float[] traceScratch = new float[20];
	/**
	 * Number of traces in the last group that buildTraceStates marked active; work runs the FFT
	 * only when it equals the group's trace count.
	 */
	protected int okTraceCount = 0;

	/**
	 * Copies slider and field values into parameters under the keys work reads. With
	 * broadcastToWidget true the change is also broadcast; the listener callbacks request this and
	 * getParametersFromWidget does not.
	 */
	protected void storeParameters( boolean broadcastToWidget )
	{
		try
		{
			parameters.double_put(STRINGS[9], highCutSlider.getDoubleValue());
			parameters.double_put(STRINGS[2], lowCutSlider.getDoubleValue());

			{
				// The fallback and bounds here match those work passes to double_get_range for the
				// same key, so a value stored from the widget reads back within the same range.
				double value = Tools_Widget.extractDouble(
					startField, -300, -2000, 0);
				parameters.double_put(STRINGS[28], value);
			}

			{
				double value = Tools_Widget.extractDouble(
					lengthField, 500, 200, 2000);
				parameters.double_put(STRINGS[12], value);
			}

			{
				double value = Tools_Widget.extractDouble(
					spacingField, 200, 50, 2000);
				parameters.double_put(STRINGS[17], value);
			}

			{
				double value = Tools_Widget.extractDouble(
					thresholdField, 0.2, 0.01, 0.99);
				parameters.double_put(STRINGS[18], value);
			}

			if( broadcastToWidget )
			{
				broadcast(this, STRINGS[6]);
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}



// --------------------------------------------------------
// Descriptor Table
// --------------------------------------------------------

	@Override
	public String getColumnName()
	{
		try
		{
			String text = "";
			{
				ParameterTree tree = this.parameters;
				text = tree.string_get(STRINGS[26], text);
			}
			// The stored text is appended to a fixed prefix; any exception yields an empty name
			// instead.
			return STRINGS[10] + text;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return "";
	}



// --------------------------------------------------------
// Action listeners (widget handlers)
// --------------------------------------------------------

	@Override
	public void itemStateChanged( ItemEvent event )
	{
		try
		{
			storeParameters(true);
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			storeParameters(true);
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}



// --------------------------------------------------------
// Resample the filtered windows back onto each trace's own sample grid
// --------------------------------------------------------

	protected void resampleTraces(
		Ensemble ensemble )
	{
		try
		{
			for( int traceIndex = 0; traceIndex < ensemble.traceCount();
				++traceIndex )
			{
				EnsembleTrace trace = ensemble.trace(traceIndex);
				TraceState state = traceStates.get(traceIndex);
				FloatArrayWrapper data = trace.data();

				if( resampleBuffer == null )
				{
					resampleBuffer = new float[data.length()];
				}

				// The buffer is reallocated only on a length change, so consecutive traces of
				// equal length share one allocation.
				if( resampleBuffer.length != data.length() )
				{
					resampleBuffer = new float[data.length()];
				}

				// The original samples are copied first so that points outside the filtered window
				// survive unchanged when the buffer is written back.
				data.copyToArray(resampleBuffer);

				// Reuses the trace's interpolator, now fed the filtered window (samples starting
				// at windowStart, spaced TRACE_INTERPOLATION_INTERVAL apart), replacing the
				// raw-trace input set by buildTraceStates.
				state.interpolator.prepareInput(
					state.filteredSamples,
					(float)windowStart,
					TRACE_INTERPOLATION_INTERVAL );

				for( int zeroIndex = 0;
					zeroIndex < data.length();
					++zeroIndex )
				{
					// Each sample's coordinate uses the shifted first-sample coordinate recorded
					// in buildTraceStates. With windowStart -300 and 125 window samples, the
					// window spans -300 to -300 + 124*4 = 196, so only samples in that span are
					// replaced.
					float inputIntercept = state.firstSampleCoord
						+ zeroIndex * state.sampleInterval;
					// samples outside the filtered window keep their values
					if( inputIntercept < windowStart || inputIntercept
						> windowStart + (windowSamples - 1) * TRACE_INTERPOLATION_INTERVAL )
						continue;
					resampleBuffer[zeroIndex] =
						state.interpolator.interpolate(inputIntercept);
				}

				// Writes the whole buffer, changed and unchanged samples alike, back into the
				// trace data.
				data.insertArray(resampleBuffer, resampleBuffer.length);
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}



// --------------------------------------------------------
// Process the ensemble
// --------------------------------------------------------

	protected void buildTraceStates(
		Ensemble ensemble )
	{
		try
		{
			// The list only grows, so states left from a larger earlier group remain but are never
			// read beyond the current trace count.
			while( traceStates.size() < ensemble.traceCount() )
			{
				traceStates.add(new TraceState());
			}

			// Smoothing length for the noise estimate, in window samples: traceSpacing divided by
			// the 4-unit interval and rounded, so the default 200 gives 50.
			final int nsmooth_noise_level = (int)(0.5
				+ traceSpacing/TRACE_INTERPOLATION_INTERVAL);

			okTraceCount = 0;
			for( int traceIndex = 0; traceIndex < ensemble.traceCount();
				++traceIndex )
			{
				EnsembleTrace trace = ensemble.trace(traceIndex);
				TraceState state = traceStates.get(traceIndex);
				FloatArrayWrapper data = trace.data();
				// Every field is reset for each trace so nothing carries over from the previous
				// group; a trace skipped below stays inactive with a noise level of 1.
				state.active = false;
				state.sampleInterval = data.getSampleInterval();
				state.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
				state.noiseLevel = 1.0f;
				state.gain = 1.0f;
				state.weight = 1.0f;
				state.bias = 1.0f;

				if( state.filteredSamples == null )
				{
					state.filteredSamples = new float[windowSamples];
				}

				if( state.filteredSamples.length != windowSamples )
				{
					state.filteredSamples = new float[windowSamples];
				}

				// Traces of 10 or fewer samples, or failing traceOkay, are left inactive and
				// uncounted, which stops work from filtering the whole group.
				if( data.length() <= 10 )
					continue;
				if( !trace.traceOkay() )
					continue;
				++okTraceCount;

				state.active = true;

				if( traceScratch.length != data.length() )
				{
					traceScratch = new float[data.length()];
				}

				data.copyToArray(traceScratch);

				// The interpolator is fed the raw trace on its own sample grid and is then sampled
				// at windowStart plus multiples of 4 to fill filteredSamples.
				state.interpolator.prepareInput(
					traceScratch,
					state.firstSampleCoord,
					state.sampleInterval );

				for( int zeroIndex = 0; zeroIndex < windowSamples;
					++zeroIndex )
				{
					float outputCoord = (float)(
						windowStart
						+ zeroIndex * TRACE_INTERPOLATION_INTERVAL );
					state.filteredSamples[zeroIndex] =
						state.interpolator.interpolate(outputCoord);
				}

				state.noiseLevel = renormalizer.computeNoiseLevel(
					state.filteredSamples, nsmooth_noise_level);

				// A window noisier than noiseThreshold is zeroed, so it still occupies its FFT
				// column but contributes only zeros.
				if( state.noiseLevel > noiseThreshold )
				{
					for( int zeroIndex = 0; zeroIndex < windowSamples;
						++zeroIndex )
					{
						state.filteredSamples[zeroIndex] = 0;
					}
				}
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Spacing of the common grid that every window array uses, in the same units as windowStart
	 * and windowLength.
	 */
	protected static final int TRACE_INTERPOLATION_INTERVAL = 4;

	/**
	 * These values are overwritten from parameters at the start of each work call, before any
	 * helper reads them.
	 */
	double lowCutPercent = 0.2;
	double highCutPercent = 0.2;
	double windowStart = 0.2;
	double windowLength = 0.2;
	int windowSamples = 100;
	double traceSpacing = 0.2;
	double noiseThreshold = 0.2;

	@Override
	protected void work(
		Ensemble ensemble )
		throws Exception
	{
		try
		{
			inputEnsemble = ensemble;

			lowCutPercent = 0.01 * parameters.double_get(STRINGS[2], 20);
			highCutPercent = 0.01 * parameters.double_get(STRINGS[9], 35);

			windowStart = parameters.double_get_range(STRINGS[28], -300, -2000, 0);
			windowLength = parameters.double_get_range(STRINGS[12], 500, 200, 2000);
			// Rounded sample count of the window; the default length 500 gives (int)(0.5 + 125) =
			// 125 samples.
			windowSamples = (int)(0.5 + windowLength
				/ TRACE_INTERPOLATION_INTERVAL);

			traceSpacing = parameters.double_get_range(STRINGS[17], 200, 50, 2000);
			noiseThreshold = parameters.double_get_range(STRINGS[18], 0.2, 0.01, 0.99);

			EnsembleGroupManager groupManager = new EnsembleGroupManager();
			groupManager.setParentEnsemble(inputEnsemble);
			// Traces are grouped by an integer header value, and each group is filtered
			// independently as its own ensemble.
			groupManager.prepareGroupsBasedOnInteger(
				STRINGS[14], STRINGS[1]);

			for( int groupIndex = 0; groupIndex
				< groupManager.groups.size(); ++groupIndex )
			{
				Ensemble group = ((EnsembleGroupManager.GroupInfo) groupManager.groups.get(groupIndex)).ensemble;

				// Sorting fixes the trace order, which sets the column order of the FFT grid and
				// the order of traceStates.
				group.sortInt(
					0,
					STRINGS[29],
					STRINGS[25],
					STRINGS[29],
					STRINGS[0] );

				// Groups of fewer than five traces are skipped unfiltered.
				if( group.traceCount() < 5 )
					continue;

				buildTraceStates(group);
				FFT_2D_Wrapper fft = new FFT_2D_Wrapper();

				// The FFT takes one column per trace, so a group with any inactive trace is
				// skipped and keeps its original samples.
				if( okTraceCount == group.traceCount() )
				{
					// The grid is windowSamples rows by one column per trace, loaded in trace
					// order.
					fft.setExternalDimensions(windowSamples, okTraceCount);
					for( int loadIndex = 0; loadIndex < okTraceCount;
						++loadIndex )
					{
						TraceState state = traceStates.get(loadIndex);
						fft.insertColumn_Float(loadIndex, state.filteredSamples);
					}

					fft.forward();
					// The high-cut fraction is passed first and the low-cut fraction second, both
					// already scaled from the stored percentages.
					fft.filter(highCutPercent, lowCutPercent);
					fft.inverse();

					for( int loadIndex = 0; loadIndex < okTraceCount;
						++loadIndex )
					{
						TraceState state = traceStates.get(loadIndex);
						// The inverse result is read back into each trace's filteredSamples, which
						// resampleTraces then interpolates onto the trace's own grid.
						fft.getColumn_Float(loadIndex, state.filteredSamples);
					}

					resampleTraces(group);
				}
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add(e);
			// On failure the worker is marked unsuccessful and carries the exception message.
			success = false;
			errorMessage = e.getMessage();
		}
	}



// --------------------------------------------------------
// I/O
// --------------------------------------------------------

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid( int index ) throws Exception
	{
		try
		{
			switch( index )
			{
				// The output is valid once work has stored an ensemble, even if no group was
				// filtered.
				case 0: return inputEnsemble != null;
				default: return false;
			}
		}
		catch( Exception e )
		{
			throw wrapException(e);
		}
	}

	@Override
	public String outputName( int index ) throws Exception
	{
		try
		{
			if( index == 0 )  return STRINGS[20];
		}
		catch( Exception e )
		{
			throw wrapException(e);
		}
		return STRINGS[8];
	}

	@Override
	public Ensemble output( int port ) throws Exception
	{
		try
		{
			// Any port other than 0 yields null.
			return port == 0 ? inputEnsemble : null;
		}
		catch( Exception e )
		{
			throw wrapException(e);
		}
	}

	private static Exception wrapException( Exception e )
	{
		// Returns its argument unchanged, so the callers rethrow the original exception.
		return e;
	}



	/**
	 * Marks the worker enabled and editable and sets its name, category and description from the
	 * string table.
	 */
	public FFT2DNoiseFilter() {
		try {
			this.enabled = true;
			this.workerName = STRINGS[4];
			this.category = STRINGS[15];
			this.description = STRINGS[23];
			this.editable = true;
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Entries are read by fixed index for parameter keys, labels, output names and worker
	 * descriptors.
	 */
	private static final String[] STRINGS;

	// Decodes the packed string table: two blocks of length-prefixed chunks,
	// each XOR-masked with a per-block key and a 7-entry position table.
	static
	{
		String[] decoded = new String[33]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\n';
		int position = -1;
		int key = 39;
		boolean lastBlock = false;
		while (packed.length() > 0)
		{
			++position;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for( int charIndex = 0; charIndex < chars.length; ++charIndex )
			{
				int mask;
				switch( charIndex % 7 )
				{
					case 0: mask = 13; break;
					case 1: mask = 127; break;
					case 2: mask = 87; break;
					case 3: mask = 54; break;
					case 4: mask = 11; break;
					case 5: mask = 79; break;
					default: mask = 21; break;
				}
				chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if( position < packedLength )
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if( lastBlock )
				break;

			packed = "";
			packedLength = packed.length();
			chunkLength = 14;
			position = -1;
			key = 105;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
}
