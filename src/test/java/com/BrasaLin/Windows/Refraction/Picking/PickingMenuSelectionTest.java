/*
 * Checks each item of the picking menu's coordinates submenu against the PickSelectionDialog it
 * opens and the OK behaviour expected of it, then two check items that answer with an error pane.
 * select clicks one item, finds the showing dialog, compares its mode, and clicks OK. It then
 * compares confirmed with the expected value and disposes the dialog, so the next call finds only
 * its own.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.PickMode;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pick selection from the picking menu's coordinates submenu: each item opens the selection dialog in its mode. The
 * dialog places its panels under hidden names (PickSelectionDialog.java:80/99), so it shows unlaid and not modal;
 * where that stop comes before its OK button is made (the picks-only items, :80) OK confirms nothing. The point
 * number and FFID check items first look for shot and trace columns under hidden names, find none and say so.
 */
class PickingMenuSelectionTest extends PickingMenuSupport
{
	void select(JMenuItem item, PickMode mode, boolean confirms) throws Exception
	{
		click(item, false);
		PickSelectionDialog dialog = showing(PickSelectionDialog.class);
		assertEquals(mode, dialog.mode);
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		assertEquals(confirms, dialog.confirmed);
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void eachItemOpensTheSelectionInItsMode(@TempDir Path home) throws Exception
	{
		open(home, "select");
		// Several items share a mode; the true/false argument records which items' dialogs confirm
		// on OK.
		select(menu.coordsItem, PickMode.Coords, true);
		select(menu.coordsComboItem, PickMode.Coords, false);
		select(menu.coordsAltItem, PickMode.Coords, false);
		select(menu.ffidItem, PickMode.FFID, true);
		select(menu.ffidPointItem, PickMode.FFIDPointNumber, true);
		select(menu.combinedItem, PickMode.CombinedLinePoint, true);
		select(menu.combinedAltItem, PickMode.CombinedLinePoint, false);
		select(menu.linePointItem, PickMode.LinePoint, true);
		select(menu.linePointAltItem, PickMode.LinePoint, false);

		// Clicked with true and answered at once, since each raises an error pane instead of the
		// dialog.
		for (JMenuItem item : new JMenuItem[] { menu.pointNumberItem, menu.ffidCheckItem })
		{
			click(item, true);
			JOptionPane refused = pane();
			assertEquals(JOptionPane.ERROR_MESSAGE, refused.getMessageType());
			answer(refused, JOptionPane.OK_OPTION);
		}
		// No PickSelectionDialog is left showing, so every select call closed its own.
		for (Window open : Window.getWindows())
			assertFalse(open instanceof PickSelectionDialog && open.isShowing());
	}
}
