package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

/**
 * A panel that lines its components up in one row or one column; each takes
 * a share of the spare room in proportion to its weight.
 */
public class LinearLayoutWidget extends JPanel
{
	public enum Direction
	{
		Horizontal, Vertical
	}

	protected Direction direction;
	protected int gap;
	protected int count = 0;

	public LinearLayoutWidget(Direction direction, int gap, String title)
	{
		super(new GridBagLayout());
		this.direction = direction;
		this.gap = gap;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public void addComponent(Component component, int weight)
	{
		GridBagConstraints c = new GridBagConstraints();
		boolean vertical = direction == Direction.Vertical;
		c.gridx = vertical ? 0 : count;
		c.gridy = vertical ? count : 0;
		c.weightx = vertical ? 1.0 : weight;
		c.weighty = vertical ? weight : 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(gap, gap, gap, gap);
		add(component, c);
		count++;
		revalidate();
	}

	public void addStretch(int weight)
	{
		addComponent(Box.createGlue(), weight);
	}

	public GridLayoutWidget createGridLayoutWidget(int gap, String title, int weight)
	{
		GridLayoutWidget widget = new GridLayoutWidget(gap, title);
		addComponent(widget, weight);
		return widget;
	}
}
