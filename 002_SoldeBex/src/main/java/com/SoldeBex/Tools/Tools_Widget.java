package com.SoldeBex.Tools;

import javax.swing.JTextField;

/**
 * Reads numbers from text fields, bounded, falling back to a default.
 */
public class Tools_Widget
{
	/* the field's number kept within [min, max]; the default when the text is no number. The field shows what is used. */
	public static double extractDouble(JTextField field, double value, double min, double max)
	{
		try
		{
			value = Double.parseDouble(field.getText().trim());
		}
		catch (Exception e)
		{
		}
		value = Math.max(min, Math.min(max, value));
		field.setText(Double.toString(value));
		return value;
	}
}
