/*
 * Points the SharedApplicationData singleton first at a directory that doesn't exist, which it
 * must refuse, then at a fresh temporary one, which it must take and fill with the project
 * directory.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The application home: a writable directory is taken, and the project directories are made under it. */
class SharedApplicationDataTest
{
	@Test
	void takesHomeAndMakesProjectDirectories() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile();
		SharedApplicationData shared = SharedApplicationData.singleton();
		shared.setHomePath(home.getPath() + File.separator + "missing");
		// Only the refusal is checked; which home the singleton keeps instead is not.
		assertNotEquals(home.getPath() + File.separator + "missing", shared.homeDirectory(), "a missing directory is not taken");

		shared.setHomePath(home.getPath());
		assertEquals(home.getPath(), shared.homeDirectory());
		File projects = new File(SharedApplicationData.staticsProjectPath());
		assertTrue(projects.isDirectory());
		// Canonical paths are compared so that a temporary directory reached through a symbolic
		// link still counts as lying under the home.
		assertTrue(projects.getCanonicalPath().startsWith(home.getCanonicalPath()));
	}
}
