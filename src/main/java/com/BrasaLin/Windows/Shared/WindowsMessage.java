/*
 * Builds a modal dialog from the builder's choices: each choice becomes one row with a button, a
 * bold heading and an optional description. Because the dialog is modal, setVisible(true) blocks
 * inside the constructor until a button press disposes it or the window is closed. The caller
 * reads result once the constructor has returned. The buttons and answers lists are filled in the
 * same loop, so a button's index finds its answer.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal question with several answers. Each choice the builder holds shows
 * its heading and description beside a button; the button's text is the
 * answer. The constructor returns when the user has answered: result is the
 * chosen answer, "" when the window was closed without one.
 */
public class WindowsMessage extends JDialog implements ActionListener
{
	/**
	 * Collects the choices in call order, which becomes the top-to-bottom order of the rows.
	 */
	public static class WindowsMessageBuilder
	{
		protected ArrayList<String[]> choices = new ArrayList<String[]>();

		public WindowsMessageBuilder()
		{
		}

		/* heading and description (may be null) explain the choice; answer is the button's text and the result */
		public void addChoice(String heading, String description, String answer)
		{
			// The constructor reads the array by position: 0 is the heading, 1 the description and
			// 2 the answer, so the order here must stay.
			choices.add(new String[] { heading, description, answer });
		}
	}

	/**
	 * Stays "" unless a button sets it, which is the value seen after closing the window.
	 */
	public String result = "";

	protected ArrayList<JButton> buttons = new ArrayList<JButton>();
	/**
	 * Runs parallel to buttons: entry i is the answer of button i.
	 */
	protected ArrayList<String> answers = new ArrayList<String>();

	/* message may be null; parent, when it is a component, places the window */
	public WindowsMessage(String message, Object parent, String title, WindowsMessageBuilder builder)
	{
		// A modal dialog with no owner frame, which is what makes the constructor wait for the
		// answer.
		super((java.awt.Frame) null, title, true);
		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 6, null);
			if (message != null)
				layout.addComponent(new JLabel(message), 0);
			for (String[] choice : builder.choices)
			{
				JButton button = new JButton(choice[2]);
				button.addActionListener(this);
				buttons.add(button);
				answers.add(choice[2]);

				JPanel row = new JPanel(new BorderLayout(10, 0));
				row.add(button, BorderLayout.WEST);
				LinearLayoutWidget text = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				JLabel heading = new JLabel(choice[0]);
				heading.setFont(heading.getFont().deriveFont(Font.BOLD));
				text.addComponent(heading, 0);
				if (choice[1] != null)
					text.addComponent(new JLabel(choice[1]), 0);
				row.add(text, BorderLayout.CENTER);
				layout.addComponent(row, 0);
			}
			getContentPane().add(layout, BorderLayout.CENTER);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			// A parent that is not a Component, null included, gives null here, which centres the
			// dialog on the screen.
			setLocationRelativeTo(parent instanceof Component ? (Component) parent : null);
			setVisible(true);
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
			// The index is looked up per button instance, so two choices with the same answer text
			// still map to their own entries.
			int index = buttons.indexOf(event.getSource());
			if (index < 0)
				return;
			result = answers.get(index);
			// Disposing ends the modal wait in the constructor, after result has been set.
			dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
