/*
 * Keeps a position, minimum and maximum as doubles mirrored by three text fields, plus an
 * automatic check box that starts selected. Pressing Enter in a field or clicking the box rereads
 * all three fields into the doubles. Editing a limit also clears automatic, and every such event
 * sends one broadcast. setRange works the other way, writing the numbers into the fields without
 * notifying anyone. Listeners should read the getters, which return the last parsed numbers rather
 * than the current field text.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/*
 *	A titled row that sets a location and a window about it: position, minimum and maximum fields
 *	and an "automatic" check box (the plot then takes the range from its data). Each change is told
 *	to the listeners of listener(), with the widget as source.
 */

public class LocationWidget extends LinearLayoutWidget implements ActionListener
{
	protected JTextField positionField = new JTextField("0", 6);
	protected JTextField minimumField = new JTextField("0", 6);
	protected JTextField maximumField = new JTextField("0", 6);
	protected JCheckBox automaticCheck;
	protected GenericObjectListener notifier = new GenericObjectListener();

	/**
	 * These hold the last values that parsed; the text fields may show something else until the
	 * next event rereads them.
	 */
	protected double position = 0, minimum = 0, maximum = 0;

	public LocationWidget(String title, String automaticLabel)
	{
		super(Direction.Horizontal, 2, title);

		try {
			automaticCheck = new JCheckBox(automaticLabel);
			automaticCheck.setSelected(true);

			addComponent(positionField, 1);
			addComponent(minimumField, 1);
			addComponent(maximumField, 1);
			addComponent(automaticCheck, 0);

			positionField.addActionListener(this);
			minimumField.addActionListener(this);
			maximumField.addActionListener(this);
			automaticCheck.addActionListener(this);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener listener()
	{
		return notifier;
	}

	public double getPosition() { return position; }
	public double getMinimum() { return minimum; }
	public double getMaximum() { return maximum; }

	public boolean isAutomatic()
	{
		return automaticCheck.isSelected();
	}

	/** Sets the window; the position goes to its middle. Listeners are not told. */
	public void setRange(double min, double max)
	{
		minimum = min;
		maximum = max;
		// The position is the midpoint of the window, so setRange(10, 30) puts it at 20.
		position = 0.5 * (min + max);

		minimumField.setText(Double.toString(minimum));
		maximumField.setText(Double.toString(maximum));
		positionField.setText(Double.toString(position));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			// All three fields are reread on every event, whichever one fired, with the current
			// value passed in along with bounds of plus or minus 1e30.
			position = Tools_Widget.extractDouble(positionField, position, -1e30, 1e30);
			minimum = Tools_Widget.extractDouble(minimumField, minimum, -1e30, 1e30);
			maximum = Tools_Widget.extractDouble(maximumField, maximum, -1e30, 1e30);

			// Editing the minimum or maximum means a manual range, so automatic is switched off. A
			// new position alone, or a click on the box itself, leaves the box as it is.
			if (e.getSource() != automaticCheck && e.getSource() != positionField)
				automaticCheck.setSelected(false);

			// The payload is null; listeners take the new values from the getters of the source
			// widget.
			notifier.broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
