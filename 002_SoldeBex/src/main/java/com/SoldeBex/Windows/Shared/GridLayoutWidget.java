package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of rows and columns: a label and its field per row, or a component
 * at a given row and column. Fields take the spare width.
 */
public class GridLayoutWidget extends JPanel
{
	protected int gap;

	public GridLayoutWidget(int gap, String title)
	{
		super(new GridBagLayout());
		this.gap = gap;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public void addComponent(Component component, int row, int column)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column;
		c.gridy = row;
		c.weightx = column == 0 ? 0.0 : 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(gap, gap, gap, gap);
		add(component, c);
		revalidate();
	}

	public void addSimple(int row, JComponent label, JComponent field)
	{
		addComponent(label, row, 0);
		addComponent(field, row, 1);
	}
}
