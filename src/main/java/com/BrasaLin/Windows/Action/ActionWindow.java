/*
 * Runs a list of actions on a worker thread while the Swing event thread shows their progress.
 * open is called on the event thread and hands the list to a new worker, which performs each
 * action in turn with this window as its progress monitor. The worker never touches Swing
 * components itself: it queues label, list, bar and button updates with
 * SwingUtilities.invokeLater, and the one question to the user waits with invokeAndWait. The two
 * threads share current and stopRequested. The 250 ms timer reads the running action's progress,
 * and Cancel flags it.
 */
package com.BrasaLin.Windows.Action;

import com.BrasaLin.Action.ImportAction;
import com.BrasaLin.Action.ProcessAction;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Runs a list of actions one after the other on a worker thread and shows how
 * far they are: the list, the two message lines and the progress bar of the
 * running action, which it is given as progress monitor. The user may stop a
 * cancelable action; the actions after it are then not run. An action that
 * fails stops the list and shows its error.
 *
 * The main window hosts an action window made by class name and locked (open
 * then runs the list); made with a list, the window shows itself in a dialog
 * of its own and runs the list at once. Once the list has run, Close closes
 * the window.
 */
public class ActionWindow extends JPanel implements IProgressMonitor, ActionListener
{
	private static final long serialVersionUID = 1L;

	/* the kind of project the window runs actions for */
	public enum Mode
	{
		Refraction
	}

	public Mode mode = null;

	protected JLabel modeLabel = new JLabel();
	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected JList<String> actionList = new JList<String>(listModel);
	protected JLabel messageLevel1 = new JLabel(" ");
	protected JLabel messageLevel2 = new JLabel(" ");
	/**
	 * The range 0 to 1000 gives tenths of a percent, so progress 37.5 is drawn as 375.
	 */
	protected JProgressBar progressBar = new JProgressBar(0, 1000);
	protected JButton cancelButton = new JButton("Cancel");
	protected JButton closeButton = new JButton("Close");
	protected Timer progressTimer;

	/**
	 * Set only by the list constructor; it decides how close works and whether the dialog's close
	 * box is enabled after the run.
	 */
	protected JDialog dialog = null;
	protected Thread worker = null;
	/**
	 * Written by the worker and read on the event thread by the timer and the Cancel button, hence
	 * volatile; null between actions.
	 */
	protected volatile ProcessAction current = null;
	/**
	 * Set by Cancel; the worker checks it before each action and after each one returns.
	 */
	protected volatile boolean stopRequested = false;
	/**
	 * The progress last drawn by the timer; -1 forces a redraw on the first tick of each action.
	 */
	protected double shownProgress = -1.0;

	/* an empty window, for a host to show; open runs its actions */
	public ActionWindow()
	{
		try
		{
			setLayout(new BorderLayout(4, 4));
			setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			JScrollPane listPane = new JScrollPane(actionList);
			listPane.setPreferredSize(new Dimension(420, 120));

			JPanel progressPanel = new JPanel(new GridLayout(3, 1, 2, 2));
			progressPanel.add(messageLevel1);
			progressPanel.add(messageLevel2);
			progressPanel.add(progressBar);

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(cancelButton);
			buttonPanel.add(closeButton);
			cancelButton.addActionListener(this);
			closeButton.addActionListener(this);
			cancelButton.setEnabled(false);
			closeButton.setEnabled(false);

			JPanel south = new JPanel(new BorderLayout());
			south.add(progressPanel, BorderLayout.CENTER);
			south.add(buttonPanel, BorderLayout.SOUTH);

			add(modeLabel, BorderLayout.NORTH);
			add(listPane, BorderLayout.CENTER);
			add(south, BorderLayout.SOUTH);

			// Ticks come to actionPerformed, which tells them from the buttons by their source;
			// the timer runs only while a list is running.
			progressTimer = new Timer(250, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* a window in a dialog of its own that runs the list */
	public ActionWindow(ImportAction actions) throws Exception
	{
		this();
		try
		{
			// The dialog is modeless, so the main window stays usable during the run, and it
			// ignores its close box until the worker finishes.
			dialog = new JDialog(SharedApplicationData.singleton().appFrame(), false);
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.getContentPane().add(this);
			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getOwner());
			dialog.setVisible(true);
			open(actions);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/* runs the list on a worker thread; a window runs one list at a time */
	public void open(ImportAction actions)
	{
		try
		{
			// A second call while the worker is alive is ignored; the new list is dropped, not
			// queued.
			if (worker != null && worker.isAlive())
				return;
			modeLabel.setText(mode == null ? "" : mode.name());
			final ArrayList<ProcessAction> list = actions.actions();
			listModel.clear();
			for (ProcessAction action : list)
			{
				// Hidden actions still run; they are just not listed and never selected.
				if (!action.hidden)
					listModel.addElement(action.title);
			}
			// Cleared so that a Cancel from an earlier run does not stop this one.
			stopRequested = false;
			closeButton.setEnabled(false);
			progressTimer.start();
			worker = new Thread(new Runnable()
			{
				public void run()
				{
					runActions(list);
				}
			});
			worker.start();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void runActions(ArrayList<ProcessAction> list)
	{
		try
		{
			for (final ProcessAction action : list)
			{
				if (stopRequested)
					break;
				// A disabled action, or one the user declines to run, is skipped and the list goes
				// on.
				if (!action.enabled)
					continue;
				if (action.confirmBeforeRun && !confirm(action))
					continue;

				current = action;
				shownProgress = -1.0;
				// Queued before perform so the title and the reset bar show first; when two listed
				// actions share a title, the first one is selected.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (!action.hidden)
							actionList.setSelectedValue(action.title, true);
						messageLevel1.setText(action.title);
						messageLevel2.setText(" ");
						messageLevel2.setForeground(Color.black);
						progressBar.setValue(0);
						progressBar.setVisible(action.showProgress);
						cancelButton.setEnabled(action.cancelable);
					}
				});

				boolean ok;
				try
				{
					// The action gets this window as its progress monitor, so its message and
					// percent calls reach the labels and the bar.
					ok = action.perform(this);
				}
				catch (Exception e)
				{
					ExceptionMonitor.add(e);
					action.failed = true;
					action.errorMessage = e.toString();
					ok = false;
				}
				current = null;

				// Cancellation is checked first, so an action that was both cancelled and failed
				// shows no error; either way the rest of the list is not run.
				if (action.cancelled || stopRequested)
					break;
				if (!ok || action.failed)
				{
					showError(action);
					break;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			// Queued after all earlier updates, so this final state lands last, whatever ended the
			// loop, including an exception.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progressTimer.stop();
					cancelButton.setEnabled(false);
					closeButton.setEnabled(true);
					if (dialog != null)
						dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				}
			});
		}
	}

	/* asks the user whether to run the action */
	protected boolean confirm(final ProcessAction action) throws Exception
	{
		final int[] answer = new int[1];
		// Runs on the worker and blocks it until the user answers; invokeAndWait throws if called
		// on the event thread, so confirm must never run there.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				answer[0] = JOptionPane.showConfirmDialog(ActionWindow.this, "Run " + action.title + "?", action.title, JOptionPane.YES_NO_OPTION);
			}
		});
		return answer[0] == JOptionPane.YES_OPTION;
	}

	protected void showError(ProcessAction action)
	{
		final String title = action.title;
		// A missing or empty message falls back to the title: title Import gives Import failed.
		final String message = (action.errorMessage == null || action.errorMessage.length() == 0) ? title + " failed" : action.errorMessage;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				messageLevel2.setForeground(Color.red);
				messageLevel2.setText(message);
				JOptionPane.showMessageDialog(ActionWindow.this, message, title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == progressTimer)
			{
				// Read once into a local so that the worker clearing current between the check and
				// the use cannot cause a null.
				ProcessAction action = current;
				if (action != null && action.progress != shownProgress)
				{
					shownProgress = action.progress;
					// Example: progress 42.0 sets the bar to 420 of 1000.
					progressBar.setValue((int) (10.0 * shownProgress));
				}
				return;
			}
			if (event.getSource() == cancelButton)
			{
				// The flag is set even when no action is running, such as while a confirm dialog
				// is open, so the list stops at its next check; the loop looks at the flags only
				// after perform returns.
				stopRequested = true;
				ProcessAction action = current;
				if (action != null)
					action.cancelled = true;
				cancelButton.setEnabled(false);
				return;
			}
			if (event.getSource() == closeButton)
				close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* closes the window's dialog, or the host's window or tab that shows it */
	protected void close()
	{
		// Tried in order: the window's own dialog, then an enclosing internal frame, or else just
		// removing the panel from its parent, such as a tab.
		if (dialog != null)
		{
			dialog.dispose();
			return;
		}
		JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
		if (frame != null)
		{
			frame.dispose();
			return;
		}
		Container parent = getParent();
		if (parent != null)
		{
			parent.remove(this);
			parent.repaint();
		}
	}

	public void setMessage_Level1(final String message)
	{
		// Called from the worker; the text is applied later on the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				messageLevel1.setText(message);
			}
		});
	}

	public void setMessage_Level2(final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				messageLevel2.setText(message);
			}
		});
	}

	public void setPercentDone(final double percent)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressBar.setValue((int) (10.0 * percent));
			}
		});
	}
}
