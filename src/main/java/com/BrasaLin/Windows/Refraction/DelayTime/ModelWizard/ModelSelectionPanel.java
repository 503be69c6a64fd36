package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelSelectionPanel extends LinearLayoutWidget implements DocumentListener, ItemListener, ActionListener
{
	protected JLabel countLabel = new JLabel("");
	protected JComboBox modelCombo;
	protected JButton actionButton;
	
	public ModelSelectionPanel()
	{
		super(Direction.Horizontal, 3, null);
		
		try
		{
			countLabel = createLabel(labels[3], 0, 10);
			modelCombo = createSubComboBox(labels[1], this);
			actionButton = createButton(labels[2], this, 10);
			
			Dimension fixedWidth = new Dimension();
			fixedWidth.height = 25;
			fixedWidth.width = 300;
			countLabel.setMaximumSize(fixedWidth);
			modelCombo.setMaximumSize(fixedWidth);
			
			LayerType[] types = LayerType.values();
			for(int z = 0; z < types.length; z++)
				modelCombo.addItem(types[z]);
			
			addStretch(10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void refreshFrom(Layer layer)
	{
		countLabel.setText(labels[0] + Integer.toString(layer.getIndex() + 1));
		
		int count = modelCombo.getItemCount();
		int selectedIndex = -1;
		for(int z = 0; z < count; z++)
		{
			Object item = modelCombo.getItemAt(z);
			if(item == layer.getType())
				selectedIndex = z;
		}
		
		if(selectedIndex >= 0)
			modelCombo.setSelectedIndex(selectedIndex);
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
	}

	@Override
	public void changedUpdate(DocumentEvent de)
	{
	}

	public String getCountText()
	{
		return countLabel.getText();
	}

	public void setCountText(String countText)
	{
		countLabel.setText(countText);
	}

	@Override
	public void insertUpdate(DocumentEvent de)
	{
	}

	@Override
	public void itemStateChanged(ItemEvent arg0)
	{
	}

	@Override
	public void removeUpdate(DocumentEvent de)
	{
	}
	
	private static final String[] labels = decodeLabels();

	// The label texts are stored encoded; each source string holds length-prefixed segments
	private static String[] decodeLabels()
	{
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = decodeSegments(decoded, 0, "", '\u0006', 62);
		decodeSegments(decoded, count, "", '\t', 80);
		return decoded;
	}

	private static int decodeSegments(String[] target, int index, String encoded, int segmentLength, int seed)
	{
		int position = 0;
		while(true)
		{
			char[] chars = encoded.substring(position, Math.min(position + segmentLength, encoded.length())).toCharArray();
			for(int z = 0; z < chars.length; z++)
			{
				int key;
				switch(z % 7)
				{
				case 0:
					key = 51;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 120;
					break;
				case 4:
					key = 7;
					break;
				case 5:
					key = 87;
					break;
				default:
					key = 110;
					break;
				}
				chars[z] = (char)(chars[z] ^ (seed ^ key));
			}
			target[index++] = new String(chars).intern();
			
			position += segmentLength;
			if(position >= encoded.length())
				return index;
			segmentLength = encoded.charAt(position);
			position++;
		}
	}
}
