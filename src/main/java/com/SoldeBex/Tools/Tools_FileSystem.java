/*
 * Static helpers for checking, listing, deleting and copying files and directories. The listings
 * return sorted names, either bare or absolute, and an empty list for a directory that cannot be
 * listed. The tree operations walk with java.nio, collect the paths first and then act on them
 * after the walk stream is closed.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File and directory helpers.
 */
public class Tools_FileSystem
{
	public static boolean exists_file(String path)
	{
		// Returns false for a directory as well as for a missing path.
		return path != null && new File(path).isFile();
	}

	public static boolean exists_path(String path)
	{
		// An empty path counts as absent, so it is never taken as the working directory.
		return path != null && path.length() > 0 && new File(path).isDirectory();
	}

	/* names of the plain files in a directory, sorted; with fullPath each name carries the directory */
	public static ArrayList<String> files(String directory, boolean fullPath)
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] list = new File(directory).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read; both give an
		// empty list.
		if (list == null)
			return names;
		for (File file : list)
		{
			if (file.isFile())
				names.add(fullPath ? file.getAbsolutePath() : file.getName());
		}
		// The sort is plain String order: case-sensitive ("B" before "a") and not numeric ("f10"
		// before "f2").
		Collections.sort(names);
		return names;
	}

	/* as above; with recursive the files of all subdirectories too, named relative to the directory unless fullPath */
	public static ArrayList<String> files(String directory, boolean fullPath, boolean recursive) throws Exception
	{
		if (!recursive)
			return files(directory, fullPath);
		ArrayList<String> names = new ArrayList<String>();
		Path root = Paths.get(directory);
		// A missing root, or a root that is not a directory, gives an empty list instead of an
		// exception from the walk.
		if (!Files.isDirectory(root))
			return names;
		try (Stream<Path> walk = Files.walk(root))
		{
			for (Path path : walk.filter(Files::isRegularFile).collect(Collectors.toList()))
				names.add(fullPath ? path.toAbsolutePath().toString() : root.relativize(path).toString());
		}
		Collections.sort(names);
		return names;
	}

	/* names of the directories in a directory, sorted; with fullPath each name carries the directory */
	public static ArrayList<String> subdirectories(String directory, boolean fullPath)
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] list = new File(directory).listFiles();
		if (list == null)
			return names;
		for (File file : list)
		{
			if (file.isDirectory())
				names.add(fullPath ? file.getAbsolutePath() : file.getName());
		}
		Collections.sort(names);
		return names;
	}

	/* makes directory/sub when it is missing and gives back its path, ending in a separator */
	public static String confirmSubDirectoryExists(String directory, String sub) throws Exception
	{
		File dir = new File(directory, sub);
		// mkdirs also creates missing parents. If the path exists as a plain file, mkdirs fails
		// and the exception is thrown.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new Exception("Cannot create directory " + dir.getAbsolutePath());
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	/* deletes a file, or a directory with everything in it, when it is there */
	public static void deletePathIfExists(String path) throws Exception
	{
		Path root = Paths.get(path);
		if (!Files.exists(root))
			return;
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(root))
		{
			// Reverse order puts every child before its parent, because "a/b/c" sorts after "a/b",
			// so each directory is already empty when it is deleted.
			paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		}
		for (Path p : paths)
			Files.delete(p);
	}

	/* deletes a file when it is there */
	public static void deleteFile(String path) throws Exception
	{
		// A missing file is not an error.
		Files.deleteIfExists(Paths.get(path));
	}

	/* copies a file, replacing the target */
	public static void copyFile(String source, String target) throws Exception
	{
		// The target's directory must already exist, because only the file is copied.
		Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
	}

	/* copies the files of source and its subdirectories whose names match the wildcard (e.g. *.txt) into target, keeping their places */
	public static void copySubdirectory(String source, String target, String wildcard) throws Exception
	{
		Path from = Paths.get(source);
		Path to = Paths.get(target);
		// The glob is matched against the file name alone, so "*.txt" matches at any depth.
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + wildcard);
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(from))
		{
			paths = walk.filter(Files::isRegularFile).filter(p -> matcher.matches(p.getFileName())).collect(Collectors.toList());
		}
		for (Path path : paths)
		{
			Path copy = to.resolve(from.relativize(path));
			// The directories below target are created as needed, so the relative layout under
			// source is repeated under target.
			Files.createDirectories(copy.getParent());
			Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/* the path with forward slashes as separators */
	public static String convertToUnixFileName(String path)
	{
		// Example: "C:\data\a.sgy" gives "C:/data/a.sgy".
		return path.replace('\\', '/');
	}

	/* the last name of a path, the file or directory it points at */
	public static String getObjectName(String path)
	{
		// Example: "dir/sub/a.sgy" gives "a.sgy", and a trailing separator is dropped, so
		// "dir/sub/" gives "sub".
		return new File(path).getName();
	}
}
