package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Segy.SegyOutputPathDialog;
import com.BrasaLin.Windows.Shared.MultiFieldDialog;
import com.SoldeBex.Shared.Messenger;

import java.awt.GridBagLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picking menu's pick-column tools on a project made here: add a column, fill it by a scan, combine, filter and
 * clip columns, export one; and the items whose dialogs stop on hidden strings before they do their work.
 */
class PickingMenuColumnsTest extends PickingMenuSupport
{
	@Test
	void addFillAndCombineAColumn(@TempDir Path home) throws Exception
	{
		open(home, "columns");
		List<Messenger.Message> heard = new ArrayList<>();
		Messenger.singleton().addListener((message, sender, data) -> heard.add(message));

		// the column dialog lays out its panels under hidden names (ColumnNameDialog.java:63), so it shows
		// without being modal and the menu looks for its answer before it is given: no PickColumnAdded
		click(menu.expandItem, false);
		ColumnNameDialog names = menu.traceEditor;
		assertTrue(names.isShowing());
		for (String refused : new String[] { "ab", "a-bc", "1abc", "FirstBreak" })
		{
			SwingUtilities.invokeAndWait(() -> names.nameField.setText(refused));
			assertFalse(names.okButton.isEnabled(), refused);
		}
		SwingUtilities.invokeAndWait(() -> names.nameField.setText("Picks2"));
		assertTrue(names.okButton.isEnabled());
		SwingUtilities.invokeAndWait(names.okButton::doClick);
		assertTrue(names.accepted);
		assertArrayEquals(new float[] { -9999, -9999, -9999, -9999, -9999, -9999 }, column("Picks2"));
		assertFalse(heard.contains(Messenger.Message.PickColumnAdded));

		// the scan asks, then stops where TraceTableScanner reads the amplitude from a hidden column name
		click(menu.picksGItem, false);
		TracePickingDialog scan = TracePickingDialog.getInstance();
		assertTrue(scan.isShowing());
		SwingUtilities.invokeLater(() -> {
			scan.xColumnList.setPreferredSelected("Offset");
			scan.yColumnList.setPreferredSelected("Picks2");
			scan.runButton.doClick();
		});
		answer(pane(), JOptionPane.YES_OPTION);
		assertFalse(scan.completed);
		assertArrayEquals(new float[] { -9999, -9999, -9999, -9999, -9999, -9999 }, column("Picks2"));
		SwingUtilities.invokeAndWait(scan.closeButton::doClick);

		// combine: Picks2 = FirstBreak + 0.5 Offset where both are positive, else the offset value (none: 0)
		click(menu.picksKItem, false);
		ColumnCombineDialog combine = ColumnCombineDialog.getInstance();
		assertTrue(combine.isShowing());
		SwingUtilities.invokeLater(() -> {
			combine.firstColumnCombo.setPreferredSelected("FirstBreak");
			combine.secondColumnCombo.setPreferredSelected("Offset");
			combine.targetColumnCombo.setPreferredSelected("Picks2");
			combine.scaleField.setText("0.5");
			combine.runButton.doClick();
		});
		answer(pane(), JOptionPane.OK_OPTION);
		answer(pane(), JOptionPane.OK_OPTION);
		assertArrayEquals(new float[] { 100, 200, 300, 110, 0, 550 }, column("Picks2"));
	}

	@Test
	void filterClipAndExportAColumn(@TempDir Path home) throws Exception
	{
		open(home, "filters");
		// filter and clip ask, then stop in TraceTableScanner on its hidden column names: the picks stay
		for (JMenuItem item : new JMenuItem[] { menu.picksXItem, menu.picksYItem })
		{
			click(item, false);
			TraceFilterDialog dialog = item == menu.picksXItem ? menu.firstPicks : menu.secondPicks;
			assertTrue(dialog.isShowing());
			SwingUtilities.invokeLater(() -> {
				dialog.columnList.setPreferredSelected("FirstBreak");
				dialog.minValueField.setText("55");
				dialog.maxValueField.setText("200");
				dialog.runButton.doClick();
			});
			answer(pane(), JOptionPane.OK_OPTION);
			assertFalse(dialog.completed);
			assertArrayEquals(PICKS, column("FirstBreak"));
			SwingUtilities.invokeAndWait(dialog.cancelButton::doClick);
		}
		assertTrue(errors.toString().contains("TraceTableScanner.scanCounting"), errors.toString());

		// export one column (the project's mode is simple, its setting a hidden name): the traces with a pick
		click(menu.unusedPickItem, false);
		ColumnExportDialog export = menu.shotEditor;
		assertTrue(export.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			export.columnCombo.setPreferredSelected("FirstBreak");
			export.exportButton.doClick();
		});
		List<String> lines = Files.readAllLines(new File(context.projectPath(), "FirstBreak.txt").toPath());
		assertEquals(List.of("Shot Receiver FirstBreak", "1 3 50.0", "1 4 100.0", "1 5 150.0", "2 3 60.0", "2 5 400.0"), lines);
	}

	@Test
	void dialogsThatStopOnHiddenStrings(@TempDir Path home) throws Exception
	{
		open(home, "stops");
		// quick refine and the velocity-gradient and three-layer columns: their value dialog places its fields under a
		// hidden name (MultiFieldDialog.java:40) and stops before it adds its OK button, so it can only be closed
		for (JMenuItem item : new JMenuItem[] { menu.quickRefineItem, menu.velocityItem, menu.layerDialogItem })
		{
			click(item, true);
			if (item != menu.quickRefineItem)
				answer(pane(), JOptionPane.OK_OPTION);
			MultiFieldDialog values = showing(MultiFieldDialog.class);
			assertNull(find(values.getContentPane(), javax.swing.JButton.class));
			SwingUtilities.invokeAndWait(values::dispose);
			SwingUtilities.invokeAndWait(() -> {});
		}
		assertEquals(30000.0, context.getMaxVelocity());
		assertArrayEquals(PICKS, column("FirstBreak"));

		// float import and column export first look for shot columns under hidden names and say they are missing
		for (JMenuItem item : new JMenuItem[] { menu.importItem, menu.importCheckItem })
		{
			click(item, true);
			JOptionPane missing = pane();
			assertEquals(JOptionPane.ERROR_MESSAGE, missing.getMessageType());
			answer(missing, JOptionPane.OK_OPTION);
		}

		// the SEG-Y output path dialog stops laying out before its OK button listens (SegyOutputPathDialog.java:113)
		click(menu.segyItem, false);
		SegyOutputPathDialog path = showing(SegyOutputPathDialog.class);
		assertFalse(path.isModal());
		assertFalse(path.accepted);

		// doubling the picks looks for its column under a hidden name, finds none and leaves the picks
		click(menu.runStaticItem, false);
		assertArrayEquals(PICKS, column("FirstBreak"));

		// the import sequence dialog can be accepted
		click(menu.editItem, false);
		assertTrue(menu.refractionWindow.isShowing());
		assertTrue(menu.refractionWindow.okButton.isEnabled());
		// its three fields stand in three rows
		JTextField third = menu.refractionWindow.thirdField;
		assertEquals(2, ((GridBagLayout) third.getParent().getLayout()).getConstraints(third).gridy);
		SwingUtilities.invokeAndWait(menu.refractionWindow.okButton::doClick);
		assertTrue(menu.refractionWindow.accepted);
	}
}
