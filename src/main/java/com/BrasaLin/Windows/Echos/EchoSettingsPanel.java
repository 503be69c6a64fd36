/*
 * fill copies lastIndex, description and title from the settings into the line-number, description
 * and black-list fields, and store copies them back. The survey fields are never filled and are
 * read only when Open opens a survey. Every Enter in a field and every Open ends in store and one
 * property change named settings. setValues swaps in both queries and refills the fields.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Echos.EchosLibrary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits echo settings: the Echos survey (survey, line and file number, opened with Open; the
 * answer of Echos shows under it), the number of the survey line, the description and the black
 * list of stations. The fields go into the settings on Enter, on Open and on store(); each change
 * is told to the property change listeners.
 */
public class EchoSettingsPanel extends LinearLayoutWidget implements ActionListener
{
	protected EchoSettings settings;
	protected JTextField surveyField = new JTextField("");
	protected JTextField lineField = new JTextField("");
	protected JTextField fileField = new JTextField("0");
	protected JButton openButton = new JButton("Open");
	protected JLabel surveyLabel = new JLabel(" ");
	protected JTextField lineNumberField = new JTextField("");
	protected JTextField descriptionField = new JTextField("");
	protected JTextField blackListField = new JTextField("");

	/* editable: whether the fields can be changed */
	public EchoSettingsPanel(EchoSettings settings, boolean editable, String title)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try
		{
			this.settings = settings;
			GridLayoutWidget grid = createGridLayoutWidget(3, "Echos survey", 0);
			grid.addSimple(0, new JLabel("Survey"), surveyField);
			grid.addSimple(1, new JLabel("Line"), lineField);
			grid.addSimple(2, new JLabel("File number"), fileField);
			grid.addSimple(3, openButton, surveyLabel);
			grid = createGridLayoutWidget(3, "Run", 0);
			grid.addSimple(0, new JLabel("Survey line number"), lineNumberField);
			grid.addSimple(1, new JLabel("Description"), descriptionField);
			grid.addSimple(2, new JLabel("Black list"), blackListField);
			addStretch(10);
			// A read-only panel also disables Open, so its survey cannot be replaced.
			for (JTextField field : new JTextField[] { surveyField, lineField, fileField, lineNumberField, descriptionField, blackListField })
			{
				field.addActionListener(this);
				field.setEditable(editable);
			}
			openButton.addActionListener(this);
			openButton.setEnabled(editable);
			// Shows the current settings at once; the survey fields keep their defaults.
			fill();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the fields from the settings */
	public void fill()
	{
		lineNumberField.setText(Integer.toString(settings.lastIndex));
		descriptionField.setText(settings.description);
		blackListField.setText(settings.title);
	}

	/* the fields into the settings */
	public void store()
	{
		// lastIndex is handed to the parse together with the range -1 to Integer.MAX_VALUE.
		settings.lastIndex = Tools_Widget.extractInteger(lineNumberField, settings.lastIndex, -1, Integer.MAX_VALUE);
		settings.description = descriptionField.getText();
		settings.title = blackListField.getText();
	}

	/* takes the shot (primary) and receiver (secondary) queries into the settings and shows the settings */
	public void setValues(EchoQuery primary, EchoQuery secondary)
	{
		// This panel shows neither query; fill only rewrites the three run fields.
		settings.primaryQuery = primary;
		settings.secondaryQuery = secondary;
		fill();
	}

	/* opens the survey of the survey fields for the settings; the survey is none when Echos refuses it */
	protected void openSurvey()
	{
		// The file number is parsed in the range 0 to Integer.MAX_VALUE before the library is
		// called.
		int file = Tools_Widget.extractInteger(fileField, 0, 0, Integer.MAX_VALUE);
		try
		{
			settings.survey = EchosLibrary.openSurvey(surveyField.getText(), lineField.getText(), file);
			surveyLabel.setText(settings.survey.getLineCount() + " lines");
		}
		catch (Exception e)
		{
			// On any failure the old survey is dropped, so the summary page shows none, and the
			// label carries the exception message.
			settings.survey = null;
			surveyLabel.setText(e.getMessage());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == openButton)
				openSurvey();
			// Stored on every action, not just Open, so the settings match the fields after any
			// Enter.
			store();
			// Old false and new true always differ, so listeners are told every time; a property
			// change with equal non-null values would be dropped.
			firePropertyChange("settings", false, true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
