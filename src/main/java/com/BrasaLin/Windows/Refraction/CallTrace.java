/*
 * Lets the user type a project or element name and shows below it whether the name can be used and
 * the folder it would get. Each document change runs hasValidSelection, which rewrites the status
 * and folder labels, and then broadcasts to listeners, which read the name back through
 * getSelectedProject. lookup picks the parent folder and is read on every check. current and
 * Frames are separate from the name widget.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The project selector of the import dialogs, the SEG-Y import wizard and the
 * geometry dialog: the name of the statics project or geometry element that the
 * job makes. Its lookup tells among which folders the name is looked up (the
 * statics projects or the geometry elements); a valid name is at least three
 * letters, digits or underscores, does not start with a digit and is not yet
 * taken by a folder there. Each change of the name is passed on to the
 * listeners. Built the way VolumeNameWidget is for volume projects.
 *
 * The class also keeps the trace of the running call, which SaveTableDialog
 * and FillColumnDialog ask for when they start a job; they do not use the
 * answer.
 */
public class CallTrace extends GridLayoutWidget implements DocumentListener
{
	private static final long serialVersionUID = 1L;

	/* the running call */
	public static final Frames current = new Frames();

	public static class Frames
	{
		/* the frames of the running call: none are kept */
		public String[] frames()
		{
			return new String[0];
		}
	}

	/* where the names are looked up */
	public enum Lookup
	{
		Statics, Geometry
	}

	/**
	 * It is public and read on each check, so changing it takes effect at the next edit or call.
	 */
	public Lookup lookup;

	protected GenericObjectListener listeners = new GenericObjectListener();
	protected JTextField nameField = new JTextField("");
	protected JLabel errorLabel = new JLabel("", SwingConstants.LEFT);
	protected JLabel pathLabel = new JLabel("", SwingConstants.LEFT);

	public CallTrace(int padding, Lookup lookup)
	{
		super(padding);
		try
		{
			this.lookup = lookup;
			// The listener is added before the layout, so any edit after construction is checked.
			nameField.getDocument().addDocumentListener(this);
			addComponent(new JLabel("Name"), 0, 0, 0.0, 0.0);
			addComponent(nameField, 0, 1, 0.0, 10.0);
			addComponent(new JLabel("Status"), 1, 0, 0.0, 0.0);
			addComponent(errorLabel, 1, 1, 1.0, 10.0);
			addComponent(new JLabel("Folder"), 2, 0, 0.0, 0.0);
			addComponent(pathLabel, 2, 1, 1.0, 10.0);
			// The first check runs on the empty name, so the status starts with the length
			// message.
			hasValidSelection();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	/* the name as typed */
	public String getSelectedProject()
	{
		return nameField.getText();
	}

	/* the folder that holds the projects or elements of the lookup */
	protected String lookupPath()
	{
		if (lookup == Lookup.Geometry)
			return SharedApplicationData.geometryProjectPath();
		return SharedApplicationData.staticsProjectPath();
	}

	/* true when the name may be used; the status line tells why not */
	public boolean hasValidSelection()
	{
		try
		{
			String name = nameField.getText();
			// Red is the default, and only a name that passes every check turns the status blue.
			errorLabel.setForeground(Color.red);
			// The folder is shown only once a name reaches the existence check.
			pathLabel.setText("");
			// The checks run in order and the first failure wins: "ab" fails on length, and "1abc"
			// passes length and characters but fails on the digit.
			if (name.length() < 3)
			{
				errorLabel.setText("The name needs at least 3 characters");
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				errorLabel.setText("Only letters, digits and underscores");
				return false;
			}
			if (Tools_Strings.startsWithNumber(name))
			{
				errorLabel.setText("The name may not start with a digit");
				return false;
			}
			// The candidate folder is the name directly under the lookup folder.
			String path = new File(lookupPath(), name).getPath();
			pathLabel.setText(path);
			if (Tools_FileSystem.exists_path(path))
			{
				errorLabel.setText("This name is taken");
				return false;
			}
			errorLabel.setForeground(Color.blue);
			errorLabel.setText("Valid name");
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	protected void nameChanged()
	{
		try
		{
			hasValidSelection();
			// The broadcast carries null data, so listeners must read the name and may run
			// hasValidSelection again.
			listeners.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * All three document events go through nameChanged, so each edit is checked once and broadcast
	 * once.
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		nameChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		nameChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		nameChanged();
	}
}
