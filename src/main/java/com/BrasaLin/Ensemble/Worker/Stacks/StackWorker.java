package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	public StackWorker()
	{
		super();
		
		try
		{
		workerName = T[7];
		description = T[16];
		category = T[8];

		enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add (e); }
	}

	public String uniqueID()
	{
		return T[6];
	}

	protected StackUtils stack = new StackUtils();		// workhorse
	protected Ensemble outputEnsemble = null;			// after work() is called - contains the results of processing - cached so that the output can be retrieved multiple times
	protected float[] buffer = null;
	
	public void handleParameterWidgetChanged(Object a)
	{
		try
		{	
			saveParameters();
		}
		catch (Exception e) { ExceptionMonitor.add (e); }
	}

	public void getParametersFromWidget()
	{
		try
		{
			if (editorPanel == null) return;

			saveParameters();
		}
		catch (Exception e) { ExceptionMonitor.add (e); }
	}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorPanel == null)
			{
				RefractionContext app = RefractionContext.getInstance();
				app.initialize();

				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

				int stackCount = parameters.int_get(T[13],2);
				double bandwidth = parameters.double_get(T[1],48.0);
				double expectedSpacing = parameters.double_get(T[4],16.0);

				// bandwidth
		
					bandwidthField = new JTextField(Double.toString(bandwidth));
					lagField = new JTextField(Double.toString(expectedSpacing));
					countField = new JTextField(Integer.toString(stackCount));
				
					bandwidthField.addActionListener(this);
					lagField.addActionListener(this);
					countField.addActionListener(this);
					
					GridLayoutWidget g = editorPanel.createGridLayoutWidget(3,0);
					
					int r = 0;
					g.addSimple(r++, new JLabel(T[9]), bandwidthField);
					g.addSimple(r++, new JLabel(T[10]), lagField);
					g.addSimple(r++, new JLabel(T[11]), countField);
		
				editorPanel.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(editorPanel,-2,null,true);

			}

			return editorPanel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void saveParameters()
	{
		try
		{
			// stack count
			int stackCount = (int)Tools_Widget.extractInteger(countField,1,1,10);
			parameters.int_put(T[14],stackCount);

			// bandwidth
			double bandwidth = Tools_Widget.extractDouble(bandwidthField,100.0,32.0,500.0);
			parameters.double_put(T[17],bandwidth);

			// expectedSpacing
			double expectedSpacing = Tools_Widget.extractDouble(lagField,8.0,4.0,64.0);
			parameters.double_put(T[15],expectedSpacing);

			broadcast(this,T[2]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams()
	{

	}

	public String getColumnName()
	{
		try
		{
			String r = parameters.string_get(T[0],"");
			return T[12] + r;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return "";
	}

	protected LinearLayoutWidget editorPanel;
	protected JTextField bandwidthField;
	protected JTextField lagField;
	protected JTextField countField;
	
	public void itemStateChanged(ItemEvent e)
	{
		try
		{	
			saveParameters();
		}
		catch (Exception e2) { ExceptionMonitor.add (e2); }
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{	
			saveParameters();
		}
		catch (Exception e2) { ExceptionMonitor.add (e2); }
	}

	protected void work(Ensemble input) throws Exception
	{
		try
		{
			outputEnsemble = input;
			
			// stack the input
			int stackCount = parameters.int_get(T[13],2);
			double bandwidth = parameters.double_get(T[1],48.0);
			double expectedSpacing = parameters.double_get(T[4],16.0);
			double shift = parameters.double_get(T[5],0.0);				// not shown in the editor
			
			// limit the spacing to half the bandwidth
			expectedSpacing = Math.min(expectedSpacing,bandwidth/2.0);

			// stack it
			stack.computeStacks(input,stackCount,(float)bandwidth,(float)expectedSpacing);

			// apply the shift
			stack.applyShift(shift);
		}
		catch (Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); };
	}
	
	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if(index != 0) return false;
			return outputEnsemble != null;
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}		
	}

	public String outputName(int index) throws Exception
	{
		try
		{
			if(index == 0)
			{
				return T[18];
			}
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}		
		
		return T[3];
	}

	public Ensemble output(int index) throws Exception
	{
		try
		{
			if(index == 0)
			{
				return outputEnsemble;
			}			
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}		
		
		return null;
	}

	private static final String[] T;

	private static final Exception unwrap(Exception e) { return e; }

	// decodes the string table
	static
	{
		String[] decoded = new String[19]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		outer: while (true)
		{
			int salt = 12;
			pos++;
			String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
			int mode = -1;
			while (true)
			{
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSalt = salt;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (currentMode)
						{
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(pos);
									break;
								}
								T = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0011';
								pos = -1;
								break;
						}
						salt = 45;
						pos++;
						chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
						mode = 0;
						break;
					}
					char c = chars[index];
					int key;
					switch (index % 7)
					{
						case 0:
							key = 14;
							break;
						case 1:
							key = 83;
							break;
						case 2:
							key = 21;
							break;
						case 3:
							key = 32;
							break;
						case 4:
							key = 12;
							break;
						case 5:
							key = 70;
							break;
						default:
							key = 27;
							break;
					}
					chars[index] = (char) (c ^ (currentSalt ^ key));
					index++;
				}
			}
		}
	}
}
