/*
 * Opens a fresh MainWindow on the event thread before each test, disposes of it afterwards, and
 * drives the last menu of the bar by item index. One test checks that the window registers itself
 * in SharedApplicationData, that the information window is shown only once, and that it lists
 * every system property and environment variable. The other test opens five panels and checks the
 * close and layout actions against the tab pane and the window's shown list.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Windows.ApplicationFrames.InfoTabbedPane;
import com.BrasaLin.Windows.Shared.EnvironmentTable;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;
import com.BrasaLin.Windows.Shared.SystemPropertiesTable;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Behind the licence check: the main window, its window menu, the information window and the close and layout items. */
class MainWindowTest
{
	/**
	 * The window under test and its last menu, both set anew by open before each test.
	 */
	MainWindow window;
	JMenu menu;

	@BeforeEach
	void open() throws Exception
	{
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		window = opened.get();
		// The window menu is taken as the last menu in the bar, so the indexes passed to click
		// follow the layout listed above click.
		menu = window.getJMenuBar().getMenu(window.getJMenuBar().getMenuCount() - 1);
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	/* in the default layout the window menu holds: close selected, close all, -, information, -, stack, -, check, -, default, compact, tab */
	void click(int item) throws Exception
	{
		// invokeAndWait runs the click on the event thread and returns after its handlers finish,
		// so the next assertion sees the result.
		SwingUtilities.invokeAndWait(() -> menu.getItem(item).doClick());
	}

	@Test
	void infoAndSpreadsheetWindowsOpen() throws Exception
	{
		assertSame(window, SharedApplicationData.singleton().appFrame());
		assertSame(window, SharedApplicationData.singleton().getComponentManager());
		// Item 3 is information; the second click shows that a repeated request reuses the tab
		// that is already open.
		click(3);
		click(3);
		assertEquals(1, window.shown.size(), "a second request selects the shown information window");
		InfoTabbedPane info = (InfoTabbedPane) window.tabbedPane.getSelectedComponent();
		SystemPropertiesTable properties = StaticsProject.find(info, SystemPropertiesTable.class);
		EnvironmentTable environment = StaticsProject.find(info, EnvironmentTable.class);
		// Each row count must equal the live property or environment size, which shows the tables
		// list every entry.
		assertEquals(System.getProperties().size(), properties.getTable().getRowCount());
		assertEquals(System.getProperty("java.version"), valueOf(properties, "java.version"));
		assertEquals(System.getenv().size(), environment.getTable().getRowCount());

		// First item of the first menu, the tools menu.
		SwingUtilities.invokeAndWait(() -> window.getJMenuBar().getMenu(0).getItem(0).doClick());
		assertTrue(window.tabbedPane.getSelectedComponent() instanceof SpreadsheetSplitPane, "the tools menu opens the spreadsheet");
	}

	/**
	 * Searches the model's first column for key and returns the second column of the first
	 * matching row, or null if no row matches.
	 */
	static Object valueOf(SystemPropertiesTable table, String key)
	{
		for (int row = 0; row < table.getTable().getRowCount(); row++)
		{
			if (key.equals(table.getTable().getModel().getValueAt(row, 0)))
				return table.getTable().getModel().getValueAt(row, 1);
		}
		return null;
	}

	@Test
	void closeAndLayoutItemsActOnShownPanels() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 5; i++)
				window.showComponent(JPanel.class.getName(), "panel " + i, "", true);
			// Opens tabs panel 0 to panel 4 and selects panel 2 for close selected.
			window.tabbedPane.setSelectedIndex(2);
		});
		click(0);
		// After item 0, the tabs left are panel 0, 1, 3 and 4.
		assertEquals(4, window.tabbedPane.getTabCount());
		assertEquals(-1, window.tabbedPane.indexOfTab("panel 2"));

		SwingUtilities.invokeAndWait(() -> {
			// closeLeft and closeRight each remove only the neighbouring tab, first panel 0 and
			// then panel 3, leaving panel 1 and panel 4. After panel 5 is added and panel 4
			// selected, the All variants strip every tab on each side of it.
			window.tabbedPane.setSelectedIndex(1);
			window.closeLeftSelectedComponent();
			assertEquals("panel 1", window.tabbedPane.getTitleAt(0));
			window.closeRightSelectedComponent();
			assertEquals(2, window.tabbedPane.getTabCount());
			window.showComponent(JPanel.class.getName(), "panel 5", "", true);
			window.tabbedPane.setSelectedIndex(1);
			window.closeAllRightComponents();
			window.closeAllLeftComponents();
			assertEquals("panel 4", window.tabbedPane.getTitleAt(0));
			assertEquals(1, window.shown.size());
		});
		// Item 1 closes everything, emptying both the tab pane and the shown list.
		click(1);
		assertEquals(0, window.tabbedPane.getTabCount());
		assertTrue(window.shown.isEmpty());

		Preferences prefs = Preferences.userRoot();
		// Item 5 is stack; the stored layout is read back from the user root, where -9 is the
		// default returned when nothing has been stored.
		click(5);
		assertEquals(SharedApplicationData.layoutRight, prefs.getInt("", -9), "stack stores its layout");
		// Item 10 is compact in the listed layout; the value it stores is -1.
		click(10);
		assertEquals(-1, prefs.getInt("", -9), "compact stores its slot");
	}
}
