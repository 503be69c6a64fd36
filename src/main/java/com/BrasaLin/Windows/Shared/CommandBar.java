/*
 * A button whose click pops up, just below itself, a menu of the commands added so far, in the
 * order they were added. Choosing an item calls the listener with this bar and that item's command
 * text.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that opens a menu of commands; the command the user picks goes to
 * the listener.
 */
public class CommandBar extends JButton implements ActionListener
{
	public interface CommandListener
	{
		public void onCommand(CommandBar sender, String command);
	}

	protected JPopupMenu menu = new JPopupMenu();
	protected CommandListener listener;

	/* icon may be null: the button then shows the title alone */
	public CommandBar(Icon icon, String title, CommandListener listener)
	{
		super(title, icon);
		this.listener = listener;
		addActionListener(this);
	}

	public void addCommand(final String command)
	{
		try
		{
			JMenuItem item = new JMenuItem(command);
			item.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					try
					{
						// Each item's anonymous listener keeps its own command, which is why the
						// parameter is final; an exception thrown by the listener is reported
						// rather than passed on to Swing.
						listener.onCommand(CommandBar.this, command);
					}
					catch (Exception e)
					{
						ExceptionMonitor.add(e);
					}
				}
			});
			menu.add(item);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			menu.show(this, 0, getHeight());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
