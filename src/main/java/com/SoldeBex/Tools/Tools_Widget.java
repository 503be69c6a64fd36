/*
 * Turns field text into numbers clamped to a range, and switches whole component trees on or off.
 * Each extract method starts from the caller's default, replaces it only when parsing succeeds,
 * and then clamps it. The field variants write the result back, so the user sees the value
 * actually used.
 */
package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;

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
			// Any parse failure, empty text included, leaves value at the default.
			value = Double.parseDouble(field.getText().trim());
		}
		catch (Exception e)
		{
		}
		// The clamp comes after parsing, so the default is clamped too: text "150" with [0, 100]
		// gives 100, and text "x" with default 5 gives 5.
		value = Math.max(min, Math.min(max, value));
		field.setText(Double.toString(value));
		return value;
	}

	/* the text's number kept within [min, max]; the default when the text is no number */
	public static double extractDouble(String text, double value, double min, double max)
	{
		try
		{
			value = Double.parseDouble(text.trim());
		}
		catch (Exception e)
		{
		}
		return Math.max(min, Math.min(max, value));
	}

	/* the field's whole number kept within [min, max]; the default when the text is no whole number. The field shows what is used. */
	public static int extractInteger(JTextField field, int value, int min, int max)
	{
		try
		{
			// Text such as "2.5" is not a whole number, so it leaves the default.
			value = Integer.parseInt(field.getText().trim());
		}
		catch (Exception e)
		{
		}
		value = Math.max(min, Math.min(max, value));
		field.setText(Integer.toString(value));
		return value;
	}

	/* enables or disables the component; with recursive all the components inside too */
	public static void setEnabled(Component component, boolean enabled, boolean recursive)
	{
		// Every descendant gets the same state, whatever it had before, so states set one by one
		// inside the tree are overwritten.
		component.setEnabled(enabled);
		if (recursive && component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
				setEnabled(child, enabled, true);
		}
	}
}
