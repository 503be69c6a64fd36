package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	private static final String[] lookupStrings;

	static
	{
		String[] strings = new String[16]; java.util.Arrays.fill(strings, "");
		int index = 0;
		String lookupString = "";
		int stringLength = lookupString.length();
		char delimiter = 5;
		int position = -1;
		int key = 41;
		boolean secondBlock = false;
		while (lookupString.length() > 0) 
		{
			position++;
			char[] chars = lookupString.substring(position, position + delimiter).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0: mask = 70; break;
					case 1: mask = 28; break;
					case 2: mask = 106; break;
					case 3: mask = 11; break;
					case 4: mask = 124; break;
					case 5: mask = 120; break;
					default: mask = 87; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			strings[index++] = new String(chars).intern();
			
			position += delimiter;
			if (position < stringLength)
			{
				delimiter = lookupString.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			
			//switch over to the second block, which uses another key
			lookupString = "";
			stringLength = lookupString.length();
			delimiter = 14;
			position = -1;
			key = 66;
			secondBlock = true;
		}
		lookupStrings = strings;
	}
	
	public AzimuthFilterWorker()
	{
		try
		{
			workerName = lookupStrings[2];
			category = lookupStrings[14];
			description = lookupStrings[1];
			enabled = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected Ensemble filteredEnsemble = null;
	
	protected LinearLayoutWidget editorLayout;
	
	protected SliderWidget startSlider;
	protected SliderWidget endSlider;
	
	protected JCheckBox includeCheckbox;
	
	protected AzimuthSelector azimuthSelector = new AzimuthSelector();
	
	public String uniqueID()
	{
		return lookupStrings[8];
	}
	
	public void handleParameterWidgetChanged(Object obj)
	{
		try
		{
			saveParameters(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	protected void saveParameters(boolean broadcastChanges)
	{
		try
		{
			parameters.double_put(lookupStrings[0], startSlider.getDoubleValue());
			parameters.double_put(lookupStrings[7], endSlider.getDoubleValue());
			parameters.bool_put(lookupStrings[4], includeCheckbox.isSelected());
			
			if (broadcastChanges)
				broadcast(this, lookupStrings[9]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object obj1, Object obj2)
	{
		
	}
	
	public void itemStateChanged(ItemEvent e)	
	{
		try
		{
			saveParameters(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent e)	
	{
		try
		{
			saveParameters(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void getParametersFromWidget()	
	{
		try
		{
			if (editorLayout == null)
				return;
			
			saveParameters(false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public boolean hasEditorWidget()
	{
		return true; //we have one and should be asked to make it.
	}
	
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double startDegrees = parameters.double_get(lookupStrings[6], 0.0);
				double endDegrees   = parameters.double_get(lookupStrings[10], 45.0);
				boolean include   = parameters.bool_get(lookupStrings[13], true);
				
				startSlider = new SliderWidget(this, null, lookupStrings[5], 0, startDegrees, 0.0, 360.0);
				startSlider.setRangeLocked(false);
				
				includeCheckbox = new JCheckBox(lookupStrings[12]);
				includeCheckbox.addActionListener(this);
				includeCheckbox.setSelected(include);
				
				endSlider = new SliderWidget(this, null, lookupStrings[3], 0, endDegrees, 0.0, 180.0);
				endSlider.setRangeLocked(true);
				
				editorLayout.addComponent(startSlider, 0);
				editorLayout.addComponent(includeCheckbox, 0);
				editorLayout.addComponent(endSlider, 0);
				editorLayout.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
				
			}
			
			return editorLayout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/*
	 * main work method.
	 */
	protected void work(Ensemble ensemble) throws Exception
	{
		boolean isServer = ModelListener.getStopToken() != null;
		
		try
		{
			filteredEnsemble = ensemble.clone();

			double minimumAngleInDegrees	= parameters.double_get(lookupStrings[6], 0.0);
			double maximumAngleInDegrees	= parameters.double_get(lookupStrings[10], 45.0);
			boolean include					= parameters.bool_get(lookupStrings[13], true);
			
			minimumAngleInDegrees *= Math.PI;
			minimumAngleInDegrees /= 180.0;
			
			maximumAngleInDegrees *= Math.PI;
			maximumAngleInDegrees /= 180.0;
			
			azimuthSelector.setLimits(minimumAngleInDegrees, maximumAngleInDegrees, include);
			
			filteredEnsemble.filterAzimuth(azimuthSelector);
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
		
		try
		{
			if (isServer)
				RefractionContext.apply(new int[4]);
		}
		catch(Exception ex)
		{
			throw passThrough(ex);
		}
	}	
	
	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int i)  throws Exception
	{
		try 
		{
			if (i != 0)
				return false;
			return filteredEnsemble != null;
		}
		catch(Exception ex)
		{
			throw passThrough(ex);
		}		
	}

	public String outputName(int i)  throws Exception
	{
		try
		{
			switch (i)
			{
				case 0: return lookupStrings[15];
				default: return lookupStrings[11];
			}
		}
		catch(Exception ex)
		{
			throw passThrough(ex);
		}
	}

	public Ensemble output(int i)  throws Exception
	{
		try
		{
			switch (i)
			{
				case 0: return filteredEnsemble;
				default: return null;
			}
		}
		catch(Exception ex)
		{
			throw passThrough(ex);
		}
		
	}
	
	public void reloadEditorWidgetFromParams()
	{

	}
	
	private static Exception passThrough(Exception ex)
	{
		return ex;
	}
}
