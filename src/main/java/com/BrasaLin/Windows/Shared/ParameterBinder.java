/*
 * Connects Swing widgets to keyed entries of a ParameterTree through one Binding per key. Each
 * binding listens to its widget and knows how to load the widget from the tree, store it into the
 * tree and reset it to a default. All bindings share the binder's tree and loading flag, so until
 * load supplies a tree, widget changes write nothing. load, commit and clear walk the bindings in
 * the order they were bound.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Ensemble.EnsembleKeySelector;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Ties widgets to entries of a parameter tree, each under its key. load()
 * fills the widgets from the tree (a missing entry gives the widget its
 * default); from then on every change of a widget is written to the tree at
 * once, and commit() writes them all. clear() puts the widgets back to their
 * defaults.
 */
public class ParameterBinder
{
	protected abstract class Binding
	{
		protected String key;

		protected Binding(String key)
		{
			this.key = key;
		}

		/* tree -> widget */
		protected abstract void load();

		/* widget -> tree */
		protected abstract void store();

		/* default -> widget */
		protected abstract void reset();

		/* a change of the widget: written to the tree, unless the binder is filling the widgets itself */
		protected void changed()
		{
			try
			{
				// load itself sets widgets and so fires these events; the flag keeps them from
				// writing back into the tree while it is being read, such as the empty text a
				// setText passes through between its removal and its insertion.
				if (tree != null && !loading)
					store();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	protected class TextFieldBinding extends Binding implements DocumentListener
	{
		protected JTextField field;
		protected String defaultValue;

		protected TextFieldBinding(String key, JTextField field, String defaultValue)
		{
			super(key);
			this.field = field;
			this.defaultValue = defaultValue;
			field.getDocument().addDocumentListener(this);
		}

		protected void load()
		{
			field.setText(tree.string_get(key, defaultValue));
		}

		protected void store()
		{
			// Stores the text as typed, untrimmed.
			tree.string_put(key, field.getText());
		}

		protected void reset()
		{
			field.setText(defaultValue);
		}

		public void insertUpdate(DocumentEvent event)
		{
			changed();
		}

		public void removeUpdate(DocumentEvent event)
		{
			changed();
		}

		public void changedUpdate(DocumentEvent event)
		{
			changed();
		}
	}

	protected class ComboBinding extends Binding implements ItemListener
	{
		protected JComboBox<?> combo;
		protected int defaultIndex;

		protected ComboBinding(String key, JComboBox<?> combo, int defaultIndex)
		{
			super(key);
			this.combo = combo;
			this.defaultIndex = defaultIndex;
			combo.addItemListener(this);
		}

		protected void select(int index)
		{
			// An index out of range, such as a stored 5 for a three-item combo, leaves the current
			// selection unchanged.
			if (index >= 0 && index < combo.getItemCount())
				combo.setSelectedIndex(index);
		}

		protected void load()
		{
			select(tree.int_get(key, defaultIndex));
		}

		protected void store()
		{
			// -1 is written when nothing is selected.
			tree.int_put(key, combo.getSelectedIndex());
		}

		protected void reset()
		{
			select(defaultIndex);
		}

		public void itemStateChanged(ItemEvent event)
		{
			// A new selection fires DESELECTED for the old item as well as SELECTED for the new
			// one; only the second is written, so each change is stored once.
			if (event.getStateChange() == ItemEvent.SELECTED)
				changed();
		}
	}

	/* the radio buttons bound to one key; the entry is the index of the selected one */
	protected class RadioBinding extends Binding implements ItemListener
	{
		protected ArrayList<JRadioButton> radios = new ArrayList<JRadioButton>();
		protected int defaultIndex = 0;

		protected RadioBinding(String key)
		{
			super(key);
		}

		/* the button selected when it is bound is the default */
		protected void add(JRadioButton radio)
		{
			// The default is the index of the button selected at binding time, or 0 when none of
			// them is.
			if (radio.isSelected())
				defaultIndex = radios.size();
			radios.add(radio);
			radio.addItemListener(this);
		}

		protected void select(int index)
		{
			if (index >= 0 && index < radios.size())
				radios.get(index).setSelected(true);
		}

		protected void load()
		{
			select(tree.int_get(key, defaultIndex));
		}

		protected void store()
		{
			// Nothing is written while no button of the group is selected.
			for (int i = 0; i < radios.size(); i++)
			{
				if (radios.get(i).isSelected())
				{
					tree.int_put(key, i);
					return;
				}
			}
		}

		protected void reset()
		{
			select(defaultIndex);
		}

		public void itemStateChanged(ItemEvent event)
		{
			// Each switch fires DESELECTED on one button and SELECTED on the other; reacting to
			// SELECTED alone stores the group once.
			if (event.getStateChange() == ItemEvent.SELECTED)
				changed();
		}
	}

	protected class CheckBoxBinding extends Binding implements ItemListener
	{
		protected JCheckBox box;
		protected boolean defaultValue;

		protected CheckBoxBinding(String key, JCheckBox box, boolean defaultValue)
		{
			super(key);
			this.box = box;
			this.defaultValue = defaultValue;
			box.addItemListener(this);
		}

		protected void load()
		{
			box.setSelected(tree.bool_get(key, defaultValue));
		}

		protected void store()
		{
			tree.bool_put(key, box.isSelected());
		}

		protected void reset()
		{
			box.setSelected(defaultValue);
		}

		public void itemStateChanged(ItemEvent event)
		{
			// Both states are values for a check box, so every event is stored.
			changed();
		}
	}

	/* a fixed entry with no widget: written into every tree the binder is given */
	protected class ValueBinding extends Binding
	{
		protected int value;

		protected ValueBinding(String key, int value)
		{
			super(key);
			this.value = value;
		}

		protected void load()
		{
			// Writes the fixed value straight into each new tree; load calls this directly, so the
			// loading flag does not hold it back.
			store();
		}

		protected void store()
		{
			tree.int_put(key, value);
		}

		/**
		 * Nothing to reset: there is no widget, and the value never changes.
		 */
		protected void reset()
		{
		}
	}

	/* a header choice: the entry is the list of its key and sub key */
	protected class KeySelectorBinding extends Binding implements GenericObjectListener.Listener
	{
		protected EnsembleKeySelector selector;
		protected String defaultKey;
		protected String defaultSubKey;

		protected KeySelectorBinding(String key, EnsembleKeySelector selector, String defaultKey, String defaultSubKey)
		{
			super(key);
			this.selector = selector;
			this.defaultKey = defaultKey;
			this.defaultSubKey = defaultSubKey;
			selector.getBroadcaster().addListener(this);
		}

		protected void load()
		{
			ArrayList<String> keys = tree.stringList_get(key);
			// A missing entry, or one with fewer than two names, gives the defaults; reset runs
			// while loading is set, so any broadcast from setKey writes nothing.
			if (keys == null || keys.size() < 2)
				reset();
			else
				selector.setKey(keys.get(0), keys.get(1));
		}

		protected void store()
		{
			// Written as a two-item list, key first and sub key second, the order load reads back.
			tree.stringList_put(key, Arrays.asList(selector.getName(), selector.getSecondaryName()));
		}

		protected void reset()
		{
			selector.setKey(defaultKey, defaultSubKey);
		}

		public void handleGenericObjectListener(Object source, Object data)
		{
			changed();
		}
	}

	protected ArrayList<Binding> bindings = new ArrayList<Binding>();
	protected ParameterTree tree = null;
	protected boolean loading = false;

	public ParameterBinder()
	{
	}

	public void bind(String key, JTextField field, String defaultValue)
	{
		bindings.add(new TextFieldBinding(key, field, defaultValue));
	}

	public void bind(String key, JComboBox<?> combo, int defaultIndex)
	{
		bindings.add(new ComboBinding(key, combo, defaultIndex));
	}

	public void bind(String key, int value)
	{
		bindings.add(new ValueBinding(key, value));
	}

	/* radio buttons bound to the same key form one entry: the index of the selected button, in binding order */
	public void bind(String key, JRadioButton radio)
	{
		// The first radio binding with this key collects the button, so a button's index is its
		// binding order: the third button bound to a key stores 2.
		for (Binding binding : bindings)
		{
			if (binding instanceof RadioBinding && binding.key.equals(key))
			{
				((RadioBinding) binding).add(radio);
				return;
			}
		}
		RadioBinding binding = new RadioBinding(key);
		binding.add(radio);
		bindings.add(binding);
	}

	public void bind(String key, EnsembleKeySelector selector, String defaultKey, String defaultSubKey)
	{
		bindings.add(new KeySelectorBinding(key, selector, defaultKey, defaultSubKey));
	}

	public void bindCheckBox(String key, JCheckBox box, boolean defaultValue)
	{
		bindings.add(new CheckBoxBinding(key, box, defaultValue));
	}

	/* takes the tree and fills the widgets from it */
	public void load(ParameterTree tree)
	{
		this.tree = tree;
		// Set before the first binding loads and cleared in finally, so a failing binding, which
		// stops the rest, cannot leave changes blocked.
		loading = true;
		try
		{
			for (Binding binding : bindings)
				binding.load();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			loading = false;
		}
	}

	public ParameterTree getTree()
	{
		return tree;
	}

	/* writes every widget to the tree; nothing before a tree is loaded */
	public void commit()
	{
		try
		{
			if (tree == null)
				return;
			for (Binding binding : bindings)
				binding.store();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* puts every widget back to its default; with a tree loaded, the tree follows */
	public void clear()
	{
		try
		{
			// reset changes widgets, and once a tree is loaded their events store the defaults
			// through changed; a ValueBinding keeps its value.
			for (Binding binding : bindings)
				binding.reset();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
