/*
 * Keeps one double in step between a slider of STEPS integer positions and a text field,
 * optionally switched by a check box. Moving the slider maps its position linearly onto [min, max]
 * and updates the field. A typed value goes through takeFieldValue and then showValue, which sets
 * the slider under the updating guard so that its change event isn't taken for the user's. The
 * listener hears once per finished drag, entered value or check-box click, and any exception it
 * throws goes to ExceptionMonitor.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A labelled slider for one number between a minimum and a maximum, with a
 * field that shows the value and takes a typed one. With a check label it
 * has a check box that switches the value on and off. A typed value outside
 * the range is kept within it while the range is locked, and widens the
 * range while it is not. The listener hears (this) when the user lets go of
 * the slider, enters a value or flips the check box.
 */
public class SliderWidget extends JPanel
{
	/* slider positions between the minimum and the maximum */
	protected static final int STEPS = 1000;

	protected IParameterWidgetListener listener;
	protected JCheckBox checkBox = new JCheckBox();
	protected JSlider slider;
	protected JTextField field = new JTextField(8);
	/**
	 * value, min and max hold the state; the slider and the field only show it.
	 */
	protected double value;
	protected double min;
	protected double max;
	/**
	 * The range starts locked, so typed values are clamped until setRangeLocked(false) is called.
	 */
	protected boolean rangeLocked = true;
	/* set while the slider is moved by code, so that the move isn't taken as the user's */
	protected boolean updating = false;

	/* orientation is the slider's (SwingConstants.HORIZONTAL or VERTICAL); checkLabel null for none */
	public SliderWidget(IParameterWidgetListener listener, String checkLabel, String label, int orientation, double value, double min, double max)
	{
		super(new BorderLayout());
		this.listener = listener;
		this.value = value;
		this.min = min;
		this.max = max;
		// The slider works in integer positions 0 to STEPS. showValue places it from value once
		// the listeners are in place.
		slider = new JSlider(orientation, 0, STEPS, 0);
		try
		{
			JPanel header = new JPanel(new BorderLayout());
			if (checkLabel != null)
			{
				checkBox.setText(checkLabel);
				header.add(checkBox, BorderLayout.WEST);
				checkBox.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// The controls are switched before the listener hears, so it sees them
						// already in their new state.
						updateEnabled();
						tellListener();
					}
				});
			}
			header.add(new JLabel(label), BorderLayout.CENTER);
			add(header, BorderLayout.NORTH);
			add(slider, BorderLayout.CENTER);
			add(field, BorderLayout.EAST);

			slider.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					if (updating)
						return;
					// Position to value: with min 0, max 10 and position 250, 0 + 250 * 10 / 1000
					// gives 2.5, so a drag can reach only multiples of (max - min) / STEPS.
					SliderWidget.this.value = SliderWidget.this.min + slider.getValue() * (SliderWidget.this.max - SliderWidget.this.min) / STEPS;
					field.setText(Double.toString(SliderWidget.this.value));
					// While the knob is dragged the field follows it, but the listener waits until
					// the knob is let go.
					if (!slider.getValueIsAdjusting())
						tellListener();
				}
			});
			field.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					takeFieldValue();
					tellListener();
				}
			});
			// This runs after the listeners are added; the updating flag keeps this first
			// placement from reaching the listener.
			showValue();
			updateEnabled();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public double getDoubleValue()
	{
		return value;
	}

	public boolean isCheckSelected()
	{
		return checkBox.isSelected();
	}

	public void setRangeLocked(boolean locked)
	{
		rangeLocked = locked;
	}

	/* reads the typed value; kept within the range, or widening it */
	protected void takeFieldValue()
	{
		if (rangeLocked)
		{
			value = Tools_Widget.extractDouble(field, value, min, max);
		}
		else
		{
			// With the range unlocked any number is taken and the range stretches to hold it: with
			// range [0, 10], a typed 15 makes max 15, so the slider's end now stands for 15.
			value = Tools_Widget.extractDouble(field, value, -Double.MAX_VALUE, Double.MAX_VALUE);
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		showValue();
	}

	/* puts the value on the slider and in the field */
	protected void showValue()
	{
		updating = true;
		try
		{
			// Value to position, rounded: with min 0, max 10 and value 2.5, 2.5 / 10 * 1000 gives
			// 250. A range of zero width puts the slider at 0 instead of dividing by zero.
			slider.setValue(max > min ? (int) Math.round((value - min) / (max - min) * STEPS) : 0);
			field.setText(Double.toString(value));
		}
		finally
		{
			// The flag is cleared in finally, so an exception while setting can't leave all later
			// user moves ignored.
			updating = false;
		}
	}

	/* with a check box, the slider and field work only while it is checked */
	protected void updateEnabled()
	{
		// Without a check label the box is never added to a panel, so its parent is null and the
		// controls stay enabled.
		boolean enabled = checkBox.getParent() == null || checkBox.isSelected();
		slider.setEnabled(enabled);
		field.setEnabled(enabled);
	}

	protected void tellListener()
	{
		try
		{
			listener.handleParameterWidgetChanged(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
