/*
 * Builds a ButtonChoiceDialog on the event thread and shows it from a pool thread, so that the
 * blocking showDialog call does not hold up the test. It then clicks the third button and checks
 * that the future yields index 2 and that the dialog has closed.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/** The dialog returns the index of the button that was pressed. */
class ButtonChoiceDialogTest
{
	@Test
	void returnsTheChosenIndex() throws Exception
	{
		// A one-element array carries the dialog out of the lambda, because a lambda can only
		// capture effectively final locals.
		ButtonChoiceDialog[] made = new ButtonChoiceDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new ButtonChoiceDialog(LinearLayoutWidget.Direction.Vertical, null, "", "", "", ""));
		ButtonChoiceDialog dialog = made[0];
		CompletableFuture<Integer> chosen = CompletableFuture.supplyAsync(() -> {
			dialog.showDialog();
			return dialog.selectedIndex;
		});
		MultiFieldDialogTest.waitShowing(dialog);
		SwingUtilities.invokeAndWait(() -> dialog.buttons.get(2).doClick());
		assertEquals(2, chosen.get(10, TimeUnit.SECONDS));
		assertFalse(dialog.isShowing());
	}
}
