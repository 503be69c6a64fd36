/*
 * Captures System.out around AppFlags.print and restores it in finally, even if print throws. The
 * expected text is two plus flagList.length plus one line separators; with three flags that is
 * six.
 */
package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The flags list prints its title and all three flags between blank lines; title and flags are hidden strings (AppFlags.java:54, 59). */
class AppFlagsTest
{
	@Test
	void printsWholeList()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try
		{
			AppFlags.print();
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals(System.lineSeparator().repeat(2 + AppFlags.flagList.length + 1), text.toString());
	}
}
