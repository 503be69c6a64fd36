/*
 * Applies a time-varying gain to every data-bearing trace of an ensemble, in place. For each
 * sample past the first window, the gain is the ratio of the absolute-amplitude sum over a
 * trailing window to the running total of all absolute amplitudes so far, raised to an integer
 * power and floored at MIN_VALUE. The first two windows of each trace are excluded from both sums.
 * A slider and a text field in the lazily built editor feed the parameters through
 * updateParameters, and work keeps the ensemble it processed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MovingAverageGain extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{

	// /////////////////////////
	// // ATTRIBUTES
	// /////////////////////////////////

	protected Ensemble ensemble = null;
	/**
	 * Reused per-trace arrays, reallocated when a trace's length differs from the previous one;
	 * samples holds the trace, scratch its absolute values.
	 */
	protected float[] samples = null;
	protected float[] scratch = null;

	// Editor widget
	protected LinearLayoutWidget editorLayout;
	/**
	 * Null until editorWidget builds the editor, which updateParameters checks via editorLayout.
	 */
	protected SliderWidget windowSlider;
	protected JTextField lengthField;

	// ////////////////////////////// //
	// ////////////////////////////// //
	// /////////////////// Identifiers
	// ////////////////// //
	// ////////////////////////////// //
	// ////////////////////////////// //

	{
		workerName = STRINGS[3];
		category = STRINGS[7];
		description = STRINGS[0];
		enabled = true;
	}

	/**
	 * Lower bound on the gain, so no sample is scaled by less than 0.2.
	 */
	final static double MIN_VALUE = 0.2;

	public MovingAverageGain()
	{
	}

	@Override
	public String uniqueID()
	{
		return STRINGS[12];
	}

	// /////////////////////////// //
	// /////////////////////////// //
	// Binding
	// ////////////////// //
	// //////////////////////////// //
	// //////////////////////////// //

	/* IParameterWidgetListener bindings */

	public void handleParameterWidgetChanged(Object item)
	{
		try
		{
			// Slider changes store the values and broadcast a change.
			updateParameters(true);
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
			// A JTextField fires its action on Enter, so typing alone stores nothing until Enter
			// is pressed.
			if (event.getSource() == lengthField) updateParameters(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// /////////////////////////////// //
	// /////////////////////////////// //
	// Editor Widget
	// //////////////// //
	// //////////////////////////////// //
	// //////////////////////////////// //
	protected void updateParameters(boolean sendEvent)
	{
		try
		{
			if (editorLayout == null) return;

			// The integer is parsed from the field's text by Tools_Widget.extractInteger before
			// being stored.
			int length = Tools_Widget.extractInteger(lengthField, 2, 1, 20);
			parameters.int_put(STRINGS[1], length);
			parameters.double_put(STRINGS[5], windowSlider.getDoubleValue());

			// getParametersFromWidget passes false, so a plain read of the widgets sends no
			// broadcast.
			if (sendEvent) broadcast(this, STRINGS[4]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null) return;

			updateParameters(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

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
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// this is passed as the slider's listener, so slider moves arrive at
				// handleParameterWidgetChanged.
				windowSlider = new SliderWidget(this, null, STRINGS[11], 0, parameters.double_get(STRINGS[5], 50), 1, 500);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

				editorLayout.addComponent(windowSlider, 0);

				GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, 0);
				int length = parameters.int_get(STRINGS[1], 2);

				lengthField = new JTextField(Integer.toString(length));
				lengthField.addActionListener(this);
				// The label and lengthField share one row of the three-column grid created just
				// above.
				gridLayout.addSimple(1, new JLabel(STRINGS[10]), lengthField);

				editorLayout.addStretch(10);
			}

			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	// /////////////////////////////// //
	// /////////////////////////////// //
	// ///////////// Processing
	// ///////////// //
	// ////////////////////////////// //
	// ////////////////////////////// //

	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			this.ensemble = ensemble;

			// Defaults are an exponent of 2 and a window of 50 when the parameters are absent.
			int factor = parameters.int_get(STRINGS[9], 2);
			double intervalSeconds = parameters.double_get(STRINGS[6], 50);

			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (trace.hasData())
				{
					FloatArrayWrapper array = trace.data();

					if (samples == null) samples = new float[array.length()];
					if (samples.length != array.length()) samples = new float[array.length()];
					if (scratch == null) scratch = new float[array.length()];
					if (scratch.length != array.length()) scratch = new float[array.length()];
					array.copyToArray(samples);

					int intervalSamples = (int) (intervalSeconds / (double) array.getSampleInterval());
					// The window is at least 2 samples; for example 0.5 over a sample interval of
					// 1 truncates to 0 and becomes 2.
					intervalSamples = Math.max(2, intervalSamples);

					// The first two windows are zeroed in scratch and never enter either sum; a
					// trace shorter than two windows throws an index exception here, which the
					// catch turns into a failed run.
					for (int j = 0; j < intervalSamples * 2; j++)
						scratch[j] = 0;
					for (int j = intervalSamples * 2; j < samples.length; j++)
						scratch[j] = Math.abs(samples[j]);

					// sum covers the moving window, gross accumulates everything seen so far
					double sum = 0.0;
					// Starting above zero keeps the first divisions finite: over the zeroed
					// stretch the ratio is 0/1e-40 = 0, so samples from one to two windows in get
					// the 0.2 floor, while samples before one window are never scaled.
					double gross = 1.0e-40;
					for (int j = 0; j < intervalSamples; j++)
					{
						sum += scratch[j];
						gross += scratch[j];
					}
					// Example with window 2 and scratch 0,0,0,0,2,2,2: at j=4 and j=5 sum equals
					// gross, giving gain 1; at j=6 sum is 4 and gross 6, so the ratio 0.667
					// squared gives 0.444.
					for (int j = intervalSamples; j < samples.length; j++)
					{
						sum -= scratch[j - intervalSamples];
						sum += scratch[j];
						gross += scratch[j];
						double value = sum / gross;
						// sum never exceeds gross because both add the same non-negative values
						// and gross also keeps earlier ones, so for exponents of zero or more the
						// gain lies between the 0.2 floor and 1.
						double gain = Math.pow(value, factor);
						gain = Math.max(gain, MIN_VALUE);
						samples[j] *= (float) gain;
					}

					// Writes the scaled samples back into the trace, so the output ensemble is the
					// one passed in.
					array.insertArray(samples, samples.length);
				}
			}
		}
		catch (Exception e)
		{
			// Traces already scaled keep their gain; only the status fields record the failure.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	// /////////////////////////////// //
	// /////////////////////////////// //
	// //////// Output Management
	// ////////////// //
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
		if (index == 0) return STRINGS[8];
		return STRINGS[2];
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
		String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 9;
		int position = -1;
		int seed = 113;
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
						mask = 44;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 27;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 18;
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
			chunkLength = 32;
			position = -1;
			seed = 42;
		}
		STRINGS = decoded;
	}
}
