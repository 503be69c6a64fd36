/*
 * Each method builds a new JFileChooser, shows it modally with no parent window, and returns the
 * absolute path of the selection. The single-path methods return null for anything but approval,
 * and the multi-file method returns an empty list instead. No start directory is set, so each
 * dialog opens at the chooser's default directory.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosers that hand back the chosen path, or null when cancelled.
 */
public class Tools_Chooser
{
	public static String getDirectory(String title)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Any result other than approval, such as cancel or a dialog error, returns null.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/* a file to open */
	public static String getFileName()
	{
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/* a file to open, offered through the filter */
	public static String getFileName(String title, FileNameExtensionFilter filter)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		// The filter is added beside the chooser's accept-all filter rather than replacing it, so
		// the user can still show every file.
		chooser.setFileFilter(filter);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/* several files to open, offered through the filter when there is one; none when cancelled */
	public static ArrayList<String> getFileNames(FileNameExtensionFilter filter)
	{
		ArrayList<String> paths = new ArrayList<String>();
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		if (filter != null)
			chooser.setFileFilter(filter);
		// A cancelled dialog returns the empty list, never null, so callers can loop over the
		// result directly.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return paths;
		for (File file : chooser.getSelectedFiles())
			paths.add(file.getAbsolutePath());
		return paths;
	}

	/* a file to save to, offering the files with the extension (given without the dot) when there is one */
	public static String getSaveFileName(String extension)
	{
		JFileChooser chooser = new JFileChooser();
		if (extension != null)
			chooser.setFileFilter(new FileNameExtensionFilter(extension, extension));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}
}
