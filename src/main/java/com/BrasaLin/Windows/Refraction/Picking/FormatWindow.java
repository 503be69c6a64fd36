/*
 * Puts the pick symbol table and the trace colour controls in one window. Both are filled only in
 * the constructor, from the context's selected ensemble and parameters, so nothing in this class
 * follows a later change of selection.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget;

/**
 * The look of the picking displays: the colour, size and symbol of each pick
 * (the symbol table, offered for the pick columns of the selected ensemble)
 * and the trace colours, filled from the project parameters.
 */
@SuppressWarnings("serial")
public class FormatWindow extends LinearLayoutWidget implements ApplicationFrame
{
	protected SymbolTablePane symbolPane = new SymbolTablePane();
	protected EnsembleColorWidget colorWidget = new EnsembleColorWidget(null);

	public FormatWindow()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			addComponent(symbolPane, 10);
			addComponent(colorWidget, 0);
			RefractionContext context = RefractionContext.getInstance();
			// Both widgets are added before they are filled, so a failure here is reported and
			// leaves them in place but possibly unfilled.
			symbolPane.setEnsemble(context.getSelectedEnsemble());
			colorWidget.loadParameters(context.getParameters());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Picking format";
	}

	@Override
	public String getTooltip()
	{
		return "The look of the picks and traces";
	}
}
