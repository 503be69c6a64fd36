/*
 * Keeps a file or directory path in a text field, with a browse button that opens a JFileChooser
 * set up from the current text. Every change to the field's document, whether typed or set by
 * browse or setPath, recolours the field by isPathValid and broadcasts getPath to the listeners.
 * outputMode and required are read at each check, so they can change after construction; directory
 * mode and the label are fixed.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A labelled path field with a browse button, for a file or, in directory
 * mode, a directory; a directory's path ends in a separator. The field turns
 * red while a required path is empty or a path to read from does not exist.
 * Tells its listeners (this, path) on every change.
 */
public class FileChooserWidget extends LinearLayoutWidget implements ActionListener, DocumentListener
{
	/* the path is written to, not read from: browse asks for a file to save, and a missing file is fine */
	public boolean outputMode = false;

	/* an empty path is marked as missing */
	public boolean required;

	protected boolean directoryMode;
	protected String title;
	protected JTextField pathField = new JTextField();
	protected JButton browseButton = new JButton("...");
	protected GenericObjectListener listener = new GenericObjectListener();
	/**
	 * Light red background for a path that fails isPathValid.
	 */
	protected Color invalidColor = new Color(255, 200, 200);

	public FileChooserWidget(boolean directoryMode, int margin, String label, GenericObjectListener.Listener listener)
	{
		// The shorter form makes the path required.
		this(directoryMode, true, margin, label, listener);
	}

	public FileChooserWidget(boolean directoryMode, boolean required, int margin, String label, GenericObjectListener.Listener listener)
	{
		super(Direction.Horizontal, margin, null);
		this.directoryMode = directoryMode;
		this.required = required;
		this.title = label;
		try
		{
			addComponent(new JLabel(label), 0);
			addComponent(pathField, 10);
			addComponent(browseButton, 0);
			browseButton.addActionListener(this);
			pathField.getDocument().addDocumentListener(this);
			this.listener.addListener(listener);
			// An empty required field is red from the start.
			updateBackground();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	/* the path in the field, "" when there is none; in directory mode it ends in a separator */
	public String getPath()
	{
		String path = pathField.getText().trim();
		// Example: in directory mode with separator "/", the text " /data/run " becomes
		// "/data/run/"; an empty field stays "", with no separator added.
		if (directoryMode && path.length() > 0 && !path.endsWith(File.separator))
			path += File.separator;
		return path;
	}

	public void setPath(String path)
	{
		pathField.setText(path);
	}

	protected boolean isPathValid()
	{
		// Tests the trimmed text itself, not getPath, so a directory is checked without the added
		// separator.
		String path = pathField.getText().trim();
		if (path.length() == 0)
			return !required;
		// A path to write to only has to be non-empty; its file need not exist yet.
		if (outputMode)
			return true;
		File file = new File(path);
		return directoryMode ? file.isDirectory() : file.isFile();
	}

	protected void updateBackground()
	{
		pathField.setBackground(isPathValid() ? Color.white : invalidColor);
	}

	/* outputMode and required may be set after construction: mark the field when it is shown */
	@Override
	public void addNotify()
	{
		super.addNotify();
		updateBackground();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() != browseButton)
				return;
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(title);
			chooser.setFileSelectionMode(directoryMode ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			String path = pathField.getText().trim();
			if (path.length() > 0)
			{
				File current = new File(path);
				// In directory mode an existing directory is preselected; in file mode the dialog
				// opens inside it. Any other path, whether an existing file or nothing at all, is
				// offered as the selected file.
				if (current.isDirectory() && directoryMode)
					chooser.setSelectedFile(current);
				if (current.isDirectory() && !directoryMode)
					chooser.setCurrentDirectory(current);
				if (!current.isDirectory())
					chooser.setSelectedFile(current);
			}
			int answer = outputMode ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
			if (answer != JFileChooser.APPROVE_OPTION)
				return;
			String chosen = chooser.getSelectedFile().getAbsolutePath();
			// A chosen directory gets the same trailing separator that getPath adds, so both forms
			// match.
			if (directoryMode)
				chosen += File.separator;
			// Goes through the document listener just as typing does, which recolours and
			// broadcasts. Replacing non-empty text arrives as a removal and then an insertion, so
			// listeners may first see an empty path.
			pathField.setText(chosen);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void pathChanged()
	{
		try
		{
			updateBackground();
			listener.broadcast(this, getPath());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		pathChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		pathChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		pathChanged();
	}
}
