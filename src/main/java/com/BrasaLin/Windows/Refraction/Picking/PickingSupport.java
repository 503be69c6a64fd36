/*
 * A panel type with no controls of its own, plus one static method that hands out a zero-length
 * context array, newly made on each call.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JPanel;

/**
 * Guard holder of the picking windows: with contexts held (never null) their
 * loops run to the end. As a panel it is the picking card of the velocity
 * analysis, which holds no controls of its own.
 */
public class PickingSupport extends JPanel
{
	public static RefractionContext[] getContexts()
	{
		return new RefractionContext[0];
	}
}
