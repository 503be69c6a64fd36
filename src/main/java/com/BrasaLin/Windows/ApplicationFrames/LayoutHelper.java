/*
 * flags is a static method with an empty body, so calling it has no effect.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/**
 * Guard holder for the window menu: arming it does nothing.
 */
public class LayoutHelper
{
	public static void flags()
	{
	}
}
