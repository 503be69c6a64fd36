/*
 * Builds a horizontal split pane with a shot field and colour widget on the left and an ensemble
 * panel on the right. Pressing Enter in the field reads the shot number and fills the one reused
 * Ensemble through the refraction context. It then hands that ensemble to the panel at slot 0 and
 * rebuilds the panel. The panel is given the colour widget at construction, before any shot is
 * loaded. Errors in building or loading go to ExceptionMonitor and are not thrown.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/*
 *	A window (opened by class name) that shows one shot gather of the project: the shot number to
 *	load and the colour widget on the left, the gather on the right.
 */

public class Java2DEnsembleViewer extends JSplitPane implements ActionListener
{
	protected JTextField shotField = new JTextField("", 8);
	protected EnsembleColorWidget colorWidget = new EnsembleColorWidget(null);
	protected EnsemblePanel ensemblePanel = new EnsemblePanel(1);
	/**
	 * One Ensemble object is passed to every load, so each new shot is loaded into this same
	 * instance.
	 */
	protected Ensemble ensemble = new Ensemble();

	public Java2DEnsembleViewer()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			LinearLayoutWidget left = LinearLayoutWidget.vert(0, null);
			left.addHorzPair(new JLabel("Shot"), 0, shotField, 10);
			left.addComponent(colorWidget, 10);
			shotField.addActionListener(this);

			ensemblePanel.setColorWidget(colorWidget);

			setLeftComponent(left);
			setRightComponent(ensemblePanel);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Loads the shot gather named in the shot field and shows it. */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			// The 1 is the default handed to extractInteger, and the bounds allow any int.
			int shot = Tools_Widget.extractInteger(shotField, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
			RefractionContext.getInstance().ensemble_Shot(ensemble, shot, true);

			ensemblePanel.setEnsemble(0, ensemble);
			ensemblePanel.rebuild();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
