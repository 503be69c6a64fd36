/*
 * Builds a one-combo panel that lists the names in the project's stack catalog and reports when
 * the choice changes. The constructor fills the combo and selects the first item before it
 * registers itself as the action listener, so setting up sends no broadcast. After that, each pick
 * or typed entry goes through actionPerformed. It trims the entry, looks the name up in the
 * catalog and broadcasts it to the target passed to the constructor.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The stack panel's choice of a stack of the project (RefractionContext.stackCatalog()):
 * a combo of the stack names in which a new name may be typed. A project without
 * stacks is offered one, DEFAULT_NAME. A change of the choice is told to the
 * listener (source: the chooser).
 */
public class SourceChooser extends JPanel implements ActionListener
{
	public static final String DEFAULT_NAME = "Stack";

	protected JComboBox<String> combo = new JComboBox<String>();
	protected GenericObjectListener listener = new GenericObjectListener();
	protected String selectedKey;

	public SourceChooser(GenericObjectListener.Listener target)
	{
		super(new BorderLayout());
		try
		{
			StackCatalog catalog = RefractionContext.getInstance().stackCatalog();
			// The empty catalog is asked for DEFAULT_NAME here, before its names are read again
			// below, so the combo has at least that name to select at index 0.
			if (catalog.names().isEmpty())
				catalog.getStack(DEFAULT_NAME);
			for (String name : catalog.names())
				combo.addItem(name);
			combo.setEditable(true);
			combo.setSelectedIndex(0);
			selectedKey = (String) combo.getSelectedItem();
			// The listener is added only after the items are in and the first one is selected, so
			// filling the combo fires nothing.
			combo.addActionListener(this);
			add(combo, BorderLayout.CENTER);
			listener.addListener(target);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the name of the chosen stack */
	public String getSelectedKey()
	{
		return selectedKey;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Object item = combo.getSelectedItem();
			// Typed text is compared after trimming. A null item, an empty or blank entry, or "
			// Stack " while Stack is already chosen all return without a broadcast.
			if (item == null || item.toString().trim().length() < 1 || item.toString().trim().equals(selectedKey))
				return;
			selectedKey = item.toString().trim();
			// The returned stack is not kept; the catalog call is made for the new name before
			// listeners hear of it, as the constructor does for DEFAULT_NAME.
			RefractionContext.getInstance().stackCatalog().getStack(selectedKey);
			listener.broadcast(this, selectedKey);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
