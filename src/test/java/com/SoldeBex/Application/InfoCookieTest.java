/*
 * Points the application home at a temporary folder, builds an InfoCookie and takes it through
 * read-back, save, print, the registration dialog and delete, checking after each step what is
 * left on disk.
 */
package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The registration cookie: its file name is a hidden string (InfoCookie.java:96), so its path is the application
 * home folder itself. Reading it back finds that folder and calls the cookie valid; saving cannot write a file there
 * (:211); deleting removes the folder when it is empty, as here (:334; one that holds files stays), and marks the
 * cookie invalid.
 */
class InfoCookieTest
{
	@Test
	void cookiePathIsHomeFolder(@TempDir Path home) throws Exception
	{
		// The home must be set before the cookie is built, since the cookie's location is taken
		// from the home directory.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File folder = home.toFile();
		InfoCookie cookie = new InfoCookie();
		assertEquals(SharedApplicationData.singleton().homeDirectory(), cookie.getCookieLocation());
		assertTrue(cookie.isValid(), "read back: the path exists");
		// The single entry in usageDates is the one that print must show below.
		assertEquals(1, cookie.usageDates.size(), "a new cookie holds today");

		cookie.save();
		assertTrue(folder.isDirectory(), "nothing written over the home folder");
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		cookie.print(text);
		assertTrue(text.toString().contains(cookie.usageDates.get(0).toString()));
		// The registration dialog built from the cookie puts the user name from Environment into
		// its text area.
		assertTrue(new RegistrationDlg(cookie).textArea.getText().contains(Environment.userName));

		// Runs last because it removes the temporary home folder and leaves the cookie invalid.
		cookie.deleteCookieFile();
		assertFalse(cookie.isValid());
		assertFalse(folder.exists(), "the empty home folder went as the cookie file");
	}
}
