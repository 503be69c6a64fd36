/*
 * Opens the shared project through PickingMenuSupport and clicks the picking menu's items one at a
 * time with invokeAndWait, checking after each what it left in the main window or the context. The
 * reset check compares trace-table wrappers by identity, so it holds only if reset builds a new
 * wrapper from the project folder.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.nio.file.Path;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picking menu on the main window: reset opens the project again; the pick-list items, settings, format, view
 * and static-correction items show their windows in the main window.
 */
class PickingMenuWindowsTest extends PickingMenuSupport
{
	@Test
	void resetAndTheWindows(@TempDir Path home) throws Exception
	{
		open(home, "windows");
		// getParent is null for an item never added to a menu, so this shows the four items are
		// placed on it.
		for (JMenuItem item : new JMenuItem[] { menu.viewItem, menu.editItem, menu.runStaticItem, menu.combinedAltItem })
			assertNotNull(item.getParent(), "the items whose handlers the menu has are on it");

		ITraceTable_Wrapper before = context.getTraceTableWrapper();
		click(menu.resetItem, false);
		assertNotSame(before, context.getTraceTableWrapper(), "reset opens the project again from its folder");
		// Six rows are the six traces open wrote, so the reopened table was read from the same
		// folder.
		assertEquals(6, context.getTraceTableWrapper().traceTable().rowCount());

		// the four pick lists name their plane by hidden strings, so all four open the one shot-plane window
		for (JMenuItem item : new JMenuItem[] { menu.layerItem, menu.modelItem, menu.firstBreakItem, menu.lineItem })
		{
			click(item, false);
			assertEquals("", SharedApplicationData.singleton().componentParameter);
			PickListWindow list = find(window, PickListWindow.class);
			assertNotNull(list);
			assertEquals(PickPlaneEnum.Shot, list.planeChoice.getPickPlane());
			assertEquals(PickPlaneEnum.Shot, list.map.pickPlane);
		}

		// Each click waits for its handler, so the window it adds is already in the main window
		// when find looks.
		click(menu.settingsItem, false);
		assertNotNull(find(window, SettingsWindow.class));
		click(menu.formatItem, false);
		assertNotNull(find(window, FormatWindow.class));
		click(menu.viewItem, false);
		assertNotNull(find(window, PickViewWindow.class));

		// the static corrections panel gives the shot and receiver tables its correction column (a hidden name)
		click(menu.referenceItem, false);
		assertNotNull(find(window, StaticCorrectionTask.class));
		assertTrue(context.shotTable().column_exists(""));
		assertTrue(context.receiverTable().column_exists(""));
	}
}
