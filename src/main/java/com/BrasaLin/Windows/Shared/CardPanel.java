/*
 * Stacks components in a CardLayout under a bar of buttons and shows one of them at a time. Each
 * card is registered under the text of its index in the button list, so button i and card "i"
 * always go together. A button press is looked up in that list and shows the matching card,
 * marking only its own button as selected.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.IconType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panels stacked on top of each other, one shown at a time; a row of icon
 * buttons, one per card, picks the card to show.
 */
public class CardPanel extends JPanel implements ActionListener
{
	protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 2, null);
	protected CardLayout cardLayout = new CardLayout();
	protected JPanel cards = new JPanel(cardLayout);
	protected ArrayList<JButton> buttons = new ArrayList<JButton>();

	public CardPanel()
	{
		super(new BorderLayout());
		try
		{
			JPanel top = new JPanel(new BorderLayout());
			top.add(buttonBar, BorderLayout.WEST);
			add(top, BorderLayout.NORTH);
			add(cards, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* adds a card with its button; the title is the button's tip. The first card is shown first. */
	public void addCard(IconType icon, JComponent component, String title)
	{
		try
		{
			JButton button = ButtonFactory.createButton(buttonBar, icon, title, this);
			buttons.add(button);
			// The key is the new button's index: for the third card added, buttons.size() is now
			// 3, so the key is "2".
			cards.add(component, Integer.toString(buttons.size() - 1));
			if (buttons.size() == 1)
				showCard(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void showCard(int index)
	{
		cardLayout.show(cards, Integer.toString(index));
		for (int i = 0; i < buttons.size(); i++)
			buttons.get(i).setSelected(i == index);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// A source that is not one of the card buttons gives -1 and changes nothing.
			int index = buttons.indexOf(event.getSource());
			if (index >= 0)
				showCard(index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
