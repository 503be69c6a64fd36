/*
 * A combo box holding every PickPlaneEnum value, with Shot selected first. Each change is sent to
 * the listeners of getBroadcaster, with this combo as source and the new plane as data.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * The choice of the pick plane that a picking window shows (shot, receiver,
 * bin, sparse or offset gathers); a new choice is broadcast.
 */
@SuppressWarnings("serial")
public class LayerType extends JComboBox<PickPlaneEnum> implements ItemListener
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();

	public LayerType()
	{
		super(PickPlaneEnum.values());
		try
		{
			setSelectedItem(PickPlaneEnum.Shot);
			// The listener is added after Shot is selected, so building the combo broadcasts
			// nothing.
			addItemListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PickPlaneEnum getPickPlane()
	{
		return (PickPlaneEnum) getSelectedItem();
	}

	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			// A change fires a DESELECTED event for the old item and a SELECTED one for the new
			// item. Only the latter is sent, so listeners hear once per change.
			if (event.getStateChange() == ItemEvent.SELECTED)
				broadcaster.broadcast(this, getPickPlane());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
