/*
 * Three labelled text fields for an axis's start, end and step, all set to 0 on construction and
 * by reset. Each getter reads its field as a double through Tools_Widget.extractDouble, and the
 * three getters differ only in the field they read.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The start, end and step of an axis, each typed into its own field.
 */
public class AxisRangePanel extends GridLayoutWidget
{
	protected JTextField startField = new JTextField();
	protected JTextField endField = new JTextField();
	protected JTextField stepField = new JTextField();

	public AxisRangePanel()
	{
		super(3, "Axis range");
		try
		{
			// Rows 0 to 2 of the three-row grid, in start, end, step order.
			addSimple(0, new JLabel("Start"), startField);
			addSimple(1, new JLabel("End"), endField);
			addSimple(2, new JLabel("Step"), stepField);
			// Called here so a new panel starts at 0, 0, 0, the same state reset restores later.
			reset();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* puts the fields back to their starting values */
	public void reset()
	{
		try
		{
			startField.setText("0");
			endField.setText("0");
			stepField.setText("0");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public double getStartValue()
	{
		return Tools_Widget.extractDouble(startField, 0.0, -1.0e20, 1.0e20);
	}

	public double getEndValue()
	{
		return Tools_Widget.extractDouble(endField, 0.0, -1.0e20, 1.0e20);
	}

	public double getStepValue()
	{
		return Tools_Widget.extractDouble(stepField, 0.0, -1.0e20, 1.0e20);
	}
}
