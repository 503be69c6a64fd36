/*
 * Edits an EnsembleWorker_Sequence through a Swing list whose model reads the sequence directly.
 * Every change made here is therefore followed by listModel.changed() and then a selection. The
 * selection event shows the worker's editor and tells the sequence. The editor also listens to the
 * sequence, so a selection made elsewhere reaches the list. Saving writes a main parameter file
 * with the worker count and class names, plus one parameter file per worker. Loading builds every
 * worker first and only then replaces the sequence's contents.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The sequence editor: the workers of a sequence in a list, a menu button that
 * adds a worker (WorkerMenuButton, by category from WorkerRegistry), buttons that
 * move the selected worker up or down, remove it, and save or load the sequence,
 * and under the list the editor of the selected worker. A source worker always
 * goes to the top of a processing sequence.
 *
 * A saved sequence is a parameter file naming the class of each worker, with
 * the parameters of worker i in a file of its own beside it (the file's name
 * followed by "." and i).
 */
public class ResourceStrings extends LinearLayoutWidget
	implements WorkerMenuButton.WorkerChooser, ActionListener, ListSelectionListener, GenericObjectListener.Listener
{
	/* the editor's texts: the tooltips of its buttons */
	protected static final String[] STRINGS = { "Move up", "Move down", "Remove", "Save the sequence", "Load a sequence" };

	/**
	 * Keys of the main file: COUNT holds the number of workers, and CLASS followed by the index
	 * (class0, class1, ...) holds each worker's class name.
	 */
	protected static final String COUNT = "count";
	protected static final String CLASS = "class";

	/* the list's view of the sequence */
	protected class WorkerListModel extends AbstractListModel<EnsembleWorker_Base>
	{
		public int getSize()
		{
			return sequence.size();
		}

		public EnsembleWorker_Base getElementAt(int index)
		{
			return sequence.worker(index);
		}

		protected void changed()
		{
			// An empty sequence still fires for the range 0 to 0, since the upper end is clamped
			// at zero.
			fireContentsChanged(this, 0, Math.max(0, sequence.size() - 1));
		}
	}

	protected EnsembleWorker_Sequence sequence;
	protected WorkerListModel listModel;
	protected JList<EnsembleWorker_Base> workerList;
	protected WorkerMenuButton menuButton;
	protected JButton upButton;
	protected JButton downButton;
	protected JButton removeButton;
	protected JButton saveButton;
	protected JButton loadButton;
	/* holds the editor of the selected worker */
	protected JPanel editorPanel;

	/**
	 * Returns the tooltip array itself, not a copy.
	 */
	public static String[] getStrings()
	{
		return STRINGS;
	}

	/* an editor of a new, empty sequence of that type, under the title */
	public ResourceStrings(String title, EnsembleWorker_Sequence.SequenceType type)
	{
		super(Direction.Vertical, 3, title);
		build(new EnsembleWorker_Sequence(type));
	}

	/* an editor of the sequence */
	public ResourceStrings(EnsembleWorker_Sequence sequence)
	{
		super(Direction.Vertical, 3, null);
		build(sequence);
	}

	protected void build(EnsembleWorker_Sequence workerSequence)
	{
		try
		{
			sequence = workerSequence;
			// Registers for the sequence's notifications, which arrive in
			// handleGenericObjectListener.
			sequence.addListener(this);

			LinearLayoutWidget buttons = createHorizontal(2, null, 0);
			menuButton = new WorkerMenuButton(sequence, true, this);
			buttons.addComponent(menuButton, 0);
			upButton = buttons.createButton("\u2191", this, 0);
			downButton = buttons.createButton("\u2193", this, 0);
			removeButton = buttons.createButton("\u2715", this, 0);
			saveButton = buttons.createButton("\u21E9", this, 0);
			loadButton = buttons.createButton("\u21E7", this, 0);
			// This order must match STRINGS, since button i takes its tooltip from STRINGS[i].
			JButton[] all = { upButton, downButton, removeButton, saveButton, loadButton };
			for (int i = 0; i < all.length; i++)
				all[i].setToolTipText(STRINGS[i]);
			buttons.addStretch(10);

			listModel = new WorkerListModel();
			workerList = new JList<EnsembleWorker_Base>(listModel);
			workerList.setCellRenderer(new WorkerCellRenderer());
			workerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			workerList.addListSelectionListener(this);
			addComponent(new JScrollPane(workerList), 3);

			editorPanel = new JPanel(new BorderLayout());
			addComponent(editorPanel, 10);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* the sequence being edited */
	public EnsembleWorker_Sequence getWorker()
	{
		return sequence;
	}

	/* the worker chosen from the menu button goes to the end of the sequence (a source of a processing sequence to its top) and is selected */
	public void onSelected(EnsembleWorker_Base worker)
	{
		try
		{
			// Appends by default. For example, a source chosen for a processing sequence of three
			// workers goes to index 0 and the others shift to 1 to 3, while any other worker goes
			// to index 3.
			int index = sequence.size();
			if (worker.isEnsembleSource() && sequence.getType() == EnsembleWorker_Sequence.SequenceType.Processing)
				index = 0;
			sequence.insert(index, worker);
			listModel.changed();
			// Selecting the new place fires valueChanged, which shows the worker's editor.
			workerList.setSelectedIndex(index);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* moves the worker at that place by step places (up when negative), as far as the list goes */
	public void move(int index, int step)
	{
		// The target is clamped into the list, so a move past either end becomes no move: with
		// four workers, moving index 3 by +1 gives target 3 and returns.
		int target = Math.max(0, Math.min(sequence.size() - 1, index + step));
		// An index of -1 means nothing is selected.
		if (index < 0 || target == index)
			return;
		// The target is computed before removal and the worker is inserted into the shortened
		// list, so it ends at target: in [A, B, C], move(0, 1) gives [B, A, C].
		sequence.insert(target, sequence.remove(index));
		listModel.changed();
		workerList.setSelectedIndex(target);
	}

	/* removes the worker at that place; the one after it (or the last) is selected */
	public void remove(int index)
	{
		if (index < 0 || index >= sequence.size())
			return;
		sequence.remove(index);
		listModel.changed();
		// Clearing first makes the next setSelectedIndex a real change even when the same index is
		// chosen again. valueChanged then fires and shows the editor of the worker now at that
		// place. Removing index 2 of three selects index 1.
		workerList.clearSelection();
		// When the list is empty afterwards no selection event can come, so the else branch
		// empties the editor directly.
		if (sequence.size() > 0)
			workerList.setSelectedIndex(Math.min(index, sequence.size() - 1));
		else
			showEditor(-1);
	}

	/* writes the sequence to the file (and its workers' parameters beside it) */
	public void save(String fileName) throws Exception
	{
		// Pulls the values shown in the editors into the workers' parameters first, so the files
		// hold what the user sees.
		sequence.getParametersFromWidgets();
		ParameterTree tree = new ParameterTree();
		tree.int_put(COUNT, sequence.size());
		for (int i = 0; i < sequence.size(); i++)
		{
			tree.string_put(CLASS + i, sequence.worker(i).getClass().getName());
			// Each worker's parameters go beside the main file: for seq.par, worker 0 is written
			// to seq.par.0. Any failure propagates to the caller.
			sequence.worker(i).parameterTree().save(fileName + "." + i);
		}
		tree.save(fileName);
	}

	/* the sequence saved in the file takes the place of the workers held; without the file the sequence stays as it is */
	public void load(String fileName)
	{
		try
		{
			if (!Tools_FileSystem.exists_file(fileName))
				return;
			ParameterTree tree = new ParameterTree();
			tree.read(fileName);
			int count = tree.int_get(COUNT, 0);
			ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
			// Every worker is built and read before the sequence is touched. An exception here
			// leaves the sequence as it was, for example an unknown class, a class without an
			// accessible no-argument constructor, or an unreadable file.
			for (int i = 0; i < count; i++)
			{
				Class<?> cls = Class.forName(tree.string_get(CLASS + i));
				EnsembleWorker_Base worker = (EnsembleWorker_Base) cls.getDeclaredConstructor().newInstance();
				worker.parameterTree().read(fileName + "." + i);
				workers.add(worker);
			}
			// Removing from the end empties the sequence. The loaded workers keep the file's
			// order, and the source-to-top rule of onSelected is not applied.
			while (sequence.size() > 0)
				sequence.remove(sequence.size() - 1);
			for (EnsembleWorker_Base worker : workers)
				sequence.add(worker);
			listModel.changed();
			workerList.clearSelection();
			// No selection event follows the clear, so the editor is emptied here.
			showEditor(-1);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* shows the editor of the worker at that place (none for -1) */
	protected void showEditor(int index)
	{
		try
		{
			// The panel is emptied first, so an index out of range, -1, or a worker without an
			// editor leaves it blank.
			editorPanel.removeAll();
			if (index >= 0 && index < sequence.size())
			{
				EnsembleWorker_Base worker = sequence.worker(index);
				if (worker.hasEditorWidget())
				{
					JComponent editor = worker.editorWidget();
					// The editor is refreshed from the worker's parameters before it is shown.
					worker.reloadEditorWidgetFromParams();
					editorPanel.add(editor, BorderLayout.CENTER);
				}
			}
			// Swing needs revalidate and repaint after children are removed or added.
			editorPanel.revalidate();
			editorPanel.repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Object source = event.getSource();
			// With nothing selected the index is -1, which move and remove ignore.
			int index = workerList.getSelectedIndex();
			if (source == upButton)
				move(index, -1);
			else if (source == downButton)
				move(index, 1);
			else if (source == removeButton)
				remove(index);
			else if (source == saveButton)
			{
				String fileName = Tools_Chooser.getSaveFileName(null);
				// A null or empty name does nothing.
				if (fileName != null && fileName.length() > 0)
					save(fileName);
			}
			else if (source == loadButton)
			{
				String fileName = Tools_Chooser.getFileName();
				if (fileName != null && fileName.length() > 0)
					load(fileName);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* a worker was selected in the list: its editor shows and the sequence tells its listeners */
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			// Skips the intermediate events of a drag, acting once the selection settles.
			if (event.getValueIsAdjusting())
				return;
			int index = workerList.getSelectedIndex();
			showEditor(index);
			// A cleared selection (-1) empties the editor but is not passed to the sequence.
			if (index >= 0)
				sequence.setSelectedIndex(index);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/* the sequence selected a worker (e.g. its host did) or a worker changed */
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// An index that differs from the list's selection selects it, which fires
			// valueChanged. An equal index, or any other data, only repaints the cells, so an
			// index the list already holds is not selected again.
			if (data instanceof Integer && ((Integer) data).intValue() != workerList.getSelectedIndex())
				workerList.setSelectedIndex(((Integer) data).intValue());
			else
				workerList.repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
