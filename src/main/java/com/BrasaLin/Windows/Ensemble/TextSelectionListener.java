/*
 * Reports that there is never a current text: getCurrentText always returns null.
 */
package com.BrasaLin.Windows.Ensemble;

/**
 * Guard holder for SequenceSettingsWidget: with no current text the trace
 * selection offers the trace table's columns.
 */
public class TextSelectionListener
{
	public static String getCurrentText()
	{
		return null;
	}
}
