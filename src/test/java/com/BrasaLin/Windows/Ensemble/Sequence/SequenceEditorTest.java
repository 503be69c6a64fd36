/*
 * Builds a sequence editor on an interactive sequence, picks workers from its menu button's popup
 * by worker class, and checks the selected worker's editor, the up and remove buttons, and saving
 * to a file. A second editor loads the file, a reload with one companion file deleted is checked,
 * and the loaded sequence is run on a three-sample trace. The workers on the list and in the
 * sequence are the same objects, so list edits show at once in size and worker.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportSequence;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Windows.Stack.StackProject;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sequence editor: workers come from its menu button (by category, from WorkerRegistry), the selected one's editor
 * shows, the list is reordered and cut, and the sequence is saved and loaded through the editor's buttons and run. The
 * menu texts are hidden strings, so the test picks the items by their worker's class.
 */
class SequenceEditorTest
{
	/* the item of the menu button's popup whose worker is of that class; null when the popup has none */
	static WorkerMenuButton.WorkerMenuItem item(ResourceStrings editor, Class<?> cls)
	{
		// Pressing the button fills the popup, which is hidden again straight away; items are
		// looked for one level down, inside each category menu, by exact worker class.
		WorkerMenuButton button = editor.menuButton;
		button.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		button.popupMenu.setVisible(false);
		for (MenuElement category : button.popupMenu.getSubElements())
		{
			for (Component child : ((JMenu) category).getMenuComponents())
			{
				if (child instanceof WorkerMenuButton.WorkerMenuItem && ((WorkerMenuButton.WorkerMenuItem) child).worker.getClass() == cls)
					return (WorkerMenuButton.WorkerMenuItem) child;
			}
		}
		return null;
	}

	/**
	 * Depth-first; returns the first text field found at any depth, or null when there is none.
	 */
	static JTextField field(Container container)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JTextField)
				return (JTextField) child;
			if (child instanceof Container && field((Container) child) != null)
				return field((Container) child);
		}
		return null;
	}

	@Test
	void addsShowsReordersRemovesSavesLoadsAndRuns(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("sequence.parameters").toFile();
		ResourceStrings editor = new ResourceStrings("", EnsembleWorker_Sequence.SequenceType.Interactive);
		JFrame frame = new JFrame();
		frame.add(editor);
		frame.pack();
		frame.setVisible(true);
		try
		{
			EnsembleWorker_Sequence sequence = editor.getWorker();
			// Interactive sequences are offered no import workers, so neither is found.
			assertNull(item(editor, ImportSequence.class), "sources are offered to processing sequences only");
			assertNull(item(editor, SegyImportWorker.class));
			// Each click appends its worker at the end, so Exponent follows RMS amplitude at index
			// 1.
			item(editor, RmsAmplitudeWorker.class).doClick();
			item(editor, ExponentWorker.class).doClick();
			assertEquals(2, sequence.size());
			assertTrue(sequence.worker(1) instanceof ExponentWorker);

			// the new worker is selected and its editor shows: the exponent 2 is typed into it
			assertEquals(1, editor.workerList.getSelectedIndex());
			// The editor panel's first component is the selected worker's own editor widget.
			assertSame(sequence.worker(1).editorWidget(), editor.editorPanel.getComponent(0));
			JTextField exponent = field(editor.editorPanel);
			exponent.setText("2");
			// postActionEvent fires the field's action listeners as pressing Enter would, which
			// sends the exponent 2 to the worker and marks the sequence as changed.
			exponent.postActionEvent();
			assertTrue(sequence.flags.changed);

			// Up moves the selected Exponent from index 1 to index 0.
			editor.upButton.doClick();
			assertTrue(sequence.worker(0) instanceof ExponentWorker);
			assertTrue(sequence.worker(1) instanceof RmsAmplitudeWorker);
			// AGC is appended as the third worker and selected; remove takes it out, leaving the
			// selection at index 1.
			item(editor, AgcWorker.class).doClick();
			assertEquals(3, sequence.size());
			editor.removeButton.doClick();
			assertEquals(2, sequence.size());
			assertEquals(1, editor.workerList.getSelectedIndex());
			StackProject.choose(editor.saveButton::doClick, file);
		}
		finally
		{
			frame.dispose();
		}

		// A fresh editor on an empty interactive sequence, so everything checked below comes from
		// the file.
		ResourceStrings loaded = new ResourceStrings(new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive));
		StackProject.choose(loaded.loadButton::doClick, file);
		EnsembleWorker_Sequence sequence = loaded.getWorker();
		assertEquals(2, loaded.listModel.getSize());
		assertTrue(sequence.worker(0) instanceof ExponentWorker);
		assertTrue(sequence.worker(1) instanceof RmsAmplitudeWorker);
		// a saved sequence whose second worker's parameters can't be read leaves the workers held as they are
		assertTrue(new File(file.getPath() + ".1").delete());
		StackProject.choose(loaded.loadButton::doClick, file);
		assertEquals(2, sequence.size());
		assertTrue(sequence.worker(1) instanceof RmsAmplitudeWorker);

		// squared (sign kept), then scaled to RMS 1
		Ensemble ensemble = new Ensemble();
		TestEnsembles.trace(ensemble, 4, 1, 2, -3);
		// The samples 1, 2, -3 become 1, 4, -9 after the exponent worker; their RMS is sqrt(98 /
		// 3) = 5.715, so the RMS worker's output is about 0.175, 0.700, -1.575.
		float scale = (float) Math.sqrt((1 + 16 + 81) / 3.0);
		assertArrayEquals(new float[] { 1 / scale, 4 / scale, -9 / scale }, TestEnsembles.samples(sequence.work(ensemble).trace(0)), 1e-5f);
	}
}
