/*
 * Lays out a project row and a volume row of fields and buttons above a tab pane, and handles
 * every button in one actionPerformed. openVolume builds the volume panels from the shared
 * VolumeProject, so a project is opened or created first. openVolume replaces all tabs and
 * registers this viewer on the new parameter panel. That panel's broadcast later runs the pick
 * datum on the stack panel's current gather.
 */
package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.BrasaLin.Windows.Volume.Stack.StackPanel;
import com.BrasaLin.Windows.Volume.Stack.StackParameterPanel;
import com.BrasaLin.Windows.Volume.Stack.StackTabbedPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The volume windows (StackMenu's volume item): a volume project is opened or
 * made under the volume projects folder, a SEG-Y volume imported into it, and a
 * volume of it opened. An open volume shows its map and gathers (StackPanel),
 * its tables (StackTabbedPanel) and the pick datum from well data
 * (StackParameterPanel), which is worked out on the gather shown when its run
 * button is pressed, under the name PICK_DATUM.
 */
public class VolumeViewer extends JPanel implements ApplicationFrame, ActionListener, GenericObjectListener.Listener
{
	public static final String PICK_DATUM = "PickDatum";

	protected JTextField projectField = new JTextField("");
	protected JButton openProjectButton = new JButton("Open project");
	protected JButton newProjectButton = new JButton("New project");
	protected JButton importButton = new JButton("Import SEG-Y");
	protected JTextField volumeField = new JTextField("");
	protected JButton openVolumeButton = new JButton("Open volume");
	/**
	 * Shows the name of the open project or volume, or the message of the last failure.
	 */
	protected JLabel statusLabel = new JLabel(" ");
	protected JTabbedPane tabs = new JTabbedPane();
	protected VolumeData volume;
	protected StackPanel stackPanel;
	protected StackParameterPanel parameterPanel;

	public VolumeViewer()
	{
		super(new BorderLayout());
		try
		{
			LinearLayoutWidget controls = LinearLayoutWidget.vert(3, null);
			GridLayoutWidget grid = new GridLayoutWidget(0);
			grid.addSimple(0, new JLabel("Project"), projectField, openProjectButton, newProjectButton, importButton);
			grid.addSimple(1, new JLabel("Volume"), volumeField, openVolumeButton);
			controls.addComponent(grid, 0);
			controls.addComponent(statusLabel, 0);
			openProjectButton.addActionListener(this);
			newProjectButton.addActionListener(this);
			importButton.addActionListener(this);
			openVolumeButton.addActionListener(this);
			add(controls, BorderLayout.NORTH);
			add(tabs, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle() { return "Volumes"; }
	@Override
	public String getTooltip() { return "Volume projects"; }

	/* opens the volume project of that name in the volume projects folder */
	public void openProject(String name) throws Exception
	{
		// The name is appended directly to the volume project path; no separator is added here.
		VolumeProject.getInstance().openProject(name, SharedApplicationData.volumeProjectPath() + name);
		statusLabel.setText(name);
	}

	/* opens the volume of that name of the open project and shows its windows */
	public void openVolume(String name)
	{
		// The shared project's label is set to the name before the volume and its panels are
		// built.
		VolumeProject.getInstance().label = name;
		volume = new VolumeData(name);
		stackPanel = new StackPanel(volume);
		parameterPanel = new StackParameterPanel();
		// The viewer is registered on each new parameter panel. stackPanel and parameterPanel now
		// refer to the new panels, and handleGenericObjectListener compares against them.
		parameterPanel.getListener().addListener(this);
		// Every tab is removed first, so only one volume's windows are shown at a time.
		tabs.removeAll();
		tabs.addTab("Volume", stackPanel);
		tabs.addTab("Tables", new StackTabbedPanel());
		tabs.addTab("Pick datum", parameterPanel);
		statusLabel.setText(volume.getName());
	}

	public VolumeData getVolume()
	{
		return volume;
	}

	public StackPanel getStackPanel()
	{
		return stackPanel;
	}

	public StackParameterPanel getParameterPanel()
	{
		return parameterPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Field text is trimmed before use; an empty name is passed on as it is.
			if (e.getSource() == openProjectButton)
				openProject(projectField.getText().trim());
			else if (e.getSource() == newProjectButton)
			{
				VolumeProject.getInstance().createProject(projectField.getText().trim());
				statusLabel.setText(projectField.getText().trim());
			}
			else if (e.getSource() == importButton)
				new SegyImportDialog().showDialog();
			else if (e.getSource() == openVolumeButton)
				openVolume(volumeField.getText().trim());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// The failure is recorded and its message is also shown in the status line.
			statusLabel.setText(ex.getMessage());
		}
	}

	/* the pick datum panel's run: the pick datum of the gather shown */
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		// Broadcasts from any other source, or before a volume has been opened, are ignored.
		if (source == parameterPanel && stackPanel != null)
		{
			// Works on the gather the stack panel holds at this moment, then repaints that panel
			// to show the result.
			parameterPanel.applyVelocityModel(stackPanel.ensemble, PICK_DATUM);
			stackPanel.repaint();
		}
	}
}
