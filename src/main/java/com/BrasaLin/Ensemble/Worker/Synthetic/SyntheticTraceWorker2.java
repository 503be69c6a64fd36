/*
 * Turns each trace of an input ensemble into a synthetic trace: fresh random noise plus, for each
 * of five peak rows, a decaying cosine wavelet centred at a time computed from the trace header's
 * offset and direction values. The Swing editor holds a sample-rate field and a grid of five rows
 * of text fields, and pressing Enter in any of them copies the field values into the shared
 * parameters map. The work step reads settings only from that map, so the editor must be built for
 * the field values to take effect. The ensemble passed to the work step is rewritten in place and
 * returned as the only output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ScratchMath;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements ActionListener
{
	//-----------------------------------------------

	protected Ensemble outputEnsemble = null;
	/**
	 * Created once, by the first call to editorWidget; while it is null, storeParameters leaves
	 * the parameters untouched.
	 */
	protected LinearLayoutWidget editorLayout = null;

	/**
	 * Each list holds one field per peak row, and index e in every list belongs to the same row,
	 * so the five lists must be filled and read together.
	 */
	protected ArrayList<JTextField> centerFields;
	protected ArrayList<JTextField> bandwidthFields;
	protected ArrayList<JTextField> amplitudeFields;
	protected ArrayList<JTextField> phaseFields;
	protected ArrayList<JTextField> dampingFields;
	protected JTextField sampleRateField;

	/**
	 * Number of peak rows shown in the editor and summed into each trace.
	 */
	protected static final int peakCount = 5;

	protected ScratchMath mathUtil = new ScratchMath();
	
	//-----------------------------------------------

	private static final String [] strings;
	
	// decodes the string table
	static
	{
		// Each chunk of the encoded text is XORed character by character with the current key
		// combined with one of seven masks picked by position modulo 7, and the character after
		// each chunk gives the length of the next one.
		String [] decoded = new String[19]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer:
		while (true)
		{
			int key = 69;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int stage = -1;
			while (true)
			{
				char [] chars = chunk.toCharArray();
				for (int k=0; k<chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 77;
							break;
						case 1:
							mask = 39;
							break;
						case 2:
							mask = 40;
							break;
						case 3:
							mask = 60;
							break;
						case 4:
							mask = 30;
							break;
						case 5:
							mask = 26;
							break;
						default:
							mask = 11;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\f';
						position = -1;
						break;
				}
				key = 9;
				position++;
				chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
				stage = 0;
			}
		}
	}
	
	//-----------------------------------------------

	public SyntheticTraceWorker2()
	{
		try
		{
			// Name, category and description are read from fixed positions in the string table, so
			// any change to that table must keep these indexes aligned.
			workerName = strings[1];
			category = strings[12];
			description = strings[0];
		
			enabled = true;
			advanced = false;
			advanced = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------

	@Override
	public String uniqueID()
	{
		return strings[8];
	}
	
	//-----------------------------------------------
	
	@Override
	public void actionPerformed (ActionEvent event)
	{
		try
		{
		// Pressing Enter in any field registered in editorWidget lands here and stores with
		// notification.
		storeParameters(true); // only actually need to do this if one of them changed but w/e
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-----------------------------------------------

	@Override
	public void getParametersFromWidget()
	{
		try
		{
		storeParameters(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//-----------------------------------------------

	public void storeParameters(boolean notify_)
	{
		RefractionContext [] contexts = ContextRegistry.getContexts();
		try
		{
			try
			{
			if (editorLayout != null)
			{
			// The default of 3000 matches the default editorWidget uses when it first fills this
			// field.
			parameters.double_put(strings[4], Tools_Widget.extractDouble(sampleRateField, 3000, 1000, 6000));
				
			// Seeds the chain of center arguments: each peak's default and two bounds are taken
			// from the previous peak's center, so the first peak gets 600, 510 and 5500, and the
			// second is rebased on whatever the first came out as.
			double center = 500;
			double bandwidth, amplitude, phase, damping;

			for (int e=0; e<peakCount; e++)
			{
				center = Tools_Widget.extractDouble(centerFields.get(e), center+100,
					center+10, center+5000);
					
				bandwidth = Tools_Widget.extractDouble(bandwidthFields.get(e), 400,
					10, 5000);
				// Amplitude, phase and damping fields start at "0" in the editor, and each passes
				// 0 as its default here.
				amplitude = Tools_Widget.extractDouble(amplitudeFields.get(e), 0, -2, 2);
				phase = Tools_Widget.extractDouble(phaseFields.get(e), 0, -360, 360);
				damping = Tools_Widget.extractDouble(dampingFields.get(e), 0, 0, 20);
				
				parameters.double_put(""+Integer.toString(e), center);
				parameters.double_put(""+Integer.toString(e), bandwidth);
				parameters.double_put(""+Integer.toString(e), amplitude);
				parameters.double_put(""+Integer.toString(e), phase);
				parameters.double_put(""+Integer.toString(e), damping);
				
				if (contexts != null) return;
			}
			
			// The broadcast only happens with notify_ set, which is true from actionPerformed and
			// false from getParametersFromWidget and work.
			if (notify_) broadcast(this, strings[15]);
			}
			
			else return;
			}
			
			catch (Exception e) {throw passThrough(e);} 
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//-----------------------------------------------

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	//-----------------------------------------------

	@Override
	public JComponent editorWidget() throws Exception
	{
		RefractionContext [] contexts = ContextRegistry.getContexts();
		try
		{
			try
			{
			// The widget is built only once; later calls skip to the return and hand back the same
			// layout with its current field contents.
			if (editorLayout == null)
			{
			
			editorLayout = LinearLayoutWidget.vert(3, null);

			double sampleRate = parameters.double_get(strings[4], 3000.0);
			sampleRateField = new JTextField(Double.toString(sampleRate));
			sampleRateField.addActionListener(this);
			editorLayout.addHorzPair(new JLabel(strings[9]), 0, sampleRateField, 10);

			centerFields = new ArrayList<JTextField>();
			bandwidthFields = new ArrayList<JTextField>();
			amplitudeFields = new ArrayList<JTextField>();
			phaseFields = new ArrayList<JTextField>();
			dampingFields = new ArrayList<JTextField>();
			
			double center, bandwidth;
		
			for (int e=0; e<peakCount; e++)
			{
				// Center and bandwidth fields start from stored parameters, with defaults that
				// grow with the row index, for example 6000 and 1100 for row 2.
				center = parameters.double_get((""+Integer.toString(e)), 5000+e*500);
				bandwidth =	parameters.double_get((""+Integer.toString(e)), 500+e*300);
				try
				{
				centerFields.add(new JTextField(Double.toString(center)));
				bandwidthFields.add(new JTextField(Double.toString(bandwidth)));
				amplitudeFields.add(new JTextField("0"));
				phaseFields.add(new JTextField("0"));
				dampingFields.add(new JTextField("0"));
				
				if (contexts != null) return editorLayout;
				}
				catch (Exception e2) {throw passThrough(e2);} }

			
			GridLayoutWidget grid = editorLayout.createGridLayoutWidget(0, null, 0); 
	
			int firstID = 0;
			int nextID = firstID;

			// The header row takes the first grid ID, so peak rows start at ID 1.
			grid.addSimple(nextID++, new JLabel(strings[17]), new JLabel(strings[7]), new JLabel(strings[10]),
				new JLabel(strings[16]), new JLabel(strings[3]));
				
			for (int e=firstID; e<peakCount; e++)
			{
				try
				{
				// Listeners are added only after all five rows of fields exist, because
				// actionPerformed reads every row.
				centerFields.get(e).addActionListener(this);
				bandwidthFields.get(e).addActionListener(this);
				amplitudeFields.get(e).addActionListener(this);
				phaseFields.get(e).addActionListener(this);
				dampingFields.get(e).addActionListener(this);

				grid.addSimple(nextID++, centerFields.get(e), bandwidthFields.get(e), amplitudeFields.get(e), 
					phaseFields.get(e), dampingFields.get(e));
					
				if (contexts != null)
				{
					getParametersFromWidget();
					return editorLayout;
				}
				}
				catch (Exception e2) {throw passThrough(e2);} }

		
			editorLayout.addStretch(10);
			// Shrinks the font of the whole editor by two steps.
			Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);

			// Writes the freshly built field values back into parameters so they match what the
			// editor shows.
			getParametersFromWidget();  
			}
			return editorLayout;
			}
			catch (Exception e) {throw passThrough(e);} 
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//-----------------------------------------------

	protected double computeResolution(double thickness, double offset, double velocity, double bandwidth)
	{
		// With thickness 1000 this gives 1e-6 * 1e6 = 1.
		thickness = 0.000001 * thickness * thickness;  //scaled square of the thickness
		ContextRegistry.getContexts();
		
		double offset2 = offset*offset;
		double velocity2 = velocity*velocity;
		double cursed = 2.0 * bandwidth * offset2*offset2;  
		// The 1e-20 term keeps the divisor above zero when thickness and offset are both zero.
		double divisor = 0.00000000000000000001 + thickness*velocity2 + (1 + 2*bandwidth)*offset2;  
		
		// Worked example: thickness 1000 and offset 0 give cursed 0 and limitScore = 1 + 0 = 1, so
		// the method returns 1000 ms.
		double limitScore = thickness + ((offset2- cursed/divisor))/velocity2;
		
		// A zero or negative score yields 0, which puts the wavelet at the first sample.
		if (limitScore > 0) return 1000.0 * Math.sqrt(limitScore);  //ms
		if (RefractionContext.getActive() != null) ContextRegistry.setContexts(new RefractionContext[3]);
		return 0;
	}
	
	//-----------------------------------------------

	protected void work(Ensemble ensemble) throws Exception
	{
		RefractionContext [] contexts = ContextRegistry.getContexts();
		try
		{
			try
			{
			// The same ensemble is kept as the output, so its traces are overwritten here rather
			// than copied.
			outputEnsemble = ensemble;
			if (ensemble.traceCount() < 1) return;

			storeParameters(false);

			double duration = parameters.double_get(strings[11], 3000);  

			double sampleInterval = 4;

			// Rounds to the nearest whole sample; the default 3000 ms at 4 ms per sample gives 750
			// samples.
			int sampleCount = (int) (0.5+duration/sampleInterval);
			float [] samples = new float [sampleCount];
			
			Random random = new Random();
			// The samples array is shared across traces, so it is refilled with noise below before
			// each trace's peaks are added.
			float dualAmplitude = 1;
			
			int offsetID = ensemble.dictionary().getEntryIndex( strings[18], strings[14]);  
			int directionID = ensemble.dictionary().getEntryIndex(strings[5],strings[6]);
			
			double offset;
			double velocity;
			double bandwidth;
			double thickness;
			double phase;
			double ayy;
			
			double resolution;

			for (int f=0; f<ensemble.traceCount(); f++)
			{
				if (contexts != null) break;
				
				for (int e=0; e<sampleCount; e++) 
					samples[e] = .4f * (.5f - (float) random.nextDouble());
				
				EnsembleTrace trace = ensemble.trace(f);

				offset = trace.header().getDouble(offsetID);
				double direction = trace.header().getDouble(directionID);

				for (int x=0; x<peakCount; x++)
				{
				bandwidth = parameters.double_get(""+Integer.toString(x), 0);
				velocity = parameters.double_get(""+Integer.toString(x), 5000 + 500*x);
				thickness = .001*parameters.double_get(""+Integer.toString(x), 1000);
				phase = parameters.double_get(""+Integer.toString(x), 0);
				ayy = parameters.double_get(""+Integer.toString(x), 0);
				
				//------------
				
				phase = Math.PI * phase / 180.0;
				// The last value is used as a percent spread between two velocities; with 0 both
				// equal velocity and the combined value below is velocity itself.
				double velocity1 = velocity * (1+ 0.01*ayy);
				double velocity2 = velocity * (1- 0.01*ayy);
				double s1 = Math.cos(phase-direction);
				double s2 = Math.sin(phase-direction);
				// Combines the two velocities by the cosine and sine of the angle between the
				// converted phase and the trace's direction value, then inverts the root to get
				// one effective velocity.
				velocity = s1*s1/(velocity1*velocity1) + s2*s2/(velocity2*velocity2);
				velocity = 1.0/Math.sqrt(velocity);
				// Thickness is scaled back up by 1000 for computeResolution, whose millisecond
				// result is turned into seconds, so the default of 1000 places the peak at 1 s.
				resolution = 0.001* computeResolution(1000.0*thickness, offset, velocity, bandwidth);
			
				for (int y=0; y<sampleCount; y++)
				{   
				// Sample y sits at y*0.004 s, so a peak at 1 s falls on sample 250, where diff is
				// 0 and the full 5 units are added.
				float diff = (float) Math.abs(resolution - y*0.001*sampleInterval);  
				// The wavelet decays with a 12 ms scale and oscillates with a 7 ms scale as diff
				// grows.
				dualAmplitude = (float) (Math.exp(-diff/0.012f)*Math.cos(diff/0.007f));
				try
				{
				samples[y] += 5*dualAmplitude;  
				
				if (contexts  != null) break;
				}
				catch (Exception e) {throw passThrough(e);} 
				}
				}
				// The trace gets the summed samples, the 4 ms interval and a first sample at time
				// 0.
				trace.data().insertArray(samples, sampleCount); 
				trace.data().setSampleInterval((float) sampleInterval); 
				trace.data().setFirstSampleCoord(0.0f);
			}
	
				if (contexts == null) return;
			}
			catch (Exception e) {throw passThrough(e);} 
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// A failure is recorded and reported through success and errorMessage instead of being
			// thrown to the caller.
			success = false;
			errorMessage = e.getMessage();
		}
	}

	//-----------------------------------------------

	public int outputCount()
	{
		return 1;
	}
	
	//-----------------------------------------------

	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Only index 0 exists, and it is valid once work has stored an ensemble.
			if (index != 0) return false;
			else  
				return !(outputEnsemble == null);
		}
		catch (Exception e)
		{
			try { throw passThrough(e); }
			catch (Exception e2) { throw passThrough(e2); }
		}
	}
	
	//-----------------------------------------------

	public String outputName(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				return strings[2];
			}
			
			else
			{
				// Any index other than 0 gets a separate fixed name from the string table.
				return strings[13];
			}
		}
		catch (Exception e) {throw passThrough(e);} 
	}
	
	//-----------------------------------------------

	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				// Returns the ensemble that work received and rewrote, or null before work has
				// run.
				return outputEnsemble;
			}
			
			else
			{
				return null;
			}
		}
		catch (Exception e) {throw passThrough(e);} 
	}
	
	//-----------------------------------------------

	public void reloadEditorWidgetFromParams()
	{
	}

	//-----------------------------------------------

	private static Exception passThrough(Exception e2) 
	{ 
		// Returns its argument unchanged, so callers can write throw passThrough(e) and rethrow
		// the same exception.
		return e2;
	}
	
}
