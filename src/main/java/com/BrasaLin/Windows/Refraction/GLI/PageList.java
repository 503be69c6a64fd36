/*
 * Supplies PageSelectDialog's page list, which is always null.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.BrasaLin.Refraction.RefractionData;

/**
 * Guard holder of PageSelectDialog: without a page list (null) the dialog
 * offers all ten working pages and selects the current one.
 */
public class PageList
{
	public static RefractionData[] getPages()
	{
		return null;
	}
}
