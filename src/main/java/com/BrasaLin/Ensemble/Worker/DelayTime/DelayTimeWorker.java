package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCounter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base
		implements IParameterWidgetListener, ActionListener
{
	protected Ensemble inputEnsemble = null;

	protected float[] delayValues = null;

	protected LinearLayoutWidget editorLayout;
	protected JCheckBox firstOptionBox;
	protected JCheckBox secondOptionBox;
	protected JCheckBox thirdOptionBox;
	protected JCheckBox fourthOptionBox;
	protected JCheckBox fifthOptionBox;

	public DelayTimeWorker()
	{
		try
		{
			workerName = stringTable[21];
			description = stringTable[17];
			category = stringTable[11];
			enabled = true;
			enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return stringTable[2];
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, stringTable[4]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleParameterWidgetChanged(Object sender)
	{
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null)
				return;

			parameters.bool_put(stringTable[18], firstOptionBox.isSelected());
			parameters.bool_put(stringTable[24], thirdOptionBox.isSelected());
			parameters.bool_put(stringTable[5], secondOptionBox.isSelected());
			parameters.bool_put(stringTable[19], fourthOptionBox.isSelected());
			parameters.bool_put(stringTable[10], fifthOptionBox.isSelected());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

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
		getCurrentMessage();
		JComponent workingWidget;
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				JLabel optionLabel;

				optionLabel = new JLabel(stringTable[8]);
				editorLayout.addComponent(optionLabel, 0);

				editorLayout.createGapLabel(15);

				optionLabel = new JLabel(stringTable[6]);
				editorLayout.addComponent(optionLabel, 0);

				editorLayout.createGapLabel(15);

				boolean option_2Checked = parameters.bool_get(stringTable[5], true);
				boolean option_3Checked = parameters.bool_get(stringTable[24], true);
				boolean option_1Checked = parameters.bool_get(stringTable[18], true);
				boolean option_4Checked = parameters.bool_get(stringTable[19], true);
				boolean option_5Checked = parameters.bool_get(stringTable[10], true);

				firstOptionBox = new JCheckBox(stringTable[13]);
				secondOptionBox = new JCheckBox(stringTable[20]);
				thirdOptionBox = new JCheckBox(stringTable[12]);
				fourthOptionBox = new JCheckBox(stringTable[15]);
				fifthOptionBox = new JCheckBox(stringTable[0]);

				firstOptionBox.setSelected(option_1Checked);
				secondOptionBox.setSelected(option_2Checked);
				fourthOptionBox.setSelected(option_4Checked);
				thirdOptionBox.setSelected(option_3Checked);
				fifthOptionBox.setSelected(option_5Checked);

				editorLayout.addComponent(firstOptionBox, 0);
				editorLayout.addComponent(secondOptionBox, 0);
				editorLayout.addComponent(thirdOptionBox, 0);
				editorLayout.addComponent(fourthOptionBox, 0);
				editorLayout.addComponent(fifthOptionBox, 0);

				firstOptionBox.addActionListener(this);
				secondOptionBox.addActionListener(this);
				fourthOptionBox.addActionListener(this);
				thirdOptionBox.addActionListener(this);
				fifthOptionBox.addActionListener(this);

				editorLayout.addStretch(10);
			}

			workingWidget = editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

		if (RefractionContext.getActiveSession() != null)
		{
			setCurrentMessage("");
		}
		return workingWidget;
	}

	protected void work(Ensemble ens) throws Exception
	{
		String workerProgressMessage = getCurrentMessage();
		try
		{
			inputEnsemble = ens;

			if (!RefractionContext.getInstance().isReady())
				return;

			DelayTimeCounter delayWorker = RefractionContext.getDelayTimeCounter();
			if (delayWorker.getModel().size() < 1)
			{
				success = false;
				errorMessage = stringTable[16];
				return;
			}

			boolean calculateFirstOption = parameters.bool_get(stringTable[5], true);
			boolean calculateSecondOption = parameters.bool_get(stringTable[18], true);

			boolean calculateThirdOption = parameters.bool_get(stringTable[19], true);
			boolean calculateFourthOption = parameters.bool_get(stringTable[24], true);
			boolean calculateFifthOption = parameters.bool_get(stringTable[10], true);

			delayWorker.compute(ens, calculateFirstOption, calculateSecondOption, calculateThirdOption, calculateFourthOption,
					calculateFifthOption);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}

		if (workerProgressMessage != null)
			RefractionContext.update(new int[5]);
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		switch (index)
		{
		case 0:
			if (inputEnsemble != null)
				return true;
		default:
			return false;
		}
	}

	public String outputName(int index) throws Exception
	{
		switch (index)
		{
		case 0:
			return stringTable[3];
		default:
			return stringTable[23];
		}
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		switch (index)
		{
		case 0:
			return inputEnsemble;
		default:
			return null;
		}
	}

	// <Message indicator>
	private static String currentMessage = null;

	public static void setCurrentMessage(String newMessage)
	{
		currentMessage = newMessage;
	}

	public static String getCurrentMessage()
	{
		return currentMessage;
	}

	// </Message indicator>
	private static final String[] stringTable;

	// Decodes the string table: two blocks of length-prefixed chunks, each XORed with a per-block key
	static
	{
		String[] strings = new String[25]; java.util.Arrays.fill(strings, "");
		int stringTableIndex = 0;
		DelayTimeWorker.setCurrentMessage(null);
		String encodedData = "";
		int dataLength = "".length();
		char length = '"';
		int stringStart = -1;
		int stringIndex = 18;
		boolean secondBlock = false;
		while (encodedData.length() > 0)
		{
			stringStart++;
			char[] ds = encodedData.substring(stringStart, stringStart + length).toCharArray();
			for (int keyIndex = 0; keyIndex < ds.length; keyIndex++)
			{
				int mask;
				switch (keyIndex % 7)
				{
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 110;
					break;
				}
				ds[keyIndex] = (char) (ds[keyIndex] ^ (stringIndex ^ mask));
			}
			strings[stringTableIndex++] = (new String(ds)).intern();

			if ((stringStart += length) < dataLength)
			{
				length = encodedData.charAt(stringStart);
				continue;
			}
			if (secondBlock)
				break;

			secondBlock = true;
			encodedData = "";
			dataLength = "".length();
			length = '\u0005';
			stringStart = -1;
			stringIndex = 52;
		}

		stringTable = strings;
	}
}
