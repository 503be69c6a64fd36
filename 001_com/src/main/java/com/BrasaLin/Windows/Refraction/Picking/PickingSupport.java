package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder of the picking windows: with contexts held (never null) their
 * loops run to the end.
 */
public class PickingSupport
{
	public static RefractionContext[] getContexts()
	{
		return new RefractionContext[0];
	}
}
