/*
 * Each test writes shot, receiver and line tables into a fresh statics project under a temporary
 * home, then runs one Echos wizard from the main window with counts. counts fills the run and
 * settings pages on the event thread, steps to Finish and returns the text of the message that
 * follows. The first two tests check the per-table counts of setup and report on L1; the third
 * adds the new line L2 and reads back the statics columns it saved into the project's echo tables.
 * close disposes all windows so the next test's window searches can't find this one's dialogs.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Refraction.StaticsProject.find;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.SaveTableDialogTest;
import com.BrasaLin.Windows.Refraction.Database.DatabaseWindowsTest;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The echo wizards on a project's shot (1, 2) and receiver (7, 8) tables, whose last column (Elev1: 90 at
 * the shots, 60 at the receivers) holds the statics, against the line L1 (shots 1, 3; receivers 7, 8), with
 * station 8 on the black list, each wizard from the main window's Echos menu. The Echos stand-in opens the
 * survey with no lines.
 */
public class EchoWizardsTest
{
	/**
	 * A fresh home for every test; setHomePath makes staticsProjectPath resolve inside it.
	 */
	@TempDir
	Path home;
	File project;

	@BeforeEach
	void makeProject() throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		project = new File(SharedApplicationData.staticsProjectPath(), "db1");
		// mkdirs also makes the project folder, so it fails if the echo folder already exists.
		assertTrue(new File(project, ProjectEchoTables.FOLDER).mkdirs());
		// Five values per station, the station number first and Elev1 last; the shots carry 90 and
		// the receivers 60.
		DatabaseWindowsTest.saveStations(new File(project, "Shots.table"), "shots", new double[][] { { 1, 0, 0, 100, 90 }, { 2, 100, 0, 100, 90 } });
		DatabaseWindowsTest.saveStations(new File(project, "Receivers.table"), "receivers", new double[][] { { 7, 0, 50, 100, 60 }, { 8, 100, 50, 100, 60 } });
		// A line's tables are named by its label plus the shot or receiver suffix and stored in
		// the echo folder; shot 3 has no row in the project's shot table.
		saveLine("L1" + ProjectEchoTables.SHOTS, 1, 3);
		saveLine("L1" + ProjectEchoTables.RECEIVERS, 7, 8);
		// Opened after all files are written so the project reads them.
		RefractionContext.getInstance().openProject("db1");
	}

	void saveLine(String name, int... stations) throws Exception
	{
		// One Int column, Station, with one row per station; row_increment gives the new row's
		// index.
		Table_Memory table = new Table_Memory();
		table.setName(name);
		table.column_append("Station", DataType.Int);
		for (int station : stations)
			table.putInt(table.row_increment(), 0, station);
		// Saved under the echo folder with the table's own name.
		table.saveBinary(new File(project, ProjectEchoTables.FOLDER + File.separator + name).getPath());
	}

	@AfterEach
	void close() throws Exception
	{
		// Disposes every window, shown or not, so later tests' window scans find only their own
		// dialogs.
		SwingUtilities.invokeAndWait(() -> {
			for (Window open : Window.getWindows())
				open.dispose();
		});
	}

	static void click(Container container, String text)
	{
		// Depth-first search of the component tree for a button whose text is exactly that string.
		for (Component component : container.getComponents())
		{
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
			{
				((AbstractButton) component).doClick();
				return;
			}
			if (component instanceof Container)
				click((Container) component, text);
		}
	}

	static WizardDialog wizard() throws Exception
	{
		// Polls up to 200 times, 50 ms apart, for a showing wizard.
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof WizardDialog && window.isShowing())
					return (WizardDialog) window;
			Thread.sleep(50);
		}
		return fail("no wizard showed");
	}

	/*
	 * runs the Echos menu's item (0 setup, 1 report, 2 comparison) on the line, with survey S opened on the settings
	 * page and station 8 on the black list, to its end with Next and Finish; the message it then shows
	 */
	static String counts(int item, String line) throws Exception
	{
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		JMenu menu = null;
		for (int i = 0; i < opened.get().getJMenuBar().getMenuCount(); i++)
			if ("Echos".equals(opened.get().getJMenuBar().getMenu(i).getText()))
				menu = opened.get().getJMenuBar().getMenu(i);
		// Queued with invokeLater since the wizard it opens may hold the event thread until it
		// closes; wizard() polls for it instead.
		SwingUtilities.invokeLater(menu.getItem(item)::doClick);
		WizardDialog wizard = wizard();
		SwingUtilities.invokeAndWait(() -> {
			// The line label typed on the run page is the line the wizard works on.
			find(wizard, EchoRunPage.class).labelField.setText(line);
			click(wizard, "Next >");
			EchoSettingsPanel panel = find(wizard, EchoSettingsPanel.class);
			panel.surveyField.setText("S");
			panel.blackListField.setText("8");
			// Opening survey S with no lines reports "0 lines"; station 8 has been typed as the
			// black list before.
			panel.openButton.doClick();
			assertEquals("0 lines", panel.surveyLabel.getText());
			// Three more pages after the settings page, then Finish.
			for (int page = 0; page < 3; page++)
				click(wizard, "Next >");
			click(wizard, "Finish");
		});
		// The result message is read before OK closes it.
		JOptionPane message = SaveTableDialogTest.pane();
		String text = (String) message.getMessage();
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
		return text;
	}

	@Test
	void setupShowsTheCountsOfShotsAndReceivers() throws Exception
	{
		// records, records of the line, found, not found: shot 3 is not in the project, receiver 8 is black-listed
		assertEquals("2\nEchos2\n1\n1\n2\nEchos2\n1\n1\n", counts(0, "L1"));
	}

	@Test
	void reportShowsTheCountsOfShotsAndReceivers() throws Exception
	{
		// Report gives the same counts as setup for the same line.
		assertEquals("2\nEchos2\n1\n1\n2\nEchos2\n1\n1\n", counts(1, "L1"));
	}

	@Test
	void comparisonAddsTheLineAndSavesItsStatics() throws Exception
	{
		// the new line L2 has every station of the project
		assertEquals("2\nEchos2\n2\n0\n2\nEchos2\n1\n1\n", counts(2, "L2"));

		ProjectEchoTables tables = new ProjectEchoTables();
		// Index of L2's tab in the project's echo tables; its shot and receiver tables each have a
		// column named L2.
		int line = tables.findTab("L2");
		Table_Abstract shots = tables.getShotTableAt(line);
		Table_Abstract receivers = tables.getRecTableAt(line);
		int column = shots.column_indexOfColumn("L2");
		// Each shot's statics is its Elev1, 90.
		assertEquals(90.0, shots.getDouble(0, column));
		assertEquals(90.0, shots.getDouble(1, column));
		column = receivers.column_indexOfColumn("L2");
		// The receiver that is not black-listed gets its Elev1, 60.
		assertEquals(60.0, receivers.getDouble(0, column));
		// the black-listed receiver takes the survey line's value: the survey has no lines, so none
		assertTrue(Double.isNaN(receivers.getDouble(1, column)));
	}
}
