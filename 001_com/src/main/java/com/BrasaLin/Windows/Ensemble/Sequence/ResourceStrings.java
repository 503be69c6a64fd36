package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The processing-sequence editor of a window: a titled panel with the list of
 * its sequence's workers (by name) and, below it, the editor of the worker
 * selected in the list. Selecting a worker tells the sequence
 * (setSelectedIndex). A new sequence has no workers: it gives out the
 * ensemble it is given.
 */
public class ResourceStrings extends JPanel implements ListSelectionListener
{
	protected EnsembleWorker_Sequence sequence;
	protected DefaultListModel<String> names = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(names);
	protected JPanel editorHolder = new JPanel(new BorderLayout());

	public ResourceStrings(String title, EnsembleWorker_Sequence.SequenceType type)
	{
		super(new BorderLayout());
		try
		{
			sequence = new EnsembleWorker_Sequence(type);
			setBorder(BorderFactory.createTitledBorder(title));
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addListSelectionListener(this);
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), editorHolder);
			split.setResizeWeight(0.3);
			add(split, BorderLayout.CENTER);
			reloadList();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the sequence the panel edits */
	public EnsembleWorker_Sequence getWorker()
	{
		return sequence;
	}

	/* lists the sequence's workers */
	protected void reloadList()
	{
		names.clear();
		for (int i = 0; i < sequence.size(); i++)
			names.addElement(sequence.worker(i).workerName);
	}

	/* shows the editor of the selected worker and tells the sequence */
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			if (event.getValueIsAdjusting())
				return;
			int index = list.getSelectedIndex();
			editorHolder.removeAll();
			if (index >= 0)
			{
				EnsembleWorker_Base worker = sequence.worker(index);
				if (worker.hasEditorWidget())
				{
					JComponent editor = worker.editorWidget();
					if (editor != null)
						editorHolder.add(editor, BorderLayout.CENTER);
				}
			}
			editorHolder.revalidate();
			editorHolder.repaint();
			sequence.setSelectedIndex(index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
