/*
 * Drives the delay-model editor through Swing, one test per feature. Each test opens a new project
 * in a temporary home and shows the editor from the menu with openEditor. It then creates a model
 * with newModel before acting on it. The ui field holds the window so the after-each hook can
 * close it, and component changes run on the event thread before settle lets their effects land.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayProject;
import com.BrasaLin.Windows.ASCII.AsciiPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerDelayModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelContext;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The delay-model editor (DelayTimeEditor) from the delay-time menu, on a project made here. */
class DelayTimeEditorTest
{
	/**
	 * Set by openEditor and left null if a test fails before then, which is why close checks it.
	 */
	DelayTimeUi ui;

	@AfterEach
	void close() throws Exception
	{
		if (ui != null)
			ui.close();
	}

	/**
	 * The project must be open before DelayTimeUi is built, since the editor shown by the menu
	 * item reads the project's model.
	 */
	DelayTimeEditor openEditor(Path home, String name) throws Exception
	{
		DelayProject.open(home, name);
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.aboutItem, false);
		// The predicate accepts any match, so this takes the first DelayTimeEditor found under the
		// content pane.
		DelayTimeEditor editor = DelayTimeUi.find(ui.window.getContentPane(), DelayTimeEditor.class, p -> true);
		assertNotNull(editor, "the editor shows");
		return editor;
	}

	/* a new model "first" made with the new-model dialog, after a name that is taken was refused */
	static void newModel(DelayTimeEditor editor, String name) throws Exception
	{
		// The click passes true, and the dialog is then awaited by its title rather than looked up
		// at once.
		DelayTimeUi.click(editor.newButton, true);
		JDialog shown = DelayTimeUi.waitFor(JDialog.class, d -> "New delay model".equals(d.getTitle()));
		// The field is edited and OK pressed in one event-thread task, so the dialog cannot react
		// between the two steps.
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = DelayTimeUi.find(shown.getContentPane(), JTextField.class, f -> true);
			field.setText(name);
			DelayTimeUi.find(shown.getContentPane(), JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		DelayTimeUi.settle();
	}

	@Test
	void newRenameResetAndPlot(@TempDir Path home) throws Exception
	{
		DelayTimeEditor editor = openEditor(home, "models");
		newModel(editor, "first");
		assertTrue(LayerList.exists("first"), "the new model is kept in the project");
		assertEquals("first", editor.currentModel.getName());
		// Three children: the surface plus the two layers copied from the project's model, checked
		// both on the model and on the tree model.
		assertEquals(3, editor.currentModel.getSize(), "the surface and the two layers of the project's model");
		assertEquals(3, editor.tree.getModel().getChildCount(editor.currentModel));

		// Reusing the name makes the dialog come back with a refusal label, which the test then
		// hides itself.
		newModel(editor, "first");
		JDialog refused = DelayTimeUi.waitFor(JDialog.class, d -> "New delay model".equals(d.getTitle()));
		JDialog shown = refused;
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(DelayTimeUi.find(shown.getContentPane(), javax.swing.JLabel.class, l -> l.getText().startsWith("There is a model")) != null, "a taken name is refused");
			shown.setVisible(false);
		});
		DelayTimeUi.settle();

		DelayTimeUi.click(editor.renameButton, true);
		JDialog rename = DelayTimeUi.waitFor(JDialog.class, d -> "Rename the delay model".equals(d.getTitle()));
		SwingUtilities.invokeAndWait(() -> {
			// The rename field is matched by its prefilled text, the model's current name.
			JTextField field = DelayTimeUi.find(rename.getContentPane(), JTextField.class, f -> "first".equals(f.getText()));
			field.setText("second");
			DelayTimeUi.find(rename.getContentPane(), JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		DelayTimeUi.settle();
		assertTrue(LayerList.exists("second") && !LayerList.exists("first"), "kept under the new name only");

		// Three points (0,0), (10,0) and (10,10) make the region defined, so the reset that
		// follows has something to clear.
		RefractionContext.getInstance().getRegion().x = new double[] { 0, 10, 10 };
		RefractionContext.getInstance().getRegion().y = new double[] { 0, 0, 10 };
		assertTrue(RefractionContext.getInstance().getRegion().isDefined());
		DelayTimeUi.click(editor.resetButton, false);
		assertFalse(RefractionContext.getInstance().getRegion().isDefined(), "reset clears the project region");

		DelayTimeUi.click(editor.plotButton, false);
		assertNotNull(DelayTimeUi.find(ui.window.getContentPane(), AsciiPanel.class, p -> true), "plot opens the text panel");
	}

	@Test
	void editOfALayerNodeSetsTheStations(@TempDir Path home) throws Exception
	{
		DelayTimeEditor editor = openEditor(home, "edit");
		newModel(editor, "velocities");
		// Index 1 is the first layer under the surface.
		Object layer = editor.currentModel.getLayerAt(1);
		Object velocity = editor.tree.getModel().getChild(layer, ModelContext.Velocity.ordinal());
		assertTrue(velocity instanceof DelayTimeModel);
		Rectangle[] bounds = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			TreePath path = new TreePath(new Object[] { editor.currentModel, layer, velocity });
			// makeVisible expands the model and layer nodes, and without it getPathBounds would
			// have no row to measure.
			editor.tree.makeVisible(path);
			bounds[0] = editor.tree.getPathBounds(path);
		});
		// Posted with invokeLater so the test thread stays free to wait for the edit dialog. The
		// click lands 2 pixels inside the row's top-left corner so it hits the velocity node.
		SwingUtilities.invokeLater(() -> editor.mouseClicked(new MouseEvent(editor.tree, MouseEvent.MOUSE_CLICKED, 0, 0, bounds[0].x + 2, bounds[0].y + 2, 1, false)));
		JDialog edit = DelayTimeUi.waitFor(JDialog.class, d -> d.getTitle().endsWith(": Velocity"));
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = DelayTimeUi.find(edit.getContentPane(), JTextField.class, f -> true);
			field.setText("fast");
			DelayTimeUi.find(edit.getContentPane(), JButton.class, b -> "OK".equals(b.getText())).doClick();
			// After OK with "fast" the same dialog still shows, so the edit was not applied.
			assertTrue(edit.isShowing(), "a value that is no number is refused");
			field.setText("2500");
			DelayTimeUi.find(edit.getContentPane(), JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		DelayTimeUi.settle();
		RefractionContext context = RefractionContext.getInstance();
		// Two shot rows and four receiver rows, the same counts the history line in the wizard
		// test reports.
		for (int row = 0; row < 2; row++)
			assertEquals(2500.0, DelayTimeUi.value(context.shotTable(), row, "Vel1"));
		for (int row = 0; row < 4; row++)
			assertEquals(2500.0, DelayTimeUi.value(context.receiverTable(), row, "Vel1"));
		assertEquals("velocities", context.getParameters().string_get(LayerList.SELECTED_MODEL, ""), "the edited model becomes the project's");
	}

	@Test
	void wizardAppliesTheModelAndWritesHistory(@TempDir Path home) throws Exception
	{
		DelayTimeEditor editor = openEditor(home, "wizard");
		newModel(editor, "datum");
		DelayTimeUi.click(editor.wizardButton, true);
		WizardDialog wizard = DelayTimeUi.waitFor(WizardDialog.class, d -> true);
		// Four Next presses walk to the last page, and the override fields are filled only once
		// the layer page is current after the first press.
		for (int page = 0; page < 4; page++)
		{
			SwingUtilities.invokeAndWait(() -> DelayTimeUi.find(wizard.getContentPane(), JButton.class, b -> "Next >".equals(b.getText())).doClick());
			if (page == 0)
			{
				// the layer page's override, with an offset below zero, is kept (at the weathering velocity, 600, and the
				// fixed elevation datum, it changes no delay)
				LayerDelayModelPage layerPage = DelayTimeUi.find(wizard.getContentPane(), LayerDelayModelPage.class, p -> true);
				JCheckBox override = DelayTimeUi.find(layerPage, JCheckBox.class, c -> true);
				SwingUtilities.invokeAndWait(override::doClick);
				List<JTextField> overrideFields = new ArrayList<>();
				// add returns true, so the predicate is always false; find walks every field and
				// collects them in order, the velocity first and the offset second.
				DelayTimeUi.find(override.getParent(), JTextField.class, f -> !overrideFields.add(f));
				SwingUtilities.invokeAndWait(() -> {
					overrideFields.get(0).setText("600");
					overrideFields.get(1).setText("-5");
				});
			}
		}
		SwingUtilities.invokeAndWait(() -> DelayTimeUi.find(wizard.getContentPane(), JButton.class, b -> "Finish".equals(b.getText())).doClick());
		DelayTimeUi.settle();
		assertTrue(wizard.accepted);
		assertEquals(-5.0, editor.wizard.overrideOffset);

		// the first values of the pages: layer datum at elevation 0 under the weathering velocity 600, model datum at
		// elevation 0 at 200: every station 1000 * 100 / 600 ms, shifted to a mean of zero
		RefractionContext context = RefractionContext.getInstance();
		for (int row = 0; row < 4; row++)
			assertEquals(0.0, DelayTimeUi.value(context.receiverTable(), row, "datum"), 1e-9);
		javax.swing.DefaultListModel<String> history = new javax.swing.DefaultListModel<>();
		context.getHistory().fillDefaultListModel(history);
		// 1000 * 100 / 600 = 166.67 ms per station, and shifting to a zero mean subtracts it,
		// giving the -166.67 shift and the zero datum values checked above.
		assertTrue(history.contains("2 shots, 4 receivers, shift -166.67 ms"), history.toString());
		assertTrue(new java.io.File(context.projectPath() + "History.txt").isFile(), "the history is saved");
	}
}
