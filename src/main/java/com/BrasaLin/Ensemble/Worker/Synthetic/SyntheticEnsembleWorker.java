package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener,ActionListener,DocumentListener
{
	protected JTabbedPane parameterTabs = null;
	protected Ensemble outputEnsemble = null;
	protected Ensemble shotEnsemble = new Ensemble();
	protected JLabel sampleCountLabel = new JLabel(strings[21]);
	protected JLabel traceLengthLabel = new JLabel(strings[45]);
	protected JLabel channelCountLabel = new JLabel(strings[3]);
	protected JLabel sourceSpacingLabel = new JLabel(strings[38]);
	protected JLabel receiverSpacingLabel = new JLabel(strings[22]);
	protected JLabel sourceDepthLabel = new JLabel(strings[57]);
	protected JLabel receiverDepthLabel = new JLabel(strings[8]);
	protected JLabel timeStepLabel = new JLabel(strings[59]);
	protected JLabel recordLengthLabel = new JLabel(strings[12]);
	protected JLabel velocityMinLabel = new JLabel(strings[55]);
	protected JLabel velocityStepLabel = new JLabel(strings[29]);
	protected JLabel velocityMaxLabel = new JLabel(strings[32]);
	protected JLabel offsetMinLabel = new JLabel(strings[41]);
	protected JLabel offsetStepLabel = new JLabel(strings[6]);
	protected JLabel offsetMaxLabel = new JLabel(strings[16]);
	protected JLabel offsetCountLabel = new JLabel(strings[43]);
	protected JLabel spacerLabel = new JLabel(" ");
	protected JTextField sampleCountField = new JTextField("1000");
	protected JTextField traceLengthField = new JTextField("2000");
	protected JTextField channelCountField = new JTextField("500");
	protected JTextField sourceSpacingField = new JTextField(Double.toString(100.));
	protected JTextField receiverSpacingField =new JTextField( Double.toString(800.));
	protected JTextField sourceDepthField = new JTextField(Double.toString(100.));
	protected JTextField receiverDepthField = new JTextField(Double.toString(800.));
	protected JTextField timeStepField = new JTextField(Double.toString(100000.));
	protected JTextField recordLengthField = new JTextField(Double.toString(100000.));
	protected JTextField velocityMinField = new JTextField(Double.toString(300.));
	protected JTextField velocityStepField = new JTextField(Double.toString(300.));
	protected JTextField velocityMaxField = new JTextField(Double.toString(300.));
	protected JTextField offsetMinField = new JTextField(Double.toString(3000.));
	protected JTextField offsetStepField = new JTextField(Double.toString(5000.));
	protected JTextField offsetMaxField = new JTextField(Double.toString(7000.));
	protected JTextField offsetCountField = new JTextField(Double.toString(9000.));
	protected JTextField delayField;
	protected long elapsedTime;
	protected int shotIndex = 0;
	protected JCheckBox optionCheckBox = new JCheckBox();
	protected SyntheticCreator syntheticCreator;
	private static final String[] strings;

	// Decodes the packed string table.
	static
	{
		String[] decoded = new String[64]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0019';
		int position = -1;
		int key = 113;
		boolean lastPass = false;
		while (packed.length() > 0)
		{
			position++;
			char[] chars = packed.substring(position,position + chunkLength).toCharArray();
			for(int k = 0;k < chars.length;k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 25;
						break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if(lastPass)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			position = -1;
			key = 97;
			lastPass = true;
		}
		strings = decoded;
	}
	
	public SyntheticEnsembleWorker()
	{
		try
		{
			workerName = strings[39];
			category = strings[0];
			description = strings[47];
			inputEnabled = false;
			optionEnabled = false;
			sourceWorker = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public String uniqueID()
	{
		return strings[54];
	}
	@Override
	public boolean prepareSource()
	{
		try
		{
			shotIndex = 0;
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	@Override
	public boolean hasMoreEnsembles()
	{
		try
		{
			if(syntheticCreator == null)
			{
				syntheticCreator = new SyntheticCreator();
			}
			if(shotIndex == 0)
			{
				syntheticCreator.createGeometry(parameters);
				syntheticCreator.setVelocityModel(parameters);
			}
			if(shotIndex >= syntheticCreator.shotCount())
			{
				return false;
			}
			int shotIndexForEnsemble = 1000 + shotIndex;
			shotEnsemble.clearTraces(false);
			storeParameters(false);
			syntheticCreator.createEnsemble(shotEnsemble,shotIndexForEnsemble,optionCheckBox.isSelected());
			shotIndex++;
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	@Override
	public Ensemble nextEnsemble()
	{
		try
		{
			return shotEnsemble;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	@Override
	public void itemStateChanged(ItemEvent anEvent)
	{
		try
		{
			getParametersFromWidget();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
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
		RefractionContext[] contexts = SyntheticState.contexts();
		JTabbedPane pane;
		try
		{
			parameters.int_get(sampleCountField,strings[40],1000);
			parameters.int_get(traceLengthField,strings[27],2000);
			parameters.int_get(channelCountField,strings[42],500);
			parameters.double_get(sourceSpacingField,strings[44],100.);
			parameters.double_get(receiverSpacingField,strings[15],800.);
			parameters.double_get(sourceDepthField,strings[23],100.);
			parameters.double_get(receiverDepthField,strings[26], 800.);
			parameters.double_get(timeStepField, strings[35],100000.);
			parameters.double_get(recordLengthField,strings[18],100000.);
			parameters.double_get(velocityMinField,strings[63],300.);
			parameters.double_get(velocityStepField,strings[58],300.);
			parameters.double_get(velocityMaxField,strings[11],300.);
			parameters.double_get(offsetMinField,strings[51],3000.);
			parameters.double_get(offsetStepField,strings[14],5000.);
			parameters.double_get(offsetMaxField,strings[17],7000.);
			parameters.double_get(offsetCountField,strings[61],9000.);
			parameterTabs = new JTabbedPane();
			GridLayoutWidget geometryGrid = new GridLayoutWidget(3,null);
			int row = 0;

			geometryGrid.addSimple(row++,sampleCountLabel,sampleCountField);
			geometryGrid.addSimple(row++,traceLengthLabel,traceLengthField);
			geometryGrid.addSimple(row++,channelCountLabel,channelCountField);
			geometryGrid.addSimple(row++,sourceSpacingLabel,sourceSpacingField);
			geometryGrid.addSimple(row++,receiverSpacingLabel,receiverSpacingField);
			geometryGrid.addSimple(row++,sourceDepthLabel,sourceDepthField);
			geometryGrid.addSimple(row++,receiverDepthLabel,receiverDepthField);
			geometryGrid.addSimple(row++,spacerLabel,spacerLabel);
			geometryGrid.addSimple(row++,timeStepLabel,timeStepField);
			geometryGrid.addSimple(row++,recordLengthLabel,recordLengthField);
			parameterTabs.add(geometryGrid,strings[48]);
			LinearLayoutWidget velocityPanel = LinearLayoutWidget.vert(3,null);
			optionCheckBox.setSelected(parameters.bool_get(strings[20]));

			double delay = parameters.double_get(strings[2],2000.);
			delayField = new JTextField(Double.toString(delay));
			delayField.addActionListener(this);
			velocityPanel.addHorzPair(optionCheckBox,0,new JLabel(strings[9]),10);
			velocityPanel.addHorzPair(new JLabel(strings[13]),0,delayField,10);
			GridLayoutWidget velocityGrid = velocityPanel.createGridLayoutWidget(0,null,0);

			row = 0;
			velocityGrid.addSimple(row++,velocityMinLabel,velocityMinField);
			velocityGrid.addSimple(row++,velocityStepLabel,velocityStepField);
			velocityGrid.addSimple(row++,velocityMaxLabel,velocityMaxField);
			velocityGrid.addSimple(row++,spacerLabel,spacerLabel);
			velocityGrid.addSimple(row++,offsetMinLabel,offsetMinField);
			velocityGrid.addSimple(row++,offsetStepLabel,offsetStepField);
			velocityGrid.addSimple(row++,offsetMaxLabel,offsetMaxField);
			velocityGrid.addSimple(row++,offsetCountLabel,offsetCountField);
			parameterTabs.add(velocityPanel,strings[10]);
			pane = parameterTabs;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		if(contexts != null)
		{
			RefractionContext.apply(new int[4]);
		}
		return pane;
	}
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			storeParameters(false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public double percentDone()
	{
		if(syntheticCreator != null)
		{
			return 100. * shotIndex / (0.01 + syntheticCreator.shotCount());
		}
		else
		{
			return 0.;
		}
	}
	protected void work(Ensemble anEnsemble) throws Exception
	{
		try
		{
			outputEnsemble = anEnsemble;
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
	public boolean outputValid(int anOutput) throws Exception
	{
		try
		{
			if(anOutput != 0)
			{
				return false;
			}
			return outputEnsemble != null;
		}
		catch(Exception ex)
		{
			throw wrapException(ex);
		}
	}
	public String outputName(int anOutput) throws Exception
	{
		try
		{
			if(anOutput == 0)
			{
				return strings[30];
			}
		}
		catch(Exception ex)
		{
			throw wrapException(ex);
		}
		return strings[37];
	}
	@Override
	public Ensemble output(int anOutput) throws Exception
	{
		try
		{
			if(anOutput == 0)
			{
				return outputEnsemble;
			}
			return null;
		}
		catch(Exception ex)
		{
			throw wrapException(ex);
		}
	}
	public void reloadEditorWidgetFromParams()
	{
	}
	@Override
	public void actionPerformed(ActionEvent anEvent)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this,strings[19]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void insertUpdate(DocumentEvent anEvent)
	{
		try
		{
			storeParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent anEvent)
	{
		try
		{
			storeParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent anEvent)
	{
		try
		{
			storeParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void storeParameters(boolean broadcastChange)
	{
		try
		{
			if(parameterTabs == null)
			{
				return;
			}
			int sampleCount = Tools_Widget.extractInteger(sampleCountField,1000,1,1000000);
			int traceLength = Tools_Widget.extractInteger(traceLengthField,2000,1,3000000);
			int channelCount = Tools_Widget.extractInteger(channelCountField,500,1,10000000);
			double sourceSpacing = Tools_Widget.extractDouble(sourceSpacingField,100.,1.,1000.);
			double receiverSpacing = Tools_Widget.extractDouble(receiverSpacingField,800.,1.,10000.);
			double sourceDepth = Tools_Widget.extractDouble(sourceDepthField,100.,1.,1000.);
			double receiverDepth = Tools_Widget.extractDouble(receiverDepthField,800.,1.,10000.);
			double timeStep = Tools_Widget.extractDouble(timeStepField,100000.,0.,Double.MAX_VALUE);
			double recordLength = Tools_Widget.extractDouble(recordLengthField,100000.,0.,Double.MAX_VALUE);
			double velocityMin = Tools_Widget.extractDouble(velocityMinField,300.,1.,100000000.);
			double velocityStep = Tools_Widget.extractDouble(velocityStepField,300.,1.,100000000.);
			double velocityMax = Tools_Widget.extractDouble(velocityMaxField,300.,1.,100000000.);
			double offsetMin = Tools_Widget.extractDouble(offsetMinField,3000.,50.,1000000.);
			double offsetStep = Tools_Widget.extractDouble(offsetStepField,5000.,offsetMin + 1.,1000000.);
			double offsetMax = Tools_Widget.extractDouble(offsetMaxField,7000.,offsetStep + 1.,1000000.);
			double offsetCount = Tools_Widget.extractDouble(offsetCountField,9000.,offsetMax + 1.,1000000.);
			parameters.int_put(strings[60],sampleCount);
			parameters.int_put(strings[36],traceLength);
			parameters.int_put(strings[28],channelCount);
			parameters.double_put(strings[49],sourceSpacing);
			parameters.double_put(strings[24],receiverSpacing);
			parameters.double_put(strings[53],sourceDepth);
			parameters.double_put(strings[46],receiverDepth);
			parameters.double_put(strings[4],timeStep);
			parameters.double_put(strings[56],recordLength);
			boolean recursiveReflectionOption = optionCheckBox.isSelected();
			parameters.bool_put(strings[52],recursiveReflectionOption);

			double delay = Tools_Widget.extractDouble(delayField,2000.,0.,20000.);
			
			parameters.double_put(strings[33],delay);
			parameters.double_put(strings[7],velocityMin);
			parameters.double_put(strings[62],velocityStep);
			parameters.double_put(strings[50],velocityMax);
			parameters.double_put(strings[34],offsetMin);
			parameters.double_put(strings[5],offsetStep);
			parameters.double_put(strings[1],offsetMax);
			parameters.double_put(strings[25],offsetCount);
			if(broadcastChange)
			{
				broadcast(this,strings[31]);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return;
		}
	}

	private static Exception wrapException(Exception ex)
	{
		try
		{
			throw ex;
		}
		catch(Exception nex)
		{
			return nex;
		}
	}
}
