/*
 * Keeps the drawing settings of the shown picks in a list where each name appears at most once,
 * ignoring case, and a separate list of required names kept the same way. Both add methods search
 * their list first, so a repeated name updates the entry or is skipped.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The first-break picks shown on an ensemble: for each pick, the header
 * entry name that holds its times and the colour, size and symbol it is
 * drawn with; and the picks the ensemble must carry when it is loaded.
 */
public class EnsembleFirstBreakPickPlotData
{
	protected static class PickPlot
	{
		String name;
		Color color;
		int size;
		Java2D_PointSymbol symbol;
	}

	protected ArrayList<PickPlot> picks = new ArrayList<PickPlot>();
	protected ArrayList<String> requiredPicks = new ArrayList<String>();

	/**
	 * Shows the pick of that name as given; a pick already shown under the
	 * name (in any case) takes the new look.
	 */
	public void add(String name, Color color, int size, Java2D_PointSymbol symbol)
	{
		// Names stay unique ignoring case, so at most one entry matches; the stored name takes the
		// case of the newest call.
		PickPlot plot = null;
		for (PickPlot existing : picks)
		{
			if (existing.name.equalsIgnoreCase(name))
				plot = existing;
		}
		if (plot == null)
		{
			plot = new PickPlot();
			picks.add(plot);
		}
		plot.name = name;
		plot.color = color;
		plot.size = size;
		plot.symbol = symbol;
	}

	/* no pick is shown any more */
	public void clear()
	{
		picks.clear();
	}

	/* the ensemble must carry the pick of that name */
	public void addRequiredPick(String name)
	{
		for (String required : requiredPicks)
		{
			if (required.equalsIgnoreCase(name))
				return;
		}
		requiredPicks.add(name);
	}

	public void clearRequiredList()
	{
		requiredPicks.clear();
	}

	protected void copyFrom(EnsembleFirstBreakPickPlotData other)
	{
		// Rebuilt through add, so names stay unique even if the source list were altered.
		picks.clear();
		for (PickPlot plot : other.picks)
			add(plot.name, plot.color, plot.size, plot.symbol);
		// A new list, so later changes to either object's required picks stay apart.
		requiredPicks = new ArrayList<String>(other.requiredPicks);
	}
}
