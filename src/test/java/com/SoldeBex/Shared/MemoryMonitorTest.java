/*
 * Checks that the MemoryMonitor singleton reads positive used memory both ways, then captures
 * standard output while print_bean and print_runtime write, and checks the captured lines by
 * position.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Heap and runtime figures are printed in MB, one a line behind the tab. */
class MemoryMonitorTest
{
	@Test
	void printsHeapAndRuntimeFigures()
	{
		MemoryMonitor monitor = MemoryMonitor.singleton();
		assertTrue(monitor.used_bean() > 0 && monitor.used_runtime() > 0);
		// The real stream is kept and put back in finally, so a failing print never leaves later
		// output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			System.setOut(new PrintStream(bytes, true));
			monitor.print_bean("#");
			monitor.print_runtime("@");
		}
		finally
		{
			System.setOut(out);
		}
		// Splitting on \R accepts any line break, so the count of 15 holds whatever line separator
		// the platform prints.
		String[] lines = bytes.toString().split("\\R");
		assertEquals(15, lines.length);
		assertTrue(lines[2].matches("#\\d+") && lines[7].matches("#\\d+"));
		assertEquals("@", lines[10]);
		// Whole megabytes by integer division: a maximum of 4294967296 bytes gives 4096, so the
		// line must read "@4096".
		assertEquals("@" + Runtime.getRuntime().maxMemory() / (1024 * 1024), lines[11]);
		assertTrue(lines[14].matches("@\\d+"));
	}
}
