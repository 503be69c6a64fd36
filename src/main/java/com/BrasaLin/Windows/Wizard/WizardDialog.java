/*
 * Builds a modal dialog with a title and help header, a CardLayout of page components keyed by
 * their index as text, and a row of Back, Next, Finish and Cancel buttons. show resets accepted,
 * opens page 0 and blocks until finish or cancel hides the dialog. current is the only navigation
 * state: showPage sets it and enables the buttons from it. next and finish call leavePage first,
 * so an invalid page keeps the wizard where it is, while back neither checks nor saves the page it
 * leaves.
 */
package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Modal dialog that steps through its pages with Back and Next and ends with
 * Finish or Cancel; accepted tells the caller which of the two it was.
 * A page whose component is a Wizard.WizardPage adapts and fills itself each
 * time it is shown, and is checked and stores its input before the wizard
 * moves on; a broadcast on its listener moves the wizard on as Next does.
 */
public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * One step of the wizard: its component, the title shown above it and the
	 * help line under the title.
	 */
	public static class WizardPage
	{
		protected Component page;
		protected String title;
		protected String help;

		public WizardPage(Component page, String title, String help)
		{
			this.page = page;
			this.title = title;
			this.help = help;
		}
	}

	/** true when the wizard ended with Finish, false when it was cancelled */
	public boolean accepted = false;

	/**
	 * The caller's list, kept as given; an index into it is also that page's card name.
	 */
	protected ArrayList<WizardPage> pages;
	/**
	 * Index of the page shown. Every move goes through showPage, which keeps this index and the
	 * visible card in step.
	 */
	protected int current = 0;
	protected CardLayout cardLayout = new CardLayout();
	protected JPanel cardPanel = new JPanel(cardLayout);
	protected JLabel titleLabel = new JLabel(" ");
	protected JLabel helpLabel = new JLabel(" ");
	protected JButton backButton = new JButton("< Back");
	protected JButton nextButton = new JButton("Next >");
	protected JButton finishButton = new JButton("Finish");
	protected JButton cancelButton = new JButton("Cancel");

	public WizardDialog(ArrayList<WizardPage> pages, String title, int width, int height)
	{
		// There is no owner Frame, and the dialog is modal, so show blocks the caller until the
		// dialog is hidden.
		super((Frame) null, title, true);
		try
		{
			this.pages = pages;

			// The title is bold and two points larger than the label's default font.
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 2f));
			JPanel header = new JPanel(new GridLayout(2, 1, 0, 4));
			header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			header.add(titleLabel);
			header.add(helpLabel);

			for (int i = 0; i < pages.size(); i++)
			{
				// The card name is the index as text, the same key that showPage passes to
				// cardLayout.show.
				cardPanel.add(pages.get(i).page, Integer.toString(i));
				com.BrasaLin.Windows.Wizard.WizardPage steps = stepsOf(i);
				// The wizard listens to each step page that has a listener, so that page's
				// broadcast reaches handleGenericObjectListener.
				if (steps != null && steps.getListener() != null)
					steps.getListener().addListener(this);
			}
			cardPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(backButton);
			buttons.add(nextButton);
			buttons.add(finishButton);
			buttons.add(cancelButton);
			backButton.addActionListener(this);
			nextButton.addActionListener(this);
			finishButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(header, BorderLayout.NORTH);
			getContentPane().add(cardPanel, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);

			// Closing the window does not hide it directly; the listener below sends it through
			// cancel, so accepted ends false.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					cancel();
				}
			});
			setSize(width, height);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows the wizard from its first page; returns once it is finished or cancelled */
	@Override
	public void show()
	{
		try
		{
			// Reset so that a wizard shown a second time does not keep an earlier Finish.
			accepted = false;
			// Starts at page 0 every time. With an empty page list, get(0) throws here, the
			// exception is recorded, and the dialog is still shown.
			showPage(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Outside the try, so the dialog opens even if showPage failed. Because it is modal, this
		// returns only after setVisible(false).
		super.show();
	}

	/* the page component when it takes part in the steps, else null */
	protected com.BrasaLin.Windows.Wizard.WizardPage stepsOf(int index)
	{
		Component page = pages.get(index).page;
		// Refers to the top-level WizardPage type of this package, not the nested class of the
		// same name.
		if (page instanceof com.BrasaLin.Windows.Wizard.WizardPage)
			return (com.BrasaLin.Windows.Wizard.WizardPage) page;
		return null;
	}

	/* makes the page at index the current one and lets it fill itself */
	protected void showPage(int index)
	{
		current = index;
		WizardPage page = pages.get(index);
		titleLabel.setText(page.title);
		helpLabel.setText(page.help);
		cardLayout.show(cardPanel, Integer.toString(index));

		com.BrasaLin.Windows.Wizard.WizardPage steps = stepsOf(index);
		if (steps != null)
		{
			// Visibility is updated before the page refreshes its contents.
			steps.updateVisibility();
			steps.refreshPage();
		}

		// With three pages, page 0 enables Next only, page 1 Back and Next, and page 2 Back and
		// Finish. A single page enables only Finish.
		backButton.setEnabled(index > 0);
		nextButton.setEnabled(index < pages.size() - 1);
		finishButton.setEnabled(index == pages.size() - 1);
	}

	/* checks the current page and has it store its input; false keeps the wizard on it */
	protected boolean leavePage()
	{
		com.BrasaLin.Windows.Wizard.WizardPage steps = stepsOf(current);
		if (steps == null)
			return true;
		// An invalid page returns before saveSettings, so none of its input is stored.
		if (!steps.isPageValid())
			return false;
		steps.saveSettings();
		return true;
	}

	protected void next()
	{
		// Next on the last page does nothing; finish handles that page.
		if (current >= pages.size() - 1)
			return;
		if (!leavePage())
			return;
		showPage(current + 1);
	}

	protected void back()
	{
		if (current <= 0)
			return;
		// Moves back without leavePage, so input on the page left behind is neither checked nor
		// saved.
		showPage(current - 1);
	}

	protected void finish()
	{
		// Finish checks and saves the current page itself; earlier pages were saved when Next left
		// them.
		if (!leavePage())
			return;
		accepted = true;
		// Hiding the modal dialog lets show return to the caller, which then reads accepted.
		setVisible(false);
	}

	protected void cancel()
	{
		accepted = false;
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == backButton)
			{
				back();
				return;
			}
			if (e.getSource() == nextButton)
			{
				next();
				return;
			}
			if (e.getSource() == finishButton)
			{
				finish();
				return;
			}
			if (e.getSource() == cancelButton)
			{
				cancel();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/* the current page asks to go on: to the next page, or to the end from the last one */
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// Only the page on display can move the wizard on; a broadcast from any other page is
			// ignored.
			if (source != pages.get(current).page)
				return;
			// Before the last page this acts as Next and on the last page as Finish, both going
			// through the same validation.
			if (current < pages.size() - 1)
				next();
			else
				finish();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
