/*
 * Runs a three-page wizard whose middle page is a StepPage that counts refreshes and saves and
 * reports its validity on demand. show() blocks until the dialog closes, so run() calls it on a
 * pool thread and waits until the dialog is showing. The clicks then happen on the event thread,
 * and the future yields the dialog's accepted flag once show() returns.
 */
package com.BrasaLin.Windows.Wizard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.GenericObjectListener;

/** The wizard steps through its pages, holds on an invalid one and tells whether it was finished or cancelled. */
class WizardDialogTest
{
	static class StepPage extends JPanel implements WizardPage
	{
		GenericObjectListener listener = new GenericObjectListener();
		boolean valid;
		int refreshed, saved;

		public GenericObjectListener getListener() { return listener; }
		public boolean isPageValid() { return valid; }
		public void saveSettings() { saved++; }
		public void refreshPage() { refreshed++; }
		public void updateVisibility() { }
	}

	/**
	 * Polls up to 200 times at 50 ms, ten seconds in all, and fails if the dialog never appears.
	 */
	static CompletableFuture<Boolean> run(WizardDialog wizard) throws Exception
	{
		CompletableFuture<Boolean> ended = CompletableFuture.supplyAsync(() -> {
			wizard.show();
			return wizard.accepted;
		});
		for (int i = 0; i < 200 && !wizard.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(wizard.isShowing(), "the wizard did not show");
		return ended;
	}

	@Test
	void finishesOrCancels() throws Exception
	{
		StepPage step = new StepPage();
		ArrayList<WizardDialog.WizardPage> pages = new ArrayList<>(List.of(new WizardDialog.WizardPage(new JPanel(), "", ""),
			new WizardDialog.WizardPage(step, "", ""), new WizardDialog.WizardPage(new JPanel(), "", "")));
		WizardDialog wizard = new WizardDialog(pages, "", 300, 200);

		CompletableFuture<Boolean> finished = run(wizard);
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(wizard.finishButton.isEnabled());
			wizard.nextButton.doClick();
			// Entering the middle page refreshes it exactly once.
			assertEquals(1, step.refreshed);
			// The step still reports invalid, so this click leaves current at 1.
			wizard.nextButton.doClick();
			assertEquals(1, wizard.current, "an invalid page holds the wizard");
			step.valid = true;
			// Broadcasting on the page's own listener makes the wizard check validity again and
			// advance, saving the page once on the way.
			step.listener.broadcast(step, null);
			assertEquals(2, wizard.current);
			assertEquals(1, step.saved);
			wizard.backButton.doClick();
			assertEquals(1, wizard.current);
			// Next lands on the last page again, where finish closes the dialog with accepted
			// true.
			wizard.nextButton.doClick();
			wizard.finishButton.doClick();
		});
		assertTrue(finished.get(10, TimeUnit.SECONDS));

		// The same dialog is shown a second time; cancel ends it with accepted false.
		CompletableFuture<Boolean> cancelled = run(wizard);
		SwingUtilities.invokeAndWait(() -> wizard.cancelButton.doClick());
		assertFalse(cancelled.get(10, TimeUnit.SECONDS));
	}
}
