package com.SoldeBex.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File and directory helpers.
 */
public class Tools_FileSystem
{
	public static boolean exists_file(String path)
	{
		return path != null && new File(path).isFile();
	}

	public static boolean exists_path(String path)
	{
		return path != null && path.length() > 0 && new File(path).isDirectory();
	}

	/* names of the plain files in a directory, sorted; with fullPath each name carries the directory */
	public static ArrayList<String> files(String directory, boolean fullPath)
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] list = new File(directory).listFiles();
		if (list == null)
			return names;
		for (File file : list)
		{
			if (file.isFile())
				names.add(fullPath ? file.getAbsolutePath() : file.getName());
		}
		Collections.sort(names);
		return names;
	}

	/* makes directory/sub when it is missing and gives back its path, ending in a separator */
	public static String confirmSubDirectoryExists(String directory, String sub) throws Exception
	{
		File dir = new File(directory, sub);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new Exception("Cannot create directory " + dir.getAbsolutePath());
		return dir.getAbsolutePath() + File.separator;
	}
}
