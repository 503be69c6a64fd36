/*
 * A JSlider over 0 to 100, starting at 100; getSetting divides by 100, so a value of 75 gives
 * 0.75.
 */
package com.BrasaLin.Windows.Java2D;

import javax.swing.JSlider;

/*
 *	A slider from 0 to 100 percent; getSetting() gives its value as a fraction (a series' opacity).
 */

public class ValueSlider extends JSlider
{
	public ValueSlider()
	{
		super(0, 100, 100);
	}

	public double getSetting()
	{
		return getValue() / 100.0;
	}
}
