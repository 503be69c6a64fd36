/*
 * A modal dialog that samples the project's tomography model onto a regular block and writes the
 * block out as a new FWI model. showDialog fills the fields from TomographySettings, resets
 * accepted, and blocks while the dialog is open. OK runs build. If build fails, it shows a reason
 * in the status label and the dialog stays open. If it succeeds, it creates the model and makes it
 * the project's FWI model, and the dialog is hidden with accepted set. Cancel and the window's
 * close button hide the dialog with accepted left false.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Builds a model from the project's tomography model (modal). Mode FWI3D
 * builds an FWI model: a new folder of that name in the project's FWI folder,
 * a block over the tomography model's area at the grid spacing, depth interval
 * and number of levels of the tomography settings (TomographySettings); each
 * cell takes the tomography velocity at its centre, interpolated linearly
 * between the tomography cells (Interpolation.Linear). The new model becomes the
 * project's FWI model and accepted is set.
 */
public class TomographyDialog extends JDialog implements ActionListener
{
	public enum Mode { FWI3D }

	public enum Interpolation { Linear }

	/**
	 * Read by the caller after showDialog returns; true only when build succeeded during this
	 * showing.
	 */
	public boolean accepted = false;

	protected Mode mode;
	protected Interpolation interpolation;
	protected JTextField nameField = new JTextField("Model1");
	protected JTextField spacingField = new JTextField();
	protected JTextField intervalField = new JTextField();
	protected JTextField levelsField = new JTextField();
	protected JLabel statusLabel = new JLabel(" ");
	protected JButton okButton = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");

	public TomographyDialog(Mode mode, Interpolation interpolation)
	{
		super(SharedApplicationData.singleton().appFrame(), "Model from the tomography", Dialog.ModalityType.APPLICATION_MODAL);
		this.mode = mode;
		this.interpolation = interpolation;
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel("Name"), nameField);
			grid.addSimple(1, new JLabel("Grid spacing (m)"), spacingField);
			grid.addSimple(2, new JLabel("Depth interval (m)"), intervalField);
			grid.addSimple(3, new JLabel("Depth levels"), levelsField);
			layout.addComponent(statusLabel, 0);
			LinearLayoutWidget buttons = layout.createHorizontal(0, null, 0);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(layout, BorderLayout.CENTER);
			// Hidden, not disposed, so the same dialog can be shown again with showDialog.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* shows the dialog, its fields from the tomography settings, until it is closed */
	public void showDialog()
	{
		try
		{
			accepted = false;
			ParameterTree settings = TomographySettings.settings();
			spacingField.setText(Double.toString(settings.double_get(TomographySettings.SPACING, 25.0)));
			intervalField.setText(Double.toString(settings.double_get(TomographySettings.INTERVAL, 5.0)));
			levelsField.setText(Integer.toString(settings.int_get(TomographySettings.LEVELS, 40)));
			statusLabel.setText(" ");
			setLocationRelativeTo(getOwner());
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* builds the model; false, with the reason shown, when it cannot */
	protected boolean build() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		TomographyModel tomography = context.getTomography();
		if (tomography == null)
		{
			statusLabel.setText("The project has no tomography model");
			return false;
		}
		// After removeCrap, the name must be non-empty and must not already exist in the FWI
		// folder.
		String name = Tools_Strings.removeCrap(nameField.getText(), true);
		if (name.length() < 1 || new File(context.fwiDirectory(), name).exists())
		{
			statusLabel.setText("Give the model a new name");
			return false;
		}
		// Same defaults and ranges as TomographySettings uses when saving, so a value saved there
		// reads back unchanged.
		double spacing = Tools_Widget.extractDouble(spacingField, 25.0, 0.1, 10000.0);
		double interval = Tools_Widget.extractDouble(intervalField, 5.0, 0.1, 1000.0);
		int nz = Tools_Widget.extractInteger(levelsField, 40, 1, 10000);
		double[] extent = tomography.getExtent();
		// extent[3] and extent[4] are used as the x and y lengths. Cells per side round up and are
		// at least 1; for example, 1010 m at a 25 m spacing gives ceil(40.4) = 41.
		int nx = Math.max(1, (int) Math.ceil(extent[3] / spacing));
		int ny = Math.max(1, (int) Math.ceil(extent[4] / spacing));
		boolean linear = interpolation == Interpolation.Linear;
		// One value per cell, with depth varying fastest: cell (ix, iy, iz) sits at (ix * ny + iy)
		// * nz + iz. For example, with ny 3 and nz 40, cell (1, 2, 5) is at index 205.
		float[] velocities = new float[nx * ny * nz];
		for (int ix = 0; ix < nx; ix++)
			for (int iy = 0; iy < ny; iy++)
				for (int iz = 0; iz < nz; iz++)
				{
					double x = extent[0] + (ix + 0.5) * spacing;
					double y = extent[1] + (iy + 0.5) * spacing;
					// Levels go downward from extent[2] through cell centres; with a 5 m interval
					// the first is 2.5 m below it and the second 7.5 m below it.
					double z = extent[2] - (iz + 0.5) * interval;
					velocities[(ix * ny + iy) * nz + iz] = (float) tomography.velocity(x, y, z, linear);
				}
		// The x and y origins passed are the first cell centres, the same points sampled above;
		// the name is appended to fwiDirectory() as a string.
		FwiModel.create(context.fwiDirectory() + name, nx, ny, nz, spacing, interval, 0.5 * interval, extent[0] + 0.5 * spacing, extent[1] + 0.5 * spacing, extent[2], velocities);
		FwiModel model = new FwiModel(name);
		// The history entry records the mode and interpolation, and it is saved before the model
		// is set on the project.
		model.history().addWithTime("Built from the tomography model (" + mode + ", " + interpolation + ")");
		model.history().save();
		context.setFwiModel(model);
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				if (!build())
					return;
				accepted = true;
				setVisible(false);
			}
			else if (e.getSource() == cancelButton)
				setVisible(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// A failed build is logged and its message shown, and the dialog stays open with
			// accepted false.
			statusLabel.setText(ex.getMessage());
		}
	}
}
