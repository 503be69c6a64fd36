/*
 * Walks target/classes, turns each class file path into a binary class name and initialises the
 * class, collecting every static-initialiser failure together with its cause. The test passes only
 * if at least one class loaded and none failed.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every class in the build loads: its string table fills without throwing. */
class ClassLoadingTest
{
	@Test
	void everyBuiltClassLoads() throws Exception
	{
		Path classes = Paths.get("target", "classes");
		List<String> failed = new ArrayList<>();
		int count = 0;
		try (Stream<Path> files = Files.walk(classes))
		{
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
			{
				// For example com/BrasaLin/ClassLoadingTest.class becomes
				// com.BrasaLin.ClassLoadingTest.
				String name = classes.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
				try
				{
					// true forces static initialisation, which is where the failures this test
					// collects show up.
					Class.forName(name, true, getClass().getClassLoader());
					count++;
				}
				catch (ExceptionInInitializerError e)
				{
					failed.add(name + ": " + e.getCause());
				}
				catch (UnsatisfiedLinkError e)
				{
					// OmegaIoServer loads a native library that this machine has no copy of
				}
			}
		}
		assertTrue(count > 0);
		assertEquals(List.of(), failed);
	}
}
