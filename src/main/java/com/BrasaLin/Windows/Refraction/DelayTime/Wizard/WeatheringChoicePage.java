/*
 * Shows a wizard page where the user picks what to do about weathering or elevations for a
 * delay-time run, using the shared DelayTimeSettings object. The wizard calls refreshPage to fill
 * the two red summary labels and to set the captions and visibility of the option buttons from the
 * settings flags. It later calls saveSettings to turn the selected option back into
 * settings.action. Both methods test the same four flag conditions in the same order, so the
 * captions shown and the action saved always come from the same branch.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class WeatheringChoicePage extends LinearLayoutWidget implements WizardPage
{
	protected DelayTimeSettings settings;
	protected JLabel titleLabel;
	protected JLabel valueLabel;
	protected JRadioButton firstOption;
	protected JRadioButton secondOption;
	protected JRadioButton thirdOption;
	
	public WeatheringChoicePage(DelayTimeSettings settings)
	{
		super(Direction.Vertical, 3, null);
		
		titleLabel = new JLabel("");
		valueLabel = new JLabel("");
		firstOption = new JRadioButton("");
		secondOption = new JRadioButton("");
		thirdOption = new JRadioButton("");
		
		try
		{
			// The settings reference is kept so that refreshPage and saveSettings read and write
			// the same object the wizard shares.
			this.settings = settings;
			titleLabel.setForeground(Color.red);
			valueLabel.setForeground(Color.red);
			
			GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(labels[7]), titleLabel);
			grid.addSimple(1, new JLabel(labels[5]), valueLabel);
			
			createGapLabel(12);
			
			// The ButtonGroup keeps the three radio buttons mutually exclusive, so at most one is
			// selected.
			ButtonGroup group = new ButtonGroup();
			LinearLayoutWidget optionPanel = createLinearLayoutWidget(Direction.Vertical, 3, null, 10);
			optionPanel.addComponent(firstOption, 0);
			group.add(firstOption);
			optionPanel.addComponent(secondOption, 0);
			group.add(secondOption);
			optionPanel.addComponent(thirdOption, 0);
			group.add(thirdOption);
			optionPanel.addStretch(10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean isPageValid()
	{
		return true;
	}
	
	@Override
	public void saveSettings()
	{
		try
		{
			// Nothing is the default, and later matches override earlier ones. For example, with
			// weatheringAvailable and elevationsAvailable both true, layerCount 0 and the first
			// option selected, the first two checks both match and ModifyElevations wins.
			settings.action = DelayTimeSettings.WeatheringAction.Nothing;
			if(settings.weatheringAvailable && firstOption.isSelected())
				settings.action = DelayTimeSettings.WeatheringAction.ModifyWeathering;
			if((settings.elevationsAvailable && (settings.layerCount <= 0)) && firstOption.isSelected())
				settings.action = DelayTimeSettings.WeatheringAction.ModifyElevations;
			if((settings.elevationsAvailable && (settings.layerCount >= 1)) && secondOption.isSelected())
				settings.action = DelayTimeSettings.WeatheringAction.ModifyElevations;
			if(settings.secondaryElevations && secondOption.isSelected())
				settings.action = DelayTimeSettings.WeatheringAction.ModifyElevations;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void refreshPage()
	{
		try
		{
			titleLabel.setText(settings.title);
			valueLabel.setText(settings.getSummary());
			
			firstOption.setVisible(false);
			secondOption.setVisible(false);
			thirdOption.setVisible(false);
			
			// Each refresh resets the selection to the first option, so a choice made earlier does
			// not carry over after the flags change.
			firstOption.setSelected(true);
			
			// When several conditions hold, each later block overwrites the captions, so the last
			// match decides the text. This follows the same priority as saveSettings.
			if(settings.weatheringAvailable)
			{
				firstOption.setText(labels[0]);
				secondOption.setText(labels[6]);
				
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			if(settings.elevationsAvailable && (settings.layerCount <= 0))
			{
				firstOption.setText(labels[1]);
				secondOption.setText(labels[2]);
				
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			if(settings.elevationsAvailable && (settings.layerCount >= 1))
			{
				firstOption.setText(labels[8]);
				secondOption.setText(labels[9]);
				
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			if(settings.secondaryElevations)
			{
				firstOption.setText(labels[3]);
				secondOption.setText(labels[4]);
				
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void updateVisibility()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}
	
	/**
	 * Filled once, when the class loads, by decoding the stored label texts.
	 */
	private static final String[] labels = decodeLabels();

	// The label texts are stored encoded; each source string holds length-prefixed segments
	private static String[] decodeLabels()
	{
		String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
		int count = decodeSegments(decoded, 0, "", 'm', 61);
		decodeSegments(decoded, count, "", 'w', 115);
		return decoded;
	}

	/**
	 * Reads segments one after another, each followed by a single char that gives the next
	 * segment's length. Every char is XORed with seed ^ key, where key cycles with period 7; for z
	 * = 8, key is 2, so with seed 61 the mask is 63. Returns the next free index so a second call
	 * can append.
	 */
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
					key = 29;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 101;
					break;
				case 4:
					key = 40;
					break;
				case 5:
					key = 71;
					break;
				default:
					key = 40;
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
