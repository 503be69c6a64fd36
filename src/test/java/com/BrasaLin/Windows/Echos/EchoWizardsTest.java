package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Refraction.StaticsProject.find;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Echos.XtParadigmSurvey;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The echo wizards on a project's shot (1, 2) and receiver (7, 8) tables, whose last column (Elev1: 90 at
 * the shots, 60 at the receivers) holds the statics, against the line L1 (shots 1, 3; receivers 7, 8), with
 * station 8 on the black list. The Echos stand-in has no surveys: from the menu the wizard's setup page
 * reports that; the counts are then shown for a survey object made here, with no lines.
 */
public class EchoWizardsTest
{
	@TempDir
	Path home;
	File project;
	PrintStream err = System.err;
	ByteArrayOutputStream errors = new ByteArrayOutputStream();

	@BeforeEach
	void makeProject() throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		project = new File(SharedApplicationData.staticsProjectPath(), "db1");
		assertTrue(new File(project, ProjectEchoTables.FOLDER).mkdirs());
		DatabaseWindowsTest.saveStations(new File(project, "Shots.table"), "shots", new double[][] { { 1, 0, 0, 100, 90 }, { 2, 100, 0, 100, 90 } });
		DatabaseWindowsTest.saveStations(new File(project, "Receivers.table"), "receivers", new double[][] { { 7, 0, 50, 100, 60 }, { 8, 100, 50, 100, 60 } });
		saveLine("L1" + ProjectEchoTables.SHOTS, 1, 3);
		saveLine("L1" + ProjectEchoTables.RECEIVERS, 7, 8);
		RefractionContext.getInstance().openProject("db1");
		System.setErr(new PrintStream(errors, true));
	}

	void saveLine(String name, int... stations) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		table.column_append("Station", DataType.Int);
		for (int station : stations)
			table.putInt(table.row_increment(), 0, station);
		table.saveBinary(new File(project, ProjectEchoTables.FOLDER + File.separator + name).getPath());
	}

	@AfterEach
	void close() throws Exception
	{
		System.setErr(err);
		err.print(errors);
		SwingUtilities.invokeAndWait(() -> {
			for (Window open : Window.getWindows())
				open.dispose();
		});
	}

	static void click(Container container, String text)
	{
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
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof WizardDialog && window.isShowing())
					return (WizardDialog) window;
			Thread.sleep(50);
		}
		return fail("no wizard showed");
	}

	/* runs the wizard to its end with Next and Finish; the message it then shows */
	static String counts(Supplier<Boolean> runWizard) throws Exception
	{
		CompletableFuture<Boolean> ran = CompletableFuture.supplyAsync(runWizard);
		WizardDialog wizard = wizard();
		SwingUtilities.invokeAndWait(() -> {
			for (int page = 0; page < 4; page++)
				click(wizard, "Next >");
			click(wizard, "Finish");
		});
		JOptionPane message = SaveTableDialogTest.pane();
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
		assertTrue(ran.get(10, TimeUnit.SECONDS));
		return (String) message.getMessage();
	}

	@Test
	void setupFromTheMenuAsksForASurveyAndIsToldThatNoneIsPresent() throws Exception
	{
		AtomicReference<MainWindow> opened = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> opened.set(MainWindow.open()));
		JMenu menu = null;
		for (int i = 0; i < opened.get().getJMenuBar().getMenuCount(); i++)
			if ("Echos".equals(opened.get().getJMenuBar().getMenu(i).getText()))
				menu = opened.get().getJMenuBar().getMenu(i);
		JMenuItem setup = menu.getItem(0);
		SwingUtilities.invokeLater(setup::doClick);
		WizardDialog wizard = wizard();
		SwingUtilities.invokeAndWait(() -> {
			find(wizard, EchoRunPage.class).labelField.setText("L1");
			click(wizard, "Next >");
			EchoSettingsPanel panel = find(wizard, EchoSettingsPanel.class);
			panel.surveyField.setText("S");
			panel.openButton.doClick();
			assertTrue(panel.surveyLabel.getText().contains("No Echos installation is present"), panel.surveyLabel.getText());
			for (int page = 0; page < 3; page++)
				click(wizard, "Next >");
			assertTrue(find(wizard, EchoSummaryPage.class).text.getText().contains("Line: L1\nSurvey: none\n"));
			click(wizard, "Finish");
		});
		// with no survey the wizard ends there (EchoSetupWizard.java:85), before it runs
		for (int i = 0; i < 200 && !errors.toString().contains("EchoSetupWizard.runWizard"); i++)
			Thread.sleep(50);
		assertTrue(errors.toString().contains("EchoSetupWizard.runWizard"), errors.toString());
	}

	@Test
	void setupShowsTheCountsOfShotsAndReceivers() throws Exception
	{
		EchoSetupWizard setup = new EchoSetupWizard("Echos", "L1", "", "8", 0, new ProjectEchoTables());
		setup.settings.survey = new XtParadigmSurvey("S", 0);
		// records, records of the line, found, not found: shot 3 is not in the project, receiver 8 is black-listed
		assertEquals("2\nEchos2\n1\n1\n2\nEchos2\n1\n1\n", counts(setup::runWizard));
	}

	@Test
	void reportShowsTheCountsOfShotsAndReceivers() throws Exception
	{
		EchoReportWizard report = new EchoReportWizard("Echos", "L1", "", "8", 0, new ProjectEchoTables());
		report.params.survey = new XtParadigmSurvey("S", 0);
		assertEquals("2\nEchos2\n1\n1\n2\nEchos2\n1\n1\n", counts(report::runWizard));
	}

	@Test
	void comparisonAddsTheLineAndSavesItsStatics() throws Exception
	{
		EchoComparison comparison = new EchoComparison("Echos", "L2", "", "8", 0, new ProjectEchoTables());
		comparison.settings.survey = new XtParadigmSurvey("S", 0);
		// the new line L2 has every station of the project
		assertEquals("2\nEchos2\n2\n0\n2\nEchos2\n1\n1\n", counts(comparison::runWizard));

		ProjectEchoTables tables = new ProjectEchoTables();
		int line = tables.findTab("L2");
		Table_Abstract shots = tables.getShotTableAt(line);
		Table_Abstract receivers = tables.getRecTableAt(line);
		int column = shots.column_indexOfColumn("L2");
		assertEquals(90.0, shots.getDouble(0, column));
		assertEquals(90.0, shots.getDouble(1, column));
		column = receivers.column_indexOfColumn("L2");
		assertEquals(60.0, receivers.getDouble(0, column));
		// the black-listed receiver takes the survey line's value, which is none
		assertTrue(Double.isNaN(receivers.getDouble(1, column)));
	}
}
