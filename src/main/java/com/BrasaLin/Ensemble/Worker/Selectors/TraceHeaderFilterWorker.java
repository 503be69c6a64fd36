package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceHeaderFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	protected Ensemble filteredEnsemble = null;

	private static final String[] lookupStrings;

	static
	{
		String[] strings = new String[20]; java.util.Arrays.fill(strings, "");
		int index = 0;
		String lookupString = "";
		int stringLength = lookupString.length();
		char delimiter = 35;
		int position = -1;
		int key = 13;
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
					case 0: mask = 53; break;
					case 1: mask = 37; break;
					case 2: mask = 12; break;
					case 3: mask = 95; break;
					case 4: mask = 4; break;
					case 5: mask = 30; break;
					default: mask = 5; break;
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
			delimiter = 6;
			position = -1;
			key = 121;
			secondBlock = true;
		}
		lookupStrings = strings;
	}
	
	public TraceHeaderFilterWorker()
	{
		try
		{
			workerName = lookupStrings[10];
			category = lookupStrings[15];
			description = lookupStrings[19];
			enabled = false;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public String uniqueID()
	{
		return lookupStrings[0];
	}
	
	/*
	 * We made this class a  IParameterWidgetListener so that we can know when something happened in the editor widget.
	 */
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
			parameters.string_put(lookupStrings[7], keyField.getText());
			parameters.string_put(lookupStrings[18], valueField.getText());
			parameters.bool_put(lookupStrings[11], (matchModeCombo.getSelectedIndex() == 0 ? true : false));
			
			if (broadcastChanges)
				broadcast(this, lookupStrings[1]);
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
	
	protected LinearLayoutWidget editorLayout;

	protected JTextField keyField;
	protected JTextField valueField;
	protected JComboBox<String> matchModeCombo;
	
	public JComponent editorWidget() throws Exception
	{
		boolean isServer = ModelListener.getStopToken() != null;
		
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				
				{
					JLabel l = new JLabel(lookupStrings[6]);
					l.setForeground(Color.red);
					l.setBorder(BorderFactory.createRaisedBevelBorder());
					editorLayout.addComponent(l, 0);
				}
				
				String keyName  = parameters.string_get(lookupStrings[7], "");
				String valueName  = parameters.string_get(lookupStrings[18], "");
				boolean matchFirst = parameters.bool_get(lookupStrings[11], true);
				
				keyField = new JTextField(keyName);
				valueField = new JTextField(valueName);
				
				keyField.addActionListener(this);
				valueField.addActionListener(this);
				
				GridLayoutWidget glw = editorLayout.createGridLayoutWidget(3, 0);
				try
				{
					glw.addSimple(0, new JLabel(lookupStrings[4]), keyField);
					glw.addSimple(1, new JLabel(lookupStrings[9]), valueField);
					
					matchModeCombo = new JComboBox<String>();
					matchModeCombo.addItem(lookupStrings[16]);
					matchModeCombo.addItem(lookupStrings[12]);
					if (matchFirst)
					{
						matchModeCombo.setSelectedIndex(0);
						if (isServer)
							matchModeCombo.setSelectedIndex(1);
					}
					else
						matchModeCombo.setSelectedIndex(1);
					matchModeCombo.addItemListener(this);
					
					editorLayout.addHorzPair(new JLabel(lookupStrings[14]), 0, matchModeCombo, 10);
					
				}
				catch(Exception ex)
				{
					throw passThrough(ex);
				}
				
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
			filteredEnsemble = ensemble;
			
			String keyName    = parameters.string_get(lookupStrings[17], "");
			String keyValue   = parameters.string_get(lookupStrings[3], "");
			boolean matchFirst = parameters.bool_get(lookupStrings[13], true);
			
			if (!filteredEnsemble.dictionary().containsEntry(keyName, keyValue))
			{
				success = false;
				errorMessage = lookupStrings[2];
				return;
			}
			
			int dictionaryIndex = filteredEnsemble.dictionary().getEntryIndex(keyName, keyValue);
			
			//we filter by removing traces, so we need to walk backwards here.
			for (int i = filteredEnsemble.traceCount() - 1; i >= 0; i--)
			{
				boolean isMatch = filteredEnsemble.trace(i).header().getBool(dictionaryIndex);
				
				try
				{
					if (isServer)
						return;
					
					if (isMatch == matchFirst)
						filteredEnsemble.removeTrace(i);
					
				}
				catch(Exception ex)
				{
					throw passThrough(ex);
				}
				
				
			}
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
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
				case 0: return lookupStrings[8];
				default: return lookupStrings[5];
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
