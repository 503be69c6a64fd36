/*
 * Sets up a stack project and an empty line folder, then checks that both SeismicLine
 * constructors, the one that makes a line from its geometry and the one that opens a folder, end
 * in an IllegalArgumentException. lineIn finds where inside SeismicLine each was thrown, so an
 * exception raised at some other step fails the test.
 */
package com.BrasaLin.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Stack.StackProject;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A seismic line of the project. Making one writes a header file per point,
 * opened in a file mode that is a hidden string (SeismicLine:447), so a line
 * with points stops at its first point; opening a line reads its index file
 * in a hidden mode too (SeismicLine:812). Their trace writing, reading and
 * images lie beyond these stops.
 */
class SeismicLineTest
{
	/* the line of SeismicLine where the exception came from */
	static int lineIn(Exception e)
	{
		// Frames run from the throwing call outward, so the first SeismicLine frame found is the
		// innermost one; -1 means the exception never passed through SeismicLine, and no assertion
		// accepts that.
		for (StackTraceElement element : e.getStackTrace())
			if (element.getClassName().equals(SeismicLine.class.getName()))
				return element.getLineNumber();
		return -1;
	}

	@Test
	void makingAndOpeningStopAtTheirFileModes(@TempDir Path home) throws Exception
	{
		StackProject.open(home, "lines");
		File folder = home.resolve("line1").toFile();
		// mkdirs returns false for a folder that already exists, so this also checks the folder
		// starts fresh.
		assertTrue(folder.mkdirs());
		IllegalArgumentException made = assertThrows(IllegalArgumentException.class,
			() -> new SeismicLine(folder.getPath(), 0.0, 0.0, 1000.0, 0.0, 100.0, 50.0));
		// The message must mention the file mode, so a failure over some other argument is not
		// taken for this one.
		assertTrue(made.getMessage().contains("mode"), made.toString());
		assertEquals(447, lineIn(made));

		// Opens the same folder the failed make left behind.
		IllegalArgumentException read = assertThrows(IllegalArgumentException.class, () -> new SeismicLine(folder.getPath()));
		assertEquals(812, lineIn(read));
	}
}
