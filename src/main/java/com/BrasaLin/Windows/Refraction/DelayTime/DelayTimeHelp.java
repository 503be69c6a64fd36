/*
 * Builds a titled dialog with the delay-time diagram filling its centre; closing it disposes the
 * window.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;

import javax.swing.JDialog;

/**
 * The delay-time help window: the diagram of layered delay times
 * (DelayTimePanel). show() opens it; it does not block.
 */
public class DelayTimeHelp extends JDialog
{
	public DelayTimeHelp()
	{
		setTitle("Delay time");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new DelayTimePanel(), BorderLayout.CENTER);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(900, 550);
		// A null reference centres the dialog on the screen.
		setLocationRelativeTo(null);
	}
}
