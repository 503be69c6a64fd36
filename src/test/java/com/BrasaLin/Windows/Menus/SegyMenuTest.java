package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;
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

/** The main window's SEG-Y menu prints the open project's path and name, and its survey grid. */
class SegyMenuTest
{
	static void saveStations(String path, double[][] positions) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("stations");
		int station = table.column_append("Station", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int y = table.column_append("Y", DataType.Double);
		for (int i = 0; i < positions.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, station, i + 1);
			table.putDouble(row, x, positions[i][0]);
			table.putDouble(row, y, positions[i][1]);
		}
		table.saveBinary(path);
	}

	/* what the menu item prints on the standard output */
	static String click(JMenu menu, int item) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			SwingUtilities.invokeAndWait(() -> menu.getItem(item).doClick());
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void printsProjectAndSurveyGrid(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "survey1");
		assertTrue(project.mkdirs());
		saveStations(new File(project, "Shots.table").getPath(), new double[][] { { 1000, 2000 }, { 1400, 2000 } });
		saveStations(new File(project, "Receivers.table").getPath(), new double[][] { { 1000, 2100 }, { 1800, 2150 } });
		/* the grid file's parameter names are hidden strings: it keeps one value, the angle (0), so the project's
		   grid has its origin at 0, 0, bins of 10 (the least bin size) and inline and crossline numbers from 0 */
		new Grid3D_Conversion(500, 700, 3, 4, 1, 1, 50, 50, 0).save(new File(project, "Grid.parameters").getPath());
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("survey1");

		AtomicReference<MainWindow> window = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> window.set(MainWindow.open()));
		try
		{
			JMenuBar bar = window.get().getJMenuBar();
			JMenu menu = null;
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i).getItemCount() > 0 && bar.getMenu(i).getItem(0).getActionListeners()[0] instanceof SegyMenu)
					menu = bar.getMenu(i);
			assertNotNull(menu, "the SEG-Y menu is on the main window");

			assertEquals(context.projectPath() + "survey1" + System.lineSeparator(), click(menu, 1));

			/* the six lines of the grid printout are formats that are hidden strings: they print blank */
			assertEquals(System.lineSeparator().repeat(6), click(menu, 0));
			SurveyGrid grid = context.getGrid();
			Range_Double inlines = new Range_Double();
			Range_Double crosslines = new Range_Double();
			grid.fillRanges(inlines, crosslines, 0);
			assertEquals(100, inlines.rangeMin());
			assertEquals(180, inlines.rangeMax());
			assertEquals(200, crosslines.rangeMin());
			assertEquals(215, crosslines.rangeMax());
			assertEquals(1800, grid.getWorldX(grid.inlineMax(), grid.crosslineMin()), 1e-9);
			assertEquals(2000, grid.getWorldY(grid.inlineMax(), grid.crosslineMin()), 1e-9);
			assertEquals(1000, grid.getWorldX(grid.inlineMin(), grid.crosslineMax()), 1e-9);
			assertEquals(2150, grid.getWorldY(grid.inlineMin(), grid.crosslineMax()), 1e-9);
			assertEquals(81, grid.getValues().length, "a bin per inline");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> window.get().dispose());
		}
	}
}
