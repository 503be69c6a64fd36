/*
 * The constructor builds both combos from the two project tables and preselects the columns of one
 * stored query; getQuery turns the current choice into a new EchoQuery. The page keeps no settings
 * of its own and saveSettings does nothing, so the choice leaves the page only through getQuery.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The wizard page of the columns an echo run compares (EchoQuery): the station column and the
 * statics column, chosen among the columns of the project's shot and receiver tables; the blank
 * choice is the table's first (station) or last (statics) column. It starts from the settings'
 * primary query, or from its secondary one.
 */
public class EchoTab extends LinearLayoutWidget implements WizardPage
{
	protected JComboBox<String> keyCombo = new JComboBox<String>();
	protected JComboBox<String> valueCombo = new JComboBox<String>();

	/* editable: whether the columns can be changed */
	public EchoTab(boolean secondary, String title, String help, EchoSettings settings, EchoTableProvider tables, boolean editable)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try
		{
			addComponent(new JLabel(help), 0);
			addHorzPair(new JLabel("Station column"), 0, keyCombo, 10);
			addHorzPair(new JLabel("Statics column"), 0, valueCombo, 10);
			addStretch(10);
			// The blank entry comes first and stays selected when nothing else is.
			keyCombo.addItem("");
			valueCombo.addItem("");
			for (Table_Abstract table : new Table_Abstract[] { tables.getShotTable(), tables.getRecTable() })
			{
				for (String name : table.column_listOfNames())
				{
					// Both combos get the same items, so checking keyCombo alone removes
					// duplicates: a name found in both tables appears once, with shot-table names
					// first. The cast holds because the combo keeps its default
					// DefaultComboBoxModel.
					if (((javax.swing.DefaultComboBoxModel<String>) keyCombo.getModel()).getIndexOf(name) >= 0)
						continue;
					keyCombo.addItem(name);
					valueCombo.addItem(name);
				}
			}
			EchoQuery query = secondary ? settings.secondaryQuery : settings.primaryQuery;
			// A non-editable JComboBox ignores an item it does not hold, so a stored column
			// missing from both tables leaves the blank choice.
			keyCombo.setSelectedItem(query.keyColumn);
			valueCombo.setSelectedItem(query.valueColumn);
			keyCombo.setEnabled(editable);
			valueCombo.setEnabled(editable);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* a new query of the chosen columns */
	public EchoQuery getQuery()
	{
		// The blank choice is passed on as an empty string.
		return new EchoQuery((String) keyCombo.getSelectedItem(), (String) valueCombo.getSelectedItem());
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isPageValid()
	{
		return true;
	}

	@Override
	public void saveSettings()
	{
	}

	@Override
	public void refreshPage()
	{
	}

	@Override
	public void updateVisibility()
	{
	}
}
