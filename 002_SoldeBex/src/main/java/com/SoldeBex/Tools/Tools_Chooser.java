package com.SoldeBex.Tools;

import javax.swing.JFileChooser;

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
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}
}
