/*
 * Checks the delay-time dialog against the shared RefractionContext: the test seeds the context's
 * method and count, builds the dialog on the event thread, shows it from a worker thread, then
 * sets its controls and presses OK on the event thread and reads the stored values back from the
 * context.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The delay-time dialog shows the context's method and count, and OK stores the chosen ones; a count that is no number is refused. */
class DelayTimeDialogTest
{
	@Test
	void storesMethodAndCountInTheContext() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setDelayTimeOption(DelayTimeMethod.Option.None);
		context.setDelayTimeCount(6);
		DelayTimeDialog[] made = new DelayTimeDialog[1];
		// The dialog is built inside invokeAndWait because Swing components belong on the event
		// thread; the one-element array carries it out of the lambda.
		SwingUtilities.invokeAndWait(() -> made[0] = new DelayTimeDialog(false, false, false));
		DelayTimeDialog dialog = made[0];

		// the constructor stops at DelayTimeDialog.java:373 (layout constraint strings[16] is ""): no tabs are laid out and the dialog is not modal
		CompletableFuture<Void> shown = CompletableFuture.runAsync(dialog::showFromProject);
		// Polls up to 200 times at 50 ms, about ten seconds, so the controls are only touched once
		// the dialog is on screen.
		for (int i = 0; i < 200 && !dialog.isShowing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, dialog.methodGroup.getSelectedIndex());
			assertEquals("6", dialog.countField.getText());
			dialog.methodGroup.setSelectedIndex(1);
			dialog.countField.setText("7");
			dialog.okButton.doClick();
		});
		// The timeout makes the test fail instead of hanging if showFromProject never returns.
		shown.get(10, TimeUnit.SECONDS);
		assertTrue(dialog.accepted);
		assertEquals(DelayTimeMethod.Option.JustUseUpholeTime, context.getDelayTimeOption());
		assertEquals(7, context.getDelayTimeCount());

		SwingUtilities.invokeAndWait(() -> {
			dialog.countField.setText("seven");
			dialog.okButton.doClick();
		});
		assertEquals(4, context.getDelayTimeCount(), "no number: the default count goes in");
		assertEquals("4", dialog.countField.getText());
	}
}
