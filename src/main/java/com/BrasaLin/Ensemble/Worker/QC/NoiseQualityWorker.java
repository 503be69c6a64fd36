package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseQualityWorker  extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{

	protected ArrayRenormalization normalizer = new ArrayRenormalization();
	
	protected Ensemble ensemble = null;
	protected float[] traceSamples = null;
	
	protected LinearLayoutWidget layoutWidget;
	protected SliderWidget sliderWidget;
	protected JCheckBox applyNoiseCheckBox;
	protected JTextField noiseThresholdField;
	
	protected JCheckBox dcBiasCheckBox;
	protected JTextField dcBiasWindowField;
	
	protected Tools_Ensemble tools = new Tools_Ensemble();

	private static final String[] TEXT;

	// Decodes the packed string table
	static
	{
		String[] decoded = new String[30]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0007';
		int pos = -1;
		outer: while (true)
		{
			int key = 68;
			pos++;
			String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 102;
							break;
						case 1:
							mask = 91;
							break;
						case 2:
							mask = 10;
							break;
						case 3:
							mask = 39;
							break;
						case 4:
							mask = 46;
							break;
						case 5:
							mask = 5;
							break;
						default:
							mask = 111;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass)
				{
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(pos);
							break;
						}
						TEXT = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = ""
								.length();
						chunkLength = '\u0019';
						pos = -1;
						break;
				}
				key = 53;
				pos++;
				chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
				pass = 0;
			}
		}
	}

	public NoiseQualityWorker()
	{
		try
		{
			workerName = TEXT[5];
			category = TEXT[8];
			description = TEXT[23];
			enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public String uniqueID() {
		return TEXT[19];
	}
	
	
	protected void saveWidgetParameters(boolean notifyOfParameterChange)
	{
		try
		{
			parameters.double_put(TEXT[22], sliderWidget.getDoubleValue());
			
			double lDouble = Tools_Widget.extractDouble(noiseThresholdField, 10.0, 0.01, 100.0);
			parameters.double_put(TEXT[15], lDouble);
			parameters.bool_put(TEXT[3], applyNoiseCheckBox.isSelected());
			
			
			parameters.bool_put(TEXT[17], dcBiasCheckBox.isSelected());
			lDouble = Tools_Widget.extractDouble(dcBiasWindowField, 100.0, 10.0, 3000.0);
			parameters.double_put(TEXT[11], lDouble);
			
			if (notifyOfParameterChange)
				broadcast(this, TEXT[24]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	

	public void actionPerformed(ActionEvent e)
	{
		try 
		{
			saveWidgetParameters(true);
		}
		catch (Exception e2) { ExceptionMonitor.add(e2); }
	}

	@Override
	public void handleParameterWidgetChanged(Object WidgetSource) 
	{
		try
		{
			saveWidgetParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	@Override
	public void getParametersFromWidget() 
	{
		try 
		{
			if (layoutWidget == null)
				return;
			saveWidgetParameters(false);
		} 
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void reloadEditorWidgetFromParams() 
	{
		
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
			if (layoutWidget == null)
			{
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double sliderValue = parameters.double_get(TEXT[6], 100);
				sliderWidget = new SliderWidget(this, null, TEXT[7], 0, sliderValue, 12.0, 2000.0);
				sliderWidget.setRangeLocked(false);
	
				Tools_FontChanger.changeSizeOfFont(sliderWidget, -1, null, true);
				layoutWidget.addComponent(sliderWidget, 0);
	
				
				LinearLayoutWidget subgroup = layoutWidget.createVertical(0, TEXT[16], 0);
				
				boolean checkEnabled = parameters.bool_get(TEXT[2], true);
				applyNoiseCheckBox = new JCheckBox(TEXT[27]);
				applyNoiseCheckBox.setSelected(checkEnabled);
				applyNoiseCheckBox.addActionListener(this);
				subgroup.addComponent(applyNoiseCheckBox, 0);
				
				double noiseThreshold = parameters.double_get(TEXT[29], 20);
				noiseThresholdField = subgroup.createSubTextField(TEXT[28], Double.toString(noiseThreshold), this);
				
				
				
				subgroup = layoutWidget.createVertical(0, TEXT[25], 0);
				
				checkEnabled = parameters.bool_get(TEXT[9], true);
				dcBiasCheckBox = new JCheckBox(TEXT[13]);
				dcBiasCheckBox.setSelected(checkEnabled);
				dcBiasCheckBox.addActionListener(this);
				subgroup.addComponent(dcBiasCheckBox, 0);
				
				double filterSize = parameters.double_get(TEXT[4], 150);
				dcBiasWindowField = subgroup.createSubTextField(TEXT[14], Double.toString(filterSize), this);
				dcBiasWindowField.addActionListener(this);
				
				
				layoutWidget.addStretch(10);
			}
			return layoutWidget;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	public void setSliderValue(double value)
	{
		try 
		{
			parameters.double_put(TEXT[22], value);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setNoiseThreshold(double value)
	{
		try 
		{
			parameters.double_put(TEXT[15], value);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setApplyNoiseFlag(boolean value)
	{
		try 
		{
			parameters.bool_put(TEXT[3], value);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setDcBiasEnabled(boolean value)
	{
		try 
		{
			parameters.bool_put(TEXT[17], value);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	
	@Override
	protected void work(Ensemble inputEnsemble) throws Exception 
	{
		String uniqueId = FrequencySpikeWorker.getWorkTag();
		
		try
		{
			ensemble = inputEnsemble;

			double zracAvgWindow = parameters.double_get(TEXT[22], 100);
			double noiseThreshold = parameters.double_get(TEXT[15], 10.0);
			boolean applyNoiseFlag = parameters.bool_get(TEXT[3], true);

			
			
			if (Math.abs(zracAvgWindow) < 4.0) 
			{
				success = false;
				errorMessage = TEXT[18];
				return;
			}
			
			int noiseHeaderKey = inputEnsemble.dictionary().addEntry(TEXT[1], TEXT[12], DataType.Double);
			
			
			for (int i=0; i<inputEnsemble.traceCount(); i++)
			{
				EnsembleTrace theTrace = inputEnsemble.trace(i);
				
				if (uniqueId != null)
					break;
				if (!theTrace.hasData())
					continue;
				FloatArrayWrapper zvalues = theTrace.data();

				//Copy the trace values into a local array
				if (traceSamples == null)
					traceSamples = new float[zvalues.length()];

				if (traceSamples.length != zvalues.length())
					traceSamples = new float[zvalues.length()];

				zvalues.copyToArray(traceSamples);

				
				
				//Convert the averaging window to a sample count
				int numSamplesForAverage = (int)(zracAvgWindow / zvalues.getSampleInterval());
				
				
				float noise = 100.0f * normalizer.computeNoiseLevel(traceSamples, numSamplesForAverage);
				theTrace.header().putDouble(noiseHeaderKey, noise);
				theTrace.noiseMute = false;
				
				if (applyNoiseFlag)
				{
					//Now apply our threshold.  Noisy traces are set to drop:
					if (noise > noiseThreshold)
					{
						theTrace.noiseMute = true;
					}
				}
			}
			
			
			
			//Now for dc bias computation:
			double dcBiasWindow = parameters.double_get(TEXT[11], 150);
			boolean dcBiasMuteEnabled = parameters.bool_get(TEXT[17], true);

			tools.computeDCBias(inputEnsemble, dcBiasMuteEnabled, dcBiasWindow);

			
			//Merge in with any existing trace mute attributes:
			if (inputEnsemble.dictionary().containsEntry(TEXT[20], TEXT[26]))
			{
				int headerKey = inputEnsemble.dictionary().getEntryIndex(TEXT[20], TEXT[10]);
				
				for (int i=0; i<inputEnsemble.traceCount(); i++)
				{
					EnsembleTrace theTrace = inputEnsemble.trace(i);
					
					boolean overallDrop = theTrace.header().getBool(headerKey);
					
					if (uniqueId != null)
						break;
						
					if (applyNoiseFlag)
						overallDrop = overallDrop || theTrace.noiseMute;
					
					if (dcBiasMuteEnabled)
						overallDrop = overallDrop || theTrace.dcBiasMute;
					
					theTrace.header().putBool(headerKey, overallDrop);
				}
			}

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
		
		
		if (RefractionContext.getActive() != null)
			FrequencySpikeWorker.setWorkTag("");
	}

	@Override
	public int outputCount() 
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception 
	{
		try
		{
			if (index != 0)
				return false;
			return (ensemble != null) ? true : false;
		}
		catch (Exception e) { throw e; }
	}

	@Override
	public String outputName(int index) throws Exception 
	{
		try
		{
			if (index == 0)
				return TEXT[0];
			return TEXT[21];
		}
		catch (Exception e) { throw e; }
	}

	@Override
	public Ensemble output(int index) throws Exception 
	{
		try
		{
			if (index == 0)
				return ensemble;
			return null;
		}
		catch (Exception e) { throw e; }
	}

}
