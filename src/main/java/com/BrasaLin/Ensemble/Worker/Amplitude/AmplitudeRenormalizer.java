/*
 * Rescales the samples of every data-bearing trace in an ensemble, in place, with
 * ArrayRenormalization.applyPrePost over a moving window. work reads the window length, factor and
 * two flags from the inherited parameters map, copies each trace into a reused buffer, converts
 * the window from time to samples, renormalizes the buffer and writes it back. The editor widget
 * is built lazily, and its slider and checkbox events copy widget values into the parameters and
 * broadcast a change. The ensemble last handed to work is kept and exposed as the single output,
 * so outputs are only valid after work has run.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Renormalizes the amplitudes of each trace over a moving window using {@link ArrayRenormalization}.
 */

public class AmplitudeRenormalizer extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{

	// /////////////////////////
	// // ATTRIBUTES
	// /////////////////////////////////

	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	/**
	 * Set by work and returned by output(0); while it is null, outputValid reports no output.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Working copy of one trace, shared by all traces and reallocated only when a trace's length
	 * differs from the previous one.
	 */
	protected float[] buffer = null;

	// Editor widget
	protected LinearLayoutWidget editorLayout;
	/**
	 * The widget fields stay null until editorWidget runs, which is why getParametersFromWidget
	 * checks editorLayout first.
	 */
	protected SliderWidget mainSlider;
	protected SliderWidget valueSlider;
	protected JCheckBox flagCheckBox;
	protected JCheckBox otherCheckBox;

	// ////////////////////////////// //
	// ////////////////////////////// //
	// /////////////////// Identifiers
	// ////////////////// //
	// ////////////////////////////// //
	{
		// The instance initializer runs before the constructor body and fills the identification
		// fields inherited from EnsembleWorker_Base.
		workerName = STRINGS[18];
		category = STRINGS[5];
		description = STRINGS[13];
		enabled = true;
	}

	public AmplitudeRenormalizer()
	{
		try
		{
			// Default window length 50, factor 2 and both flags off; an exception here is only
			// recorded and construction still completes.
			parameters.double_put(STRINGS[11], 50);
			parameters.double_put(STRINGS[17], 2);
			parameters.bool_put(STRINGS[6], false);
			parameters.bool_put(STRINGS[12], false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return STRINGS[2];
	}

	public void setMinimumValue(double minimum)
	{
		try
		{
			// Clamps the stored value to at least 20: passing 5 stores 20, while 35 is stored
			// unchanged.
			minimum = Math.max(20, minimum);
			parameters.double_put(STRINGS[16], minimum);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// /////////////////////////// //
	// /////////////////////////// //
	// ////////////////// Bindings
	// ///////////////// //
	// //////////////////////////// //
	// //////////////////////////// //

	/* IParameterWidgetListener bindings */

	public void handleParameterWidgetChanged(Object item)
	{
		try
		{
			// Widget values are copied into the parameters before the broadcast, so listeners
			// reading parameters see the new slider positions.
			getParametersFromWidget();
			broadcast(this, STRINGS[15]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* ActionListener bindings */

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Checkbox clicks take the same path as slider changes but broadcast a different
			// message string.
			getParametersFromWidget();
			broadcast(this, STRINGS[0]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// /////////////////////////////// //
	// /////////////////////////////// //
	// /////////////// Editor Widget
	// //////////////// //
	// //////////////////////////////// //
	// //////////////////////////////// //

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Widgets are created once, from the parameter values current at the first call, and
			// every later call returns the same layout.
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// Passing this registers the worker as the slider's IParameterWidgetListener, so
				// moves arrive at handleParameterWidgetChanged.
				mainSlider = new SliderWidget(this, null, STRINGS[14], 0, parameters.double_get(STRINGS[11], 50), 12, 400);
				mainSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(mainSlider, -1, null, true);

				valueSlider = new SliderWidget(this, null, STRINGS[9], 0, parameters.double_get(STRINGS[9], 2), 1, 50);
				valueSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(valueSlider, -1, null, true);

				flagCheckBox = new JCheckBox(STRINGS[19]);
				// Both checkboxes report clicks to actionPerformed.
				flagCheckBox.addActionListener(this);
				flagCheckBox.setSelected(parameters.bool_get(STRINGS[7], false));

				otherCheckBox = new JCheckBox(STRINGS[4]);
				otherCheckBox.addActionListener(this);
				otherCheckBox.setSelected(parameters.bool_get(STRINGS[10], false));

				editorLayout.addComponent(mainSlider, 0);
				editorLayout.addComponent(valueSlider, 0);
				editorLayout.addComponent(flagCheckBox, 0);
				editorLayout.addComponent(otherCheckBox, 0);

				editorLayout.addStretch(10);
			}

			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Unlike the other handlers, this one rethrows after recording, so the caller also
			// sees the failure.
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Before the editor exists there is nothing to read, and the parameters keep their
			// current values.
			if (editorLayout == null) return;
			parameters.double_put(STRINGS[11], mainSlider.getDoubleValue());
			parameters.double_put(STRINGS[9], valueSlider.getDoubleValue());
			parameters.bool_put(STRINGS[7], flagCheckBox.isSelected());
			parameters.bool_put(STRINGS[10], otherCheckBox.isSelected());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// /////////////////////////////// //
	// /////////////////////////////// //
	// //////////////// Processing
	// ////////////// //
	// ////////////////////////////// //
	// ////////////////////////////// //

	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			this.ensemble = ensemble;

			// Falls back to 200 when the parameter is absent.
			double intervalSeconds = parameters.double_get(STRINGS[11], 200);
			float factor = (float) (parameters.double_get(STRINGS[9], 2));
			boolean isVertical = parameters.bool_get(STRINGS[7], false);
			boolean excludeSpikes = parameters.bool_get(STRINGS[10], false);

			// The slider value is treated as a percentage: a setting of 2 reaches applyPrePost as
			// 0.02.
			factor *= 0.01f;

			// Uses the magnitude, so both 3 and -3 are rejected while -10 passes; on rejection no
			// trace is touched and the run is marked failed.
			if (Math.abs(intervalSeconds) < 4)
			{
				success = false;
				errorMessage = STRINGS[3];
				return;
			}
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				// Traces without data are left unchanged.
				if (trace.hasData())
				{
					FloatArrayWrapper array = trace.data();

					if (buffer == null) buffer = new float[array.length()];
					// Keeps the buffer exactly as long as the trace, since copyToArray and
					// insertArray both work on the full length.
					if (buffer.length != array.length()) buffer = new float[array.length()];
					array.copyToArray(buffer);
					// The window in samples is truncated toward zero; for example 200 with a
					// sample interval of 0.5 gives 400 samples.
					int intervalSamples = (int) (intervalSeconds / array.getSampleInterval());

					// The vertical checkbox is passed negated.
					renormalizer.applyPrePost(buffer, factor, intervalSamples, !isVertical, excludeSpikes);

					// Writing back modifies the trace in place, so the output ensemble is the same
					// object that was passed in.
					array.insertArray(buffer, buffer.length);
				}
			}
		}
		catch (Exception e)
		{
			// Traces processed before the exception keep their new values; only the status fields
			// record the failure.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	// /////////////////////////////// //
	// /////////////////////////////// //
	// ////////// Output Management
	// /////////// //
	// ////////////////////////////// //
	// ////////////////////////////// //

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		if (index != 0) return false;
		// True only once work has stored an ensemble.
		return (ensemble != null) ? true : false;
	}

	public String outputName(int index) throws Exception
	{
		// Any index other than 0 gets a different name instead of an error.
		if (index == 0) return STRINGS[8];
		return STRINGS[1];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		// Only index 0 yields the ensemble; any other index yields null.
		if (index == 0) return ensemble;
		return null;
	}

	private final static String[] STRINGS;
	static
	{
		// Decodes the packed string table: length-prefixed chunks in two parts, each XOR-masked.
		String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 8;
		int position = -1;
		int seed = 39;
		boolean lastPart = false;
		while (packed.length() > 0)
		{
			char[] chunk = packed.substring(++position, position + chunkLength).toCharArray();
			for (int k = 0; k < chunk.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 37;
						break;
					default:
						mask = 34;
						break;
				}
				chunk[k] = (char) (chunk[k] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chunk).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) break;
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			position = -1;
			seed = 13;
		}
		STRINGS = decoded;
	}
}
