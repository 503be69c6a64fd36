/*
 * Opens the main window over a GLI test project, finds the menu whose first item's listener is a
 * HybridGliMenu, and clicks its third item to show PageSelectDialog. It checks the ten entries and
 * that page 2 is selected at index 1, so index = page − 1. OK on the same page keeps the page
 * data. A second dialog set to index 6 sets page 7 and empties the data.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.GLI.GliTestProject;
import com.BrasaLin.Refraction.RefractionData;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The working page from HybridGliMenu's page item: PageSelectDialog offers the
 * ten pages with the current one selected; OK sets the chosen page and clears
 * the page data when the page changes. The dialog's content goes under a
 * hidden layout place (PageSelectDialog:83), so it is not made modal and
 * its buttons are pressed in code.
 */
class PageSelectDialogTest
{
	@Test
	void choosesTheWorkingPage(@TempDir Path home) throws Exception
	{
		GliTestProject.open(home, "pages");
		RefractionData data = RefractionData.singleton();
		// Page 2 is set and given one data item, so the two outcomes of OK can be told apart.
		data.setPage(2);
		data.getPageData().add("worked out on page 2");

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		try
		{
			JMenuBar bar = window.getJMenuBar();
			JMenu menu = null;
			// Menus with no items are skipped. The menu is recognised by the HybridGliMenu
			// listener on its first item, and the last match is kept.
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i).getItemCount() > 0 && bar.getMenu(i).getItem(0).getActionListeners()[0] instanceof HybridGliMenu)
					menu = bar.getMenu(i);
			JMenu gli = menu;
			SwingUtilities.invokeAndWait(() -> gli.getItem(2).doClick());
			PageSelectDialog dialog = GliTestProject.shownWindow(PageSelectDialog.class);
			assertEquals(10, dialog.pageCombo.getItemCount());
			assertEquals(1, dialog.pageCombo.getSelectedIndex(), "the current page is selected");

			SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
			assertEquals(2, data.getPage());
			assertEquals(1, data.getPageData().size(), "the same page keeps its data");

			// The dialog is built, shown and answered in one event-thread task. showDialog does
			// not block, so the selection and OK follow within the same task.
			PageSelectDialog again = new PageSelectDialog();
			SwingUtilities.invokeAndWait(() -> {
				again.showDialog();
				again.pageCombo.setSelectedIndex(6);
				again.okButton.doClick();
			});
			assertEquals(7, data.getPage());
			assertTrue(data.getPageData().isEmpty(), "another page starts empty");
			assertFalse(again.isDisplayable());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}
}
