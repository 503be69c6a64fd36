/*
 * A settings panel that reads and writes one subtree of the project parameters. The constructor
 * fills its fields once from that subtree. Save writes the parsed fields back and then saves the
 * project parameters. TomographyDialog reads the same subtree through settings(), so values saved
 * here become its starting values.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The tomography settings of the project, kept in its parameters under KEY:
 * the grid spacing and depth interval (m) and the number of depth levels of
 * the models built from the tomography model (TomographyDialog).
 */
public class TomographySettings extends LinearLayoutWidget implements ActionListener, ApplicationFrame
{
	/**
	 * Key of the subtree; SPACING, INTERVAL and LEVELS are the names inside it.
	 */
	public static final String KEY = "TomographySettings";
	public static final String SPACING = "Spacing";
	public static final String INTERVAL = "Interval";
	public static final String LEVELS = "Levels";

	protected JTextField spacingField = new JTextField();
	protected JTextField intervalField = new JTextField();
	protected JTextField levelsField = new JTextField();
	protected JButton saveButton;

	/* the settings in the open project's parameters */
	public static ParameterTree settings()
	{
		// Each call asks RefractionContext again, so nothing is held between calls.
		return RefractionContext.getInstance().getParameters().ParameterTree_get(KEY);
	}

	public TomographySettings()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			GridLayoutWidget grid = createGridLayoutWidget(3, "Models built from the tomography", 0);
			grid.addSimple(0, new JLabel("Grid spacing (m)"), spacingField);
			grid.addSimple(1, new JLabel("Depth interval (m)"), intervalField);
			grid.addSimple(2, new JLabel("Depth levels"), levelsField);
			saveButton = createButton("Save", this, 0);
			addStretch(10);
			ParameterTree settings = settings();
			// The defaults 25, 5 and 40 match those in TomographyDialog; change both together.
			spacingField.setText(Double.toString(settings.double_get(SPACING, 25.0)));
			intervalField.setText(Double.toString(settings.double_get(INTERVAL, 5.0)));
			// The fields are not reloaded afterwards, so values changed elsewhere show only in a
			// new panel.
			levelsField.setText(Integer.toString(settings.int_get(LEVELS, 40)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Tomography settings";
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() != saveButton)
				return;
			ParameterTree settings = settings();
			// Each field goes through the extractor with its default and range before it is put;
			// these are the same triples the dialog uses.
			settings.double_put(SPACING, Tools_Widget.extractDouble(spacingField, 25.0, 0.1, 10000.0));
			settings.double_put(INTERVAL, Tools_Widget.extractDouble(intervalField, 5.0, 0.1, 1000.0));
			settings.int_put(LEVELS, Tools_Widget.extractInteger(levelsField, 40, 1, 10000));
			RefractionContext.getInstance().saveParameters();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
