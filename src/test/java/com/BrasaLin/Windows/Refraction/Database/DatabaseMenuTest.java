/*
 * Opens a statics project and the main window, finds the menu whose items DatabaseMenu listens to,
 * and clicks its first two items on the event thread. The activate click is checked against a
 * static flag and a boolean setting, both cleared first. The run click is checked through the
 * stack trace it prints, which is caught by swapping System.err; the stream is restored and the
 * window disposed in a finally block.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DatabaseMenu on the main window: activate turns the refraction manager on and keeps that in the program settings;
 * run opens the project choice, which with a project open is ProjectCopyDialog, up to its hidden layout place.
 */
public class DatabaseMenuTest
{
	/* the menu of the bar whose items the given menu class listens to (the menus' titles are hidden strings) */
	public static JMenu menuOf(JMenuBar bar, Class<?> menuClass)
	{
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			// A menu is matched by the class of its first item's first action listener; a menu
			// with no items, or with a separator (null) first, is skipped.
			if (menu.getItemCount() > 0 && menu.getItem(0) != null && menuClass.isInstance(menu.getItem(0).getActionListeners()[0]))
				return menu;
		}
		// fail always throws, and its generic return type lets it stand as the method's return
		// value.
		return fail("no menu of " + menuClass.getSimpleName());
	}

	@Test
	void activateAndRunOpenTheProjectChoice(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs());
		RefractionContext.getInstance().openProject("line1");

		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		MainWindow window = opened.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			JMenu menu = menuOf(window.getJMenuBar(), DatabaseMenu.class);
			assertEquals(16, menu.getItemCount(), "activate, run and fourteen database windows");

			// Both are set false before the click, so the asserts after it show that the click
			// turned them on.
			RefractionManager.enabled = false;
			SharedApplicationData.singleton().getParameterTree().bool_put("", false);
			SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
			assertTrue(RefractionManager.enabled);
			assertTrue(SharedApplicationData.singleton().getParameterTree().bool_get("", false), "kept under its (hidden) setting name");

			System.setErr(new PrintStream(errors, true));
			SwingUtilities.invokeAndWait(() -> menu.getItem(1).doClick());
		}
		finally
		{
			System.setErr(err);
			// The caught output is echoed to the real stream so it still appears in the test log.
			err.print(errors);
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
		// onInit shows ProjectCopyDialog for the open project; the dialog stops where it lays out its list under a hidden place name
		String report = errors.toString();
		assertTrue(report.contains("ProjectCopyDialog.<init>"), report);
		assertEquals("line1", RefractionContext.getInstance().getProjectName());
	}
}
