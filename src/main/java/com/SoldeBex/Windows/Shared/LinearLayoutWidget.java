/*
 * Builds a one-dimensional GridBagLayout. Each addComponent call puts a component in the next cell
 * along the direction, counted by count, and stretches it both ways. The weight acts only along
 * the direction. The create and add helpers make labels, buttons, fields, combo boxes and nested
 * layouts through addComponent. The Sub helpers and addHorzPair wrap a label and a control in a
 * nested row so that they take a single cell.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that lines its components up in one row or one column; each takes
 * a share of the spare room in proportion to its weight. The create methods
 * make a component, add it at the end and return it.
 */
public class LinearLayoutWidget extends JPanel
{
	public enum Direction
	{
		Horizontal, Vertical
	}

	protected Direction direction;
	protected int gap;
	/**
	 * count is the index of the next free cell along the direction; it only ever grows.
	 */
	protected int count = 0;

	public LinearLayoutWidget(Direction direction, int gap, String title)
	{
		super(new GridBagLayout());
		this.direction = direction;
		this.gap = gap;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	/* a new column */
	public static LinearLayoutWidget vert(int gap, String title)
	{
		return new LinearLayoutWidget(Direction.Vertical, gap, title);
	}

	/* a new row */
	public static LinearLayoutWidget horz(int gap, String title)
	{
		return new LinearLayoutWidget(Direction.Horizontal, gap, title);
	}

	public void addComponent(Component component, int weight)
	{
		GridBagConstraints c = new GridBagConstraints();
		boolean vertical = direction == Direction.Vertical;
		// In a column the cells go down column 0, in a row along row 0, so the third component of
		// a column lands at gridy 2.
		c.gridx = vertical ? 0 : count;
		c.gridy = vertical ? count : 0;
		// Across the direction the weight is fixed at 1, so components stretch to the full width
		// of a column or height of a row. Along it, spare room is shared by weight, and weight 0
		// keeps the preferred size.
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
		// Glue has no size of its own, so with a weight it takes up spare room and pushes what
		// follows toward the far end.
		addComponent(Box.createGlue(), weight);
	}

	/* two components side by side, as one row of this layout */
	public void addHorzPair(Component first, int firstWeight, Component second, int secondWeight)
	{
		// The pair goes in with weight 0 along this layout, so it keeps its preferred size here;
		// inside the pair, the two weights split the row.
		LinearLayoutWidget pair = createHorizontal(gap, null, 0);
		pair.addComponent(first, firstWeight);
		pair.addComponent(second, secondWeight);
	}

	/* empty room of the given size along the layout's direction */
	public void createGapLabel(int size)
	{
		JLabel label = new JLabel();
		// Only the size along the direction counts; across it, the BOTH fill stretches the label
		// anyway.
		Dimension dimension = direction == Direction.Vertical ? new Dimension(0, size) : new Dimension(size, 0);
		label.setMinimumSize(dimension);
		label.setPreferredSize(dimension);
		// Weight 0 keeps the gap from growing with the panel.
		addComponent(label, 0);
	}

	/* alignment is the label's horizontal alignment (SwingConstants) */
	public JLabel createLabel(String text, int alignment, int weight)
	{
		JLabel label = new JLabel(text, alignment);
		addComponent(label, weight);
		return label;
	}

	public JButton createButton(String text, ActionListener listener, int weight)
	{
		JButton button = new JButton(text);
		button.addActionListener(listener);
		addComponent(button, weight);
		return button;
	}

	public JTextField createTextField(String text, ActionListener listener, int weight)
	{
		JTextField field = new JTextField(text);
		field.addActionListener(listener);
		addComponent(field, weight);
		return field;
	}

	/* a labelled text field, as one row of this layout */
	public JTextField createSubTextField(String label, String text, ActionListener listener)
	{
		JTextField field = new JTextField(text);
		field.addActionListener(listener);
		// Label weight 0 and field weight 10: the label keeps its width and the field takes all
		// the spare width of the row.
		addHorzPair(new JLabel(label), 0, field, 10);
		return field;
	}

	/* a labelled combo box, as one row of this layout */
	public JComboBox<String> createSubComboBox(String label, ItemListener listener)
	{
		JComboBox<String> combo = new JComboBox<String>();
		combo.addItemListener(listener);
		addHorzPair(new JLabel(label), 0, combo, 10);
		return combo;
	}

	public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int gap, String title, int weight)
	{
		// The nested layout is added with the given weight and returned so that the caller can
		// fill it.
		LinearLayoutWidget widget = new LinearLayoutWidget(direction, gap, title);
		addComponent(widget, weight);
		return widget;
	}

	public LinearLayoutWidget createHorizontal(int gap, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Horizontal, gap, title, weight);
	}

	public LinearLayoutWidget createVertical(int gap, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Vertical, gap, title, weight);
	}

	public GridLayoutWidget createGridLayoutWidget(int gap, String title, int weight)
	{
		GridLayoutWidget widget = new GridLayoutWidget(gap, title);
		addComponent(widget, weight);
		return widget;
	}

	public GridLayoutWidget createGridLayoutWidget(int gap, int weight)
	{
		return createGridLayoutWidget(gap, null, weight);
	}
}
