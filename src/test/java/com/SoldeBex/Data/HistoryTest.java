/*
 * Writes a one-line log, opens it with History, adds one timed entry and one elapsed-time entry,
 * saves, and reads the file back line by line.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log keeps its earlier lines and gets dated and timed entries appended when saved. */
class HistoryTest
{
	@Test
	void appendsDatedLines(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("history.txt");
		Files.write(log, List.of("earlier run"));
		History history = new History(log.toString());
		history.addWithTime("picked first breaks");
		history.addWithElapsedTimeNoSpace("statics done");
		history.save();

		List<String> lines = Files.readAllLines(log);
		// Four lines: the earlier one, one line the test leaves unchecked, then the two new
		// entries.
		assertEquals(4, lines.size());
		assertEquals("earlier run", lines.get(0));
		// A stamp shaped like Date.toString: day and month abbreviations, two-digit day, time, a
		// zone, then the current year.
		String date = "\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ " + Year.now();
		assertTrue(lines.get(2).matches(date + ".*picked first breaks"), lines.get(2));
		// The elapsed time is counted from when the History was built, as h:mm:ss, so the entry
		// must be written within ten seconds.
		assertTrue(lines.get(3).matches("0:00:0\\d.*statics done"), lines.get(3));
	}
}
