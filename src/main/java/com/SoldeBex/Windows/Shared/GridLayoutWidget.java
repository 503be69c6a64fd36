/*
 * Places components in a GridBagLayout by row and column; every cell fills its width, sits to the
 * left and has the same gap around it. The short addComponent overloads fill in defaults and pass
 * down to the full one. The addSimple and create methods fill a row, or make a component and place
 * it.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel of rows and columns: a label and its field per row, or a component
 * at a given row and column. Unless weights are given, fields take the spare
 * width and labels (column 0) keep theirs. Weights come vertical first, then
 * horizontal; spans come in rows, then columns.
 */
public class GridLayoutWidget extends JPanel
{
	/**
	 * The gap is an inset on all four sides of every cell, so neighbouring cells sit 2 * gap
	 * apart.
	 */
	protected int gap;

	public GridLayoutWidget(int gap)
	{
		this(gap, null);
	}

	public GridLayoutWidget(int gap, String title)
	{
		super(new GridBagLayout());
		this.gap = gap;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public void addComponent(Component component, int row, int column)
	{
		// Column 0 gets no spare width and any other column an equal share: with a label at 0 and
		// a field at 1, all spare width goes to the field.
		addComponent(component, row, column, 0.0, column == 0 ? 0.0 : 1.0);
	}

	public void addComponent(Component component, int row, int column, double weightY, double weightX)
	{
		addComponent(component, row, column, weightY, weightX, 1, 1);
	}

	public void addComponent(Component component, int row, int column, double weightY, double weightX, int rowSpan, int columnSpan)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column;
		c.gridy = row;
		c.gridheight = rowSpan;
		c.gridwidth = columnSpan;
		c.weightx = weightX;
		c.weighty = weightY;
		// Components stretch across their cell but keep their preferred height; weightY gives the
		// cell more room, not the component.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(gap, gap, gap, gap);
		add(component, c);
		// revalidate makes a panel already on screen lay itself out again after each addition.
		revalidate();
	}

	/* the components of one row, from column 0 on */
	public void addSimple(int row, JComponent... components)
	{
		// Default weights apply, so the first component keeps its width and the others share what
		// is left.
		for (int column = 0; column < components.length; column++)
			addComponent(components[column], row, column);
	}

	/* one row of three components, each with its horizontal weight */
	public void addSimple(int row, JComponent first, JComponent second, JComponent third, int firstWeight, int secondWeight, int thirdWeight)
	{
		// The int weights widen to double; weights 0, 1 and 2 give the third column twice the
		// spare width of the second.
		addComponent(first, row, 0, 0.0, firstWeight);
		addComponent(second, row, 1, 0.0, secondWeight);
		addComponent(third, row, 2, 0.0, thirdWeight);
	}

	/* one row of five components, each with its horizontal weight */
	public void addSimple(int row, JComponent first, JComponent second, JComponent third, JComponent fourth, JComponent fifth,
		int firstWeight, int secondWeight, int thirdWeight, int fourthWeight, int fifthWeight)
	{
		// Columns 0 to 2 go through the three-component form, then 3 and 4 are added here.
		addSimple(row, first, second, third, firstWeight, secondWeight, thirdWeight);
		addComponent(fourth, row, 3, 0.0, fourthWeight);
		addComponent(fifth, row, 4, 0.0, fifthWeight);
	}

	public JLabel createLabel(String text, int row, int column)
	{
		JLabel label = new JLabel(text);
		addComponent(label, row, column);
		return label;
	}

	public JButton createButton(String text, ActionListener listener, int row, int column)
	{
		JButton button = new JButton(text);
		button.addActionListener(listener);
		addComponent(button, row, column);
		return button;
	}

	public JTextField createTextField(String text, int row, int column, double weightY, double weightX, int rowSpan, int columnSpan)
	{
		JTextField field = new JTextField(text);
		addComponent(field, row, column, weightY, weightX, rowSpan, columnSpan);
		return field;
	}
}
