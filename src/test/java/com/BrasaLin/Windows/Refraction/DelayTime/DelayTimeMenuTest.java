/*
 * Runs delay-time menu items on the main window against a project that DelayProject.open makes in
 * the temporary folder, then checks the delay model, the shot and receiver tables, the project
 * history and the error stream. Items that open a modal dialog are clicked with later true and
 * their dialog is found with waitFor. All other items are clicked and waited on. Each test opens
 * its own window, and close disposes every window after it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.SoldeBex.Data.Table_Abstract;

import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The delay-time menu's jobs from its items on the main window, on a project made here. */
class DelayTimeMenuTest
{
	DelayTimeUi ui;

	@AfterEach
	void close() throws Exception
	{
		if (ui != null)
			ui.close();
	}

	@Test
	void swapsLayersTwoAndOneAfterConfirmation(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "swap");
		ui = new DelayTimeUi();
		// The item opens a confirmation, so it is clicked without waiting; setting YES_OPTION on
		// the JOptionPane answers it as a Yes press would.
		DelayTimeUi.click(ui.menu.viewItem, true);
		JDialog confirm = DelayTimeUi.waitFor(JDialog.class, d -> d.getContentPane().getComponent(0) instanceof JOptionPane);
		SwingUtilities.invokeAndWait(() -> ((JOptionPane) confirm.getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION));
		DelayTimeUi.settle();
		// A second settle also waits for the tasks that the first round queued.
		DelayTimeUi.settle();

		// The model is read from the static delay-time counter, not from the context instance.
		DelayTimeModel model = RefractionContext.getDelayTimeCounter().getModel();
		assertEquals(4000.0, DelayProject.velocity(model, 1), "the model's layers 1 and 2 swapped");
		assertEquals(2000.0, DelayProject.velocity(model, 2));
		for (int row = 0; row < 2; row++)
			assertEquals(20.0 + row, DelayTimeUi.value(context.shotTable(), row, "DT1"), "layer 2's delays copied onto layer 1");
		for (int row = 0; row < 4; row++)
			assertEquals(30.0 + row, DelayTimeUi.value(context.receiverTable(), row, "DT1"));
		assertEquals(2000.0, DelayTimeUi.value(context.receiverTable(), 0, "Vel1"), "Vel2, written from the swapped model, copied onto Vel1");
		javax.swing.DefaultListModel<String> log = new javax.swing.DefaultListModel<>();
		context.getHistory().fillDefaultListModel(log);
		// DefaultListModel.contains compares whole entries, so each of "shots DT1", "receivers
		// Vel1" and " DT2" (with its leading space) must be an entry of its own.
		assertTrue(log.contains("shots DT1") && log.contains("receivers Vel1") && log.contains(" DT2"), log.toString());
	}

	@Test
	void correctionStopsAtItsHiddenHeaderKeys(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "correction");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.projectItem, false);
		DelayTimeCorrection panel = DelayTimeUi.find(ui.window.getContentPane(), DelayTimeCorrection.class, p -> true);
		assertNotNull(panel, "the correction panel shows");
		// Two separate waits, so the shot job ends before the receiver button is pressed.
		SwingUtilities.invokeAndWait(() -> panel.shotButton.doClick());
		SwingUtilities.invokeAndWait(() -> panel.receiverButton.doClick());

		// the shot and receiver stations are read and handed to the correction, which stops where it looks up the
		// static-index and refraction-delay header entries of its empty string table (DelayTimeCorrection.java:53)
		assertTrue(ui.errors().contains("The trace header has no entry"), ui.errors());
		assertTrue(ui.errors().contains("DelayTimeCorrection.applyShotCorrections") && ui.errors().contains("DelayTimeCorrection.applyReceiverCorrections"), ui.errors());
		assertEquals(10.0, DelayTimeUi.value(context.shotTable(), 0, "DT1"), "no delay changed");
	}

	@Test
	void optionsDialogStoresTheMethod(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "options");
		// The method is set before the window opens; SoftwareDeterminesBest is index 0 of
		// methodChooser and, as the stored value after OK shows, index 2 is None.
		context.setDelayTimeOption(DelayTimeMethod.Option.SoftwareDeterminesBest);
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.optionsItem, false);
		Selection panel = DelayTimeUi.find(ui.window.getContentPane(), Selection.class, p -> true);
		DelayTimeUi.click(panel.optionsButton, true);
		DelayTimeOptionsDialog dialog = DelayTimeUi.waitFor(DelayTimeOptionsDialog.class, d -> true);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(0, dialog.methodChooser.getSelectedIndex(), "the dialog starts from the project's method");
			dialog.methodChooser.setSelectedIndex(2);
			dialog.okButton.doClick();
		});
		DelayTimeUi.settle();
		assertEquals(DelayTimeMethod.Option.None, context.getDelayTimeOption());
		// the dialog's constructor stops at DelayTimeOptionsDialog.java:213 (layout constraint labels[7] is ""), before it
		// is made modal: open() returns at once, so the panel shows the method as it was before OK
		assertTrue(ui.errors().contains("cannot add to layout: unknown constraint"), ui.errors());
		// refresh is called on the event thread so that the label reads the context after OK.
		SwingUtilities.invokeAndWait(panel::refresh);
		assertTrue(panel.methodLabel.getText().endsWith(DelayTimeMethod.Option.None.Description));
	}

	@Test
	void listsPicksWithTheirLayersAndAllTraces(@TempDir Path home) throws Exception
	{
		DelayProject.open(home, "lists");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.picksItem, false);
		DelayTimeUi.click(ui.menu.tracesItem, false);
		// Each list window is matched by its kind, so the order of the two clicks does not matter.
		ElementCollection picks = DelayTimeUi.waitFor(ElementCollection.class, w -> w.kind == DelayTimeMode.Kind.Picks);
		ElementCollection traces = DelayTimeUi.waitFor(ElementCollection.class, w -> w.kind == DelayTimeMode.Kind.Traces);
		assertEquals(8, picks.elements.row_count());
		assertEquals(8, traces.elements.row_count());
		Table_Abstract list = picks.elements;
		// Column indexes are looked up once by name; a row expects layer 1 for an offset up to and
		// including 150 and layer 2 above it.
		int offset = list.column_indexOfColumn("Offset");
		int layer = list.column_indexOfColumn("Layer");
		for (int row = 0; row < list.row_count(); row++)
			assertEquals(list.getDouble(row, offset) <= 150.0 ? 1 : 2, list.getInt(row, layer), "layer 1 takes offsets up to 150");
		// The trace list has no Layer column at all.
		assertFalse(traces.elements.column_exists("Layer"));

		DelayTimeUi.click(ui.menu.helpItem, false);
		DelayTimeHelp help = DelayTimeUi.waitFor(DelayTimeHelp.class, w -> true);
		assertNotNull(DelayTimeUi.find(help.getContentPane(), DelayTimePanel.class, p -> true), "help shows the delay-time diagram");
	}
}
